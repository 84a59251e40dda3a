package com.norritec.act_router_setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norritec.act_inapp.Activity_inapp;
import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

import callback.DialogCallback;

import router.EditEndpointDialog;
import router.EndpointSettings;
import router.RouterConfig;
import router.RouterListAdapter;
import router.RouterSettings;

import dialog.ConfirmDialog;

import util.ActivityHelper;
import util.AlertHelper;
import util.StringDecoder;

/**
 * The {@code Activity_router_setting} class provides an interface for configuring router-related
 * settings including input and output endpoints. It handles user interactions, checks for socket
 * conflicts, and updates the router settings accordingly.
 *
 * <p>This activity utilizes a {@link ListView} to display various router configurations and
 * handles user interactions such as clicks and dialog confirmations.</p>
 */
public class Activity_router_setting extends AppCompatActivity implements View.OnClickListener {

    /**
     * Rows of this list come from listAdapter, which is built over the same settings object, so
     * edits to settings show once the adapter is notified.
     */
    ListView listView;
    final String nmeaTag = "nmea";
    RouterSettings settings;
    RouterListAdapter listAdapter;
    /**
     * Set when the activity object is constructed; dialogs and intents below use it as their
     * Context.
     */
    Context context = this;
    Myapp app;

    /**
     * Initializes the {@link ListView} used for displaying router settings.
     */
    public void initListView() {
        listView = (ListView) findViewById(R.id.lv);
    }

    /**
     * Updates the destination endpoint settings.
     *
     * @param ip      The new IP address of the destination.
     * @param port    The new port number of the destination.
     * @param use_mc  Whether to use multicast for the destination.
     */
    public void updateDestination(String ip, int port, boolean use_mc) {
        // Edits the shared settings object in place; nothing is saved until onDoneClicked.
        EndpointSettings dest = settings.destination.endpoint;
        dest.ip = ip;
        dest.port = port;
        dest.useMulticast = use_mc;
        // Without this the list keeps showing the old endpoint values.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Updates the source endpoint settings.
     *
     * @param primary    Indicates if the source is primary (1) or secondary.
     * @param ip         The new IP address of the source.
     * @param port       The new port number for the source.
     * @param is_bypass  Multicast flag of the source.
     */
    public void updateSource(int primary, String ip, int port, boolean is_bypass) {
        RouterConfig src = settings.source;
        // Only 1 selects the primary source; any other value, including 2 from editSecondaryRow,
        // updates the secondary.
        if (primary == 1) {
            // The primary branch changes port, IP and the multicast choice; its bypass flag is left
            // as it was.
            src.setPrimaryPort(port);
            src.setPrimaryIp(ip);
            src.primary.useMulticast = is_bypass;
        } else {
            src.setSecondaryIp(ip);
            src.setSecondaryPort(port);
            src.setSecondaryMulticast(is_bypass);
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the selection of a row in the {@link ListView}.
     *
     * @param row The index of the selected row.
     */
    public void onRowSelected(int row) {
        // The list shows all source items first, then the destination items. With 3 source items,
        // position 4 maps to destination row 1.
        int num_src = settings.source.getItemCount();
        if (row < num_src) {
            handleSourceRow(row);
        } else {
            handleDestinationRow(row - num_src);
        }
    }

    /**
     * Handles the selection of a row in the "Destination" section of the list.
     *
     * @param row The index of the selected row within the destination section.
     */
    public void handleDestinationRow(int row) {
        // Row 0 only changes the selection and opens no dialog; every other destination row opens
        // the endpoint editor.
        if (row == 0) {
            settings.destination.setSelected(0);
            listAdapter.notifyDataSetChanged();
        } else {
            editDestination();
        }
    }

    /**
     * Handles the selection of a row in the "Source" section of the list.
     *
     * @param row The index of the selected row within the source section.
     */
    public void handleSourceRow(int row) {
        // Row 0 only selects it; rows 1 and 2 open editors. Any higher row is ignored.
        if (row == 0) {
            settings.source.setSelected(0);
            listAdapter.notifyDataSetChanged();
        } else if (row == 1) {
            editSourceRow(row);
        } else if (row == 2) {
            editSecondaryRow(row);
        }
    }

    /**
     * Handles the "Done" button click. Checks settings for socket conflicts and saves the configuration.
     */
    public void onDoneClicked() {
        // On a conflict nothing is saved and the activity stays open, so the user can correct the
        // endpoints.
        if (settings.hasSocketConflict() == true) {
            AlertHelper.show(context, getString(R.string.MESSAGE), getString(R.string.socket_conflict_error));
            return;
        } else {
            // Save must run before finish(), or the edits held in settings are lost with the
            // activity.
            settings.save(context);
            finish();
        }
    }

    /**
     * Opens a dialog to edit the primary source endpoint.
     *
     * @param row The index of the row to be edited.
     */
    public void editSourceRow(final int row) {
        // When the feature is not enabled the editor is not shown. Confirming opens the in-app
        // purchase screen instead.
        if (app.isPrimarySourceEnabled() == false) {
            ConfirmDialog d = new ConfirmDialog();
            d.setup(context, this, getString(R.string.MESSAGE), StringDecoder.decode(getString(R.string.vuctn_zsgoqe_uez526), "978Arf"), getString(R.string.OK), StringDecoder.decode(getString(R.string.gujjeawr922), "564Bes"), R.drawable.ic_launcher);
            d.show();
            d.setCallback(new DialogCallback() {
                @Override
                public void onResult(String tag, int result) {
                    if (result == ConfirmDialog.RESULT_OK) {
                        Intent i = new Intent(context, Activity_inapp.class);
                        startActivity(i);
                    }
                }
            });
            // Returning here keeps the editor from opening while the feature is disabled.
            return;
        }

        RouterConfig src = settings.source;
        EndpointSettings primary = src.primary;
        String ip = primary.ip;
        int port = primary.port;
        boolean use_mc = primary.useMulticast;
        boolean is_bypass_mc = primary.bypassMulticast;
        // The selection changes before the dialog opens, so it stays changed even if the dialog is
        // cancelled.
        src.setSelected(1);

        // create dialog
        final EditEndpointDialog dialog;
        dialog = new EditEndpointDialog();
        dialog.setup(context, this, getString(R.string.source), ip, port, use_mc, is_bypass_mc, getString(R.string.OK), getString(R.string.CANCEL), R.drawable.ic_launcher);
        dialog.show();
        // The callback acts only on OK; cancelling leaves the endpoint untouched.
        dialog.setCallback(new DialogCallback() {
            @Override
            public void onResult(String tag, int result) {
                if (result == EditEndpointDialog.RESULT_OK) {
                    // row is 1 here, so updateSource takes its primary branch and also writes the
                    // multicast flag.
                    updateSource(row, dialog.getIp(), dialog.getPort(), dialog.getUseMulticast());
                }
            }
        });
    }

    /**
     * Opens a dialog to edit the secondary source endpoint.
     *
     * @param row The index of the row to be edited.
     */
    public void editSecondaryRow(final int row) {
        // Same gate as the primary source, checked against the secondary-source flag.
        if (app.isSecondarySourceEnabled() == false) {
            ConfirmDialog d = new ConfirmDialog();
            d.setup(context, this, getString(R.string.MESSAGE), StringDecoder.decode(getString(R.string.uybsr_wnwwnt_ydy915), "978Arf"), getString(R.string.OK), StringDecoder.decode(getString(R.string.hvgkfxxs633), "564Bes"), R.drawable.ic_launcher);
            d.show();
            d.setCallback(new DialogCallback() {
                @Override
                public void onResult(String tag, int result) {
                    if (result == ConfirmDialog.RESULT_OK) {
                        Intent i = new Intent(context, Activity_inapp.class);
                        startActivity(i);
                    }
                }
            });
            // Returning here keeps the editor from opening while the secondary source is disabled.
            return;
        }

        RouterConfig src = settings.source;
        EndpointSettings secondary = src.secondary;
        String ip = secondary.ip;
        int port = secondary.port;
        boolean use_mc = secondary.useMulticast;
        boolean is_bypass_mc = secondary.bypassMulticast;
        // The secondary is index 2 in the source selection; it is set before the dialog, whatever
        // the user then chooses.
        src.setSelected(2);

        // create dialog
        final EditEndpointDialog dialog;
        dialog = new EditEndpointDialog();
        dialog.setup(context, this, getString(R.string.source), ip, port, use_mc, is_bypass_mc, getString(R.string.OK), getString(R.string.CANCEL), R.drawable.ic_launcher);
        dialog.show();
        dialog.setCallback(new DialogCallback() {
            @Override
            public void onResult(String tag, int result) {
                if (result == EditEndpointDialog.RESULT_OK) {
                    // row is 2 here, so updateSource takes its secondary branch and also writes
                    // the multicast flag.
                    updateSource(row, dialog.getIp(), dialog.getPort(), dialog.getUseMulticast());
                }
            }
        });
    }

    /**
     * Opens a dialog to edit the destination endpoint settings.
     */
    public void editDestination() {
        // The destination editor is gated the same way. Confirming leads to the in-app purchase
        // screen.
        if (app.isDestinationEnabled() == false) {
            ConfirmDialog d = new ConfirmDialog();
            d.setup(context, this, getString(R.string.MESSAGE), StringDecoder.decode(getString(R.string.uybsr_wnwwnt_ydy915), "978Arf"), getString(R.string.OK), StringDecoder.decode(getString(R.string.hvgkfxxs633), "564Bes"), R.drawable.ic_launcher);
            d.show();
            d.setCallback(new DialogCallback() {
                @Override
                public void onResult(String tag, int result) {
                    if (result == ConfirmDialog.RESULT_OK) {
                        Intent i = new Intent(context, Activity_inapp.class);
                        startActivity(i);
                    }
                }
            });
            return;
        }

        // Index 1 marks the editable destination; row 0 in handleDestinationRow sets index 0.
        settings.destination.setSelected(1);
        final EditEndpointDialog dialog = new EditEndpointDialog();
        dialog.setup(context, this, getString(R.string.destination),
                settings.destination.endpoint.ip,
                settings.destination.endpoint.port,
                settings.destination.endpoint.useMulticast,
                settings.destination.endpoint.bypassMulticast,
                getString(R.string.OK),
                getString(R.string.CANCEL),
                R.drawable.ic_launcher);
        dialog.show();
        dialog.setCallback(new DialogCallback() {
            @Override
            public void onResult(String tag, int result) {
                if (result == EditEndpointDialog.RESULT_OK) {
                    // Only IP, port and the multicast flag are written back; bypassMulticast keeps
                    // its old value.
                    updateDestination(dialog.getIp(), dialog.getPort(), dialog.getUseMulticast());
                }
            }
        });
    }

    /**
     * Initializes the activity and its UI components.
     *
     * @param savedInstanceState The saved instance state of the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_setting);
        // The layout is kept in portrait only.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        app = (Myapp) getApplication();

        setTitle(getString(R.string.router_setting));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.router_setting);

        ActivityHelper.init(this);
        // The ListView must be looked up before setAdapter and the click listener below, or
        // listView is null.
        initListView();
        // Settings must exist before the adapter, which is given this same instance to display.
        settings = new RouterSettings(context);
        listAdapter = new RouterListAdapter(context, settings);
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter position is handed on unchanged; onRowSelected splits it into source
                // and destination rows.
                onRowSelected(position);
            }
        });
    }

    /**
     * Inflates the menu for this activity.
     *
     * @param menu The menu to be inflated.
     * @return {@code true} if the menu is to be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    /**
     * Handles menu item selections.
     *
     * @param item The selected menu item.
     * @return {@code true} if the event was handled, otherwise the superclass method is called.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Only the Done item is handled here; other items go to the superclass.
            case R.id.menu_done:
                onDoneClicked();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles general button click events (currently not implemented).
     *
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {

    }
}
