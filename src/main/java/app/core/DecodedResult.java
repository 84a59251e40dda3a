/*
 * Mutable holder passed to decode calls and read back afterwards; text starts empty and ready
 * starts false.
 */
package app.core;

public class DecodedResult {
    String text = "";
    boolean ready = false;

    public DecodedResult() {
    }

    public String getText() {
        return text;
    }

    public boolean isReady() {
        return ready;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setReady(boolean s) {
        ready = s;
    }
}
