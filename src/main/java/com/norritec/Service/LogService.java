/*
 * Runs a logging service that takes NMEA sentences from the platform GPS NMEA listener (below API
 * 24) and from a TCP server or TCP client thread, and routes them all into handleNmea. There each
 * line gets a CRLF ending, is parsed, checked against a sentence-type bitmask from preferences,
 * sent on to an outgoing NMEA server when that is the destination, and buffered for SQLite under
 * the summary row marked LOGGING=1. Two buffers take turns: when the active one holds 50 lines it
 * is handed to a new writer thread and the other buffer takes new lines. onStartCommand must run
 * first, because it opens the database, registers the listeners, starts the timer and endpoints
 * and posts the notification. onDestroy stops the input sources, flushes the active buffer, joins
 * the writers and then closes the database.
 */
package com.norritec.Service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.norritec.act_logger.Activity_logger_tab;
import com.norritec.data.CNMEA;
import com.norritec.data.NMEAData;
import com.norritec.data.SummaryData;
import com.norritec.nmeatools.R;

import app.core.AppFeatures;
import app.db.NmeaDatabase;
import app.db.NmeaOpenHelper;
import app.db.SummaryDao;
import app.db.TableOps;
import app.nmea.FixData;
import app.nmea.FixViewModel;
import app.net.NmeaServer;
import app.util.AppPrefs;
import app.util.DefaultNotifier;
import app.util.Logger;
import app.util.WakeLockHelper;
import settings.ConnectionSettings;
import settings.TcpEndpoint;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The GPS location callbacks and both TCP data callbacks end up in handleNmea or in FixViewModel,
 * so every input source shares one parser and one pair of buffers.
 */
public class LogService extends Service implements LocationListener, TcpServerThread.ServerDataListener, TcpClientThread.ClientDataListener {

    public class LocalBinder extends Binder {
    }

    Context context = this;
    final String logTag = "nmea_server14";
    final int channelSdkLevel = Build.VERSION_CODES.O;
    /**
     * Static, so all instances share it; onStartCommand assigns it, and handleGpsStatus and
     * onDestroy read it.
     */
    static LocationManager locationManager = null;
    long startedAt;
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    /**
     * Start time of the current log, set in onStartCommand; elapsedTask measures from it.
     */
    long startTime;
    /**
     * A non-null timer also marks the service as started, so onStartCommand returns early while it
     * is set; onDestroy cancels it and sets it back to null.
     */
    Timer timer = null;
    final int timerPeriod = 1000;


    private DefaultNotifier notificationHelper = null;
    CNMEA nmea;

    /**
     * Bitmask of enabled sentence types, read again from preferences for every sentence in
     * handleNmea.
     */
    int filterByte;
    /**
     * Outgoing NMEA server; it stays null unless the destination is a TCP server and getUnlockA
     * returns true, and handleNmea sends to it only when it is non-null.
     */
    NmeaServer transferThread;
    TcpServerThread tcpServer;
    TcpClientThread tcpClient;

    int logIntervalSec = 0;
    private PowerManager.WakeLock wakeLock;
    ConnectionSettings settings;

    final int batchSize = 50;
    /**
     * Chooses the buffer that handleNmea appends to; it flips each time a full batch is handed
     * off.
     */
    boolean fatherActive = true;

    /**
     * The latest writer thread for each buffer; onDestroy joins these two before closing the
     * database.
     */
    Thread fatherThread;
    Thread sonThread;

    /**
     * After each hand-off the inactive buffer is a fresh empty list, so only the active buffer
     * ever holds unsaved lines.
     */
    ArrayList<String> fatherBuffer = new ArrayList<>();
    ArrayList<String> sonBuffer = new ArrayList<>();

    NmeaOpenHelper dbHelper;
    /**
     * Opened in onStartCommand and used by both writer threads and by saveRemainData; onDestroy
     * closes it after the joins.
     */
    SQLiteDatabase database;

    public LocalBinder binder = new LocalBinder();

    /**
     * Splits the elapsed time into h:m:s every timerPeriod ms. For example, 3725.4 s gives hours 1
     * with 125.4 left, then minutes 2 with 5.4 left, then second 5, which formats as "01:02:05".
     */
    TimerTask elapsedTask = new TimerTask() {
        public void run() {
            long current = System.currentTimeMillis();
            float elapse = (current - startTime) / (float) 1000.0;
            long hours = (long) (elapse / 3600);
            elapse -= (hours * 3600);
            long minutes = (long) (elapse / 60);
            elapse -= (minutes * 60);
            long second = (long) elapse;
            @SuppressLint("DefaultLocale") String elapsedText = String.format("%02d:%02d:%02d", hours, minutes, second);
    }
    };

    @Override
    public void onServerData(long timestamp, String line) {
        Logger.debug(logTag, "onDataReceived_fromTCP_server_IN: ");
        handleNmea(System.currentTimeMillis(), line);
    }

    @Override
    public void onData(long timestamp, String line) {
        Logger.debug(logTag, "onDataReceived_fromTCP_client_IN: ");
        handleNmea(System.currentTimeMillis(), line);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.error(logTag, "");
        return null;
    }

    @Override
    public void onCreate() {
        Logger.error(logTag, "");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.error(logTag, "");

        // The manager is fetched here so that cancelAll and deleteNotificationChannels have one
        // even if onStartCommand never ran.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        deleteNotificationChannels();

        // The listeners are registered only below API 24, so they are removed only under that same
        // condition.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (locationManager != null) {
                locationManager.removeUpdates(this);
                locationManager.removeNmeaListener(nmeaListener);
                locationManager.removeGpsStatusListener(gpsStatusListener);
            }
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // The TCP endpoints stop before the last save, so no sentence comes in after it.
        if (transferThread != null) {
            transferThread.stopServer();
            transferThread = null;
        }

        if (tcpServer != null) {
            tcpServer.close();
            tcpServer = null;
        }

        if (tcpClient != null) {
            tcpClient.close();
            tcpClient = null;
        }

        // This runs while the database is still open. Lines already handed to writer threads are
        // not in the active buffer, so each line is written only once.
        saveRemainData();

        // Waits for each writer thread to finish before the database is closed below.
        try {
            if (fatherThread != null && fatherThread.isAlive()) {
                fatherThread.join();
            }
            if (sonThread != null && sonThread.isAlive()) {
                sonThread.join();
            }
        } catch (InterruptedException e) {
            // An interrupt is only logged, and shutdown goes on to close the database.
            e.printStackTrace();
        }

        if (database != null)
            database.close();

        if (dbHelper != null)
            dbHelper.close();

        releaseWakeLock();
        super.onDestroy();
    }

    /**
     * Each of the six low bits of filterByte enables one value of nmeaData.sentenceType. It returns
     * true only when sentenceType equals an enabled bit: with filter 0x05, type 0x04 matches and
     * type 0x02 does not. Any other type value never matches.
     */
    public boolean matchesFilter(NMEAData nmeaData, String line) {
        int filter = filterByte;
        // Check which filter is enabled and compare it with the sentence type
        if ((filter & 0x01) == 0x01 && nmeaData.sentenceType == 0x01) {
            return true;
        }
        if ((filter & 0x02) == 0x02 && nmeaData.sentenceType == 0x02) {
            return true;
        }
        if ((filter & 0x04) == 0x04 && nmeaData.sentenceType == 0x04) {
            return true;
        }
        if ((filter & 0x08) == 0x08 && nmeaData.sentenceType == 0x08) {
            return true;
        }
        if ((filter & 0x10) == 0x10 && nmeaData.sentenceType == 0x10) {
            return true;
        }
        return (filter & 0x20) == 0x20 && nmeaData.sentenceType == 0x20;
    }

    /**
     * Decodes the sentence fed last. If nothing was ever fed, it returns a new NMEAData with
     * status -1, which handleNmea treats as not valid.
     */
    public NMEAData getNmeaData(Context context) {
        if (nmea != null) {
            return nmea.decode();
        } else {
            NMEAData nmeaData = new NMEAData(context);
            nmeaData.status = -1;          // mark as not valid
            return nmeaData;
        }
    }

    /**
     * True only when a sentence has been fed and its checksum checks out; handleNmea decodes only
     * in that case.
     */
    public boolean hasNmeaData() {
        if (nmea != null) {

            return nmea.isChecksumValid();
        }

        return false;
    }

    /**
     * Synchronized with handleNmea, so no line is added during the flush. Only the active buffer
     * is written, because the other is always empty. Example: after 120 matches, the father and
     * son threads took 50 each, and the 20 lines left in fatherBuffer are saved here. The size
     * logged is taken before both buffers are cleared.
     */
    public synchronized void saveRemainData() {
        Logger.debug(logTag, "Save_remain_data: father=" + fatherBuffer.size() + ", son=" + sonBuffer.size());
        long startTime = System.currentTimeMillis();
        if (fatherActive) {
            saveFatherData();
            SummaryData summaryData = SummaryDao.findLoggingSummary(context);
            NmeaDatabase.insertSentences(context, database, fatherBuffer, summaryData.id);
        } else {
            saveSonData();
            SummaryData summaryData = SummaryDao.findLoggingSummary(context);
            NmeaDatabase.insertSentences(context, database, sonBuffer, summaryData.id);
        }
        long elapse = System.currentTimeMillis() - startTime;
        Logger.warning(logTag, String.format("time for save DB nmea : %d ms (last size = %d)", elapse, fatherActive ? fatherBuffer.size() : sonBuffer.size()));
        fatherBuffer.clear();
        sonBuffer.clear();
    }

    public void saveFatherData() {
    }

    public void saveSonData() {
    }

    //! This function is called when NMEA data is received

    // Synchronized: sentences come from the GPS listener and the TCP threads, which share the
    // parser and the buffers.
    public synchronized void handleNmea(long timestamp, String line) {
        // Because the filter is read again for every sentence, a change in preferences applies
        // from the next sentence on.
        filterByte = AppPrefs.getLogSentenceFilter(context);
        Logger.debug(logTag, "service.handle_nmea: " + line);
        // Publish the raw sentence
        FixViewModel.getInstance().update(
                new FixData(
                        FixData.FixSource.NMEA,
                        timestamp,
                        line
                )
        );

        // Lines shorter than two characters are published above but never parsed, forwarded or
        // stored. Longer lines end in CRLF afterwards: "...*47\n" becomes "...*47\r\n" through the
        // insert, "...\r" gets "\n" appended, a line with neither gets "\r\n", and a line that
        // already ends in "\r\n" is left as it is.
        if (line.length() >= 2) {
            int last_char_int = line.length() - 1;
            String last_2_bytes = line.substring(line.length() - 2);
            String last_char = line.substring(line.length() - 1);
            if (last_2_bytes.compareTo("\r\n") != 0) {
                if (last_char.compareTo("\r") == 0) {
                    line += "\n";
                } else {
                    if (last_char.compareTo("\n") == 0) {
                        StringBuffer sb = new StringBuffer(line);
                        sb.insert(last_char_int, "\r");
                        line = sb.toString();
                    } else {
                        line += "\r\n";
                    }
                }
            }
            // Feeds the line to the single shared parser, which hasNmeaData and getNmeaData read
            // next.
            feedNmea(context, line);

            boolean matchesFilter = false;

            // Only decoded data with status == 0 is tested against the filter. A result of
            // -1 from getNmeaData, or any other value, leaves the sentence unmatched, so it is
            // neither forwarded nor stored.
            if (hasNmeaData()) {
                NMEAData nmeaData = getNmeaData(context);
                if (nmeaData.status == 0) {        // check valid data
                    matchesFilter = matchesFilter(nmeaData, line);
                }
            }
            // The connection settings are reloaded for each sentence, so a change of destination
            // applies at once.
            settings = new ConnectionSettings(context);
            if (matchesFilter && settings.destination.isTcpServer()) {
                if (transferThread != null) {
                    transferThread.send(new String(line));
                }
            }
            // An unmatched line leaves this at 0, so a hand-off happens only on the match that
            // fills a buffer. For example, the 50th matched line makes the size 50.
            long sizeMatchedSentences = 0;
            if (matchesFilter) {
                if (fatherActive) {
                    fatherBuffer.add(line);
                    sizeMatchedSentences = fatherBuffer.size();
                } else {
                    sonBuffer.add(line);
                    sizeMatchedSentences = sonBuffer.size();
                }
            }
            // Once a batch is full, log it to the database.
            if (sizeMatchedSentences >= batchSize) {
                if (fatherActive) {
                    // The save thread takes the full buffer and new sentences go to a fresh one, so
                    // none is added to or cleared from a list that is being written.
                    final ArrayList<String> batch = fatherBuffer;
                    fatherBuffer = new ArrayList<>();
                    // start thread to save database
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            long startTime = System.currentTimeMillis();
                            saveFatherData();
                            SummaryData summaryData = SummaryDao.findLoggingSummary(context);
                            NmeaDatabase.insertSentences(context, database, batch, summaryData.id);
                            long elapse = System.currentTimeMillis() - startTime;
                            Logger.warning(logTag, String.format("time for save nmea table (father) : %d ms", elapse));
                            batch.clear();
                        }
                    };
                    // Replaces the previous father writer, so onDestroy joins only the latest one.
                    fatherThread = new Thread(runnable);
                    fatherThread.start();
                    // The son buffer takes the following lines; the next full batch comes back
                    // here through the else branch.
                    fatherActive = false;
                } else {
                    final ArrayList<String> batch = sonBuffer;
                    sonBuffer = new ArrayList<>();
                    // start son thread to save database
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            long startTime = System.currentTimeMillis();
                            saveSonData();
                            SummaryData summaryData = SummaryDao.findLoggingSummary(context);
                            NmeaDatabase.insertSentences(context, database, batch, summaryData.id);
                            long elapse = System.currentTimeMillis() - startTime;
                            Logger.warning(logTag, String.format("time for save  nmea table (son) : %d ms", elapse));
                            batch.clear();
                        }
                    };
                    sonThread = new Thread(runnable);
                    sonThread.start();
                    fatherActive = true;
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Publishes the whole Location to observers; nothing from it is stored in the database.
        FixViewModel.getInstance().update(
                new FixData(
                        FixData.FixSource.LOCATION,
                        location
                )
        );
    }

    public void handleGpsStatus(int status) {
        // Passing null makes LocationManager return a new GpsStatus object; the listener that
        // calls this method is registered only below API 24.
        GpsStatus gpsStatus = locationManager.getGpsStatus(null);
        FixViewModel.getInstance().update(
                new FixData(
                        FixData.FixSource.GPS_STATUS,
                        gpsStatus
                )
        );
        // The satellite tab below API 24 (GpsStatusFragment) reads the status from this broadcast.
        Intent statusIntent = new Intent("ACTION_STATUS").setPackage(getPackageName());
        // The bundle carries the status code that was passed in, together with a snapshot of the
        // same GpsStatus.
        statusIntent.putExtras(new FixData(FixData.FixSource.GPS_STATUS, gpsStatus).toGpsStatusBundle(status));
        sendBroadcast(statusIntent);
    }

    /**
     * Provider state changes are ignored; only locations, NMEA and GPS status are used.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Platform NMEA lines are logged only when the source setting is the mobile device; TCP input
     * reaches handleNmea without this check.
     */
    public void handleNmeaReceived(long timestamp, String nmea){
        if (new ConnectionSettings(context).source.isMobileSource()) {
            handleNmea(timestamp,nmea);
        }
    }

    /**
     * Added in onStartCommand and removed in onDestroy, both only below API 24.
     */
    GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int status) {
            handleGpsStatus(status);
        }
    };

    GpsStatus.NmeaListener nmeaListener = new GpsStatus.NmeaListener() {
        @Override
        public void onNmeaReceived(long timestamp, String nmea) {
            handleNmeaReceived(timestamp, nmea);
        }
    };

    /**
     * Releases only a lock that is held; the lock is acquired through WakeLockHelper in
     * onStartCommand.
     */
    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    public void deleteNotificationChannels() {
        if (Build.VERSION.SDK_INT >= channelSdkLevel) {
            notificationManager.deleteNotificationChannel("default");
            notificationManager.deleteNotificationChannel("second");
        }
    }

    /**
     * Returns null before notificationHelper is set and for any channel other than 1100;
     * onStartCommand creates the helper before it asks for 1100.
     */
    public Notification buildNotification(final int channel, String line1, String line2) {

        Notification.Builder nb = null;

        if (notificationHelper == null) {
            return null;
        }
        switch (channel) {
            case 1100:
                nb = notificationHelper.buildNotification(line1, line2);
                break;
        }

        return nb == null ? null : nb.build();
    }

    /**
     * Creates the parser on the first sentence and reuses it after that, so its state always
     * reflects the latest line.
     */
    public void feedNmea(Context context, String seq) {
        if (nmea == null) {
            nmea = new CNMEA(context, seq);
        } else {
            nmea.setSentence(context, seq);
        }
    }

    @SuppressLint({"ObsoleteSdkInt", "InvalidWakeLockTag"})
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while logging keeps the running log, timer and endpoints.
        if (timer != null) {
            return START_NOT_STICKY;
        }
        // Missing extras default to an interval of 1 s and to logging NMEA.
        filterByte = AppPrefs.getLogSentenceFilter(context);
        logIntervalSec = intent.getIntExtra("IntervalInSec", 1);
        boolean bLogNMEA = intent.getBooleanExtra("bLogNMEA", true);
        Logger.warning(logTag, "Logging interval=" + logIntervalSec + " LogNMEA=" +
                (bLogNMEA ? "1" : "0") + ", LogSentenceFilterByte=" + String.format("0x%04X", filterByte));

        wakeLock = WakeLockHelper.enableWakeLock(this, wakeLock);
        // The database is opened before any listener or endpoint starts, so handleNmea and the
        // writer threads always find it open.
        dbHelper = new NmeaOpenHelper(context, "nmea.db", null, 1);
        database = dbHelper.getWritableDatabase();

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (locationManager != null) {
                // The interval becomes milliseconds, so 5 s gives 5000 ms, and a minimum distance
                // of 0 m means movement alone does not limit updates.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, logIntervalSec * 1000, 0, this);  //update every logging interval
                if (bLogNMEA) {
                    locationManager.addNmeaListener(nmeaListener);
                }
                locationManager.addGpsStatusListener(gpsStatusListener);
            }
        }

        // Runs elapsedTask at once and then every second, and marks the service as started for
        // later calls.
        timer = new Timer();
        timer.scheduleAtFixedRate(elapsedTask, 0, timerPeriod);
        startTime = System.currentTimeMillis();
        startedAt = startTime;

        // Below API 26 a plain notification with id 1000 is posted. From API 26 on, the service
        // goes to the foreground with the same id, but only if the helper built a notification.
        if (Build.VERSION.SDK_INT < channelSdkLevel) {
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, Activity_logger_tab.class), PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder = new NotificationCompat.Builder(this).
                    setSmallIcon(R.drawable.icon_nmea_notify).
                    setContentIntent(contentIntent).
                    setContentTitle(getString(R.string.app_name)).
                    setContentText(getString(R.string.LOGGING_PROCESS));
            Notification notification = notificationBuilder.build();

            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(1000, notification);
        } else {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationHelper = new DefaultNotifier(context);
            Notification notification1 = buildNotification(1100, getString(R.string.app_name),
                    getString(R.string.LOGGING_PROCESS));
            if (notification1 != null) {
                startForeground(1000, notification1);
            }
        }

        settings = new ConnectionSettings(context);
        if (settings.destination.isTcpServer() && AppFeatures.getInstance().getUnlockA()) {
            transferThread = new NmeaServer(settings.destination.tcpOut.port);
            transferThread.start();
        }

        // A TCP server source is started only when getUnlockC returns true, and its lines reach
        // handleNmea through onServerData.
        if (settings.source.isTcpServer() && AppFeatures.getInstance().getUnlockC()) {
            tcpServer = new TcpServerThread(settings.source.tcpServer.port);
            tcpServer.setListener(this);
            tcpServer.start();
        }

        // no logging summary exist, then insert a new one
        int numLoggingSummary = TableOps.countRows(context, "nmea.db", "summary", " where LOGGING=1 ");
        // Ensures that findLoggingSummary has a row whose id the inserted sentences can reference.
        if (numLoggingSummary == 0) {
            SummaryData summaryData = new SummaryData();
            summaryData.timestamp = System.currentTimeMillis();
            summaryData.title = summaryData.getFileNameTimestamp();
            summaryData.logging = true;
            SummaryDao.insertSummary(context, summaryData);
            Logger.warning(logTag, "insert summary id=" + summaryData.id);
        }

        // A TCP client source is started only when getUnlockB returns true, and it connects to the
        // stored ip and port.
        if (settings.source.isTcpClient() && AppFeatures.getInstance().getUnlockB()) {
            TcpEndpoint ep = settings.source.tcpClient;
            tcpClient = new TcpClientThread(ep.ip, ep.port);
            tcpClient.setListener(this);
            tcpClient.start();
        }

        // With START_NOT_STICKY the system does not recreate the service after it kills it, so
        // logging stops until it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.error(logTag, "");
        return super.onUnbind(intent);
    }
}
