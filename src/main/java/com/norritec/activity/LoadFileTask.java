package com.norritec.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;

import app.db.CutterDatabase;
import app.db.NmeaOpenHelper;
import app.util.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads the lines of fileUri into the sentence table of dbName, replacing what was there, then
 * tells the listener.
 */
public class LoadFileTask extends AsyncTask<String, Integer, Void> {
    Context context;
    String fileName;
    public String dbName = "";
    public Uri fileUri;
    int lineCount = 0;
    private LoadCompleteListener listener;

    public LoadFileTask(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    public void setOnCompleteListener(LoadCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(String... strs) {
        NmeaOpenHelper dbHelper = new NmeaOpenHelper(context, dbName, null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) return null;
        dbHelper.execSql(db, "CREATE TABLE IF NOT EXISTS sentence(id INTEGER PRIMARY KEY AUTOINCREMENT, NMEA TEXT)");
        dbHelper.execSql(db, "DELETE FROM sentence");
        ArrayList<String> lines = new ArrayList<String>();
        try {
            ContentResolver cr = context.getContentResolver();
            ParcelFileDescriptor pfd = cr.openFileDescriptor(fileUri, "r");
            FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
            BufferedReader in = new BufferedReader(new InputStreamReader(fis, "windows-1252"));
            String line;
            while ((line = in.readLine()) != null) {
                lines.add(line);
                lineCount++;
                if (lineCount % 1000 == 0) {
                    CutterDatabase.insertSentences(db, lines);
                    lines.clear();
                }
            }
            if (lines.size() != 0) {
                CutterDatabase.insertSentences(db, lines);
            }
            in.close();
            fis.close();
            pfd.close();
        } catch (Exception e) {
            Logger.debug("nmea", "load file: " + e.getMessage());
        }
        db.close();
        dbHelper.close();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (listener != null) {
            listener.onComplete(fileName, lineCount);
        }
    }
}
