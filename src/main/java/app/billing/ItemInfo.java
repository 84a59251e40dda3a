package app.billing;

/**
 * One in-app product: its display title, store product id, description and whether it is bought.
 */
public class ItemInfo {
    public String title;
    public String productId;
    public String description;
    public boolean purchased;

    public ItemInfo(String title, String productId, String description, boolean purchased) {
        this.title = title;
        this.productId = productId;
        this.description = description;
        this.purchased = purchased;
    }
}
