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
import com.norritec.act_cutter.CutSentenceData;
import com.norritec.data.NMEAData;
import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

import app.db.CutterDatabase;
import app.db.NmeaOpenHelper;
import app.db.TableOps;

import app.util.AppUtils2;
import app.util.DateUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**parse nmea files and save sentences to sqlite database.*/
public class NmeaLoadTask extends AsyncTask<String, Integer, Void> {
    Context context;
    Activity activity;
    ProgressDialog progress;
    public Uri fileUri;
    CutData last_cut;
    Handler handler;
    public String name;
    public String dbName;
    /**
     * lines holds raw lines until each 1000-line flush. cuts collects every cut; it is stored at
     * the end and sent to the handler.
     */
    ArrayList lines = new ArrayList();
    ArrayList cuts = new ArrayList();
    boolean done = false;
    Myapp app;
    NmeaOpenHelper dbHelper;
    SQLiteDatabase db;
    /**
     * Starting at 0 means the first computed timestamp starts a cut, unless that timestamp is
     * itself 0.
     */
    long last_timestamp = 0;
    NMEAData nmea;
    /**
     * Both flags must be true before any timestamp is built. Once set they stay set, so later
     * sentences reuse the last values seen.
     */
    boolean hasDate, hasTime;
    /** Set when the file cannot be read; the handler then gets arg2 1001 and the error text. */
    Exception error;

    public NmeaLoadTask(Context context, Activity activity, ProgressDialog progress, String name, Handler handler, String dbName, Uri fileUri) {
        this.context = context;
        this.activity = activity;
        this.progress = progress;
        this.name = name;
        this.handler = handler;
        this.dbName = dbName;
        this.fileUri=fileUri;

        app = (Myapp) context.getApplicationContext();
        nmea = new NMEAData(context);
        // Cuts made before any position sentence keep noPosition as their latitude and
        // longitude.
        nmea.longitudeE7 = nmea.latitudeE7 = CutData.noPosition;
    }



    /**
     * Merges each sentence into the running nmea state; only sentences with status == 0 are
     * used. The validFlags bits are checked one by one, so a single sentence can update several
     * groups.
     */
    public void processSentences(ArrayList sAry) {
        for (int i = 0; i < sAry.size(); i++) {
            CutSentenceData sent = (CutSentenceData) sAry.get(i);
            NMEAData d = app.loadNMEAData(this.context, sent.text);

            if (d.status==0) {
                if ((d.validFlags & 0x40)==0x40) {
                    hasDate=true;
                    nmea.dateYear=d.dateYear;
                    nmea.dateMonth=d.dateMonth;
                    nmea.dateDay=d.dateDay;
                }

                 if ((d.validFlags & 1)==1) {
                     hasTime=true;
                     nmea.utcHour=d.utcHour;
                     nmea.utcMinute=d.utcMinute;
                     nmea.utcSecond=d.utcSecond;
                 }

                if ((d.validFlags & 2)== 2) {
                    nmea.latitudeE7=d.latitudeE7;
                }
                if ((d.validFlags & 4)== 4) {
                    nmea.longitudeE7=d.longitudeE7;
                }

                // a new cut starts whenever the combined timestamp changes
                if (hasDate && hasTime) {
                    long currentTime=DateUtils.toMillis(nmea.dateYear,nmea.dateMonth,nmea.dateDay,nmea.utcHour,nmea.utcMinute,nmea.utcSecond,true);
                    if (last_timestamp!=currentTime) {
                        CutData cut = new CutData();
                        // firstSentenceId records the sentence position where this cut starts. The
                        // previous cut's lastSentenceId becomes one less, so cuts starting at 10
                        // and 25 give the first cut lastSentenceId 24. The last cut's
                        // lastSentenceId is set once all sentences are processed.
                        cut.firstSentenceId = sent.position;
                        cut.dateTime=currentTime;
                        // The position at the moment the cut starts.
                        cut.latitudeE7 = nmea.latitudeE7;
                        cut.longitudeE7 = nmea.longitudeE7;
                        cuts.add(cut);
                        if (last_cut != null) {
                            last_cut.lastSentenceId = sent.position - 1;
                        }
                        last_cut = cut;
                        last_timestamp =currentTime;
                    }
                }
            }
        }
    }

    public void clearTable(String tablename) {
        String cmd = String.format("DELETE FROM %s ",tablename);
        dbHelper.execSql(db, cmd);
    }

    public void processAllSentences() {
        // The row count result is discarded.
        TableOps.countRows(context, "cutter.db", "sentence", "");
        ArrayList sAry = new ArrayList();
        int start_index = 0;

        while (true) {
            // Reads 100 rows per page until the first empty page. For 250 rows it reads pages at
            // 0, 100 and 200; the page at 300 is empty and ends the loop.
            sAry = CutterDatabase.loadSentences(context, 100, start_index);
            if (sAry.size() == 0) break;
            start_index += 100;
            processSentences(sAry);
        }
        // The last cut runs through the end of the file.
        if (last_cut != null) last_cut.lastSentenceId = Long.MAX_VALUE;
        // All cuts are inserted in one call, after every page has been processed.
        CutterDatabase.insertCutData(this.db, this.cuts);
    }

    public void readFileLines() {
        ParcelFileDescriptor pfd = null;
        BufferedReader in = null;
        try {
            ContentResolver cr=context.getContentResolver();
            pfd=cr.openFileDescriptor(fileUri, "r");
            FileInputStream fis=new FileInputStream(pfd.getFileDescriptor());
            // The file is decoded as windows-1252, the same encoding the save task writes.
            InputStreamReader reader = new InputStreamReader(fis, "windows-1252");
            in = new BufferedReader(reader);
            String currentLine;
            int count = 0;
            while ((currentLine = in.readLine()) != null) {
                lines.add(currentLine);
                count++;
                // Every 1000 lines the batch is inserted and progress is shown. Lines left over
                // after the loop are inserted afterwards.
                if (count % 1000 == 0) {
                    publishProgress(count);
                    CutterDatabase.insertSentences(this.db, this.lines);
                    lines.clear();
                }
            }
            if (lines.size()!=0) {
                publishProgress(count);
                CutterDatabase.insertSentences(this.db, this.lines);
            }

            in.close();
            reader.close();
            fis.close();
            pfd.close();
        } catch (Exception e) {
            error = e;
            AppUtils2.closeQuietly(in, pfd);
        }
    }

    @Override
    protected Void doInBackground(String... urls) {
        dbHelper = new NmeaOpenHelper(context, this.dbName, null, 1);
        db = dbHelper.getWritableDatabase();
        // Both tables are cleared first, so rows from an earlier file do not mix with this one.
        // Lines are read before processing because processing pages through the stored sentences.
        if (dbHelper != null && db != null) {
            clearTable("sentence");
            clearTable("cutter_tbl");
            readFileLines();
            // A file that failed to read gives no cuts, and its partly read lines are dropped.
            if (error == null) processAllSentences();
            else clearTable("sentence");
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
        progress.setTitle(context.getString(R.string.LOADING) + " ...");
        progress.setMessage("");
        progress.setCancelable(false);
        progress.show();
    }

    @Override
    protected void onPostExecute(Void result) {
        // The dialog is only dismissed while the activity is not finishing.
        if (!activity.isFinishing()) {
            dismissDialog();
        }
        if (handler != null) {
            Message msg = new Message();
            // arg1 1000 marks the load result; obj carries the cuts list, or the error text when
            // arg2 is set.
            msg.arg1 = 1000;
            msg.obj = cuts;
            if (error != null) {
                msg.arg2 = 1001;
                msg.obj = error.getMessage();
            }
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress_val) {
        this.progress.setMessage("" + progress_val[0]);
    }
}
