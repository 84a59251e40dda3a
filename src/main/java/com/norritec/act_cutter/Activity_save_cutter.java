/*
 * Lets the user pick a folder through the app's file manager, creates the save document there and
 * hands its uri back to the caller. onCreate sets a cancel result by default and starts
 * Activity_SAF_fm in save mode. onActivityResult creates the document and calls returnResult,
 * which replaces the result with RESULT_OK plus the uri and finishes. A second path,
 * updateFileSize together with the handler, rescans the saved file and records its size before
 * finishing.
 */
package com.norritec.act_cutter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norritec.fm_saf.Activity_SAF_fm;
import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

import java.io.FileNotFoundException;

import app.saf.SafHelper;
import app.util.AppUtils2;
import app.util.EdgeToEdgeHelper;
import app.util.Logger;

public class Activity_save_cutter extends AppCompatActivity {
    Context context = this;
    Myapp app;

    /**
     * Request codes that onActivityResult switches on; onCreate starts the folder picker with
     * REQUEST_SAF_FOLDER.
     */
    final int REQUEST_PICK_FILE = 1;
    final int REQUEST_SAF_FOLDER = 2;
    /**
     * These travel in Message.arg1, not Message.what, so handleMessage dispatches on arg1.
     */
    final int MSG_UPDATE_SIZE = 1000;
    final int MSG_FINISH_WITH_SIZE = 1001;
    Uri fileUri;
    String filePath="";
    long fileSize = 0;
    /**
     * Sent back to the caller as "bUseInternalStorage". onCreate sets it false before the picker
     * starts, so the result carries false and updateFileSize takes its size-reporting branch.
     */
    boolean useInternalStorage = true;

    public void initViews() {

    }

    /**
     * Remembers the uri, packs it as "m_DocUri" with the storage flag, and closes with RESULT_OK.
     * The file argument is not put into the result.
     */
    public void returnResult(Uri fileuri, String file) {
        fileUri = fileuri;

        Bundle bundle = new Bundle();
        bundle.putParcelable("m_DocUri", fileuri);
        bundle.putBoolean("bUseInternalStorage", useInternalStorage);

        Intent intent = new Intent();
        intent.putExtras(bundle);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Converts the document uri to a path for the media scan. When storage is not internal, it
     * reads the size now and posts MSG_FINISH_WITH_SIZE 250 ms later, and the handler then records
     * the path and size and finishes. Otherwise it finishes at once with RESULT_OK and no data.
     */
    public void updateFileSize() {
        Logger.warning("nmea", "Update_file_size_in_MediaStore()");

        String path = SafHelper.uriToPath(fileUri);
        String[] pathlist = {path, path};

        AppUtils2.scanMediaFiles(context, pathlist);

        if (!useInternalStorage) {
            filePath = path;
            fileSize = SafHelper.getFileSize(context, fileUri);
            Message msg = new Message();
            msg.arg1 = MSG_FINISH_WITH_SIZE;
            handler.sendMessageDelayed(msg, 250);
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the activity. MSG_FINISH_WITH_SIZE reads filePath and fileSize, which
     * updateFileSize sets before posting.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == MSG_UPDATE_SIZE) {
                Logger.warning("nmea", "handler()");
                updateFileSize();
            } else if (msg.arg1 == MSG_FINISH_WITH_SIZE) {
                Logger.warning("nmea", String.format("Path=%s, filesize=%d", filePath, fileSize));
                SafHelper.updateFileSize(context, filePath, fileSize);
                setResult(Activity.RESULT_OK);
                finish();
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PICK_FILE:
                String file = data.getStringExtra("FILENAME");
                if (file == null) file = "";
                if (file.length() != 0) {
                    app.setLabel(file);
                    returnResult(Uri.parse("file://" + file), "");
                } else {
                    finish();
                }
                break;
            case REQUEST_SAF_FOLDER:
                if (resultCode != Activity.RESULT_OK) {
                    finish();
                }

                if (data == null) return;
                Bundle bundle = data.getExtras();
                if (bundle == null) return;

                String filename = bundle.getString("FILENAME");
                Uri folderUri = Uri.parse(bundle.getString("DOC_URI_FOLDER"));
                // A non-empty TREE_URI is stored through the app, so the next onCreate passes it
                // to the picker again.
                String uri_str = bundle.getString("TREE_URI");
                if (uri_str != null && uri_str.length() != 0) {
                    Uri treeUri = Uri.parse(uri_str);
                    app.saveTreeUri(context, treeUri);
                }

                ContentResolver cr = context.getContentResolver();
                try {
                    Uri created_uri = DocumentsContract.createDocument(cr, folderUri, "*/*", filename);
                    // A null document (creation failed without an exception) is no save target.
                    if (created_uri != null) returnResult(created_uri, filename);
                    else finish();
                } catch (FileNotFoundException e) {
                    Logger.error("nmea", "onActivityResult: " + e.getMessage());
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_cutter);
        // Set first, so that backing out of the picker, or any path that only calls finish,
        // reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        initViews();
        app = (Myapp) getApplication();
        setTitle(R.string.SAVE);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.SAVE);
        EdgeToEdgeHelper.setupEdgeToEdge(this);

        Bundle bundle = this.getIntent().getExtras();
        String ext = "";

        // With no extras the filter holds "". With extras that lack KEY_FILE_EXT it holds "txt".
        if (bundle != null) {
            ext = bundle.getString("KEY_FILE_EXT");
            if (ext == null) ext = "txt";
        }

        useInternalStorage = false;

        String[] filter = {ext} ;
        Bundle data = new Bundle();
        data.putString("APPNAME", getString(R.string.SAVE));
        data.putInt("ICON", R.drawable.ic_launcher);
        data.putInt("TYPE", Activity_SAF_fm.TYPE_SAVE);
        data.putStringArray("FILTER", filter);
        Uri treeUri = app.getTreeUri(context);
        // Passes the last stored tree uri to the picker, or "" when none has been saved.
        data.putString("TREE_URI", (treeUri == null) ? "" : treeUri.toString());

        Intent intent = new Intent(context, Activity_SAF_fm.class);
        intent.putExtras(data);
        startActivityForResult(intent, REQUEST_SAF_FOLDER);
    }
}
