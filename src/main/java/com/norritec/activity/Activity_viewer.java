/*
 * Lets the user pick an NMEA text file and lists its sentences from the local SQLite database
 * "viewer.db". Below Lollipop the pick goes through fileManager_activity with request 1000 and
 * returns a path. On Lollipop and later it goes through the SAF file manager with request 1001 and
 * returns a document URI plus an optional tree URI, which is saved. loadFile hands the path and
 * URI to LoadFileTask, which writes the sentences into viewer.db; its completion listener calls
 * refreshList, which re-queries the sentence table and passes the cursor to NmeaCursorAdapter. The
 * database opened in onCreate is closed with the cursor in onDestroy.
 */
package com.norritec.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norritec.fm.fileManager_activity;
import com.norritec.fm_saf.Activity_SAF_fm;
import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

import app.db.NmeaOpenHelper;
import app.paths.PathUtils;
import app.saf.SafHelper;
import links.AppLinks;

public class Activity_viewer extends AppCompatActivity  {

    Context context = this;
    Myapp app;
    /**
     * Opens the same "viewer.db" that LoadFileTask is told to fill, so the list reads what the
     * task wrote.
     */
    NmeaOpenHelper dbHelper;
    SQLiteDatabase database;
    ListView nmeaList;
    /**
     * Owned by this activity; it is closed before each replacement and in onDestroy, and is null
     * when the table is empty or the query failed.
     */
    Cursor cursor;
    TextView filenameView;
    NmeaCursorAdapter adapter;
    /**
     * Kept so that refreshList can rebuild the title line with the row count.
     */
    String fileName;

    public void bindViews() {
        filenameView = (TextView) findViewById(R.id.tv_filename);
        nmeaList = (ListView) findViewById(R.id.lv_nmea);
    }

    public Activity_viewer() {
        cursor = null;
        fileName = "";
    }

    /**
     * The file name is shown at once, and the count is appended only when the task completes and
     * refreshList runs.
     */
    public void loadFile(String filename, Uri uri_filename) {
        filenameView.setText(PathUtils.getFileName(filename));
        this.fileName = filename;
        LoadFileTask loadFile = new LoadFileTask(context, filename);
        loadFile.dbName = "viewer.db";
        loadFile.fileUri = uri_filename;
        loadFile.execute("");
        loadFile.setOnCompleteListener(new LoadCompleteListener() {
            @Override
            public void onComplete(String file, int lineCount) {
                Log.v("nmea", "load file and save DB completed");
                refreshList();
            }
        });
    }

    /**
     * The previous cursor is closed first. An empty table or any query error leaves the adapter
     * with a null cursor, and the title then shows the file name with the adapter's count, e.g.
     * "log.nmea (42)".
     */
    public void refreshList() {
        try {
            if (cursor != null) {
                cursor.close();
            }
            cursor = database.rawQuery("SELECT * FROM sentence", null);
            if (cursor.moveToFirst() == false) {  //no data
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            Log.i("nmea", e.getMessage());
            cursor = null;
        }
        adapter.setCursor(cursor);
        adapter.notifyDataSetChanged();
        Log.v("nmea", "count=" + adapter.getCount());
        filenameView.setText(PathUtils.getFileName(fileName) + " (" + adapter.getCount() + ")");
    }

    /**
     * Below Lollipop the legacy file manager starts in the default folder with FLAG 1 on first
     * use, and in the last path with FLAG 0 otherwise; later versions use the SAF picker.
     */
    public void OnBtnLoadFile_Click(View view) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {  //old:use fm activity
            Intent intent = new Intent(context, fileManager_activity.class);
            Bundle b = new Bundle();

            b.putInt("TYPE", fileManager_activity.TYPE_OPEN);
            b.putString("FILTER", "txt,nmea");
            String lastPath = app.getLastPath();
            if (lastPath.length() == 0) {      //   first time
                b.putString("DEF_FILE_OR_PATH", Myapp.getDefaultFolder());
                b.putInt("FLAG", 1);
            } else {
                b.putString("DEF_FILE_OR_PATH", lastPath);
                b.putInt("FLAG", 0);
            }
            b.putInt("APP_ICON_ID", R.drawable.ic_launcher);
            b.putString("APP_NAME", context.getResources().getString(R.string.app_name));
            b.putString("SDCARD_FOLDER", "NMEA_Tool");
            b.putBoolean("HideLocationSpinner", true);
            intent.putExtras(b);
            this.startActivityForResult(intent, 1000);
        } else { //lollipop/later: use SAF file manager
            String[] extension_list = new String[]{"txt", "nmea"};
            Bundle b = new Bundle();
            b.putString("APPNAME", context.getString(R.string.NMEA_VIEWER));
            b.putInt("ICON", R.drawable.ic_launcher);
            b.putInt("TYPE", Activity_SAF_fm.TYPE_OPEN);
            b.putStringArray("FILTER", extension_list);
            // A previously saved tree URI lets the SAF picker reopen the granted folder; a null
            // URI is sent as "".
            Uri uri = app.getTreeUri(context);
            String uri_result = (uri == null) ? "" : uri.toString();
            b.putString("TREE_URI", uri_result);

            Intent intent = new Intent(context, Activity_SAF_fm.class);
            intent.putExtras(b);
            this.startActivityForResult(intent, 1001);

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent
            data) {

        switch (requestCode) {
            case 1000:
                if (resultCode == RESULT_OK) {
                    String filename = data.getStringExtra("FILENAME");
                    filename = (filename == null) ? "" : filename;
                    if (!filename.equals("")) {
                        loadFile(filename, Uri.parse("file://" + filename));
                    }
                }
                break;

            case 1001:
                if (resultCode == RESULT_OK) {
                    // A missing result intent or missing extras end handling without loading
                    // anything.
                    if (data == null) return;
                    Bundle bundle = data.getExtras();
                    if (bundle == null) return;

                    String str_uri_file = bundle.getString("DOC_URI_FILE");
                    Uri uri_file = Uri.parse(str_uri_file);

                    // The path form of the document URI is used for the displayed file name, while
                    // the URI itself is what gets read.
                    String file_name = SafHelper.uriToPath(uri_file);

                    String str_uri_tree = bundle.getString("TREE_URI");
                    // A returned tree URI is saved so the next SAF open can start in that folder.
                    if (str_uri_tree != null && str_uri_tree.length() != 0) {    //have tree uri
                        Uri uri_tree = Uri.parse(str_uri_tree);
                        app.saveTreeUri(context, uri_tree);
                    }
                    loadFile(file_name, uri_file);
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)

    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);
        //force portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        app = (Myapp) context.getApplicationContext();
        bindViews();
        setTitle(R.string.NMEA_VIEWER);

        dbHelper = new NmeaOpenHelper(context, "viewer.db", null, 1);
        // Opened once and kept for the activity's lifetime; refreshList queries it after each
        // load.
        database = dbHelper.getWritableDatabase();
        adapter = new NmeaCursorAdapter(context, null, true);
        nmeaList.setAdapter(adapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu
    ) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_viewer, menu);
        return true;
    }

    @Override
    protected void onDestroy() {

        // The cursor is closed before the database and helper that produced it.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        database.close();
        dbHelper.close();
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_about:
                AppLinks.openInfo(context);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
