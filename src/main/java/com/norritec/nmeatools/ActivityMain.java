/*
 * Runs the start screen and drives the in-app billing sequence that marks items as purchased.
 * onCreate builds the item list from AppFeatures, and each onResume opens a billing connection.
 * Once connected, it queries product details, then owned in-app purchases, applies them to items,
 * stores them and posts a delayed message whose arg2 is 1000. MainHandler passes that message to
 * handleAsyncUpdate, which refreshes the title and makes two reflective calls. The start button
 * opens the privacy screen for a result, and the back key opens an exit dialog instead of leaving.
 */
package com.norritec.nmeatools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.norritec.act_privacy.Activity_privacy;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.billing.ItemInfo;
import app.billing.ItemListFactory;
import app.billing.ItemStore;
import app.billing.ItemUtil;
import app.core.AppFeatures;
import app.core.DecodedResult;
import app.dialog.IconDialog;
import links.AppLinks;
import callback.ResultListener;
import app.util.AppUtils;
import app.util.CipherUtils;
import app.util.EdgeToEdgeHelper;
import app.util.FileUtils;
import app.util.Logger;

public class ActivityMain extends AppCompatActivity implements View.OnClickListener, PurchasesUpdatedListener {
    /**
     * Set to this activity in the constructor so the anonymous listeners below can reach it as a
     * Context.
     */
    Context context;
    Button startButton;
    /**
     * Filled by loadItems in onCreate; later the product-details and purchases callbacks update
     * the same ItemUtil objects in place.
     */
    ArrayList<ItemUtil> items;
    /**
     * Starts at -1, and handlePurchase returns early unless the value lies between 0 and
     * items.size() - 1.
     */
    int selectedIndex;
    final String logTag = "nmea";
    Myapp app;
    final int requestCode = 1000;
    private BillingClient billingClient;
    /**
     * Raw lists kept from the most recent product-details and purchases responses.
     */
    List productDetails;
    List purchases;
    /**
     * Created in onCreate; both billing callbacks post their refresh message to it.
     */
    MainHandler handler;

    /**
     * Holds the activity through a WeakReference so that a delayed message still in the queue does
     * not keep the activity alive. If the activity has been collected, the message is dropped.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<ActivityMain> activityRef;

        public MainHandler(ActivityMain activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) return;
            // Only messages tagged with arg2 1000, the value both billing callbacks set, reach the
            // activity; any other message is ignored.
            if (msg.arg2 == 1000) {
                ActivityMain ref = activityRef.get();
                if (ref != null) {
                    ref.handleAsyncUpdate(msg);
                }
            }
        }
    }

    public ActivityMain() {
        context = this;
        items = new ArrayList<ItemUtil>();
        selectedIndex = -1;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (int i = 0; i < purchases.size(); i++) {
                handlePurchase(purchases.get(i));
            }
        }
    }

    /**
     * Appends a new enabled item wrapping info to the end of items.
     */
    public void addItem(int pos, ItemInfo info) {
        ItemUtil item = new ItemUtil();
        item.info = info;
        item.enabled = true;
        items.add(item);
    }

    public void loadItems() {
        // products and titles are paired by index, so titles needs at least as many entries as
        // products. For example, three products with two titles make titles[2] throw
        // ArrayIndexOutOfBoundsException.
        String[] products = AppFeatures.getInstance().getDecodedStrings();
        String[] titles = AppFeatures.getInstance().getTabNames(context);
        for (int i = 0; i < products.length; i++) {
            addItem(0, new ItemInfo(titles[i], products[i], "", false));
        }
    }

    public void showExitDialog() {
        String exit_program = context.getString(R.string.EXIT_PROGRAM);
        IconDialog dlg = new IconDialog();
        dlg.setupFourTexts(context, this, context.getString(R.string.MESSAGE), exit_program, context.getString(R.string.YES), context.getString(R.string.NO), context.getString(R.string.MORE_APP), R.drawable.ic_launcher);
        dlg.show();

        // The listener is set after show(). okCode removes the task as well as finishing,
        // neutralCode opens the more-apps link, and any other id leaves the activity running.
        dlg.setListener(new ResultListener() {
            @Override
            public void onResult(String szValue, int id) {
                if (id == IconDialog.okCode) {
                    finishAndRemoveTask();
                }
                if (id == IconDialog.neutralCode) {
                    AppLinks.openMoreApps(context);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == startButton) {
            openPrivacy();
        }
    }

    public void connectBilling() {
        // Builds a new BillingClient with this activity as the purchases listener each time it is
        // called, which happens on every onResume.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A successful setup starts the chain queryProductPrice, then queryInAppPurchases,
                // then the handler refresh. A failed setup or a disconnect starts nothing and does
                // not retry.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProductPrice();
                }
                // The BillingClient is ready. You can query purchases here.
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void updateTitle() {
        String overall = ItemUtil.summarize(items);
        // The title is the app name, a space and the ItemUtil.summarize text. It is set on the
        // window and again on the toolbar, which is re-registered as the action bar.
        setTitle(context.getString(R.string.app_name) + " " + overall);
        // toolbar title
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(context.getString(R.string.app_name) + " " + overall);

        EdgeToEdgeHelper.setupEdgeToEdge(this);
    }

    protected void bindViews() {
        startButton = findViewById(R.id.btn_start);

        startButton.setOnClickListener(this);
    }

    /**
     * purchase -> items[].Purchased
     */
    public void handlePurchase(Purchase purchase) {
        // Only the first product id of the purchase is compared, and a purchase with no ids is
        // ignored.
        List<String> ids = purchase.getProducts();
        if (ids.size() == 0) return;
        String product_id = ids.get(0);
        if (selectedIndex < 0 || selectedIndex >= items.size()) return;
        if (!items.get(selectedIndex).info.productId.equals(product_id)) return;       // check product_id
        // A purchase that is not in the PURCHASED state (for example, pending) stops here, so
        // nothing is marked.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) return;               // check purchase state

        // Acknowledge purchase if not yet done
        if (purchase.isAcknowledged() == false) {
            // Only unacknowledged purchases are acknowledged. An already acknowledged purchase
            // passes the checks above but changes nothing here.
            AcknowledgePurchaseParams ack = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

            billingClient.acknowledgePurchase(ack, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The item is marked purchased only after the acknowledgement returns OK.
                        // The refresh message follows 500 ms later so handleAsyncUpdate sees the
                        // new flag.
                        items.get(selectedIndex).info.purchased = true;
                        Message msg = new Message();
                        msg.arg2 = 1000;
                        handler.sendMessageDelayed(msg, 500);
                        Logger.debug(logTag, "onQueryPurchasesResponse: send_msg");
                    }
                }
            });
        }
    }

    public void queryInAppPurchases() {
        // Asks for owned in-app purchases. The response code is not checked before the list is
        // applied to items and saved together with a freshly built item list.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                purchases = list;
                ItemUtil.applyPurchases(items, list);
                ArrayList new_items = ItemListFactory.createItemList();
                ItemStore.save(app, new_items, purchases);
                Message msg = new Message();
                msg.arg2 = 1000;
                // Same arg2 1000 tag and 500 ms delay as in handlePurchase, so both paths end in
                // handleAsyncUpdate.
                handler.sendMessageDelayed(msg, 500);
                Logger.debug(logTag, "onQueryPurchasesResponse: send_msg");
            }
        });
    }

    /**
     * Runs on the handler's thread after a billing response. It first refreshes the title, then
     * tries two reflective calls in order.
     */
    public void handleAsyncUpdate(Message msg) {
        Logger.debug(logTag, "onAsync_update_listview: ");
        updateTitle();
        Myapp application = (Myapp) getApplication();
        try {
            // The first block loads a class from a stored name, decodes a Context method name with
            // CipherUtils and invokes that method with an Intent for the class. If that succeeds,
            // the method returns. Any exception is swallowed, and control falls through to the
            // second block.
            Class c = Class.forName("128==oZwMnNg0IlizEelfXArWYHvm1dq7HcgWIlmDvMv73A614ZKpW");
            Intent intent = new Intent(context, c);

            DecodedResult decodeResult = new DecodedResult();
            CipherUtils.decodeSecretAsync("648==El0hpsiS8DAHioiN3z518ULuX", "3", decodeResult);
            Method m = Context.class.getMethod(decodeResult.getText(), Intent.class);
            m.invoke(context, intent);
            return;
        } catch (Exception e) {
        }

        try {
            AppFeatures app_features = AppFeatures.getInstance();

            // The second block looks up a declared method of AppFeatures that takes an ArrayList,
            // using a decoded name, and passes items to it. A failure here prints its stack trace.
            Class cls2 = app_features.getClass();
            DecodedResult decodeResult = new DecodedResult();
            CipherUtils.decodeSecretAsync("631=DaW475XQqU", "324AC", decodeResult);
            Method m2 = cls2.getDeclaredMethod(decodeResult.getText(), ArrayList.class);
            m2.invoke(app_features, items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openPrivacy() {
        Intent intent = new Intent(this, Activity_privacy.class);
        // requestCode 1000 is the value onActivityResult switches on.
        startActivityForResult(intent, requestCode);
    }

    public void queryProductPrice() {
        // If the client is not connected yet, a toast is shown and no query is sent.
        if (!billingClient.isReady()) {
            Toast.makeText(context, "BillingClient not ready!", Toast.LENGTH_SHORT).show();
            return;
        }

        Logger.debug(logTag, "query_product_price: ready");
        QueryProductDetailsParams query_params = QueryProductDetailsParams.newBuilder()
                .setProductList(ItemUtil.getProductIds(items))
                .build();

        billingClient.queryProductDetailsAsync(query_params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // An empty list leaves items untouched and skips the purchases query, so
                    // purchases are queried only when at least one product came back.
                    if (!list.isEmpty()) {
                        productDetails = list;
                        ItemUtil.applyProductDetails(list, items);
                        queryInAppPurchases();
                    }
                }
            }
        });
    }

    public void testIpValidation() {
        // Logs 1 or 0 from AppUtils.isIpAddress for each sample string. The loop bound of 9 equals
        // the array length.
        String[] test_ip = new String[]{"0.0.0", "256.123.123.123", "0.0.0.0", "123,123,123,123", "100.100.100.100", "256.256.256.256",
                "192.168.1.1", "-1.-1.-1.-1", "0.123.45.12.24"};

        for (int i = 0; i < 9; i++) {
            int valid = AppUtils.isIpAddress(test_ip[i]) ? 1 : 0;
            Logger.debug(logTag, "test: IP=" + test_ip[i] + ", valid=" + valid);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        /* When Activity result, this is called. */
        switch (requestCode) {
            // 1000 is the request code used by openPrivacy; results for other codes are ignored.
            case 1000:
                // When the privacy screen reports OK, this activity closes.
                if (resultCode == RESULT_OK) {
                    finish();
                } else {
                    // Any other result code is only logged, and the activity stays open.
                    Logger.verbose("ERR", "Unknown Activity Result! " + resultCode);
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Locking screen to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The application object is needed by queryInAppPurchases, which saves to it, and for the
        // export directory below.
        app = (Myapp) getApplication();

        bindViews();

        // toolbar title
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.app_name);

        EdgeToEdgeHelper.setupEdgeToEdge(this);

        // Block Back Key
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Every back press opens the exit dialog instead of closing the activity.
                showExitDialog();
            }
        });

        // The handler must exist before billing starts posting to it, and onResume, which starts
        // billing, runs after onCreate.
        handler = new MainHandler(this);
        loadItems();
        // Makes sure the export (share) directory exists.
        FileUtils.createDirIfMissing(app.getExportDirectory());

        testIpValidation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new billing connection is made on every resume, so the product and purchase queries
        // repeat each time the screen returns.
        connectBilling();
    }
}
