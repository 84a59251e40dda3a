/*
 * Shows a menu dialog built from a layout with four buttons: edit name, viewer, parser and cancel.
 * setup inflates the layout and makes this object the click handler for all four, and show creates
 * a fresh dialog from the builder each time unless the activity is finishing. onClick routes a
 * click to one handler, which dismisses the dialog and then reports editCode, viewerCode,
 * parserCode or cancelCode to the listener, if one is set.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norritec.nmeatools.R;

import callback.ResultListener;

public class HistoryMenuDialog implements View.OnClickListener {
    AlertDialog.Builder builder;
    Button editButton, viewerButton, parserButton, cancelButton;
    View view;
    Context context;
    Activity activity;
    String titleText = "", messageText = "";
    String okText = "", cancelText = "";
    AlertDialog dialog;
    /**
     * Result codes 0 to 3 passed to the listener; the string argument is always empty.
     */
    public static int editCode = 0;
    public static int viewerCode = 1;
    public static int parserCode = 2;
    public static int cancelCode = 3;

    private ResultListener listener;

    public HistoryMenuDialog() {

    }

    public void setup(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        builder = new AlertDialog.Builder(context);
        view = activity.getLayoutInflater().inflate(R.layout.dialog_history_func, null);
        editButton = view.findViewById(R.id.btn_edit_name);
        viewerButton = view.findViewById(R.id.btn_viewer);
        parserButton = view.findViewById(R.id.btn_parser);
        cancelButton = view.findViewById(R.id.btn_cancel);

        editButton.setOnClickListener(this);
        viewerButton.setOnClickListener(this);
        parserButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        builder.setView(view);
    }

    /**
     * Empty hook run at the start of show; an overriding subclass can change the builder here
     * before the dialog is created.
     */
    public void onBeforeShow() {
    }

    public void show() {
        onBeforeShow();
        // While the activity is finishing no dialog is created, so no window is shown on an
        // activity that is going away.
        if (activity.isFinishing() == false) {
            // A dismissed dialog keeps the view as its child, so it is detached before a new
            // dialog takes it.
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            dialog = builder.create();

            dialog.setCancelable(false);    //prevent outside touch close the dialog
            dialog.show();
            Button btn_ok = dialog.getButton(Dialog.BUTTON_POSITIVE);
            Button btn_negative = dialog.getButton(Dialog.BUTTON_NEGATIVE);
            Button btn_neutral = dialog.getButton(Dialog.BUTTON_NEUTRAL);

            // Keeps the dialog's standard button labels in their own case instead of upper case.
            btn_ok.setAllCaps(false);
            btn_negative.setAllCaps(false);
            btn_neutral.setAllCaps(false);
        }
    }

    public void onCancel() {
        dialog.dismiss();
        if (listener != null) {
            listener.onResult("", cancelCode);
        }
    }

    public void onEditName() {
        dialog.dismiss();
        if (listener != null) {
            listener.onResult("", editCode);
        }
    }

    public void onParser() {
        dialog.dismiss();
        if (listener != null) {
            listener.onResult("", parserCode);
        }
    }

    public void onViewer() {
        dialog.dismiss();
        if (listener != null) {
            listener.onResult("", viewerCode);
        }
    }


    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Compared by identity against the four buttons found in setup; the buttons are distinct,
        // so a click reports exactly one code.
        if (v == editButton) {
            onEditName();
        }
        if (v == viewerButton) {
            onViewer();
        }
        if (v == parserButton) {
            onParser();
        }
        if (v == cancelButton) {
            onCancel();
        }
    }
}
