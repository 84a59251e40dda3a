/*
 * Single-method interface that maps one Object to another Object.
 */
package functional;

public interface ValueMapper {
    Object apply(Object obj);
}
