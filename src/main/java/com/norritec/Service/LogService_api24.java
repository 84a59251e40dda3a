/*
 * Runs a logging service that collects NMEA sentences from the device's GNSS receiver or from TCP
 * peers. Each sentence is made to end in \r\n, checked with a parser and a preference-based type
 * filter, and, if valid, forwarded to a TCP output server and stored in SQLite under the summary
 * row marked as logging. onStartCommand opens the database, registers the location listeners for
 * the running API level, posts the logging notification and starts the configured network
 * endpoints; onDestroy undoes these steps. Every sentence path ends in the synchronized
 * handle_nmea, which fills one of two buffers and hands each full batch to a background save
 * thread. Location and satellite updates are also pushed to the shared FixViewModel.
 */
package com.norritec.Service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.database.sqlite.SQLiteDatabase;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import androidx.annotation.RequiresApi;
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
import app.net.NmeaServer;
import app.nmea.FixData;
import app.nmea.FixViewModel;
import app.util.AppPrefs;
import app.util.Logger;
import app.util.NotificationHelper;
import app.util.WakeLockHelper;

import settings.ConnectionSettings;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LogService_api24 extends Service implements LocationListener, TcpServerThread.ServerDataListener, TcpClientThread.ClientDataListener {
	Context context = this;
	final String logTag = "nmea_server24";
	final int serviceApiLevel = Build.VERSION_CODES.O; //foreground service
	/**
	 * Bit mask of sentence types to keep; handle_nmea reloads it from preferences on every
	 * sentence, so a changed preference applies without restarting the service.
	 */
	int sentenceFilter;
	static LocationManager locationManager;
	/**
	 * Non-null while a logging session runs; onStartCommand uses it to ignore repeated starts, and
	 * onDestroy cancels it.
	 */
	Timer timer = null;


	public class LocalBinder extends Binder {
	}
	public LocalBinder binder = new LocalBinder();

	NotificationManager notificationManager;
	NotificationCompat.Builder notificationBuilder;
	private NotificationHelper notificationHelper = null;
	NmeaOpenHelper dbHelper;
	SQLiteDatabase database;
	CNMEA nmeaParser;
	ConnectionSettings appSettings;
	NmeaServer transferThread;
	TcpClientThread tcpClient;
	TcpServerThread tcpServer;
	/**
	 * Minimum time between location updates in seconds, taken from the IntervalInSec extra
	 * (default 1).
	 */
	int logIntervalSec = 0;
	long startTime;
	long sessionStartTime;
	Handler handler;

	//wake lock
	private PowerManager.WakeLock wakeLock;

	//保存sqlite的緩衝區和線程
	final int batchSize = 50;
	/**
	 * Chooses which buffer receives new sentences; it flips each time a batch of batchSize is
	 * handed to a save thread.
	 */
	boolean useFatherBuffer = true;
	ArrayList<String> fatherBuffer = new ArrayList<>();
	/**
	 * Thread most recently started to save a father batch; onDestroy joins it before closing the
	 * database.
	 */
	Thread fatherSaveThread;
	ArrayList<String> sonBuffer = new ArrayList<>();
	Thread sonSaveThread;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null gives binding clients no interface, so the service works only through
		// start commands.
		Logger.error(logTag, "" );
		return null;
	}

	@Override
	public void onCreate() {
		Logger.error(logTag, "" );
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		Logger.debug(logTag, "LogService_api24-OnDestroy");

		// Removes the logging notification whether it was posted directly (before API 26) or
		// through the helper.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		if(notificationHelper != null)	{
			notificationHelper.cancelAll();
		}

		// The listeners removed here must match the branch used in onStartCommand: GpsStatus
		// listeners before API 24, and OnNmeaMessageListener plus the GnssStatus callback from API
		// 24 on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			if (locationManager != null) {
				locationManager.removeUpdates(this);
				locationManager.removeNmeaListener(nmeaListener);
				locationManager.removeGpsStatusListener(gpsStatusListener);
			}
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (locationManager != null) {
				locationManager.removeUpdates(this);
				locationManager.removeNmeaListener(nmeaMessageListener);
				locationManager.unregisterGnssStatusCallback(gnssCallback);
			}
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		//關閉轉發線程, 伺服器和客戶端 (before the last save, so no sentence comes in after it)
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

		//儲存餘下數據, 然後關閉服務線程, 釋放wake_lock
		saveBuffers();
		// Joining before the database is closed keeps a save thread from writing to a closed
		// database.
		try
		{
			if (fatherSaveThread != null && fatherSaveThread.isAlive())
			{
				fatherSaveThread.join();
			}
			if (sonSaveThread != null && sonSaveThread.isAlive())
			{
				sonSaveThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		//關閉sqlie
		if (database != null) {
			database.close();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}

		releaseWakeLock();
		super.onDestroy();
	}


	@Override
	public boolean onUnbind(Intent intent) {
		Logger.error(logTag, "" );
		return super.onUnbind(intent);
	}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onLocationChanged(Location location) {
		// Location fixes only update the shared view model; they are not written to the database.
		FixViewModel fixViewModel = FixViewModel.getInstance();
		fixViewModel.update(new FixData(FixData.FixSource.LOCATION, location));
	}

	//from tcp server
	@Override
	public void onServerData(long timestamp, String sentence) {
		Logger.debug(logTag, "onDataReceived_fromTCP_server_IN: "  );
		// The timestamp from the socket thread is not used; the time of handling is taken instead.
		handle_nmea( System.currentTimeMillis(), sentence);
	}


	//from tcp client
	@Override
	public void onData(long timestamp, String sentence) {
		Logger.debug(logTag, "onDataReceived_fromTCP_client_IN: "  );
		handle_nmea( System.currentTimeMillis(), sentence);
	}


	TimerTask clockTask = new TimerTask() {
		@RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
		@Override
		public void run() {
			String strTimer;

			// Splits the elapsed time since startTime into h:m:s. For 3725000 ms: 3725 s gives
			// hour 1, min (3725-3600)/60 = 2 and sec 5, formatted as 01:02:05.
			float time_now = (float) (System.currentTimeMillis() - startTime);
			time_now /= 1000.0;
			long hour = (long) (time_now / 3600.0);
			long min = (long) (time_now - 3600 * hour) / 60;
			long sec = (long) (time_now - 3600 * hour - 60 * min);
			strTimer = String.format("%02d:%02d:%02d", hour, min, sec);
		}
	};

	/**
	 * NMEA path before API 24; like the API 24 listener, it stores sentences only when the mobile
	 * receiver is the chosen source.
	 */
	GpsStatus.NmeaListener nmeaListener = new GpsStatus.NmeaListener() {
		@Override
		public void onNmeaReceived(long timestamp, String nmea) {
			handle_nmea_ifEnable(timestamp, nmea);
		}
	};

	GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {
			onGpsStatus(event);
		}
	};

	// api24
	OnNmeaMessageListener nmeaMessageListener = new OnNmeaMessageListener() {
		@Override
		public void onNmeaMessage(String s, long timestamp) {
			handle_nmea_ifEnable(timestamp, s);
		}
	};

	@RequiresApi(api = Build.VERSION_CODES.N)
	private GnssStatus.Callback gnssCallback = new GnssStatus.Callback() {
		@Override
		public void onFirstFix(int ttffMillis) {
			Logger.info(logTag, "On First Fix???");
		}

		@Override
		public void onSatelliteStatusChanged(GnssStatus status) {
			onSatelliteStatus(status);
		}

		@Override
		public void onStarted() {
			Logger.info(logTag, "GNSS Callback Started" );
		}

		@Override
		public void onStopped() {
			Logger.info(logTag, "GNSS Callback Stopped" );
		}

	};

	public void onSatelliteStatus(GnssStatus status) {
		FixViewModel fixViewModel = FixViewModel.getInstance();
		fixViewModel.update(new FixData(FixData.FixSource.GNSS_STATUS, status));
	}

	public void onGpsStatus(int event) {
		// Reads the full status at each event; relies on locationManager having been set in
		// onStartCommand.
		@SuppressLint("MissingPermission") GpsStatus status = locationManager.getGpsStatus(null);
		FixViewModel fixViewModel = FixViewModel.getInstance();
		fixViewModel.update(new FixData(FixData.FixSource.GPS_STATUS, status));
	}


	//--- 只對客戶選擇了自己GPS作log時才會調用 -------
	public void handle_nmea_ifEnable(long timestamp, String nmea) {
		// Settings are read afresh for each sentence, so a change of source takes effect without a
		// restart; TCP sentences skip this check and go straight to handle_nmea.
		ConnectionSettings appSet = new ConnectionSettings(context);
		if (appSet.source.isMobileSource()) {
			handle_nmea(timestamp, nmea);
		}
	}


	// Synchronized: sentences come from the location callbacks and the TCP threads, which share
	// the parser and the buffers.
	public synchronized void handle_nmea( long timestamp, String nmea) {
		int len;
		NMEAData d;

		sentenceFilter = AppPrefs.getLogSentenceFilter(context);
		Logger.debug(logTag, "service.handle_nmea: " + nmea );

		FixViewModel fixViewModel = FixViewModel.getInstance();
		// Every sentence reaches the view model, before and regardless of the length, checksum and
		// filter checks.
		fixViewModel.update(new FixData(FixData.FixSource.NMEA, timestamp, nmea));

		// Shorter strings are neither parsed, forwarded nor stored.
		if (nmea.length() >= 2) {
			//確保字串是\r\n 結尾
			len = nmea.length();
			String lastChar = nmea.substring(len-1);
			// Forces a \r\n ending: "...*hh\r" gains "\n", "...*hh\n" gets "\r" inserted before
			// its last character, and a bare "...*hh" gets both appended.
			if (nmea.substring(len-2).compareTo("\r\n")!=0)	{
				if (lastChar.compareTo("\r")==0)	{
					nmea += "\n";
				}
				else if (lastChar.compareTo("\n")==0)	{
					StringBuffer sb = new StringBuffer(nmea);
					nmea = sb.insert(len-1, "\r").toString();
				}
				else
				{
					nmea += "\r\n";
				}
			}

			// The parser holds only the latest sentence, so isNmeaReady and getNmeaData below
			// refer to this one; because the method is synchronized, no other thread can replace
			// it in between.
			updateParser(context, nmea);

			boolean isValidNmea=false;
			if (isNmeaReady()) {
				//只有status為0的句子才作過濾鉴別
				d = getNmeaData(context);
				if (d.status == 0) {
					if (matchesFilter(d, nmea)) {
						isValidNmea = true;
					}
				}
			}

			appSettings = new ConnectionSettings(context);
			//(1)有效的nmea以文本形式轉發到轉發伺服器
			if (isValidNmea && appSettings.destination.isTcpServer() ) {
				if (transferThread != null) {
					transferThread.send(new String(nmea));
				}
			}

			// (2)有效的nmea放入緩衝區, 滿batchSize句時在線程中寫入Sqlite
			long bufferedCount = 0;
			if (isValidNmea) {
				if (useFatherBuffer) {
					fatherBuffer.add(nmea);
					bufferedCount = fatherBuffer.size();
				} else {
					sonBuffer.add(nmea);
					bufferedCount = sonBuffer.size();
				}
			}

			// When the active buffer reaches batchSize (50), the flag flips and the full list goes
			// to a new thread. The 50th valid sentence therefore triggers one insert of 50 rows,
			// and sentence 51 starts the other buffer.
			if (bufferedCount >= batchSize)
			{
				if (useFatherBuffer)
				{
					useFatherBuffer = false;
					// The save thread takes the full buffer and new sentences go to a fresh one, so
					// none is added to or cleared from a list that is being written.
					final ArrayList<String> batch = fatherBuffer;
					fatherBuffer = new ArrayList<>();

					Runnable saveTask = new Runnable() {
						@Override
						public void run() {
							prepareFatherBuffer();
							// The summary row is looked up when the batch is written, so rows go
							// to whichever summary is marked as logging at that moment.
							SummaryData summaryLoggingData = SummaryDao.findLoggingSummary(context);
							NmeaDatabase.insertSentences(context, database, batch, summaryLoggingData.id);
							batch.clear();
							Logger.debug(logTag, "run: father=" + System.currentTimeMillis());
						}
					};

					fatherSaveThread = new Thread(saveTask);
					fatherSaveThread.start();
				}
				else
				{
					useFatherBuffer = true;
					final ArrayList<String> batch = sonBuffer;
					sonBuffer = new ArrayList<>();
					Runnable saveTask = new Runnable() {
						@Override
						public void run() {
							prepareSonBuffer();
							SummaryData summaryLoggingData = SummaryDao.findLoggingSummary(context);
							NmeaDatabase.insertSentences(context, database, batch, summaryLoggingData.id);
							batch.clear();
							Logger.debug(logTag, "run: son=" + System.currentTimeMillis());
						}
					};

					sonSaveThread =  new Thread(saveTask);
					sonSaveThread.start();
				}
			}
		} // if len()>=2

	} //handle



	/**
	 * Returns a fresh NMEAData with status -1 when no parser exists yet, which handle_nmea treats
	 * as invalid.
	 */
	public NMEAData getNmeaData(Context context) {
		NMEAData d;
		if (nmeaParser != null) {
			d = nmeaParser.decode();
		} else {
			d = new NMEAData(context);
			d.status = -1;
		}
		return d;
	}

	public void prepareFatherBuffer() {
	}
	public void prepareSonBuffer(){

	}

	/**
	 * Depends on the checksum of the last sentence given to updateParser; it is false before any
	 * sentence has arrived.
	 */
	public boolean isNmeaReady() {
		boolean bReturn = false;
		if (nmeaParser != null) {
			bReturn = nmeaParser.isChecksumValid();
		}
		return bReturn;
	}

	/**
	 * Accepts a sentence when its single-bit type is also set in sentenceFilter. With filter
	 * 0x0005, types 0x0001 and 0x0004 pass and 0x0002 does not. Only the six lowest bits are
	 * checked, so any other type value never passes.
	 */
	public boolean matchesFilter(NMEAData pdata, String sentence) {
		boolean bResult = false;
		int filter = sentenceFilter;
		if (((filter & 0x0001) == 0x0001) && (pdata.sentenceType == 0x0001)) {
			bResult = true;
		} else if (((filter & 0x0002) == 0x0002) && (pdata.sentenceType == 0x0002)) {
			bResult = true;
		} else if (((filter & 0x0004) == 0x0004) && (pdata.sentenceType == 0x0004)) {
			bResult = true;
		} else if (((filter & 0x0008) == 0x0008) && (pdata.sentenceType == 0x0008)) {
			bResult = true;
		} else if (((filter & 0x0010) == 0x0010) && (pdata.sentenceType == 0x0010)) {
			bResult = true;
		} else if (((filter & 0x0020) == 0x0020) && (pdata.sentenceType == 0x0020)) {
			bResult = true;
		}
		return bResult;
	}

	/**
	 * Synchronized with handle_nmea, so no sentence is added while the remaining buffer is
	 * written; both lists are cleared afterwards so a later call does not store them twice.
	 */
	public synchronized void saveBuffers() {
		Logger.debug(logTag,"Save_remain_data: father=" + fatherBuffer.size() + ", son=" + sonBuffer.size());
		long startTime = System.currentTimeMillis();

		if (useFatherBuffer) {
			prepareFatherBuffer();

			SummaryData summaryLoggingData = SummaryDao.findLoggingSummary(context);
			NmeaDatabase.insertSentences(context, database, fatherBuffer, summaryLoggingData.id);
		}
		else	{
			prepareSonBuffer();

			SummaryData summaryLoggingData = SummaryDao.findLoggingSummary(context);
			NmeaDatabase.insertSentences(context, database, sonBuffer, summaryLoggingData.id);
		}

		long timeElapsed = System.currentTimeMillis() - startTime;
		int lastSize = useFatherBuffer ? fatherBuffer.size() : sonBuffer.size();
		Logger.warning(logTag, String.format("time for save DB nmea : %d ms (last size = %d)", timeElapsed, lastSize));

		fatherBuffer.clear();
		sonBuffer.clear();
	}

	//解析器不存在時新建, 否則更新句子
	public void updateParser(Context context, String nmea_text) {
		// The first sentence creates the parser; later sentences reuse it.
		if (nmeaParser == null) {
			nmeaParser = new CNMEA(context, nmea_text);
		} else {
			nmeaParser.setSentence(context, nmea_text);
		}
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug(logTag, "onStartCommand: " );
		// A second start while logging keeps the running log, timer and endpoints.
		if (timer != null) {
			return Service.START_NOT_STICKY;
		}
		sentenceFilter = AppPrefs.getLogSentenceFilter(context);
		logIntervalSec = intent.getIntExtra("IntervalInSec", 1);
		boolean bLogNMEA = intent.getBooleanExtra("bLogNMEA", true);

		Logger.warning(logTag,  "Logging interval=" + logIntervalSec +
				" LogNMEA=" + (bLogNMEA?"1":"0") +
				", LogSentenceFilterByte=" + String.format("0x%04X", sentenceFilter));

		wakeLock = WakeLockHelper.enableWakeLock(this, wakeLock);
		// The database stays open for the whole session and is shared by the save threads and
		// saveBuffers; onDestroy closes it after those threads end.
		dbHelper = new NmeaOpenHelper(context, "nmea.db", null, 1);
		database = dbHelper.getWritableDatabase();

		//android 获得系统服务 Context.LOCATION_SERVICE通知系统后台gps服务
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			if (locationManager != null) {
				// minTime is the interval in milliseconds (1000 ms for the default 1 s) and
				// minDistance is 0, so updates are limited only by time.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, logIntervalSec * 1000, 00, this);
				if (bLogNMEA == true) {
					locationManager.addNmeaListener(nmeaListener);
				}
				locationManager.addGpsStatusListener(gpsStatusListener);
			}
		} else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (locationManager != null) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, logIntervalSec * 1000, 00, this);
				if (bLogNMEA == true) {
					locationManager.addNmeaListener(nmeaMessageListener);
				}
				// GNSS status callbacks are delivered on the main thread.
				handler = new Handler(Looper.getMainLooper());
				locationManager.registerGnssStatusCallback(gnssCallback, handler);
			}
		}

		//start time of logging service
		timer = new Timer();
		timer.scheduleAtFixedRate(clockTask, 0, 1000);
		startTime = System.currentTimeMillis();
		sessionStartTime = startTime;

		// Below API 26, a plain notification with id 1000 opens the logger tab. From API 26 the
		// service goes to the foreground with the same id, and from API 33 it also declares the
		// location type.
		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
			//8.0以前的service
			Intent nf = new Intent(this, Activity_logger_tab.class);
			PendingIntent pi = PendingIntent.getActivity(this, 0, nf, PendingIntent.FLAG_UPDATE_CURRENT);

			notificationBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.icon_nmea_notify)
					.setContentIntent(pi)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(getString(R.string.LOGGING_PROCESS)).setPriority(NotificationCompat.PRIORITY_DEFAULT);

			Notification notification = notificationBuilder.build();
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(1000, notification);
		} else {
			//8.0 Android foreground service
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationHelper = new NotificationHelper(this);
			notificationBuilder = notificationHelper.getNotification( getString(R.string.app_name), getString(R.string.LOGGING_PROCESS));
			notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);  //設置優先級
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
				notificationHelper.getNotificationManager().notify(1, notificationBuilder.build());
			}
			else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)	{
				try
				{
					startForeground(1000, notificationBuilder.build());
				}
				catch (Exception e)
				{
					Logger.error(logTag, "Failed to start foreground service: " + e.getMessage());
					stopSelf();
				}
			}
			else	{
				try
				{
					startForeground(1000, notificationBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
				}
				catch (Exception e)
				{
					Logger.error(logTag, "Failed to start foreground service: " + e.getMessage());
					stopSelf();
				}
			}
		}

		//------啟動轉發的server端和client端----------------
		appSettings = new ConnectionSettings(context);
		// The output server and each input endpoint start only when the configured role matches
		// and that endpoint's feature check passes.
		if (appSettings.destination.isTcpServer() && AppFeatures.getInstance().getUnlockA()) {
			//新建轉發伺服器，綁定配置中的端口
			transferThread = new NmeaServer(appSettings.destination.tcpOut.port);
			transferThread.start();
		}
		if (appSettings.source.isTcpServer() && AppFeatures.getInstance().getUnlockC()) {
			tcpServer = new TcpServerThread(appSettings.source.tcpServer.port);
			tcpServer.setListener(this);
			tcpServer.start();//启动配置中的端口監聽
		}

		//沒有正在記錄的summary時, 新建一筆記錄到 database
		int rc = TableOps.countRows(context, "nmea.db", "summary", " where LOGGING=1 ");
		if (rc == 0) {
			SummaryData summaryLoggingData = new SummaryData();
			summaryLoggingData.timestamp = System.currentTimeMillis();
			summaryLoggingData.title = summaryLoggingData.getFileNameTimestamp();
			summaryLoggingData.logging = true;
			SummaryDao.insertSummary(context, summaryLoggingData);
			Logger.warning(logTag, "insert summary id=" + summaryLoggingData.id);
		}


		if (appSettings.source.isTcpClient() && AppFeatures.getInstance().getUnlockB()) {
			tcpClient = new TcpClientThread(appSettings.source.tcpClient.ip, appSettings.source.tcpClient.port);
			tcpClient.setListener(this);
			tcpClient.start();//連接配置中的tcp server
		}
		// With START_NOT_STICKY, the system does not recreate the service after killing it.
		return  Service.START_NOT_STICKY;
	}


	public void releaseWakeLock() {
		// Checking isHeld keeps a lock that was never acquired, or was already released, from
		// being released again.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}
}
