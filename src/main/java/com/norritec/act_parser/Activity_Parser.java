/*
 * Replays the NMEA sentences stored in the nmea.db sentence table for the summary id taken from
 * the launching intent. Play starts a java.util.Timer. Each second its task moves onto the UI
 * thread, reads the next batch of rows from dbOffset, appends them to the scrolling text view,
 * parses each one through the application object, and feeds the result to the six value slots and
 * the map track. The buttons and the task share nmeaIndex, dbOffset, totalCount and timerRunning,
 * and a dbOffset of -1 marks the stopped state. Slot types, visible lines and display flags are
 * read from and written back to the application object.
 */
package com.norritec.act_parser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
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

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.norritec.activity.Activity_setting;
import com.norritec.data.GPSShowItemsData;
import com.norritec.data.MyLatLng;
import com.norritec.data.NMEAData;
import com.norritec.data.SummaryData;
import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

import app.core.AppFeatures;
import app.db.NmeaDatabase;
import app.db.SummaryDao;
import app.db.TableOps;
import links.AppLinks;
import app.util.DateUtils;
import app.util.AppUtils2;
import app.util.EdgeToEdgeHelper;
import app.util.FileUtils;
import app.util.Logger;
import app.util.MessageDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The map camera callbacks are delivered on the main thread, and the playback task posts its body
 * to the UI thread, so every handler here reads and writes the fields below on the UI thread.
 */
public class Activity_Parser extends AppCompatActivity implements GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener, View.OnClickListener {

    Context context = this;
    Myapp app;
    TextView nmeaText, countText, speedText;
    private MapScaleView scaleView;
    Polyline track = null;
    Marker endMarker = null;
    /**
     * Camera target used when the map first becomes ready, at zoom 0, before any track point
     * exists.
     */
    private LatLng defaultPosition = new LatLng(39, -100);
    GoogleMap googleMap;
    SeekBar speedSeekBar;
    ImageButton playButton, stopButton, openFileButton;
    LinearLayout itemRow1, itemRow2, itemRow3, itemRow4, itemRow5, itemRow6;
    /**
     * isPlaying only chooses between the play and pause icons. timerRunning is what decides
     * whether timer ticks do any work.
     */
    boolean isPlaying;
    MyLatLng lastLatLng;
    boolean isReady = false;
    private Handler uiHandler = new Handler();
    /**
     * True while ticks should process rows. The task returns at once when it is false, and
     * OnPlayBtn_Click uses it to choose between starting a timer and pausing.
     */
    boolean timerRunning;
    private long startTime;             // ms
    private long elapsedMillis;           // ms
    final private int maxItemIndex = 5;
    final int minItemIndex = 1;
    final int lineCount = 3;
    final int itemsPerLine = 4;
    final String speedFactorText[] = new String[]{"0.5x", "1x", "2x", "5x", "10x", "20x", "50x", "100x"};
    final int speedfactors[] = new int[]{1, 1, 2, 5, 10, 20, 50, 100};
    /**
     * Replaced with a fresh Timer and PlaybackTask on every resume, because a cancelled Timer
     * cannot be scheduled again.
     */
    Timer timer = new Timer();
    PlaybackTask task = new PlaybackTask();

    int nmeaIndex;    // count current nmea read line,start from 0
    int tickCount;  // timer tick count
    /**
     * -1 marks the stopped state set by onCreate and Stop. Play turns it into 0, and each tick
     * adds the number of rows it read.
     */
    long dbOffset;   // database offset

    long summaryId;

    // Gps Items
    TextView item1Top, item1Bottom, item2Top, item2Bottom, item3Top, item3Bottom;
    TextView item4Top, item4Bottom, item5Top, item5Bottom, item6Top, item6Bottom;
    /**
     * Three display lines, each holding two slots, so slot n sits on line n / 2.
     */
    LinearLayout lineLayouts[] = new LinearLayout[lineCount];
    LinearLayout itemLayouts[] = new LinearLayout[6];
    /**
     * Type index per slot, 0..8. It matches the cases in refreshItem and updateItemViews and the
     * order of the radio buttons in showItemChooser.
     */
    int itemTypes[] = new int[6];
    boolean[] lineVisible = new boolean[lineCount];
    LinearLayout nmeaLayout;
    /**
     * Zero means not yet set. The duration slot stays unchanged until latestTimeMs is set by a
     * second timestamp.
     */
    long startTimeMs=0;     // unit=ms
    long latestTimeMs=0; // unit=ms
    boolean hasStartTime=false;
    boolean hasDate=false;

    int totalCount; // Max Nmea line
    /**
     * Time of the last sentence that carried a time field. The date slot uses it when it formats a
     * date from a later sentence.
     */
    int lastHour, lastMinute, lastSecond;
    /**
     * Holds the batch read by the latest tick. Each tick replaces it, and Stop empties it.
     */
    ArrayList pendingSentences = new ArrayList();
    /**
     * Lines appended to nmeaText since it was last cleared. appendSentences uses it to cap the
     * text size.
     */
    int displayedLineCount = 0;

    private void clearPlaceholder() {
    }

    void onTimeTick(long millis) {
    }

    /**
     * Puts every slot back to its label and placeholder, as after a reset.
     */
    public void refreshAllItems() {
        for (int i = 0; i < 6; i++) {
            refreshItem(i);
        }
    }

    /**
     * Writes the label and placeholder value for the slot's current type. An index outside 0..5
     * returns at once, and a type outside 0..8 leaves the views unchanged.
     */
    public void refreshItem(int idx) {
        TextView ttop[] = {item1Top, item2Top, item3Top, item4Top, item5Top, item6Top};
        TextView tbtm[] = {item1Bottom, item2Bottom, item3Bottom, item4Bottom, item5Bottom, item6Bottom};
        if (idx < 0 || idx >= 6) return;
        switch (itemTypes[idx]) {
            case 0:     // date
                ttop[idx].setText(getString(R.string.DATE));
                tbtm[idx].setText("--");
                break;
            case 1:     // duration
                ttop[idx].setText(getString(R.string.DURATION));
                tbtm[idx].setText("00:00:00");
                break;
            case 2:     // lat / lng
                ttop[idx].setText(getString(R.string.LATLNG_SHORT));
                tbtm[idx].setText("---");
                break;
            case 3:     // altitude
                ttop[idx].setText(getString(R.string.ALTITUDE));
                tbtm[idx].setText("---");
                break;
            case 4:     // bearing
                ttop[idx].setText(getString(R.string.COMPASS));
                tbtm[idx].setText("---");
                break;
            case 5:     // satellites
                ttop[idx].setText(getString(R.string.SAT));
                tbtm[idx].setText("---");
                break;
            case 6:
                ttop[idx].setText("PDOP");
                tbtm[idx].setText("---");
                break;
            case 7:
                ttop[idx].setText("HDOP");
                tbtm[idx].setText("---");
                break;
            case 8:     // speed
                ttop[idx].setText(getString(R.string.SPEED));
                tbtm[idx].setText("---");
                break;

            default:
                break;
        }
    }

    /**
     * Stops any running timer, clears the playback display and reloads this summary's row count
     * and header text. The count line starts at " 0 / total" until the first tick rewrites it.
     */
    public void reloadSummary() {
        Logger.warning("nmea", "post_LoadFile_Handler( ) ");
        if (timerRunning) {
            timer.cancel();
            task.cancel();
            timerRunning = false;
        }
        resetPlayback();
        playButton.setImageResource(R.drawable.ic_menu_play_clip);
        isPlaying = false;
        // Load Database
        int count = TableOps.countRows(context, "nmea.db", "sentence", "where summary_id=" + summaryId);
        if (count != 0) {
            resetPlayback();
            showPlaybackControls(true);
        }
        totalCount = count;
        countText.setText(" 0 / " + totalCount);
        // Load Summary text
        SummaryData d = SummaryDao.querySummary(context, "nmea.db", "where summary.id=" + summaryId, "", "", "");
        TextView statusTv = (TextView) findViewById(R.id.status_tv);
        String s = d.getDateTimeText() + "\n" + d.getDescriptionOrDefault();
        statusTv.setText(s);
    }

    /**
     * Maps the saved index 0, 1 and 2 to normal, terrain and satellite, and any other value to
     * normal. It does nothing until the map is ready, which is why onMapReady calls it again.
     */
    public void updateMapType() {
        int m = app.getMapTypeIndex();
        if (null != googleMap) {
            switch (m) {
                case 0:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
                case 1:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    break;
                case 2:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                default:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
            }
        }
    }

    public void updateCountText() {
        countText.setText(nmeaIndex + " / " + totalCount);
    }

    /**
     * With no rows it only shows a message. Otherwise it flips isPlaying and the icon first, then
     * restarts after the end, starts a fresh timer, or pauses.
     */
    public void OnPlayBtn_Click(View view) {
        if (totalCount == 0) {
            MessageDialog.show(context, getString(R.string.app_name), getString(R.string.NO_NMEA_DATA));
            return;
        }
        playButton.setImageResource(isPlaying ? R.drawable.ic_menu_play_clip : R.drawable.ic_menu_pause);
        isPlaying = !isPlaying;
        // Playback has already reached the end. The task does not cancel its timer at the end, so
        // that timer is still ticking, and after this reset to row 0 with timerRunning true the
        // next tick begins again from the first row.
        if (nmeaIndex < 0 || nmeaIndex >= totalCount) {
            int tmp = totalCount;
            resetPlayback();
            totalCount = tmp;
            nmeaIndex = 0;
            dbOffset = 0;
            timerRunning = true;
            return;
        }

        // Coming from the stopped state, playback starts at row 0. After a pause dbOffset is kept,
        // so playback resumes at the next unread row.
        if (dbOffset == -1) dbOffset = 0;
        if (!timerRunning) {
            timerRunning = true;
            // A cancelled java.util.Timer cannot be scheduled again, so each resume creates a
            // fresh Timer and task. The first tick comes after 1000 ms, then one tick every 1000
            // ms. The timer replaced here is cancelled so its thread ends.
            timer.cancel();
            timer = new Timer();
            task = new PlaybackTask();
            timer.scheduleAtFixedRate(task, 1000, 1000);//延迟1000ms，周期1000ms
        } else {
            // Pause: the cancelled timer is left in place and the next resume creates a new one.
            timerRunning = false;
            timer.cancel();
            task.cancel();
        }
    }

    public void OnStopBtn_Click(View view) {
        // A second Stop while already stopped does nothing.
        if (dbOffset == -1) return;
        dbOffset = -1;
        if (timerRunning) {
            timer.cancel();
            task.cancel();
            timerRunning = false;
        }
        playButton.setImageResource(R.drawable.ic_menu_play_clip);
        isPlaying = false;
        // resetPlayback sets totalCount to zero, so the total is saved and put back to keep the "0
        // / total" display and let Play start again.
        int tmp = totalCount;
        resetPlayback();
        totalCount = tmp;
        countText.setText(nmeaIndex + " / " + totalCount);
        pendingSentences.clear();
    }

    /**
     * Clears the text, the drawn track and marker, the point list held by the application object,
     * the slot values and the duration state. It sets totalCount to 0, so callers that keep
     * playing must restore it. A track exists only after the map is ready, so googleMap is set
     * whenever the map branch runs.
     */
    public void resetPlayback() {
        totalCount = 0;
        displayedLineCount = 0;
        nmeaText.setText("");

        if (null != track) {
            googleMap.clear();
            endMarker.remove();
            track.remove();
            track = null;
            endMarker = null;
        }
        app.clearLatLngs();
        // totalCount was zeroed just above, so the count text reads "0 / 0" until the caller
        // restores the total and writes it again.
        int tmp = totalCount;
        nmeaIndex = 0;
        countText.setText(nmeaIndex + " / " + tmp);
        refreshAllItems();
        startTimeMs=0;
        latestTimeMs=0;
        hasDate=false;
        hasStartTime=false;
    }

    /**
     * Copies the on-screen line visibility and slot types into app.showItems. loadItemSettings
     * does the reverse.
     */
    public void saveItemSettings() {
        for (int i = 0; i < lineCount; i++) app.showItems.lineVisible[i] = lineVisible[i];
        for (int i = 0; i < 6; i++) app.showItems.itemTypes[i] = itemTypes[i];
    }

    public void loadItemSettings() {
        GPSShowItemsData i = app.showItems;
        for (int y = 0; y < lineCount; y++) lineVisible[y] = i.lineVisible[y];
        for (int y = 0; y < 6; y++) itemTypes[y] = i.itemTypes[y];
    }

    /**
     * Only a parse status of 0 reaches the slots and map. Sentences with any other status were
     * still appended to the text but change nothing else.
     */
    public void processSentence(String sentence) {
        NMEAData n;
        n = app.loadNMEAData(context, sentence);
        if (n.status == 0) handleNmeaData(n);
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity. itemRow1..6 are the same views as itemLayouts, so
        // a tap on a slot opens the chooser for that slot.
        if (v == openFileButton) OnOpenBtn_Click(v);
        if (v == playButton) OnPlayBtn_Click(v);
        if (v == stopButton) OnStopBtn_Click(v);
        if (v == itemRow1) showItemChooser(0);
        if (v == itemRow2) showItemChooser(1);
        if (v == itemRow3) showItemChooser(2);
        if (v == itemRow4) showItemChooser(3);
        if (v == itemRow5) showItemChooser(4);
        if (v == itemRow6) showItemChooser(5);
    }

    /**
     * OK stops playback before finishing, so the timer is cancelled. The dialog cannot be
     * dismissed without pressing a button.
     */
    public void confirmExit() {
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.NMEA_PARSER))
                .setIcon(R.drawable.ic_launcher)
                .setMessage(getString(R.string.MSG_RETURN_MAIN_SCREEN))
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        OnStopBtn_Click(null);
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .show();
    }
//////////////////////////////////////////////// lifecycle functions ///////////////////////////////////////////////

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A Back key press is consumed here and answered with the exit dialog, so the default Back
        // handling never finishes the activity directly.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                confirmExit();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views are bound before anything touches them, settings are loaded
        // before display flags and slot settings are read, and reloadSummary runs last once every
        // view exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parser);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.NMEA_PARSER);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.NMEA_PARSER);

        EdgeToEdgeHelper.setupEdgeToEdge(this);

        // Handle back press
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                confirmExit();
            }
        });

        // app is assigned from the Activity and again from the application context below. Both
        // calls return the application object.
        app = (Myapp) getApplication();

        if (FileUtils.isExternalStorageMounted()) {
            FileUtils.createExternalDir("NMEA_Tool");
        }

        app = ((Myapp) context.getApplicationContext());
        bindViews();

        // Get summaryID from intent
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            summaryId = bundle.getLong("summary_id");
        }

        clearPlaceholder();
        showPlaybackControls(false);

        // Must run before getDisplayMode and loadItemSettings, which read the values it loads into
        // the application object.
        app.loadSettings(this, context);
        showHideFlags = app.getDisplayMode();
        applyShowHideFlags(showHideFlags);
        loadItemSettings();
        refreshLineVisibility();

        // A maximum of 99 gives progress 0..99, which getSpeedFactor turns into 1..100 rows per
        // tick.
        speedSeekBar.setMax(100 - 1);
        speedSeekBar.setProgress(0);
        MapsInitializer.initialize(getApplicationContext());

        // Get a handle to the Map Fragment
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map usually becomes ready after reloadSummary has run. resetPlayback here zeroes
        // totalCount, so the row count is read again afterwards.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                CameraPosition cameraPosition = new CameraPosition.Builder().target(defaultPosition).zoom(0).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                resetPlayback();
                map.setOnCameraMoveListener(Activity_Parser.this);
                map.setOnCameraIdleListener(Activity_Parser.this);
                updateMapType();
                totalCount = TableOps.countRows(context, "nmea.db", "sentence", "where summary_id=" + summaryId);
                updateCountText();
            }
        });


        Runnable uiUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                long millis = System.currentTimeMillis() - startTime;
                elapsedMillis = millis;
                onTimeTick(elapsedMillis);
                uiHandler.postDelayed(this, 5);
            }
        };

        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows the rows-per-tick number for the current progress, for example
                // "5" at progress 4.
                speedText.setText(getSpeedLabel(progress));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Start in the stopped state, so the first Play begins at row 0.
        dbOffset = -1;
        reloadSummary();
    }

    /**
     * Runs on the Timer's own thread and only posts its work to the UI thread. All field reads and
     * writes therefore happen there, in step with the button handlers.
     */
    class PlaybackTask extends java.util.TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    // A tick already queued when Pause or Stop ran finds timerRunning false and
                    // returns.
                    if (!timerRunning) return;
                    int totalAvailable = totalCount;
                    if (nmeaIndex < 0 || nmeaIndex >= totalAvailable) return;
                    // Feature gate: Basic edition limits playback to 9999 lines
                    if (AppFeatures.getInstance().isBasicEdition() && nmeaIndex >= 9999) return;
                    int progress = speedSeekBar.getProgress();
                    tickCount++;
                    if (dbOffset == -1) return;

                    // read from database
                    int count = getSpeedFactor(progress);
                    pendingSentences = NmeaDatabase.querySentences(context,
                            "where summary_id=" + summaryId,
                            "order by id ASC",
                            "limit " + count,
                            "offset " + dbOffset);

                    // The raw lines are shown before any of them is parsed, so the text may run
                    // ahead of the slots and map within one tick.
                    appendSentences(pendingSentences);
                    for (int idx = 0; idx < pendingSentences.size(); idx++) {
                        processSentence((String) pendingSentences.get(idx));
                        nmeaIndex++;
                        // Feature gate: stop processing in basic edition after 9999 lines
                        if (AppFeatures.getInstance().isBasicEdition() && nmeaIndex >= 9999) {
                            break;
                        }
                    }

                    // Feature gate: Update count to show 9999 limit if basic edition
                    if (AppFeatures.getInstance().isBasicEdition() && nmeaIndex >= 9999) {
                        countText.setText(nmeaIndex + " / " + totalAvailable);
                        return; // Stop playback after 9999 lines
                    }

                    // Example: total 250 at 100 rows per tick reads 100, 100 and 50 rows, leaving
                    // dbOffset and nmeaIndex at 250, and the end check below then shows the play
                    // icon. An empty batch means the table holds fewer rows than counted, so
                    // nmeaIndex jumps to the total to end playback.
                    dbOffset += pendingSentences.size();
                    if (pendingSentences.size() == 0) {
                        Logger.warning("nmea", String.format("db_offset=%d, nmeaArray_Idx=%d", dbOffset, nmeaIndex));
                        nmeaIndex = totalAvailable;
                    }

                    countText.setText(nmeaIndex + " / " + totalAvailable);

                    // autoscroll when the NMEA text is shown
                    if ((app.getDisplayMode() & 0x1000) == 0x1000) {
                        // Scroll so the last line sits at the bottom. For example, 40 lines of 20
                        // px give a last-line bottom of 800, and with a 300 px view that is a
                        // scroll of 500. Shorter text scrolls to the top.
                        int offset = nmeaText.getLayout().getLineTop(nmeaText.getLineCount()) - nmeaText.getHeight();
                        if (offset > 0)
                            nmeaText.scrollTo(0, offset);
                        else
                            nmeaText.scrollTo(0, 0);
                    }

                    // Only the icon and isPlaying change at the end. timerRunning stays true and
                    // the timer keeps ticking, returning early, until Pause, Stop or a restart
                    // from OnPlayBtn_Click.
                    if (nmeaIndex < 0 || nmeaIndex >= totalAvailable) {
                        playButton.setImageResource(R.drawable.ic_menu_play_clip);
                        isPlaying = false;
                    }
                }
            });
        }
    }

    /**
     * Reads the seek bar's current progress and adds one: progress 0 gives 1 row per tick and
     * progress 99 gives 100.
     */
    public int getSpeedFactor(int progress) {
        return speedSeekBar.getProgress() + 1;
    }

    /**
     * Same number as getSpeedFactor, as text.
     */
    public String getSpeedLabel(int progress) {
        return "" + (speedSeekBar.getProgress() + 1);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    public void setItemType(int itemNo, int idx) {
        if (itemNo < 0 || itemNo >= 6) return;
        itemTypes[itemNo] = idx;
        refreshItem(itemNo);
    }

    /**
     * line_no must be 0..2. showItemChooser passes item_row / 2.
     */
    public void setLineVisible(int line_no, boolean flag) {
        lineVisible[line_no] = flag;
    }

    /**
     * Shows the first hidden line in order 0, 1, 2. It changes nothing when all three are already
     * visible.
     */
    public void addLine() {
        for (int i = 0; i < lineCount; i++) {
            if (!lineVisible[i]) {
                lineVisible[i] = true;
                break;
            }
        }
        refreshLineVisibility();
    }

    /**
     * Looks up every view the other methods use and registers this activity as the click listener
     * for the buttons and the six slot layouts.
     */
    public void bindViews() {
        nmeaText = (TextView) findViewById(R.id.tv_nmea);
        nmeaText.setMovementMethod(new ScrollingMovementMethod());
        speedSeekBar = (SeekBar) findViewById(R.id.seekBar1);
        countText = (TextView) findViewById(R.id.tv_count);
        speedText = (TextView) findViewById(R.id.tv_playbackspeed);

        playButton = findViewById(R.id.ibtn_play);
        stopButton = findViewById(R.id.ibtn_stop);
        playButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);

        lineLayouts[0] = (LinearLayout) findViewById(R.id.ll_line0);
        lineLayouts[1] = (LinearLayout) findViewById(R.id.ll_line1);
        lineLayouts[2] = (LinearLayout) findViewById(R.id.ll_line2);

        itemLayouts[0] = (LinearLayout) findViewById(R.id.ll_item1);
        itemLayouts[1] = (LinearLayout) findViewById(R.id.ll_item2);
        itemLayouts[2] = (LinearLayout) findViewById(R.id.ll_item3);
        itemLayouts[3] = (LinearLayout) findViewById(R.id.ll_item4);
        itemLayouts[4] = (LinearLayout) findViewById(R.id.ll_item5);
        itemLayouts[5] = (LinearLayout) findViewById(R.id.ll_item6);

        item1Top = (TextView) findViewById(R.id.tv1_top);
        item1Bottom = (TextView) findViewById(R.id.tv1_btm);

        item2Top = (TextView) findViewById(R.id.tv2_top);
        item2Bottom = (TextView) findViewById(R.id.tv2_btm);

        item3Top = (TextView) findViewById(R.id.tv3_top);
        item3Bottom = (TextView) findViewById(R.id.tv3_btm);

        item4Top = (TextView) findViewById(R.id.tv4_top);
        item4Bottom = (TextView) findViewById(R.id.tv4_btm);

        item5Top = (TextView) findViewById(R.id.tv5_top);
        item5Bottom = (TextView) findViewById(R.id.tv5_btm);

        item6Top = (TextView) findViewById(R.id.tv6_top);
        item6Bottom = (TextView) findViewById(R.id.tv6_btm);

        nmeaLayout = (LinearLayout) findViewById(R.id.nmea_layout);

        scaleView = (MapScaleView) findViewById(R.id.scaleView);

        // open file button
        openFileButton = (ImageButton) findViewById(R.id.ibtn_open_file);
        openFileButton.setOnClickListener(this);
        // The open-file button is registered but kept hidden.
        openFileButton.setVisibility(View.GONE);

        itemRow1 = (LinearLayout) findViewById(R.id.ll_item1);
        itemRow2 = (LinearLayout) findViewById(R.id.ll_item2);
        itemRow3 = (LinearLayout) findViewById(R.id.ll_item3);
        itemRow4 = (LinearLayout) findViewById(R.id.ll_item4);
        itemRow5 = (LinearLayout) findViewById(R.id.ll_item5);
        itemRow6 = (LinearLayout) findViewById(R.id.ll_item6);

        // item onclick listeners
        itemRow1.setOnClickListener(this);
        itemRow2.setOnClickListener(this);
        itemRow3.setOnClickListener(this);
        itemRow4.setOnClickListener(this);
        itemRow5.setOnClickListener(this);
        itemRow6.setOnClickListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Add shows one more line of slots, About opens the info screen, and Setting starts the
        // settings activity, whose result is handled in onActivityResult.
        switch (item.getItemId()) {
            case R.id.menu_add:
                addLine();
                return true;
            case R.id.menu_about:
                AppLinks.openInfo(context);
                return true;
            case R.id.menu_setting:
                openSettings(context);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The on-screen slot choices are copied into app.showItems before app.saveSettings runs.
        saveItemSettings();
        app.saveSettings(this, context);
        app.clearPending();
        // Ends the Timer's thread so no tick posts to a destroyed activity.
        if (null != timer) timer.cancel();
        task.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // map related functions
    @Override
    public void onCameraIdle() {
        // Keeps the scale bar in line with the current zoom and the latitude of the camera target.
        Logger.debug("nmea", "onCameraIdle: ");
        CameraPosition ipos = googleMap.getCameraPosition();
        if (null != scaleView) scaleView.update(ipos.zoom, ipos.target.latitude);
    }

    @Override
    public void onCameraMove() {
        Logger.debug("nmea", "onCameraMove: ");
        CameraPosition ipos = googleMap.getCameraPosition();
        if (null != scaleView) scaleView.update(ipos.zoom, ipos.target.latitude);
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        Logger.debug("nmea", "onCameraMoveStarted: ");
        CameraPosition ipos = googleMap.getCameraPosition();
        if (null != scaleView) scaleView.update(ipos.zoom, ipos.target.latitude);
    }

    /**
     * Fills each slot from one parsed sentence according to its type. A slot whose field is absent
     * from this sentence keeps its previous text, so values from different sentence types build up
     * on screen.
     */
    public void updateItemViews(NMEAData d) {

        TextView ttop[] = {item1Top, item2Top, item3Top, item4Top, item5Top, item6Top};
        TextView tbtm[] = {item1Bottom, item2Bottom, item3Bottom, item4Bottom, item5Bottom, item6Bottom};
        int hour, min, sec;
        int tempSecs;
        // startTimeMs and latestTimeMs feed the duration item (case 1), so they are kept whether
        // or not a slot shows the date. The first timestamp becomes the start and every later one
        // the latest.
        if ((d.validFlags & 0x40) == 0x40 && d.dateYear != 0) hasStartTime = true;
        if ((d.validFlags & 0x01) == 0x01) hasDate = true;
        if (hasStartTime && hasDate && d.dateYear!=0) {
            if(startTimeMs==0)
                startTimeMs = DateUtils.toTimestamp(d.dateYear, d.dateMonth ,d.dateDay,  d.utcHour ,d.utcMinute ,d.utcSecond);
            else
                latestTimeMs = DateUtils.toTimestamp(d.dateYear, d.dateMonth ,d.dateDay,  d.utcHour ,d.utcMinute ,d.utcSecond);
        }
        for (int i = 0; i < 6; i++) {
            switch (itemTypes[i]) {
                case 0:     // date
                    // The date line uses the time saved from an earlier sentence, because
                    // lastHour, lastMinute and lastSecond are only updated further down, when this
                    // sentence carries a time.
                    if ((d.validFlags & 0x40) == 0x40) {
                        ttop[i].setText(DateUtils.formatDate(d.dateYear , d.dateMonth , d.dateDay , lastHour , lastMinute , lastSecond, app.useLocalTime()));
                    }

                    if ((d.validFlags & 0x01) == 0x01) {
                        hour = d.utcHour;
                        min = d.utcMinute;
                        sec = d.utcSecond;
                        // Only hour, minute and second come from the sentence, and the date passed
                        // here is constant. The " (UTC)" suffix appears when local time is off.
                        String time = DateUtils.formatTime(2016 , 7 , 1 , hour , min, sec, app.useLocalTime());
                        String localText = (app.useLocalTime()) ? "" : " (UTC)";
                        tbtm[i].setText(time + localText);
                        lastHour = hour;
                        lastMinute = min;
                        lastSecond = sec;
                    }
                    break;
                case 1:     // show total time
                    // Example: 3,725,000 ms between first and latest timestamp gives 3725 s, which
                    // is 1 hour, then 125 s gives 2 minutes, leaving 5 s, shown as "01:02:05".
                    if (latestTimeMs == 0) break;
                    tempSecs = (int)(( latestTimeMs - startTimeMs )/1000.);
                    hour = tempSecs / 3600;
                    tempSecs -= hour*3600;
                    min = (int) (tempSecs / 60.);
                    tempSecs -= min * 60;
                    sec = (int) (tempSecs);
                    String hms = String.format("%02d:%02d:%02d", hour, min, sec);

                    ttop[i].setText(getString(R.string.DURATION));
                    tbtm[i].setText(hms);
                    break;
                case 2:     // lat / lng
                    // Latitude goes on the top line and longitude on the bottom, each updated only
                    // when its own flag is set.
                    if ((d.validFlags & 0x02) == 0x02)
                        ttop[i].setText(d.getLatitudeText());
                    if ((d.validFlags & 0x04) == 0x04) {
                        tbtm[i].setText(d.getLongitudeText());
                    }
                    break;
                case 3:     // altitude
                    if ((d.validFlags & 0x20) == 0x20) {
                        ttop[i].setText(getString(R.string.ALTITUDE));
                        tbtm[i].setText(d.getAltitudeText(true));
                    }
                    break;
                case 4:     // bearing
                    if ((d.validFlags & 0x100) == 0x100) {
                        ttop[i].setText(getString(R.string.COMPASS));
                        tbtm[i].setText(String.format("%.1f°", d.course));
                    }
                    break;
                case 5:     // satellites
                    ttop[i].setText(getString(R.string.SAT));
                    if ((d.validFlags & 0x10) == 0x10) {
                        tbtm[i].setText(String.format("%d", d.satelliteCount));
                    }
                    // When a sentence carries both the satellite count and the fix mode, the fix
                    // text is written last and replaces the count.
                    if ((d.validFlags & 0x800) == 0x800) {
                        String fix;
                        if (d.fixMode == 2) fix = "2D fix";
                        else if (d.fixMode == 3) fix = "3D fix";
                        else fix = "No fix";
                        tbtm[i].setText(fix);
                    }
                    break;
                case 6:     // PDOP
                    if ((d.validFlags & 0x400) == 0x400) {
                        ttop[i].setText("PDOP");
                        tbtm[i].setText(String.format("%.1f", d.pdop));
                    }
                    break;
                case 7:     // HDOP
                    if ((d.validFlags & 0x200) == 0x200) {
                        ttop[i].setText("HDOP");
                        tbtm[i].setText(String.format("%.1f", d.hdop));
                    }
                    break;
                case 8:     // speed
                    if ((d.validFlags & 0x80) == 0x80) {
                        ttop[i].setText(getString(R.string.SPEED));
                        tbtm[i].setText(d.getSpeedText(true));
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Applies lineVisible to the three line layouts. GONE also removes the hidden line from the
     * layout.
     */
    public void refreshLineVisibility() {
        for (int i = 0; i < lineCount; i++) {
            if (lineVisible[i])
                lineLayouts[i].setVisibility(View.VISIBLE);
            else
                lineLayouts[i].setVisibility(View.GONE);
        }
    }


    public void showPlaybackControls(boolean bVisible) {
        speedSeekBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.VISIBLE);
        speedText.setVisibility(View.VISIBLE);
    }

    /**
     * Opens a dialog of nine radio buttons with the slot's current type checked. Change stores the
     * chosen type, and Delete hides the whole line holding that slot.
     */
    public void showItemChooser(int item_row) {
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_display_items, null);
        AlertDialog.Builder showItem_builder = new AlertDialog.Builder(context);
        showItem_builder.setView(dialogLayout);
        RadioGroup radioGroup = (RadioGroup) dialogLayout.findViewById(R.id.radioGroup1);
        RadioButton rb[] = new RadioButton[9];
        int[] rId = {R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5, R.id.radio6,R.id.radio7 , R.id.radio8};
        for (int i = 0; i < 9; i++) {
            rb[i] = (RadioButton) dialogLayout.findViewById(rId[i]);
        }
        switch(itemTypes[item_row])
        {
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
            default:
                break;
        }

        showItem_builder.setPositiveButton(getString(R.string.CHANGE), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Maps the checked radio id back to a type index. When nothing is checked the type
                // becomes 0.
                int id2 = radioGroup.getCheckedRadioButtonId();
                int idx = 0;
                switch (id2) {
                    case R.id.radio0:
                        idx = 0;
                        break;
                    case R.id.radio1:
                        idx = 1;
                        break;
                    case R.id.radio2:
                        idx = 2;
                        break;
                    case R.id.radio3:
                        idx = 3;
                        break;
                    case R.id.radio4:
                        idx = 4;
                        break;
                    case R.id.radio5:
                        idx = 5;
                        break;
                    case R.id.radio6:
                        idx = 6;
                        break;
                    case R.id.radio7:
                        idx = 7;
                        break;
                    case R.id.radio8:
                        idx = 8;
                        break;
                    default:
                        break;

                }
                setItemType( item_row,idx);
            }
        });

        showItem_builder.setNegativeButton(getString(R.string.DELETE), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                int ll_row = item_row / 2;
                Logger.warning("nmea", "gps item idx=" + item_row + " , ll_row=" + ll_row);
                setLineVisible(ll_row, false);
                refreshLineVisibility();
            }
        });

        AlertDialog showitem_dialog = showItem_builder.create();
        showitem_dialog.show();

    }

    ///////////////////////////////////////////////////////////////////////
    int showHideFlags = 0;

    /**
     * Request code 1 is the one onActivityResult checks for.
     */
    public void openSettings( Context context)
    {
        Intent intentSettings = new Intent(context , Activity_setting.class);
        startActivityForResult(intentSettings , 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case RESULT_OK:
                        // The display flags are re-read and re-applied only when they changed,
                        // while the map type is refreshed on every OK result.
                        int flag_new = app.getDisplayMode();
                        if (showHideFlags != flag_new) {
                            Logger.warning("ActivityResult", "ShowHide (new) = 0x" + String.format("%X", flag_new));
                            showHideFlags = flag_new;
                            applyShowHideFlags(flag_new);
                        } else {
                            Logger.warning("ActivityResult", "ShowHide no change = 0x" + String.format("%X", flag_new));
                        }
                        updateMapType();
                        break;
                    default:
                        Logger.verbose("ActivityResult", "Unknown Activity Result! " + resultCode);
                        break;
                }
                break;
            default:
                break;
        }
    }
    ///////////////////////////////////////////////////////////////////////

    public void applyShowHideFlags(int flag) {
        boolean bShowMap = false;
        boolean bShowNmea = false;
        // bit 0x1 shows the map, bit 0x1000 shows the NMEA text
        bShowMap = (flag & 0x1) == 0x1;
        bShowNmea = (flag & 0x1000) == 0x1000;
        LinearLayout mapLayout = findViewById(R.id.gmap_layout);
        mapLayout.setVisibility(bShowMap ? View.VISIBLE : View.GONE);
        nmeaText.setVisibility(bShowNmea ? View.VISIBLE : View.GONE);
        nmeaLayout.setVisibility(bShowNmea ? View.VISIBLE : View.GONE);


        // With both the map and the text shown, the text area is fixed at 85 dp. With only the
        // text shown it fills the space. In other combinations the layout params are left as they
        // were.
        if (bShowMap && bShowNmea) {
            LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) nmeaLayout.getLayoutParams();
            par.height = (int) AppUtils2.dpToPx(context, 85);
            par.weight = 0.f;
        }
        else if(bShowMap==false &&  bShowNmea) {
            LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) nmeaLayout.getLayoutParams();
            par.height=ViewGroup.LayoutParams.MATCH_PARENT;
            par.weight=1.f;
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // playback related functions

    public void appendSentences(ArrayList alist) {
        // Once more than 100 lines are shown, the text is cleared and the count starts again.
        if (displayedLineCount > 100) {
            nmeaText.setText("");
            displayedLineCount = 0;
        }
        // The check runs before appending, so the text can hold more than 100 lines. At 100 rows
        // per tick the counts go 100, then 200, and the third tick clears first.
        for (int i = 0; i < alist.size(); i++) {
            nmeaText.append((String) alist.get(i) + "\r\n");
            displayedLineCount++;
        }
    }


    /**
     * Fills the slots, then adds a track point when the sentence has both latitude and longitude.
     * A point equal to the last stored one is skipped, so a stationary receiver does not grow the
     * list.
     */
    public void handleNmeaData(NMEAData d) {
        updateItemViews(d);
        if ((d.validFlags & 2) == 2 && (d.validFlags & 4) == 4) {
            int latlng_count = app.getLatLngCount();
            MyLatLng temp = new MyLatLng(d.latitudeE7 , d.longitudeE7);
            if (latlng_count == 0) {
                app.addLatLng(temp);
                drawTrack();
            } else {
                lastLatLng = app.getLatLng(latlng_count-1);
                // A point is added when its latitude or longitude differs from the last point.
                if ((lastLatLng.latitudeE7 != temp.latitudeE7) || (lastLatLng.longitudeE7 != temp.longitudeE7)) {
                    app.addLatLng(temp);
                    drawTrack();
                }
            }
        }
    }

    /**
     * Rebuilds the whole polyline from every stored point on each new point. It puts a red marker
     * on the last point and moves the camera there.
     */
    public void drawTrack() {
        int totalLatLng = app.getLatLngCount();
        if (totalLatLng == 0) return;
        // delete current track
        if (track != null) track.remove();
        if (endMarker != null) endMarker.remove();
        PolylineOptions opt = new PolylineOptions();
        opt.width(5.f).color(0xFF139E9C);
        MyLatLng p= new MyLatLng(0,0);
        // re-draw track with marker at endpoint
        for (int i = 0; i < totalLatLng; i++) {
            p = app.getLatLng(i);
            if (i == totalLatLng - 1) {
                BitmapDescriptor pin = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
                endMarker = googleMap.addMarker(
                        new MarkerOptions().position(new LatLng(p.latitudeE7 / 1e7 , p.longitudeE7 / 1e7)).icon(pin)
                );
            }
            // Coordinates are stored as integers scaled by 10^7. For example, 473977000 becomes
            // 47.3977 degrees.
            opt.add(new LatLng(p.latitudeE7 / 1e7  , p.longitudeE7 / 1e7 ));
        }
        track = googleMap.addPolyline(opt);

        // re-center camera
        CameraPosition tcam = googleMap.getCameraPosition();
        CameraPosition.Builder mapPos_builder = new CameraPosition.Builder();
        mapPos_builder.target(new LatLng(p.latitudeE7 / 1e7 , p.longitudeE7 / 1e7 ));
        // Zooms close to street level while the track has fewer than 10 points. After that the
        // user's zoom is kept, and bearing and tilt are always kept.
        if (totalLatLng < 10) mapPos_builder.zoom(17);
        else mapPos_builder.zoom(googleMap.getCameraPosition().zoom);
        mapPos_builder.bearing(tcam.bearing);
        mapPos_builder.tilt(tcam.tilt);
        CameraPosition cam = mapPos_builder.build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cam));
    }


    public void OnOpenBtn_Click(View view) {
    }



}
