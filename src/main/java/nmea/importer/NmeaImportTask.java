package nmea.importer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import app.db.NmeaDatabase;
import app.db.NmeaOpenHelper;
import app.util.AppUtils2;
import app.util.Logger;

import com.norritec.nmeatools.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Replaces the contents of the sentence table with the lines of one file, inserted in batches. It
 * then posts what=1000 to the handler, with arg2 set and the error text in obj when the import
 * failed.
 */
public class NmeaImportTask extends AsyncTask<String, Integer, Void> {

    ProgressDialog progressDialog;
    Activity activity;
    Context context;
    String filePath = "";
    Handler handler;
    NmeaOpenHelper dbHelper;
    SQLiteDatabase database;
    long startTime;
    long endTime;
    final String logTag = "nmea";
    ArrayList<String> pendingLines = new ArrayList<>();
    Exception error; //set when the file cannot be read or a line cannot be stored

    /**
     * dlg must not be null, because onPreExecute and onProgressUpdate use it without checking.
     */
    public NmeaImportTask(Context ctx, Activity act, ProgressDialog dlg, Handler h, String path) {
        this.context = ctx;
        activity = act;
        progressDialog = dlg;
        handler = h;
        filePath = path;
    }

    /**
     * Removes every row, so an import replaces the data instead of appending to it.
     */
    public void deleteSentences() {
        String sql = String.format("DELETE FROM %s ", "sentence");
        dbHelper.execSql(database, sql);
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected Void doInBackground(String... strs) {
        dbHelper = new NmeaOpenHelper(context, "nmea.db", null, 1);
        database = dbHelper.getWritableDatabase();

        if (dbHelper == null) return null;
        if (database == null) return null;
        // The delete runs only for a file that can be read, so a missing or unreadable file
        // leaves the table as it was.
        if (new File(filePath).canRead()) deleteSentences();
        readNmeaFile();
        database.close();
        dbHelper.close();

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Shows the number of lines read so far.
        progressDialog.setMessage(values[0] + "");
    }

    /**
     * Read NMEA from NMEA file, write into database
     */
    public void readNmeaFile() {
        startTime = System.currentTimeMillis();
        endTime = startTime;

        FileInputStream inputStream = null;
        try {
            String line;
            int line_count = 0;
            // Example: 2500 lines give inserts of 1000, 1000 and 500, with progress shown at 1000,
            // 2000 and 2500.
            final int COMMIT_PER_COUNT = 1000;
            File file = new File(filePath);
            inputStream = new FileInputStream(file);
            // windows-1252 maps every byte to a character, so no input byte makes decoding fail.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "windows-1252"));

            while ((line = reader.readLine()) != null) {
                // Every line is queued, including empty ones.
                pendingLines.add(line);
                line_count++;

                if (line_count % COMMIT_PER_COUNT == 0) {
                    publishProgress(line_count);
                    NmeaDatabase.insertSentences(context, database, pendingLines, -1L);
                    pendingLines.clear();
                }
            }
            if (pendingLines.size() != 0) {
                // commit remaining sentences
                publishProgress(line_count);
                NmeaDatabase.insertSentences(context, database, pendingLines, -1L);
            }
            reader.close();
            inputStream.close();
        } catch (Exception e) {
            // Batches already inserted stay in the table. Lines still pending are lost, and the
            // failure is reported.
            Logger.debug(logTag, "read_nmea_and_write_db: " + e.getMessage());
            error = e;
            AppUtils2.closeQuietly(inputStream);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Skips the dismiss while the activity is finishing.
        if (!activity.isFinishing()) {
            dismissProgress();
        }

        // The message is sent even when the import failed; arg2 is then set and obj carries the
        // error text.
        if (handler != null) {
            Message msg = new Message();
            msg.what = 1000;
            if (error != null) {
                msg.arg2 = 1;
                msg.obj = error.getMessage();
            }
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setTitle(context.getString(R.string.LOADING) + " ...");
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
