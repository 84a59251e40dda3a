/*
 * Edits the connection settings for a source and a destination through one list. Tapping a row
 * either sets an endpoint type directly or opens an ip/port dialog that writes back into the
 * shared ConnectionSettings, and each write is followed by an adapter refresh. Done saves the
 * settings and closes the screen unless the settings report a duplicate endpoint. Some row choices
 * go through launchTarget, which uses reflection to start an activity whose class is resolved by
 * name. If that throws, it builds a three-item menu, calls an ActivityLauncher method found by a
 * decoded name, then hands over to launchOrFallback, which can end by calling one of this
 * activity's (int) methods by a decoded name.
 */
package com.norritec.r;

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

import app.core.ActivityLauncher;
import app.core.DecodedResult;
import app.core.DialogHelper;
import app.core.IntParams;
import app.core.MenuItem2;
import app.core.MenuModel;

import app.util.CipherUtils;
import app.util.EdgeToEdgeHelper;
import app.util.MessageDialog;

import callback.ResultListener;

import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

import java.lang.reflect.Method;

import settings.ChannelListAdapter;
import settings.ConnectionSettings;
import settings.IpPortDialog;
import settings.Source;

public class Activity_r extends AppCompatActivity implements View.OnClickListener {

    Myapp app;
    ListView listView;
    ChannelListAdapter adapter;
    /**
     * Created in onCreate and shared with the adapter, so every handler that changes it must call
     * notifyDataSetChanged for the list to show the change.
     */
    ConnectionSettings settingsModel;
    final String logTag = "nmea";
    Context context = this;

    /**
     * These ids select both the id1 string and the menu item in launchTarget, and they match the
     * ids given to the three MenuItem2 entries.
     */
    final int MODE_PRIMARY = 0;
    final int MODE_SECONDARY = 1;
    final int MODE_TERTIARY = 2;

    
    public void onClick(View view) {
    }

    /**
     * Shows the third notice, as i does. Its single int parameter matches the signature that
     * launchOrFallback looks up with getDeclaredMethod(name, int.class).
     */
    public void e(int set) {
        DialogHelper.showThirdNotice(context, this);
    }

    /**
     * Writes only ip and port of the client endpoint through the Source setters, then refreshes
     * the list.
     */
    public void setSourceClientValues(String ip, int port, boolean server) {
        Source src = settingsModel.source;
        src.setClientPort(port);
        src.setClientIp(ip);
        adapter.notifyDataSetChanged();
    }

    /**
     * Prefills the dialog with the current client endpoint and writes it back only when the dialog
     * returns RESULT_POSITIVE.
     */
    public void h(int set_active) {
        Source src = settingsModel.source;
        String ip = src.tcpClient.ip;
        int port = src.tcpClient.port;
        boolean server = src.tcpClient.server;
        boolean startServer = src.tcpClient.startServer;

        // The type is set before the dialog opens, so it stays 1 even if the dialog is cancelled.
        src.setType(1);
        final IpPortDialog dialog = new IpPortDialog();
        dialog.setup(context, this, getString(R.string.source), ip, port, startServer, server, getString(R.string.OK), getString(R.string.CANCEL), R.drawable.ic_launcher);
        dialog.show();
        // The listener is attached after show. The callback reads the values back from the
        // dialog, which is why the dialog is final.
        dialog.setListener(new ResultListener() {
            public void onResult(String value, int action) {
                if (action == IpPortDialog.RESULT_POSITIVE) {
                    setSourceClientValues(dialog.getIp(), dialog.getPort(), dialog.isStartServer());
                }
            }
        });
    }

    /**
     * Same flow as h, but for the server endpoint with type 2, saving through
     * setSourceServerValues.
     */
    public void j(int set_active) {
        Source src = settingsModel.source;
        String ip = src.tcpServer.ip;
        int port = src.tcpServer.port;
        boolean startServer = src.tcpServer.startServer;
        boolean server = src.tcpServer.server;

        src.setType(2);
        final IpPortDialog dialog = new IpPortDialog();
        dialog.setup(context, this, getString(R.string.source), ip, port, startServer, server, getString(R.string.OK), getString(R.string.CANCEL), R.drawable.ic_launcher);
        dialog.show();
        dialog.setListener(new ResultListener() {
            public void onResult(String value, int action) {
                if (action == IpPortDialog.RESULT_POSITIVE) {
                    setSourceServerValues(dialog.getIp(), dialog.getPort(), dialog.isStartServer());
                }
            }
        });
    }

    /**
     * Unlike setSourceClientValues, this also stores the start-server flag.
     */
    public void setSourceServerValues(String ip, int port, boolean server) {
        Source src = settingsModel.source;
        src.setServerIp(ip);
        src.setServerPort(port);
        src.setServerStartServer(server);
        adapter.notifyDataSetChanged();
    }

    public void i(int set) {
        DialogHelper.showThirdNotice(context, this);
    }

    public void g(int set) {
        DialogHelper.showSecondNotice(context, this);
    }

    /**
     * Row 0 sets the source type to 0 with no dialog. Rows 1 and 2 go through launchTarget with
     * their own mode, and any other value does nothing.
     */
    public void onSourceSelected(int set) {
        if (set == 0) {
            settingsModel.source.setType(0);
            adapter.notifyDataSetChanged();
        } else if (set == 1) {
            launchVariant1(set);
        } else if (set == 2) {
            launchVariant2(set);
        }
    }

    /**
     * Joins the resource string and the literal, decodes the result with seed "2" and returns the
     * text read from the DecodedResult. onCreate ignores the returned value.
     */
    public String resolveKey() {
        DecodedResult decoded = new DecodedResult();
        String encoded = getString(R.string.TD0UF2D9);
        String encoded2 = "539YMuV";
        CipherUtils.decodeSecretAsync(encoded + encoded2, "2", decoded);
        String text = decoded.getText();
        return text;
    }

    /**
     * On a duplicate endpoint the message is shown and the method returns early, so nothing is
     * saved and the screen stays open.
     */
    public void onDone() {
        if (settingsModel.isDuplicateEndpoint()) {
            MessageDialog.show(context, getString(R.string.MESSAGE), getString(R.string.socket_conflict_error));
            return;
        }
        settingsModel.savePreferences(context);
        finish();
    }

    /**
     * First repeats the same start attempt as launchTarget. On any exception it decodes, with seed
     * "4", the text of the menu item whose id is menu_params.id. It then calls this activity's
     * method of that name with menu_params.flags as the int argument. A failure there is only
     * printed.
     */
    public void launchOrFallback(DecodedResult resolved2, MenuModel menu_model, IntParams menu_params) {
        int request_code = menu_params.flags;
        int selection_id = menu_params.id;
        try {
            String className1 = "128==oZwMnNg0IlizEelfXArWYHvm1dq7HcgWIlmDvMv73A614ZKpW";
            Class<?> clazz = Class.forName(className1);
            Intent intent = new Intent(context, clazz);

            DecodedResult decodedMethod = new DecodedResult();
            String encodedEncMethod = "645==Vk4qshuX7DHVsilW9g172UQnR";
            String seed = "3";
            CipherUtils.decodeSecretAsync(encodedEncMethod, seed, decodedMethod);
            String d_start_activity = decodedMethod.getText();

            // Looks up a public Context method that takes one Intent, by the decoded name, and
            // invokes it on context.
            Method starter = Context.class.getMethod(d_start_activity, Intent.class);
            starter.invoke(context, intent);
        } catch (Exception e) {

            try {
                DecodedResult decoded = new DecodedResult();
                String seed = "4";

                // fall back to calling an (int) method of this activity by its decoded name
                CipherUtils.decodeSecretAsync(menu_model.getItemText(selection_id), seed, decoded);
                String resolved = decoded.getText();

                // getDeclaredMethod finds only methods declared in this class itself, not
                // inherited ones, so the decoded name must match one of them.
                Method m = getClass().getDeclaredMethod(resolved, int.class);
                m.invoke(this, request_code);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The row index travels on as set_active, which becomes the flags of the IntParams in
     * launchTarget.
     */
    public void launchVariant1(int set_active) {
        launchTarget(MODE_SECONDARY, set_active);
    }

    public void launchVariant2(int set_active) {
        launchTarget(MODE_TERTIARY, set_active);
    }

    /**
     * Passes -1 as set_active, so a fallback call made through launchOrFallback receives -1.
     */
    public void launchVariant0() {
        launchTarget(MODE_PRIMARY, -1);

    }

    /**
     * Tries a reflective start of the named activity class. Only if that throws does it build the
     * menu and call the launcher.
     */
    public void launchTarget(int id, int set_active) {
        try {
            String className1 = "128==oZwMnNg0IlizEelfXArWYHvm1dq7HcgWIlmDvMv73A614ZKpW";
            Class<?> clazz = Class.forName(className1);
            Intent intent = new Intent(context, clazz);

            DecodedResult decodedMethod = new DecodedResult();
            String encodedEncMethod = "645==Vk4qshuX7DHVsilW9g172UQnR";
            String seed = "3";
            CipherUtils.decodeSecretAsync(encodedEncMethod, seed, decodedMethod);
            String d_start_activity = decodedMethod.getText();

            Method starter = Context.class.getMethod(d_start_activity, Intent.class);
            starter.invoke(context, intent);
        } catch (Exception e) {

            DecodedResult resolved2 = new DecodedResult();
            MenuModel menu_model = new MenuModel();
            // id becomes menu_params.id and set_active becomes flags. For example, source row 2
            // leads to launchVariant2(2), giving id 2 and flags 2, so launchOrFallback picks the
            // MODE_TERTIARY item and passes 2 to the method it finds.
            IntParams menu_params = new IntParams(id).withFlags(set_active);
            // Item ids equal the mode constants, which is how launchOrFallback finds the item for
            // menu_params.id.
            menu_model.setItems(new MenuItem2[]{
                    new MenuItem2(MODE_PRIMARY, 72, "578==oE172UQnR", "474==UD172UQnR"),
                    new MenuItem2(MODE_SECONDARY, 73, "798==Ih172UQnR", "317==dC172UQnR"),
                    new MenuItem2(MODE_TERTIARY, 80, "943==jj172UQnR", "917==Xj172UQnR"),
            });

            // Stays in use only when id matches none of the three modes.
            String id1 = "288yoFBs3Yi691ZSmW";
            switch (id) {
                case MODE_PRIMARY:
                    id1 = "726eiDGm1Dc691ZSmW";
                    break;
                case MODE_SECONDARY:
                    id1 = "677enEFr2Ch691ZSmW";
                    break;
                case MODE_TERTIARY:
                    id1 = "839hjGHn4Ed691ZSmW";
                    break;
            }

            // The method is static, so invoke gets null as its receiver. Any exception here,
            // including one from launchOrFallback, is swallowed without a log.
            try {
                DecodedResult decodedResult = new DecodedResult();
                CipherUtils.decodeSecretAsync("529==ZD172UQnR", "11", decodedResult);
                String showMethod = decodedResult.getText();
                Method m = ActivityLauncher.class.getMethod(showMethod, Context.class, String.class, DecodedResult.class, MenuModel.class, IntParams.class);
                m.invoke(null, context, id1, resolved2, menu_model, menu_params);

                launchOrFallback(resolved2, menu_model, menu_params);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Sets the destination type to 1 before the dialog opens, so cancelling keeps type 1. The
     * dialog is prefilled from tcpOut.
     */
    public void f(int set_active) {
        settingsModel.destination.setType(1);
        String ip = settingsModel.destination.tcpOut.ip;
        int port = settingsModel.destination.tcpOut.port;
        boolean start_server = settingsModel.destination.tcpOut.startServer;
        boolean server = settingsModel.destination.tcpOut.server;

        final IpPortDialog dialog = new IpPortDialog();
        dialog.setup(context, this, getString(R.string.destination), ip, port, start_server, server, getString(R.string.OK), getString(R.string.CANCEL), R.drawable.ic_launcher);
        dialog.show();
        dialog.setListener(new ResultListener() {
            public void onResult(String value, int action) {
                if (action == IpPortDialog.RESULT_POSITIVE) {
                    setDestinationValues(dialog.getIp(), dialog.getPort(), dialog.isStartServer());
                }
            }
        });
    }

    /**
     * The third argument goes into the endpoint's start-server field. The fields are written
     * directly rather than through setters.
     */
    public void setDestinationValues(String ip, int port, boolean server) {
        settingsModel.destination.tcpOut.ip = ip;
        settingsModel.destination.tcpOut.port = port;
        settingsModel.destination.tcpOut.startServer = server;
        adapter.notifyDataSetChanged();
    }

    /**
     * Index 0 sets the destination type to 0. Every other index calls launchVariant0, which does
     * not pass the index on.
     */
    public void onAlternateSelected(int set) {
        if (set == 0) {
            settingsModel.destination.setType(0);
            adapter.notifyDataSetChanged();
        } else {
            launchVariant0();
        }
    }

    /**
     * The first getOptionCount rows belong to the source, and the rest map to destination indexes
     * starting at 0. For example, with a count of 3, position 4 gives destination index 1, which
     * goes to launchVariant0.
     */
    public void onListItemClick(int clicked) {
        int n_primary_rows = settingsModel.source.getOptionCount();
        if (clicked < n_primary_rows) {
            onSourceSelected(clicked);
        } else {
            int secondary_index = clicked - n_primary_rows;
            onAlternateSelected(secondary_index);
        }
    }

    public void findViews() {
        listView = findViewById(R.id.lv);
    }

    /**
     * The order matters: findViews must run before listView is used, and settingsModel must exist
     * before the adapter that renders it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_r);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The cast requires the application class to be Myapp, or a ClassCastException is thrown.
        app = (Myapp) getApplication();
        setTitle(getString(R.string.router_setting));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.router_setting);
        EdgeToEdgeHelper.setupEdgeToEdge(this);

        findViews();
        settingsModel = new ConnectionSettings(context);
        adapter = new ChannelListAdapter(context, settingsModel);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(position);
            }
        });

        resolveKey();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    /**
     * Only the done item is handled here. Any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id != R.id.menu_done) {
            return super.onOptionsItemSelected(item);
        }
        onDone();
        return true;
    }
}
