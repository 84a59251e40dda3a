/*
 * Shows an alert dialog with a title, an optional icon and a message in a custom layout, with one
 * to three buttons, and reports which one was pressed. One of the three setup methods must run
 * first; they differ only in how many button texts they store, and each builds the builder and
 * fills the message view. show adds the buttons whose texts are non-empty, creates the dialog
 * unless the activity is finishing, then replaces each button's click handling so it dismisses the
 * dialog and reports okCode, negativeCode or neutralCode to the listener, if set.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norritec.nmeatools.R;

import callback.ResultListener;

public class IconDialog {
    AlertDialog.Builder builder;
    Context context;
    Activity activity;
    String title;
    String message = "";
    /**
     * An empty text means that button is not added; a text not passed to the setup method in use
     * keeps its earlier value, which is empty on a fresh instance.
     */
    String okText = "", negativeText = "", neutralText = "";
    View view;
    TextView messageView;
    private ResultListener listener;
    /**
     * Codes passed to the listener together with an empty string.
     */
    public static int okCode = 0;
    public static int negativeCode = 1;
    public static int neutralCode = 2;

    public IconDialog() {
    }

    /**
     * Stores the OK and negative texts; the neutral text keeps its earlier value.
     */
    public void setupThreeTexts(Context context, Activity activity, String title, String message, String okText, String negativeText, int icon_res_id) {
        this.context = context;
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.okText = okText;
        this.negativeText = negativeText;

        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // An id of 0 means no icon is set.
        if (icon_res_id != 0) {
            builder.setIcon(icon_res_id);
        }
        view = activity.getLayoutInflater().inflate(R.layout.dialog_icon_generic, null);
        messageView = view.findViewById(R.id.tv_msg);
        messageView.setText(message);
        builder.setView(view);
    }

    /**
     * Stores no negative text, so on a fresh instance the dialog has only the OK button.
     */
    public void setupTwoTexts(Context context, Activity activity, String title, String message, String okText, int icon_res_id) {
        this.context = context;
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.okText = okText;

        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        if (icon_res_id != 0) {
            builder.setIcon(icon_res_id);
        }
        view = activity.getLayoutInflater().inflate(R.layout.dialog_icon_generic, null);
        messageView = view.findViewById(R.id.tv_msg);
        messageView.setText(message);
        builder.setView(view);
    }

    public void setupFourTexts(Context context, Activity activity, String title, String message, String okText, String negativeText, String neutralText, int icon_res_id) {
        this.context = context;
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.okText = okText;
        this.negativeText = negativeText;
        this.neutralText = neutralText;

        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        if (icon_res_id != 0) {
            builder.setIcon(icon_res_id);
        }
        view = activity.getLayoutInflater().inflate(R.layout.dialog_icon_generic, null);
        messageView = view.findViewById(R.id.tv_msg);
        messageView.setText(message);
        builder.setView(view);
    }

    /**
     * Empty hook called first by show; an overriding subclass can adjust the texts or the builder
     * before the buttons are added.
     */
    public void onBeforeShow() {
    }

    public void show() {
        onBeforeShow();

        // The empty handler only makes the builder create the button; its real handling is set
        // after show.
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

        if (activity.isFinishing() == false) {
            // A new dialog is created on each show, and the final local lets the button handlers
            // dismiss the one they belong to.
            final AlertDialog dialog = builder.create();

            dialog.setCancelable(false);    //prevent outside touch close the dialog
            dialog.show();
            Button btn_ok = dialog.getButton(Dialog.BUTTON_POSITIVE);
            // Replacing the handler after show stops the dialog from closing on its own; the
            // handler dismisses it and then reports the code.
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onResult("", okCode);
                    }
                }
            });

            Button btn_negative = dialog.getButton(Dialog.BUTTON_NEGATIVE);
            btn_negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onResult("", negativeCode);
                    }
                }
            });

            Button btn_neutral = dialog.getButton(Dialog.BUTTON_NEUTRAL);
            btn_neutral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onResult("", neutralCode);
                    }
                }
            });

            btn_ok.setAllCaps(false);
            btn_negative.setAllCaps(false);
            btn_neutral.setAllCaps(false);
        }
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }
}
