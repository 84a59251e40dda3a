package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.Serializable;

/**
 * Confirmation dialog whose texts live in the arguments Bundle, so they are available again when
 * the fragment is recreated; the listener is held by the fragment alone.
 */
public class ConfirmDialogFragment extends DialogFragment {
    private ConfirmListener listener;

    /**
     * Create a new instance of ConfirmDialogFragment
     *
     * @param title        Text for dialog title. Optional. can be empty ""
     * @param message      Text for dialog message. Optional. can be empty ""
     * @param ok_title     Text for OK button
     * @param cancel_title Text for cancel button. Optional. If set to "", then will not show in dialog
     * @param listener     Listener for button click
     */
    public static ConfirmDialogFragment newInstance(String title, String message, String ok_title, String cancel_title, ConfirmListener listener) {
        ConfirmDialogFragment frag = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("ok_title", ok_title);
        args.putString("cancel_title", cancel_title);
        // Held by the fragment, not put in the arguments: saving the state would have to serialize
        // the host that the listener captures.
        frag.listener = listener;
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A dialog recreated from saved state has no listener, and every callback checks for that.
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String title = "", message = "", ok_title = "", cancel_title = "", neutral_title = "";

        if (args != null) {
            title = args.getString("title");
            message = args.getString("message");
            ok_title = args.getString("ok_title");
            cancel_title = args.getString("cancel_title");
            neutral_title = args.getString("neutral_title");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }

        if (message != null && !message.isEmpty()) {
            builder.setMessage(message);
        }

        // The dialog closes after any button press, once the code is reported.
        builder.setPositiveButton(ok_title, (dialog, which) -> {
            if (listener != null) {
                listener.onResult(0);
            }
        });

        // Set negative button if cancel_title is provided
        if (cancel_title == null || cancel_title.length() != 0) {
            // Only an exactly empty cancel_title leaves this button out.
            builder.setNegativeButton(cancel_title, (dialog, which) -> {
                if (listener != null) {
                    listener.onResult(1);
                }
            });
        }

        if (neutral_title == null || neutral_title.length() != 0) {
            builder.setNeutralButton(neutral_title, (dialog, which) -> {
                if (listener != null) {
                    listener.onResult(2);
                }
            });
        }

        AlertDialog dialog = builder.create();
        // Back can still dismiss the dialog, and then no onResult is sent.
        dialog.setCanceledOnTouchOutside(false);//prevent outside touch close the dialog
        return dialog;
    }

    /**
     * which is 0 for positive, 1 for negative and 2 for neutral.
     */
    public interface ConfirmListener extends Serializable {
        void onResult(int which);
    }
}
