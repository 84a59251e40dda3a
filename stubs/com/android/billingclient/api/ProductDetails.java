/*
 * Stand-in for Google Play Billing's ProductDetails (the billing service is not served here).
 * The stand-in client makes one for each product id it is asked about.
 */
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }
}
