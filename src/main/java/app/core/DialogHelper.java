/*
 * Shows a three-line message dialog and, when the dialog reports its negative code, starts an
 * activity whose class and start method are resolved by name at run time. Each notice method
 * builds three strings from resources, most with a fixed suffix, and passes them to
 * showAlertThenLaunch, which decodes each one with its index as key before display. Failures
 * during the launch are printed and otherwise ignored.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norritec.nmeatools.R;

import java.lang.reflect.Method;

import app.dialog.IconDialog;
import callback.ResultListener;
import app.util.CipherUtils;

/**
 * Helper class for showing dialogs and performing post actions.
 */
public abstract class DialogHelper {

    /**
     * Show the three-line alert dialog with decoded messages.
     * When the dialog reports the negative code, launches an activity by reflection.
     */
    public static void showAlertThenLaunch(final Context ctx, Activity act, String[] codes) {
        // Fewer than three codes returns before any dialog is built, because the first three
        // decoded texts are always shown; extra codes are decoded but not displayed.
        if (codes == null || codes.length < 3) return;

        // Decode messages
        String[] texts = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            DecodedResult res = new DecodedResult();
            CipherUtils.decodeSecretAsync(codes[i], ""+i, res);
            texts[i] = res.getText();
        }

        // Show dialog
        final IconDialog dialog = new IconDialog();
        dialog.setupThreeTexts(ctx, act, ctx.getString(R.string.MESSAGE),
                texts[0], texts[1], texts[2], R.drawable.ic_launcher);
        dialog.show();

        // Handle the dialog result
        dialog.setListener(new ResultListener() {
            @Override
            public void onResult(String tag, int result) {
                // Only the negative code starts the launch; any other result does nothing here.
                if (result == IconDialog.negativeCode) {
                    try {
                        DecodedResult res = new DecodedResult();

                        // Decode activity target
                        CipherUtils.decodeSecretAsync("340j7Vs7rfukS2OT4Cscx0dc3MubPVoeYcHr94D540ASlZ", "3", res);
                        Class<?> target = Class.forName(res.getText());

                        Intent intent = new Intent(ctx, target);

                        // Decode method name
                        DecodedResult methodRes = new DecodedResult();
                        CipherUtils.decodeSecretAsync("648==El0hpsiS8DAHioiN3z518ULuX", "3", methodRes);
                        // The lookup is on the runtime class of ctx, so it finds public methods
                        // that class declares or inherits, taking a single Intent parameter.
                        Method m = ctx.getClass().getMethod(methodRes.getText(), Intent.class);
                        m.invoke(ctx, intent);

                    } catch (Exception e) {
                        // Failures in the class lookup, method lookup or invoke are only printed,
                        // so no Exception leaves the listener.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Show the first notice dialog.
     */
    public static void showFirstNotice(Context ctx, Activity act) {
        String line1 = ctx.getString(R.string.GVECF528) + "762APnX";
        String line2 = ctx.getString(R.string.QMLTT4HX) + "762APnX";
        String line3 = ctx.getString(R.string.UJPFL5N4) + "762APnX";
        showAlertThenLaunch(ctx, act, new String[]{line1, line2, line3});
    }

    /**
     * Show the second notice dialog.
     */
    public static void showSecondNotice(Context ctx, Activity act) {
        // Unlike showFirstNotice, the first line has no suffix and the second line takes a
        // different one; showThirdNotice differs from this only in its first resource.
        String line1 = ctx.getString(R.string.vuctn_zsgoqe_uez526);
        String line2 = ctx.getString(R.string.QMLTT4HX) + "312WKnT";
        String line3 = ctx.getString(R.string.UJPFL5N4) + "762APnX";
        showAlertThenLaunch(ctx, act, new String[]{line1, line2, line3});
    }

    /**
     * Show the third notice dialog.
     */
    public static void showThirdNotice(Context ctx, Activity act) {
        String line1 = ctx.getString(R.string.uybsr_wnwwnt_ydy915);
        String line2 = ctx.getString(R.string.QMLTT4HX) + "312WKnT";
        String line3 = ctx.getString(R.string.UJPFL5N4) + "762APnX";
        showAlertThenLaunch(ctx, act, new String[]{line1, line2, line3});
    }
}
