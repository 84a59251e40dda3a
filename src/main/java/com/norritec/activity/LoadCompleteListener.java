package com.norritec.activity;

/**
 * Told by LoadFileTask when the file has been stored: the file name and the number of lines.
 */
public interface LoadCompleteListener {
    void onComplete(String filename, int lineCount);
}
