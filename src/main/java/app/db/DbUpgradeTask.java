/*
 * Runs the nmea.db version check on a background thread while a non-cancelable progress dialog is
 * shown. onPreExecute shows the dialog, and doInBackground asks BuildUpgrader for the stored
 * version. It returns early when the version equals latestVersion and upgrades only when it equals
 * defaultVersion. onPostExecute then dismisses the dialog and posts a message with arg1 = 100 to
 * the caller's handler. That message is sent even when the activity is finishing, so the caller is
 * told of completion either way.
 */
package app.db;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.norritec.nmeatools.Myapp;

import app.util.Logger;

public class DbUpgradeTask extends AsyncTask<String, Integer, Void>
{
    final String tag="nmea";
    Myapp app;
    int progress=0;
    Context context;
    Activity activity;
    ProgressDialog progressDialog;
    Handler handler;
    int count=0;
    public DbUpgradeTask(Context context,Activity activity, ProgressDialog progressDialog, Handler handler)
    {
        super();
        this.context = context;
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.handler = handler;
        app = (Myapp)activity.getApplication();
    }
    public void dismissDialog()
    {
        if (progressDialog!=null)
        {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    @Override
    protected Void doInBackground(String... p1) {
        int version = BuildUpgrader.getVersion(context,"nmea.db");
        if (version == BuildUpgrader.latestVersion)
        {
            Logger.debug(tag,"DBUpgradeTask : DB_version="+ version);
            return null;
        }


        // The version is read again here; a database at any version other than latest or default
        // is left unchanged.
        if (BuildUpgrader.getVersion(context,"nmea.db") == BuildUpgrader.defaultVersion)
        {
            Logger.debug(tag,"DBUpgradeTask : v1 to v2 ...");
            BuildUpgrader.upgrade(context,"nmea.db");
        }

        return null;
    }
    protected void onProgressUpdate(Integer... progress) {
        updateProgress(progress);
    }
    protected void updateProgress(Integer[] progress) {
    }

    protected void onPostExecute(Void result) {
        notifyFinished(result);
    }
    protected void notifyFinished(Void result) {
        if (activity.isFinishing()==false)
        {
            dismissDialog();
        }
        Message m =new Message();
        m.arg1 = 100;
        handler.sendMessage(m);
    }
    protected void onPreExecute() {
        progress = 0;
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
