/*
 * Stand-in for Google Play Billing's BillingResult (the billing service is not served here).
 * It carries the response code of one billing call.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
