/*
 * Runs the NMEA logger screen as a two-tab pager: page 0 is an NmeaLogFragment, and page 1 is a
 * GPS status fragment chosen by API level. Menu items and click handlers pass their work on to the
 * log page. Both the back key and the back dispatcher open a confirm dialog, and confirming calls
 * the page's onExit before finishing. The screen starts and stops a background logging service
 * picked by API level. It opens a file manager for .txt or .nmea files and gives the chosen path
 * to an NmeaImportTask, which reports back through a Handler made in onCreate. It also turns
 * sensor events into an azimuth in degrees.
 */
package com.norritec.act_logger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.norritec.Service.LogService;
import com.norritec.Service.LogService_api24;
import com.norritec.activity.Activity_setting;
import com.norritec.activity.MyViewPager;
import com.norritec.fm.fileManager_activity;
import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

import app.core.ScreenStarter;
import app.dialog.ConfirmDialogFragment;
import app.dialog.PageAdapter;
import app.gnss.MathUtils;
import app.gpsstatus.GpsStatusFragment;
import app.gpsstatus.GpsStatusViewModelFragment;
import nmea.importer.NmeaImportTask;
import links.AppLinks;
import app.nmea.NmeaLogFragment;
import app.util.AppUtils;
import app.util.EdgeToEdgeHelper;
import app.util.Logger;
import app.util.MessageDialog;

public class Activity_logger_tab extends AppCompatActivity implements SensorEventListener {
    Context context = this;
    Myapp app;
    LogService_api24 logService;

    boolean useMagneticDeclination;
    /**
     * These arrays are static, so every instance shares them, and each sensor event writes into
     * them again instead of allocating new ones.
     */
    private static float[] rotationMatrix = new float[16];
    private static float[] remappedMatrix = new float[16]; // Stores remapped matrix
    private static float[] orientation = new float[3];
    private static float[] rotationVector = new float[4]; //Store the R sensor vector
    /**
     * Once set, this stays true for the life of the process because it is static, so later events
     * go straight to the four-value copy in updateRotationVector.
     */
    private static boolean samsungRotationError = false;

    PageAdapter pagerAdapter;
    private GeomagneticField magneticField;

    ProgressDialog progressDialog;
    Handler handler;
    /**
     * This is API level 26; at or above it, startBackgroundService uses startForegroundService
     * instead of startService.
     */
    final int foregroundApiLevel = Build.VERSION_CODES.O;  // service should run as foreground service for API level >= 26

    int selectedIndex = 0;
    final int indexFirst = 0;
    final int indexSecond = 1;
    final int indexThird = 2;

    /**
     * These request codes are passed to startActivityForResult and matched again in
     * onActivityResult.
     */
    final int REQUEST_SETTINGS = 1000;
    final int REQUEST_FILE = 1001;
    final int REQUEST_NMEA_OPTION = 1003;
    final String logTag = "NMEALogger";

    /**
     * Copies only the first four values of the sensor vector before building the matrix, so an
     * event with five values is cut to four. This is the fallback used after the full array made
     * getRotationMatrixFromVector throw.
     */
    private void updateRotationVector(float[] vector) {
        System.arraycopy(vector, 0, rotationVector, 0, 4);
        SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);
    }

    /**
     * Every cast of getItem(0) relies on page 0 being the NmeaLogFragment added in onCreate.
     */
    public void OnGPSBtn_Click(View v) {
        ((NmeaLogFragment) pagerAdapter.getItem(0)).openLocationSettings(v);
    }

    /**
     * The six row handlers map Item1 to Item6 onto the zero-based indexes 0 to 5 for
     * showItemDialog.
     */
    public void OnLL_Item1_Click(View v) {
        onLocationItemSelected(0);
    }

    public void OnLL_Item2_Click(View v) {
        onLocationItemSelected(1);
    }

    public void OnLL_Item3_Click(View v) {
        onLocationItemSelected(2);
    }

    public void OnLL_Item4_Click(View v) {
        onLocationItemSelected(3);
    }

    public void OnLL_Item5_Click(View v) {
        onLocationItemSelected(4);
    }

    public void OnLL_Item6_Click(View v) {
        onLocationItemSelected(5);
    }

    public void showExitDialog() {
        ConfirmDialogFragment dlg = ConfirmDialogFragment.newInstance(
                getString(R.string.NMEA_LOGGER),
                getString(R.string.MSG_RETURN_MAIN_SCREEN),
                getString(R.string.OK),
                getString(R.string.CANCEL),
                result -> {
                    // Only a result of 0 leads to exitLogger; this callback does nothing for any
                    // other result.
                    if (result == 0) {
                        exitLogger();
                    }
                });

        dlg.show(getSupportFragmentManager(), "ExitDialogFragment");

    }


    //-----------------------------------------------------------------------------
    // Add Log item
    //-----------------------------------------------------------------------------
    public void addLogItem() {
        ((NmeaLogFragment) pagerAdapter.getItem(0)).showNextRow();
    }

    //-----------------------------------------------------------------------------
    // Handle back key
    //-----------------------------------------------------------------------------
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        int action = event.getAction();
        // Only the key-down of BACK is consumed. Returning true stops the default back handling,
        // so the activity does not finish without the dialog; key-up and all other keys go to
        // super.
        if (action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                showExitDialog();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void loadNmeaFile(String NmeaFile) {
        Logger.debug(logTag, "LoadNmea_Handler: " + NmeaFile);
        // The task shares this screen's progress dialog and handler. A handler message with what
        // 1000 shows the loaded message, or the error when the import failed.
        NmeaImportTask task = new NmeaImportTask(context, this, progressDialog, handler, NmeaFile);
        task.execute("");
    }


    /**
     * The intent is built from the given context but launched from this activity, so the result
     * comes back to onActivityResult under REQUEST_SETTINGS.
     */
    public void openSettings(Context context) {
        Intent myIntent = new Intent(context, Activity_setting.class);
        startActivityForResult(myIntent, REQUEST_SETTINGS);
    }

    public void onLocationItemSelected(int index) {
        ((NmeaLogFragment) pagerAdapter.getItem(0)).showItemDialog(index);
    }


    public void openRouterScreen() {
        ScreenStarter.startSecondaryScreen(context);
    }

    public void dismissProgressDialog() {
        // The guard lets this run from onDestroy even when no dialog was ever shown.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    public void exitLogger() {
        ((NmeaLogFragment) pagerAdapter.getItem(0)).onExit();
        finish();
    }

    public void showNmeaLoadedMessage() {
        MessageDialog.show(context, "Message", "NMEA file is loaded.");
    }

    public void openFileManager() {
        Intent file_intent = new Intent(context, fileManager_activity.class);
        // These extras set up fileManager_activity: open mode, a txt/nmea filter, a start path
        // from the app's share directory, and the hidden location spinner. The picked path comes
        // back as FILENAME to onActivityResult.
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", fileManager_activity.TYPE_OPEN);
        bundle.putString("FILTER", "txt,nmea");
        bundle.putString("DEF_FILE_OR_PATH", app.getShareDirectory());
        bundle.putInt("FLAG", 1);
        bundle.putInt("APP_ICON_ID", R.drawable.ic_launcher);
        bundle.putString("APP_NAME", context.getResources().getString(R.string.app_name));
        bundle.putString("SDCARD_FOLDER", "NMEA_Tool");
        bundle.putBoolean("HideLocationSpinner", true);
        file_intent.putExtras(bundle);
        startActivityForResult(file_intent, REQUEST_FILE);
    }

    public void startBackgroundService() {
        boolean isRunning = false;

        // Checks by class name whether the service for this API level is running: below N (24)
        // that is LogService, otherwise LogService_api24.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            isRunning = AppUtils.isServiceRunning(context, "com.norritec.Service.LogService");
        } else {
            isRunning = AppUtils.isServiceRunning(context, "com.norritec.Service.LogService_api24");
        }

        if (!isRunning) {
            logService = null;
            Intent svcIntent;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                svcIntent = new Intent(context, LogService.class);
            } else {
                svcIntent = new Intent(context, LogService_api24.class);
            }
            // Start mode depends on API level: on API 25, for example, LogService_api24 is chosen
            // but started with startService because 25 is below 26. On 26 and above,
            // startForegroundService is used.
            if (Build.VERSION.SDK_INT < foregroundApiLevel)
                startService(svcIntent);
            else
                startForegroundService(svcIntent);
            Logger.debug(logTag, "start_background_service: ");
        } else {
            // A running service is left alone, so calling this twice does not start a second copy.
            Logger.warning("nmea", "Start_log_Service() - service is started, start service is skipped !!!");
        }
    }

    //-----------------------------------------------------------------------------
    // Stop background service
    //-----------------------------------------------------------------------------
    public void stopBackgroundService() {
        logService = null;
        Intent svcIntent;
        // Picks the class by the same API rule as startBackgroundService, so the stop intent
        // targets the service that was started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            svcIntent = new Intent(context, LogService.class);
        } else {
            svcIntent = new Intent(context, LogService_api24.class);
        }
        stopService(svcIntent);
        Logger.debug(logTag, "stop_background_service: ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_SETTINGS:
                if (resultCode == RESULT_OK) {
                    // After settings are saved, the display mode is reread and pushed to the log
                    // page as its map mode.
                    ((NmeaLogFragment) pagerAdapter.getItem(0)).setMapMode(app.getDisplayMode());

                }
                break;
            case REQUEST_FILE:
                if (requestCode == REQUEST_FILE && resultCode == RESULT_OK) {
                    String file = intent.getStringExtra("FILENAME");
                    // A missing FILENAME is treated as empty, and an empty name skips loading, so
                    // nothing is imported.
                    if (file == null)
                        file = "";
                    if (file.length() != 0) {
                        loadNmeaFile(file);
                    }
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logger_tab);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // RESULT_CANCELED is the default result reported to the caller unless a later setResult
        // changes it.
        setResult(Activity.RESULT_CANCELED);
        app = (Myapp) getApplication();
        setTitle(R.string.LOGGER);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.LOGGER);

        EdgeToEdgeHelper.setupEdgeToEdge(this);
        // The callback is enabled from the start and sends every back press to the same exit
        // dialog as the key path in dispatchKeyEvent.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                showExitDialog();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);


        MyViewPager viewPager = findViewById(R.id.pager);
        pagerAdapter = new PageAdapter(getSupportFragmentManager());
        // Page order matters: every cast of getItem(0) in this class expects the NmeaLogFragment
        // added first.
        pagerAdapter.addFragment(new NmeaLogFragment());
        // Below API 24 the second page is GpsStatusFragment; from 24 on it is
        // GpsStatusViewModelFragment.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            pagerAdapter.addFragment(new GpsStatusFragment());
        else
            pagerAdapter.addFragment(new GpsStatusViewModelFragment());
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager makes one tab per page, so tabs 0 and 1 exist only because exactly
        // two fragments were added.
        tabLayout.getTabAt(0).setText(getString(R.string.LOGGER));
        tabLayout.getTabAt(1).setText(getString(R.string.GPS_STATUS));

        // This one dialog is shared with NmeaImportTask through loadNmeaFile and is dismissed in
        // onDestroy.
        progressDialog = new ProgressDialog(context);
        // A Handler made without a looper binds to the thread that creates it, here the main
        // thread, so its messages can show dialogs.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null)
                    return;

                // Only what 1000 is handled; any other message is ignored.
                switch (msg.what) {
                    case 1000:
                        // arg2 set: the import failed, and obj carries the error text.
                        if (msg.arg2 != 0)
                            MessageDialog.show(context, getString(R.string.ERROR), (String) msg.obj);
                        else
                            showNmeaLoadedMessage();
                        break;
                }

            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_logger, menu);
        return true;
    }

    @Override
    protected void onDestroy() {

        Logger.error("nmea", "Activity_logger_tab: onDestroy");

        // The dialog is dismissed before super.onDestroy so no showing dialog stays attached to
        // the window being destroyed.
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_gps:
                // Passes a null view, so openLocationSettings is called with no source view.
                OnGPSBtn_Click(null);
                break;
            case R.id.menu_setting:
                openSettings(context);
                break;
            case R.id.menu_add:
                addLogItem();
                break;
            case R.id.menu_about:
                AppLinks.openInfo(context);
                break;
            default:
                // Unknown items go to super; every handled item returns true to mark the event as
                // consumed.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    @Override
    protected void onResume() {
        Logger.error("nmea", "");
        super.onResume();
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        double azimuth;
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ROTATION_VECTOR:
                // First tries the full event.values. If that throws IllegalArgumentException, the
                // flag is set and the vector is cut to four values, and every later event skips
                // straight to the cut copy.
                if (!samsungRotationError) try {
                    SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                } catch (IllegalArgumentException e) {
                    Logger.error(logTag, "Samsung device error? Will truncate vectors - " + e);
                    samsungRotationError = true;
                    updateRotationVector(event.values);
                }
                else {
                    updateRotationVector(event.values);
                }


                // Remap coordinate system
                int deviceRotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();

                // Remaps axes by display rotation so the angles follow the screen's top edge. For
                // example, ROTATION_90 uses device Y as world X and minus X as world Y before
                // getOrientation.
                switch (deviceRotation) {
                    case Surface.ROTATION_0:
                        SensorManager.getOrientation(rotationMatrix, orientation);
                        break;
                    case Surface.ROTATION_90:
                        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remappedMatrix);
                        SensorManager.getOrientation(remappedMatrix, orientation);
                        break;
                    case Surface.ROTATION_180:
                        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, remappedMatrix);
                        SensorManager.getOrientation(remappedMatrix, orientation);
                        break;
                    case Surface.ROTATION_270:
                        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, remappedMatrix);
                        SensorManager.getOrientation(remappedMatrix, orientation);
                        break;
                    default:
                        SensorManager.getOrientation(rotationMatrix, orientation);
                }

                // orientation[0] is in radians, so -π/2 becomes -90 degrees.
                azimuth = Math.toDegrees(orientation[0]);
                double pitch = Math.toDegrees(orientation[1]);
                break;
            case Sensor.TYPE_ORIENTATION:
                // Orientation-sensor events already give the azimuth in degrees in values[0].
                azimuth = event.values[0];
                break;
            default:
                // Other sensor types return before the declination step.
                return;
        }

        // Declination is added only when the flag is on and a field exists. For example, -90 with
        // a declination of 3 gives -87 before positiveModulo with 360 brings it into positive
        // range.
        if (useMagneticDeclination && magneticField != null) {
            azimuth += magneticField.getDeclination(); // converts magnetic north into true north
            azimuth = MathUtils.positiveModulo((float) azimuth, 360.0f); // Make sure the azimuth is always positive
        }

    }
}
