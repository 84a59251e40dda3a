package app.billing;

import java.util.ArrayList;

import app.core.AppFeatures;

/**
 * Builds a fresh list of the purchasable items, one per product id, none bought.
 */
public abstract class ItemListFactory {
    public static ArrayList<ItemUtil> createItemList() {
        ArrayList<ItemUtil> items = new ArrayList<>();
        String[] products = AppFeatures.getInstance().getDecodedStrings();
        for (int i = 0; i < products.length; i++) {
            ItemUtil item = new ItemUtil();
            // No context here, so the item has no display title.
            item.info = new ItemInfo("", products[i], "", false);
            item.title = "";
            item.enabled = true;
            items.add(item);
        }
        return items;
    }
}
