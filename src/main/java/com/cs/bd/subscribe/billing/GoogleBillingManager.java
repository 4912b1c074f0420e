/*
 * Wraps the Play Billing library's BillingClient behind the BillingManager contract: it connects,
 * queries owned purchases, launches purchase flows, acknowledges purchases and fetches SKU
 * details. Every client call goes through executeServiceRequest, which runs it at once when
 * connected or queues it in pendingTasks through connectThen; the connection listener then runs
 * the queue or fails it. Purchases from a query and from onPurchasesUpdated take the same path:
 * collectVerifiedPurchases filters them into the shared purchases list, acknowledgeUnacknowledged
 * acknowledges them, and they are then delivered to billingListener, callback or listener. Once
 * destroyed is true, each library callback ends the connection and returns.
 */
package com.cs.bd.subscribe.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.cs.bd.subscribe.StatusCode;
import com.cs.bd.subscribe.billing.BillingManager;
import com.cs.bd.subscribe.billing.BillingManager.AcknowledgeCallback;
import com.cs.bd.subscribe.billing.BillingManager.BillingListener;
import com.cs.bd.subscribe.billing.BillingManager.ProductQueryListener;
import com.cs.bd.subscribe.billing.BillingManager.SkuDetailsCallback;
import com.cs.bd.subscribe.billing.PayResult;
import com.cs.bd.subscribe.billing.Product2;
import com.cs.bd.subscribe.billing.SignatureVerifier;
import com.cs.bd.subscribe.billing.SkuInfo;
import com.cs.bd.subscribe.log.LogHelper;
import com.cs.bd.subscribe.statistic.StatisticCallback;

import java.util.ArrayList;
import java.util.List;

public class GoogleBillingManager extends BillingManager implements PurchasesUpdatedListener {

    /**
     * Gets one report per delivered purchase from checkSkuTypes, tagged "subs" or "inapp"; while
     * null, no statistics are sent.
     */
    public StatisticCallback statisticsReporter;

    /**
     * Set through setCallback; for queries and connection failures it receives the same PayResult
     * values as billingListener.
     */
    private ProductQueryListener callback;

    /**
     * Called only from onPurchasesUpdated and only for response code 0, with the wrapped verified
     * list.
     */
    public PurchaseUpdateListener listener;

    /**
     * Time of the last SKU-type result that checkSkuTypes handled; it starts at 0, so the first
     * result always passes the 4000 ms check.
     */
    private long lastQueryTime;
    private BillingClient billingClient;
    /**
     * True after a setup with code 0 and false again after a disconnect; executeServiceRequest
     * runs tasks directly only while it is true.
     */
    private boolean connected;
    /**
     * Keeps connectThen from starting a second startConnection while one attempt is still in
     * flight.
     */
    private boolean connecting;
    /**
     * Keeps queryPurchases2 from overlapping itself; it is cleared in the final callback of the
     * query chain.
     */
    private boolean querying;
    /**
     * Verified purchases from the latest query or update, rebuilt under the lock in
     * collectVerifiedPurchases; launchPurchaseFlow searches it for oldSku.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    private boolean destroyed = false;
    /**
     * Requests waiting for a connection; onBillingSetupFinished runs or fails them,
     * onBillingServiceDisconnected fails them, and both then clear the list.
     */
    private final List<Runnable> pendingTasks = new ArrayList<>();
    private String base64PublicKey;

    /**
     * Creates the client and starts connecting at once. After a successful setup, the queued task
     * tells billingListener and then queries purchases. The task is a plain Runnable, so a failed
     * setup drops it, and the failure reaches the listeners only through the PayResult sent by the
     * connection listener.
     */
    public GoogleBillingManager(Context context, String base64PublicKey, BillingListener billingListener) {
        super(context, billingListener);
        LogHelper.info("Creating Billing client.");
        this.base64PublicKey = base64PublicKey;
        getBillingClient();
        LogHelper.info("Starting setup.");
        connectThen(new Runnable() {
            @Override
            public void run() {
                if (GoogleBillingManager.this.billingListener != null) {
                    GoogleBillingManager.this.billingListener.onBillingClientSetupFinished();
                }
                LogHelper.info("Setup successful. Querying inventory.");
                queryPurchases2();
            }
        });
    }

    /**
     * Acknowledges, with no callback, each wrapped purchase that is not yet acknowledged; a null
     * list does nothing. Each request goes through executeServiceRequest, so it is sent at once
     * while connected.
     */
    private void acknowledgeUnacknowledged(List<Product2> purchases) {
        if (purchases != null) {
            for (int i = 0; i < purchases.size(); i++) {
                if (!purchases.get(i).getPurchase().isAcknowledged()) {
                    acknowledgePurchase(purchases.get(i).getPurchase().getPurchaseToken(), null);
                }
            }
        }
    }

    /**
     * Queries "subs" details for the purchased SKUs and classifies each purchase. A purchase whose
     * first SKU comes back as a subscription is reported as "subs" and every other one as "inapp".
     * A failed query reports nothing, and an OK but empty result reports all of them as "inapp".
     * Example: purchases A and B, with only A returned, gives A "subs" and B "inapp".
     */
    private void checkSkuTypes(final List<Product2> purchases, List<String> skus) {
        LogHelper.verbose("Statistics59 checkType querySkuDetailsAsync");
        querySkuDetails("subs", skus, new SkuDetailsCallback() {
            @Override
            public void onSkuDetailsResult(StatusCode responseCode, List<SkuInfo> list) {
                LogHelper.verbose("Statistics59 checkType responseCode:" + responseCode);
                // The throttle is applied to results, and lastQueryTime moves only when a result
                // gets through. With results at 0 ms and 3000 ms, the second is dropped with no
                // reports; one arriving at 5000 ms would be handled.
                if ((System.currentTimeMillis() - lastQueryTime) < 4000) {
                    return;
                }
                lastQueryTime = System.currentTimeMillis();
                if (responseCode != StatusCode.OK) {
                    LogHelper.debug("Statistics59 " + "Unsuccessful query for type: " + "subs"
                            + ". Error code: " + responseCode);
                } else if (list != null && list.size() > 0) {
                    List<String> skuList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        skuList.add(list.get(i).getProductId());
                    }
                    for (int i = 0; i < purchases.size(); i++) {
                        Product2 product = purchases.get(i);
                        if (skuList.contains(product.getFirstSku())) {
                            if (statisticsReporter != null) {
                                statisticsReporter.report(context, product.getFirstSku(), product.getOrderId(), "subs");
                                LogHelper.debug("Statistics59 checkType SkuType.SUBS");
                            }
                        } else {
                            if (statisticsReporter != null) {
                                statisticsReporter.report(context, product.getFirstSku(), product.getOrderId(), "inapp");
                                LogHelper.debug("Statistics59 checkType SkuType.INAPP");
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < purchases.size(); i++) {
                        Product2 product = purchases.get(i);
                        if (statisticsReporter != null) {
                            statisticsReporter.report(context, product.getFirstSku(), product.getOrderId(), "inapp");
                            LogHelper.debug("Statistics59 checkType SkuType.INAPP");
                        }
                    }
                }
            }
        });
    }

    private void endConnection() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    /**
     * The single gateway for client calls. After destroy it ends the connection and drops the
     * request, and a ResponseTask is not sent onResponse. While connected, the request runs
     * synchronously on the caller's thread; otherwise it is queued and a connection attempt is
     * started.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (destroyed) {
            endConnection();
            LogHelper.info("executeServiceRequest. but already destroy");
            return;
        }
        if (connected) {
            runnable.run();
        } else {
            // Not connected: queue the request and start connecting.
            connectThen(runnable);
        }
    }

    /**
     * Appends to the shared purchases list only when the signature checks out. It is called from
     * collectVerifiedPurchases while that method holds the lock and after it has cleared the list.
     */
    private void addVerifiedPurchase(Purchase purchase) {
        if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
            LogHelper.verbose("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }
        LogHelper.info("Got a verified purchase: " + purchase);
        purchases.add(purchase);
    }

    /**
     * Any nonzero code sends a PayResult with null purchases to billingListener and callback and
     * stops there. On code 0 the purchases are verified and acknowledged, the same PayResult
     * object goes to both listeners, and SKU-type statistics start for the delivered list.
     */
    private void onQueryPurchasesFinished(@NonNull BillingResult result,
                                          @NonNull List<Purchase> purchases) {
        if (destroyed) {
            endConnection();
            LogHelper.info("onQueryPurchasesFinished. but already destroy");
            return;
        }
        int responseCode = result.getResponseCode();
        if (responseCode != 0) {
            LogHelper.warn("Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
            if (billingListener != null) {
                billingListener.onQueryPurchasesFinished(new PayResult(StatusCode.getFromBillingResponseCode(responseCode), null));
            }
            if (callback != null) {
                callback.onProductsQueried(new PayResult(StatusCode.getFromBillingResponseCode(responseCode), null));
            }
            return;
        }
        LogHelper.info("Query inventory was successful.");

        List<Product2> wrapPurchases = collectVerifiedPurchases(purchases);
        // Acknowledge requests are issued before either listener sees the result.
        acknowledgeUnacknowledged(wrapPurchases);

        PayResult payResult = new PayResult(StatusCode.getFromBillingResponseCode(responseCode), wrapPurchases);
        if (billingListener != null) {
            billingListener.onQueryPurchasesFinished(payResult);
        }
        if (callback != null) {
            callback.onProductsQueried(payResult);
        }
        //detail statistic
        List<String> skus = new ArrayList<>();
        // skus follows the order of results and holds each purchase's first SKU, which is an empty
        // string for a purchase with no SKUs.
        List<Product2> results = payResult.getPurchases();
        if (results != null) {
            for (int i = 0; i < results.size(); i++) {
                skus.add(results.get(i).getFirstSku());
            }
            checkSkuTypes(results, skus);
        }
        if (payResult.getPurchases() != null) {
            LogHelper.debug("购买的商品集合大小:" + payResult.getPurchases().size());
            for (Product2 item : payResult.getPurchases()) {
                LogHelper.debug("购买的商品信息Item:" + item.toString());
            }
        }
    }

    /**
     * With a non-empty public key, it rebuilds the shared list from only the signature-verified
     * input and wraps that list. Without a key, it wraps the input as given and leaves the shared
     * list untouched, so launchPurchaseFlow then finds no old token. Null input gives an empty
     * list when a key is set and null when none is. wrapPurchases copies before iterating, so a
     * later clear of purchases does not change the returned list.
     */
    private List<Product2> collectVerifiedPurchases(List<Purchase> purchaseList) {
        synchronized (this) {
            if (base64PublicKey != null && !TextUtils.isEmpty(base64PublicKey)) {
                purchases.clear();
                if (purchaseList != null && purchaseList.size() > 0) {
                    for (Purchase purchase : purchaseList) {
                        addVerifiedPurchase(purchase);
                    }
                }
                purchaseList = purchases;
            }
            return PurchaseWrapper.wrapPurchases(purchaseList);
        }
    }


    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     * Without a public key the check is skipped.
     */
    private boolean verifySignature(String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey)) {
            LogHelper.warn("no base64PublicKey, skip verifying signature!");
            return true;
        }
        return SignatureVerifier.verifyPurchase(base64PublicKey, signedData, signature);
    }

    /**
     * The request is a ResponseTask, so if it is still queued when setup fails or the service
     * disconnects, callback still gets that code, or -1 on a disconnect. When the request runs,
     * the result comes from the library listener instead. callback may be null.
     */
    public void acknowledgePurchase(final String purchaseToken,
                                    final AcknowledgeCallback callback) {
        executeServiceRequest(new ResponseTask() {
            @Override
            public void onResponse(int code) {
                if (callback != null) {
                    callback.onAcknowledged(StatusCode.getFromBillingResponseCode(code), purchaseToken);
                }
            }

            @Override
            public void run() {
                LogHelper.info("Launching in-app acknowledge request.");
                AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                builder.setPurchaseToken(purchaseToken);
                AcknowledgePurchaseParams params = builder.build();
                getBillingClient().acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult result) {
                        int responseCode = result.getResponseCode();
                        LogHelper.info("onAcknowledgePurchaseResponse Response code: "
                                + responseCode + " debugMessage: " + result.getDebugMessage());
                        if (callback != null) {
                            callback.onAcknowledged(StatusCode.getFromBillingResponseCode(responseCode), purchaseToken);
                        }
                    }
                });
            }
        });
    }

    /**
     * A synchronous feature check: any code other than 0 logs a warning and returns false.
     * queryPurchases2 calls it from inside the "inapp" result callback.
     */
    public boolean areSubscriptionsSupported2() {
        int responseCode = getBillingClient().isFeatureSupported("subscriptions").getResponseCode();
        if (responseCode != 0) {
            LogHelper.warn("areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == 0;
    }

    /**
     * Creates the client lazily with a double check under the lock. This manager is registered as
     * the purchase listener, so every purchase-flow result arrives at onPurchasesUpdated.
     */
    public BillingClient getBillingClient() {
        if (billingClient == null) {
            synchronized (this) {
                if (billingClient == null) {
                    BillingClient.Builder builder = BillingClient.newBuilder(context);
                    builder.setListener(this);
                    builder.enablePendingPurchases();
                    billingClient = builder.build();
                }
            }
        }
        return billingClient;
    }

    public void setUpdateListener(PurchaseUpdateListener listener) {
        this.listener = listener;
    }

    public void setStatisticsReporter(StatisticCallback reporter) {
        statisticsReporter = reporter;
    }

    /**
     * Always queues the task, but only a call made while no attempt is in flight starts a
     * connection; later calls just join the queue. Every task queued before the attempt settles is
     * run or failed together when it does.
     */
    public void connectThen(Runnable runnable) {
        pendingTasks.add(runnable);
        if (connecting) {
            return;
        }

        connecting = true;
        getBillingClient().startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult result) {
                // Checked first so that no queued task runs after destroy.
                if (destroyed) {
                    endConnection();
                    LogHelper.info("Billing Service Connection Setup finished. but already destroy");
                    return;
                }
                connecting = false;
                int responseCode = result.getResponseCode();
                LogHelper.info("Billing Service Connection Setup finished. Response code: "
                        + responseCode + " debugMessage: " + result.getDebugMessage());
                // Code 0 is OK: queued tasks run in queue order on this callback thread. On any
                // other code, plain Runnables are dropped and only ResponseTasks receive the code.
                if (responseCode == 0) {
                    connected = true;
                    for (Runnable task : pendingTasks) {
                        task.run();
                    }
                } else {
                    for (Runnable task : pendingTasks) {
                        if (task instanceof ResponseTask) {
                            ((ResponseTask) task).onResponse(responseCode);
                        }
                    }
                }
                resultCode = responseCode;
                // A setup failure is also reported to billingListener and callback as a failed
                // purchase query, even when no query was queued.
                if (responseCode != 0) {
                    if (billingListener != null) {
                        billingListener.onQueryPurchasesFinished(new PayResult(StatusCode.getFromBillingResponseCode(responseCode), null));
                    }
                    if (callback != null) {
                        callback.onProductsQueried(new PayResult(StatusCode.getFromBillingResponseCode(responseCode), null));
                    }
                }
                // Clearing after the loop means each queued task is run or failed at most once per
                // attempt.
                pendingTasks.clear();
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogHelper.info("Billing Service Disconnected...");
                connected = false;
                connecting = false;
                for (Runnable task : pendingTasks) {
                    if (task instanceof ResponseTask) {
                        ((ResponseTask) task).onResponse(-1);
                    }
                }
                if (billingListener != null) {
                    billingListener.onQueryPurchasesFinished(new PayResult(StatusCode.getFromBillingResponseCode(-1), null));
                }
                if (callback != null) {
                    callback.onProductsQueried(new PayResult(StatusCode.getFromBillingResponseCode(-1), null));
                }
                pendingTasks.clear();
            }
        });
    }

    private int resultCode;

    @Override
    public void launchPurchaseFlow(final SkuInfo skuDetails, final String oldSku) {
        final Runnable purchaseTask = new Runnable() {
            @Override
            public void run() {
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setSkuDetails(skuDetails.getSkuDetails());
                String oldSkuPurchaseToken = null;
                if (!TextUtils.isEmpty(oldSku)) {
                    for (Purchase purchase : purchases) {
                        for (String sku : purchase.getSkus()) {
                            if (oldSku.equals(sku)) {
                                oldSkuPurchaseToken = purchase.getPurchaseToken();
                                break;
                            }
                        }
                    }
                }
                LogHelper.info("Launching in-app purchase flow "
                        + " || skuId: " + skuDetails.getProductId()
                        + " ||  type: " + skuDetails.getType()
                        + " || oldSku :" + oldSku + "|| oldSkuPurchaseToken :" + oldSkuPurchaseToken);

                if (context != null && !((Activity) context).isFinishing()) {
                    getBillingClient().launchBillingFlow((Activity) context, builder.build());
                }
            }
        };

        executeServiceRequest(purchaseTask);
    }

    @Override
    public void setCallback(ProductQueryListener _callback) {
        this.callback = _callback;
        queryPurchases2();
    }

    @Override
    public void queryPurchases2() {
        if (querying) {
            return;
        }
        querying = true;
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                final long startTime = System.currentTimeMillis();
                getBillingClient().queryPurchasesAsync("inapp", new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> purchasesList) {
                        if (areSubscriptionsSupported2()) {
                            getBillingClient().queryPurchasesAsync("subs", new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(@NonNull BillingResult subscriptionQueryResult,
                                                                     @NonNull List<Purchase> subscriptionResult) {
                                    querying = false;

                                    LogHelper.verbose("Querying purchases and subscriptions elapsed time: "
                                            + (System.currentTimeMillis() - startTime) + "ms");
                                    LogHelper.verbose("Querying subscriptions result code: "
                                            + subscriptionQueryResult.getResponseCode()
                                            + " res: " + subscriptionResult.size());

                                    if (subscriptionQueryResult.getResponseCode() == 0) {
                                        // Merges in place, so subscriptions come first and in-app
                                        // purchases follow.
                                        subscriptionResult.addAll(purchasesList);
                                        onQueryPurchasesFinished(subscriptionQueryResult, subscriptionResult);
                                    } else {
                                        LogHelper.debug("Got an error response trying to query subscription purchases");
                                        onQueryPurchasesFinished(result, purchasesList);
                                    }
                                }
                            });
                        } else {
                            querying = false;
                            if (result.getResponseCode() == 0) {
                                LogHelper.verbose("Skipped subscription purchases query since they are not supported");
                            } else {
                                LogHelper.warn("queryPurchases() got an error response code: "
                                        + result.getResponseCode());
                            }
                            onQueryPurchasesFinished(result, purchasesList);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void querySkuDetails(final String skuType, final List<String> productIds, final SkuDetailsCallback skuDetailsCallback) {
        final Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(productIds);
                params.setType(skuType);
                getBillingClient().querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult result,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        int responseCode = result.getResponseCode();
                        LogHelper.info("onSkuDetailsResponse Response code: "
                                + responseCode + " debugMessage: " + result.getDebugMessage());
                        StatusCode errCode = StatusCode.getFromBillingResponseCode(responseCode);
                        if (skuDetailsCallback != null && skuDetailsList == null) {
                            skuDetailsCallback.onSkuDetailsResult(errCode, null);
                            return;
                        }
                        List<SkuInfo> detailsList = new ArrayList<SkuInfo>();
                        for (SkuDetails item : skuDetailsList) {
                            detailsList.add(new SkuDetailsWrapper(item));
                        }
                        if (skuDetailsCallback != null) {
                            skuDetailsCallback.onSkuDetailsResult(errCode, detailsList);
                        }
                    }
                });
            }
        };
        executeServiceRequest(queryRequest);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result,
                                   @Nullable List<Purchase> purchases) {
        if (destroyed) {
            endConnection();
            LogHelper.info("onPurchasesUpdated. but already destroy");
            return;
        }
        int responseCode = result.getResponseCode();

        LogHelper.info("onPurchasesUpdated Response code: "
                + responseCode + " debugMessage: " + result.getDebugMessage());

        if (responseCode == 0) {
            List<Product2> wrapPurchases = collectVerifiedPurchases(purchases);
            acknowledgeUnacknowledged(wrapPurchases);
            PayResult payResult = new PayResult(StatusCode.getFromBillingResponseCode(responseCode), wrapPurchases);
            if (billingListener != null) {
                billingListener.onPurchasesUpdated(payResult);
            }
            if (listener != null) {
                listener.onPurchasesChanged(wrapPurchases);
            }
            LogHelper.warn("onPurchasesUpdated() - BillingResponseCode.OK ");
        } else if (responseCode == 1) {
            LogHelper.verbose("onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            if (billingListener != null) {
                billingListener.onPurchasesUpdated(new PayResult(StatusCode.getFromBillingResponseCode(responseCode), null));
            }
        } else {
            LogHelper.warn("onPurchasesUpdated() got unknown resultCode: "
                    + responseCode);
            if (billingListener != null) {
                billingListener.onPurchasesUpdated(new PayResult(StatusCode.getFromBillingResponseCode(responseCode), null));
            }
        }
    }
}
