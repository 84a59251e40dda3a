/*
 * Checks, under Robolectric, how ItemUtil marks items as purchased from a billing purchase list,
 * and how summarize and getEdition follow those marks. purchasesOf records product ids, builds and
 * connects a client, drains the main looper so the connection and query callbacks run, then clears
 * the recorded ids.
 */
package app.billing;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ItemUtilTest {

    static ArrayList<ItemUtil> fourItems() {
        ArrayList<ItemUtil> items = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ItemUtil item = new ItemUtil();
            // Titles T0..T3 with product ids p0..p3, all starting as not purchased, so each id
            // matches exactly one item.
            item.info = new ItemInfo("T" + i, "p" + i, "", false);
            items.add(item);
        }
        return items;
    }

    /** The purchases the billing stand-in reports after a test recorded these product ids. */
    static List<Purchase> purchasesOf(String... ids) {
        BillingClient.recordPurchaseForTest(ids);
        BillingClient client = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build();
        client.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            public void onBillingServiceDisconnected() {
            }
        });
        // Runs the pending setup callback before the query is made.
        shadowOf(Looper.getMainLooper()).idle();
        final List<Purchase> purchases = new ArrayList<>();
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                (result, list) -> purchases.addAll(list));
        // The query result arrives through the main looper; without this idle the returned list
        // would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        // Called with no ids to clear the recording, so the next purchasesOf call reports only its
        // own ids.
        BillingClient.recordPurchaseForTest();
        return purchases;
    }

    @Test
    public void purchasesMarkTheirItems_summaryAndEditionFollow() {
        ArrayList<ItemUtil> items = fourItems();
        // With nothing purchased, the summary is empty and the edition is 0.
        assertEquals("", ItemUtil.summarize(items));
        assertEquals(0, ItemUtil.getEdition(items));

        ItemUtil.applyPurchases(items, purchasesOf("p2"));
        assertFalse(items.get(0).info.purchased);
        assertTrue(items.get(2).info.purchased);
        // Buying item 2 alone leaves the edition at 0, so the edition follows item 0 only.
        assertEquals(0, ItemUtil.getEdition(items));
        assertEquals("T2", ItemUtil.summarize(items));

        ItemUtil.applyPurchases(items, purchasesOf("p0", "p3"));
        // Applying an empty purchase list does not unmark items bought earlier: items 0, 2 and 3
        // stay purchased.
        ItemUtil.applyPurchases(items, purchasesOf());
        assertEquals(1, ItemUtil.getEdition(items));
        assertFalse(items.get(1).info.purchased);
        // Purchased titles are joined in list order with " + ", and the unbought T1 is left out.
        assertEquals("T0 + T2 + T3", ItemUtil.summarize(items));
    }
}
