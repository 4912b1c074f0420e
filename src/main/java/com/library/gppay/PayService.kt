/*
 * Wraps the subscription SDK for catalogue queries and purchases. init configures SubscribeSdk and
 * creates a GoogleBillingManager. When that manager finishes setup, it queries subscription
 * details for the stored SKU list and posts to connectionState. Detail responses are merged into
 * skuDetailsMap by product id and pushed to subscribers. startPurchase builds a separate billing
 * manager per purchase: once it is set up, it queries the current SKU and launches the purchase
 * flow. After the first purchase update, the caller's listener is detached. Purchase state lives
 * in this object's fields, so callbacks use whatever the latest startPurchase stored.
 */
package com.library.gppay

import android.app.Activity
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.cs.bd.subscribe.StatusCode
import com.cs.bd.subscribe.SubscribeSdk
import com.cs.bd.subscribe.billing.BillingManager
import com.cs.bd.subscribe.billing.BillingManager.BillingListener
import com.cs.bd.subscribe.billing.BillingManager.ProductQueryListener
import com.cs.bd.subscribe.billing.GoogleBillingManager
import com.cs.bd.subscribe.billing.PayResult
import com.cs.bd.subscribe.billing.SkuInfo
import com.cs.bd.subscribe.client.BuyChannel
import com.cs.bd.subscribe.client.SubscribeClient
import com.cs.bd.subscribe.log.LogHelper
import com.library.gppay.log.PayLogger
import com.library.gppay.subscriber.PurchaseSubscriber

object PayService {

    /**
     * Set only in init; queryProducts and SKU detail queries throw
     * UninitializedPropertyAccessException before that.
     */
    private lateinit var billingManager: BillingManager
    private val skuList: ArrayList<String> = ArrayList()
    /**
     * Keeps insertion order and overwrites entries per product id on later responses; init does
     * not clear it.
     */
    val skuDetailsMap: MutableMap<String, SkuInfo> = linkedMapOf()
    /**
     * Replaced on every startPurchase and read later by PurchaseListenerWrapper callbacks.
     */
    private lateinit var payManager: BillingManager
    private var currentSku: String = ""

    /**
     * Appended on each successful response without removing duplicates.
     */
    private val skuDetailsIds = ArrayList<String>()

    lateinit var payWrapper: PayListenerWrapper

    /**
     * False from startPurchase until the purchase manager finishes setup; it gates the listener
     * reset in onPurchasesUpdated.
     */
    private var isPurchasing = false

    private fun querySubSkuDetails(skuList: List<String>) {
        // With an empty list no query is sent and subscribers are never notified.
        if (skuList.isEmpty()) {
            LogHelper.debug("所有商品的集合为空！")
            return
        }
        LogHelper.debug("SUBS——skuList-->${skuList.size}")
        billingManager.querySkuDetails(
            "subs",
            skuList
        ) { code: StatusCode, skuDetailsList: List<SkuInfo>? -> onSkuDetailsResponse(code, skuDetailsList) }
    }

    private fun onSkuDetailsResponse(code: StatusCode, skuDetailsList: List<SkuInfo>?) {
        // A null list is ignored whatever the status code.
        if (skuDetailsList == null) {
            LogHelper.debug("checkSubs onSkuDetailsResponse: null")
            return
        }
        LogHelper.info("checkSubs onSkuDetailsResponse:${skuDetailsList.size}")
        if (code != StatusCode.OK) {
            LogHelper.info(("Unsuccessful query for type: subs. Error code: $code"))
        } else {
            // An OK but empty response notifies no one; subscribers receive this same mutable map
            // instance, not a copy.
            if (skuDetailsList.isNotEmpty()) {
                skuDetailsList.forEach {
                    skuDetailsMap[it.productId] = it
                }

                subscribers.forEach { subscriber ->
                    subscriber.onDetailsUpdated(skuDetailsMap)
                }
                for (skuDetails in skuDetailsList) {
                    skuDetailsIds.add(skuDetails.productId)
                }
            }
        }
    }


    /**
     * Nothing launches here; the flow runs as SDK manager → PayListenerWrapper →
     * PurchaseListenerWrapper → cb, continuing once the new manager reports setup finished.
     */
    fun startPurchase(
        activity: Activity,
        skuId: String,
        billingType: String,
        cb: BillingListener
    ) {
        PayLogger.log("开始购买订阅")

        val payStartExtra = PurchaseListenerWrapper(cb, billingType)
        isPurchasing = false
        currentSku = skuId
        this.payWrapper = PayListenerWrapper(payStartExtra)
        payManager = SubscribeSdk.newBillingManager(activity, payWrapper)

    }


    fun init(context: Context, googlePlayPublicKey: String, skuList: Array<String>) {
        this.skuList.clear()
        this.skuList.addAll(skuList)
        SubscribeClient.newBuilder().apply {
            setBuyChannel(BuyChannel("unknown_buychannel", 0))
            setDebug(false)
            setProductId(1544154898)
            setGooglePlayPublicKey(googlePlayPublicKey)
            setTestMode(false)
            LogHelper.setLogEnabled(false)
            val options = build()
            SubscribeSdk.init(context, options)
        }
        // This listener's setup callback both queries SKU details and posts connectionState.
        val billingListener = PayBillingListener()
        billingManager =
            GoogleBillingManager(context, googlePlayPublicKey, billingListener)
    }


    /**
     * Only swaps the billing manager's callback; no query is started here.
     */
    fun queryProducts(listener: ProductQueryListener) {
        PayLogger.log("开始查询商品")
        billingManager.setCallback(listener)
    }

    /**
     * Receives 1 on each billing setup; postValue delivers it on the main thread later.
     */
    val connectionState = MutableLiveData<Int>()

    fun querySubSku(skuList: List<String>) {
        // A one-shot observer. If a value is already set, LiveData delivers it at once; otherwise
        // it waits for the first setup. observeForever must run on the main thread.
        connectionState.observeForever(object : Observer<Int> {
            override fun onChanged(it: Int?) {
                connectionState.removeObserver(this)
                querySubSkuDetails(skuList)
            }
        })
    }


    private class PayBillingListener : BillingListener {
        override fun onQueryPurchasesFinished(result: PayResult) {
            PayLogger.log("onQueryPurchasesFinished")
        }

        override fun onBillingClientSetupFinished() {
            PayLogger.log("onBillingClientSetupFinished")
            querySubSkuDetails(skuList)
            connectionState.postValue(1)
        }

        override fun onPurchasesUpdated(result: PayResult) {
            PayLogger.log("onPurchasesUpdated")
        }

    }


    /**
     * Forwards to its delegate until resetListener swaps in a no-op, letting the SDK keep this
     * reference while the caller stops receiving events.
     */
    class PayListenerWrapper(payImpl: BillingListener) : BillingListener {
        private var payListener: BillingListener

        init {
            payListener = payImpl
        }

        override fun onQueryPurchasesFinished(result: PayResult) {
            payListener.onQueryPurchasesFinished(result)
        }

        override fun onBillingClientSetupFinished() {
            payListener.onBillingClientSetupFinished()
        }

        override fun onPurchasesUpdated(result: PayResult) {
            payListener.onPurchasesUpdated(result)
        }

        fun resetListener() {
            payListener = NoOpBillingListener()
        }
    }


    private class PurchaseListenerWrapper(
        private val cb: BillingListener,
        private val billingType: String
    ) : BillingListener {

        override fun onQueryPurchasesFinished(result: PayResult) {
            cb.onQueryPurchasesFinished(result)
        }

        override fun onBillingClientSetupFinished() {
            // Marked before querying so that a later purchase update detaches the caller.
            isPurchasing = true
            cb.onBillingClientSetupFinished()

            // currentSku and payManager are read now, so a newer startPurchase changes what this
            // callback queries and launches.
            payManager.querySkuDetails(
                billingType,
                listOf(currentSku)
            ) { code: StatusCode, skuDetailsList: List<SkuInfo> ->
                checkSkuDetails(cb, code, skuDetailsList)
            }
        }


        override fun onPurchasesUpdated(result: PayResult) {
            cb.onPurchasesUpdated(result)
            // The first update after setup is forwarded and then the caller is detached, so later
            // updates are dropped. Updates arriving before setup are forwarded without detaching.
            if (isPurchasing) {
                payWrapper.resetListener()
            }
        }


        companion object {
            /**
             * Only list emptiness decides: no entry sends cb an ERROR result with an empty
             * purchase list; otherwise the first entry launches the flow for currentSku.
             */
            private fun checkSkuDetails(
                cb: BillingListener,
                code: StatusCode,
                list: List<SkuInfo>
            ) {
                val skuDetails = list.firstOrNull()

                if (skuDetails == null) {
                    cb.onPurchasesUpdated(PayResult(StatusCode.ERROR, listOf()))
                    return
                }
                payManager.launchPurchaseFlow(skuDetails, currentSku)

            }
        }
    }


    /**
     * Subscribers are never removed, and adding the same one twice notifies it twice.
     */
    private val subscribers = ArrayList<PurchaseSubscriber<Map<String, SkuInfo>>>()

    fun addSubscriber(subscriber: PurchaseSubscriber<Map<String, SkuInfo>>) {
        subscribers += subscriber
        // A late subscriber gets the details already loaded immediately, plus every later update.
        if (skuDetailsMap.isNotEmpty()) {
            subscriber.onDetailsUpdated(skuDetailsMap)
        }
    }

    private class NoOpBillingListener : BillingListener {
        override fun onQueryPurchasesFinished(result: PayResult) {
        }

        override fun onBillingClientSetupFinished() {
        }

        override fun onPurchasesUpdated(result: PayResult) {
        }
    }
}
