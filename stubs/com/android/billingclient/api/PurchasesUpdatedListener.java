/*
 * Stand-in for Google Play Billing's PurchasesUpdatedListener (the billing service is not served here).
 * The stand-in calls it when a purchase flow ends; purchases is null when nothing was bought.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
