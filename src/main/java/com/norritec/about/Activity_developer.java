/*
 * A developer screen that shows the app edition and a preference summary, exports two databases,
 * clears preferences, toggles a developer flag and opens a file manager for browsing or for
 * picking a file to share. onCreate sets the layout, takes the Myapp instance and binds the views
 * before updateInfo, because updateInfo writes into infoText and developerCheckBox. Every click is
 * routed through onClick, which matches the clicked view against the stored fields. The developer
 * flag lives on the application object, so it outlasts this activity.
 */
package com.norritec.about;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norritec.fm.fileManager_activity;
import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

import callback.ResultListener;
import app.core.AppFeatures;
import app.dialog.MessageDialog;
import app.paths.AlertHelper;
import app.util.AppUtils2;
import app.util.DatabaseBackup;
import app.util.PreferenceHelper;

public class Activity_developer extends AppCompatActivity implements View.OnClickListener
{
    final String tag = "nmea";
    Context context = this;
    TextView infoText;
    Button clearPrefButton;
    Button databaseButton;
    CheckBox developerCheckBox;
    Button fileManagerButton;
    Handler handler;
    Button shareButton;

    /**
     * Tags the picker started by shareFile; onActivityResult acts only on results carrying this
     * code.
     */
    final int requestCode = 1000;
    Myapp app;

    /**
     * Must run after setContentView, since it looks up views in the inflated layout; each control
     * gets this activity as its listener, which onClick relies on when it compares views by
     * identity.
     */
    public void initViews()
    {
        infoText = findViewById(R.id.tv_info);
        databaseButton = findViewById(R.id.btn_database);
        databaseButton.setOnClickListener(this);
        clearPrefButton = findViewById(R.id.btn_clear_pref);
        clearPrefButton.setOnClickListener(this);

        // Lets a long preference summary scroll inside the TextView instead of being cut off.
        infoText.setMovementMethod(new ScrollingMovementMethod());
        developerCheckBox = findViewById(R.id.cb_developer);
        developerCheckBox.setOnClickListener(this);
        fileManagerButton = findViewById(R.id.btn_filemanager);
        fileManagerButton.setOnClickListener(this);
        shareButton = findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);
    }

    /**
     * Refreshes right after clearing so the shown summary matches the cleared state.
     */
    public void clearPreferences()
    {
        PreferenceHelper.clear(context);
        updateInfo();
    }

    /**
     * Exports nmea.db and cutter.db into the export directory and reports each result in a dialog;
     * a return value of 0 shows as OK and any other value as Fail, giving lines like "nmea.db ->
     * OK".
     */
    public void exportDatabases()
    {
        String database_name[]={"nmea.db","cutter.db"};
        String output_fn[]=new String[2];
        int ret[]=new int[2];
        StringBuilder sb=new StringBuilder();
        for (int i=0; i<2; i++)
        {
            // For an export directory D, the targets are D/nmea.db and D/cutter.db.
            output_fn[i] = app.getExportDirectory() + "/" + database_name[i];
            ret[i] = DatabaseBackup.exportDatabase(context, database_name[i], output_fn[i]);

            sb.append(database_name[i] + " -> " + (ret[i]==0?"OK":"Fail") + "\r\n");
        }

        // Both output paths are passed to the media scan, including any whose export failed.
        DatabaseBackup.scanMediaFiles(context, output_fn);

        MessageDialog dlg = new MessageDialog();
        dlg.setup(context, this, "Message", sb.toString(), "OK", "Cancel");
        dlg.show();

        dlg.setListener(new ResultListener()
        {
            @Override
            public void onResult(String tag, int btn_value)
            {
            }
        });
    }

    /**
     * Runs on each click of the checkbox, after it has toggled, so the stored flag follows the new
     * checked state.
     */
    public void saveDeveloperOption()
    {
        app.developerMode = developerCheckBox.isChecked();
    }

    public void openFile(String filename)
    {
        AppUtils2.shareFile(context,filename);
    }

    /**
     * Starts the file manager in browse mode at the export directory with an all-files filter; no
     * result is expected back.
     */
    public void openFileManager()
    {
        Intent intent = new Intent(context, fileManager_activity.class);
        Bundle bundle = new Bundle();

        bundle.putInt("TYPE", fileManager_activity.TYPE_BROWSE);
        bundle.putString("FILTER", "*.*");
        bundle.putInt("APP_ICON_ID", R.drawable.ic_launcher);
        bundle.putString("APP_NAME",context.getString(R.string.app_name));
        bundle.putString("SDCARD_FOLDER",app.getExportDirectory());
        bundle.putString("DEF_FILE_OR_PATH",app.getExportDirectory());
        bundle.putInt("FLAG",1);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Starts the same file manager in open mode, titled Share, for a result, so the chosen file
     * comes back through onActivityResult with requestCode.
     */
    public void shareFile()
    {
        Intent intent = new Intent(context, fileManager_activity.class);
        Bundle bundle = new Bundle();

        bundle.putInt("TYPE", fileManager_activity.TYPE_OPEN);
        bundle.putString("FILTER", "*.*");
        bundle.putString("TITLE", "Share");
        bundle.putString("DEF_FILE_OR_PATH",app.getExportDirectory());
        bundle.putInt("FLAG",1);
        bundle.putInt("APP_ICON_ID", R.drawable.ic_launcher);
        bundle.putString("APP_NAME",getString(R.string.app_name));
        bundle.putString("SDCARD_FOLDER",app.getExportDirectory());


        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Builds the info text from an edition line, a fixed history limit and the preference summary
     * between dashed rules; pro_str stays empty when neither edition check holds.
     */
    public void updateInfo()
    {
        StringBuilder sb = new StringBuilder();
        String pro_str = "";

        // FREE takes precedence when both checks apply
        if (AppFeatures.getInstance().isProEdition())
        {
            pro_str = "NMEA Tool PRO";
        }
        if (AppFeatures.getInstance().isBasicEdition())
        {
            pro_str = "NMEA Tool FREE";
        }

        sb.append("Version : " + pro_str + "\r\n");
        sb.append("Max history support : 9999\r\n");

        sb.append("\r\nPreference\r\n");
        sb.append("--------------------\r\n");
        sb.append(PreferenceHelper.getSummary(context));
        sb.append("--------------------\r\n");

        infoText.setText(sb.toString());

        // Keeps the checkbox in step with the flag held on the application.
        developerCheckBox.setChecked(app.developerMode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == this.requestCode)
        {
            if (resultCode == fileManager_activity.RESULT_OK)
            {
                // A missing FILENAME extra becomes an empty string, and an empty name ends here
                // without sharing anything.
                String filename = data.getStringExtra("FILENAME");
                if (filename==null) filename="";
                if (filename.length()==0) return;
                openFile(filename);
            }
        }
    }

    /**
     * The checks are separate ifs, but a view equals at most one field, so one action runs per
     * click.
     */
    @Override
    public void onClick(View v)
    {
        if (v == databaseButton)
        {
            exportDatabases();
        }
        if (v == clearPrefButton)
        {
            clearPreferences();
        }
        if (v==developerCheckBox)
        {
            saveDeveloperOption();
        }
        if (v==fileManagerButton)
        {
            openFileManager();
        }
        if (v==shareButton)
        {
            shareFile();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        app = (Myapp) getApplication();

        initViews();
        updateInfo();

        // Shows a Done alert for any message posted to this handler.
        handler=new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                AlertHelper.showMessage(context, "Message", "Done", 0);
            }
        };
    }
}
