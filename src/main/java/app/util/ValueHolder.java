/*
 * Carries a text and an int code together. Code 0 means unset, so isCodeSet is false both before
 * any set and after setting code 0.
 */
package app.util;

/*
 *    Holds a text and a result code.
 * */
public class ValueHolder {
    String text = "";
    int code = 0;

    public int getCode() {
        return code;
    }

    public boolean isCodeSet() {
        if (code != 0) {
            return true;
        } else {
            return false;
        }
    }

    public void setTextAndCode(String strItem, int code) {
        this.text = strItem;
        this.code = code;
    }
}
