/*
 * Checks that AppFeatures.applyUnlocks takes the edition from item 0 and the three unlock flags
 * from items 1 to 3 of a purchase list.
 */
package app.core;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.billing.ItemInfo;
import app.billing.ItemUtil;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppFeaturesTest {

    @Before
    public void freshInstance() throws Exception {
        // Clears the singleton through reflection, so that getInstance builds a fresh AppFeatures
        // for each test and no unlocks carry over.
        Field f = AppFeatures.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    static ArrayList<ItemUtil> items(boolean... bought) {
        ArrayList<ItemUtil> items = new ArrayList<>();
        for (int i = 0; i < bought.length; i++) {
            ItemUtil item = new ItemUtil();
            // Item i is titled Ti with product id pi and is purchased exactly when bought[i] is
            // true.
            item.info = new ItemInfo("T" + i, "p" + i, "", bought[i]);
            items.add(item);
        }
        return items;
    }

    @Test
    public void applyUnlocks_setsEditionFromItem0AndUnlocksFromItems1To3() {
        AppFeatures features = AppFeatures.getInstance();
        features.applyUnlocks(items(false, false, false, false));
        assertTrue(features.isBasicEdition());
        assertFalse(features.getUnlockA() || features.getUnlockB() || features.getUnlockC());

        // Item 0 bought gives the pro edition, and item 2 (the second of items 1 to 3) gives
        // unlock B only.
        features.applyUnlocks(items(true, false, true, false));
        assertTrue(features.isProEdition());
        assertFalse(features.getUnlockA());
        assertTrue(features.getUnlockB());
        assertFalse(features.getUnlockC());
    }
}
