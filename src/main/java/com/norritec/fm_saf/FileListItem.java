/*
 * Holds the fields of one document row shown by the SAF file manager list, plus a private checked
 * flag for row selection; lastModified and size are turned into display text through FileEntry's
 * formatDate and formatSize.
 */
package com.norritec.fm_saf;

import android.net.Uri;

import com.norritec.fm.FileEntry;

/**
 * One row of the SAF file manager: a document of the picked tree.
 */
public class FileListItem {
    public String name = "";
    public Uri uri;
    public String documentId;
    public boolean isDirectory;
    public long itemCount;
    public long lastModified;
    public long size;
    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getDateString() {
        return FileEntry.formatDate(lastModified);
    }

    public String getSizeString() {
        return FileEntry.formatSize(size);
    }
}
