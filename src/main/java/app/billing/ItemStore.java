package app.billing;

import com.android.billingclient.api.Purchase;
import com.norritec.nmeatools.Myapp;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps, for the running app, the item list as the last purchase query left it. It lives in memory
 * only.
 */
public abstract class ItemStore {
    static ArrayList<ItemUtil> savedItems = new ArrayList<>();

    /**
     * Marks items from the purchases and keeps them in place of the list saved before.
     */
    public static void save(Myapp app, ArrayList<ItemUtil> items, List<Purchase> purchases) {
        ItemUtil.applyPurchases(items, purchases);
        savedItems = items;
    }
}
