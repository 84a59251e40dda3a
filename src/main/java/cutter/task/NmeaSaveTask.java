/*
 * Writes a span of stored NMEA sentences from cutter.db to a file chosen by URI, leaving out every
 * sentence that falls inside any of the given cut ranges. onPreExecute shows a progress dialog,
 * doInBackground opens the database and calls writeLines, and onPostExecute dismisses the dialog
 * and sends message to the handler. message is created in the constructor with arg2 0; if writing
 * fails, arg2 becomes errorCode and obj holds the exception text, and arg1 is set to 1001 just
 * before sending. The output is windows-1252 text with CRLF line ends.
 */
package cutter.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import com.norritec.act_cutter.CutData;
import com.norritec.act_cutter.CutRangeData;
import com.norritec.act_cutter.CutSentenceData;
import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

import app.db.CutterDatabase;
import app.db.NmeaOpenHelper;

import app.util.AppUtils2;
import app.util.Logger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**write selected sentences to file, other sentences are skipped. */
public class NmeaSaveTask extends AsyncTask<String, Integer, Void> {
    Context context;
    Activity activity;
    ProgressDialog progress;
    Handler handler;
    Uri fileUri;
    CutData startCut, endCut;
    NmeaOpenHelper dbHelper;
    SQLiteDatabase db;
    Myapp app;
    /**
     * Shared between the steps: writeLines fills arg2 and obj on the background thread, and
     * onPostExecute adds arg1 and sends it.
     */
    Message message;
    final int successCode = 1000;
    final int errorCode = 1001;
    final String logTag = "nmea";
    ArrayList ranges;
    /**
     * Kept as fields so that the catch block can close whatever was opened before the failure.
     */
    ParcelFileDescriptor pfd = null;
    FileOutputStream outStream = null;
    OutputStreamWriter writer = null;

    public NmeaSaveTask(Context context, Activity activity, ProgressDialog progress, Handler handler, CutData startCut, CutData endCut, Uri fileUri, ArrayList ranges) {
        this.context = context;
        this.activity = activity;
        this.progress = progress;
        this.handler = handler;
        this.startCut = startCut;
        this.endCut = endCut;
        this.fileUri = fileUri;
        this.ranges = ranges;
        app = (Myapp) context.getApplicationContext();
        message = new Message();
        message.arg2 = 0;
    }

    protected void writeLines() {
        // With no URI nothing is written, and message keeps arg2 0.
        if (fileUri==null) return;

        long total_lines = 0;
        long skip_count = 0;
        long offset = 0;
        int limit = 100;
        ArrayList list = new ArrayList();
        ContentResolver cr=context.getContentResolver();
        try {
            // Mode "rwt" truncates the file, so a shorter output leaves none of the old bytes at
            // the end.
            pfd=cr.openFileDescriptor(fileUri, "rwt");
            outStream=new FileOutputStream(pfd.getFileDescriptor());
            writer = new OutputStreamWriter(outStream, "windows-1252");
            String where = buildWhereClause();
            String limits = String.format("limit %d", limit);

            // Pages through the selected rows 100 at a time: with 250 rows the offsets are 0, 100
            // and 200, and the query at 300 returns nothing, which ends the loop.
            while (true) {
                String offs = String.format("offset %d", offset);
                list = CutterDatabase.querySentences(this.context, this.db, where, limits, offs);
                if (list.size() == 0) break;
                // Counts every fetched row, skipped ones included; skip_count holds how many were
                // left out.
                total_lines += list.size();
                for (int i = 0; i < list.size(); i++) {
                    CutSentenceData s = (CutSentenceData) list.get(i);

                    //check if position is between ranges
                    boolean skip = false;
                    // The first range that contains the position is enough, and later ranges are
                    // not checked.
                    for (int j = 0; j < ranges.size(); j++) {
                        CutRangeData range = (CutRangeData) ranges.get(j);
                        // Both ends are inclusive: a range with start.firstSentenceId 10 and
                        // end.lastSentenceId 24 skips positions 10 to 24.
                        if (s.position >= range.start.firstSentenceId && s.position <= range.end.lastSentenceId) {
                            skip_count++;
                            skip = true;
                            break;
                        }
                    }

                    if (skip == false) {
                        boolean add_newline = false;
                        // Text longer than two characters gets "\r\n" added unless it already ends
                        // with it; shorter text is written as it is.
                        if (s.text.length() > 2) {
                            if (!s.text.endsWith("\r\n")) {
                                add_newline = true;
                            }
                        }
                        String line = s.text;
                        if (add_newline) line += "\r\n";
                        this.writer.append(line);
                    }
                }
                // The offset advances by limit rather than by the rows written, so skipping does
                // not shift the paging.
                offset += limit;
            }
            this.writer.close();
            outStream.close();
            pfd.close();
        } catch (FileNotFoundException e1) {
            // The error text reaches the handler through message.obj.
            message.arg2 = errorCode;
            message.obj = e1.getMessage();
        } catch (Exception e2) {
            message.arg2 = errorCode;
            message.obj = e2.getMessage();
            AppUtils2.closeQuietly(writer, pfd);
        }

        Logger.debug(logTag,"CutterSaveNmeaTask : total_lines = " + total_lines);
        Logger.debug(logTag,"CutterSaveNmeaTask : skip_lines = " + skip_count);
    }



    /**
     * When endCut is the last cut of a load, its lastSentenceId is Long.MAX_VALUE, so the upper
     * bound reaches the end of the table.
     */
    public String buildWhereClause() {
        // Both bounds are inclusive: from the first sentence of startCut to the last sentence of
        // endCut. For example, firstSentenceId 10 and lastSentenceId 50 select ids 10 to 50.
        return String.format("where id>=%d AND id<=%d", startCut.firstSentenceId, endCut.lastSentenceId);
    }

    @Override
    protected Void doInBackground(String... urls) {
        // The database name is fixed here, while the load task takes its name as a parameter.
        dbHelper = new NmeaOpenHelper(context, "cutter.db", null, 1);
        db = dbHelper.getWritableDatabase();
        if (dbHelper != null && db != null) {
            writeLines();
            db.close();
            dbHelper.close();
        }
        return null;
    }

    public void dismissDialog() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        progress.setTitle(context.getString(R.string.SAVING) + " ...");
        progress.setMessage("");
        progress.setCancelable(false);
        progress.show();
    }

    @Override
    protected void onPostExecute(Void result) {
        // While the activity is finishing, the dialog is left alone, but the handler still gets
        // the message.
        if (!activity.isFinishing()) {
            dismissDialog();
        }
        if (handler != null) {
            // arg1 1001 marks a save result; arg2 distinguishes success (0) from failure
            // (errorCode).
            message.arg1 = 1001;
            handler.sendMessage(message);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress_val) {
        this.progress.setMessage("" + progress_val[0]);
    }
}
