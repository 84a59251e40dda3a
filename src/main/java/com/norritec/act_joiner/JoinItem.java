package com.norritec.act_joiner;

import android.net.Uri;

/**
 * One input file of the joiner: its name (a path, or the Uri text for SAF documents) and the Uri
 * it is read from.
 */
public class JoinItem {
    public String fileName;
    public Uri fileUri;

    public JoinItem(String fileName, Uri fileUri) {
        this.fileName = fileName;
        this.fileUri = fileUri;
    }
}
