/*
 * Drives the log service end to end under Robolectric over real loopback TCP sockets. Each test
 * writes router settings into the "pref" SharedPreferences, opens the logger screen and toggles
 * logging, then builds and runs LogService_api24 from the intent the screen started. Sentences
 * either come from the shadow LocationManager and go out to a connected client, or come in over a
 * socket. Incoming sentences are checked on the logger's text view and, once the service is
 * destroyed, in the sentence table. setUp resets the FixViewModel and AppFeatures singletons and
 * restores purchases before any screen opens; tearDown destroys the service, closes the sockets
 * and clears recorded purchases.
 */
package com.norritec.Service;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.billingclient.api.BillingClient;
import com.norritec.act_logger.Activity_logger_tab;
import com.norritec.nmeatools.R;
import com.norritec.r.RouterSettingsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import app.core.AppFeatures;
import app.db.BuildUpgrader;
import app.db.DbTools;
import app.db.SummaryDao;
import app.db.TableOps;
import app.nmea.FixViewModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The router's TCP jobs, run by the log service that the logger screen starts, with the purchases
 * restored first. All sockets stay on this machine (127.0.0.1, free ports).
 */
@RunWith(RobolectricTestRunner.class)
public class RouterJobsTest {
    /**
     * Three complete sentences of different types, so a test can tell which of them reached the
     * other side.
     */
    static final String GGA = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47";
    static final String RMC = "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230324,003.1,W*61";
    static final String GSA = "$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39";

    Application app;
    ShadowLocationManager location;
    Activity_logger_tab logger;
    ServiceController<LogService_api24> service;
    Socket socket;
    ServerSocket serverSocket;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DbTools.initDatabase(app);
        // The database is brought to version 2, since summaries can only be inserted after the
        // upgrade.
        BuildUpgrader.upgrade(app, "nmea.db");
        for (Class<?> c : new Class<?>[]{FixViewModel.class, AppFeatures.class}) {
            // Each singleton is cleared through reflection so every test starts from fresh
            // instances.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        RouterSettingsTest.buyAllAndRestore();
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) service.destroy();
        if (socket != null) socket.close();
        if (serverSocket != null) serverSocket.close();
        // Called with no ids to clear the recorded purchases, so a later test starts with none.
        BillingClient.recordPurchaseForTest();
    }

    static int freePort() throws Exception {
        // Port 0 lets the system pick a free loopback port; the socket closes on return, which
        // leaves the port for the service to bind.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    static void idle() {
        // Runs every task pending on the main looper, where the service and the screen post their
        // work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the logger, turns logging on and starts the service it asks for, as the system would. */
    long startLogging() {
        logger = Robolectric.buildActivity(Activity_logger_tab.class).setup().get();
        idle();
        ((ToggleButton) logger.findViewById(R.id.tbtn_log)).performClick();
        // Robolectric only records service starts, so the intent is taken from the shadow
        // application and the service is built and run by hand.
        Intent svc = shadowOf(app).getNextStartedService();
        assertNotNull(svc);
        service = Robolectric.buildService(LogService_api24.class, svc);
        // create and then onStartCommand with flags 0 and start id 1.
        service.create().startCommand(0, 1);
        idle();
        // Id of the summary the service holds open while logging, used later to count its stored
        // sentences.
        return SummaryDao.findLoggingSummary(app).id;
    }

    /** Connects to a server of the service on this machine, retrying while it is still starting. */
    Socket connect(int port) throws Exception {
        // Up to 51 attempts, 100 ms apart, while the service may still be binding its port; the
        // last failure is rethrown.
        for (int i = 0; ; i++) {
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 1000);
                // A short read timeout makes readLine in a polling loop end with
                // SocketTimeoutException instead of blocking.
                s.setSoTimeout(200);
                return s;
            } catch (Exception e) {
                s.close();
                if (i >= 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    /** Waits (at most 5 s) until the logger screen shows the sentence the service received. */
    void awaitShown(String sentence) throws Exception {
        TextView nmea = logger.findViewById(R.id.tv_nmea);
        // Up to 50 polls at 100 ms; each idle lets the screen's text updates posted to the main
        // looper run.
        for (int i = 0; i < 50 && !nmea.getText().toString().contains(sentence); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(nmea.getText().toString().contains(sentence));
    }

    int storedAfterStop(long summaryId) {
        // The count is read only after the service is destroyed; the tests rely on its sentences
        // being stored by then.
        service.destroy();
        service = null;
        return TableOps.countRows(app, "nmea.db", "sentence", "where summary_id=" + summaryId);
    }

    @Test
    public void outputServerSendsEachLoggedFilteredSentenceToItsClient() throws Exception {
        int port = freePort();
        // dst_idx 1 selects the TCP output server on the given port, and filter mask 0x01 passes
        // GGA but not RMC, as the asserts below expect.
        app.getSharedPreferences("pref", 0).edit().putInt("dst_idx", 1).putString("dst_tcpServerOut_IP", "127.0.0.1")
                .putInt("dst_tcpServerOut_port", port).putInt("LogSentenceFilter", 0x01).commit();
        startLogging();
        socket = connect(port);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

        // The server serves a client once it has accepted it: feed until the first line arrives.
        String line = null;
        // Up to 25 rounds, each feeding an RMC and a GGA and then reading for 200 ms, until the
        // accepted client gets a line.
        for (int i = 0; i < 25 && line == null; i++) {
            location.simulateNmeaMessage(RMC, 0);
            location.simulateNmeaMessage(GGA, 0);
            idle();
            try {
                line = in.readLine();
            } catch (SocketTimeoutException e) {
                line = null;
            }
        }
        // RMC is filtered out; the logged GGA reaches the client.
        assertEquals(GGA, line);
        // Each sentence ends with its own CR LF and nothing more: the next line is the next sentence.
        location.simulateNmeaMessage(GGA, 0);
        idle();
        // The client is being served now, so a longer wait is allowed for the next line.
        socket.setSoTimeout(2000);
        assertEquals(GGA, in.readLine());
    }

    @Test
    public void inputServerReceivesSentencesFromItsClientAndLogsThem() throws Exception {
        int port = freePort();
        // src_idx 2 selects the TCP input server on the given port.
        app.getSharedPreferences("pref", 0).edit().putInt("src_idx", 2).putString("src_tcpInServer_IP", "127.0.0.1")
                .putInt("src_tcpInServer_port", port).commit();
        long id = startLogging();
        socket = connect(port);
        PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
        // Both sentences go out in one write, so the server has to split them on CR LF.
        out.print(GGA + "\r\n" + RMC + "\r\n");
        out.flush();

        awaitShown(RMC);
        // Two stored rows, one for each sentence sent.
        assertEquals(2, storedAfterStop(id));
    }

    @Test
    public void inputServerClosesAFinishedClientAndServesTheNextAfterOneDrops() throws Exception {
        int port = freePort();
        app.getSharedPreferences("pref", 0).edit().putInt("src_idx", 2).putString("src_tcpInServer_IP", "127.0.0.1")
                .putInt("src_tcpInServer_port", port).commit();
        long id = startLogging();

        // A client that ends its sending sees the server close its side.
        try (Socket done = connect(port)) {
            done.getOutputStream().write((GGA + "\r\n").getBytes());
            // Ends the client's sending side; the read below returns -1 only once the server
            // closes its side as well.
            done.shutdownOutput();
            done.setSoTimeout(5000);
            assertEquals(-1, done.getInputStream().read());
        }
        // A client that resets its connection leaves the server serving the next one.
        Socket dropped = connect(port);
        dropped.getOutputStream().write((RMC + "\r\n").getBytes());
        awaitShown(RMC);
        // A linger time of 0 makes close reset the connection instead of ending it in order.
        dropped.setSoLinger(true, 0);
        dropped.close();
        socket = connect(port);
        socket.getOutputStream().write((GSA + "\r\n").getBytes());

        awaitShown(GSA);
        // One sentence from each of the three clients is stored.
        assertEquals(3, storedAfterStop(id));
    }

    @Test
    public void inputClientReceivesSentencesFromTheServerItIsPointedAtAndLogsThem() throws Exception {
        serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Backlog of 1 and a 5 s accept timeout, so a service that never connects fails the test
        // instead of hanging it.
        serverSocket.setSoTimeout(5000);
        // src_idx 1 selects the TCP input client, aimed at this test's server.
        app.getSharedPreferences("pref", 0).edit().putInt("src_idx", 1).putString("src_tcpInClient_IP", "127.0.0.1")
                .putInt("src_tcpInClient_port", serverSocket.getLocalPort()).commit();
        long id = startLogging();
        // The service connects out only after logging has started.
        socket = serverSocket.accept();
        PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
        out.print(GGA + "\r\n" + RMC + "\r\n");
        out.flush();

        awaitShown(RMC);
        assertEquals(2, storedAfterStop(id));
    }
}
