/*
 * Shows a discounted subscription offer: onCreate reads the sku id and entrance from the launching
 * intent, reports a show event, then fills the price texts and a list of unlocked features.
 * Tapping the pay button starts a subscription through the GpPay helper, whose result only arrives
 * because onActivityResult forwards it; the success and failure callbacks show dialogs and report
 * statistics. The close button and back press report a page exit with different codes, and
 * SubscribeManager is notified when the page is destroyed. Launcher.start builds the intent with
 * the two extras onCreate expects.
 */
package com.video.master.subscribe.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.base.pay.bean.OrderInfo
import com.library.gppay.bean.PurchaseException
import com.video.master.subscribe.ui.PurchaseCallback
import com.video.master.R
import com.video.master.base.activity.BaseActivity
import com.video.master.statistics.Statistics59BeanFactory
import com.video.master.statistics.StatisticsReporter
import com.video.master.subscribe.SubscribeEvents
import com.video.master.subscribe.SubscribeManager
import com.video.master.subscribe.SubscribeTracker
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.utils.DensityUtils
import kotlinx.android.synthetic.main.ar.*

class SubscribeDiscountsActivity : BaseActivity() {

    // Set once in onCreate and reused for every statistics bean and for the purchase launch.
    private lateinit var skuId: String
    // String resource ids shown one per row in this order; the adapter's item count is this list's
    // size.
    private val unlockContentIdList = arrayListOf(R.string.subscribe_watermark_capital, R.string.subscribe_no_ad_capital
            , R.string.subscribe_hd_capital, R.string.subscribe_adjust_capital, R.string.subscribe_styles_capital
            , R.string.subscribe_filters_capital, R.string.subscribe_glitch_capital, R.string.subscribe_magic5_capital
            , R.string.subscribe_sticker_capital)
    private lateinit var entrance: SubscribeEntrance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras are expected under the keys written by Launcher.start.
        skuId = intent.getStringExtra("skuId")
        entrance = intent.getSerializableExtra("entrance") as (SubscribeEntrance)
        SubscribeTracker.trackEntrance(entrance)
        StatisticsReporter.upload(Statistics59BeanFactory.createShowBean(skuId, entrance))
        // Must run before setupViews, because the synthetic view properties resolve against this
        // layout.
        setContentView(R.layout.ar)
        setupViews()
    }

    private fun setupViews() {
        val price = SubscribeManager.getDiscountPrice()
        tv_price.text = price

        tv_sub_title.text = getString(R.string.subscribe_discount_sub_title, price)
        // With a price of "$9.99" the button reads "GET ALL FOR $9.99".
        tv_click_pay.text = String.format("GET ALL FOR %s", price)


        val context = this

        val lm = LinearLayoutManager(context)
        rv_unlock_list.layoutManager = lm
        val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // A fully transparent drawable 16dp tall, so the divider only adds spacing between rows.
        val shapeDrawable = ShapeDrawable()
        shapeDrawable.intrinsicHeight = DensityUtils.dip2px(context, 16F)
        shapeDrawable.paint.alpha = 0
        itemDecoration.setDrawable(shapeDrawable)
        rv_unlock_list.addItemDecoration(itemDecoration)
        rv_unlock_list.adapter = UnlockListAdapter()
        // Fades out the bottom shade while the last item scrolls into view
        rv_unlock_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // All three stay zero until the first scroll state change computes them.
            private var scrollRange = 0
            private var firstItemHeight = 0
            private var scrollThreshold = 0

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                val rv = recyclerView!!
                // Distance scrolled past the point where the last item-sized stretch begins.
                // Example: scroll range 1000 and first item 200 give a threshold of 800; an offset
                // of 900 yields 100 and alpha 1 - 100/200 = 0.5, reaching 0 at offset 1000.
                val topShadeOffsetY = rv.computeVerticalScrollOffset() - scrollThreshold
                if (topShadeOffsetY > 0) {
                    val alpha = 1 - topShadeOffsetY.toFloat() / firstItemHeight
                    view_list_bottom_shade.alpha = alpha
                } else {
                    view_list_bottom_shade.alpha = 1f
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val rv = recyclerView!!
                // Range minus extent is the largest offset the list can scroll to.
                scrollRange = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent()

                val firstItemView = if (rv.adapter.itemCount <= 0) 0 else {
                    // Child 0 is the first attached view, not necessarily adapter position 0; its
                    // decorated height includes the 16dp spacing.
                    val firstItemView = rv.getChildAt(0)
                    lm.getDecoratedMeasuredHeight(firstItemView)
                }


                firstItemHeight = firstItemView

                scrollThreshold = scrollRange - firstItemHeight
            }

        })

        iv_close.setOnClickListener {
            // Exit code 1 marks the close button; onBackPressed reports 2.
            SubscribeEvents.uploadPageExit(1, -1, entrance.type)
            finish()
        }
        tv_click_pay.setOnClickListener { purchaseSku() }

    }

    private fun purchaseSku() {
        val subsPurchaseCallback = object : PurchaseCallback {
            override fun onPurchaseSuccess(skuId: String, orderInfo: OrderInfo?) {
                PurchaseSuccessDialog(this@SubscribeDiscountsActivity).show()
                // The transaction id falls back to an empty string when the order info or its id
                // is null.
                val tran_id = orderInfo?.transactionId ?: ""
                StatisticsReporter.upload(Statistics59BeanFactory.createPaySuccessBean(skuId, tran_id, entrance))
            }

            override fun onPurchaseFailed(skuId: String, error: PurchaseException, orderInfo: OrderInfo?) {
                // Code -1005 shows no dialog, 409 shows the duplicate-order text, and any other
                // code shows the default failure dialog.
                val dialog = when (error.payFailCode) {
                    -1005 -> null
                    409 -> PurchaseFailedDialog(this@SubscribeDiscountsActivity).apply {
                        this.setErrorText(getString(R.string.subscribe_free_failed_duplicate_tran_order))
                    }
                    else -> PurchaseFailedDialog(this@SubscribeDiscountsActivity)
                }
                dialog?.show()
            }

        }

        val purchaseItemType = -1
        // Wraps the dialog callback with the entrance and item type before handing it to the pay
        // helper.
        val callback = TrackedPurchaseCallback(entrance, purchaseItemType, subsPurchaseCallback)
        SubscribeEvents.uploadPurchaseClick("", -1, entrance.type)
        com.library.gppay.GpPay.getPayHelper().launchSubscription(this, skuId, callback)
        StatisticsReporter.upload(Statistics59BeanFactory.createPayClickBean(skuId, entrance))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to the pay helper; without this the purchase callbacks would not
        // fire.
        com.library.gppay.GpPay.getPayHelper().onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        SubscribeManager.onDiscountPageDestroyed()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        SubscribeEvents.uploadPageExit(2, -1, entrance.type)
    }

    inner class UnlockListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            // Inflated with a null parent, so the row gets no layout params from the RecyclerView.
            val view = LayoutInflater.from(this@SubscribeDiscountsActivity).inflate(R.layout.dp, null)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun getItemCount() = unlockContentIdList.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = holder.itemView
            // Binds the string for this position into the row's text view.
            item.findViewById<TextView>(R.id.a8j).text = getString(unlockContentIdList[position])
        }

    }

    companion object Launcher {
        fun start(context: Context, skuId: String, entrance: SubscribeEntrance) {
            val intent = Intent(context, SubscribeDiscountsActivity::class.java)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("skuId", skuId)
            intent.putExtra("entrance", entrance)
            context.startActivity(intent)
        }
    }
}
