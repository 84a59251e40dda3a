/*
 * Robolectric test of the in-app item screen Activity_i. Before each test, freshFeatures clears
 * the AppFeatures singleton so that no edition state carries over; after each test,
 * BillingClient.recordPurchaseForTest is called with no ids. The test lists four unpaid items,
 * checks that a purchase attempt changes nothing, and checks that a restore after recording item
 * 0's product marks only that item and switches to the pro edition.
 */
package com.norritec.i;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.norritec.nmeatools.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

import app.billing.ItemUtil;
import app.core.AppFeatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Activity_iTest {

    @Before
    public void freshFeatures() throws Exception {
        // Reflection writes null into the private static instance, so the next getInstance builds
        // a new one.
        Field f = AppFeatures.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void noPurchases() {
        BillingClient.recordPurchaseForTest();
    }

    static void settle() {
        // Advances the main looper clock by one second, running everything posted or delayed
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static boolean boughtMark(ListView lv, int pos) {
        View row = lv.getAdapter().getView(pos, null, lv);
        return row.findViewById(R.id.tv_inapp_item_bought).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsItemsUnpaid_purchaseEndsWithout_restoreFindsRecordedPurchase() {
        Activity_i act = Robolectric.buildActivity(Activity_i.class).setup().get();
        settle();
        ListView lv = act.findViewById(R.id.lv);
        assertEquals(4, lv.getAdapter().getCount());
        for (int i = 0; i < 4; i++) assertFalse(boughtMark(lv, i));

        // The store sheet cannot open: the attempt ends without a purchase.
        shadowOf(lv).performItemClick(0);
        settle();
        assertFalse(boughtMark(lv, 0));
        assertTrue(AppFeatures.getInstance().isBasicEdition());

        // The product id comes from row 0's item, so the recorded purchase matches whatever that
        // row is.
        ItemUtil pro = (ItemUtil) lv.getAdapter().getItem(0);
        BillingClient.recordPurchaseForTest(pro.info.productId);
        shadowOf(act).clickMenuItem(R.id.menu_restore);
        settle();
        assertTrue(boughtMark(lv, 0));
        // Only the restored product is marked as bought, and the edition switches from basic to
        // pro.
        assertFalse(boughtMark(lv, 1));
        assertTrue(AppFeatures.getInstance().isProEdition());
    }
}
