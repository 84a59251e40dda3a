/*
 * Concatenates several input documents into one output document on a background thread, showing
 * progress in a ProgressDialog and reporting the outcome through a Handler message. onPreExecute
 * shows the dialog on the UI thread, then doInBackground runs writeFiles, which records any
 * failure in errorText. onProgressUpdate shows the running line count, and onPostExecute closes
 * the dialog and posts a message carrying errorText. errorText passes from the worker thread to
 * the UI thread through AsyncTask's ordering: it is written before doInBackground returns and is
 * read only in onPostExecute.
 */
package com.norritec.joiner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import com.norritec.act_joiner.JoinItem;
import com.norritec.nmeatools.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import app.util.Logger;

/** write the lines of every input file, in list order, to one output file. */
public class JoinTask extends AsyncTask<String, Integer, Void> {
    /**
     * arg1 of the result message. obj is null on success, otherwise the error text.
     */
    public static final int MSG_JOIN_RESULT = 1000;
    Context context;
    Activity activity;
    Handler handler;
    ProgressDialog progress;
    ArrayList<JoinItem> items;
    Uri fileUri;
    /**
     * Stays null unless writeFiles catches an exception, so a null obj in the result message means
     * success.
     */
    String errorText = null;
    final String logTag = "nmea";

    public JoinTask(Context context, Activity activity, Handler handler, ProgressDialog progress, ArrayList<JoinItem> items, Uri fileUri) {
        this.context = context;
        this.activity = activity;
        this.handler = handler;
        this.progress = progress;
        this.items = items;
        this.fileUri = fileUri;
    }

    /**
     * Each line read is written with "\r\n", so a file without a final newline does not run into
     * the next one. The text is read and written as windows-1252, like the cutter's tasks.
     */
    protected void writeFiles() {
        // Counted across all input files and never reset per file, so the progress shown is the
        // running total of lines written.
        long total_lines = 0;
        ContentResolver cr = context.getContentResolver();
        try {
            // "rwt" truncates the output, so nothing of an older file stays behind.
            ParcelFileDescriptor pfd = cr.openFileDescriptor(fileUri, "rwt");
            FileOutputStream outStream = new FileOutputStream(pfd.getFileDescriptor());
            OutputStreamWriter writer = new OutputStreamWriter(outStream, "windows-1252");

            // The list order is the output order: item 0's lines come first, then item 1's, and so
            // on.
            for (int i = 0; i < items.size(); i++) {
                JoinItem item = items.get(i);
                ParcelFileDescriptor in_pfd = cr.openFileDescriptor(item.fileUri, "r");
                FileInputStream fis = new FileInputStream(in_pfd.getFileDescriptor());
                BufferedReader in = new BufferedReader(new InputStreamReader(fis, "windows-1252"));
                String line;
                while ((line = in.readLine()) != null) {
                    writer.append(line + "\r\n");
                    total_lines++;
                    // Reports only every 1000th line. A join of 2500 lines shows 1000 and then
                    // 2000, and a join under 1000 lines shows no count at all.
                    if (total_lines % 1000 == 0) publishProgress((int) total_lines);
                }
                in.close();
                fis.close();
                in_pfd.close();
            }
            // Closing the writer flushes its buffered characters into the stream. It is done
            // before the stream and descriptor are closed so that the tail of the output is
            // written.
            writer.close();
            outStream.close();
            pfd.close();
        } catch (Exception e) {
            // The first failure, such as an input that cannot be opened, ends the whole join and
            // skips the remaining files; its text becomes the message's obj.
            errorText = e.toString();
        }
        // Logged on failure too, so the count shows how far the join got.
        Logger.debug(logTag, "JoinTask : total_lines = " + total_lines);
    }

    @Override
    protected Void doInBackground(String... urls) {
        writeFiles();
        return null;
    }

    public void dismissDialog() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        progress.setTitle(context.getString(R.string.JOIN) + " ...");
        progress.setMessage("");
        progress.setCancelable(false);
        progress.show();
    }

    @Override
    protected void onPostExecute(Void result) {
        // The dialog is only dismissed while the activity is still alive; the result message is
        // posted either way.
        if (!activity.isFinishing()) {
            dismissDialog();
        }
        if (handler != null) {
            Message msg = new Message();
            // arg1 identifies the kind of message, so a handler shared with other tasks can tell
            // this result apart.
            msg.arg1 = MSG_JOIN_RESULT;
            msg.obj = errorText;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress_val) {
        // The dialog message becomes the bare number of lines written so far, for example "3000".
        this.progress.setMessage("" + progress_val[0]);
    }
}
