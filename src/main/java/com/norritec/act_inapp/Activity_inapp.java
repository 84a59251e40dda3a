/*
 * An in-app purchase screen that lists products taken from Myapp's sku ids and titles, talks to
 * Play Billing, marks owned products and starts a purchase when a row is tapped. onResume connects
 * the client; a successful setup queries product details, which are stored and applied to the
 * items, and that chains into the owned-purchase query. The owned-purchase query marks items,
 * saves purchases through PurchaseSync and posts a message that refreshes the list and hands the
 * items to Myapp 500 ms later. A tap sets selectedIndex and launches the billing flow, and
 * onPurchasesUpdated later uses that index to match, acknowledge and mark the purchase.
 */
package com.norritec.act_inapp;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import com.norritec.inapp.DemoData;
import com.norritec.inapp.IAPData;
import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import purchase.PurchaseStorage;
import purchase.PurchaseSync;
import util.ActivityHelper;
import util.AlertHelper;
import util.PathUtil;
import adapter.ItemAdapter;

public class Activity_inapp extends AppCompatActivity implements View.OnClickListener, PurchasesUpdatedListener
{
    final String tag = "nmea";
    Context context = this;
    ListView listView;
    /**
     * Backs the list adapter and is passed to Myapp after each refresh, so rows and stored state
     * share the same objects.
     */
    ArrayList<DemoData> items = new ArrayList<DemoData>();
    ItemAdapter adapter;
    TextView appNameView;
    Myapp app;
    ActivityHandler handler;
    /**
     * Stays -1 until a row is tapped; handlePurchase ignores purchases while it is out of range.
     */
    int selectedIndex = -1;

    private BillingClient billingClient;
    /**
     * Stays null until the first non-empty product-details response; purchaseItem treats null as
     * details not yet loaded.
     */
    List skuDetails;
    List purchases;

    /**
     * Appends a new enabled entry, so list positions follow the order of the calls.
     */
    public void addItem(int selected, IAPData iapData)
    {
        DemoData item = new DemoData();
        item.iapData = iapData;
        item.productId = iapData.productId;
        item.enabled = true;
        items.add(item);
    }

    public void loadDemoItems()
    {
        String[] skuids = app.getSkuIds();
        String[] skuTitles = app.getSkuTitles();

        // Pairs skuTitles[i] with skuids[i], so the titles array must be at least as long as the
        // ids array.
        for (int i=0; i<skuids.length; i++)
        {
            addItem(0,new IAPData(skuTitles[i], skuids[i], getString(R.string.thanks_for_buying), false));
        }
    }

    public void initViews()
    {
        appNameView = findViewById(R.id.tv_appname);
        listView = findViewById(R.id.lv);
    }

    /**
     * Builds a fresh client on each call, with this activity receiving purchase updates. A setup
     * response code of 0 starts the price query, and the chain continues from there.
     */
    public void connectBillingClient()
    {
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .b()
                .build();

        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                if (billingResult.getResponseCode() == 0)
                {
                    queryProductPrices();
                }
            }

            @Override
            public void onBillingServiceDisconnected()
            {
            }
        });
    }




    /**
     * Records the tapped position first, because purchase callbacks arrive later and rely on
     * selectedIndex to find the item.
     */
    public void purchaseItem(int position)
    {
        selectedIndex = position;
        // The item's title serves as the product id, the same value handlePurchase compares
        // against the purchased sku.
        String productId = items.get(position).iapData.title;
        if (!PathUtil.isNetworkAvailable(context))
        {
            AlertHelper.showMessage(context, getString(R.string.MESSAGE), getString(R.string.No_internet));
            return;
        }
        // Without product details, it reconnects and queries purchases on the current client, then
        // returns without a purchase; the user taps again once details have arrived.
        if (skuDetails==null)
        {
            connectBillingClient();
            queryExistingPurchases();
            return;
        }

        // Looks up the stored details for this product id to build the single-product flow.
        ProductDetails product = DemoData.findProductDetails(productId, skuDetails);
        product.b();

        ImmutableList productList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(product)
                        .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productList)
                .build();
        billingClient.launchBillingFlow(this, billingFlowParams);


    }

    /**
     * Accepts a purchase only when the first entry of its list equals the title of the item at
     * selectedIndex. It then acknowledges with the purchase token when the status check equals 1
     * and the flag tested by f() is false. A successful acknowledgement marks the item purchased
     * and schedules a list refresh.
     */
    public void handlePurchase(Purchase purchase)
    {
        List skus = purchase.b();
        if (skus.size() == 0)
        {
            return;
        }
        String sku = (String) skus.get(0);
        // Guards against a purchase update arriving before any row was tapped.
        if (selectedIndex < 0 || selectedIndex >= items.size())
        {
            return;
        }
        if (!items.get(selectedIndex).iapData.title.equals(sku))
        {
            return;
        }
        if (purchase.c() == 1)
        {
            if (!purchase.f())
            {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.d())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener()
                {
                    @Override
                    public void onAcknowledgePurchaseResponse( BillingResult billingResult)
                    {
                        if (billingResult.getResponseCode() == 0)
                        {
                            // Reads selectedIndex when the acknowledgement returns, not when the
                            // purchase was accepted.
                            items.get(selectedIndex).iapData.purchased = true;

                            Message msg = new Message();
                            // arg2 = 1000 is the only value ActivityHandler acts on; the 500 ms
                            // delay posts the refresh to the main thread's queue.
                            msg.arg2 = 1000;
                            handler.sendMessageDelayed(msg, 500);
                            Log.d(tag, "onQueryPurchasesResponse: send_msg");
                        }
                    }
                });
            }
        }
    }

// async update listview
    private static class ActivityHandler extends Handler
    {
        private final WeakReference activityRef;

        public ActivityHandler(Activity_inapp activity)
        {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (msg != null && msg.arg2 == 1000)
            {
                ((Activity_inapp)activityRef.get()).onAsyncUpdateListView(msg);
            }
        }
    }

    /**
     * Redraws the rows from the updated items and stores them on the application object.
     */
    public void onAsyncUpdateListView(Message msg)
    {
        Log.d(tag, "onAsync_update_listview: ");
        adapter.notifyDataSetChanged();
        app = (Myapp) getApplication();
        app.setDemoItems(items);
    }

    public void onItemClicked(int position)
    {
        purchaseItem(position);
    }

    /**
     * Fetches owned in-app purchases, marks the matching items, then merges them with the stored
     * purchase list through PurchaseSync.save and logs each item's state.
     */
    public void queryExistingPurchases()
    {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchasesResponseListener()
        {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List list)
            {
                purchases = list;
                DemoData.applyPurchases(items, purchases);

                ArrayList buys = PurchaseStorage.load();
                PurchaseSync.save(app, buys, purchases);

                for (int i = 0; i < items.size(); i++) {
                    DemoData item = items.get(i);
                    if (item.iapData != null && item.iapData.title.length() != 0)
                        Log.d(tag, "load_existing_purchase" + " sku=" + item.iapData.title + ", " + (item.iapData.purchased?"buy":"NOT buy"));
                }

                // Posts the same delayed refresh used after an acknowledgement.
                Message msg = new Message();
                msg.arg2 = 1000;
                handler.sendMessageDelayed(msg, 500);
                Log.d(tag, "onQueryPurchasesResponse: send_msg");
            }
        });

    }

    /**
     * After the network check, reconnecting runs the full chain of price query and then purchase
     * query, which restores the owned state.
     */
    public void restorePurchases()
    {
        if (!PathUtil.isNetworkAvailable(context))
        {
            AlertHelper.showMessage(context, getString(R.string.MESSAGE), getString(R.string.No_internet));
            return;
        }

        connectBillingClient();
    }

    @Override
    public void onPurchasesUpdated( BillingResult billingResult, List<Purchase> purchases)
    {
        // Other response codes or a null list are dropped; each purchase is then handled in the
        // order given.
        if (billingResult.getResponseCode() == 0 && purchases!=null)
        {
            for (int i=0;i<purchases.size();i++)
            {
                Purchase purchase = purchases.get(i);
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Needs a ready client; otherwise it only shows a toast. It queries details for every item's
     * product id.
     */
    public void queryProductPrices()
    {
        if (!billingClient.isReady())
        {
            Toast.makeText(context, "BillingClient not ready!", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d(tag, "query_product_price: ready");

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(DemoData.getProductIds(items))
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                                     List skuDetailsList) {
                        // check billingResult
                        // process returned productDetailsList
                        if (billingResult.getResponseCode() != 0
                                || skuDetailsList.isEmpty()) {

                            return;
                        } else
                        {
                            skuDetails = skuDetailsList;
                        }

                        for (int i = 0; i< skuDetails.size(); i++) {
                            ProductDetails productDetails =
                                    (ProductDetails) skuDetails.get(i);
                            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails =
                                    productDetails.getOneTimePurchaseOfferDetails();
                            Log.d(tag,"sku=" + productDetails.b() +
                                    ", price=" + oneTimePurchaseOfferDetails.a());

                        }

                        // Prices are applied to the items before the purchase query, so its
                        // refresh shows both.
                        DemoData.applyProductDetails(skuDetails, items);
                        queryExistingPurchases();
                    }
                }
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inapp);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitle(getString(R.string.inapp_purchase));
        Toolbar mytoolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mytoolbar);
        mytoolbar.setTitle(R.string.inapp_purchase);
        ActivityHelper.setupToolbar(this);
        app = (Myapp) getApplication();
        initViews();

        String version="";
        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            Log.v("get version", e.getMessage());
        }

        // Created here on the main thread so its messages are handled there; it must exist before
        // any billing callback posts to it, and the connection starts only in onResume.
        handler = new ActivityHandler(this);


        loadDemoItems();
        // The adapter is built on items itself, so the list positions passed to onItemClick are
        // indexes into items.
        adapter = new ItemAdapter(context, items);

        listView.setAdapter(adapter);

        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                onItemClicked(arg2);
            }
        };
        listView.setOnItemClickListener(adapterViewListener);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_about, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The restore entry comes from the menu_about resource inflated above.
        if (id == R.id.menu_restore)
        {
            restorePurchases();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Connects on every resume, so product details and owned purchases are fetched again whenever
     * the screen returns to the foreground.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        connectBillingClient();
    }

    @Override
    public void onClick(View v)
    {

    }



}
