/*
 * About screen that shows the app name and version, a menu of links, and a one-time in-app
 * purchase flow built on the Google Play Billing Library. onCreate builds demoItems from the
 * application's SKU and name arrays; each onResume connects a BillingClient, whose successful
 * setup queries product details, and that reply in turn queries existing purchases. New purchases
 * arrive in onPurchasesUpdated, are matched against selectedIndex and acknowledged. Both the
 * acknowledgement and the purchase query post a delayed message with arg2 1000 through
 * MainHandler, which refreshes the title suffix and hands demoItems to the application. A long
 * press on the version opens a time-based code dialog leading to the developer screen.
 */
package com.norritec.about;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.norritec.act_inapp.Activity_inapp;
import com.norritec.common.Activity_webview;
import com.norritec.inapp.DemoData;
import com.norritec.inapp.IAPData;
import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import aboutlist.AboutAdapter;
import aboutlist.AboutItem;
import billing.PurchaseStore;
import billing.SkuList;
import market.AppLinks;
import util.ActivityHelper;
import util.AlertHelper;
import util.FileUtil;

/**
 * About screen with in-app purchases
 *
 */
public class Activity_about_main extends AppCompatActivity implements View.OnClickListener, PurchasesUpdatedListener {
    /**
     * Log tag shared by this screen's log calls.
     */
    final String TAG = "nmea";
    Context context = this;
    TextView appNameView, versionView;
    ImageButton emailButton;
    /**
     * Each layout holds one purchase button; onClick maps the buttons to demoItems indices 0, 1
     * and 2.
     */
    LinearLayout liteToProLayout, tcpServerLayout, tcpClientLayout;
    Button liteToProButton, tcpServerButton, tcpClientButton;
    ListView listView;
    AboutAdapter adapter;
    Myapp app;

    /**
     * items holds the AboutItem rows of the list; their positions line up with the ITEM_ constants
     * only because buildMenuItems adds them in that order.
     */
    ArrayList items = new ArrayList();
    final int ITEM_FEATURES = 0, ITEM_TELL_FRIEND = 1, ITEM_RATE_US = 2, ITEM_MORE_APPS = 3, ITEM_INAPP = 4;
    /**
     * Filled in order by initDemoItems, so index i here corresponds to SKU i from the application.
     */
    ArrayList demoItems = new ArrayList();  //!< demo items for in app like lite to pro, tcpserver and tcpclient


    /**
     * skuDetails stays null until a product details query succeeds, and purchaseItem uses that to
     * decide whether to reconnect; purchases keeps the last list returned by queryPurchases.
     */
    List skuDetails;
    List purchases;
    private BillingClient billingClient;
    MainHandler handler;
    /**
     * While this is -1 or past the end of demoItems, handlePurchase ignores every purchase.
     */
    int selectedIndex = -1; //!< selected item to purchase


    public void OnBtnSupport_Click(View view) {
        // Opens an email to the support address with the subject from FileUtil and an empty body.
        String MY_EMAIL[] = {"support@app.example"};
        FileUtil.sendEmail(context, MY_EMAIL, FileUtil.getEmailSubject(context), "");
    }

    /**
     * Implement PurchasesUpdatedListener interface. Handle each purchase of a successful update.
     *
     * @param billingResult
     * @param purchases
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Any non-OK code, including a user cancel, and a null list are ignored; otherwise each
        // purchase in the update goes through handlePurchase.
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) return;
        if (purchases == null) return;
        for (int i = 0; i < purchases.size(); i++) {
            Purchase item = (Purchase) purchases.get(i);
            handlePurchase(item);
        }
    }

    /**
     * Add a demo item for an in-app product
     *
     * @param icon_id
     * @param item
     */
    public void addItem(int icon_id, IAPData item) {
        // Wraps the product in a DemoData marked enabled and appends it, so its index follows the
        // order of calls.
        DemoData d = new DemoData();
        d.iap = item;
        d.enabled = true;
        demoItems.add(d);
    }

    public void initDemoItems() {
        // Pairs skuList[i] with displayName[i], so the names array must be at least as long as the
        // SKU array. Each item also carries the thank-you text.
        String[] skuList = app.getInappSkus();
        String[] displayName = app.getInappNames();

        for (int i = 0; i < skuList.length; i++) {
            IAPData item = new IAPData(displayName[i], skuList[i], getString(R.string.thanks_for_buying), false);
            addItem(0, item);
        }
    }

    /**
     * The code is the current local hour and minute as four digits: at 09:07 the trimmed input
     * must be "0907", and at 14:35 "1435". A mismatch just closes the dialog.
     */
    public void showPasswordDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_password, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.app_name));
        builder.setView(layout);

        final EditText passwordInput = (EditText) layout.findViewById(R.id.et_password);

        builder.setPositiveButton(context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                long l = System.currentTimeMillis();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(l);
                int h = calendar.get(Calendar.HOUR_OF_DAY);
                int m = calendar.get(Calendar.MINUTE);
                String s = String.format(Locale.getDefault(), "%02d%02d", h, m);
                if (passwordInput.getText().toString().trim().compareTo(s) != 0)
                    return;
                openDeveloperActivity();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * open developer setting activity .Password should be given.
     */
    public void openDeveloperActivity() {
        // Starts the developer screen; the only caller is the code check in showPasswordDialog.
        Intent intent = new Intent(context, Activity_developer.class);
        startActivity(intent);
    }

    public void initViews() {
        versionView = findViewById(R.id.tv_appver);
        appNameView = findViewById(R.id.tv_appname);
        emailButton = findViewById(R.id.ibtn_email);
        emailButton.setOnClickListener(this);
        liteToProLayout = findViewById(R.id.ll_lite_to_pro);
        liteToProButton = findViewById(R.id.btn_lite_to_pro);
        liteToProButton.setOnClickListener(this);
        // The purchase buttons start disabled.
        liteToProButton.setEnabled(false);
        tcpServerLayout = findViewById(R.id.ll_tcp_server);
        tcpServerButton = findViewById(R.id.btn_tcp_server);
        tcpServerButton.setOnClickListener(this);
        tcpServerButton.setEnabled(false);
        tcpClientLayout = findViewById(R.id.ll_tcp_client);
        tcpClientButton = findViewById(R.id.btn_tcp_client);
        tcpClientButton.setOnClickListener(this);
        tcpClientButton.setEnabled(false);
        listView = findViewById(R.id.lv);
    }

    public void connectBillingClient() {
        // Each call builds a new client with this activity as the purchase listener and pending
        // purchases enabled, replacing any earlier one.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)    //listen for purchase updates
                .enablePendingPurchases()
                .build(); //build

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Prices are queried only when setup reports OK; a disconnect takes no action
                // here.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProductPrices();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Purchase one item. Start a popup window for user to confirm
     *
     * @param item
     */
    public void purchaseItem(int item) {
        // The index is stored first so handlePurchase can match the result against it.
        selectedIndex = item;
        DemoData demoItem = (DemoData) demoItems.get(item);
        // title is used as the product id here and in handlePurchase.
        String sku = demoItem.iap.title;

        if (FileUtil.isNetworkAvailable(context) == false) {
            AlertHelper.show(context, getString(R.string.MESSAGE), getString(R.string.No_internet));
            return;
        }

        // Without product details the flow is not launched: the client reconnects and purchases
        // are requested, and the user must tap again once details have arrived.
        if (skuDetails == null) {
            connectBillingClient();
            queryPurchases();
            return;
        }

        ProductDetails skuDetail = DemoData.findProductDetails(sku, skuDetails);
        skuDetail.getProductId();
        // Builds billing flow parameters for this single product and launches the purchase dialog
        // over this activity.
        BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetail).build();
        ImmutableList productDetailsParamsList = ImmutableList.of(productDetailsParams);
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
        billingClient.launchBillingFlow(Activity_about_main.this, billingFlowParams);
    }

    public void openFeatures() {
        // Open webpage for features description.
        Bundle bundle = new Bundle();
        // The web view gets features.htm both as its file and as its default, with the Features
        // title.
        bundle.putString(Activity_webview.KEY_FILENAME, "features.htm");
        bundle.putString(Activity_webview.KEY_FILENAME_DEFAULT, "features.htm");
        bundle.putString(Activity_webview.KEY_TITLE, getString(R.string.Features));
        bundle.putBoolean(Activity_webview.KEY_FLAG, true);
        Intent i = new Intent(context, Activity_webview.class);
        i.putExtras(bundle);
        startActivity(i);
    }

    public void buildMenuItems() {
        // Clearing first keeps repeated calls from duplicating rows; the add order must match the
        // ITEM_ values.
        items.clear();
        items.add(new AboutItem(ITEM_FEATURES, getString(R.string.Features), "features_en.htm", null));
        items.add(new AboutItem(ITEM_TELL_FRIEND, getString(R.string.tell_a_friend), "", null));
        items.add(new AboutItem(ITEM_RATE_US, getString(R.string.rate_us), "", null));
        items.add(new AboutItem(ITEM_MORE_APPS, getString(R.string.MOREAPP_DEVELOPER), "", null));
        items.add(new AboutItem(ITEM_INAPP, context.getString(R.string.inapp_purchase), "", Activity_inapp.class));
    }

    public void handlePurchase(Purchase purchase) {
        // Only the first product of a purchase is compared, and only against the item chosen
        // through selectedIndex.
        List l = purchase.getProducts();
        if (l.size() == 0) return;
        String sku = (String) l.get(0);

        if (selectedIndex < 0) return;
        if (selectedIndex >= demoItems.size()) return;

        DemoData demoData = (DemoData) demoItems.get(selectedIndex);
        if (demoData.iap.title.equals(sku) == false) return;

        // validate the purchase data
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }

        // Purchases that are already acknowledged pass without any change here; only new ones are
        // acknowledged.
        if (purchase.isAcknowledged() == false) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        //handle response.
                        ((DemoData) demoItems.get(selectedIndex)).iap.purchased = true;    //mark this item for purchased
                        Message msg = new Message();
                        msg.arg2 = 1000;
                        // Sent 500 ms later; MainHandler acts only on arg2 1000, which leads to
                        // onAsyncUpdateListView.
                        handler.sendMessageDelayed(msg, 500);
                        Log.d(TAG, "onQueryPurchasesResponse: send_msg");
                    }
                }
            };
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        }
    }

    /**
     * Handle list click of demo activities
     *
     * @param pos
     */
    public void onListItemClick(final int pos) {
        // The position indexes items and is compared with the ITEM_ constants; the in-app row
        // starts the activity class stored in its AboutItem.
        AboutItem item = (AboutItem) items.get(pos);
        Log.d(TAG, "list_item_click: pos=" + pos);

        if (pos == ITEM_FEATURES) {
            openFeatures();
        } else if (pos == ITEM_TELL_FRIEND) {
            AppLinks.tellFriend(context);
        } else if (pos == ITEM_RATE_US) {
            AppLinks.rateApp(context);
        } else if (pos == ITEM_MORE_APPS) {
            AppLinks.moreApps(context);
        } else if (pos == ITEM_INAPP) {
            Intent i = new Intent(context, item.activityClass);
            startActivity(i);
        }
    }

    public void queryPurchases() {
        // Asks for owned one-time ("inapp") products; the reply arrives later on a callback.
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType("inapp")
                .build();

        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // Stores the list, marks matching demo items through DemoData.applyPurchases and
                // saves the purchases for every SKU from SkuList through PurchaseStore.
                Activity_about_main.this.purchases = purchases;

                DemoData.applyPurchases(demoItems, purchases);
                ArrayList in_app_sku = SkuList.getAll();
                PurchaseStore.save(app, in_app_sku, Activity_about_main.this.purchases);

                for (int i = 0; i < demoItems.size(); i++) {
                    DemoData data = (DemoData) demoItems.get(i);
                    // Items without product data are skipped, and those with an empty title are
                    // not logged.
                    if (data.iap == null) continue;
                    if (data.iap.title.length() != 0) {
                        Log.d(TAG, "load_existing_purchase sku=" + data.iap.title + ", " + (data.iap.purchased ? "buy" : "NOT buy"));
                    }
                }
                Message msg = new Message();
                msg.arg2 = 1000;
                // Posted after a delay of 500 ms for the same title refresh that a successful
                // acknowledgement triggers.
                handler.sendMessageDelayed(msg, 500);
                Log.d(TAG, "onQueryPurchasesResponse: send_msg");
            }
        });
    }

    public void onAsyncUpdateListView(Message msg) {
        // Runs through MainHandler: refreshes the title suffix and publishes the current demoItems
        // to the application object.
        Log.d(TAG, "onAsync_update_listview: ");
        updateTitle();
        app = (Myapp) getApplication();
        app.setDemoItems(demoItems);
    }

    @Override
    public void onClick(View v) {
        // The checks are independent ifs; the three purchase buttons map to indices 0, 1 and 2 in
        // the order initDemoItems created them.
        if (v == emailButton) {
            OnBtnSupport_Click(v);
        }
        if (v == liteToProButton) {
            this.purchaseItem(0);
        }
        if (v == tcpServerButton) {
            this.purchaseItem(1);
        }
        if (v == tcpClientButton) {
            this.purchaseItem(2);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //set portrait mode
        app = (Myapp) getApplication();
        this.setTitle(getString(R.string.ABOUT));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.ABOUT);
        ActivityHelper.setup(this);
        initViews();

        // If the package lookup fails, version stays empty and the label reads "v ".
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.v("get version", e.getMessage());
        }

        appNameView.setText(context.getString(R.string.app_name));
        versionView.setText("v " + version);
        versionView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press so no ordinary click handling follows.
                showPasswordDialog();
                return true;
            }
        });

        buildMenuItems();

        adapter = new AboutAdapter(context, this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Forwards the tapped position to onListItemClick.
                onListItemClick(position);
            }
        });

        // The handler exists before onResume connects billing, so later callbacks that post
        // messages find it set.
        handler = new MainHandler(this);
        initDemoItems();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connects on every resume, which also refreshes prices and purchases.
        connectBillingClient();
    }

    public void queryProductPrices() {
        // A client that is not ready yet only shows a toast and queries nothing.
        if (billingClient.isReady()) {
            Log.d(TAG, "query_product_price: ready");
        } else {
            Toast.makeText(context, "BillingClient not ready!", Toast.LENGTH_SHORT).show();
            return;
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(DemoData.getProductList(demoItems))
                        .build();
        ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // A non-OK reply or an empty list leaves skuDetails unchanged.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                if (productDetailsList.isEmpty()) return;

                skuDetails = productDetailsList;
                for (int i = 0; i < productDetailsList.size(); i++) {
                    ProductDetails item = (ProductDetails) productDetailsList.get(i);

                    ProductDetails.OneTimePurchaseOfferDetails offer = item.getOneTimePurchaseOfferDetails();
                    Log.d(TAG, "sku=" + item.getProductId() + ", price=" + offer.getFormattedPrice());
                }

                // Prices are applied to demoItems before the purchase query runs, so the purchase
                // query always follows a successful price query.
                DemoData.applyProductDetails(skuDetails, demoItems);

                //query purchase after product prices ready
                queryPurchases();

            }
        };
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
    }

    public void updateTitle() {
        // The app name is shown with the suffix DemoData builds from the purchase state of the
        // demo items.
        String s = DemoData.getPurchasedSuffix(demoItems);
        appNameView.setText(context.getString(R.string.app_name) + " " + s);
    }

    /**
     * Handler class: use weak reference to allocate ui update
     */
    private static class MainHandler extends Handler {
        /**
         * Holds the activity weakly so a delayed message does not keep it reachable; messages are
         * forwarded only while the activity still exists and only when arg2 is 1000.
         */
        private final WeakReference activityRef;

        public MainHandler(Activity_about_main activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) return;

            if (msg.arg2 == 1000) {
                Activity_about_main activity = (Activity_about_main) activityRef.get();
                if (activity != null) activity.onAsyncUpdateListView(msg);
            }
        }
    }


}
