/*
 * Screen for managing the nmea.db database: back it up to the export directory and share it,
 * inspect or restore a picked file, and clear records from the menu. A picked file is copied in
 * two stages. First, importDatabase starts a CopyTask from the content URI into tempDbPath. The
 * task is given handler, whose UiHandler passes every message to updateUI, and on completion
 * updateUI copies that file to temp.db beside nmea.db. pickMode is set in onActivityResult before
 * the copy starts, and updateUI reads it afterwards to choose between the restore confirmation and
 * the info dialog. The summary text is refreshed on resume, after a restore and after a delete.
 */
package com.norritec.d;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

import callback.ResultListener;
import file.copy.CopyProgress;
import file.copy.CopyTask;
import app.core.DecodedResult;
import app.db.DbTools;
import app.dialog.FilenameDialog;
import app.dialog.IconDialog;
import build.summary.SummaryRange;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.CipherUtils;
import app.util.DatabaseBackup;
import app.util.EdgeToEdgeHelper;
import app.util.Logger;
import app.util.MessageDialog;
import app.util.UriUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class Activity_d extends AppCompatActivity implements View.OnClickListener {

    public static String LOG_TAG = "nmea";
    /**
     * Aliases the activity itself, so dialogs and DbTools calls all receive an activity context.
     */
    Context context = this;
    TextView infoText;
    Button infoButton; //pick import file
    Button backupButton;
    Button restoreButton;

    /**
     * Both picks launch the same any-type GET_CONTENT intent, so onActivityResult tells them apart
     * only by these request codes.
     */
    final int REQUEST_RESTORE_PICK = 1001;
    final int REQUEST_IMPORT_PICK = 1002;

    /**
     * Stays null until onCreate creates it; importDatabase hands it to CopyTask, so no copy may
     * start before onCreate has run.
     */
    UiHandler handler = null;
    ProgressBar progressBar;
    Myapp myApp;
    final int ANDROID_KITKAT = 19;
    final int ANDROID_LOLLIPOP = 21;
    final String MIME_ANY = "*/*";

    /**
     * MODE_NONE is the starting value; a copy that finishes while still in it leads to neither
     * dialog in updateUI.
     */
    final int MODE_NONE = 0;
    final int MODE_RESTORE = 1;
    final int MODE_CHECK = 2;

    /**
     * Content URI string of the last picked file, used only to head the text shown by
     * showTempDbInfo.
     */
    String selectedPath = "";
    /**
     * Export-directory copy written by CopyTask; updateUI copies from it once the task reports the
     * end of the copy.
     */
    String tempDbPath = "";
    int pickMode = MODE_NONE; // 1= restore db   2= check db info

    /**
     * Asks for a file name and writes the backup to the export directory, then passes the file to
     * AppUtils2.shareFile. For example, "trip" becomes <export dir>/trip.db, and "trip.db" is kept
     * as is. Cancel or an empty name does nothing.
     */
    public void OnBtn_backup_Click(View v) {
        FilenameDialog filenameDialog = new FilenameDialog();
        filenameDialog.setup(context, this, getString(R.string.DATABASE_BACKUP), "nmea");
        filenameDialog.show();
        filenameDialog.setListener(new ResultListener() {
            @Override
            public void onResult(String val, int result) {
                if (result != FilenameDialog.okCode) return;
                String filename = filenameDialog.getFilename();
                if (filename.length() == 0) return;
                if (!filename.endsWith(".db")) {
                    filename += ".db";
                }
                String dstPath = myApp.getExportDirectory() + "/" + filename;
                DatabaseBackup.backupDatabase(context, dstPath, true);
                AppUtils2.shareFile(context, dstPath);
            }
        });
    }

    /**
     * The picked file is not written anywhere yet: onActivityResult sets MODE_RESTORE and starts
     * the copy, and nmea.db is replaced only after the user confirms.
     */
    public void OnBtn_restore_Click(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(MIME_ANY);
        startActivityForResult(intent, REQUEST_RESTORE_PICK);
    }

    /**
     * path is the picked content URI as a string; an empty string is ignored before any state
     * changes.
     */
    public void importDatabase(String path) {
        if (path.length() == 0) return;

        selectedPath = path;
        Uri srcuri = Uri.parse(path);

        // getName keeps only the last segment of the provider's display name, so the copy lands
        // directly in the export directory; "track.gpx" becomes "track.gpx.db".
        String filename = new File(UriUtils.getFileName(context, srcuri)).getName();
        if (!filename.endsWith(".db")) {
            filename += ".db";
        }
        tempDbPath = myApp.getExportDirectory() + "/" + filename;
        // The copy runs in the task and reports back through handler, so nothing after execute may
        // assume tempDbPath is complete.
        CopyTask task = new CopyTask(context, this, progressBar, handler, srcuri, tempDbPath);
        task.execute("");
    }

    /**
     * Binds the three buttons to onClick and gives the bar a 0 to 100 scale matching the percent
     * in progress messages; the bar stays hidden until the first one arrives.
     */
    public void initViews() {
        infoText = findViewById(R.id.tv_info);

        infoButton = findViewById(R.id.btn_info);
        infoButton.setOnClickListener(this);
        backupButton = findViewById(R.id.btn_backup);
        backupButton.setOnClickListener(this);
        restoreButton = findViewById(R.id.btn_restore);
        restoreButton.setOnClickListener(this);

        progressBar = findViewById(R.id.progressbar);
        progressBar.setMax(100);
        progressBar.setVisibility(View.INVISIBLE);
    }

    public String getCloudKey() {
        DecodedResult dr = new DecodedResult();

        String enc_key = this.getString(R.string.UJPFL5N4) + "SBY5H3ZX";
        String session_num = "2";
        CipherUtils.decodeSecretAsync(enc_key, session_num, dr);
        return dr.getText();
    }


    /**
     * Checks temp.db, the copy updateUI places beside nmea.db, and shows the picked URI above its
     * summary; an incompatible file only gets a message.
     */
    public void showTempDbInfo(String path) {
        if (!DbTools.isValidDatabase(context, "temp.db")) {
            MessageDialog.show(context, getString(R.string.MESSAGE), getString(R.string.DB_NOT_COMPATIBLE));
            return;
        }

        SummaryRange summaryRange = DbTools.getSummaryRange(context, "temp.db");
        String info = selectedPath + "\n\n" + SummaryRange.describe(context, this, summaryRange);
        MessageDialog.show(context, getString(R.string.MESSAGE), info);
    }

    /**
     * Replaces nmea.db with the file at restore_db_path. The file is copied beside nmea.db first
     * and takes its place only when the copy is complete, so a failed copy keeps the database as
     * it was. A non-zero copy status is reported as a failure, and the on-screen info is
     * refreshed only after success.
     */
    public void restoreDb(String restore_db_path) {
        File src = new File(restore_db_path);
        File dst = context.getDatabasePath("nmea.db");
        // The .part name keeps the incoming copy apart from nmea.db until copyFile reports 0.
        File part = new File(dst.getPath() + ".part");
        int status = AppUtils2.copyFile(src, part);
        if (status == 0) {
            // File.renameTo onto an existing file behaves differently across platforms, so the old
            // database is removed first.
            dst.delete();
            // Maps the rename onto copyFile's convention of 0 for success, so the single check
            // below covers both steps.
            status = part.renameTo(dst) ? 0 : -1;
        }
        if (status != 0) {
            // Removes a partial or unrenamed copy so no .part file stays beside the database.
            part.delete();
            MessageDialog.show(context, getString(R.string.app_name), context.getString(R.string.DB_RESTORE_FAIL));
            return;
        }
        MessageDialog.show(context, getString(R.string.app_name), getString(R.string.DB_RESTORE_COMPLETE));
        refreshDbInfo();
    }

    /**
     * Reached from the info button; onActivityResult sets MODE_CHECK for this pick, so the chosen
     * file is only summarised and never written over nmea.db.
     */
    public void pickImportFile() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType(MIME_ANY);
        startActivityForResult(i, REQUEST_IMPORT_PICK);
    }

    /**
     * Runs straight from the menu without asking; the summary is refreshed before the message
     * appears, so the screen already shows the cleared state.
     */
    public void deleteDb() {
        DbTools.clearRecords(context);
        refreshDbInfo();
        MessageDialog.show(context, getString(R.string.MESSAGE), getString(R.string.delete_db_completed));
    }


    /**
     * Validates temp.db and shows its summary together with the overwrite warning. Only the YES
     * button leads to restoreDb with path, the temp.db copy, and an incompatible file stops here
     * with a message.
     */
    public void confirmRestore(final String path) {
        Logger.debug(LOG_TAG, "restore_db_ask_to_overwrite_clound: " + path);
        if (!DbTools.isValidDatabase(context, "temp.db")) {
            MessageDialog.show(context, getString(R.string.MESSAGE), getString(R.string.DB_NOT_COMPATIBLE));
            return;
        }

        SummaryRange summaryRange = DbTools.getSummaryRange(context, "temp.db");

        IconDialog dlg = new IconDialog();
        dlg.setupThreeTexts(context, this, getString(R.string.RESTORE),
                SummaryRange.describe(context, this, summaryRange) +
                        "\r\n\r\n" + getString(R.string.RESTORE_DB_WARN),
                getString(R.string.YES), getString(R.string.NO),
                R.drawable.ic_launcher);
        dlg.show();
        dlg.setListener(new ResultListener() {
            @Override
            public void onResult(String val, int result) {
                if (result == IconDialog.okCode) {
                    restoreDb(path);
                }
            }
        });
    }

    /**
     * Summarises the live nmea.db into the info text; called on resume and after every change made
     * from this screen.
     */
    public void refreshDbInfo() {
        String dbPath = "nmea.db";
        SummaryRange summaryRange = DbTools.getSummaryRange(context, dbPath);
        String info = SummaryRange.describe(context, this, summaryRange);
        infoText.setText(info);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or missing data changes nothing, pickMode included; pickMode is set
        // before importDatabase so it is in place when the copy ends.
        switch (requestCode) {
            case REQUEST_RESTORE_PICK:
                if ((data != null) && (resultCode == RESULT_OK)) {
                    pickMode = MODE_RESTORE;
                    Uri uri = data.getData();
                    if (uri != null) {
                        String path = uri.toString();
                        Logger.warning(LOG_TAG, "path=" + path);
                        importDatabase(path);
                    }
                }
                break;
            case REQUEST_IMPORT_PICK:
                if ((data != null) && (resultCode == RESULT_OK)) {
                    pickMode = MODE_CHECK;
                    Uri uri = data.getData();
                    if (uri != null) {
                        String path = uri.toString();
                        Logger.warning("nmea", "path=" + path);
                        importDatabase(path);
                    }
                }
                break;
        }
    }


    /**
     * arg1 1000 carries a CopyProgress in obj, with a percent in the 0 to 100 range of the bar.
     * arg1 1001 is taken as the end of the copy into tempDbPath; with arg2 set, the copy failed.
     */
    public void updateUI(Message msg) {
        switch (msg.arg1) {
            case 1000: {
                // progress update from the copy task
                CopyProgress progress = (CopyProgress) msg.obj;
                // The cast truncates, so a percent of 42.7 shows as 42.
                int pct = (int) progress.getPercent();
                Logger.debug(LOG_TAG, "update_ui: progress=" + pct);
                progressBar.setProgress(pct);
                // Made visible on the first progress message, since initViews leaves the bar
                // invisible.
                progressBar.setVisibility(View.VISIBLE);
            }
            break;
            case 1001:
                // arg2 set: the copy failed, and obj carries the error text.
                if (msg.arg2 != 0) {
                    MessageDialog.show(context, getString(R.string.ERROR), (String) msg.obj);
                    break;
                }
                // Places temp.db in the directory that holds nmea.db, the name the validity and
                // summary checks look up afterwards.
                String ext_path = AppUtils.getParentPath(getDatabasePath("nmea.db").getAbsolutePath()) + "/temp.db";
                if (AppUtils2.copyFile(new File(tempDbPath), new File(ext_path)) != 0) {
                    // A failed copy leaves no earlier temp.db behind to be checked or restored.
                    new File(ext_path).delete();
                }
                Logger.warning("nmea", "src=" + tempDbPath);
                Logger.warning("nmea", "dst=" + ext_path);
                // Restore asks before overwriting, while check only shows the summary.
                if (pickMode == MODE_RESTORE) {
                    confirmRestore(ext_path);
                } else if (pickMode == MODE_CHECK) {
                    showTempDbInfo(ext_path);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Matches by view identity; only the three buttons registered in initViews send clicks
        // here.
        if (v == infoButton) {
            pickImportFile();
        }

        if (v == backupButton) {
            OnBtn_backup_Click(v);
        }

        if (v == restoreButton) {
            OnBtn_restore_Click(v);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initViews();
        myApp = (Myapp) getApplication();

        setTitle(getString(R.string.database));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.database);

        EdgeToEdgeHelper.setupEdgeToEdge(this);
        handler = new UiHandler(this);
        getCloudKey();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_act_database, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_del_db) {
            deleteDb();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on return from a file picker, so the summary matches the
        // database each time the screen becomes visible.
        refreshDbInfo();
    }

    /**
     * Holds the activity only weakly so pending copy messages don't keep a finished activity
     * alive, and messages arriving after it is collected are dropped. It is created on the main
     * thread in onCreate, so handleMessage runs there and can touch views.
     */
    private static class UiHandler extends Handler {
        private final WeakReference activityRef;

        public UiHandler(Activity_d activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) return;
            // The raw WeakReference returns Object, hence the cast.
            Activity_d activity = (Activity_d) activityRef.get();
            if (activity != null) activity.updateUI(msg);
        }
    }
}
