/*
 * Presents a list of in-app products and drives their purchase through the billing library.
 * onCreate fills items from AppFeatures product ids and tab names and binds them to an
 * ItemAdapter. onResume and the restore menu open a billing connection; a successful setup queries
 * product details, and a successful details query then queries owned purchases. Tapping a row
 * launches the purchase flow once details are loaded, and onPurchasesUpdated passes each result to
 * handlePurchase for acknowledgement. Acknowledgement and purchase-query callbacks post a tagged
 * Message to UpdateHandler, which refreshes the list on the main thread through updateListView;
 * items, selected_index and productDetails are shared across all these callbacks.
 */
package com.norritec.i;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.adapter.ItemAdapter;
import app.billing.ItemInfo;
import app.billing.ItemListFactory;
import app.billing.ItemStore;
import app.billing.ItemUtil;
import app.core.AppFeatures;
import app.core.DecodedResult;
import app.util.AppUtils;
import app.util.CipherUtils;
import app.util.EdgeToEdgeHelper;
import app.util.Logger;
import app.util.MessageDialog;

/**
 * Every BillingClient built here gets this activity as its PurchasesUpdatedListener, so results of
 * launched purchase flows arrive in onPurchasesUpdated.
 */
public class Activity_i extends AppCompatActivity implements View.OnClickListener, PurchasesUpdatedListener {
    Context context = this;
    Myapp myApp;
    final String str_log = "nmea";
    private BillingClient billingClient;
    ListView listView;
    ItemAdapter adapter;
    TextView tv_appname;
    /**
     * Backing list of the adapter; list positions equal indexes here, so both click positions and
     * selected_index index into it.
     */
    ArrayList<ItemUtil> items = new ArrayList<>();
    /**
     * Index of the row whose purchase was last started; it stays -1 until a row is tapped, and
     * handlePurchase ignores results while it is out of range.
     */
    int selected_index = -1;


    //handler part
    Activity_i.UpdateHandler handler;

    /**
     * A static nested class that holds the activity only through a WeakReference, so delayed
     * messages waiting in the queue do not keep the activity reachable.
     */
    private static class UpdateHandler extends Handler {
        private final WeakReference<Activity_i> mActivity;

        public UpdateHandler(Activity_i activity) {
            mActivity = new WeakReference<Activity_i>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // Only messages tagged with arg2 == 1000 trigger a refresh; both senders in this class
            // use that tag.
            if ((msg != null) && (msg.arg2 == 1000)) {

                Activity_i act = mActivity.get();
                act.updateListView(msg);
            }
        }
    }

    /**
     * Wraps the info in a new enabled row titled from info.title and appends it, so rows keep the
     * order in which loadItems calls this.
     */
    public void addItem(int index, ItemInfo info) {
        ItemUtil item = new ItemUtil();
        item.info = info;
        item.title = info.title;
        item.enabled = true;
        items.add(item);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

        // Response code 0 is the billing library's OK code; cancelled or failed flows are dropped
        // here, and a null list is skipped.
        if (billingResult.getResponseCode() == 0) {
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    Purchase purchase = list.get(i);
                    handlePurchase(purchase);
                }
            }

        }
    }

    /**
     * Pairs product id i with tab name i; the tab array must be at least as long as the product
     * array, or str_tab[i] throws ArrayIndexOutOfBoundsException partway through the loop.
     */
    public void loadItems() {
        String[] str_product;
        String[] str_tab;

        str_product = AppFeatures.getInstance().getDecodedStrings();
        str_tab = AppFeatures.getInstance().getTabNames(context);
        for (int i = 0; i < str_product.length; i++) {
            addItem(0, new ItemInfo(str_tab[i], str_product[i], "", false));
        }
    }

    public void bindViews() {

        tv_appname = (TextView) findViewById(R.id.tv_appname);
        listView = (ListView) findViewById(R.id.lv);

    }

    /**
     * Builds a new client on each call, with pending purchases enabled, then connects; only a
     * successful setup continues the chain into queryProductPrices. Called from onResume,
     * restorePurchases and purchaseItem.
     */
    public void startBillingConnection() {
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    queryProductPrices();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * The selected index is recorded before the network check so a later purchase result can be
     * matched against this row.
     */
    public void purchaseItem(int index) {

        selected_index = index;
        String str_product_id = items.get(index).info.productId;

        if (!AppUtils.isNetworkConnected(context)) {
            MessageDialog.show(context, getString(R.string.MESSAGE), getString(R.string.No_internet));
            return;
        }

        // productDetails is only set by a successful, non-empty details query; until then a tap
        // reconnects and re-queries instead of opening the purchase screen, so the user has to tap
        // again.
        if (productDetails == null) {
            startBillingConnection();
            queryPurchases();
            return;
        }


        //select product

        ProductDetails productParams = ItemUtil.buildProductParams(str_product_id, productDetails);
        productParams.getProductId();
        // The flow covers a single product: the details entry that ItemUtil.buildProductParams
        // picks for the tapped id.
        ImmutableList<BillingFlowParams.ProductDetailsParams> productParamsList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productParams)
                        .build()
        );

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productParamsList)
                .build();

        // The outcome arrives later in onPurchasesUpdated, not as a return value here.
        billingClient.launchBillingFlow(this, flowParams);

    }


    /**
     * Produces the toolbar title by passing a string resource joined with a literal suffix, plus a
     * mode argument, to CipherUtils, then reads the text from the DecodedResult right after the
     * call returns.
     */
    public String buildKey() {
        DecodedResult decodedResult = new DecodedResult();
        CipherUtils.decodeSecretAsync(getString(R.string.UJPFL5N4)+ "539YMuV", "2", decodedResult);
        return (decodedResult.getText());
    }


    /**
     * Acknowledges a purchase only when its first product id equals the selected row's productId
     * and its state is PURCHASED; pending or already acknowledged purchases leave everything
     * unchanged.
     */
    public void handlePurchase(Purchase purchase) {

        List<String> list = purchase.getProducts();

        // A purchase without products cannot be matched, so it is skipped before list.get(0) could
        // throw.
        if(list.size()==0)return;

        String appId = list.get(0);

        // Guards against the initial -1 and against indexes beyond the list, for example a result
        // that arrives before any row was tapped.
        if ((selected_index >= 0) && (selected_index < items.size())) {

            if (items.get(selected_index).info.productId.equals(appId)) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                    // Acknowledge the purchase if it hasn't already been acknowledged.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                                // Only a successful acknowledgement marks the row purchased; the
                                // refresh is posted 500 ms later through the handler, which routes
                                // it to updateListView.
                                if (billingResult.getResponseCode() == 0) {
                                    //mark the item as purchased
                                    items.get(selected_index).info.purchased = true;
                                    Message msg = new Message();
                                    msg.arg2 = 1000;
                                    handler.sendMessageDelayed(msg, 500);
                                    Logger.debug(str_log, "onQueryPurchasesResponse: send_msg");
                                }
                            }
                        });

                    }

                }
            }
        }
    }


    /**
     * Untyped lists filled by billing callbacks: productDetails holds ProductDetails and gates
     * purchaseItem, purchases holds the last owned-purchase result.
     */
    List productDetails, purchases;

    public void onItemSelected(int position) {
        purchaseItem(position);
    }

    /**
     * Queries owned one-time ("inapp") products. The response updates the rows, saves a freshly
     * built item list with the purchases through ItemStore, and posts the same tagged refresh as
     * handlePurchase.
     */
    public void queryPurchases() {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType("inapp")
                .build(), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                        purchases = list;
                        ItemUtil.applyPurchases(items, purchases);

                        //rebuild and save
                        ArrayList<ItemUtil> newItems = ItemListFactory.createItemList();
                        ItemStore.save(myApp, newItems, purchases);


                        //update listview
                        Message msg = new Message();
                        msg.arg2 = 1000;
                        handler.sendMessageDelayed(msg, 500);
                        Logger.debug(str_log, "onQueryPurchasesResponse: send_msg");
                    }
                });
    }


    /**
     * Restoring is just a fresh connection: its setup runs queryProductPrices, which calls
     * queryPurchases, so owned products are re-read, saved and redrawn.
     */
    public void restorePurchases() {

        if (!AppUtils.isNetworkConnected(context)) {
            MessageDialog.show(context, getString(R.string.MESSAGE), getString(R.string.No_internet));
            return;
        }

        startBillingConnection();
    }

    /**
     * Requests details for every row's product id; if the client is not yet connected, only a
     * toast is shown and nothing is retried here.
     */
    public void queryProductPrices() {

        if (billingClient.isReady()) {
            Logger.debug(str_log, "query_product_price: ready");
            List<QueryProductDetailsParams.Product> product_list = ItemUtil.getProductIds(items);
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(product_list)
                            .build();

            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                                    // An empty list is treated like a failure, so productDetails
                                    // stays null and taps keep reconnecting.
                                    if ((billingResult.getResponseCode() == 0) && (!list.isEmpty())) {
                                        productDetails = list;
                                        ItemUtil.applyProductDetails(productDetails, items);
                                        queryPurchases();
                                    }
                                }
                            }
            );

        } else {
            Toast.makeText(context, "BillingClient not ready!", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Views are bound and the handler created before the adapter is attached, since billing
     * callbacks started from onResume post to the handler and read items.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_i);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The title text comes from buildKey.
        toolbar.setTitle(buildKey());

        // Setup edge-to-edge display
        EdgeToEdgeHelper.setupEdgeToEdge(this);

        myApp = (Myapp) getApplication();
        bindViews();

        // Reads the package versionName; a lookup failure is only logged as a warning.
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warning("get version", e.getMessage());
        }
        handler = new UpdateHandler(this);

        //loadtab
        loadItems();
        adapter = new ItemAdapter(context, items);
        listView.setAdapter(adapter);

        // Row clicks are the entry point for purchases; the position doubles as the index into
        // items because the adapter wraps that list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                onItemSelected(position);
            }
        });

    }

    @Override
    public void onClick(View view) {

    }

    //async part
    public void updateListView(Message msg) {

        // Runs on the main thread through UpdateHandler. It redraws the rows from items, then
        // loads a class by a literal name, builds an explicit Intent for it and invokes a Context
        // method whose name CipherUtils decodes, with that Intent as argument.
        Logger.debug(str_log, "onAsync_update_listview: ");
        adapter.notifyDataSetChanged();

        myApp = (Myapp) getApplication();

        try {
            Class micls = Class.forName("128==oZwMnNg0IlizEelfXArWYHvm1dq7HcgWIlmDvMv73A614ZKpW");

            Intent intent = new Intent(context, micls);

            DecodedResult decodedResult = new DecodedResult();
            CipherUtils.decodeSecretAsync("648==El0hpsiS8DAHioiN3z518ULuX", "3", decodedResult);

            // invoke a Context method, looked up by its decoded name, with the intent
            Method m = Context.class.getMethod(decodedResult.getText(), Intent.class);
            m.invoke(context, intent);
        } catch (Exception e) {
            // If any step above throws, this path instead looks up a declared AppFeatures method
            // by another decoded name that takes an ArrayList and invokes it with items; a failure
            // here is only printed.
            try {
                AppFeatures featuresInstance = AppFeatures.getInstance();

                DecodedResult decodedResult = new DecodedResult();
                CipherUtils.decodeSecretAsync("631=DaW475XQqU", "324AC", decodedResult);
                Method m = featuresInstance.getClass().getDeclaredMethod(decodedResult.getText(), ArrayList.class);  // 需要參數型別
                m.invoke(featuresInstance, items);
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
    }


    /**
     * Inflates the menu that contains the restore entry.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_about, menu);
        return true;
    }

    /**
     * Handles only the restore entry and reports it as consumed; every other id goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_restore) {
            restorePurchases();
        } else
            return super.onOptionsItemSelected(item);
        return true;
    }

    /**
     * Reconnects on every resume, so product details and owned purchases are reloaded each time
     * the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startBillingConnection();
    }
}
