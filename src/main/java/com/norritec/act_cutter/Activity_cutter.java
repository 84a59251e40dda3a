/*
 * Loads an NMEA log, draws its cut points as a track on a Google map, and lets the user remove
 * time spans chosen on a range seek bar before saving what is left. A file picked in the SAF file
 * manager comes back through onActivityResult, goes to loadFile, and the NmeaLoadTask posts
 * message 1000 to uiHandler with the list of CutData. refreshData then rescales the seek bar and
 * redraws the labels and both polylines. Each cut moves points from cutPoints into cutRanges.
 * Saving runs through FileExtDialog, Activity_save_cutter and NmeaSaveTask, and then messages 1001
 * and 1002 refresh MediaStore; the tables in cutter.db are shared with those tasks and emptied in
 * onDestroy.
 */
package com.norritec.act_cutter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.github.guilhe.rangeseekbar.SeekBarRangedView;
import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.norritec.activity.Activity_setting;
import com.norritec.data.MyLatLng;
import com.norritec.fm_saf.Activity_SAF_fm;
import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

import java.util.ArrayList;

import app.db.CutterDatabase;
import app.db.TableOps;
import app.util.MessageDialog;
import links.AppLinks;
import app.saf.SafHelper;
import cutter.task.FileExtDialog;
import cutter.task.NmeaLoadTask;
import cutter.task.NmeaSaveTask;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.EdgeToEdgeHelper;
import app.util.FileUtils;
import app.util.AppUtils2;
import app.util.Logger;

/**
 * The activity itself is the click listener for the cut and reset buttons and the camera listener
 * for the map, so the scale view can follow zoom and position.
 */
public class Activity_cutter extends AppCompatActivity implements View.OnClickListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener {
    Myapp app;

    /**
     * Assigned in onMapReady, so it stays null until the map fragment delivers the map.
     */
    GoogleMap map;

    /**
     * fullTrack draws every positioned cut point, and rangeTrack draws only those inside the
     * current seek bar selection.
     */
    Polyline fullTrack, rangeTrack;
    Marker marker;
    private MapScaleView scaleView;

    TextView tvStartDate, tvStartTime, tvEndDate, tvEndTime;
    SeekBarRangedView seekbarRange;
    ImageButton ibtnCancelCut, ibtnCut;
    ProgressDialog progressDialog;
    /**
     * Converts between point times and the seek bar percentages and formats the date and time
     * labels.
     */
    SeekBarData seekBarData;

    final String tag = "nmea";
    Context context = this;

    /**
     * Request codes that tell the results apart in onActivityResult.
     */
    final int REQUEST_FILE = 3;
    final int REQUEST_OPEN = 4;                 //Open file from SAF file manager
    final int ACTIVITY_SAVE = 5;
    final int ACTIVITY_SETTING = 6;
    /**
     * Initial camera target, shown at zoom 0 before any file is loaded.
     */
    private LatLng center = new LatLng(39.0, -100.0);       //center of US
    /**
     * refreshData uses the first and last entries as the seek bar's time span; cutRanges holds the
     * removed spans and is passed to NmeaSaveTask.
     */
    ArrayList<CutData> cutPoints = new ArrayList<>();
    ArrayList<CutRangeData> cutRanges = new ArrayList<>();

    String save_extension = "txt";     //default file extension
    /**
     * fullPath and fileSize are read only by the 1003 branch of uiHandler.
     */
    String fullPath = "";               //path used for file size update
    long fileSize = 0;                  //file size

    Uri opened_uri;     //the Uri for open file.
    Uri saved_uri;      //Uri for save file.

    boolean useInternalStorage;  //internal storage flag returned by the save activity

    // OPEN FILE via internal SAF file manager
    public void OnOpenBtn_Click(View view) {
        // Extensions passed as the file manager's filter.
        String[] exts = {"txt", "nmea"};

        // Using internal SAF file manager
        Bundle bundle = new Bundle();
        bundle.putString("APPNAME", getString(R.string.NMEA_CUTTER));        //app name
        bundle.putInt("ICON", R.drawable.ic_launcher);
        bundle.putInt("TYPE", Activity_SAF_fm.TYPE_OPEN);
        bundle.putStringArray("FILTER", exts);
        // With no saved tree Uri an empty string is sent, so the file manager always receives a
        // TREE_URI value.
        Uri treeUri = app.getTreeUri(context);
        String treeUriStr;
        if (treeUri == null) treeUriStr = "";
        else treeUriStr = treeUri.toString();
        bundle.putString("TREE_URI", treeUriStr);

        Intent intent = new Intent(context, Activity_SAF_fm.class);
        intent.putExtras(bundle);
        // The chosen document comes back in onActivityResult under REQUEST_OPEN.
        startActivityForResult(intent, REQUEST_OPEN);
    }

    /*
    ===============================================================================================
    UTILITY FUNCTION
    ===============================================================================================
     */
    // clear the map
    public void clear_track() {
        // map.clear() removes every overlay, but it runs only once a full track exists; the marker
        // and track references are then dropped so later code does not remove them a second time.
        if (fullTrack != null) {
            map.clear();
            if (marker != null) {
                marker.remove();
                marker = null;
            }

            if (fullTrack != null) {
                fullTrack.remove();
                fullTrack = null;
            }
        }
        if (rangeTrack != null) {
            rangeTrack.remove();
            rangeTrack = null;
        }
    }

    // check if user really want to return to main menu
    public void confirm_exit() {
        // Only the OK button finishes the activity; cancel leaves it as it is.
        app.dialog.MessageDialog dlg = new app.dialog.MessageDialog();
        dlg.setup(context, this, getString(R.string.NMEA_CUTTER),
                getString(R.string.MSG_RETURN_MAIN_SCREEN),
                getString(R.string.OK), getString(R.string.CANCEL));
        dlg.show();
        dlg.setListener((val, result) -> {
            if (result == dlg.okCode) finish();
        });
    }

    // override BACK BTN behavior
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of BACK is consumed and opens the exit dialog; the key-up and every
        // other key go to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                confirm_exit();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Must run before setRangeColor and the seek bar listener setup in onCreate, which both use
     * seekbarRange.
     */
    public void bindViews() {
        tvStartDate = findViewById(R.id.tv_startDate);
        tvStartTime = findViewById(R.id.tv_startTime);
        tvEndDate = findViewById(R.id.tv_endDate);
        tvEndTime = findViewById(R.id.tv_endTime);
        ibtnCancelCut = findViewById(R.id.ibtn_reset);
        ibtnCut = findViewById(R.id.ibtn_cut);
        ibtnCancelCut.setOnClickListener(this);
        ibtnCut.setOnClickListener(this);
        seekbarRange = findViewById(R.id.seekbarRange);
        scaleView = findViewById(R.id.scaleView);
    }

    /**
     * Perform file loading.
     *
     * @param path full file path
     * @param uri  file uri
     */
    public void loadFile(String path, Uri uri) {
        // The toolbar title shows only the file name, not the full path.
        String shortFileName = AppUtils.getFileName(path);     //filename only
        getSupportActionBar().setTitle(shortFileName);
        opened_uri = uri;       //uri for the file to open
        // The task reads the file into cutter.db and reports back through uiHandler with arg1
        // 1000; the shared progressDialog is passed to it.
        new NmeaLoadTask(context, this, progressDialog, path, uiHandler, "cutter.db", uri).execute("");
    }

    public void openSettings() {
        Intent intent = new Intent(context, Activity_setting.class);
        startActivityForResult(intent, ACTIVITY_SETTING);
    }

    // Update Seekbar range value and text label
    public void updateRangeLabels() {
        // On an empty file the texts are whatever seekBarData gives after reset().
        tvStartDate.setText(seekBarData.getStartDate());
        tvStartTime.setText(seekBarData.getStartTime());
        tvEndDate.setText(seekBarData.getEndDate());
        tvEndTime.setText(seekBarData.getEndTime());
    }

    /**
     * Scan the saved file to update MediaStore and report completion.
     */
    public void updateMediaStore() {
        // Both array entries hold the same path derived from saved_uri, and that list is what is
        // scanned.
        String android_10_path = SafHelper.uriToPath(saved_uri);
        String before_android_10_path = android_10_path;

        String[] files = new String[2];
        files[0] = before_android_10_path;
        files[1] = android_10_path;
        AppUtils2.scanMediaFiles(context, files);

        Logger.warning(tag, "Update_file_size_in_MediaStore()");
        Logger.warning(tag, "Update_file_size_in_MediaStore() internal = " + before_android_10_path);
        // The completion message for the MediaStore save path is shown here, after the scan has
        // been requested.
        MessageDialog.show(context, getString(R.string.MESSAGE), getString(R.string.SAVE_COMPLETED));
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void setRangeColor() {
        // Opaque ARGB color for the selected part of the range bar.
        int progressColor = 0xFFFF4081;
        seekbarRange.setProgressColor(progressColor);
    }

    /**
     * Records the selected span as one CutRangeData, then drops its points from cutPoints. With
     * times 10, 20, 30, 40 and a selection of 15..35, the range becomes 20..30 and the points 10
     * and 40 remain. If no point falls inside the selection, no range is added, but the view is
     * still refreshed.
     */
    public void cutSelectedRange() {
        long startValue = seekBarData.getStartValue();
        long endValue = seekBarData.getEndValue();
        CutData startCutData = null, endCutData = null;
        // The first match sets the start, and each later match overwrites the end, so the two hold
        // the first and last listed points inside the inclusive span.
        for (int i = 0; i < this.cutPoints.size(); i++) {
            CutData cp = cutPoints.get(i);
            if (cp.dateTime >= startValue && cp.dateTime <= endValue) {
                if (startCutData == null) {
                    startCutData = cp.copy();
                }
                endCutData = cp.copy();
            }
        }
        if (startCutData != null && endCutData != null) {
            CutRangeData cutRange = new CutRangeData(startCutData, endCutData);
            cutRanges.add(cutRange);
        }
        // Walks backwards so that removing an entry does not shift the indices still to be
        // visited.
        for (int i = cutPoints.size() - 1; i >= 0; i--) {       //remove cut data
            CutData cp = cutPoints.get(i);
            if (cp.dateTime >= startValue && cp.dateTime <= endValue) {
                cutPoints.remove(i);
            }
        }
        // The seek bar is rescaled to the remaining first and last points, so the next selection
        // works in the shortened span.
        refreshData();
    }

    /*
    ===============================================================================================
    Save Dialog
    ===============================================================================================
     */
    public void showSaveDialog() {
        // Confirming the dialog only picks the extension; the save target is chosen later in
        // Activity_save_cutter.
        FileExtDialog dialog = new FileExtDialog();
        dialog.init(context, this, getString(R.string.SAVE), getString(R.string.OK), getString(R.string.CANCEL));
        dialog.show();
        dialog.setSelectListener((val, result) -> {
            // Saving starts only for the positive button. The text checkbox picks txt, otherwise
            // nmea.
            if (result == FileExtDialog.positiveCode) {
                boolean text = dialog.isTextChecked();
                Logger.debug(tag, "onDialogOK: ok");
                saveData(text);
            }
        });
    }

    /*
    ===============================================================================================
    public void listener
    ===============================================================================================
     */
    public void onResetCutClick() {
        Logger.debug(tag, "onBtnReset_Click: ");
        // Reload cut data from database
        cutPoints = CutterDatabase.loadCutData(context, 0, 0L);
        // cutter_tbl keeps no lastSentenceId: each point ends one sentence before the next one
        // starts, the last one at the end of the file
        for (int i = 1; i < cutPoints.size(); i++) cutPoints.get(i - 1).lastSentenceId = cutPoints.get(i).firstSentenceId - 1;
        // With firstSentenceIds 1, 50 and 120 the points get lastSentenceIds 49, 119 and
        // Long.MAX_VALUE; an empty list skips this step.
        if (!cutPoints.isEmpty()) cutPoints.get(cutPoints.size() - 1).lastSentenceId = Long.MAX_VALUE;
        // Earlier ranges referred to the list that was just replaced, so they are dropped along
        // with the cuts.
        cutRanges.clear();          //clear depending cutRangeArray
        refreshData();
    }

    /*
    ===============================================================================================
    Activity Return
    ===============================================================================================
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == REQUEST_FILE) && (resultCode == RESULT_OK)) {
            String filename = data.getStringExtra("FILENAME");
            if (filename == null) filename = "";
            if (!filename.equals("")) {        //file open successfully
                Uri uri = Uri.parse("file://" + filename);
                loadFile(filename, uri);
                return;
            }
        } else if ((requestCode == REQUEST_OPEN) && (resultCode == RESULT_OK)) {
            // REQUEST_OPEN returns a document Uri; the path derived from it is used for the title.
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // Returned Uri (to the file)
                    String uriStr = extras.getString("DOC_URI_FILE");
                    Uri uri = Uri.parse(uriStr);
                    String path = SafHelper.uriToPath(uri);
                    // Also return Document tree by user
                    String treeStr = extras.getString("TREE_URI");
                    // The tree is saved only when one is returned, and OnOpenBtn_Click passes it
                    // on the next open.
                    if (treeStr != null && !treeStr.isEmpty()) {
                        Uri treeUri = Uri.parse(treeStr);
                        app.saveTreeUri(context, treeUri);     // save permission info
                    }
                    loadFile(path, uri);
                    return;
                }
            }   //end if data
        } else if ((requestCode == ACTIVITY_SAVE) && (resultCode == RESULT_OK)) {

            // A save result without extras is ignored, and nothing is written.
            if ((data == null) || (data.getExtras() == null)) return;

            Bundle extras = data.getExtras();
            saved_uri = extras.getParcelable("m_DocUri");
            // The Uri and storage flag from the save screen start the actual cut and save.
            boolean bUseInternalStorage = extras.getBoolean("bUseInternalStorage");

            Logger.debug("ActivityResult", "ACTIVITY_SAVE: uri=" + saved_uri);
            onSaveTargetChosen(saved_uri, bUseInternalStorage);
            return;
        } else if ((requestCode == ACTIVITY_SETTING) && (resultCode == RESULT_OK)) {
            // Settings may have changed the map type, so it is applied again on return.
            applyMapType();
        }
    }

    /**
     * Refresh scale view
     */
    @Override
    public void onCameraIdle() {
        Logger.debug(tag, "onCameraIdle: ");
        // The scale depends on both zoom and latitude, because ground distance per pixel shrinks
        // away from the equator.
        CameraPosition cam = map.getCameraPosition();
        if (scaleView != null) {
            scaleView.update(cam.zoom, cam.target.latitude);
        }

    }

    /**
     * Refresh scale view
     */
    @Override
    public void onCameraMove() {
        Logger.debug(tag, "onCameraMove: ");
        CameraPosition cam = map.getCameraPosition();
        if (scaleView != null) {
            scaleView.update(cam.zoom, cam.target.latitude);
        }


    }

    /**
     * Refresh scale view
     */
    @Override
    public void onCameraMoveStarted(int reason) {
        Logger.debug(tag, "onCameraMoveStarted: ");
        CameraPosition cam = map.getCameraPosition();
        if (scaleView != null) {
            scaleView.update(cam.zoom, cam.target.latitude);
        }
    }

    @Override
    public void onClick(View v) {
        // The two checks are independent; a view matches at most one of the buttons.
        if (v == ibtnCancelCut) {
            onResetCutClick();
        }
        if (v == ibtnCut) {
            cutSelectedRange();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutter);
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);     //portrait only
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   // Screen always ON

        setTitle(getString(R.string.NMEA_CUTTER));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.NMEA_CUTTER);
        // Lets the layout draw behind the system bars.
        EdgeToEdgeHelper.setupEdgeToEdge(this);     //edge to edge

        // Intercept Back pressed to override BACK button functionality
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                confirm_exit();
            }
        });

        // The application object must be set before loadSettings and before any file or map-type
        // call that reads from it.
        app = (Myapp) getApplicationContext();
        bindViews();
        app.loadSettings(this, context);
        // The cutter database is reset at each creation, before any file is loaded.
        CutterDatabase.resetDatabase(context);

        // init Gmap
        MapsInitializer.initialize(getApplicationContext());
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives asynchronously; until then map is null and applyMapType does nothing.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                //center at US
                CameraPosition cameraPosition = new CameraPosition.Builder().target(center).zoom(0).build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                // With no track drawn yet this removes nothing from the map.
                clear_track();

                googleMap.setOnCameraMoveListener(Activity_cutter.this);
                googleMap.setOnCameraIdleListener(Activity_cutter.this);
                // Settings were loaded before the map existed, so the stored type is applied once
                // the map is available.
                applyMapType();
            }
        });

        setRangeColor();

        //progress dialog
        progressDialog = new ProgressDialog(context);

        //set up seek bar ranged data
        seekBarData = new SeekBarData();

        // Get seekbarRange change listener
        seekbarRange.setOnSeekBarRangedChangeListener(new SeekBarRangedView.OnSeekBarRangedChangeListener() {
            @Override
            public void onChanged(SeekBarRangedView sbrv, double minMapToValue, double maxMapToValue) {

            }

            @Override
            public void onChanging(SeekBarRangedView sbrv, double minMapToValue, double maxMapToValue) {
                Logger.debug(tag, "onChanging: " + String.format("%.1f", minMapToValue) + "," + String.format("%.1f", maxMapToValue));
                // Only onChanging is used, so the labels and highlighted track update while the
                // thumbs move; onChanged does nothing.
                onRangeChanged(minMapToValue, maxMapToValue);
            }
        });

        // Sets the labels before any file is loaded.
        updateRangeLabels();        //empty label
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_cutter, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Settings are saved and both cutter.db tables emptied so the next session starts with no
        // leftover sentences or cut points.
        app.saveSettings(this, context);
        app.clearPending();
        //Clear databases
        TableOps.clearTable(context, "cutter.db", "sentence");
        TableOps.clearTable(context, "cutter.db", "cutter_tbl");
        super.onDestroy();

        dismissProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_done:
                showSaveDialog();
                return true;
            case R.id.menu_open:
                // OnOpenBtn_Click never reads its view argument, so null is passed.
                OnOpenBtn_Click(null);
                return true;
            case R.id.menu_about:
                AppLinks.openInfo(context);
                return true;
            case R.id.menu_setting:
                openSettings();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Tables are ensured on every resume, after onCreate has reset the database.
        CutterDatabase.createTables(context);       // make sure table is created
    }

    /**
     * Refresh seek bar and text label.
     * List of cutData is updated.
     */
    public void refreshData() {
        Logger.warning(tag, "post_LoadFile_Handler( ) ");
        clear_track();
        // Fewer than two points cannot form a time span, so the bar is reset instead of given a
        // range.
        if (cutPoints.size() < 2) {     //clear
            seekBarData.reset();
        } else {
            CutData cd_first = cutPoints.get(0);
            CutData cd_last = cutPoints.get(cutPoints.size() - 1);
            seekBarData.setRange(cd_first.dateTime, cd_last.dateTime);
            Logger.debug(tag, "post_LoadFile_Handler: start= " + DateUtils.formatTimestamp(cd_first.dateTime));
            Logger.debug(tag, "post_LoadFile_Handler: end= " + DateUtils.formatTimestamp(cd_last.dateTime));
        }
        // The seek bar takes the percentages computed by seekBarData, not raw times.
        seekbarRange.setSelectedMinValue(seekBarData.startPercent);
        seekbarRange.setSelectedMaxValue(seekBarData.endPercent);
        updateRangeLabels();

        // Both tracks are drawn from the updated cutPoints and selection.
        drawFullTrack();
        drawRangeTrack();
    }

    /**
     * Cut and save data after Uri is obtained.
     *
     * @param uri             Save target uri.
     * @param useInternalStor Whether internal storage is used.
     */
    public void onSaveTargetChosen(Uri uri, boolean useInternalStor) {
        saved_uri = uri;
        useInternalStorage = useInternalStor;

        // With no stored sentences or fewer than two points the save returns without any message.
        int before_cnt = TableOps.countRows(context, "cutter.db", "sentence", "");
        if (before_cnt == 0 || cutPoints.size() < 2) return;

        // The first and last remaining points bound the track handed to the save task together
        // with the removed ranges.
        CutData track_start = cutPoints.get(0);
        CutData track_end = cutPoints.get(cutPoints.size() - 1);

        for (int i = 0; i < cutRanges.size(); i++) {
            CutRangeData cr = cutRanges.get(i);
            Logger.debug(tag, "cutRangeArray[" + i + "] id(" + cr.start.firstSentenceId + "," + cr.end.firstSentenceId + ")");
        }
        // The task reports completion or failure through uiHandler with arg1 1001.
        new NmeaSaveTask(context, this, progressDialog, uiHandler, track_start, track_end, saved_uri, cutRanges).execute("");
    }

    /**
     * FILE SAVE
     */
    public void saveData(boolean textfileFormat) {
        // The flag from the dialog picks the extension: true gives "txt", false gives "nmea".
        if (textfileFormat)     //save as text
            save_extension = "txt";
        else
            save_extension = "nmea";        //save as nmea

        // check for sentence table == 0 means no data
        int count = TableOps.countRows(context, "cutter.db", "sentence", "");

        // An empty sentence table means no file was loaded or it held no data, so the user is told
        // and nothing more happens.
        if (count == 0) {
            MessageDialog.show(context, context.getString(R.string.app_name), context.getString(R.string.NO_DATA_TO_SAVE));
            return;
        }

        if (!FileUtils.isExternalStorageMounted()) {
            Toast.makeText(context, context.getString(R.string.SDCardNotFound), Toast.LENGTH_LONG).show();
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("KEY_FILE_EXT", save_extension);        //set file extension to save.
        // The extension goes to the save screen, whose result returns as ACTIVITY_SAVE.
        startActivityForResult(new Intent(context, Activity_save_cutter.class).putExtras(bundle), ACTIVITY_SAVE);
    }

    /**
     * Apply map type according to settings
     */
    public void applyMapType() {
        // Index 0 gives normal, 1 terrain, 2 satellite, and any other value normal; without a map
        // nothing is changed.
        int mapTypeIndex = app.getMapTypeIndex();
        if (map != null) {
            switch (mapTypeIndex) {
                case 0:
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
                case 1:
                    map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    break;
                case 2:
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                default:
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
            }
        }
    }

    /**
     * Used to handle async task
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.arg1) {
                    case 1000:      // file loaded
                        Logger.warning(tag, "Async read nmea");
                        // arg2 set: the file could not be read, and obj carries the error text.
                        if (msg.arg2 != 0) {
                            MessageDialog.show(context, getString(R.string.ERROR), (String) msg.obj);
                            // Clearing obj keeps the error text from being cast to a list, so a
                            // failed load leaves an empty cutPoints.
                            msg.obj = null;
                        }
                        if (msg.obj != null) {
                            cutPoints = (ArrayList<CutData>) msg.obj;
                        } else {
                            cutPoints = new ArrayList<>();      //set to empty
                        }
                        // reset data
                        cutRanges.clear();
                        refreshData();
                        break;
                    case 1001:      // file saved
                        Logger.warning(tag, "Async save NMEA");
                        // On success the MediaStore refresh runs through message 1002 after a
                        // delay; on failure the error text is shown only if one was sent.
                        if (msg.arg2 == 0) {        //successful
                            scheduleMediaUpdate();
                        } else {
                            if (msg.obj != null) {
                                String s = (String) msg.obj;
                                MessageDialog.show(context, getString(R.string.ERROR), s);
                            }
                        }
                        break;
                    case 1002:      // update MediaStore
                        updateMediaStore();
                        break;
                    // Writes the stored fileSize for fullPath and then reports completion.
                    case 1003:      // update file size
                        Logger.warning(tag, String.format("Path=%s, filesize=%d", fullPath, fileSize));
                        SafHelper.updateFileSize(context, fullPath, fileSize);
                        MessageDialog.show(context, getString(R.string.MESSAGE), getString(R.string.SAVE_COMPLETED));
                        break;
                }
            }
        }
    };

    /**
     * Schedule a delayed MediaStore refresh after file save.
     */
    public void scheduleMediaUpdate() {
        Message msg = new Message();
        msg.arg1 = 1002;
        // The refresh is posted 250 ms later on the same handler, which then calls
        // updateMediaStore.
        uiHandler.sendMessageDelayed(msg, 250);
    }

    /*
    ===============================================================================================
    GOOGLE MAP
    ===============================================================================================
     */
    public void drawFullTrack() {
        PolylineOptions line;
        MyLatLng mylatlng = new MyLatLng(0, 0);

        app.getLatLngCount();

        //draw new data
        if (cutPoints.size() == 0) return;

        // The previous polyline is removed before a new one is added.
        if (fullTrack != null) {
            fullTrack.remove();
        }

        line = new PolylineOptions();
        line.width(20);
        line.color(0xFF139E9C);

        LatLngBounds.Builder bd = new LatLngBounds.Builder();
        for (int i = 0; i < cutPoints.size(); i++) {
            CutData cd = cutPoints.get(i);
            if (cd.latitudeE7 == CutData.noPosition) continue;      // cut made before the first fix
            mylatlng = new MyLatLng(cd.latitudeE7, cd.longitudeE7);
            // Coordinates are stored as degrees times 1e7, so 473456789 becomes 47.3456789
            // degrees.
            line.add(new LatLng(mylatlng.latitudeE7 / 1e7, mylatlng.longitudeE7 / 1e7));

            bd.include(new LatLng(mylatlng.latitudeE7 / 1e7, mylatlng.longitudeE7 / 1e7));
        }
        fullTrack = map.addPolyline(line);
        if (fullTrack.getPoints().isEmpty()) return;       // no fix in the file: nothing to frame

        //center the track
        LatLngBounds bounds = bd.build();
        // The camera frames the whole track with 50 pixels of padding.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
    }

    public void drawRangeTrack() {
        PolylineOptions line;
        MyLatLng mylatlng = new MyLatLng(0, 0);


        //draw new data
        if (cutPoints.size() == 0) return;

        if (rangeTrack != null) {
            rangeTrack.remove();
        }

        line = new PolylineOptions();
        line.width(20);
        // The selection color comes from resources so it can be set apart from the full track's
        // fixed color.
        line.color(ResourcesCompat.getColor(getResources(), R.color.SEL_POLYLINE, null));

        // Current selection as times, derived by seekBarData from the thumb percentages.
        long start = seekBarData.getStartValue();
        long end = seekBarData.getEndValue();
        for (int i = 0; i < cutPoints.size(); i++) {
            CutData cd = cutPoints.get(i);
            // Uses the same inclusive time test as cutSelectedRange, so the highlighted line
            // shows exactly the points a cut would remove.
            if (cd.dateTime >= start && cd.dateTime <= end && cd.latitudeE7 != CutData.noPosition) {
                mylatlng = new MyLatLng(cd.latitudeE7, cd.longitudeE7);
                line.add(new LatLng(mylatlng.latitudeE7 / 1e7, mylatlng.longitudeE7 / 1e7));
            }
        }
        // The polyline is added even when no point lies in the selection, so rangeTrack is never
        // null after drawing.
        rangeTrack = map.addPolyline(line);

    }

    /**
     * Update both labels and draw range track.
     *
     * @param startPercent Start percentage.
     * @param endPercent   End percentage.
     */
    void onRangeChanged(double startPercent, double endPercent) {
        Logger.debug(tag, "update_range_handler: " + startPercent + "~" + (endPercent));
        // The values are narrowed to float before seekBarData turns the percentages into times.
        // The labels and the highlighted track then follow the new selection.
        seekBarData.setPercentRange((float) startPercent, (float) endPercent);  //update values
        updateRangeLabels();
        drawRangeTrack();
    }
}
