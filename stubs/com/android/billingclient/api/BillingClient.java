/*
 * Stand-in for Google Play Billing's BillingClient (the Play billing service is not served here and is
 * not rebuilt). It answers as the store does for a user who has bought nothing:
 * - startConnection: setup OK, the client is ready;
 * - queryProductDetailsAsync: one ProductDetails for each product id asked;
 * - queryPurchasesAsync: no purchases (only those recorded by a test through recordPurchaseForTest);
 * - launchBillingFlow: the flow ends without a purchase, the PurchasesUpdatedListener gets
 *   USER_CANCELED and no purchases.
 * Answers are posted to the main thread, as the real client does.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    private static final List<Purchase> recordedPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * TEST ONLY. Nothing in the app calls this. Records purchases (state PURCHASED, not yet
     * acknowledged) of the given product ids, replacing the ones recorded before; no ids clears them.
     * queryPurchasesAsync reports them from then on.
     */
    public static void recordPurchaseForTest(String... productIds) {
        synchronized (recordedPurchases) {
            recordedPurchases.clear();
            for (String id : productIds) {
                recordedPurchases.add(new Purchase(id, "test-purchase-" + id));
            }
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener listener) {
        final List<ProductDetails> details = new ArrayList<>();
        final int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        if (ready) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                details.add(new ProductDetails(product.productId, product.productType));
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(new BillingResult(code), details);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> purchases = new ArrayList<>();
        final int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        if (ready && ProductType.INAPP.equals(params.productType)) {
            synchronized (recordedPurchases) {
                purchases.addAll(recordedPurchases);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(code), purchases);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        // No store sheet can be shown: the flow ends as if the user closed it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(
                        new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        int code = ready ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.SERVICE_DISCONNECTED;
        if (ready) {
            synchronized (recordedPurchases) {
                for (Purchase purchase : recordedPurchases) {
                    if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                        purchase.acknowledged = true;
                        code = BillingResponseCode.OK;
                    }
                }
            }
        }
        final int result = code;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(new BillingResult(result));
            }
        });
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }
}
