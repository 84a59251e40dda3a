/*
 * Shows a plain alert dialog with a title, a message and up to three buttons, and reports the
 * pressed button to a ResultListener. setup must run first; it stores the title, message, OK and
 * negative texts and builds the builder. show adds the positive button and any other button whose
 * text is non-empty, then, once the dialog is visible, replaces each button's handling so it
 * dismisses the dialog and reports okCode, negativeCode or neutralCode.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import callback.ResultListener;

public class MessageDialog {
    AlertDialog.Builder builder;
    Context context;
    Activity activity;
    String title;
    String message = "";
    /**
     * setup never sets neutralText, so the neutral button appears only if code in this package
     * assigns a non-empty value before show.
     */
    String okText = "", negativeText = "", neutralText = "";
    public static int okCode = 0;
    public static int negativeCode = 1;
    public static int neutralCode = 2;
    private ResultListener listener;

    public MessageDialog() {
    }

    public void setup(Context context, Activity activity, String title, String message, String okText, String negativeText) {
        this.context = context;
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.okText = okText;
        this.negativeText = negativeText;

        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
    }

    public void onBeforeShow() {
    }

    public void show() {
        onBeforeShow();

        // The empty handler is replaced after show, so the builder's own click handling never runs
        // for this button.
        builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        if (negativeText.length() != 0) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }

            });
        }
        if (neutralText.length() != 0) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }

            });
        }

        // Unlike IconDialog, this creates and shows the dialog whether or not the activity is
        // finishing.
        final AlertDialog dialog = builder.create();

        dialog.setCancelable(false);    //prevent outside touch close the dialog
        dialog.show();
        Button btn_ok = dialog.getButton(Dialog.BUTTON_POSITIVE);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Called without a null check, so setListener must run before any button can be
                // pressed.
                listener.onResult("", okCode);
            }
        });

        Button btn_negative = dialog.getButton(Dialog.BUTTON_NEGATIVE);
        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onResult("", negativeCode);
            }
        });

        Button btn_neutral = dialog.getButton(Dialog.BUTTON_NEUTRAL);
        btn_neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onResult("", neutralCode);
            }
        });

        btn_ok.setAllCaps(false);
        btn_negative.setAllCaps(false);
        btn_neutral.setAllCaps(false);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }
}
