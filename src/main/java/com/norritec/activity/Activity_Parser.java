/*
 * Plays back a recorded NMEA log on screen. A background task loads the picked file into the
 * sentence table of a local database. A one-second timer then reads batches of rows from a moving
 * offset, parses each sentence and sends the result to six configurable readout slots and a map
 * track. The UI handlers and PlaybackTask share playback state through total_cnt, nmea_array_idx,
 * db_offset and isPlayTaskSchedule, and a db_offset of -1 means no position is set. The readout
 * layout (three rows of two slots) and the show/hide flags are held by the Myapp object; they are
 * copied in at creation and written back on destroy.
 */
package com.norritec.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.norritec.data.GPSShowItemsData;
import com.norritec.data.MyLatLng;
import com.norritec.data.NMEAData;
import com.norritec.fm.fileManager_activity;
import com.norritec.fm_saf.Activity_SAF_fm;
import com.norritec.fm_saf.SafUtil;
import com.norritec.misc.DialogUtil;
import com.norritec.misc.PathUtil;
import com.norritec.misc.MediaScanner;
import com.norritec.misc.StorageHelper;
import com.norritec.misc.TimeUtils;
import com.norritec.misc.ProChecker;
import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;
import common.util.db.DatabaseHelper;
import common.util.db.NmeaReader;
import common.util.about.AppInfoHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Activity_Parser extends AppCompatActivity implements
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraIdleListener {
    Context context = this;
    Myapp app;
    private com.google.android.gms.maps.GoogleMap map;
    /**
     * Initial camera target used once the map is ready, shown at zoom 0 so the whole world fits
     * before any track exists.
     */
    private LatLng centerMap = new LatLng(39, -100);
    /**
     * The marker at the newest track point and the polyline through all points; drawTrack replaces
     * both on every redraw, and reset removes them when a polyline exists.
     */
    Marker marker = null;
    Polyline mapPolyline = null;
    private MapScaleView mMapScaleView;
    /**
     * Holds the last stored track point so handleData can compare it with the new fix and skip
     * consecutive duplicates.
     */
    MyLatLng tmpLatlng;

    //================== File loading ===================================

    private static final int REQUEST_OPEN_FILE = 3;
    /**
     * Row limit for the free version: onFileLoaded refuses playback of a file with this many rows
     * or more unless ProChecker reports the paid version.
     */
    private static final int MAX_PRO = 9999;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
     * returning screens apart.
     */
    private static final int REQUEST_SETTING = 1;
    private static final int REQUEST_SAVE_DATA = 2;
    private static final int REQUEST_READ_FILE_SAF = 4;

    //================ Top Text Layout and items ==============================
    TextView tv1_top, tv1_btm, tv2_top, tv2_btm, tv3_top, tv3_btm;
    TextView tv4_top, tv4_btm, tv5_top, tv5_btm, tv6_top, tv6_btm;

    //================ Play Button Layout (seek Bar + play button ) ==============================
    int total_cnt = 0, nmea_array_idx = 0, tick_cnt = 0;
    TextView tv_nmea, tv_count, tv_playbackspeed;
    ImageButton ibtn_play, ibtn_stop;
    SeekBar seekBar1;
    /**
     * The Timer is replaced on every restart because a cancelled java.util.Timer cannot schedule
     * again, and a TimerTask cannot be scheduled twice, so pb_task is recreated with it.
     */
    Handler handler = new Handler();
    Timer timer = new Timer();
    PlaybackTask pb_task = new PlaybackTask();

    /**
     * isPlaying only drives the play/pause icon, while isPlayTaskSchedule decides whether ticks do
     * work; the two are updated separately, so each handler below sets both.
     */
    boolean isPlaying = false;
    boolean isPlayTaskSchedule = false;

    //=============== Item Layout  ====================
    int[] ll_item_type = {0, 0, 0, 0, 0, 0};
    boolean[] lineVisible = {false, false, false};

    // ==========   NMEA parser variables ================
    int tmpDay, tmpMonth, tmpYear;
    /**
     * Epoch milliseconds of the first and latest timestamps that have both time and date, used for
     * the duration slot; 0 means not yet seen.
     */
    long nmea_time_start = 0, nmea_time_end = 0;
    /**
     * Row offset in the sentence table where the next playback batch starts; -1 means playback is
     * stopped or not started, and the tick and stop handlers return early on it.
     */
    long db_offset = -1;
    boolean is_time_valid = false, is_date_valid = false;

    //================ others =================
    int show_hide_flags;    //para from setting activity
    LinearLayout ll_nmea;

    //============== database ==============================================================================

    ArrayList<String> nmeaArrayList = new ArrayList<>();
    Uri docUri = null;

    //========================= Application Entry Point ======================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before setControlsVisible and applyShowHide run, since both dereference
        // the bound fields; preferences are loaded before getShowHideFlags and loadSettings read
        // them from the app object.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parser);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.NMEA_PARSER);

        app = (Myapp) getApplication();
        // The app folder is created only when StorageHelper reports external storage ready, so
        // startup does not fail without storage.
        if (StorageHelper.isStorageReady()) {
            StorageHelper.createFolder("NMEA_Tool");
        }

        app = (Myapp) context.getApplicationContext();
        bindView();

        setupExtras();
        setControlsVisible(false);

        app.loadPreferences(this, context);
        show_hide_flags = app.getShowHideFlags();
        applyShowHide(show_hide_flags);

        loadSettings();
        updateLineVisibility();

        // Progress 0 to 99 maps to a playback multiplier of 1 to 100 sentences per tick (see
        // getSpeedMultiplier).
        seekBar1.setMax(99);
        seekBar1.setProgress(0);
        MapsInitializer.initialize(getApplicationContext());

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // The map arrives asynchronously; map stays null until this callback runs, which is why
        // updateMapType checks for null and reset is called again here to clear the track on the
        // fresh map.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                CameraPosition cameraPosition = new CameraPosition.Builder().target(centerMap).zoom(0).build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                reset();

                // Only the move and idle listeners are registered here, so the scale view follows
                // the camera during and after each pan or zoom.
                googleMap.setOnCameraMoveListener(Activity_Parser.this);
                googleMap.setOnCameraIdleListener(Activity_Parser.this);

                updateMapType();
            }
        });

        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String strMult = getSpeedLabel(progress);
                tv_playbackspeed.setText(strMult);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Marks that no playback position exists yet, so the stop button does nothing until play
        // has been pressed.
        db_offset = -1;
    }

    private void setupExtras() {
    }

    public void bindView() {
        tv_nmea = (TextView) findViewById(R.id.tv_nmea);
        tv_nmea.setMovementMethod(new ScrollingMovementMethod());
        seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_playbackspeed = (TextView) findViewById(R.id.tv_playbackspeed);
        ibtn_play = (ImageButton) findViewById(R.id.ibtn_play);
        ibtn_stop = (ImageButton) findViewById(R.id.ibtn_stop);

        // The row and slot arrays are field initialisers declared at the end of the class; they
        // are already allocated when bindView runs from onCreate.
        lineLayouts[0] = (LinearLayout) findViewById(R.id.ll_line0);
        lineLayouts[1] = (LinearLayout) findViewById(R.id.ll_line1);
        lineLayouts[2] = (LinearLayout) findViewById(R.id.ll_line2);

        itemLayouts[0] = (LinearLayout) findViewById(R.id.ll_item1);
        itemLayouts[1] = (LinearLayout) findViewById(R.id.ll_item2);
        itemLayouts[2] = (LinearLayout) findViewById(R.id.ll_item3);
        itemLayouts[3] = (LinearLayout) findViewById(R.id.ll_item4);
        itemLayouts[4] = (LinearLayout) findViewById(R.id.ll_item5);
        itemLayouts[5] = (LinearLayout) findViewById(R.id.ll_item6);

        tv1_top = (TextView) findViewById(R.id.tv1_top);
        tv1_btm = (TextView) findViewById(R.id.tv1_btm);
        tv2_top = (TextView) findViewById(R.id.tv2_top);
        tv2_btm = (TextView) findViewById(R.id.tv2_btm);
        tv3_top = (TextView) findViewById(R.id.tv3_top);
        tv3_btm = (TextView) findViewById(R.id.tv3_btm);
        tv4_top = (TextView) findViewById(R.id.tv4_top);
        tv4_btm = (TextView) findViewById(R.id.tv4_btm);
        tv5_top = (TextView) findViewById(R.id.tv5_top);
        tv5_btm = (TextView) findViewById(R.id.tv5_btm);
        tv6_top = (TextView) findViewById(R.id.tv6_top);
        tv6_btm = (TextView) findViewById(R.id.tv6_btm);

        ll_nmea = (LinearLayout) findViewById(R.id.nmea_layout);
        mMapScaleView = (MapScaleView) findViewById(R.id.scaleView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu actions: add shows the next hidden row of slots, setting opens the settings screen
        // for a result, about shows the app info dialog; other items go to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_add:
                addItem();
                break;
            case R.id.menu_setting:
                openSettings(context);
                break;
            case R.id.menu_about:
                AppInfoHelper.showAbout(context);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Slot types and row visibility are copied into the app object first, so the
        // savePreferences call after it persists the current layout.
        saveSettings();
        app.savePreferences(this, context);
        app.release();

        // Both the timer and its task are cancelled so no tick is posted to the UI thread after
        // the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        pb_task.cancel();
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Clears the parsed state for a new run: counters, NMEA text, map overlays, stored track, slot
     * texts and the recorded start and end times. Callers that want to keep the row count save
     * total_cnt first and put it back afterwards, since this zeroes it.
     */
    public void reset() {
        total_cnt = 0;
        total_line = 0;
        tv_nmea.setText("");

        // The map is only touched when a polyline exists; that also guarantees the map has been
        // set, because polylines are only drawn after onMapReady.
        if (mapPolyline != null) {

            map.clear();
            marker.remove();
            mapPolyline.remove();
            mapPolyline = null;
            marker = null;
        }

        app.clearTrack();

        nmea_array_idx = 0;
        tv_count.setText(nmea_array_idx + " / " + total_cnt);

        refreshAllItems();

        nmea_time_start = 0;
        nmea_time_end = 0;
        is_time_valid = false;
        is_date_valid = false;
    }

    /**
     * Copies the three row flags and six slot types into app.gpsShowItems; loadSettings performs
     * the reverse copy with the same fixed sizes.
     */
    public void saveSettings() {
        for (int i = 0; i < 3; i++) {
            app.gpsShowItems.lineVisible[i] = lineVisible[i];
        }

        for (int i = 0; i < 6; i++) {
            app.gpsShowItems.itemTypes[i] = ll_item_type[i];
        }
    }

    public void loadSettings() {
        GPSShowItemsData n = app.gpsShowItems;
        for (int i = 0; i < 3; i++) {
            lineVisible[i] = n.lineVisible[i];
        }
        for (int i = 0; i < 6; i++) {
            ll_item_type[i] = n.itemTypes[i];
        }
    }

    /**
     * Sentences that Myapp.parseNmea reports with a non-zero errorCode are dropped silently; only
     * clean ones update the slots and the track.
     */
    public void processSentence(String sentence) {

        NMEAData nmea = app.parseNmea(context, sentence);

        // sentence is OK
        if (nmea.errorCode == 0) {
            handleData(nmea);
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside; OK stops playback and clears state
     * through OnStopBtn_Click before finishing, Cancel keeps the activity open.
     */
    public void confirmExit() {
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.NMEA_PARSER))
                .setIcon(R.drawable.ic_launcher)
                .setMessage(getString(R.string.EXIT_PROGRAM))
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OnStopBtn_Click(null);
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false).show();
    }

    //========================= Click Events ====================================================================

    public void setItemType(int item_idx, int type) {
        // Indexes outside 0 to 5 are ignored; a valid change writes the type and shows the new
        // type's placeholder until the next sentence fills it.
        if ((item_idx < 0) || (item_idx >= 6)) {
            return;
        }

        ll_item_type[item_idx] = type;
        resetItemView(item_idx);
    }

    public void setLineVisible(int idx, boolean is_visible) {
        lineVisible[idx] = is_visible;
    }

    /**
     * Makes the first hidden row visible, scanning rows 0, 1, 2 in order; when all three are shown
     * nothing changes.
     */
    public void addItem() {
        // show first available item
        for (int i = 0; i < 3; i++) {
            if (lineVisible[i] == false) {
                lineVisible[i] = true;
                break;
            }
        }
        updateLineVisibility();
    }

    /**
     * Layout click handlers for the six slots, each opening the type dialog for its zero-based
     * slot index.
     */
    public void OnLL_Item1_Click(View view) {
        showItemDialog(0);
    }

    public void OnLL_Item2_Click(View view) {
        showItemDialog(1);
    }

    public void OnLL_Item3_Click(View view) {
        showItemDialog(2);
    }

    public void OnLL_Item4_Click(View view) {
        showItemDialog(3);
    }

    public void OnLL_Item5_Click(View view) {
        showItemDialog(4);
    }

    public void OnLL_Item6_Click(View view) {
        showItemDialog(5);
    }

    public void OnOpenBtn_Click(View view) {
        // Below API 21 a file-manager activity is used with a path-based bundle; from API 21 on, a
        // picker based on the Storage Access Framework is opened with the last granted tree URI,
        // or an empty string when none is stored.
        if (Build.VERSION.SDK_INT < 21) {
            Intent intent = new Intent(context, fileManager_activity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("TYPE", 2);
            bundle.putString("FILTER", "txt,nmea");

            String lastfile_path = app.getLastFilePath();
            // With no remembered file the picker starts in the default folder with FLAG 1;
            // otherwise it opens at the last file with FLAG 0.
            if (lastfile_path.length() == 0) {
                bundle.putString("DEF_FILE_OR_PATH", Myapp.getDefaultPath());
                bundle.putInt("FLAG", 1);
            } else {
                bundle.putString("DEF_FILE_OR_PATH", lastfile_path);
                bundle.putInt("FLAG", 0);
            }
            bundle.putInt("APP_ICON_ID", R.drawable.ic_launcher);
            bundle.putString("APP_NAME", context.getResources().getString(R.string.app_name));
            bundle.putString("SDCARD_FOLDER", "NMEA_Tool");
            bundle.putBoolean("HideLocationSpinner", true);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_OPEN_FILE);
        } else {
            Bundle bundle = new Bundle();
            String[] filter_list = {"txt", "nmea"};

            bundle.putString("APPNAME", getString(R.string.NMEA_PARSER));
            bundle.putInt("ICON", R.drawable.ic_launcher);
            bundle.putInt("TYPE", 2);
            bundle.putStringArray("FILTER", filter_list);
            Uri tree_uri = app.getTreeUri(context);
            String tree_uri_str = (tree_uri == null) ? "" : tree_uri.toString();
            bundle.putString("TREE_URI", tree_uri_str);
            Intent intent = new Intent(context, Activity_SAF_fm.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_READ_FILE_SAF);
        }
    }

    public void OnPlayBtn_Click(View view) {
        // Without loaded rows there is nothing to play, so a message is shown and no playback
        // state changes.
        if (total_cnt == 0) {
            DialogUtil.showMessage(context, getString(R.string.app_name), getString(R.string.NO_NMEA_DATA));
            return;
        }
        // The icon is chosen from the state before the toggle: a playing state gets the play icon,
        // a paused or idle state gets the pause icon.
        ibtn_play.setImageResource((isPlaying) ? R.drawable.ic_menu_play_clip : R.drawable.ic_menu_pause);
        isPlaying = !isPlaying;

        // Pressing play after the last row restarts from row 0. reset wipes total_cnt, so it is
        // saved and restored. No new timer is scheduled here because the finished run's timer is
        // still ticking (PlaybackTask does not cancel it at the end), so setting the offset and
        // flag lets the next tick resume.
        if ((nmea_array_idx < 0) || (nmea_array_idx >= total_cnt)) {
            int tmp_cnt = total_cnt;
            reset();
            total_cnt = tmp_cnt;
            nmea_array_idx = 0;
            db_offset = 0;
            isPlayTaskSchedule = true;
            return;
        }

        // First start after a load or stop: playback begins at the first database row.
        if (db_offset == -1) {
            db_offset = 0;
        }

        // Toggles between running and paused. Pausing cancels the timer but keeps db_offset and
        // nmea_array_idx, so the next press continues from the same row with a new timer and task.
        if (isPlayTaskSchedule == false) {
            isPlayTaskSchedule = true;
            // The timer replaced here is cancelled so its thread ends.
            timer.cancel();
            timer = new Timer();
            pb_task = new PlaybackTask();

            // scheduling the task at interval
            timer.scheduleAtFixedRate(pb_task, 1000, 1000);
        } else {
            isPlayTaskSchedule = false;
            timer.cancel();
            pb_task.cancel();
        }
    }

    public void OnStopBtn_Click(View view) {
        // Nothing has started since the last stop or load, so there is nothing to undo.
        if (db_offset == -1) {
            return;
        }
        db_offset = -1;

        if (isPlayTaskSchedule == true) {

            timer.cancel();
            pb_task.cancel();
            isPlayTaskSchedule = false;
        }

        // button image update
        ibtn_play.setImageResource(R.drawable.ic_menu_play_clip);
        isPlaying=false;
        // Stopping rewinds to row 0 while keeping the loaded file's row count, so play can start
        // again without reloading.
        int tmp_cnt = total_cnt;
        reset();
        total_cnt = tmp_cnt;
        nmeaArrayList.clear();
    }

    //========================== View Update ==================================

    public void updateViews(NMEAData nmea) {
        TextView[] tv = {tv1_top, tv2_top, tv3_top, tv4_top, tv5_top, tv6_top};
        TextView[] tv_btm = {tv1_btm, tv2_btm, tv3_btm, tv4_btm, tv5_btm, tv6_btm};

        // Start and end times feed the duration slot (case 1), so they are recorded whether or not
        // a slot shows the date. Hour 0 is treated as no time. The first usable timestamp fixes
        // the start; each later one moves the end.
        if ((nmea.flags & 0x40) == 0x40 && nmea.hour != 0) {
            is_time_valid = true;
        }
        if ((nmea.flags & 0x1) == 0x1) {
            is_date_valid = true;
        }
        if ((is_time_valid == true) && (is_date_valid == true)) {
            if (nmea.hour != 0) {
                if (nmea_time_start == 0) {
                    nmea_time_start = TimeUtils.toMillis(nmea.hour, nmea.minute, nmea.second, nmea.day, nmea.month, nmea.year);
                } else {
                    nmea_time_end = TimeUtils.toMillis(nmea.hour, nmea.minute, nmea.second, nmea.day, nmea.month, nmea.year);
                }
            }
        }

        // Each slot is filled according to its type; values only change when the sentence carries
        // the matching flag bit, so a slot keeps its last value across sentences without that
        // field.
        for (int i = 0; i < 6; i++) {
            switch (ll_item_type[i]) {
                case 0:
                    if ((nmea.flags & 0x40) == 0x40) {
                        // Time is formatted with the date kept from an earlier sentence, because
                        // the date fields are stored below only after this line.
                        String strTime = TimeUtils.formatTime(nmea.hour, nmea.minute, nmea.second, tmpDay, tmpMonth, tmpYear, app.isLocalTime());
                        tv[i].setText(strTime);
                    }
                    if ((nmea.flags & 0x1) == 0x1) {
                        String strTimezone = (app.isLocalTime()) ? "" : " (UTC)";
                        tv_btm[i].setText(TimeUtils.formatDate(2016, 7, 1, nmea.day, nmea.month, nmea.year, app.isLocalTime()) + strTimezone);
                        tmpDay = nmea.day;
                        tmpMonth = nmea.month;
                        tmpYear = nmea.year;
                    }
                    break;
                case 1:
                    if (nmea_time_end == 0) {
                        break;
                    }

                    // Elapsed whole seconds split into h:m:s, for example start 12:00:00 and end
                    // 13:02:05 give 3725 s, so hr 1, rem 125, min 2, sec 5 and the text
                    // "01:02:05". Until a second timestamp arrives the reset text "00:00:00"
                    // stays.
                    int diff_sec = (int) ((double) (nmea_time_end - nmea_time_start) / 1000);
                    int hr = diff_sec / 3600;
                    int rem = diff_sec - (hr * 3600);
                    int min = (int) ((double) rem / 60);
                    int sec = rem - (min * 60);
                    tv[i].setText(getString(R.string.DURATION));
                    tv_btm[i].setText(String.format("%02d:%02d:%02d", hr, min, sec));

                    break;
                case 2:
                    // Latitude goes in the top text and longitude in the bottom, each shown only
                    // when its own bit is set.
                    if ((nmea.flags & 0x2) == 0x2) {
                        tv[i].setText(nmea.getLatitudeText());
                    }
                    if ((nmea.flags & 0x4) == 0x4) {
                        tv_btm[i].setText(nmea.getLongitudeText());
                    }
                    break;
                case 3:
                    if ((nmea.flags & 0x20) == 0x20) {
                        tv[i].setText(getString(R.string.ALTITUDE));
                        tv_btm[i].setText(nmea.getAltitudeText(true));
                    }
                    break;
                case 5:
                    // When a sentence has both the satellite count (0x10) and fix type (0x800)
                    // bits set, the fix-type text is written last and replaces the count in the
                    // bottom line.
                    tv[i].setText(getString(R.string.SAT));
                    if ((nmea.flags & 0x10) == 0x10) {
                        tv_btm[i].setText(String.format("%d", nmea.satellites));
                    }
                    if ((nmea.flags & 0x800) == 0x800) {
                        String tmp;
                        if (nmea.fixType == 2) {
                            tmp = "2D fix";
                        } else if (nmea.fixType == 3) {
                            tmp = "3D fix";
                        } else {
                            tmp = "No fix";
                        }
                        tv_btm[i].setText(tmp);
                    }
                    break;
                case 4:
                    if ((nmea.flags & 0x100) == 0x100) {
                        tv[i].setText(getString(R.string.COMPASS));
                        tv_btm[i].setText(String.format("%.1f°", nmea.direction));
                    }
                    break;
                case 8:
                    if ((nmea.flags & 0x80) == 0x80) {
                        tv[i].setText(getString(R.string.SPEED));
                        tv_btm[i].setText(nmea.getSpeedText(true));
                    }
                    break;
                case 7:
                    if ((nmea.flags & 0x200) == 0x200) {
                        tv[i].setText("HDOP");
                        tv_btm[i].setText(String.format("%.1f", nmea.hdop));
                    }
                    break;
                case 6:
                    if ((nmea.flags & 0x400) == 0x400) {
                        tv[i].setText("PDOP");
                        tv_btm[i].setText(String.format("%.1f", nmea.pdop));
                    }
                    break;
            }
        }
    }

    public void handleData(NMEAData nmea) {
        updateViews(nmea);

        // only when both coordinates are valid
        if (((nmea.flags & 0x2) == 0x2) &&
                ((nmea.flags & 0x4) == 0x4)) {

            int idx = app.getTrackCount();
            MyLatLng latlng = new MyLatLng(nmea.lat, nmea.lng);
            if (idx == 0) {
                app.addTrackPoint(latlng);
                drawTrack();
            } else {
                tmpLatlng = app.getTrackPoint(idx - 1);
                if ((tmpLatlng.lat != latlng.lat) || (tmpLatlng.lng != latlng.lng)) {
                    app.addTrackPoint(latlng);
                    drawTrack();
                }
            }
        }
    }

    /**
     * Builds a dialog of nine radio buttons whose position equals the slot type, pre-checks the
     * current type, and on Change writes the checked position back through setItemType.
     */
    public void showItemDialog(final int item_idx) {
        AlertDialog.Builder builder = null;

        // get layout inflater
        LayoutInflater inflater = getLayoutInflater();
        View mv = inflater.inflate(R.layout.dialog_display_items, null);
        builder = new AlertDialog.Builder(context);
        builder.setView(mv);
        final RadioGroup group = (RadioGroup) mv.findViewById(R.id.radioGroup1);
        RadioButton[] rb = new RadioButton[9];
        int[] rb_id = {R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5, R.id.radio6, R.id.radio7, R.id.radio8};
        for (int i = 0; i < 9; i++) {
            rb[i] = (RadioButton) mv.findViewById(rb_id[i]);
        }

        // radio button check
        int item_type = ll_item_type[item_idx];
        switch (item_type) {
            case 0:
                rb[0].setChecked(true);
                break;
            case 1:
                rb[1].setChecked(true);
                break;
            case 2:
                rb[2].setChecked(true);
                break;
            case 3:
                rb[3].setChecked(true);
                break;
            case 4:
                rb[4].setChecked(true);
                break;
            case 5:
                rb[5].setChecked(true);
                break;
            case 6:
                rb[6].setChecked(true);
                break;
            case 7:
                rb[7].setChecked(true);
                break;
            case 8:
                rb[8].setChecked(true);
                break;
        }

        builder.setPositiveButton(getString(R.string.CHANGE), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                int n_id = group.getCheckedRadioButtonId();
                // Falls back to type 0 when no known radio button is checked.
                int new_type = 0;
                switch (n_id) {
                    case R.id.radio0:
                        new_type = 0;
                        break;
                    case R.id.radio1:
                        new_type = 1;
                        break;
                    case R.id.radio2:
                        new_type = 2;
                        break;
                    case R.id.radio3:
                        new_type = 3;
                        break;
                    case R.id.radio4:
                        new_type = 4;
                        break;
                    case R.id.radio5:
                        new_type = 5;
                        break;
                    case R.id.radio6:
                        new_type = 6;
                        break;
                    case R.id.radio7:
                        new_type = 7;
                        break;
                    case R.id.radio8:
                        new_type = 8;
                        break;
                }
                setItemType(item_idx, new_type);
            }
        });

        builder.setNegativeButton(getString(R.string.DELETE), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // Two slots share a row, so the slot index halved gives the row to hide, for
                // example slot 3 lies in row 1. Hiding a row leaves both slots' types unchanged.
                int ll_idx = item_idx / 2;
                Log.v("nmea", "gps item idx=" + item_idx + " , ll_row=" + ll_idx);
                setLineVisible(ll_idx, false);
                updateLineVisibility();
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
    }

    public void showProMessage() {
        // The message text is built from the app name and the MAX_PRO limit; the Pro button hands
        // over to AppInfoHelper to open the paid version.
        String message = getString(R.string.app_name) + " reaches max " + MAX_PRO;

        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.app_name))
                .setIcon(R.drawable.ic_launcher)
                .setMessage(message + " data points.\r\n\r\nIf you like this app, please purchase the Pro version\r\n" +
                        "- no Ads\r\n- no limitation\r\n\r\n")
                .setPositiveButton(getString(R.string.Pro), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppInfoHelper.openProVersion(context);
                    }
                })
                .setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false).show();
    }

    /**
     * Rows are shown or removed from layout by their lineVisible flags; GONE frees the space, so
     * the remaining rows close up.
     */
    public void updateLineVisibility() {
        for (int i = 0; i < 3; i++) {
            if (lineVisible[i] == true) {
                lineLayouts[i].setVisibility(View.VISIBLE);
            } else {
                lineLayouts[i].setVisibility(View.GONE);
            }
        }
    }

    public void refreshAllItems() {
        for (int i = 0; i < 6; i++) {
            resetItemView(i);
        }
    }

    /**
     * Writes the type's label and a dash placeholder into one slot, used after a reset or type
     * change before real data arrives; indexes outside 0 to 5 are ignored.
     */
    public void resetItemView(int item_idx) {
        TextView[] tv = {tv1_top, tv2_top, tv3_top, tv4_top, tv5_top, tv6_top};
        TextView[] tv_btm = {tv1_btm, tv2_btm, tv3_btm, tv4_btm, tv5_btm, tv6_btm};

        if ((item_idx < 0) || (item_idx >= 6)) {
            return;
        }

        int item_type = ll_item_type[item_idx];
        switch (item_type) {
            case 0:
                tv[item_idx].setText(getString(R.string.DATE));
                tv_btm[item_idx].setText("--");
                break;
            case 1:
                tv[item_idx].setText(getString(R.string.DURATION));
                tv_btm[item_idx].setText("00:00:00");
                break;
            case 2:
                tv[item_idx].setText(getString(R.string.LATLNG_SHORT));
                tv_btm[item_idx].setText("---");
                break;
            case 3:
                tv[item_idx].setText(getString(R.string.ALTITUDE));
                tv_btm[item_idx].setText("---");
                break;
            case 4:
                tv[item_idx].setText(getString(R.string.COMPASS));
                tv_btm[item_idx].setText("---");
                break;
            case 5:
                tv[item_idx].setText(getString(R.string.SAT));
                tv_btm[item_idx].setText("---");
                break;
            case 8:
                tv[item_idx].setText(getString(R.string.SPEED));
                tv_btm[item_idx].setText("---");
                break;
            case 7:
                tv[item_idx].setText("HDOP");
                tv_btm[item_idx].setText("---");
                break;
            case 6:
                tv[item_idx].setText("PDOP");
                tv_btm[item_idx].setText("---");
                break;
        }
    }

    public void applyShowHide(int flags) {
        LinearLayout.LayoutParams lp;
        boolean b_fullscreen = false;
        boolean b_word = false;
        // bit 0x1: map shown
        if ((flags & 0x1) == 0x1) {
            b_fullscreen = true;
        }
        LinearLayout ll_map = (LinearLayout) findViewById(R.id.gmap_layout);
        ll_map.setVisibility((b_fullscreen == true) ? View.VISIBLE : View.GONE);

        // bit 0x1000: NMEA text shown
        if ((flags & 0x1000) == 0x1000) {
            b_word = true;
        }

        tv_nmea.setVisibility(b_word ? View.VISIBLE : View.GONE);
        ll_nmea.setVisibility(b_word ? View.VISIBLE : View.GONE);

        // With both panes shown, the text pane gets a fixed height of 85 dp and no weight so the
        // map takes the rest; with the map hidden it fills the space. When the text is hidden its
        // layout params are left as they are.
        if (b_fullscreen && b_word) {
            lp = (LinearLayout.LayoutParams) ll_nmea.getLayoutParams();
            lp.height = (int) MediaScanner.dpToPx(context, 85);
            lp.weight = 0;
        } else if ((b_fullscreen == false) && b_word) {
            lp = (LinearLayout.LayoutParams) ll_nmea.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.weight = 1;
        }
    }

    public void appendLines(ArrayList<String> arrLine) {

        // Once more than 100 lines are shown, the text is cleared and the count starts again.
        if (total_line > 100) {
            tv_nmea.setText("");
            total_line = 0;
        }

        for (int i = 0; i < arrLine.size(); i++) {
            tv_nmea.append(arrLine.get(i) + "\r\n");
            total_line++;
        }
    }

    /**
     * Redraws the whole track from the points stored in the app object: the old polyline and
     * marker are removed, a new polyline through every point is added with a red marker on the
     * last one, and the camera moves to that last point.
     */
    public void drawTrack() {
        MyLatLng latlng = new MyLatLng(0, 0);
        int nPoint = app.getTrackCount();
        if (nPoint == 0) {
            return;
        }
        // remove polyline and marker if available
        if (mapPolyline != null) {
            mapPolyline.remove();
        }

        if (marker != null) {
            marker.remove();
        }

        PolylineOptions poLine = new PolylineOptions();
        poLine.width(5);
        poLine.color(0xFF139E9C);

        for (int i = 0; i < nPoint; i++) {
            latlng = app.getTrackPoint(i);

            // add marker to the end of track
            if (i == (nPoint - 1)) {
                marker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(latlng.lat / 10000000.0, latlng.lng / 10000000.0))
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            }
            poLine.add(new LatLng(latlng.lat / 10000000.0, latlng.lng / 10000000.0));
        }

        mapPolyline = map.addPolyline(poLine);

        //move map camera index to last lat/ lon position
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(new LatLng(latlng.lat / 10000000.0, latlng.lng / 10000000.0));
        // For the first nine points the camera zooms in to 17; after that the current zoom is kept
        // so a user's own zoom level is not reset on each new point.
        if (nPoint < 10) {
            // move map to show it in map center
            builder.zoom(17);
        } else {
            float old_scale = map.getCameraPosition().zoom;
            builder.zoom(old_scale);
        }
        CameraPosition cp = builder.build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
    }

    public void updateMapType() {
        // Setting values 0, 1 and 2 pick normal, terrain and satellite; any other value falls back
        // to normal. Before onMapReady, map is null and nothing happens.
        int map_type = app.getMapType();
        if (map != null) {
            switch (map_type) {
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
     * Shows the file name, then starts a LoadFileTask that writes the file's lines into the
     * "paser.db" database; onFileLoaded reads the row count from the same database name, so the
     * two names must match.
     */
    public void loadFile(String filename, Uri file_uri) {
        String f = PathUtil.getFileName(filename);
        TextView tv_filename = (TextView) findViewById(R.id.status_tv);
        tv_filename.setText(f);
        docUri = file_uri;

        LoadFileTask task = new LoadFileTask(context, filename);
        task.dbName = "paser.db";
        task.fileUri = docUri;
        task.execute("");
        task.setOnCompleteListener(new LoadCompleteListener() {
            @Override
            public void onComplete(String output_filename, int total_line) {
                Log.v("nmea", "load file and save DB completed");
                onFileLoaded();
            }
        });
    }

    public void onFileLoaded() {
        Log.v("nmea", "post_LoadFile_Handler( ) ");

        // A run in progress is stopped first, so no tick reads the old offsets against the newly
        // filled table.
        if (isPlayTaskSchedule) {
            timer.cancel();
            pb_task.cancel();
            isPlayTaskSchedule = false;
        }

        reset();
        ibtn_play.setImageResource(R.drawable.ic_menu_play_clip);
        isPlaying=false;
        // The new file is played from its first row.
        db_offset = -1;

        // Row count of the sentence table, which becomes the playback length.
        int nmeaArraySize = DatabaseHelper.getRowCount(context, "paser.db", "sentence", "");

        if (nmeaArraySize != 0) {
            reset();
            setControlsVisible(true);

            // the free version stops at MAX_PRO data points
            if (!(ProChecker.isPro(app))) {
                if (nmeaArraySize >= MAX_PRO) {
                    showProMessage();
                    return;
                }
            }
        }

        total_cnt = nmeaArraySize;
        tv_count.setText(" 0 / " + total_cnt);
    }

    public void setControlsVisible(boolean isVisible) {
        seekBar1.setVisibility((isVisible) ? View.VISIBLE : View.GONE);
        ibtn_play.setVisibility((isVisible) ? View.VISIBLE : View.GONE);
        ibtn_stop.setVisibility((isVisible) ? View.VISIBLE : View.GONE);
        tv_playbackspeed.setVisibility((isVisible) ? View.VISIBLE : View.GONE);
    }

    public void openSettings(Context context) {
        Intent intent = new Intent(context, Activity_setting.class);
        startActivityForResult(intent, REQUEST_SETTING);
    }

    /**
     * Sentences read per one-second tick: seek bar progress plus one, so progress 0 plays 1 line
     * per tick and progress 99 plays 100.
     */
    public int getSpeedMultiplier(int speed_idx) {
        return seekBar1.getProgress() + 1;
    }

    public String getSpeedLabel(int speed_idx) {
        int speed_value = seekBar1.getProgress() + 1;
        String strMult = "" + speed_value;
        return strMult;
    }

    //============ Play Task

    class PlaybackTask extends TimerTask {

        /**
         * Runs on the timer's thread and only posts work to the UI thread, so the playback fields
         * and views are changed from one thread only.
         */
        public void run() {
            // To update the TextView, you need UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After a pause, stop, end of file or a missing offset the tick does nothing,
                    // which lets a timer that keeps running stay harmless.
                    if (isPlayTaskSchedule == false) {
                        return;
                    }

                    if (nmea_array_idx < 0 || (nmea_array_idx >= total_cnt)) {
                        return;
                    }

                    int speed_idx = seekBar1.getProgress();
                    tick_cnt++;

                    if (db_offset == -1) {
                        return;
                    }

                    int mul = getSpeedMultiplier(speed_idx);

                    // Reads up to mul rows starting at db_offset, shows them, then parses each
                    // one; the offset moves by the number actually returned, so a short final
                    // batch still lines up.
                    nmeaArrayList = NmeaReader.readLines(context, mul, db_offset);
                    appendLines(nmeaArrayList);

                    for (int i = 0; i < nmeaArrayList.size(); i++) {
                        processSentence(nmeaArrayList.get(i));
                        nmea_array_idx++;
                    }
                    db_offset += nmeaArrayList.size();

                    //reach end of file
                    if (nmeaArrayList.size() == 0) {
                        Log.v("nmea", String.format("db_offset=%d, nmeaArray_Idx=%d", db_offset, nmea_array_idx));
                        nmea_array_idx = total_cnt;
                    }

                    tv_count.setText(nmea_array_idx + " / " + total_cnt);

                    // Auto-scroll follows the same 0x1000 bit that shows the NMEA text pane.
                    boolean bAutoScroll = (((app.getShowHideFlags() & 0x1000) == 0x1000) ? true : false);

                    if (bAutoScroll) {
                        //NMEA auto scroll
                        int scrollAmount = tv_nmea.getLayout().getLineTop(tv_nmea.getLineCount()) -
                                tv_nmea.getHeight();
                        if (scrollAmount > 0) {
                            tv_nmea.scrollTo(0, scrollAmount);
                        } else {
                            tv_nmea.scrollTo(0, 0);
                        }
                    }

                    // When playback has finished, the play icon is restored, while the timer and
                    // isPlayTaskSchedule stay as they are for OnPlayBtn_Click's restart branch.
                    if ((nmea_array_idx < 0) || (nmea_array_idx >= total_cnt)) {
                        ibtn_play.setImageResource(R.drawable.ic_menu_play_clip);
                        isPlaying=false;
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SETTING:
                if (resultCode == RESULT_OK) {
                    int newShowHideFlags = app.getShowHideFlags();

                    // The show/hide layout is reapplied only when the bits changed; the map type
                    // is refreshed on every OK result.
                    if (show_hide_flags != newShowHideFlags) {
                        Log.v("ActivityResult", "ShowHide (new) = 0x" + String.format("%X", newShowHideFlags));
                        show_hide_flags = newShowHideFlags;
                        applyShowHide(show_hide_flags);
                    } else {
                        Log.v("ActivityResult", "ShowHide no change = 0x" + String.format("%X", newShowHideFlags));
                    }

                    updateMapType();
                } else {
                    Log.w("ActivityResult", "Unknown Activity Result! " + resultCode);
                }
                break;
            case REQUEST_SAVE_DATA:
                if (resultCode == RESULT_OK) {
                    DialogUtil.showMessage(context, getString(R.string.app_name), getString(R.string.SAVE_COMPLETED));
                }
                break;
            case REQUEST_OPEN_FILE:
                if (resultCode == RESULT_OK) {
                    // The legacy file manager returns a plain path, which is turned into a file
                    // URI for the loader; a missing or empty name loads nothing.
                    String filename = data.getStringExtra("FILENAME");
                    if (filename == null) {
                        filename = "";
                    }

                    if (!filename.equals("")) {
                        loadFile(filename, Uri.parse("file://" + filename));
                    }
                }
                break;
            case REQUEST_READ_FILE_SAF:
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        return;
                    }

                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        return;
                    }

                    // The picker returns the document URI and, when given, the folder tree URI;
                    // the tree is stored so the next open call hands it back to the picker.
                    Uri selectedimg = Uri.parse(bundle.getString("DOC_URI_FILE"));
                    String filename = SafUtil.getFileName(selectedimg);   //display filename on screen
                    String tree_uri_str = bundle.getString("TREE_URI");
                    if ((tree_uri_str != null) && (tree_uri_str.length() != 0)) {
                        Uri tree_uri = Uri.parse(tree_uri_str);
                        app.setTreeUri(context, tree_uri);
                    }
                    loadFile(filename, selectedimg);
                }
                break;
        }
    }

    @Override
    public void onCameraMoveStarted(int i) {
        Log.d("nmea", "onCameraMoveStarted: ");
        // The scale bar is updated from zoom and the latitude of the camera target, since the
        // ground distance per pixel depends on both.
        CameraPosition cameraPosition = map.getCameraPosition();
        if (mMapScaleView != null) {
            mMapScaleView.update(cameraPosition.zoom, cameraPosition.target.latitude);
        }
    }

    @Override
    public void onCameraMove() {
        Log.d("nmea", "onCameraMove: ");
        CameraPosition cameraPosition = map.getCameraPosition();
        if (mMapScaleView != null) {
            mMapScaleView.update(cameraPosition.zoom, cameraPosition.target.latitude);
        }

    }

    @Override
    public void onCameraIdle() {
        Log.d("nmea", "onCameraIdle: ");
        CameraPosition cameraPosition = map.getCameraPosition();
        if (mMapScaleView != null) {
            mMapScaleView.update(cameraPosition.zoom, cameraPosition.target.latitude);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is intercepted on key down and consumed, so the activity finishes only through the
        // confirm dialog's OK button.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    //=============== UI =========================

    int total_line = 0;
    LinearLayout[] lineLayouts = new LinearLayout[3];
    LinearLayout[] itemLayouts = new LinearLayout[6];
}
