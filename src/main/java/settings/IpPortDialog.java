/*
 * Builds an AlertDialog around a layout with IP and port fields and a start-server checkbox, and
 * checks the entries before closing. setup stores the values and inflates the view. show fills the
 * fields through updateViews and wires the buttons. readInputs copies the fields back into ip,
 * port and startServer, which the getters return after a positive result. In server mode the IP is
 * replaced by the device's local address and cannot be edited, and the checkbox is shown.
 */
package settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norritec.nmeatools.R;

import app.net.LocalAddress;
import app.util.AppUtils;
import callback.ResultListener;

/**
 * Edits one IP address and port, plus a start-server flag in server mode. It reports the outcome
 * through the listener with one of the RESULT_* codes. Call setup before show.
 */
public class IpPortDialog {
    /**
     * Codes passed as the second argument of onResult; the first argument is always an empty
     * string.
     */
    public static int RESULT_NEGATIVE = 1;
    public static int RESULT_POSITIVE = 0;
    public static int RESULT_NEUTRAL = 2;
    Context context;
    String messageText = "", title, positiveText = "", negativeText = "", hintText = "";
    AlertDialog.Builder builder;
    EditText ipEdit, portEdit;
    TextView addressLabel;
    CheckBox startServerBox;
    boolean serverMode, startServer;
    Activity activity;
    String ip;
    int port;
    View view;
    private ResultListener listener;

    public IpPortDialog() {
    }


    /**
     * resid 0 means no icon. bServer picks server mode, where the IP comes from the local address
     * and cannot be edited. negative_Text must be non-null, because show calls length() on it.
     */
    public void setup(Context mcontext, Activity act, String title, String ip, int port, boolean startServer, boolean bServer, String positive_Text, String negative_Text, int resid) {
        context = mcontext;
        activity = act;

        this.title = title;
        this.ip = ip;
        this.port = port;
        this.startServer = startServer;
        this.serverMode = bServer;  //server mode or client mode

        this.positiveText = positive_Text;
        this.negativeText = negative_Text;

        // Each setup makes a new builder, so calling setup again drops the earlier view and
        // buttons.
        builder = new AlertDialog.Builder(mcontext);
        builder.setTitle(title);            //Title

        if (resid != 0) builder.setIcon(resid);

        //link to view for inputs
        LayoutInflater inflater = act.getLayoutInflater();
        view = inflater.inflate(R.layout.dialog_ip_port, null);
        addressLabel = view.findViewById(R.id.tv_address);
        ipEdit = view.findViewById(R.id.et_ip);
        portEdit = view.findViewById(R.id.et_port);
        startServerBox = view.findViewById(R.id.cb_start_server);
        builder.setView(view);
    }

    public void show() {
        updateViews();

        // A placeholder listener is enough to create the button. Its real handler is attached
        // after show, because a listener set through the builder would close the dialog on every
        // click, even with invalid input.
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //dummy, overrides below
            }
        });

        // An empty negative text leaves out the negative button.
        if (negativeText.length() != 0) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }


        // If the activity is finishing, nothing is shown and the listener is never called.
        if (activity.isFinishing() == false) {
            final AlertDialog dialog = builder.create();
            // Not cancelable, so the back key and touches outside cannot close it; only the
            // buttons can.
            dialog.setCancelable(false);

            dialog.show();

            //Access buttons after dialog.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fields are copied before the checks, so getIp and getPort return the typed
                    // values even when the checks fail.
                    readInputs();
                    if (AppUtils.isIpAddress(ip) == false) {
                        Toast.makeText(context, context.getString(R.string.invalid_ip), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // For example, 70000 shows a toast and keeps the dialog open for correction.
                    if (port < 1 || port > 65535) {
                        Toast.makeText(context, context.getString(R.string.invalid_port_number), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The dialog is dismissed before the listener runs.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onResult("", RESULT_POSITIVE);
                    }

                }
            });

            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onResult("", RESULT_NEGATIVE);
                    }
                }
            });

            //neutral button
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onResult("", RESULT_NEUTRAL);
                    }
                }
            });


            // Shows the button labels in the given case instead of the theme's all-caps style.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
        }

    }


    public void updateViews() {
        if (serverMode) {
            // Server mode overwrites the ip passed to setup with the local address, so getIp
            // returns that address after a positive result.
            ip = LocalAddress.getAddress();
            ipEdit.setEnabled(false);
            addressLabel.setText(context.getString(R.string.server_address));
        } else {
            ipEdit.setEnabled(true);
            addressLabel.setText(context.getString(R.string.ip_address));
        }

        ipEdit.setText(ip);
        portEdit.setText("" + port);

        if (serverMode) {
            startServerBox.setVisibility(View.VISIBLE);
            startServerBox.setChecked(startServer);
        } else {
            startServerBox.setVisibility(View.GONE);
        }

    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public boolean isStartServer() {
        return startServer;
    }


    public void readInputs() {
        ip = ipEdit.getText().toString().trim();
        // An empty or unreadable port becomes 0, which the range check refuses.
        port = AppUtils.parseIntOr(portEdit.getText().toString().trim(), 0);
        startServer = startServerBox.isChecked();
    }

    public void setListener(ResultListener ll) {
        listener = ll;
    }


}
