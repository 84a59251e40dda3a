/*
 * Lets the user build a list of NMEA or text files and join them into one output file. Input and
 * output files are chosen through one of two picker screens: the older file manager below
 * Lollipop, and the storage-access picker from Lollipop on. onActivityResult routes each picker's
 * answer by request code, sending inputs to addItem and an output location to startJoining.
 * startJoining hands the list and the output Uri to a JoinTask, which reports back through the
 * Handler built in onCreate, and onJoinResult then shows success or the error text. fileItems
 * backs the list adapter, so every change to it is followed by notifyDataSetChanged.
 */
package com.norritec.joiner;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norritec.fm.fileManager_activity;
import com.norritec.fm_saf.Activity_SAF_fm;
import com.norritec.act_joiner.JoinItem;
import com.norritec.act_joiner.JoinerListAdapter;
import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import app.saf.SafHelper;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.MessageDialog;

public class Activity_joiner extends AppCompatActivity implements View.OnClickListener {
    /**
     * The activity itself, kept as a field so the inner listeners and helper calls can use it as
     * the Context.
     */
    Context context = this;

    ListView listView;
    Button   joinButton;
    TextView saveFileView;
    JoinerListAdapter   adapter;
    ArrayList<JoinItem> fileItems;
    Myapp app;
    ProgressDialog progressDialog;
    Handler handler;
    /**
     * Destination of the most recent join; onJoinResult reads it back to scan the new file.
     */
    Uri outputUri;

    /**
     * Must run after setContentView, since findViewById needs the inflated layout. The save-file
     * label stays hidden, so the text startJoining writes into it is not seen unless its
     * visibility is changed.
     */
    public void initViews() {
        listView = findViewById(R.id.lv);
        joinButton = findViewById(R.id.btn_join);
        joinButton.setOnClickListener(this);
        saveFileView = findViewById(R.id.tv_savefile);
        saveFileView.setVisibility(View.GONE);
    }

    /**
     * The Uri is what the join reads from; the name is what the list shows and what the delete
     * prompt passes to AppUtils.getFileName.
     */
    public void addItem(String name, Uri uri) {
        fileItems.add(new JoinItem(name, uri));
        adapter.notifyDataSetChanged();
    }

    /**
     * Records the destination for onJoinResult, writes the Uri and name into the hidden label,
     * then starts a JoinTask over the current fileItems. The task is given the list itself, so the
     * list should not change while it runs. selected_filename is empty when the old file manager
     * picked the output.
     */
    public void startJoining(Uri uri_save, String selected_filename) {
        outputUri = uri_save;
        String s = "uri = " + uri_save.toString() + "\r\n";
        s+= "filename = " + selected_filename;
        saveFileView.setText(s);
        JoinTask task = new JoinTask(context, this, handler , progressDialog, fileItems, uri_save);
        task.execute("");
    }
    /**
     * Runs on the UI thread via the Handler. A null obj means the join succeeded; any other obj is
     * cast to a String error message, so a non-String there would fail the cast.
     */
    public void onJoinResult(Message msg){
        if (msg.obj == null) {
            // Asks the media scanner to pick up the new file, passing the output Uri string twice
            // in a two-element array.
            if (outputUri != null) {
                String[] out_files = new String[2];
                out_files[0] = outputUri.toString();
                out_files[1] = outputUri.toString();
                AppUtils2.scanMediaFiles(context, out_files);
            }
            MessageDialog.show(context, getString(R.string.JOIN), getString(R.string.SAVE_COMPLETED));
        } else {
            String errstr = (String)msg.obj;
            MessageDialog.show(context, getString(R.string.ERROR), errstr);
        }
    }

    /**
     * Opens a picker for one input file, so each pick adds one item and joining several files
     * needs several picks. Request code 1000 marks the old file manager and 1001 the
     * storage-access picker, and onActivityResult branches on these codes.
     */
    public void pickInputFiles() {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(context, fileManager_activity.class);
            Bundle b1 = new Bundle();
            b1.putInt("TYPE", fileManager_activity.TYPE_OPEN);
            b1.putString("FILTER", "txt,nmea");   //file extension filter

            // The old picker starts at the last used file, or at the default folder when no file
            // is stored; FLAG 1 goes with the folder case and FLAG 0 with a remembered file.
            String s = app.getLastFile();
            if (s.length() == 0) {
                b1.putString("DEF_FILE_OR_PATH", Myapp.getDefaultFolder());
                b1.putInt("FLAG", 1);
            } else {
                b1.putString("DEF_FILE_OR_PATH", s);
                b1.putInt("FLAG", 0);
            }
            b1.putInt("APP_ICON_ID", R.drawable.ic_launcher);
            b1.putString("APP_NAME", context.getResources().getString(R.string.app_name));
            b1.putString("SDCARD_FOLDER", "NMEA_Tool");
            b1.putBoolean("HideLocationSpinner", true);

            intent.putExtras(b1);
            startActivityForResult(intent, 1000);
        } else {
            String[] filters ={"txt", "nmea"};
            Bundle b = new Bundle();
            b.putString("APPNAME", getString(R.string.NMEA_JOINER));
            b.putInt("ICON", R.drawable.ic_launcher);
            b.putInt("TYPE", Activity_SAF_fm.TYPE_OPEN);
            b.putStringArray("FILTER", filters);

            // Passes a previously granted tree Uri so the picker can reopen that folder, or an
            // empty string when none is saved.
            Uri treeuri = app.getTreeUri(context);
            if (treeuri == null) {
                b.putString("TREE_URI", "");
            } else {
                b.putString("TREE_URI", treeuri.toString());
            }

            Intent intent = new Intent(context, Activity_SAF_fm.class);
            intent.putExtras(b);
            startActivityForResult(intent, 1001);    //for class Activity_SAF_fm

        }
    }
    /**
     * Out-of-range indexes are ignored, so a stale position from a dialog cannot throw.
     */
    public void removeItem(int index)
    {
        if (index < 0 || index >= fileItems.size()) return;
        fileItems.remove(index);
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when the list is empty. Below Lollipop the extension argument is not used and
     * the filter is always txt,nmea; from Lollipop on, only the chosen extension is offered.
     * Results come back as request code 1002 or 1003.
     */
    public void pickOutputFile(String extension) {
        if (fileItems.size() == 0) return;

        boolean old_api = android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
        if (old_api) {
            Intent intent = new Intent(context, fileManager_activity.class);
            Bundle b = new Bundle();
            b.putInt("TYPE", fileManager_activity.TYPE_SAVE);
            b.putString("FILTER", "txt,nmea");  //file extension filter
            app.getLastFile();
            String filename = Myapp.getDefaultFolder();
            b.putString("DEF_FILE_OR_PATH", filename);
            b.putInt("FLAG", 1);
            b.putInt("APP_ICON_ID", R.drawable.ic_launcher);
            b.putString("APP_NAME", context.getResources().getString(R.string.app_name));
            b.putString("SDCARD_FOLDER", "NMEA_Tool");
            intent.putExtras(b);
            startActivityForResult(intent, 1002);
        } else {
            String[] filters = {extension};
            Bundle b = new Bundle();
            b.putString("APPNAME", getString(R.string.SAVE));
            b.putInt("ICON", R.drawable.ic_launcher);
            b.putInt("TYPE", Activity_SAF_fm.TYPE_SAVE);
            b.putStringArray("FILTER", filters);

            Uri treeuri = app.getTreeUri(context);
            if (treeuri == null) {
                b.putString("TREE_URI", "");
            } else {
                b.putString("TREE_URI", treeuri.toString());
            }
            Intent intent = new Intent(context, Activity_SAF_fm.class);
            intent.putExtras(b);
            startActivityForResult(intent, 1003);    //for class Activity_SAF_fm
        }
    }

    /**
     * Asks before dropping a list entry, and the dialog cannot be dismissed by tapping outside it.
     * The position is captured for the OK handler and checked again inside removeItem.
     */
    public void confirmDelete(int position) {
        if (position < 0 || position >= fileItems.size()) return;

        JoinItem finfo = fileItems.get(position);
        String msg = getString(R.string.DEL_CONFRIM) + "\r\n\r\n";
        msg += AppUtils.getFileName(finfo.fileName) + "\r\n";
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.DELETE))
                .setIcon(R.drawable.ic_launcher)
                .setMessage(msg)
                .setPositiveButton(context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        removeItem(position);
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * This is where a join starts: it asks whether to save as txt or nmea, then moves on to
     * pickOutputFile. Any state other than rad_txt checked, including no button checked (-1),
     * gives nmea.
     */
    public void showExtensionDialog() {
        if (fileItems.size()==0) return;
        View view = getLayoutInflater().inflate(R.layout.dialog_file_ext, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(getString(R.string.SAVE));
        dialog.setView(view);
        final RadioGroup rg = view.findViewById(R.id.rg_fileExt);
        dialog.setPositiveButton(context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                int id = rg.getCheckedRadioButtonId();
                if (id == R.id.rad_txt) {
                    pickOutputFile("txt");
                } else {
                    pickOutputFile("nmea");
                }

            }
        });
        dialog.setNegativeButton(context.getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Pickers may return no Intent, and then nothing happens. A non-OK result that carries an
        // Intent also falls through every branch.
        if (intent == null) return;
        if (requestCode == 1000 && resultCode == RESULT_OK) { //old fileManager_activity for input files
            String filename = intent.getStringExtra("FILENAME");
            if (filename == null) filename = "";
            if (filename.equals("")) return;
            addItem(filename, Uri.parse("file://" + filename));
        } else if (requestCode == 1001 && resultCode == RESULT_OK) { //new Activity_SAF_fm for input files
            Bundle extra = intent.getExtras();
            if (extra == null) return;
            String doc_uri_file = extra.getString("DOC_URI_FILE");
            // The list keeps the document Uri for reading; SafHelper.uriToPath only supplies the
            // name shown in the list.
            Uri doc_uri = Uri.parse(doc_uri_file);
            String filename = SafHelper.uriToPath(doc_uri);

            //-----------read tree uri-----------------------------
            String s = extra.getString("TREE_URI");
            // Saves the tree Uri the picker reports, so the next picker opens in the same folder.
            if (s != null && s.length() != 0) {
                Uri treeUri = Uri.parse(s);
                app.saveTreeUri(context, treeUri);
            }
            addItem(filename, doc_uri);
        } else if (requestCode == 1002 && resultCode == RESULT_OK) { //old fileManager_activity for saving file
            String fname = intent.getStringExtra("FILENAME");
            if (fname == null) fname = "";
            if (fname.length() != 0) {
                // Remembers the output path as the last used file.
                app.setLastFile(fname);
                startJoining(Uri.parse("file://" + fname), "");
            }
        } else if (requestCode == 1003 && resultCode == RESULT_OK) { //new Activity_SAF_fm for saving file
            Bundle extra = intent.getExtras();
            if (extra == null) return;
            String filename = extra.getString("FILENAME");
            String uri_folder = extra.getString("DOC_URI_FOLDER");
            //-----------read tree uri-----------------------------
            String s = extra.getString("TREE_URI");
            if (s != null && s.length() != 0) {
                Uri treeUri = Uri.parse(s);
                app.saveTreeUri(context, treeUri);
            }

            // create outputUri from the selected folder and file name
            Uri doc_uri = Uri.parse(uri_folder);
            // This local variable hides the field of the same name; the field is set later, inside
            // startJoining.
            Uri outputUri = null;
            final ContentResolver resolver = context.getContentResolver();
            try {
                String mimetype = "*/*";
                // Creates a new document with the chosen name inside the picked folder. If this
                // throws FileNotFoundException, the error is logged and no join starts; a null
                // document (creation failed without an exception) starts none either.
                outputUri = DocumentsContract.createDocument(resolver, doc_uri, mimetype, filename);
            } catch (FileNotFoundException e) {
                Log.e("nmea", "onActivityResult: " + e.getMessage() );
                return;
            }
            if (outputUri == null) return;

            startJoining(outputUri, filename);
        }
    }

    @Override
    public void onClick(View v) {
        // The join button is the only view registered with this listener.
        if (v == joinButton) {
            showExtensionDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joiner);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitle(getString(R.string.NMEA_JOINER));
        initViews();
        // app must be set before any picker method runs, because those methods read the last file
        // and the tree Uri from it.
        app = (Myapp) context.getApplicationContext();
        fileItems = new ArrayList<JoinItem>();
        adapter = new JoinerListAdapter(context, fileItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                confirmDelete(position);
            }
        });

        progressDialog = new ProgressDialog(context);
        // Created on the UI thread in onCreate, so handleMessage runs there and onJoinResult may
        // show dialogs. JoinTask receives this handler through startJoining.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) return;
                // Only the join-result message kind is handled; all other messages are dropped.
                if (msg.arg1 == JoinTask.MSG_JOIN_RESULT) {
                    onJoinResult(msg);
                }
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_joiner, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // This menu item adds an input file; the join itself is started from the button.
        if (id == R.id.menu_joiner) {
            pickInputFiles();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
