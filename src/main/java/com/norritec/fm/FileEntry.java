package com.norritec.fm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of the path file manager: a file (name, date, size) or a folder (name, date, count of
 * its entries).
 */
public class FileEntry {
    public String name = "";
    public boolean isFolder;
    public long fileCount;
    public long date;
    public long size;

    public void setFolder(String name, long date, long fileCount) {
        this.name = name;
        this.isFolder = true;
        this.date = date;
        this.fileCount = fileCount;
    }

    public void setFile(String name, long date, long size) {
        this.name = name;
        this.isFolder = false;
        this.date = date;
        this.size = size;
    }

    public String getDateText() {
        return formatDate(date);
    }

    public String getSizeText() {
        return formatSize(size);
    }

    public static String formatDate(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(ms));
    }

    // bytes, KB, MB or GB with one decimal
    public static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double v = bytes;
        int u = -1;
        while (v >= 1024 && u < units.length - 1) {
            v /= 1024;
            u++;
        }
        return String.format(Locale.US, "%.1f %s", v, units[u]);
    }
}
