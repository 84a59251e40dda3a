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
 * Asks the user to pick a file type; each dialog button reports one of the ext codes to the select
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
     * Result codes sent to the listener: positive button gives extAll, negative gives extText,
     * neutral gives extNmea.
     */
    public static int extAll = 0;
    public static int extText = 1;
    public static int extNmea = 2;
    RadioGroup extGroup;


    /**
     * Must be called before show(); it creates the builder and keeps the radio group that
     * isTextChecked reads.
     */
    public void init(Context c, Activity a, String title, String positive_label, String negative_label) {
        this.context = c;
        this.activity = a;
        this.title = title;
        this.positiveLabel = positive_label;
        this.negativeLabel = negative_label;

        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(title);

        LayoutInflater inflater = a.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_file_ext, null);
        dialogBuilder.setView(dialogView);

        extGroup = dialogView.findViewById(R.id.rg_fileExt);
    }

    public void show() {
        prepare();
        // This no-op handler only makes the button exist; the real click listeners are attached
        // after show().
        dialogBuilder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        // The negative and neutral buttons are only added when their labels are non-empty.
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
        // Not cancelable, so back or an outside touch cannot close the dialog without a choice.
        dialog.setCancelable(false);
        dialog.show();
        // getButton only returns the buttons after show(). Replacing their View listeners turns
        // off automatic dismissal, so each handler dismisses itself.
        final Button button_all = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The text argument is always empty; only the int code matters. setSelectListener
                // must have been called before any click.
                selectListener.onResult("", extAll);
            }
        });

        final Button button_text = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        button_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                selectListener.onResult("", extText);

            }
        });

        final Button button_nmea = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        button_nmea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                selectListener.onResult("", extNmea);
            }
        });
        // Keeps the button labels in their given case.
        button_all.setAllCaps(false);
        button_text.setAllCaps(false);
        button_nmea.setAllCaps(false);
    }


    /**
     * Hook run at the start of show(); it does nothing here.
     */
    public void prepare() {
    }

    public boolean isTextChecked()
    {
        // False when no button is checked, because the id is then -1.
        return (extGroup.getCheckedRadioButtonId()==R.id.rad_txt);
    }


    public void setSelectListener(ResultListener listener) {
        selectListener = listener;
    }

}
