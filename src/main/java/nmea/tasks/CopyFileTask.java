package nmea.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import app.db.NmeaDatabase;
import app.db.SummaryDao;
import app.db.TableOps;
import app.util.AppUtils2;
import app.util.Logger;

import com.norritec.data.CNMEA;
import com.norritec.data.SummaryData;
import com.norritec.nmeatools.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * Copies the file behind a content uri to a local path with progress info, then loads its sentences into the database
 */
public class CopyFileTask extends AsyncTask<String, Integer, Void> {
    Activity activity;
    Context context;
    ProgressDialog dialog;
    CopyProgress progress;
    Handler handler;
    String path;
    /**
     * Reset in onPreExecute; nothing else here reads it.
     */
    int state = 0;
    long startTime; //task start time, later time of the last progress update
    Uri uri;
    long duration; //elapsed time logged when finished
    SentenceCounter counter;
    Exception error; //set when the copy or the import fails

    public CopyFileTask(Context context, Activity activity, ProgressDialog dialog, Handler handler, Uri uri, String path) {
        this.context = context;
        this.activity = activity;
        this.dialog = dialog;
        this.handler = handler;
        this.uri = uri;
        this.path = path;
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        showProgress(values);
    }

    public void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        state = 0;
        dialog.setMessage("");
        // Not cancelable, so the user cannot close the dialog while the copy or import runs.
        dialog.setCancelable(false);
        dialog.show();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected Void doInBackground(String... urls) {
        // Order matters: the copy must finish before the file at path is read, and copyCloudFile
        // creates the counter that writeToDatabase and showProgress use. A failed copy imports
        // nothing.
        copyCloudFile();
        if (error == null) writeToDatabase();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        onCopyFinished(result);
    }

    protected void onCopyFinished(final Void result) {
        // Dismiss only while the activity is alive, so the dialog's window still exists; the
        // handler is told either way.
        if (!activity.isFinishing()) {
            dismissDialog();
        }
        long t = System.currentTimeMillis();
        // writeToDatabase resets startTime on each progress update, so this measures from the last
        // update, not the task start.
        duration = t - startTime;
        Logger.warning("nmea", "=== copy cloud file = " + duration + " ms");
        if (handler != null) {
            Message msg = new Message();
            // 1001 signals completion; progress messages carry 1000. A failure sets arg2 and
            // puts the error text in obj.
            msg.arg1 = 1001;
            if (error != null) {
                msg.arg2 = 1;
                msg.obj = error.getMessage();
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Copy the file behind uri to path, sending progress to the handler about once a second.
     *
     */
    public void copyCloudFile() {
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileInputStream in;
        FileOutputStream out = null;
        BufferedInputStream bin;
        BufferedOutputStream bout;
        byte[] buffer = new byte[4096];
        int byte_read;
        long currentTime = System.currentTimeMillis();
        long startBytes = 0;
        // Total size for the progress info, taken before copying starts.
        long filesize = AppUtils2.getFileSize(context, uri);
        counter = new SentenceCounter(filesize);

        progress = new CopyProgress();
        progress.total = filesize;
        progress.copied = 0;
        File destFile = new File(path);

        try {
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            in = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
            bin = new BufferedInputStream(in);

            out = new FileOutputStream(destFile);
            bout = new BufferedOutputStream(out);

            destFile.createNewFile();

            // read returns -1 at end of stream, which ends the loop.
            while ((byte_read = bin.read(buffer)) > 0) {
                bout.write(buffer, 0, byte_read);

                progress.copied += byte_read;
                long ctime = System.currentTimeMillis();
                // Throttles updates to at most one per second.
                if (ctime - currentTime > 1000) {
                    long endBytes = progress.copied;
                    // Bytes copied since the last update. Example: 2,000,000 then 5,000,000 copied
                    // gives delta 3,000,000.
                    progress.delta = endBytes - startBytes;
                    sendProgress();
                    startBytes = endBytes;
                    currentTime = ctime;
                }


            }
            bin.close();
            in.close();
            parcelFileDescriptor.close();
            bout.close();
            out.close();
        } catch (Exception ex) {
            // Any failure ends the copy; no import follows and the failure is reported.
            ex.printStackTrace();
            error = ex;
            AppUtils2.closeQuietly(parcelFileDescriptor, out);
        }
    }


    protected void showProgress(Integer... values) {
        // Runs on the UI thread and shows counts from the sentence reader, not from the byte copy.
        String str = context.getString(R.string.total_sentences) + " : " + counter.getTotal() + "\n";
        String str_valid = context.getString(R.string.valid_sentences) + " : " + counter.getValid() + "\n";

        dialog.setMessage(str + str_valid);
    }


    /**
     * Read the file at path and store its valid sentences in the database
     */
    public void writeToDatabase() {

        //1. insert summary data
        SummaryData summaryData = new SummaryData();
        summaryData.timestamp = System.currentTimeMillis();
        summaryData.logging = false;
        summaryData.title = summaryData.getFileNameTimestamp();
        // The summary is inserted first so its id can tag every saved batch of sentences.
        SummaryDao.insertSummary(context, summaryData);

        ArrayList<String> SentenceLines = new ArrayList<String>();
        CNMEA nmea;
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            long buffer_size = 0;
            String str;
            while ((str = reader.readLine()) != null) {
                if (str.trim().length() == 0)
                    continue;
                // Lines shorter than two characters are skipped, which keeps substring(length - 2)
                // below in range.
                if (str.length() < 2)
                    continue;   //Minimum str = "\r\n"

                // Counted before the checksum test, so total includes invalid lines.
                counter.incrementTotal();

                //Append "\r\n" if string does not end with it
                String end2 = str.substring(str.length() - 2);
                String end1 = str.substring(str.length() - 1);
                // Makes every sentence end in CRLF: a lone CR gets LF appended, a lone LF gets CR
                // inserted before it, and anything else gets CRLF appended.
                if (end2.compareTo("\r\n") != 0) {
                    if (end1.compareTo("\r") == 0) {
                        str = str.concat("\n");
                    } else if (end1.compareTo("\n") == 0) {
                        StringBuffer sb = new StringBuffer(str);
                        sb.insert(str.length() - 1, '\r');
                        str = sb.toString();
                    } else {
                        str = str.concat("\r\n");
                    }

                }
                // Only sentences whose checksum matches are kept.
                nmea = new CNMEA(context, str);
                if (nmea.isChecksumValid()) {
                    counter.incrementValid();
                    SentenceLines.add(str);
                }
                // Saves in batches of 100 to limit database calls; the last partial batch is saved
                // after the loop.
                if (SentenceLines.size() % 100 == 0) {
                    NmeaDatabase.saveSentences(context, SentenceLines, summaryData.id);
                    buffer_size += SentenceLines.size();
                    Logger.debug("nmea", "write_to_database: " + buffer_size);
                    SentenceLines.clear();
                }
                long t = System.currentTimeMillis();
                // Progress is published at most once a second; startTime is reused as the time of
                // the last update.
                if (t - startTime > 1000) {
                    startTime = System.currentTimeMillis();
                    publishProgress(0);
                }
            }
            NmeaDatabase.saveSentences(context, SentenceLines, summaryData.id);
        } catch (Exception ex) {
            ex.printStackTrace();
            // The record is dropped with the sentences that reached it, and the failure is
            // reported.
            error = ex;
            TableOps.deleteRows(context, "nmea.db", "sentence", " summary_id=" + summaryData.id);
            TableOps.deleteById(context, "nmea.db", "summary", summaryData.id);
        }
    }


    public void sendProgress() {
        Logger.debug("nmea", "send_progress: ");
        Message msg = new Message();
        msg.arg1 = 1000;
        // The receiver gets a copy of the counters, which keep changing while the copy runs.
        CopyProgress snapshot = new CopyProgress();
        snapshot.copied = progress.copied;
        snapshot.total = progress.total;
        snapshot.delta = progress.delta;
        msg.obj = snapshot;
        handler.sendMessage(msg);
    }

}
