package com.norritec.fm_saf;

import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norritec.nmeatools.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.dialog.FilenameDialog;
import app.paths.PathUtils;
import app.paths.SortMenu;
import app.paths.SortingPrefs;
import app.saf.FileListAdapter;
import callback.ResultListener;

/**
 * File manager on a document tree (Storage Access Framework). It uses TREE_URI while the app
 * still holds its persisted permission, else asks for a folder and keeps the permission.
 * TYPE 2 returns a picked file as DOC_URI_FILE; TYPE 1 returns FILENAME and the current folder as
 * DOC_URI_FOLDER, to be given to DocumentsContract.createDocument. Both also return TREE_URI.
 * A cancel returns RESULT_CANCELED with no Intent.
 */
public class Activity_SAF_fm extends AppCompatActivity {
    public static final int TYPE_SAVE = 1;
    public static final int TYPE_OPEN = 2;
    static final int REQUEST_TREE = 100;

    int type = TYPE_OPEN;
    String[] filter = {};
    String appName;
    Uri treeUri;
    // document ids from the tree's top to the current folder
    ArrayList<String> folderStack = new ArrayList<>();

    ArrayList<FileListItem> items = new ArrayList<>();
    FileListAdapter adapter;
    TextView pathText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saf_fm);
        setResult(RESULT_CANCELED);

        Bundle b = getIntent().getExtras();
        if (b == null) b = new Bundle();
        type = b.getInt("TYPE", TYPE_OPEN);
        if (b.getStringArray("FILTER") != null) filter = b.getStringArray("FILTER");
        appName = b.getString("APPNAME", getString(R.string.app_name));
        int icon = b.getInt("ICON", 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (icon != 0) toolbar.setLogo(icon);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(appName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pathText = findViewById(R.id.tv_saf_fm_path);
        if (type == TYPE_SAVE) {
            Button saveButton = findViewById(R.id.btn_saf_fm_save);
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askFilename("");
                }
            });
        }

        ListView listView = findViewById(R.id.lv_saf_fm_files);
        adapter = new FileListAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked((FileListItem) adapter.getItem(position));
            }
        });

        if (savedInstanceState != null && savedInstanceState.getString("treeUri") != null) {
            treeUri = Uri.parse(savedInstanceState.getString("treeUri"));
            folderStack = savedInstanceState.getStringArrayList("folderStack");
            refresh();
            return;
        }
        String tree = b.getString("TREE_URI", "");
        if (tree.length() != 0 && hasPermission(Uri.parse(tree))) {
            openTree(Uri.parse(tree));
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_TREE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (treeUri == null) return;
        outState.putString("treeUri", treeUri.toString());
        outState.putStringArrayList("folderStack", folderStack);
    }

    public boolean hasPermission(Uri uri) {
        for (UriPermission p : getContentResolver().getPersistedUriPermissions()) {
            if (p.getUri().equals(uri) && p.isReadPermission() && p.isWritePermission()) return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TREE) return;
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        Uri uri = data.getData();
        // later reads and writes happen in other screens and after restarts
        getContentResolver().takePersistableUriPermission(uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        openTree(uri);
    }

    public void openTree(Uri uri) {
        treeUri = uri;
        folderStack.clear();
        folderStack.add(DocumentsContract.getTreeDocumentId(uri));
        refresh();
    }

    String currentFolder() {
        return folderStack.get(folderStack.size() - 1);
    }

    /**
     * Lists the current folder: folders always, files whose extension is in FILTER; folders
     * first, in the order kept by SortingPrefs (0 name, 1 date, 2 size).
     */
    public void refresh() {
        items.clear();
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, currentFolder());
        String[] projection = {DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                DocumentsContract.Document.COLUMN_MIME_TYPE, DocumentsContract.Document.COLUMN_LAST_MODIFIED,
                DocumentsContract.Document.COLUMN_SIZE};
        Cursor c = getContentResolver().query(childrenUri, projection, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                FileListItem item = new FileListItem();
                item.documentId = c.getString(0);
                item.name = c.getString(1);
                item.isDirectory = DocumentsContract.Document.MIME_TYPE_DIR.equals(c.getString(2));
                item.lastModified = c.isNull(3) ? 0 : c.getLong(3);
                item.size = c.isNull(4) ? 0 : c.getLong(4);
                item.uri = DocumentsContract.buildDocumentUriUsingTree(treeUri, item.documentId);
                if (item.isDirectory) {
                    item.itemCount = countChildren(item.documentId);
                } else if (!matchesFilter(item.name)) {
                    continue;
                }
                items.add(item);
            }
            c.close();
        }
        final int sortBy = SortingPrefs.getSortingPref(this);
        final boolean ascending = SortingPrefs.isSortingAscending(this);
        Collections.sort(items, new Comparator<FileListItem>() {
            @Override
            public int compare(FileListItem a, FileListItem b) {
                if (a.isDirectory != b.isDirectory) return a.isDirectory ? -1 : 1;
                int r;
                if (sortBy == 1) r = Long.compare(a.lastModified, b.lastModified);
                else if (sortBy == 2 && !a.isDirectory) r = Long.compare(a.size, b.size);
                else r = a.name.compareToIgnoreCase(b.name);
                return ascending ? r : -r;
            }
        });
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        pathText.setText(currentFolder());
    }

    long countChildren(String documentId) {
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, documentId);
        Cursor c = getContentResolver().query(childrenUri,
                new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null, null);
        if (c == null) return 0;
        long n = c.getCount();
        c.close();
        return n;
    }

    boolean matchesFilter(String name) {
        if (filter.length == 0) return true;
        String ext = PathUtils.getExtension(name);
        for (String f : filter) {
            if (f.equals("*") || f.equals("*.*") || ext.equalsIgnoreCase(f)) return true;
        }
        return false;
    }

    public void onItemClicked(FileListItem item) {
        if (item == null) return;
        if (item.isDirectory) {
            folderStack.add(item.documentId);
            refresh();
        } else if (type == TYPE_OPEN) {
            Intent intent = new Intent();
            intent.putExtra("DOC_URI_FILE", item.uri.toString());
            intent.putExtra("TREE_URI", treeUri.toString());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            askFilename(item.name);
        }
    }

    public void askFilename(String name) {
        final FilenameDialog dialog = new FilenameDialog();
        dialog.setup(this, this, appName, name);
        dialog.setListener(new ResultListener() {
            @Override
            public void onResult(String text, int code) {
                if (code != FilenameDialog.okCode) return;
                returnFolder(dialog.getFilename());
            }
        });
        dialog.show();
    }

    // the callers create the document with mime "*/*", so the name carries the extension
    public void returnFolder(String filename) {
        if (filename.length() == 0) return;
        if (filter.length != 0 && filter[0].length() != 0
                && !filename.toLowerCase().endsWith("." + filter[0].toLowerCase())) {
            filename = filename + "." + filter[0];
        }
        Intent intent = new Intent();
        intent.putExtra("FILENAME", filename);
        intent.putExtra("DOC_URI_FOLDER", DocumentsContract.buildDocumentUriUsingTree(treeUri, currentFolder()).toString());
        intent.putExtra("TREE_URI", treeUri.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (folderStack.size() > 1) {
            folderStack.remove(folderStack.size() - 1);
            refresh();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SortMenu.inflate(this, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (!SortMenu.select(this, item)) return super.onOptionsItemSelected(item);
        if (treeUri != null) refresh();
        return true;
    }
}
