package com.norritec.fm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norritec.nmeatools.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.dialog.FilenameDialog;
import app.paths.AlertDialogBuilder;
import app.paths.AlertHelper;
import app.paths.FileListAdapter;
import app.paths.FileUtils;
import app.paths.PathUtils;
import app.paths.SortMenu;
import app.paths.SortingPrefs;
import callback.ResultListener;

/**
 * File manager on plain paths. TYPE 0 browses and renames/deletes files, TYPE 1 picks a path to
 * save to and TYPE 2 picks a file; both return the absolute path as "FILENAME".
 * Extras: TYPE, FILTER ("txt,nmea" or "*.*"), SDCARD_FOLDER (the root), DEF_FILE_OR_PATH with FLAG
 * (1 a folder, 0 a file), APP_NAME, APP_ICON_ID, TITLE, show_hidden_up_folder (may go above the
 * root).
 */
public class fileManager_activity extends AppCompatActivity {
    public static final int TYPE_BROWSE = 0;
    public static final int TYPE_SAVE = 1;
    public static final int TYPE_OPEN = 2;

    int type = TYPE_BROWSE;
    String filter = "*.*";
    String rootPath;
    String currentPath;
    String title;
    int iconId;
    boolean showHiddenUpFolder;

    ArrayList<FileEntry> items = new ArrayList<>();
    FileListAdapter adapter;
    TextView pathText;
    EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);
        setResult(RESULT_CANCELED);

        Bundle b = getIntent().getExtras();
        if (b == null) b = new Bundle();
        type = b.getInt("TYPE", TYPE_BROWSE);
        filter = b.getString("FILTER", "*.*");
        iconId = b.getInt("APP_ICON_ID", 0);
        title = b.getString("TITLE");
        if (title == null) title = b.getString("APP_NAME", getString(R.string.app_name));
        showHiddenUpFolder = b.getBoolean("show_hidden_up_folder", false);

        String start = b.getString("DEF_FILE_OR_PATH");
        String startName = "";
        if (start != null && b.getInt("FLAG", 1) == 0) {
            startName = PathUtils.getFileName(start);
            start = PathUtils.getDirectoryPath(start);
        }
        rootPath = b.getString("SDCARD_FOLDER");
        if (rootPath == null) rootPath = (start != null) ? start : Environment.getExternalStorageDirectory().getAbsolutePath();
        else if (!rootPath.startsWith("/")) rootPath = new File(Environment.getExternalStorageDirectory(), rootPath).getAbsolutePath();
        currentPath = (start != null) ? start : rootPath;
        if (savedInstanceState != null) currentPath = savedInstanceState.getString("currentPath", currentPath);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (iconId != 0) toolbar.setLogo(iconId);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pathText = findViewById(R.id.tv_file_manager_path);
        nameEdit = findViewById(R.id.et_file_manager_name);
        nameEdit.setText(startName);
        if (type == TYPE_SAVE) {
            findViewById(R.id.ll_file_manager_save).setVisibility(View.VISIBLE);
            Button saveButton = findViewById(R.id.btn_file_manager_save);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSaveClick();
                }
            });
        }

        ListView listView = findViewById(R.id.lv_file_manager_files);
        adapter = new FileListAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClick(adapter.getFileItem(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (type != TYPE_BROWSE) return false;
                showFileMenu(adapter.getFileItem(position));
                return true;
            }
        });
        refresh();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentPath", currentPath);
    }

    /**
     * Lists the current folder: folders first, then the files that match FILTER, in the order kept
     * by SortingPrefs (0 name, 1 date, 2 size).
     */
    public void refresh() {
        FileUtils.listFiles(currentPath, filter, new ArrayList<String>(), items);
        final int sortBy = SortingPrefs.getSortingPref(this);
        final boolean ascending = SortingPrefs.isSortingAscending(this);
        Collections.sort(items, new Comparator<FileEntry>() {
            @Override
            public int compare(FileEntry a, FileEntry b) {
                if (a.isFolder != b.isFolder) return a.isFolder ? -1 : 1;
                int r;
                if (sortBy == 1) r = Long.compare(a.date, b.date);
                else if (sortBy == 2 && !a.isFolder) r = Long.compare(a.size, b.size);
                else r = a.name.compareToIgnoreCase(b.name);
                return ascending ? r : -r;
            }
        });
        adapter.setBasePath(currentPath);
        adapter.notifyDataSetChanged();
        pathText.setText(currentPath);
    }

    public void onEntryClick(FileEntry entry) {
        if (entry == null) return;
        String path = currentPath + "/" + entry.name;
        if (entry.isFolder) {
            currentPath = path;
            refresh();
        } else if (type == TYPE_OPEN) {
            returnPath(path);
        } else if (type == TYPE_SAVE) {
            nameEdit.setText(entry.name);
        } else {
            showFileMenu(entry);
        }
    }

    public void onSaveClick() {
        String name = nameEdit.getText().toString().trim();
        if (name.length() == 0) return;
        String ext = filter.split(",")[0].trim();
        if (!filter.equals("*.*") && PathUtils.getExtension(name).length() == 0) name = name + "." + ext;
        returnPath(currentPath + "/" + name);
    }

    public void returnPath(String path) {
        Intent intent = new Intent();
        intent.putExtra("FILENAME", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    // rename or delete the entry (TYPE 0)
    public void showFileMenu(final FileEntry entry) {
        if (entry == null) return;
        String[] actions = {getString(R.string.fm_rename), getString(R.string.DELETE)};
        new AlertDialog.Builder(this)
                .setTitle(entry.name)
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) askRename(entry);
                        else askDelete(entry);
                    }
                })
                .show();
    }

    public void askRename(final FileEntry entry) {
        final FilenameDialog dialog = new FilenameDialog();
        dialog.setup(this, this, getString(R.string.fm_rename), entry.name);
        dialog.setListener(new ResultListener() {
            @Override
            public void onResult(String text, int code) {
                if (code != FilenameDialog.okCode) return;
                String newName = dialog.getFilename();
                if (newName.length() == 0 || newName.equals(entry.name)) return;
                int r = FileUtils.renameFile(currentPath + "/" + entry.name, currentPath + "/" + newName);
                if (r == -2) {
                    AlertHelper.showMessage(fileManager_activity.this, title, getString(R.string.fm_name_exists), iconId);
                } else if (r != 0) {
                    AlertHelper.showMessage(fileManager_activity.this, title, getString(R.string.fm_rename_failed), iconId);
                }
                refresh();
            }
        });
        dialog.show();
    }

    public void askDelete(final FileEntry entry) {
        AlertDialogBuilder dialog = new AlertDialogBuilder();
        dialog.setup(this, this, getString(R.string.DELETE), getString(R.string.fm_delete_confirm, entry.name),
                getString(R.string.OK), getString(R.string.CANCEL), iconId);
        dialog.setCallback(new ResultListener() {
            @Override
            public void onResult(String text, int code) {
                if (code != AlertDialogBuilder.BUTTON_POSITIVE) return;
                if (!FileUtils.deleteFile(currentPath + "/" + entry.name)) {
                    AlertHelper.showMessage(fileManager_activity.this, title, getString(R.string.fm_delete_failed), iconId);
                }
                refresh();
            }
        });
        dialog.show();
    }

    // up to the parent folder: not above the root unless show_hidden_up_folder
    public boolean canGoUp() {
        if (showHiddenUpFolder) return PathUtils.getParentPath(currentPath).length() != 0;
        return currentPath.startsWith(rootPath + "/");
    }

    @Override
    public void onBackPressed() {
        if (canGoUp()) {
            currentPath = PathUtils.getDirectoryPath(currentPath);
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
        refresh();
        return true;
    }
}
