/*
 * Copies the content behind a Uri into the file at dst_path on a background thread while a
 * progress bar is shown. onPreExecute shows the bar and starts the clock, doInBackground streams
 * the bytes in 4096-byte reads, and onPostExecute hides the bar and posts a final Handler message.
 * During the copy, progress messages carry CopyProgress snapshots at most about once a second. A
 * failure is kept in error so the final message can report it.
 */
package file.copy;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import app.util.AppUtils2;
import app.util.Logger;

public class CopyTask extends AsyncTask<String, Integer, Void> {
    Context context;
    Activity activity;
    ProgressBar pbar_copy_cloud;
    Uri fileuri;
    Handler handler;
    long elapsedTime, start_time;
    int counter = 0;    //no use
    int index = 0;      //no use
    String dst_path;
    CopyProgress cp;
    int flag = 0;       //no use
    Exception error;    //set when the copy fails

    public CopyTask(Context context, Activity activity, ProgressBar pbar_copy_cloud, Handler handler, Uri fileUri, String dst_path) {
        this.context = context;
        this.activity = activity;
        this.pbar_copy_cloud = pbar_copy_cloud;
        this.handler = handler;
        this.fileuri = fileUri;
        this.dst_path = dst_path;
    }

    @Override
    protected void onPreExecute() {
        counter = 0;

        pbar_copy_cloud.setVisibility(View.VISIBLE);
        start_time = System.currentTimeMillis();
    }

    @Override
    protected Void doInBackground(String... params) {
        String targetPath = params[0];
        // The size only fills totalBytes for percent figures; the copy itself stops at the end of
        // the stream.
        long totalSize = AppUtils2.getFileSize(context, fileuri);
        int len;
        byte[] buffer = new byte[4096];
        long old_time = System.currentTimeMillis();
        long new_time;
        long old_write_bytes = 0;

        cp = new CopyProgress();
        cp.totalBytes = totalSize;
        cp.copiedBytes = 0;

        File outputFile = new File(dst_path);
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileOutputStream fout = null;
        try {
            // The source is opened read-only by file descriptor through the ContentResolver.
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(fileuri, "r");
            FileInputStream in = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
            BufferedInputStream bufin = new BufferedInputStream(in);

            fout = new FileOutputStream(outputFile);
            BufferedOutputStream bout = new BufferedOutputStream(fout);

            outputFile.createNewFile();
            while ((len = bufin.read(buffer)) > 0) {
                bout.write(buffer, 0, len);
                cp.copiedBytes += len;
                new_time = System.currentTimeMillis();

                // A report is sent only when more than 1000 ms have passed since the last one. For
                // example, 1,048,576 bytes at the previous report and 3,145,728 now give
                // deltaBytes 2,097,152 for that interval.
                if ((new_time - old_time) > 1000) {
                    cp.deltaBytes = cp.copiedBytes - old_write_bytes;    //bytes/sec
                    sendProgress();
                    old_time = new_time;
                    old_write_bytes = cp.copiedBytes;
                }
            }
            // Closing bout flushes its buffer into the file.
            bufin.close();
            in.close();
            parcelFileDescriptor.close();
            bout.close();
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
            // The copy ends at the first exception, and error is read on the UI thread in
            // onPostExecute to build the final message.
            error = e;
            AppUtils2.closeQuietly(parcelFileDescriptor, fout);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(Void result) {
        pbar_copy_cloud.setVisibility(View.INVISIBLE);
        // elapsedTime runs from onPreExecute to here, so it includes task scheduling as well as
        // the copy.
        elapsedTime = System.currentTimeMillis() - start_time;
        Logger.warning("nmea", "=== copy cloud file = " + elapsedTime + " ms");

        if (handler != null) {
            Message msg = new Message();
            // arg1 1001 marks the end of the task, and 1000 marks a progress message. A failed
            // copy sets arg2 and puts the error text in obj.
            msg.arg1 = 1001;
            if (error != null) {
                msg.arg2 = 1;
                msg.obj = error.getMessage();
            }
            handler.sendMessage(msg);
        }
    }

    public void sendProgress() {
        Logger.debug("nmea", "send_progress: ");
        Message msg = new Message();
        // This is called from doInBackground, so messages are posted from the copy thread and
        // handled on the handler's own thread.
        msg.arg1 = 1000;
        // Each message carries a copy of the counters, which the copy thread keeps changing.
        CopyProgress snapshot = new CopyProgress();
        snapshot.copiedBytes = cp.copiedBytes;
        snapshot.totalBytes = cp.totalBytes;
        snapshot.deltaBytes = cp.deltaBytes;
        msg.obj = snapshot;
        handler.sendMessage(msg);
    }

}
