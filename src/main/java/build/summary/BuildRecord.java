/*
 * One row of the build table; id -1 marks a record not read from the table.
 */
package build.summary;

public class BuildRecord {
    public long id = -1; //PK
    public int buildNum = 0;

}
