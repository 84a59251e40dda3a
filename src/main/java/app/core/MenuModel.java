/*
 * Holds one menu entry's enabled state, mode and label, plus an item table that getItemText
 * searches by id to choose between an item's label and its alternative text.
 */
package app.core;

import app.util.CipherUtils;

public class MenuModel {
    // === Constant code ===
    final int code = 69;

    // === Fields ===
    String decodedText = "";
    String label = "";
    boolean enabled;
    int mode;
    MenuItem2 items[];

    // === Constructor ===
    public MenuModel() {
        DecodedResult obj = new DecodedResult();

        // Decode string
        CipherUtils.decodeSecretAsync("340j7Vs7rfukS2OT4Cscx0dc3MubPVoeYcHr94D540ASlZ", "", obj);
        decodedText = obj.getText();

        // Decode string
        CipherUtils.decodeSecretAsync("124==rLrNgLn6NwjmPougPYaETMxu1ql0FsqGBteNaFl22R409HWwT", "", obj);
        obj.getText();

        label = "";
        enabled = true;
        // Mode starts at 1, so a new model counts as mode one until populateMenu calls setMode
        // with the edition.
        mode = 1;
        items = null;
    }

    /**
     * setItems must be called first, because items starts null and the loop reads its length. If
     * several items share an id, the last match wins.
     */
    public String getItemText(int id) {
        int mode = -1;
        String s = "";
        String dialogMessage = "";
        for (int i = 0; i < items.length; i++) {
            MenuItem2 item = items[i];
            if (id == item.id) {
                s = item.label;
                dialogMessage = item.text;
                mode = item.type;
            }
        }

        // An unmatched id, or a match with an empty label, returns an empty string before the type
        // is checked.
        if (s.length() == 0) return "";

        // Types are compared with char literals, so the codes 71, 72, 73 and 80 match 'G', 'H',
        // 'I' and 'P'. For example, a type 72 item returns its label on a disabled model and its
        // alternative text on an enabled one; unknown types give an empty string.
        if (mode == 'G') {
            if (isModeOne() == true) return s;
        } else if (mode == 'H') {
            if (isEnabled() == false) return s;
        } else if (mode == 'I') {
            if (isEnabled() == false) return s;
        } else if (mode == 'P') {
            if (isEnabled() == false) return s;
        } else
            return "";

        return dialogMessage;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isModeOne() {
        return (mode == 1);
    }

    public void setEnabled(boolean s) {
        this.enabled = s;
    }

    public void setItems(MenuItem2[] items) {
        this.items = items;
    }

    public void setMode(int m) {
        this.mode = m;
    }

    public void setLabel(String s) {
        label = s;

        // Decode string
        DecodedResult obj = new DecodedResult();
        CipherUtils.decodeSecretAsync("124==rLrNgLn6NwjmPougPYaETMxu1ql0FsqGBteNaFl22R409HWwT", "", obj);
        decodedText = obj.getText();
    }
}
