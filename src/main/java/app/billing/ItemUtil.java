package app.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

/**
 * A purchasable item of a list (its product info, title, shown flag and store details), and the
 * helpers that match store answers to such a list. Item 0 is the pro edition, items 1 to 3 the
 * unlocks A to C.
 */
public class ItemUtil {
    public ItemInfo info;
    public String title;
    public boolean enabled;
    public ProductDetails details;

    public ItemUtil() {
    }

    /**
     * Title suffix naming the bought items, "" when nothing is bought.
     */
    public static String summarize(ArrayList<ItemUtil> items) {
        StringBuilder sb = new StringBuilder();
        for (ItemUtil item : items) {
            if (item.info == null || !item.info.purchased) continue;
            if (sb.length() > 0) sb.append(" + ");
            sb.append(item.info.title);
        }
        return sb.toString();
    }

    /**
     * Marks bought every item whose product id is among the products of a purchase in state
     * PURCHASED. Items are never unmarked.
     */
    public static void applyPurchases(ArrayList<ItemUtil> items, List<Purchase> purchases) {
        if (purchases == null) return;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            List<String> products = purchase.getProducts();
            for (ItemUtil item : items) {
                if (item.info != null && products.contains(item.info.productId)) {
                    item.info.purchased = true;
                }
            }
        }
    }

    /**
     * One in-app product per item, for a product details query.
     */
    public static List<QueryProductDetailsParams.Product> getProductIds(ArrayList<ItemUtil> items) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (ItemUtil item : items) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(item.info.productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        return products;
    }

    /**
     * Keeps on each item the store details of its product id.
     */
    public static void applyProductDetails(List<ProductDetails> detailsList, ArrayList<ItemUtil> items) {
        for (ItemUtil item : items) {
            ProductDetails found = buildProductParams(item.info.productId, detailsList);
            if (found != null) item.details = found;
        }
    }

    /**
     * The details of productId in detailsList, or null.
     */
    public static ProductDetails buildProductParams(String productId, List detailsList) {
        for (Object o : detailsList) {
            ProductDetails details = (ProductDetails) o;
            if (details.getProductId().equals(productId)) return details;
        }
        return null;
    }

    /**
     * 1 (pro) when item 0 is bought, else 0 (basic).
     */
    public static int getEdition(ArrayList<ItemUtil> items) {
        if (!items.isEmpty() && items.get(0).info.purchased) return 1;
        return 0;
    }
}
