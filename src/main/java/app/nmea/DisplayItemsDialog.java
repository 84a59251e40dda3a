/*
 * Shows a non-cancelable dialog in which the user picks one of nine radio options and gets the
 * choice reported back. newInstance packs the title, the preselected index and the two button
 * labels into the fragment arguments, and onCreateDialog reads them back to build the view and the
 * buttons. On the way in, the index becomes a checked button. On OK, the checked button becomes an
 * index 0 to 8 again, so both mappings must list the same buttons in the same order.
 */
package app.nmea;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norritec.nmeatools.R;

import java.io.Serializable;

public class DisplayItemsDialog extends DialogFragment {

    /**
     * Each callback checks this for null and reports nothing when it is null, which is the case
     * after the dialog is recreated from saved state.
     */
    private ResultListener listener;

    public static DisplayItemsDialog newInstance(String title, int input_idx, String ok_title, String cancel_title, ResultListener listener) {
        DisplayItemsDialog frag = new DisplayItemsDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("input_idx", input_idx);
        args.putString("ok_title", ok_title);
        args.putString("cancel_title", cancel_title);
        // Held by the fragment, not put in the arguments: saving the state would have to serialize
        // the host that the listener captures. A dialog recreated from saved state has none.
        frag.listener = listener;
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With setCancelable(false) the back key does not close the dialog; together with
        // setCanceledOnTouchOutside below, only the buttons can.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Defaults used when there are no arguments: no title, no Cancel button, and the first
        // option checked.
        String title = "", ok_title = "", cancel_title = "";
        int idx = 0;
        Bundle bd = getArguments();
        if (bd != null) {
            title = bd.getString("title");
            idx = bd.getInt("input_idx");
            ok_title = bd.getString("ok_title");
            cancel_title = bd.getString("cancel_title");
        }

        //setup view
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_display_items, null);
        RadioGroup radioGroup = v.findViewById(R.id.radioGroup1);
        RadioButton radioButton[] = new RadioButton[9];
        // Position in this array is the option index: id[3] is R.id.radio3, so input index 3
        // checks radio3 and OK on radio3 returns 3.
        int[] id = {R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5, R.id.radio6, R.id.radio7, R.id.radio8};
        for (int i = 0; i < 9; i++) {
            radioButton[i] = v.findViewById(id[i]);
        }
        // An index outside 0 to 8 leaves every button unchecked; pressing OK then reports 0,
        // because the default branch below handles an unchecked group.
        switch (idx) {
            case 0:
                radioButton[0].setChecked(true);
                break;
            case 1:
                radioButton[1].setChecked(true);
                break;
            case 2:
                radioButton[2].setChecked(true);
                break;
            case 3:
                radioButton[3].setChecked(true);
                break;
            case 4:
                radioButton[4].setChecked(true);
                break;
            case 5:
                radioButton[5].setChecked(true);
                break;
            case 6:
                radioButton[6].setChecked(true);
                break;
            case 7:
                radioButton[7].setChecked(true);
                break;
            case 8:
                radioButton[8].setChecked(true);
                break;
            default:
                break;
        }

        //setup dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        builder.setView(v);
        // The OK button is added whatever its label, so the dialog always has a way to close and
        // report.
        builder.setPositiveButton(ok_title, (dialog, which) -> {
            if (listener != null) {
                int retval = 0;
                // default shares the radio0 branch, so an unchecked group (getCheckedRadioButtonId
                // returns -1) or an unknown id yields 0. Example: input_idx 12 and OK pressed
                // without choosing gives onResult(0, 0).
                switch (radioGroup.getCheckedRadioButtonId()) {
                    default:
                    case R.id.radio0:
                        retval = 0;
                        break;
                    case R.id.radio1:
                        retval = 1;
                        break;
                    case R.id.radio2:
                        retval = 2;
                        break;
                    case R.id.radio3:
                        retval = 3;
                        break;
                    case R.id.radio4:
                        retval = 4;
                        break;
                    case R.id.radio5:
                        retval = 5;
                        break;
                    case R.id.radio6:
                        retval = 6;
                        break;
                    case R.id.radio7:
                        retval = 7;
                        break;
                    case R.id.radio8:
                        retval = 8;
                        break;
                }
                listener.onResult(0, retval);
            }
        });
        // Cancel appears only for a non-empty label; without it, OK is the only way out. It always
        // reports -1 as the index.
        if (cancel_title != null && !cancel_title.isEmpty()) {
            builder.setNegativeButton(cancel_title, (dialog, which) -> {
                if (listener != null)
                    listener.onResult(1, -1);
            });
        }
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Reports OK (button_id 0, with the chosen index) or Cancel (button_id 1).
     */
    public interface ResultListener extends Serializable {
        /**
         * button_id 0 comes with the chosen index 0 to 8; button_id 1 always comes with -1.
         */
        void onResult(int button_id, int idx);
    }
}
