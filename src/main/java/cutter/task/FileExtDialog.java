/*
 * Shows a modal dialog with a radio group of file types and up to three buttons, and reports the
 * pressed button to the select listener as a code. init must run first to build the dialog and
 * find the radio group, setSelectListener must be called before any button is pressed, and show
 * then creates and displays the dialog. The listener gets only the code and an empty string, so
 * callers read the chosen type afterwards through isTextChecked.
 */
package cutter.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.norritec.nmeatools.R;

import callback.ResultListener;

/**
 * Asks the user to pick a file type; each dialog button reports its code to the select
 * listener.
 */
public class FileExtDialog {

    Activity activity;
    Context context;
    AlertDialog.Builder dialogBuilder;

    String title;
    String emptyLabel = "";
    String positiveLabel = "";
    String negativeLabel = "";
    String neutralLabel = "";
    private ResultListener selectListener;
    View dialogView;

    /**
     * Result codes sent to the listener: positive button gives positiveCode, negative gives
     * negativeCode, neutral gives neutralCode.
     */
    public static int positiveCode = 0;
    public static int negativeCode = 1;
    public static int neutralCode = 2;
    /**
     * Set by init; isTextChecked reads its checked button.
     */
    RadioGroup extGroup;


    public void init(Context c, Activity a, String title, String positive_label, String negative_label) {
        this.context = c;
        this.activity = a;
        this.title = title;
        this.positiveLabel = positive_label;
        this.negativeLabel = negative_label;

        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(title);

        LayoutInflater inflater = a.getLayoutInflater();
        // Inflated with no parent because the dialog supplies the container that shows this view.
        dialogView = inflater.inflate(R.layout.dialog_file_ext, null);
        dialogBuilder.setView(dialogView);

        extGroup = dialogView.findViewById(R.id.rg_fileExt);
    }

    public void show() {
        // Runs before the buttons are added; it does nothing here.
        prepare();
        // The empty listener only makes the button appear. Its real handler is attached after the
        // dialog is shown, which keeps AlertDialog's automatic dismiss out of the click path.
        dialogBuilder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        // An empty label leaves that button out; neutralLabel starts empty, so by default there is
        // no neutral button.
        if (negativeLabel.length() != 0) {
            dialogBuilder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
        }
        if (neutralLabel.length() != 0) {
            dialogBuilder.setNeutralButton(neutralLabel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
        }

        final AlertDialog dialog = dialogBuilder.create();
        // With cancelable false, a back press or a touch outside does not close the dialog; only
        // the buttons do.
        dialog.setCancelable(false);
        dialog.show();
        // The buttons are fetched only after show() because AlertDialog creates them when it is
        // shown.
        final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                selectListener.onResult("", positiveCode);
            }
        });

        final Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                selectListener.onResult("", negativeCode);

            }
        });

        final Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                selectListener.onResult("", neutralCode);
            }
        });
        // Keeps the labels in the case they were given instead of the theme's capitals.
        positiveButton.setAllCaps(false);
        negativeButton.setAllCaps(false);
        neutralButton.setAllCaps(false);
    }


    public void prepare() {
    }

    /**
     * Returns false when nothing is checked, since the group then reports -1.
     */
    public boolean isTextChecked()
    {
        return (extGroup.getCheckedRadioButtonId()==R.id.rad_txt);
    }


    public void setSelectListener(ResultListener listener) {
        selectListener = listener;
    }

}
