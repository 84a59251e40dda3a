/*
 * Holds the process-wide edition and unlock state and uses it to gate menu entries, sprite tiles
 * and the app title. A purchase list given to C0 or applyUnlocks sets the edition and three unlock
 * flags that only ever become true. populateMenu decodes a mode from its input and writes the
 * matching flag into a DecodedResult and MenuModel. loadSpriteSheet must run before getLeftTile or
 * getTopTile, which cut 128-pixel squares from the loaded sheet at an index decoded from their
 * argument.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

import java.util.ArrayList;

import app.billing.ItemUtil;
import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.CipherUtils;

public class AppFeatures {
    // === Encoded strings ===
    final String[] encodedStrings = {
            "565=4rhc46h54BE5rLglKBFy08C6z7h972CQnZ",
            "357==nfqGqhsQ8EzSNgkMZEa87E4y9f972CQnZ",
            "266==GfaBYgyP8DyTMflLYFz78D3z8e972CQnZ",
            "567==Hje6qisEtjqT0CcULjmKCGy19C7a7i972CQnZ"
    };

    /**
     * Compared with 1 for pro and 0 for basic, so any other value from ItemUtil.getEdition counts
     * as neither.
     */
    private int edition = 0;
    /**
     * The unlock flags start false and their setters only set them to true, so once set they stay
     * set for the life of the singleton.
     */
    boolean unlockA = false;
    boolean unlockB = false;
    boolean unlockC = false;

    // Private constructor for singleton pattern
    private AppFeatures() {}

    Bitmap spriteSheet = null;

    // === Singleton instance holder ===
    private static AppFeatures instance;

    // === Singleton accessor ===
    public static synchronized AppFeatures getInstance() {
        // getInstance is synchronized, so concurrent first calls cannot create two instances.
        if (instance == null) {
            instance = new AppFeatures();
        }
        return instance;
    }

    /**
     * arrPRO needs at least four entries because indices 1 to 3 are read directly; a shorter list
     * throws IndexOutOfBoundsException. A later list without a purchase does not clear an earlier
     * unlock.
     */
    public void applyUnlocks(ArrayList<ItemUtil> arrPRO) {
        edition = ItemUtil.getEdition(arrPRO);

        // Entry 1 maps to unlock A, 2 to B and 3 to C; entry 0 is not read here.
        if (arrPRO.get(1).info.purchased) setUnlockA();
        if (arrPRO.get(2).info.purchased) setUnlockB();
        if (arrPRO.get(3).info.purchased) setUnlockC();
    }

    /**
     * The name ActivityMain and Activity_i look up by their encoded method name (one ArrayList
     * parameter) to hand over their item list; it applies the unlocks.
     */
    public void C0(ArrayList<ItemUtil> arrPRO) {
        applyUnlocks(arrPRO);
    }

    public void setUnlockA() {
        unlockA = true;
    }

    public boolean getUnlockA() {
        return unlockA;
    }

    public void setUnlockB() {
        unlockB = true;
    }

    public boolean getUnlockB() {
        return unlockB;
    }

    public void setUnlockC() {
        unlockC = true;
    }

    public boolean getUnlockC() {
        return unlockC;
    }

    public boolean isProEdition() {
        return (edition == 1);
    }

    public boolean isBasicEdition() {
        return (edition == 0);
    }

    //return decoded string list
    public String[] getDecodedStrings() {
        // Every entry is decoded with the same key argument, giving a new array of equal length in
        // the same order.
        String[] a = new String[encodedStrings.length];
        for (int i = 0; i < encodedStrings.length; i++) {
            a[i] = CipherUtils.decodeSecret(encodedStrings[i], "328");
        }
        return a;
    }

    //return decoded resource strings
    public String[] getTabNames(Context ctx) {
        // Each resource string gets the same suffix and is decoded with its index as key, so
        // position i of the result comes from the i-th resource listed here.
        String[] a = {ctx.getString(R.string.AQGLNANU), ctx.getString(R.string.E3HH1JYE),
                ctx.getString(R.string.GC20SRBJ), ctx.getString(R.string.HKNAONFG)};

        String[] res = new String[4];
        for (int i = 0; i < encodedStrings.length; i++) {
            DecodedResult obj = new DecodedResult();
            CipherUtils.decodeSecretAsync(a[i] + "972CQnZ", "" + i, obj);

            res[i] = obj.getText();
        }
        return res;
    }

    public String getAppTitle(Context ctx) {
        String text = "";
        // Only edition 1 adds the suffix; any other edition returns the plain app_name string.
        if (isProEdition() == true) {
            text = " Pro";
        }
        return ctx.getString(R.string.app_name) + text;
    }

    /**
     * s_in is decoded and its text from position 5 on is parsed as the mode, with 0 passed as the
     * fallback to parseIntOr; a decoded text of 5 characters or fewer returns early and leaves
     * both outputs untouched. Mode 0 checks the pro edition and modes 1 to 3 check unlocks A to C.
     */
    public void populateMenu(String s_in, String[] arr, DecodedResult objStringReady,
                             MenuModel menuModel) {
        DecodedResult obj = new DecodedResult();
        CipherUtils.decodeSecretAsync(s_in, "a25A", obj);
        String decoded = obj.getText();
        if (decoded.length() <= 5) return;

        int mode = AppUtils.parseIntOr(decoded.substring(5), 0);

        DecodedResult objDecoded = new DecodedResult();
        //decode string
        CipherUtils.decodeSecretAsync(arr[0], "", objDecoded);
        objDecoded.getText();

        CipherUtils.decodeSecretAsync(arr[1], "", objDecoded);
        String s1 = objDecoded.getText();

        CipherUtils.decodeSecretAsync(arr[2], "", objDecoded);
        objDecoded.getText();

        CipherUtils.decodeSecretAsync(arr[3], "", objDecoded);
        objDecoded.getText();

        CipherUtils.decodeSecretAsync(arr[4], "", objDecoded);
        objDecoded.getText();

        CipherUtils.decodeSecretAsync(
                "128==qCeRjQw8HbvoJqsySRqBZJjh3wb2ChzODfwWhEh76A013FByY", "", objDecoded);
        String s5 = objDecoded.getText();

        // In each branch ready mirrors the checked flag and enabled is its negation. For example,
        // with mode 2 and unlock B set, ready is true, enabled false and the label becomes s1;
        // with B unset, ready is false and the label is kept.
        if (mode == 0) {
            menuModel.setMode(edition);
            objStringReady.setReady(isProEdition());
            menuModel.setEnabled(!isProEdition());
            if (menuModel.isEnabled() == false) menuModel.setLabel(s1);
        }

        if (mode == 1) {
            menuModel.setMode(edition);
            objStringReady.setReady(getUnlockA());
            menuModel.setEnabled(!getUnlockA());
            if (menuModel.isEnabled() == false) menuModel.setLabel(s1);
        }

        if (mode == 2) {
            menuModel.setMode(edition);
            objStringReady.setReady(getUnlockB());
            menuModel.setEnabled(!getUnlockB());
            if (menuModel.isEnabled() == false) menuModel.setLabel(s1);
        }

        if (mode == 3) {
            menuModel.setMode(edition);
            objStringReady.setReady(getUnlockC());
            menuModel.setEnabled(!getUnlockC());
            if (menuModel.isEnabled() == false) menuModel.setLabel(s1);
        }

        // Only a not-ready result has its text replaced, so for any mode outside 0 to 3 the
        // outcome depends on the ready value the caller passed in.
        if (objStringReady.isReady() == false) {
            objStringReady.setText(s5);
        }
    }

    public void loadSpriteSheet(Myapp app) {
        // The bound of 1280 in getLeftTile matches the first size argument given here.
        spriteSheet = BitmapLoader.loadSampledBitmap(
                app.getFilePath(), 1280, 128);
    }

    public Bitmap getLeftTile(String s) {
        s.substring(s.length() - 7);
        DecodedResult obj = new DecodedResult();
        CipherUtils.decodeSecretAsync(s, "325A", obj);
        String s3 = obj.getText();
        if (s3.length() <= 5) return null;
        // The decoded index is scaled by 128: index 3 gives x 384, and index 9 gives 1152, the
        // last one allowed since 1152 + 128 = 1280; index 10 returns null.
        int dp_start_x = (AppUtils.parseIntOr(
                s3.substring(5), 0) * 128);
        if ((dp_start_x + 128) > 1280) return null;
        // Reads from spriteSheet, so loadSpriteSheet must have run first.
        Bitmap thumb = Bitmap.createBitmap(
                spriteSheet, dp_start_x, 0, 128, 128);
        return thumb;
    }

    public Bitmap getTopTile(String s) {
        s.substring(s.length() - 7);
        DecodedResult obj = new DecodedResult();
        CipherUtils.decodeSecretAsync(s, "325A", obj);
        String s3 = obj.getText();
        if (s3.length() <= 5) return null;

        // Same tile arithmetic as getLeftTile, but along y, limited by the sheet's height.
        int dp_start_y = (AppUtils.parseIntOr(
                s3.substring(5), 0) * 128);
        // Unlike getLeftTile, the bound is the bitmap's real height, so on a sheet 128 pixels high
        // only index 0 passes; an unloaded sheet makes getHeight throw NullPointerException.
        if ((dp_start_y + 128) > spriteSheet.getHeight()) return null;
        Bitmap thumb = Bitmap.createBitmap(
                spriteSheet, 0, dp_start_y, 128, 128);
        return thumb;
    }
}
