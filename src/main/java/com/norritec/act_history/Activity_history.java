package com.norritec.act_history;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norritec.act_parser.Activity_Parser;
import com.norritec.activity.Activity_viewer;
import com.norritec.data.SummaryData;
import com.norritec.fm_saf.Activity_SAF_fm;
import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

import app.db.NmeaOpenHelper;
import app.db.SummaryDao;
import app.dialog.FilenameDialog;
import app.dialog.HistoryMenuDialog;
import app.paths.PathUtils;
import app.saf.SafHelper;
import app.util.EdgeToEdgeHelper;
import app.util.FileUtils;
import app.util.Logger;
import app.util.MessageDialog;
import callback.ResultListener;
import nmea.tasks.CopyFileTask;
import nmea.tasks.HistoryAdapter;

import java.lang.ref.WeakReference;

/**
 * Lists the summary records of nmea.db with their sentence counts. A tap on a row opens the
 * history menu: edit the name, open the viewer, or replay the record in the parser. The options
 * menu imports an NMEA file as a new record.
 */
public class Activity_history extends AppCompatActivity {

    Context context = this;
    Myapp myApp;
    ListView historyList;
    HistoryAdapter adapter;
    Cursor cursor;
    NmeaOpenHelper dbHelper;
    SQLiteDatabase database;
    UiHandler handler;

    final int REQUEST_IMPORT = 1001;

    /**
     * The SELECT of SummaryDao.querySummaries: one row per summary with its sentence count in
     * mycount, newest first.
     */
    public void refreshList() {
        try {
            if (cursor != null) {
                cursor.close();
            }
            String sql = "SELECT summary.id ,summary.STARTTIME_MS ,summary.STARTTIME ,summary.LOGGING ,summary.NAME ,COUNT(sentence.id) as mycount FROM summary ";
            sql += " LEFT JOIN sentence ";
            sql += " ON summary.id=sentence.summary_id  ";
            sql += "group by summary.id  ";
            sql += "order by summary.STARTTIME_MS DESC ";
            cursor = database.rawQuery(sql, null);
        } catch (Exception e) {
            Logger.info("nmea", e.getMessage());
            cursor = null;
        }
        // The cursor has no _id column, so it is handed over here and not in the constructor.
        adapter.setCursor(cursor);
        adapter.notifyDataSetChanged();
    }

    public SummaryData getSummary(int position) {
        cursor.moveToPosition(position);
        return SummaryDao.readSummary(cursor);
    }

    public void showHistoryMenu(final int position) {
        final SummaryData s = getSummary(position);
        HistoryMenuDialog dlg = new HistoryMenuDialog();
        dlg.setup(context, this);
        dlg.setListener(new ResultListener() {
            @Override
            public void onResult(String val, int result) {
                if (result == HistoryMenuDialog.editCode) {
                    editName(s);
                } else if (result == HistoryMenuDialog.viewerCode) {
                    startActivity(new Intent(context, Activity_viewer.class));
                } else if (result == HistoryMenuDialog.parserCode) {
                    // act_parser reads summary_id with getLong.
                    Intent i = new Intent(context, Activity_Parser.class);
                    i.putExtra("summary_id", s.id);
                    startActivity(i);
                }
            }
        });
        dlg.show();
    }

    public void editName(final SummaryData s) {
        final FilenameDialog dlg = new FilenameDialog();
        dlg.setup(context, this, getString(R.string.history_edit_name), s.description);
        dlg.setListener(new ResultListener() {
            @Override
            public void onResult(String val, int result) {
                if (result != FilenameDialog.okCode) return;
                s.description = dlg.getFilename();
                SummaryDao.updateSummary(context, s);
                refreshList();
            }
        });
        dlg.show();
    }

    public void pickImportFile() {
        String[] extension_list = new String[]{"txt", "nmea"};
        Bundle b = new Bundle();
        b.putString("APPNAME", context.getString(R.string.history));
        b.putInt("ICON", R.drawable.ic_launcher);
        b.putInt("TYPE", Activity_SAF_fm.TYPE_OPEN);
        b.putStringArray("FILTER", extension_list);
        Uri uri = myApp.getTreeUri(context);
        String uri_result = (uri == null) ? "" : uri.toString();
        b.putString("TREE_URI", uri_result);

        Intent intent = new Intent(context, Activity_SAF_fm.class);
        intent.putExtras(b);
        startActivityForResult(intent, REQUEST_IMPORT);
    }

    /**
     * Copies the picked file into the temp directory; CopyFileTask then stores its valid
     * sentences as a new summary record and reports 1001 to the handler.
     */
    public void importFile(Uri uri) {
        FileUtils.createDirIfMissing(myApp.getTempDirectory());
        String path = myApp.getTempDirectory() + "/" + PathUtils.getFileName(SafHelper.uriToPath(uri));
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(getString(R.string.LOADING));
        CopyFileTask task = new CopyFileTask(context, this, progressDialog, handler, uri, path);
        task.execute("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_IMPORT || resultCode != RESULT_OK || data == null) return;
        Bundle bundle = data.getExtras();
        if (bundle == null) return;
        String str_uri_file = bundle.getString("DOC_URI_FILE");
        if (str_uri_file == null || str_uri_file.length() == 0) return;

        String str_uri_tree = bundle.getString("TREE_URI");
        if (str_uri_tree != null && str_uri_tree.length() != 0) {
            myApp.saveTreeUri(context, Uri.parse(str_uri_tree));
        }
        importFile(Uri.parse(str_uri_file));
    }

    /**
     * arg1 1000 carries the copy progress, which the task's own dialog already shows. arg1 1001
     * ends the import; with arg2 set, the import failed and obj carries the error text.
     */
    public void updateUI(Message msg) {
        if (msg.arg1 == 1001) {
            if (msg.arg2 != 0) MessageDialog.show(context, getString(R.string.ERROR), (String) msg.obj);
            refreshList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        myApp = (Myapp) getApplication();

        setTitle(R.string.history);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.history);

        EdgeToEdgeHelper.setupEdgeToEdge(this);
        handler = new UiHandler(this);

        dbHelper = new NmeaOpenHelper(context, "nmea.db", null, 1);
        database = dbHelper.getReadableDatabase();

        historyList = (ListView) findViewById(R.id.lv_history);
        adapter = new HistoryAdapter(context, this, null, true);
        historyList.setAdapter(adapter);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showHistoryMenu(position);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_history_import) {
            pickImportFile();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        database.close();
        dbHelper.close();
        super.onDestroy();
    }

    private static class UiHandler extends Handler {
        private final WeakReference activityRef;

        public UiHandler(Activity_history activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) return;
            Activity_history activity = (Activity_history) activityRef.get();
            if (activity != null) activity.updateUI(msg);
        }
    }
}
