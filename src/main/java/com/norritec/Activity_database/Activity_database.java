/*
 * Screen that backs up, inspects and restores the app's nmea.db database through the system file
 * picker. Backup asks for a file name and writes a copy into the app's backup directory. Both
 * restore and info open the picker with ACTION_GET_CONTENT, record in mode which of them asked,
 * and pass the picked URI to handleSelectedFile, which starts a DatabaseCopyTask into the backup
 * directory. The task reports through ActivityHandler to onTaskMessage, which copies the result to
 * temp.db beside nmea.db and then either asks to confirm a restore or shows the file's info, so
 * mode must be set before the copy starts.
 */
package com.norritec.Activity_database;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import java.io.File;
import java.lang.ref.WeakReference;

import callback.DialogCallback;
import database.DatabaseUtil;
import dialog.BackupNameDialog;
import dialog.ConfirmDialog;
import model.DatabaseInfo;
import task.DatabaseCopyTask;
import task.ProgressInfo;
import util.ActivityHelper;
import util.AlertHelper;
import util.DatabaseBackup;
import util.FileNameResolver;
import util.FileUtil;
import util.PathUtil;

public class Activity_database extends AppCompatActivity implements View.OnClickListener {
    /**
     * Log tag for this screen; some calls below pass the same literal instead of this field.
     */
    public static String TAG = "nmea";
    Context context = this;
    Myapp app;

    TextView infoText;
    Button infoButton, backupButton, restoreButton;
    ProgressBar progressBar;

    /**
     * Request codes handed to startActivityForResult; onActivityResult compares against them to
     * tell a restore pick from an info pick.
     */
    final int requestRestore = 1001, requestInfo = 1002;
    ActivityHandler handler = null;
    final int apiKitkat = 19;
    final int apiLollipop = 21;
    final String mimeType = "*/*";
    /**
     * mode records which request started the current copy, and onTaskMessage reads it once the
     * copy ends; with modeNone a finished copy gets no follow-up.
     */
    final int modeNone = 0, modeRestore = 1, modeInfo = 2;
    /**
     * selectedPath keeps the picked URI string for display in showDbInfo; targetPath is where the
     * copy task writes, and onTaskMessage copies from it to temp.db.
     */
    String selectedPath = "";
    String targetPath = "";
    int mode = modeNone;


    /**
     * On OK with a non-empty name, appends ".db" when missing, so "trip" becomes "trip.db" while
     * "trip.db" stays unchanged, then calls DatabaseBackup.backup with that path in the backup
     * directory and announces the saved file. An empty name or any other dialog result does
     * nothing.
     */
    public void OnBtn_backup_Click(View view) {
        final BackupNameDialog dialog = new BackupNameDialog();
        dialog.init(context, this, getString(R.string.DATABASE_BACKUP), "nmea");
        dialog.show();
        dialog.setOnResultListener(new DialogCallback() {
            @Override
            public void onResult(String text, int id) {
                if (id != BackupNameDialog.RESULT_OK) return;
                String fn = dialog.getFileName();

                if (fn.length() == 0) return;
                if (fn.endsWith(".db") == false) {
                    fn = fn + ".db";
                }

                String pathname = app.getBackupDir() + "/" + fn;
                DatabaseBackup.backup(context, pathname, true);
                FileUtil.notifyFileSaved(context, pathname);
            }
        });
    }

    /**
     * Any MIME type is accepted, so the picker does not filter by type; the result returns to
     * onActivityResult under requestRestore.
     */
    public void OnBtn_restore_Click(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);   //all files
        startActivityForResult(intent, requestRestore);
    }

    /**
     * Resolves the picked URI's display name through FileNameResolver, forces a ".db" suffix and
     * starts a copy of the URI content to that name in the backup directory, so a file shown as
     * "backup1" lands at backupDir/backup1.db. An empty string returns at once and leaves
     * selectedPath and targetPath from the previous pick.
     */
    public void handleSelectedFile(String path1) {
        if (path1.length() == 0) return;
        String backup_fn;
        selectedPath = path1;
        Uri uri = Uri.parse(path1);
        backup_fn = FileNameResolver.getFileName(context, uri);
        if (backup_fn.endsWith(".db") == false) {
            backup_fn += ".db";
        }
        String pathname = app.getBackupDir() + "/" + backup_fn;
        targetPath = pathname;
        // The handler is passed so the task can post the progress and completion messages that
        // onTaskMessage reads.
        DatabaseCopyTask task = new DatabaseCopyTask(context, this, progressBar, handler, uri, pathname);
        task.execute("");
    }

    public void initViews() {
        infoText = findViewById(R.id.tv_info);
        infoButton = findViewById(R.id.btn_info);
        infoButton.setOnClickListener(this);
        backupButton = findViewById(R.id.btn_backup);
        backupButton.setOnClickListener(this);
        restoreButton = findViewById(R.id.btn_restore);
        restoreButton.setOnClickListener(this);

        progressBar = findViewById(R.id.progressbar);
        // Progress runs 0 to 100; the bar stays hidden until the first progress message makes it
        // visible.
        progressBar.setMax(100);
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void showDbInfo(String csv_path) {
        // Reads the temp.db copy made in onTaskMessage and shows its info under the picked URI in
        // an alert.
        DatabaseInfo t = DatabaseUtil.readInfo(context, "temp.db");
        String s = selectedPath + "\n\n" + DatabaseInfo.describe(context, this, t);
        AlertHelper.show(context, getString(R.string.MESSAGE), s);
    }

    /**
     * Copies the chosen file to nmea.db.part in the databases directory, and only after that copy
     * succeeds deletes nmea.db and renames the part file into place. copyFile returning 0 counts
     * as success. On success the info text is refreshed from the new nmea.db; on a copy or rename
     * failure the part file is deleted and the failure alert shown.
     */
    public void restoreDatabase(String csv_path) {
        File f_src = new File(csv_path);
        File f_dst = context.getDatabasePath("nmea.db");
        // Copied beside nmea.db first, so a failed copy keeps the database as it was.
        File f_part = new File(f_dst.getPath() + ".part");
        int result = FileUtil.copyFile(f_src, f_part);
        if (result == 0) {
            f_dst.delete();
            // A false renameTo becomes -1 so the shared failure branch below handles it.
            result = f_part.renameTo(f_dst) ? 0 : -1;
        }
        if (result == 0) {
            AlertHelper.show(context, getString(R.string.app_name), getString(R.string.DB_RESTORE_COMPLETE));
            updateInfo();
        } else {
            f_part.delete();
            AlertHelper.show(context, getString(R.string.app_name), context.getString(R.string.DB_RESTORE_FAIL));
        }
    }

    public void requestInfoFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);   //all files
        startActivityForResult(intent, requestInfo);
    }

    public void deleteDatabase() {
        // The info text is refreshed before the alert so it reflects the database after deletion.
        DatabaseUtil.deleteAll(context);
        updateInfo();
        String s = getString(R.string.delete_db_completed);
        AlertHelper.show(context, getString(R.string.MESSAGE), s);
    }

    public void confirmRestore(final String path) {
        Log.d(TAG, "restore_db_ask_to_overwrite_clound: " + path);

        // temp.db must pass DatabaseUtil.isCompatible before anything is shown; otherwise only a
        // message appears and no restore is offered.
        if (DatabaseUtil.isCompatible(context, "temp.db") == false) {
            String s = getString(R.string.DB_NOT_COMPATIBLE);
            AlertHelper.show(context, getString(R.string.MESSAGE), s);
            return;
        }

        // The dialog text is the candidate's info followed by the overwrite warning;
        // restoreDatabase runs with path only on YES, and path is the temp.db copy passed from
        // onTaskMessage.
        DatabaseInfo t = DatabaseUtil.readInfo(context, "temp.db");
        String msg = DatabaseInfo.describe(context, this, t) + "\r\n\r\n" +
                getString(R.string.RESTORE_DB_WARN);

        ConfirmDialog dialog = new ConfirmDialog();
        dialog.init(context, this, getString(R.string.RESTORE), msg, getString(R.string.YES), getString(R.string.NO), R.drawable.ic_launcher);
        dialog.show();
        dialog.setOnResultListener(new DialogCallback() {
            @Override
            public void onResult(String text, int id) {
                if (id != ConfirmDialog.RESULT_YES) {
                    return;
                }
                restoreDatabase(path);
            }
        });
    }

    public void updateInfo() {
        // Shows the live nmea.db info; it runs on every resume and after a restore or deletion.
        DatabaseInfo t = DatabaseUtil.readInfo(context, "nmea.db");
        String s = DatabaseInfo.describe(context, this, t);
        infoText.setText(s);
    }

    /**
     * Messages whose arg1 is neither 1000 nor 1001 are ignored; the progress value is truncated to
     * int for the bar.
     */
    public void onTaskMessage(Message msg) {
        if (msg.arg1 == 1000) {
            // progress update from the copy task
            ProgressInfo pinfo = (ProgressInfo) msg.obj;
            int p = (int)pinfo.getProgress();
            Log.d(TAG, "update_ui: progress=" + p);
            progressBar.setProgress(p);
            progressBar.setVisibility(View.VISIBLE);
        } else if (msg.arg1 == 1001) {
            // copy task complete
            String cloud_path = getDatabasePath("nmea.db").getAbsolutePath();
            cloud_path = PathUtil.getParent(cloud_path) + "/temp.db";
            File f_src = new File(targetPath);
            File f_dst = new File(cloud_path);
            if (FileUtil.copyFile(f_src, f_dst) != 0) {
                // A failed copy leaves no earlier temp.db behind to be checked or restored.
                f_dst.delete();
            }
            Log.v("nmea", "src=" + targetPath);
            Log.v("nmea", "dst=" + cloud_path);
            // mode is not reset here, so it keeps its value until the next pick sets it again.
            if (mode == modeRestore) {
                confirmRestore(cloud_path);
            } else if (mode == modeInfo) {
                showDbInfo(cloud_path);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestRestore) {
            // A null result intent is ignored and leaves mode untouched.
            if (data != null) {
                // mode is set before handleSelectedFile starts the copy, because the completion
                // branch reads it.
                mode = modeRestore;
                String path1 = data.getDataString();
                Log.v(TAG, "path=" + path1);
                handleSelectedFile(path1);
            }
        } else if (requestCode == requestInfo) {
            if (data != null) {
                mode = modeInfo;

                String path1 = data.getDataString();
                Log.v("nmea", "path=" + path1);
                handleSelectedFile(path1);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The checks are independent ifs; a view can match at most one of these buttons.
        if (view == infoButton) {
            requestInfoFile();
        }
        if (view == backupButton) {
            OnBtn_backup_Click(view);
        }
        if (view == restoreButton) {
            OnBtn_restore_Click(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_database);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //set portrait mode
        initViews();

        app = (Myapp) getApplication();
        this.setTitle(getString(R.string.database));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.database);
        ActivityHelper.setup(this);
        // The handler is created after the views; it must exist before a pick can start a copy,
        // which only happens after onCreate returns.
        handler = new ActivityHandler(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_act_database, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_del_db) {
            // The delete menu item clears the database and reports the event as handled.
            deleteDatabase();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on each resume shows the current database after returning from the picker or
        // other screens.
        updateInfo();
    }

    private static class ActivityHandler extends Handler {
        /**
         * Holds the activity weakly so a queued message does not keep it reachable; once the
         * activity is collected, messages are dropped.
         */
        private final WeakReference activityRef;

        public ActivityHandler(Activity_database activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null messages are ignored before the activity is looked up.
            if (msg == null) return;
            Activity_database activity = (Activity_database) activityRef.get();
            if (activity != null) activity.onTaskMessage(msg);
        }
    }
}//end class
