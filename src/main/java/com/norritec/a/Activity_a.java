/*
 * Builds an about screen: onCreate binds the views, shows the app name and the installed version
 * name, fills myList with five menu entries and hands that list to an EntryAdapter on the
 * ListView. A tap on a row goes through onListItemClick, which picks an action by the row's
 * position, while the email button sends a support mail through onClick. A long press on the
 * version text opens a password dialog, which starts the developer screen only when the typed code
 * matches the current clock time.
 */
package com.norritec.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.adapter.EntryAdapter;
import app.adapter.ListEntry;
import app.core.DecodedResult;
import app.core.ScreenStarter;
import app.util.AppUtils2;
import app.util.CipherUtils;
import app.util.EdgeToEdgeHelper;
import app.util.Logger;
import links.AppLinks;

import com.norritec.about.Activity_developer;
import com.norritec.common.Activity_webview;
import com.norritec.i.Activity_i;
import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class Activity_a extends AppCompatActivity implements View.OnClickListener {

    Context context = this;
    Myapp app;
    final String logTag = "nmea";
    ImageButton btn_mail;
    EntryAdapter adapter;
    ListView lv;
    /**
     * Backing list for the adapter: loadItems fills it, and this same instance is passed to
     * EntryAdapter, so onListItemClick reads the same rows that are shown.
     */
    ArrayList<ListEntry> myList = new ArrayList<ListEntry>();
    TextView tv_appver, tv_appname;

    /**
     * These values serve both as the ids given to ListEntry and as row positions, because
     * loadItems adds the entries in this order; onListItemClick compares the tapped position
     * against them, so reordering either side changes which action a row runs.
     */
    final int itemFeatures = 0;
    final int itemTellFriend = 1;
    final int itemRateUs = 2;
    final int itemMoreApp = 3;
    final int itemInAppPurchase = 4;

    public void OnBtnSupport_Click(View view) {
        String email = "support@app.example";
        // Splitting on commas turns the address string into the recipient array, and a single
        // address gives a one-element array; the subject carries device details and the body stays
        // empty.
        String[] to = email.split(",");
        String subject = AppUtils2.getDeviceInfo(context);
        String message = "";
        AppUtils2.sendEmail(context, to, subject, message);
    }

    public void showPasswordDialog() {
        LayoutInflater li = getLayoutInflater();
        View view = li.inflate(R.layout.dialog_password, null);


        AlertDialog.Builder db;
        db = new AlertDialog.Builder(context);
        db.setTitle(getString(R.string.app_name));
        db.setView(view);
        final EditText et_pass = (EditText) view.findViewById(R.id.et_password);

        db.setPositiveButton(context.getResources().getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        long now = System.currentTimeMillis();
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(now);
                        // The expected code is the local 24-hour hour and the minute, each
                        // zero-padded to two digits: 09:05 gives 0905 and 23:41 gives 2341. It is
                        // computed when OK is pressed, so a code typed just before the minute
                        // changes no longer matches.
                        String code = String.format(Locale.getDefault(), "%02d%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
                        // Surrounding spaces are trimmed before comparing; a mismatch simply lets
                        // the dialog close with no message.
                        String passwd = et_pass.getText().toString().trim();


                        if (passwd.compareTo(code) == 0) {   //correct
                            openDeveloperActivity();
                        }
                    }
                }
        );
        AlertDialog d = db.create();
        d.show();
    }

    public void openDeveloperActivity() {
        Intent intent = new Intent(context, Activity_developer.class);
        startActivity(intent);
    }

    public void bindViews() {
        tv_appver = findViewById(R.id.tv_appver);
        tv_appname = findViewById(R.id.tv_appname);
        btn_mail = findViewById(R.id.ibtn_email);
        // The activity itself is the listener, and onClick checks the clicked view against
        // btn_mail.
        btn_mail.setOnClickListener(this);
        lv = findViewById(R.id.lv);
    }

    public void openFeatures() {
        Intent intent;
        Bundle bundle = new Bundle();

        bundle.putString(Activity_webview.KEY_PAGE, "features.htm");
        bundle.putString(Activity_webview.KEY_FALLBACK_PAGE, "features.htm");
        bundle.putString(Activity_webview.KEY_TITLE, getString(R.string.Features));
        bundle.putBoolean(Activity_webview.KEY_FROM_ASSETS, true);

        intent = new Intent(context, Activity_webview.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    public void loadItems() {
        // Clearing first keeps a repeated call from appending duplicate rows.
        myList.clear();
        myList.add(new ListEntry(itemFeatures, getString(R.string.Features), "features_en.htm", null));
        myList.add(new ListEntry(itemTellFriend, getString(R.string.tell_a_friend), "", null));
        myList.add(new ListEntry(itemRateUs, getString(R.string.rate_us), "", null));
        myList.add(new ListEntry(itemMoreApp, getString(R.string.MOREAPP_DEVELOPER), "", null));
        myList.add(new ListEntry(itemInAppPurchase, context.getString(R.string.inapp_purchase), "", Activity_i.class));
    }

    public String buildKey() {
        DecodedResult r = new DecodedResult();
        // Joins a string resource with a fixed suffix and passes the result, together with the
        // argument "2", to CipherUtils; the text is then read back from r.
        CipherUtils.decodeSecretAsync(getString(R.string.KZAA5S94) + "539YMuV", "2", r);
        return r.getText();
    }

    public void onListItemClick(int position) {
        ListEntry item = myList.get(position);
        Logger.debug(logTag, "list_item_click: pos=" + position);

        if (position == itemFeatures) {
            openFeatures();
        } else if (position == itemTellFriend) {
            AppLinks.shareApp(context);
        } else if (position == itemRateUs) {

            AppLinks.rateApp(context);
        } else if (position == itemMoreApp) {

            AppLinks.openMoreApps(context);
        } else if (position == itemInAppPurchase) {
            ScreenStarter.startPrimaryScreen(context);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btn_mail) {
            OnBtnSupport_Click(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //force to portrait mode. Prevent rotation


        app = (Myapp) getApplication();     //get myapp
        setTitle(getString(R.string.ABOUT));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.ABOUT);
        EdgeToEdgeHelper.setupEdgeToEdge(this);

        // Views must be bound before the name, version and list setup below, because those steps
        // use these fields.
        bindViews();
        String ver = "";

        // If the package lookup throws, ver stays empty, the label reads "v " and the failure is
        // only logged.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ver = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warning("get version", e.getMessage());
        }

        tv_appname.setText(context.getString(R.string.app_name));
        tv_appver.setText("v " + ver);
        tv_appver.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPasswordDialog();
                // Returning true consumes the long press, so it is not also handled as an ordinary
                // click.
                return true;
            }
        });

        // The entries are loaded before the adapter is built, because the adapter receives myList
        // itself.
        loadItems();
        adapter = new EntryAdapter(context, this, myList);

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is passed on; the row id is ignored.
                onListItemClick(position);
            }
        });

        buildKey();
    }


}
