/*
 * Shows a non-cancelable dialog with save, discard and cancel buttons from a custom layout, plus
 * an optional title taken from the fragment arguments. Each button reports its id to the listener
 * held by the fragment and then closes the dialog.
 */
package app.nmea;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norritec.nmeatools.R;

import java.io.Serializable;

public class PauseStopDialog extends DialogFragment {

    private ButtonListener listener;

    public static PauseStopDialog newInstance(String title, ButtonListener listener) {
        PauseStopDialog frag = new PauseStopDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        // Held by the fragment, not put in the arguments: saving the state would have to serialize
        // the host that the listener captures. A dialog recreated from saved state has none.
        frag.listener = listener;
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key does not close the dialog; with setCanceledOnTouchOutside below, only the
        // three buttons can.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title = "";
        Bundle bd = getArguments();
        if (bd != null) {
            title = bd.getString("title");
        }

        //setup view
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_pause_stop, null);
        Button btnSave, btnDiscard, btnCancel;
        btnSave = v.findViewById(R.id.btn_save);
        btnDiscard = v.findViewById(R.id.btn_discard);
        btnCancel = v.findViewById(R.id.btn_cancel);

        //setup dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }

        builder.setView(v);
        // The dialog is built before the click handlers are set because each handler captures it
        // in order to close it; final allows that capture.
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        //Button listener
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onButtonClicked(0);
                }
                // cancel() runs any cancel listener set on the dialog and then dismisses it.
                dialog.cancel();
            }
        });

        btnDiscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onButtonClicked(1);
                }
                dialog.cancel();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onButtonClicked(2);
                }
                dialog.cancel();
            }
        });

        return dialog;
    }

    /**
     * The fragment holds the listener itself; it is not stored in the fragment arguments.
     */
    public interface ButtonListener extends Serializable {
        /**
         * button_id is 0, 1 or 2, as set by the click handlers in onCreateDialog.
         */
        void onButtonClicked(int button_id);
    }
}
