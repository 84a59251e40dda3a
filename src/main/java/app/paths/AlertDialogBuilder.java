/*
 * Builds and shows a non-cancelable dialog whose body is a text view inflated from a layout, with
 * a positive button and optional negative and neutral buttons. setup must run first: it stores the
 * texts, creates the AlertDialog.Builder and sets the title, icon and body. show then calls the
 * onPreShow hook and adds the buttons. After the dialog appears, show replaces each button's click
 * handler so that a press dismisses the dialog and reports the button index to the listener given
 * by setCallback.
 */
package app.paths;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import callback.ResultListener;

/**
 * A dialog with a title, an inflated text view, and up to three buttons that report to a
 * ResultListener.
 */
public class AlertDialogBuilder {
    Context context;
    Activity activity;
    String title;
    String message = "";
    TextView messageView;

    String positiveText = "";
    String negativeText = "";
    String neutralText = "";
    View dialogView;
    AlertDialog.Builder builder;
    /**
     * Button indexes passed as the second argument of ResultListener.onResult: positive 0,
     * negative 1, neutral 2.
     */
    public static int BUTTON_POSITIVE = 0;
    public static int BUTTON_NEGATIVE = 1;
    public static int BUTTON_NEUTRAL = 2;
    private ResultListener callback;

    /**
     * An icon_id of 0 means no icon. neutralText is not set here and stays empty unless it is
     * assigned directly, so the neutral button is left out by default.
     */
    public void setup(Context context, Activity activity, String title, String message, String positive, String negative, int icon_id) {
        this.context = context;
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.positiveText = positive;
        this.negativeText = negative;
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        if (icon_id != 0) builder.setIcon(icon_id);

        LayoutInflater inflater = activity.getLayoutInflater();
        dialogView = inflater.inflate(LayoutRes.template_textview, null);

        messageView = dialogView.findViewById(IdRes.textview);
        messageView.setText(message);
        builder.setView(dialogView);
    }


    public void show() {
        onPreShow();
        // This builder-level listener does nothing; the handler that dismisses the dialog and
        // reports the press is installed on the button after show.
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        //2.0 If negative button is used
        if (negativeText.length() != 0) {
            // An empty text leaves this button out of the dialog.
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
        }

        //3.0 if neutral button is used
        if (neutralText.length() != 0) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
        }

        // Nothing is shown once the activity is finishing, because a dialog cannot be attached to
        // a finishing activity's window.
        if (!activity.isFinishing()) {
            final AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
            // getButton only returns the buttons after show, so these handlers must be installed
            // after dialog.show(). Each one dismisses the dialog first and then reports its index;
            // with no callback set, a press just closes the dialog.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onResult("", BUTTON_POSITIVE);

                    }
                }
            });

            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onResult("", BUTTON_NEGATIVE);

                    }
                }
            });

            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onResult("", BUTTON_NEUTRAL);

                    }
                }
            });

            // Button labels keep the case they were given instead of being shown in upper case.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        }


    }


    // override this function to add additional dialog element to builder
    public void onPreShow() {

    }


    /**
     * Can be called before or after show, since the handlers read the callback field only when a
     * button is pressed.
     */
    public void setCallback(ResultListener callback) {
        this.callback = callback;
    }

}
