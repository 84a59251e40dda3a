/*
 * Shows a dialog with one text field for a filename and reports the user's choice through a
 * ResultListener. setup must run first: it builds the dialog builder, inflates the layout and
 * finds the text field that show fills and reads. show puts the stored filename into the field
 * and, once the dialog is visible, takes over both buttons so each dismisses the dialog and
 * reports okCode or cancelCode. On OK the trimmed text replaces the stored filename, which the
 * caller then reads with getFilename.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.norritec.nmeatools.R;

import callback.ResultListener;

public class FilenameDialog {
    AlertDialog.Builder builder;
    AlertDialog dialog;
    Context context;
    Activity activity;
    View view;
    String title, filename;
    EditText filenameEdit;
    /**
     * Sent as the result code; the string passed to the listener is always empty, so the name has
     * to be read through getFilename.
     */
    public static int okCode = 0;
    public static int cancelCode = 1;
    private ResultListener listener;

    public FilenameDialog() {

    }

    public void setup(Context context, Activity activity, String title, String filename) {
        this.context = context;
        this.activity = activity;
        this.title = title;
        this.filename = filename;

        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        view = activity.getLayoutInflater().inflate(R.layout.dialog_db_filename, null);
        filenameEdit = view.findViewById(R.id.et_filename);
        builder.setView(view);

    }

    public void show() {
        // The field is reset on every show, so after a cancel it shows the last accepted name
        // again rather than what was typed.
        fillFilename();
        // the positive button's click handling is replaced after show()
        builder.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }

        });


        // A dismissed dialog keeps the view as its child, so it is detached before a new dialog
        // takes it.
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        dialog = builder.create();
        dialog.setCancelable(false);    //prevent outside touch close the dialog
        dialog.show();

        Button btn_ok = (Button) dialog.getButton(Dialog.BUTTON_POSITIVE);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so typing "  track1 " stores "track1"; an empty field stores an empty
                // string.
                filename = filenameEdit.getText().toString().trim();

                dialog.dismiss();
                // Called without a null check, so setListener must run before the user can press a
                // button.
                listener.onResult("", okCode);
            }
        });

        Button btn_cancel = (Button) dialog.getButton(Dialog.BUTTON_NEGATIVE);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onResult("", cancelCode);
            }
        });


    }

    public void fillFilename() {
        filenameEdit.setText(filename);
    }


    public String getFilename() {
        return filename;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }
}
