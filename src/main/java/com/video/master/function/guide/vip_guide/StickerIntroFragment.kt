/*
 * Fills up to four sticker image views from the "sticker" entry of the shared vip item list and
 * shows a price line for a subscription product. onViewCreated starts the asynchronous item load.
 * It then synchronously reads the style config, the product's price and title from PayFacade, and
 * a period text derived from the title. The price line is hidden when there is no price or the
 * purchase query reports Purchased, and otherwise its text is set.
 */
package com.video.master.function.guide.vip_guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space
import com.bumptech.glide.Glide
import com.library.gppay.PayFacade
import com.library.gppay.bean.PurchaseState
import com.video.master.R
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.edit.view.SpecifiedLightTextView
import com.video.master.remote.abtest.bean.SubscribeStyleCfgBean
import com.video.master.subscribe.PayManager
import com.video.master.subscribe.SubscribeStyleManager
import com.video.master.utils.log.DebugLog
import com.video.master.wowhttp.WowListDataLoader

class StickerIntroFragment : VideoEditBaseFragment() {
  companion object {
    /**
     * Name matched against each VipItemBean to find the sticker paths.
     */
    val stickerType: String = "sticker"
  }

  private val logTag: String = "StickerIntroFragment"

  /**
   * Set in onViewCreated before the product id is read from it.
   */
  private lateinit var subscribeCfgBean: SubscribeStyleCfgBean

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?,
  ): View? = inflater.inflate(R.layout.fragment_vip_sticker, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    VipItemBeanManager.instance.loadVipItems(false,
        object : WowListDataLoader.ResourceListCallback<VipItemBean> {
          override fun onSuccess(success: Boolean, resources: List<VipItemBean>?) {
            // Ignores the result once the fragment is detached or its view is destroyed.
            if (context == null || this@StickerIntroFragment.view == null) {
              return
            }

            // Paths map to views by position, from index 0 to vipSticker1 up to index 3 to
            // vipSticker4. A fifth or later path matches no branch and is skipped, and fewer than
            // four paths leave the remaining views empty.
            resources?.forEach { resource ->
              if (resource.name == stickerType) {

                resource.paths.forEachIndexed { index, path ->
                  when (index) {
                    0 -> {
                      // Glide.with(fragment) ties the request to this fragment's lifecycle, and
                      // fitCenter scales the image to fit inside the view.
                      Glide.with(this@StickerIntroFragment)
                          .load(path)
                          .apply(
                              com.bumptech.glide.request.RequestOptions().run {
                                fitCenter()
                              })
                          .into(this@StickerIntroFragment.view?.findViewById<ImageView>(R.id.vipSticker1)!!)
                    }

                    1 -> {
                      Glide.with(this@StickerIntroFragment)
                          .load(path)
                          .apply(
                              com.bumptech.glide.request.RequestOptions().run {
                                fitCenter()
                              })
                          .into(this@StickerIntroFragment.view?.findViewById<ImageView>(R.id.vipSticker2)!!)
                    }

                    2 -> {
                      Glide.with(this@StickerIntroFragment)
                          .load(path)
                          .apply(
                              com.bumptech.glide.request.RequestOptions().run {
                                fitCenter()
                              })
                          .into(this@StickerIntroFragment.view?.findViewById<ImageView>(R.id.vipSticker3)!!)
                    }

                    3 -> {
                      Glide.with(this@StickerIntroFragment)
                          .load(path)
                          .apply(
                              com.bumptech.glide.request.RequestOptions().run {
                                fitCenter()
                              })
                          .into(this@StickerIntroFragment.view?.findViewById<ImageView>(R.id.vipSticker4)!!)
                    }
                  }
                }
              }
            }
          }

          override fun onFailure() {
          }
        })

    subscribeCfgBean = SubscribeStyleManager.getStyleConfig()

    // Both lookups use goods3Id from the style config, and either can return null.
    val priceString = PayFacade.getSkuPrice(subscribeCfgBean.goods3Id)
    val goodsTitle = PayFacade.getSkuTitle(subscribeCfgBean.goods3Id)
    // Null when the title is missing, otherwise the period text that PayManager derives from the
    // title.
    val detailPriceChineseDuration =
        if (goodsTitle == null) null
        else {
          DebugLog.debug(logTag, goodsTitle)
          val periodText = PayManager.getPeriodText(goodsTitle)

          DebugLog.debug(logTag, periodText)
          periodText
        }

    val bottomDesc =
        String.format(
            "",
            getString(R.string.vip_ads_bottom),
            priceString,
            detailPriceChineseDuration,
        )

    // Here view is the non-null parameter of onViewCreated, not the fragment's nullable view.
    if (priceString == null ||
        PayFacade.getPurchaseQuery().purchaseState == PurchaseState.Purchased) {
      // 没有价格或用户已经订阅该商品了
      // 不显示
      view.findViewById<SpecifiedLightTextView>(R.id.vipBottomContent).visibility =
          View.INVISIBLE
      // The text is only made INVISIBLE, so it still takes its space, while the spacer is removed
      // from the layout.
      view.findViewById<Space>(R.id.vipBottomSpace).visibility = View.GONE
    } else {
      // 用户没有订阅
      view.findViewById<SpecifiedLightTextView>(R.id.vipBottomContent).text = bottomDesc
    }
  }
}
