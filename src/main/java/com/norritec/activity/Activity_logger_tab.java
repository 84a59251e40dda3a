/*
 * Hosts a two-page tabbed screen: a LoggerFragment on page 0 and a GPS or GNSS status page on page
 * 1, chosen by Android version. Most button, menu and activity-result handlers fetch page 0 from
 * the ViewPagerAdapter and forward the call to it. onCreate makes sure the database and summary
 * table exist, registers a receiver for "ACTION_GPS" broadcasts that rebuilds a GeomagneticField
 * from each Location, and subscribes to a rotation-vector or orientation sensor. Each sensor event
 * becomes a compass heading in degrees, optionally corrected by the latest field's declination.
 * The sensor listener and the receiver registered in onCreate are released in onDestroy.
 */
package com.norritec.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.norritec.Service.LogService;
import com.norritec.Service.LogService_api24;
import com.norritec.common.ViewPagerAdapter;
import com.norritec.data.SummaryData;
import com.norritec.fm.fileManager_activity;
import com.norritec.misc.DialogUtil;
import app.util.Logger;
import com.norritec.misc.PathUtil;
import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

import nmea.lib.about.AppInfoHelper;
import nmea.lib.compass.AngleUtil;
import nmea.lib.compass.SensorUtil;
import nmea.lib.database.DatabaseCreator;
import nmea.lib.database.DatabaseHelper;
import nmea.lib.database.SummaryTable;
import nmea.lib.gpsstatus.GnssStatusFragment;
import nmea.lib.gpsstatus.GpsStatusFragment;

public class Activity_logger_tab extends AppCompatActivity implements SensorEventListener {
    Context context = this;
    Myapp app;
    private SensorManager sensorManager;
    private GeomagneticField geomagneticField;
    // compass
    private static float[] rotationMatrix = new float[16];
    /**
     * Target of remapCoordinateSystem when the display is rotated, so that rotationMatrix itself
     * is never overwritten.
     */
    private static float[] remappedMatrix = new float[16];
    /**
     * Filled by SensorManager.getOrientation with azimuth, pitch and roll, in radians.
     */
    private static float[] orientationAngles = new float[3];
    /**
     * Holds only the first four rotation-vector values, used once the full event array has been
     * rejected.
     */
    private static float[] rotationVector = new float[4];
    /**
     * Static and never reset, so after the first IllegalArgumentException every later event for
     * the rest of the process takes the truncated path.
     */
    private static boolean samsungRotationError = false;

    /**
     * Gates the declination correction in onSensorChanged; it only has an effect once a
     * GeomagneticField has also arrived from a GPS broadcast.
     */
    boolean useMagneticDeclination;
    // compass heading in degrees, kept from the last sensor event
    float heading;
    /**
     * Page 0 is the LoggerFragment added first in onCreate, and every cast to LoggerFragment in
     * this class relies on that order.
     */
    ViewPagerAdapter pagerAdapter;
    LocationReceiver gpsReceiver;
    /**
     * Created once in onCreate, handed to each LoadNmeaTask, and dismissed in onDestroy if it is
     * still showing.
     */
    ProgressDialog progressDialog;
    /**
     * Receives messages from LoadNmeaTask on the thread that created it; only what == 1000 is
     * acted on.
     */
    Handler messageHandler;

    /**
     * Truncates the rotation vector to its first 4 elements and computes the rotation matrix from it
     */
    @TargetApi(9)
    private void updateRotationVector(float[] sensorValues) {
        // Copies x, y, z and w only, so the event must carry at least four values; the 4-element
        // vector then gives the same matrix without the extra accuracy fields.
        System.arraycopy(sensorValues, 0, rotationVector, 0, 4);
        SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);
    }


    // show exit dialog
    public void showExitDialog() {

        // Not cancelable, so touching outside the dialog does not close it; only OK, which runs
        // stopAndFinish, or Cancel closes it.
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.NMEA_LOGGER))
                .setIcon(R.drawable.ic_launcher)
                .setMessage(getString(R.string.EXIT_PROGRAM))
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopAndFinish();
                    }
                })
                .setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Forwards the menu's add action to the LoggerFragment on page 0.
     */
    public void addEntry() {
        LoggerFragment logger_fm = (LoggerFragment) pagerAdapter.getFragment(0);
        logger_fm.onAddClick();
    }


    /**
     * The filename is passed through the constructor, and the "" given to execute is only a
     * placeholder argument; the handler lets the task report back to this activity.
     */
    public void loadNmeaFile(String filename) {
        Log.d("NMEALogger", "LoadNmea_Handler: " + filename);
        new LoadNmeaTask(context, this, progressDialog, messageHandler, filename).execute("");
    }

    /**
     * Request code 1000 makes onActivityResult reapply the font size when the settings screen
     * returns RESULT_OK.
     */
    public void openSettings(Context context) {
        Intent intent2 = new Intent(context, Activity_setting.class);
        startActivityForResult(intent2, 1000);
    }

    public void onItemSelected(int pos) {
        LoggerFragment logger_fm = (LoggerFragment) pagerAdapter.getFragment(0);
        logger_fm.onItemClick(pos);
    }

    /**
     * The isShowing check avoids dismissing a dialog that was never shown, which is the normal
     * state when no file has been loaded.
     */
    public void dismissProgress() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Gives the LoggerFragment its onExit call before the activity finishes.
     */
    public void stopAndFinish() {
        LoggerFragment logger_fm = (LoggerFragment) pagerAdapter.getFragment(0);
        logger_fm.onExit();

        finish();
    }

    public void showFileLoadedMessage() {
        DialogUtil.showMessage(context, "Message", "NMEA file is loaded.");
    }


    /**
     * The bundle keys configure fileManager_activity; request code 1001 routes its FILENAME result
     * to loadNmeaFile.
     */
    public void openFileManager() {
        Intent intent2 = new Intent(context, fileManager_activity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", 2);
        bundle.putString("FILTER", "txt,nmea");
        bundle.putString("DEF_FILE_OR_PATH", Myapp.getDefaultFolder());
        bundle.putInt("FLAG", 1);
        bundle.putInt("APP_ICON_ID", R.drawable.ic_launcher);
        bundle.putString("APP_NAME", context.getResources().getString(R.string.app_name));
        bundle.putString("SDCARD_FOLDER", "NMEA_Tool");
        bundle.putBoolean("HideLocationSpinner", true);
        intent2.putExtras(bundle);
        startActivityForResult(intent2, 1001);
    }


    /**
     * The running check uses the class name of the same service the version branch would start, so
     * a service that is already running is not started twice. From Android 8 a background start
     * must be startForegroundService, which expects the service to call startForeground soon
     * after.
     */
    @SuppressLint("NewApi")
    public void startLogService() {
        boolean b_started;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {    //Android version < Android 7
            b_started = PathUtil.isServiceRunning(context, "com.norritec.Service.LogService");
        } else {
            b_started = PathUtil.isServiceRunning(context, "com.norritec.Service.LogService_api24");
        }
        if (b_started == false) {
            Intent i = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {    //Android version < Android 7
                i = new Intent(context, LogService.class);
            } else {
                i = new Intent(context, LogService_api24.class);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startService(i);
            } else {
                startForegroundService(i);
            }

            Log.d("NMEALogger", "start_background_service: ");
        } else {
            Log.v("nmea", "Start_log_Service() - service is started, start service is skipped !!!");
        }
    }

    /**
     * Uses the same version split as startLogService, so it stops whichever service class that
     * method would have started.
     */
    public void stopLogService() {
        Intent i = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {    //Android version < Android 7
            i = new Intent(context, LogService.class);
        } else {
            i = new Intent(context, LogService_api24.class);
        }
        stopService(i);
        Log.d("NMEALogger", "stop_background_service: ");
    }

    /**
     * The options menu calls this with a null view.
     */
    public void OnGPSBtn_Click(View view) {
        LoggerFragment logger_fm = (LoggerFragment) pagerAdapter.getFragment(0);
        logger_fm.onGpsButtonClick(view);
    }

    /**
     * These layout click handlers map to 0-based positions, Item1 to 0 through Item6 to 5, and
     * forward them to the LoggerFragment.
     */
    public void OnLL_Item1_Click(View view) {
        onItemSelected(0);
    }

    public void OnLL_Item2_Click(View view) {
        onItemSelected(1);
    }

    public void OnLL_Item3_Click(View view) {
        onItemSelected(2);
    }

    public void OnLL_Item4_Click(View view) {
        onItemSelected(3);
    }

    public void OnLL_Item5_Click(View view
    ) {
        onItemSelected(4);
    }

    public void OnLL_Item6_Click(View view
    ) {
        onItemSelected(5);
    }

    /**
     * Only the back key's down event is consumed and replaced by the exit confirmation; every
     * other key event takes the normal path.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Only ACTION_GPS intents that carry a "Location" parcelable change state; others, or those
     * with no extras, are ignored.
     */
    private class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().compareTo("ACTION_GPS") == 0) {
                Bundle bundle = intent.getExtras();
                Location loc = bundle != null ? (Location) bundle.getParcelable("Location") : null;
                if (loc != null) {

                    // GeomagneticField takes altitude in metres and time in milliseconds since the
                    // epoch, matching Location.getAltitude and getTime, so the declination follows
                    // the latest fix's position and date.
                    geomagneticField =  new GeomagneticField((float) loc.getLatitude(), (float) loc.getLongitude(), (float) loc.getAltitude(), loc.getTime());
                }
            }
        }
    }


    /**
     * Code 1000 comes from the settings screen and reapplies the font size stored in Myapp; code
     * 1001 comes from the file manager and loads the chosen file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data
    ) {
        super.onActivityResult(requestCode, resultCode, data);
        String filename;
        switch (requestCode) {
            case 1000:
                if (resultCode == Activity.RESULT_OK) {
                    int font_size = app.getFontSize();
                    LoggerFragment logger_fm = (LoggerFragment) pagerAdapter.getFragment(0);
                    logger_fm.setFontSize(font_size);
                }
                break;
            case 1001:
                // get returned filename from fm activity
                if (requestCode == 1001) {
                    if (resultCode == RESULT_OK) {
                        filename = data.getStringExtra("FILENAME");
                        // A missing FILENAME is treated as empty, so nothing is loaded.
                        if (filename == null) filename = "";
                        if (filename.length() != 0) {
                            loadNmeaFile(filename);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)

    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logger_tab);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The caller sees RESULT_CANCELED unless something later sets a different result.
        setResult(RESULT_CANCELED);
        app = (Myapp) context.getApplicationContext();
        this.setTitle(R.string.LOGGER);


        //create database

        DatabaseCreator.create(context);

        // The table has to exist before the row count below queries it.
        SummaryTable.create(context);
        //if database is empty ,insert first row to summary table
        if (DatabaseHelper.countRows(context, "nmea.db", "summary", "where id>0") == 0) {
            // Seeds a single open summary row, stamped with the current time and completed false,
            // when no row with id > 0 exists.
            SummaryData summaryData = new SummaryData();
            summaryData.time = System.currentTimeMillis();  //current time
            summaryData.completed = false;
            SummaryTable.insert(context, summaryData);
        }

        //bind views
        MyViewPager viewPager = (MyViewPager) findViewById(R.id.pager);
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new LoggerFragment());
        // Below Android 7 the older GPS-status page is used, and from Android 7 on the GNSS one,
        // matching the service split in startLogService.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {    //Android version < Android 7
            pagerAdapter.addFragment(new GpsStatusFragment());
        } else {
            pagerAdapter.addFragment(new GnssStatusFragment());
        }

        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per page, so tabs 0 and 1 exist because exactly two
        // fragments were added above.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText(getString(R.string.LOGGER));
        tabLayout.getTabAt(1).setText(getString(R.string.GPS_STATUS));


        //register broadcast received to update GPS data
        gpsReceiver = new LocationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_GPS");
        // RECEIVER_NOT_EXPORTED delivers only broadcasts sent from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(gpsReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(gpsReceiver, intentFilter);

        //register sensor listener for compass
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The fused rotation-vector sensor is preferred; the orientation sensor is only a
        // fallback.
        if (SensorUtil.hasRotationVector(this)) {
            Sensor sensor_g = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            // The rate is given in microseconds: 16 * 1000 = 16 ms, roughly 62 events per second.
            sensorManager.registerListener(this, sensor_g, 16 * 1000);
        } else {
            Sensor sensor_magneto = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            // If neither sensor exists, no listener is registered and heading keeps its default of
            // 0.
            if (sensor_magneto != null) {
                sensorManager.registerListener(this, sensor_magneto, SensorManager.SENSOR_DELAY_GAME);
            }
        }
        progressDialog = new ProgressDialog(context);

        //This is the handler that will manager process messages
        messageHandler = new Handler() {
            // Only message 1000, meaning the file is loaded, shows a notice; null or other
            // messages are ignored.
            public void handleMessage(Message msg) {
                if (msg != null) {
                    if (msg.what == 1000) {    //File is loaded
                        showFileLoadedMessage();
                    }

                }
            }
        };
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu
    ) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_logger, menu);
        return true;
    }

    /**
     * The receiver and the listener were registered in onCreate, so unregistering them here is
     * needed to avoid leaking this activity.
     */
    @Override
    protected void onDestroy() {
        Logger.error("nmea", "Activity_logger_tab: onDestroy");

        //unregister sensor listener
        sensorManager.unregisterListener(this);

        //unregister broadcast receiver
        unregisterReceiver(gpsReceiver);
        // A dialog still showing when its activity is destroyed would leak its window.
        dismissProgress();
        super.onDestroy();
    }


    /**
     * Handled items return true; unknown ids fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_about:
                AppInfoHelper.showAboutDialog(context);
                break;
            case R.id.menu_setting:
                openSettings(context);
                break;
            case R.id.menu_add:
                addEntry();
                break;
            case R.id.menu_gps:
                OnGPSBtn_Click(null);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        Logger.error("nmea", "");
        super.onResume();
    }

    /**
     * Accuracy changes are ignored, and the heading is computed the same way at any accuracy.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    // compute the compass azimuth from the orientation or rotation vector sensor
    @TargetApi(9)
    @Override
    public void onSensorChanged(SensorEvent event) {

        // Both start at 0, so an unhandled sensor type leaves heading untouched through the early
        // return below.
        double azimuth = 0,
                pitch = 0; // we don't actually use pitch for compass

        switch (event.sensor.getType()) {
            case Sensor.TYPE_ORIENTATION:
                // The orientation sensor already reports azimuth in degrees in values[0].
                azimuth = (event.values[0]);
                break;
            case Sensor.TYPE_ROTATION_VECTOR:

                // if the full rotation vector is rejected, only pass the first 4 elements of the rotation array
                if (!samsungRotationError) {
                    try {
                        // The full event array is tried first; the first IllegalArgumentException
                        // switches this and every later event to the 4-element copy.
                        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                    } catch (IllegalArgumentException e) {
                        Log.e("NMEALogger", "Samsung device error? Will truncate vectors - " + e);
                        samsungRotationError = true;
                        updateRotationVector(event.values);
                    }
                } else {
                    updateRotationVector(event.values);
                }
                // The display rotation decides how device axes are remapped, so that the azimuth
                // follows the top of the screen rather than the device's natural top; because this
                // activity is locked to portrait, ROTATION_0 is the usual case.
                int rot = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
                switch (rot) {
                    case Surface.ROTATION_0:
                        SensorManager.getOrientation(rotationMatrix, orientationAngles);
                        break;
                    case Surface.ROTATION_90:
                        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remappedMatrix);
                        SensorManager.getOrientation(remappedMatrix, orientationAngles);
                        break;
                    case Surface.ROTATION_270:
                        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, remappedMatrix);
                        SensorManager.getOrientation(remappedMatrix, orientationAngles);
                        break;
                    case Surface.ROTATION_180:
                        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, remappedMatrix);
                        SensorManager.getOrientation(remappedMatrix, orientationAngles);
                        break;
                    default:
                        SensorManager.getOrientation(rotationMatrix, orientationAngles);
                        break;
                }

                // values are in radians remember, so convert to degrees - optionally then we can use magnetic declination to get true rotation
                azimuth = Math.toDegrees(orientationAngles[0]);
                pitch = Math.toDegrees(orientationAngles[1]);

                break;
            default:
                return;
        }
        // Declination is positive east, so adding it turns a magnetic bearing into a true bearing:
        // 100 degrees magnetic with 5 degrees east declination gives 105.
        if (useMagneticDeclination && geomagneticField != null) {
            double magneticDeclination = geomagneticField.getDeclination();
            azimuth = azimuth + magneticDeclination;
        }
        // Folds the sum into a single 360-degree range, so a value such as -165 and its equivalent
        // 195 name the same heading.
        heading = AngleUtil.normalize((float) azimuth, 360.0F);
    }
}
