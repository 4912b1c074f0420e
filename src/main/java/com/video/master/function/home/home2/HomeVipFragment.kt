/*
 * Builds a home screen panel of entry cards (VIP, new, super power, joke, face swap, an ecommerce
 * guide card) and fills its images from live data held by HomeBannerRepository. onCreateView
 * inflates the binding, takes two activity-scoped view models, wires the card clicks and calls
 * observeData, which subscribes three config fetchers to the view lifecycle. The main and face
 * swap configs each give up to three URLs; each URL is downloaded into a numbered cache slot and
 * shown as a GIF once its download reports status 0. The VIP and new cards follow setUserVisible,
 * which may run before the view exists, and hideVipCard, which may run before the fragment is
 * attached and leaves its choice in the arguments for setUserVisible to read.
 */
package com.video.master.function.home.home2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.cs.bd.utils.DrawUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.common.ui.zoom.ZoomFrameLayout
import com.video.master.homebanner.HomeBannerRepository
import com.video.master.databinding.HomeVipFragmentBinding
import com.video.master.function.joke.entry.FaceJokeEntranceActivity
import com.video.master.function.joke.entry.FaceSwapEntranceActivity
import com.video.master.function.superpower.SuperPowerStoreActivity
import com.video.master.statistics.StatisticsTools
import com.video.master.statistics.bean.StatisticsEvent
import com.video.master.subscribe.PayManager
import com.video.master.utils.BrowserUtils
import com.video.master.utils.GifImageHelper
import com.video.master.utils.JsonUtils
import com.video.master.utils.ViewUtils2
import com.video.master.utils.getOrNull
import com.video.master.utils.LogUtils2

class HomeVipFragment : Fragment() {

    /**
     * Keeps the last value given to setUserVisible so that a call made before the view exists can
     * be applied again in onViewCreated.
     */
    private var visibleToUser = false
    private lateinit var binding: HomeVipFragmentBinding
    /**
     * Stays null until onCreateView runs; setUserVisible checks it before reading vipConfig.
     */
    private var viewModel: HomeVipViewModel? = null


    companion object {
        /**
         * Argument key written by hideVipCard; when the key is absent setUserVisible treats it as
         * true.
         */
        private const val SHOW_VIP_KEY = "key_show_vip"

        fun newInstance(): HomeVipFragment {
            return HomeVipFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.home_vip_fragment, container, false)
        // Scoped to the activity, so this fragment shares the instance that the host activity
        // obtains the same way.
        val vm = ViewModelProviders.of(requireActivity()).get(HomeVipViewModel::class.java)
        viewModel = vm
        LogUtils2.debug("HomePageManager", "HomePageData = " + vm.vipConfig)
        if (vm.vipConfig != null) {
            binding.setViewModel(vm)
            if (vm.vipConfig.isShowNew) {
                // This setting is provisional, because onViewCreated calls setUserVisible, which
                // sets the new card's visibility again.
                binding.root.findViewById<ZoomFrameLayout>(ResourceIds.cardViewNew).visibility = View.VISIBLE
            } else {
                binding.root.findViewById<ZoomFrameLayout>(ResourceIds.cardViewNew).visibility = View.GONE
            }
        }
        val homeViewModel = ViewModelProviders.of(requireActivity()).get(HomeFunction2ViewModel::class.java)
        // Clicks are handed to the navigator of the shared HomeFunction2ViewModel; if no navigator
        // is set, the click does nothing.
        binding.root.findViewById<ZoomFrameLayout>(ResourceIds.cardViewVip).setOnClickListener { v: View? -> homeViewModel.navigator?.onVipLayoutClick(binding.root.findViewById<ZoomFrameLayout>(ResourceIds.cardViewVip)) }
        binding.root.findViewById<ZoomFrameLayout>(ResourceIds.cardViewNew).setOnClickListener { v: View? -> homeViewModel.navigator?.onNewLayoutClick(binding.root.findViewById<ZoomFrameLayout>(ResourceIds.cardViewNew)) }

        // Setup Super Power click listener (jump to store)
        binding.cardViewPower.setOnClickListener {
            // The cast requires the host to be HomeFunction2Activity; the store is started from
            // the activity, so its result goes to the activity with request code 174, not to this
            // fragment.
            val activity = this.activity as HomeFunction2Activity
            activity.startActivityForResult(SuperPowerStoreActivity.createIntent(activity), 174)
        }
        binding.cardViewFunny.setOnClickListener {
            // The second field tells apart which card opened the editor entry, "4" here and "5"
            // for face swap.
            StatisticsTools.uploadEventField("c000_newedit_ent", "4")
            FaceJokeEntranceActivity.start(activity)
        }
        binding.cardViewFaceSwap.setOnClickListener {
            StatisticsTools.uploadEventField("c000_newedit_ent", "5")
            FaceSwapEntranceActivity.start(activity)
        }

        // Observe live data from Fetchers
        observeData()

        return binding.root
    }

    override fun onPause() {
        super.onPause()
        // Stops the first two banner GIFs while the fragment is not in the foreground; onResume
        // restarts them.
        GifImageHelper.pause(binding.funnyImage1)
        GifImageHelper.pause(binding.funnyImage2)
    }

    override fun onResume() {
        super.onResume()
        GifImageHelper.resume(binding.funnyImage1)
        GifImageHelper.resume(binding.funnyImage2)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Applies any visibility requested before the binding existed.
        setUserVisible(visibleToUser)
    }

    private fun observeData() {
        // Observe Main Config (Banners)
        HomeBannerRepository.mainConfigFetcher.getLiveData().observe(viewLifecycleOwner) { dataList ->
            val bannerLog = "setHomeBanner: " + JsonUtils.toJson(dataList)
            // A null list is ignored, so images already loaded stay on screen.
            if (dataList == null) return@observe

            val urls = ArrayList<String?>()
            for (entity in dataList) {
                // Only creative banners with a non-empty URL are kept, in list order.
                if (entity.isCreativeBanner() && !entity.url.isNullOrEmpty()) {
                    urls.add(entity.url)
                }
            }
            // At most three URLs are used, and each one's position becomes its cache slot, 0 to 2.
            // With four creative banners, the fourth is dropped.
            val url0 = urls.getOrNull(0)
            val url1 = urls.getOrNull(1)
            val url2 = urls.getOrNull(2)
            if (url0 != null) {
                // Success is status 0. The image is loaded from the slot's cached path rather than
                // from the URL, so the slot number passed here must match the one given to
                // getCachedBannerPath.
                HomeBannerRepository.loadBanner(url0, 0).observe(viewLifecycleOwner, Observer { downloadResultBean ->
                    if (downloadResultBean?.status == 0) {
                        GifImageHelper.load(binding.funnyImage1, HomeBannerRepository.getCachedBannerPath(0))
                    }
                })
            }
            if (url1 != null) {
                HomeBannerRepository.loadBanner(url1, 1).observe(viewLifecycleOwner, Observer { downloadResultBean ->
                    if (downloadResultBean?.status == 0) {
                        GifImageHelper.load(binding.funnyImage2, HomeBannerRepository.getCachedBannerPath(1))
                    }
                })
            }
            if (url2 != null) {
                HomeBannerRepository.loadBanner(url2, 2).observe(viewLifecycleOwner, Observer { downloadResultBean ->
                    if (downloadResultBean?.status == 0) {
                        GifImageHelper.load(binding.funnyImage3, HomeBannerRepository.getCachedBannerPath(2))
                    }
                })
            }
        }

        // Observe Secondary Config (Ecommerce)
        HomeBannerRepository.secondaryConfigFetcher.getLiveData(true).observe(viewLifecycleOwner) { dataList ->
            if (dataList.isNullOrEmpty() || dataList.size < 2 || PayManager.isPurchased()) {
                // The guide card is hidden when there are fewer than two items or when PayManager
                // reports a purchase.
                ViewUtils2.setVisible(binding.cardViewGuide, false)
                return@observe
            }
            ViewUtils2.setVisible(binding.cardViewGuide, true)

            val imageViews = arrayOf(binding.guideImage1, binding.guideImage2)
            // Only two image views exist, so any items after the first two are dropped.
            val datas = if (dataList.size > 2) dataList.subList(0, 2) else dataList
            for (i in datas.indices) {
                // When an item has no url, its buttonText is handed to Glide as the image source
                // instead.
                Glide.with(requireContext()).load(if (datas[i].url.isNullOrEmpty()) datas[i].buttonText else datas[i].url).into(imageViews[i])
                StatisticsTools.upload(StatisticsEvent("f000_dsad_show").apply { value = datas[i].id.toString() })
            }
            binding.fragmentGuideTitle.text = datas[0].subtitle
            binding.guideImage1.setOnClickListener {
                // The title field holds a JSON object whose webURL key gives the page to open;
                // parseWebUrl extracts it. An item with an empty title does nothing when clicked.
                if (!datas[0].title.isNullOrEmpty()) {
                    BrowserUtils.openUrl(activity, parseWebUrl(datas[0].title ?: ""))
                    reportBannerClick(datas[0].id.toString())
                }
            }
            binding.guideImage2.setOnClickListener {
                if (!datas[1].title.isNullOrEmpty()) {
                    BrowserUtils.openUrl(activity, parseWebUrl(datas[1].title ?: ""))
                    reportBannerClick(datas[1].id.toString())
                }
            }
        }

        // Observe FaceSwap Config
        HomeBannerRepository.faceSwapConfigFetcher.getLiveData().observe(viewLifecycleOwner) { dataList ->
            if (dataList == null) return@observe

            val urls = ArrayList<String?>()
            for (entity in dataList) {
                if (!entity.url.isNullOrEmpty()) {
                    urls.add(entity.url)
                }
            }
            val url0 = urls.getOrNull(0)
            val url1 = urls.getOrNull(1)
            val url2 = urls.getOrNull(2)
            if (url0 != null) {
                // The face swap images use slots 3 to 5, so their cached files stay apart from the
                // main banners in slots 0 to 2.
                HomeBannerRepository.loadBanner(url0, 3).observe(viewLifecycleOwner, Observer { downloadResultBean ->
                    if (downloadResultBean?.status == 0) {
                        GifImageHelper.load(binding.swapImage1, HomeBannerRepository.getCachedBannerPath(3))
                    }
                })
            }
            if (url1 != null) {
                HomeBannerRepository.loadBanner(url1, 4).observe(viewLifecycleOwner, Observer { downloadResultBean ->
                    if (downloadResultBean?.status == 0) {
                        GifImageHelper.load(binding.swapImage2, HomeBannerRepository.getCachedBannerPath(4))
                    }
                })
            }
            if (url2 != null) {
                HomeBannerRepository.loadBanner(url2, 5).observe(viewLifecycleOwner, Observer { downloadResultBean ->
                    if (downloadResultBean?.status == 0) {
                        GifImageHelper.load(binding.swapImage3, HomeBannerRepository.getCachedBannerPath(5))
                    }
                })
            }
        }
    }

    /**
     * Sends the click event with the item's id as its value, matching the show event sent when the
     * image was loaded.
     */
    private fun reportBannerClick(id: String) {
        val event = StatisticsEvent("c000_dsad_click")
        event.value = id
        StatisticsTools.upload(event)
    }

    /**
     * Adds 50dp of bottom padding only when both the new card and the power card are gone; in
     * every other case the padding is cleared.
     */
    private fun updatePadding() {
        if (binding.cardViewNew.visibility == View.GONE && binding.cardViewPower.visibility == View.GONE) {
            binding.root.setPadding(0, 0, 0, DrawUtils.dip2px(50f))
        } else {
            binding.root.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Gson throws on text that is not valid JSON, and webUrl comes back null when the webURL key
     * is missing.
     */
    private fun parseWebUrl(webUrl: String) = Gson().fromJson(webUrl, EcommerceBean::class.java).webUrl

    /**
     * Sets both cards to VISIBLE only when the fragment is visible and the show-VIP argument is
     * not false. When visible, the new card is then set again from isShowNew, so with showVip
     * false the VIP card is gone while the new card still follows isShowNew.
     */
    fun setUserVisible(userVisible: Boolean) {
        visibleToUser = userVisible
        // Before onCreateView the binding does not exist; the stored flag is applied later by
        // onViewCreated.
        if (!::binding.isInitialized) return
        val showVip = arguments?.getBoolean(SHOW_VIP_KEY, true) ?: true
        val visible = if (visibleToUser && showVip) View.VISIBLE else View.GONE

        binding.cardViewVip.visibility = visible
        binding.cardViewNew.visibility = visible

        if (!visibleToUser || viewModel == null) {
            updatePadding()
            return
        }

        if (viewModel!!.vipConfig.isShowNew) {
            binding.cardViewNew.visibility = View.VISIBLE
        } else {
            binding.cardViewNew.visibility = View.GONE
        }

        updatePadding()
    }

    /**
     * If the fragment is not attached yet, the flag is written into the arguments. A new Bundle is
     * assigned only when no arguments exist; otherwise the existing Bundle is changed in place. If
     * the fragment is attached, the card is hidden directly.
     */
    fun hideVipCard() {
        if (!isAdded) {
            var args = arguments
            if (args == null) {
                args = Bundle()
            }
            args.putBoolean(SHOW_VIP_KEY, false)
            if (arguments == null) {
                arguments = args
            }
        } else {
            binding.cardViewVip.visibility = View.GONE
        }
    }


    /**
     * Gson target for the JSON in an item's title; equality compares only webUrl.
     */
    class EcommerceBean {

        @SerializedName("webURL")
        val webUrl: String? = null

        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (o !is EcommerceBean) return false

            return webUrl == o.webUrl
        }

        override fun hashCode(): Int {
            return webUrl!!.hashCode()
        }

        override fun toString(): String {
            return "EcommerceBean(webURL=" + this.webUrl + ")"
        }
    }
}
