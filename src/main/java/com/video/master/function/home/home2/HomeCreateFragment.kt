/*
 * Shows the home create section in one of two layouts, chosen by the AB test group. Group a gets
 * four configurable slots: onCreate fills items and icons with placeholders, onViewCreated swaps
 * in a preset chosen by buy channel, and remote banner configs may then overwrite single slots.
 * refreshViews then copies slot i's icon and title into the i-th image and text view. A slot click
 * looks up its function key and calls the matching HomeClickListener method. Other groups get a
 * fixed layout bound to the shared view model's callback, plus an icon flipper stopped in
 * onDestroy.
 */
package com.video.master.function.home.home2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.abtest.ABTest
import com.video.master.base.fragment.BaseFragment
import com.video.master.baseconfig.bean.HomeBannerConfig
import com.video.master.buychannel.BuyChannelInfo
import com.video.master.common.ui.zoom.ZoomLinearLayout
import com.video.master.common.ui.zoom.ZoomRelativeLayout
import com.video.master.databinding.HomeCreateEditStyleConfigLayoutBinding
import com.video.master.databinding.HomeCreateEditStyleLayoutBinding
import com.video.master.function.edit.view.SpecifiedTextView
import com.video.master.function.home.callback.HomeClickListener
import com.video.master.homebanner.HomeBannerRepository
import com.video.master.utils.log.DebugLog

class HomeCreateFragment : BaseFragment(), View.OnClickListener {
    private lateinit var editStyleLayoutBinding: HomeCreateEditStyleLayoutBinding
    private lateinit var editConfigLayoutBinding: HomeCreateEditStyleConfigLayoutBinding
    private var iconFlipper: EditIconFlipper? = null
    private var homeClickListener: HomeClickListener? = null

    /**
     * Filled only for group a in onViewCreated, in the same slot order as items and icons.
     */
    private var textViews = ArrayList<SpecifiedTextView>()
    private var imageViews = ArrayList<ImageView>()

    /**
     * Each entry is either a drawable id or a URL string; Glide accepts both.
     */
    private val icons = ArrayList<Any?>()
    /**
     * items and icons each keep four entries, and index i in one matches index i in the other.
     */
    private val items = ArrayList<HomeItem>()

    // AB 测试分组，"a" 组使用可配置入口的布局
    private val userGroup: String? = ABTest.getInstance().user

    /**
     * Gson fills this from a banner config's title JSON; sort is the 1-based slot, and function is
     * the key matched by getItemTitle and dispatchItemClick.
     */
    class HomeItem(
        val function: String = "-1",
        val sort: String = "-1"
    )

    /**
     * Re-applies the labels from string resources each time languageLiveData emits, so they follow
     * a language change.
     */
    private fun bindLabels(text: String?) {
        val editStyleBinding = editStyleLayoutBinding
        editStyleBinding.tvCreate.setText(R.string.home_create)
        editStyleBinding.tvHomeCamera.setText(R.string.home_capture)
        editStyleBinding.tvHomeEdit.setText(R.string.home_edit)
        editStyleBinding.tvHomeSlideshow.setText(R.string.templates)
        editStyleBinding.tvHomeFxpreset.setText(R.string.home_power)
    }

    private fun applyBannerConfigs(list: List<HomeBannerConfig>) {
        if (list.isNotEmpty()) {

            for (item in list){
                // Only entrance configs with a non-empty url take part; their title carries the
                // slot JSON.
                if (item.isEntrance()){
                 val configUrl= item.url;
                    if (configUrl.isNullOrEmpty()){
                        continue
                    }else{
                        try {

                            val configContent= item.title
                            if (configContent != null && configContent.length>0){
                                // Example: title {"function":"magic","sort":"3"} replaces index 2
                                // in both lists, and that slot's icon becomes the config url. Bad
                                // JSON, or a sort that is not a number or lies outside 1 to 4,
                                // throws before any list changes, and the catch skips that config.
                                val bean=Gson().fromJson(configContent, HomeItem::class.java)
                                items.removeAt(bean.sort.toInt()-1)
                                items.add(bean.sort.toInt()-1,bean)
                                icons.removeAt(bean.sort.toInt()-1)
                                icons.add(bean.sort.toInt() - 1, item.url)
                            }
                        }catch (e:Exception){
                            DebugLog.debug("DebugTest","出错了!")
                        }


                    }

                }

            }
            // Redraws all four slots once after the whole list is applied; an empty list changes
            // nothing.
            refreshViews()
        }
    }

    private fun refreshViews() {
        // Index i reads the same slot of icons, items and textViews, so all four lists must stay
        // aligned.
        imageViews.forEachIndexed { index, imageView ->
           Glide.with(this@HomeCreateFragment)
               .load(icons[index])
               .into(imageView)
            textViews[index].text = getItemTitle(items[index].function)
        }
    }

    private fun dispatchItemClick(v: View) {
        // Matches the clicked view against the containers found by id: edit is slot 0, slideshow
        // 1, camera 2 and fxprese 3. Any other view yields "edit", which no branch below handles.
        val function = when (v) {
            view?.findViewById<View>(ResourceIds.zly_home_edit) -> {
                items[0].function

            }
            view?.findViewById<View>(ResourceIds.zly_home_slideshow) -> {
                items[1].function

            }
            view?.findViewById<View>(ResourceIds.zly_home_camera) -> {
                items[2].function

            }
            view?.findViewById<View>(ResourceIds.zly_home_fxprese) -> {
                items[3].function

            }
            else -> {
                "edit"
            }
        }
        // Each key calls a listener method whose name need not match the key; an unknown key or a
        // null listener calls nothing.
        when (function.trim()) {
               "theme" -> {
                homeClickListener?.onFavoriteClick(v)
            }
            "camera" -> {
                homeClickListener?.onSearchClick(v)
            }
            "music" -> {
                homeClickListener?.onHistoryClick(v)
            }
            "glitch" -> {
                homeClickListener?.onMoreClick(v)
            }
            "magic" -> {
                homeClickListener?.onShareClick(v)
            }

            "art" -> {
                homeClickListener?.onSettingsClick(v)
            }

        }
    }


    /**
     * Preset for the first channel list in onViewCreated, with icons added in the same order as
     * their items.
     */
    private fun setDefaultItems() {
           items.clear()
           icons.clear()
           items.add(HomeItem("glitch", "1"))
           items.add(HomeItem("theme", "2"))
           items.add(HomeItem("camera", "3"))
           items.add(HomeItem("music", "4"))
           icons.add(R.drawable.home_glitch_icon)
           icons.add(R.drawable.ic_home_create_slideshow)
           icons.add(R.drawable.ic_home_create_camera)
           icons.add(R.drawable.home_music_icon)
    }

    /**
     * Preset for channel types 1, 2, 3 and 5.
     */
    private fun setAlternateItems() {
          items.clear()
          icons.clear()
          items.add(HomeItem("art", "1"))
          items.add(HomeItem("camera", "2"))
          items.add(HomeItem("magic", "3"))
          items.add(HomeItem("glitch", "4"))
          icons.add(R.drawable.home_art_icon)
          icons.add(R.drawable.ic_home_create_camera)
          icons.add(R.drawable.home_magic_icon)
          icons.add(R.drawable.home_glitch_icon)
    }

    /**
     * Unknown keys, including the "-1" placeholder, give an empty title.
     */
    private fun getItemTitle(function: String): String {
        val trim = function.trim()
            return when (trim) {
                "art" -> {
                    resources.getString(R.string.edit_art)
                }
                "theme" -> {
                    resources.getString(R.string.templates)
                }
                "camera" -> {
                    resources.getString(R.string.home_capture)
                }
                "music" -> {
                    resources.getString(R.string.edit_music)
                }
                "magic" -> {
                    resources.getString(R.string.edit_magic)
                }
                "glitch" -> {
                    resources.getString(R.string.edit_glitch)
                }
                else -> {
                    ""
                }
            }
    }

    override fun onClick(v: View) {
            // The editing container calls onEditClick directly, and every other click goes through
            // the slot lookup.
            if (v.id==R.id.editing_layout){ //编辑入口点击
                homeClickListener?.onEditClick(v)
            }else{

            dispatchItemClick(v)
            }

    }

    /** ViewModel shared with the host activity */
    private val viewModel: HomeFunction2ViewModel
        get() = ViewModelProviders.of(
            (lifecycleActivity)!!
        ).get(HomeFunction2ViewModel::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (0..3).forEach {
            icons.add("")
            items.add(HomeItem())
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Group a only stores the listener here; onViewCreated wires up its views after checking
        // the group again.
        if(userGroup=="a"){
            homeClickListener = viewModel.callback
            editConfigLayoutBinding = DataBindingUtil.inflate(
                layoutInflater,
                R.layout.home_create_edit_style_config_layout,
                container,
                false
            )
            return editConfigLayoutBinding.root
        }else {
            viewModel.languageLiveData.observe(
                viewLifecycleOwner,
                Observer { s: String? -> bindLabels(s) })
            editStyleLayoutBinding =
                DataBindingUtil.inflate(
                    layoutInflater,
                    R.layout.home_create_edit_style_layout,
                    container,
                    false
                )
            editStyleLayoutBinding.setHandler(viewModel.callback)
            viewModel.editNewTag.observe(viewLifecycleOwner, Observer { s -> onStateChanged(s) })

            // Stops any flipper left from an earlier view before creating one for the new root,
            // since the fragment can outlive its views.
            iconFlipper?.stop()
            iconFlipper = EditIconFlipper.create(editStyleLayoutBinding.root)

            return editStyleLayoutBinding.root
        }
    }

    override fun onDestroy() {
        super.onDestroy()

    // Only groups other than a create a flipper.
    if(userGroup!="a"){
        iconFlipper?.stop()
    }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        if(userGroup=="a"){
            imageViews= arrayListOf(requireView().findViewById(ResourceIds.iv_home_edit),
                requireView().findViewById(ResourceIds.iv_home_slideshow),
                requireView().findViewById(ResourceIds.iv_home_camera),
                requireView().findViewById(ResourceIds.iv_home_fxprese))

            textViews=arrayListOf(requireView().findViewById(ResourceIds.tv_home_edit),
                requireView().findViewById(ResourceIds.tv_home_slideshow),
                requireView().findViewById(ResourceIds.tv_home_camera),
                requireView().findViewById(ResourceIds.tv_home_fxpreset))


            // Channel types not listed keep the onCreate placeholders, so their titles stay blank.
            when (BuyChannelInfo.getInstance().channelType) {
                0, 4, 6, 7, 8, 9, 10,  -1-> {
                    setDefaultItems()
                }
                1, 2, 3, 5 -> {
                    setAlternateItems()
                }
                else ->{

                }
            }
            refreshViews()
            // Each emission may overwrite slots that the channel preset filled.
            HomeBannerRepository.mainConfigFetcher.getLiveData().observe(viewLifecycleOwner, Observer { list -> applyBannerConfigs(list) })
            requireView().findViewById<ZoomRelativeLayout>(ResourceIds.zly_home_edit).setOnClickListener(this)
            requireView().findViewById<ZoomRelativeLayout>(ResourceIds.zly_home_camera).setOnClickListener(this)
            requireView().findViewById<ZoomLinearLayout>(ResourceIds.zly_home_fxprese).setOnClickListener(this)
            requireView().findViewById<ZoomLinearLayout>(ResourceIds.zly_home_slideshow).setOnClickListener(this)
            requireView().findViewById<ZoomRelativeLayout>(ResourceIds.editing_layout).setOnClickListener(this)
        } else{
            // Flipping is scheduled only once the view exists.
            iconFlipper?.scheduleFlip()
        }

    }

    private fun onStateChanged(state: Boolean?) {}

}
