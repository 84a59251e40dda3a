/*
 * Robolectric tests of the router settings screen Activity_r. The screen lists three sources in
 * rows 0 to 2 and two destinations in rows 3 to 4, and a tick marks the chosen row of each
 * section. Without purchases, the TCP rows show a notice instead of their editor. buyAllAndRestore
 * records every shop item in the stubbed BillingClient and restores it, after which those rows
 * open editors for address, port and the start flag. Done saves the choices to the "pref"
 * preferences, or refuses if two endpoints clash. Each test starts from a cleared AppFeatures
 * instance, and the @After method clears recorded purchases again.
 */
package com.norritec.r;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norritec.nmeatools.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.norritec.i.Activity_i;

import java.lang.reflect.Field;
import java.time.Duration;

import app.billing.ItemUtil;
import app.core.AppFeatures;
import app.net.LocalAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The router settings screen (Activity_r), opened as the logger's router button opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterSettingsTest {
    Context app;
    SharedPreferences pref;

    @Before
    public void setUp() throws Exception {
        Field f = AppFeatures.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        app = RuntimeEnvironment.getApplication();
        pref = app.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the activity built later in the test already reads
        // these addresses.
        pref.edit().putString("src_tcpInClient_IP", "127.0.0.1").putString("src_tcpInServer_IP", "127.0.0.1")
                .putString("dst_tcpServerOut_IP", "127.0.0.1").commit();
    }

    @After
    public void noPurchases() {
        // Called with no ids, the stub clears its recorded purchases, so a test that bought items
        // leaves none behind for the next.
        BillingClient.recordPurchaseForTest();
    }

    /** Records every item as bought in the billing stand-in and lets the purchase screen's Restore apply it. */
    public static void buyAllAndRestore() {
        // Idling one second of main-looper time lets the stub's posted connection and
        // product-detail replies arrive, so the list is filled before it is read.
        Activity_i shop = Robolectric.buildActivity(Activity_i.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView lv = shop.findViewById(R.id.lv);
        String[] ids = new String[lv.getAdapter().getCount()];
        // Each adapter item is an ItemUtil, and every listed product id is collected.
        for (int i = 0; i < ids.length; i++) ids[i] = ((ItemUtil) lv.getAdapter().getItem(i)).info.productId;
        BillingClient.recordPurchaseForTest(ids);
        // Restore queries purchases, which now returns the recorded ones; the second idle runs
        // those posted replies.
        shadowOf(shop).clickMenuItem(R.id.menu_restore);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    Activity_r open() {
        return Robolectric.buildActivity(Activity_r.class).setup().get();
    }

    /**
     * A new row view is built on each call with a null convertView, so it reflects the adapter's
     * state at that moment.
     */
    static View row(Activity_r act, int pos) {
        ListView lv = act.findViewById(R.id.lv);
        return lv.getAdapter().getView(pos, null, lv);
    }

    /**
     * The built row is passed as the clicked view. The idle then runs any dialog or refresh the
     * click posts.
     */
    static void click(Activity_r act, int pos) {
        ListView lv = act.findViewById(R.id.lv);
        lv.performItemClick(row(act, pos), pos, pos);
        ShadowLooper.idleMainLooper();
    }

    static boolean ticked(Activity_r act, int pos) {
        return row(act, pos).findViewById(R.id.iv_tick).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsSourcesAndDestinationsWithSavedChoiceTicked() {
        // Source index 2 is row 2, and destination index 1 is row 3+1=4, which matches the ticks
        // below. Port 5011 belongs to the row 4 server.
        pref.edit().putInt("src_idx", 2).putInt("dst_idx", 1).putInt("dst_tcpServerOut_port", 5011).commit();
        Activity_r act = open();

        ListAdapter adapter = ((ListView) act.findViewById(R.id.lv)).getAdapter();
        assertEquals(5, adapter.getCount());
        String[] names = {app.getString(R.string.mobile_geopositioning), app.getString(R.string.tcp_client_rx_nmea),
                app.getString(R.string.tcp_server_rx_nmea), app.getString(R.string.none), app.getString(R.string.tcp_server_tx_nmea)};
        boolean[] ticks = {false, false, true, false, true};
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], ((TextView) row(act, i).findViewById(R.id.tv_name)).getText().toString());
            assertEquals("row " + i, ticks[i], ticked(act, i));
        }
        // Section titles appear on the first row of each section, rows 0 and 3.
        assertEquals(app.getString(R.string.source), ((TextView) row(act, 0).findViewById(R.id.tv_sectionname)).getText().toString());
        assertEquals(app.getString(R.string.destination), ((TextView) row(act, 3).findViewById(R.id.tv_sectionname)).getText().toString());
        assertTrue(((TextView) row(act, 4).findViewById(R.id.tv_info)).getText().toString().contains("5011"));
    }

    @Test
    public void mobileSourceAndNoDestinationAreSavedOnDone() {
        // Starting from rows 2 and 4, clicks on rows 0 and 3 move both ticks. Done then stores 0
        // and 0, which shows row 3 is destination index 0.
        pref.edit().putInt("src_idx", 2).putInt("dst_idx", 1).commit();
        Activity_r act = open();

        click(act, 0);
        click(act, 3);
        assertTrue(ticked(act, 0));
        assertTrue(ticked(act, 3));
        shadowOf(act).clickMenuItem(R.id.menu_done);

        assertEquals(0, pref.getInt("src_idx", -1));
        assertEquals(0, pref.getInt("dst_idx", -1));
        assertTrue(act.isFinishing());
    }

    @Test
    public void tcpChoicesUnpaidShowTheNoticeAndKeepTheChoice() {
        Activity_r act = open();

        // Nothing is bought here, so each TCP row shows a notice without the et_ip field. After it
        // is dismissed the row stays unticked, and the default rows 0 and 3 keep their ticks.
        for (int pos : new int[]{1, 2, 4}) {
            click(act, pos);
            AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(notice);
            assertTrue(notice.isShowing());
            assertNull(notice.findViewById(R.id.et_ip));
            notice.dismiss();
            assertFalse(ticked(act, pos));
        }
        assertTrue(ticked(act, 0));
        assertTrue(ticked(act, 3));
    }

    /**
     * The editor must be the latest dialog, so purchases must be restored first. The notice has no
     * et_port, and findViewById would return null there.
     */
    static AlertDialog edit(Activity_r act, int pos, String port, boolean start) {
        click(act, pos);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_port)).setText(port);
        ((CheckBox) d.findViewById(R.id.cb_start_server)).setChecked(start);
        return d;
    }

    static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void withPurchasesTheEditorsSetAddressPortAndStartFlagAndDoneSavesThem() {
        // Buying everything first makes rows 1 and 4 open their editors instead of the notice.
        buyAllAndRestore();
        Activity_r act = open();

        AlertDialog client = edit(act, 1, "5021", false);
        EditText ip = client.findViewById(R.id.et_ip);
        assertTrue(ip.isEnabled());
        // The client editor lets the address be typed and hides the start-server box.
        assertEquals(View.GONE, client.findViewById(R.id.cb_start_server).getVisibility());
        ip.setText("127.0.0.2");
        ok(client);
        assertTrue(ticked(act, 1));

        AlertDialog server = edit(act, 4, "5022", true);
        // The server editor fixes the address to the device's local address and disables the
        // field.
        assertFalse(server.findViewById(R.id.et_ip).isEnabled());
        assertEquals(LocalAddress.getAddress(), ((EditText) server.findViewById(R.id.et_ip)).getText().toString());
        ok(server);
        assertTrue(((TextView) row(act, 4).findViewById(R.id.tv_info)).getText().toString().contains(app.getString(R.string.YES)));
        shadowOf(act).clickMenuItem(R.id.menu_done);

        assertTrue(act.isFinishing());
        // Row 1 is source index 1, and row 4 is destination index 4-3=1.
        assertEquals(1, pref.getInt("src_idx", -1));
        assertEquals("127.0.0.2", pref.getString("src_tcpInClient_IP", ""));
        assertEquals(5021, pref.getInt("src_tcpInClient_port", 0));
        assertEquals(1, pref.getInt("dst_idx", -1));
        assertEquals(LocalAddress.getAddress(), pref.getString("dst_tcpServerOut_IP", ""));
        assertEquals(5022, pref.getInt("dst_tcpServerOut_port", 0));
        assertTrue(pref.getBoolean("dst_tcpServerOut_bStartServer", false));
        // bServer was never set by this test, so it comes from choosing the server row itself.
        assertTrue(pref.getBoolean("dst_tcpServerOut_bServer", false));
    }

    @Test
    public void duplicateEndpointShowsItsErrorAndSavesNothing() {
        buyAllAndRestore();
        Activity_r act = open();

        // The source server (row 2) and the destination server (row 4) both use port 5031, which
        // is the conflict that Done must reject.
        ok(edit(act, 2, "5031", true));
        ok(edit(act, 4, "5031", false));
        shadowOf(act).clickMenuItem(R.id.menu_done);

        assertEquals(app.getString(R.string.socket_conflict_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(act.isFinishing());
        // -1 is the getInt default, so it shows Done wrote no source index.
        assertEquals(-1, pref.getInt("src_idx", -1));
    }
}
