/*
 * Runs the home screen. On creation it reads a stored policy-agreement flag. When the flag is set,
 * it builds the fragment-based UI, registers for EventBus events, starts the managers and
 * downloads, logs how the app was opened, and may open a festival or subscription page. Clicks
 * arrive through entranceListener, which is handed to HomeFunction2ViewModel; each one passes a
 * PermissionRequester check and then starts another activity for a result. Activity results,
 * EventBus events and lifecycle callbacks share a few flags (shouldFinish, isSavingState, the two
 * store-updated flags and destroyed), which decide whether to finish, re-request configs or cancel
 * downloads. onDestroy releases the managers started here and, once the app has left the
 * foreground, reports usage statistics.
 */
package com.video.master.function.home.home2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.cs.bd.buychannel.BuyChannelApi
import com.library.gppay.PayFacade
import com.library.gppay.bean.PurchaseState
import com.video.master.R
import com.video.master.abtest.model.AbTestValue
import com.video.master.application.ActivityLifecycleStats
import com.video.master.application.AppCore
import com.video.master.application.EventBusHelper
import com.video.master.application.WowApplication
import com.video.master.base.activity.BaseActivity
import com.video.master.face.FaceInitThread
import com.video.master.function.ActivityLifecycleTracker
import com.video.master.function.advance.main.FunctionAdvanceActivity
import com.video.master.function.edit.EditStatistics
import com.video.master.function.edit.FunctionUsingManager
import com.video.master.function.edit.artfilter.ArtFilterConfigManager
import com.video.master.function.edit.data2.ClipTimeManager
import com.video.master.function.edit.data2.EditTimeline
import com.video.master.function.edit.data2.StickerCategoryManager
import com.video.master.function.edit.data2.StickerFontManager
import com.video.master.function.edit.keytheme.resource.KeyThemeManager
import com.video.master.function.edit.magic.MagicBeanManager
import com.video.master.function.edit.music.MusicManager
import com.video.master.function.guide.VipIntroduce
import com.video.master.function.guide.vip_guide.VipItemBeanManager
import com.video.master.function.home.HomeNavigator
import com.video.master.function.home.HomeStatistics
import com.video.master.function.home.LauncherActivity
import com.video.master.function.home.MainActivity
import com.video.master.function.home.permission.PermissionRequester
import com.video.master.function.materialstore.event.MaterialSelectEvent
import com.video.master.function.materialstore.manager.MaterialStoreManager
import com.video.master.function.materialstore.manager.StickerMaterialManager
import com.video.master.function.rate.PopRateConsultant
import com.video.master.function.setting.SettingActivity
import com.video.master.function.superpower.SuperPowerMaterialManager
import com.video.master.function.superpower.SuperPowerStoreActivity
import com.video.master.function.superpower.event.MaterialListLoadedEvent
import com.video.master.function.superpower.image.SuperPowerImageLoader
import com.video.master.function.template.repo.TemplateFetcherRegistry
import com.video.master.function.update.UpdateDialogHelper
import com.video.master.function.videolist.VideoListFragmentActivity
import com.video.master.function.videolist.VideoListManager
import com.video.master.function.videolist.bean.VideoPhotoFolderBean
import com.video.master.function.videolist.glide.VideoThumbLoader
import com.video.master.image.filter.FilterManager
import com.video.master.language.FolderLoader
import com.video.master.language.event.LanguageChangedEvent
import com.video.master.module.banner.BannerHelper
import com.video.master.statistics.StatisticsTools
import com.video.master.statistics.counter.CounterBiz
import com.video.master.statistics.counter.CounterBizTracker
import com.video.master.subscribe.PayManager
import com.video.master.subscribe.SubscribeStyleManager
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.model.SubscribeRequest
import com.video.master.subscribe.festival.christmas.ui.ChristmasActivity
import com.video.master.subscribe.festival.easter.EasterActivity
import com.video.master.subscribe.festival.easter.EasterPromoHelper
import com.video.master.subscribe.festival.christmas.ChristmasManager
import com.video.master.subscribe.ui.SubscribeActivity
import com.video.master.utils.StoragePaths
import com.video.master.utils.file.FileUtils2
import com.video.master.utils.log.DebugLog
import com.video.master.wowhttp.DownloadTaskManager
import com.video.master.wowhttp.WowHttpDownloader
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.lang.ref.WeakReference

/**
 * Home screen. When the user policy has not been agreed, it opens LauncherActivity and finishes
 * without building any UI. updateDialogHelper, bannerHelper and the EventBus registration then
 * stay unset.
 */
class HomeFunction2Activity : BaseActivity(), HomeNavigator {
  /**
   * Set by a Purchased SubscribeRequest event when key_is_function_advance is false, and read only
   * when an activity result with code 175 arrives; onNewLayoutClick clears it again.
   */
  private var shouldFinish = false

  /**
   * Created lazily without locking, so it must only be read on the main thread; ViewModelProviders
   * returns the same activity-scoped instance to any other caller asking for this activity.
   */
  private val viewModel: HomeFunction2ViewModel by lazy(LazyThreadSafetyMode.NONE) {
    ViewModelProviders.of(this).get(HomeFunction2ViewModel::class.java)
  }

  /**
   * Set as the very last step of onDestroy; FolderLoadCallback checks it together with the
   * platform's own isDestroyed.
   */
  private var destroyed = false
  private var bannerHelper: BannerHelper? = null
  /**
   * Created at most once, by initFolderLoader when the view model's text LiveData emits, and
   * cancelled in onDestroy if it exists.
   */
  private var folderLoader: FolderLoader? = null
  /**
   * Each store flag becomes true once a MaterialSelectEvent has asked the matching manager for its
   * config; an AbTestValue event re-requests that config only while the flag is true.
   */
  private var materialStoreUpdated = false
  private var stickerStoreUpdated = false
  /**
   * Cleared again by both onResume and onRestoreInstanceState.
   */
  private var isSavingState = false
  private var hasAgreedPolicy: Boolean = false
  private var updateDialogHelper: UpdateDialogHelper? = null
  /** 权限请求帮助类。  */
  lateinit var homePermissionHelper: PermissionRequester

  val isActivityDestroyed: Boolean
    get() = destroyed

  override fun onFirstResume() {
    super.onFirstResume()
    // Uses a second activity-scoped view model, separate from viewModel, to refresh the VIP texts.
    ViewModelProviders.of(this).get(HomeVipViewModel::class.java).refreshVipTexts()
  }

  protected override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val preferences = AppCore.getInstance().prefs
    
    // Assigned before the policy branch, so the lateinit is set even when the activity finishes at
    // once, and the unconditional clear() in onDestroy can rely on it.
    homePermissionHelper = PermissionRequester(this)
    // Registered before the policy check, so the observer is attached in both branches and follows
    // this activity's lifecycle.
    viewModel.textLiveData.observe(this, Observer { path -> initFolderLoader(this@HomeFunction2Activity, path) })
    // Defaults to false, so a missing preference sends the user to LauncherActivity.
    hasAgreedPolicy = preferences.getBoolean("key_has_agree_user_policy", false)

    if (hasAgreedPolicy) {
      initContentView()
      initHomeComponents()
      updateDialogHelper = UpdateDialogHelper(this)
      handleLaunchSource()
      refreshPurchaseState()
      checkFaceModel()

      CounterBizTracker.increment(CounterBiz.StartApp)
      // Promotion pages are exclusive. Christmas wins over Easter, and the subscription check runs
      // only when neither applies; for example, while Christmas is active, neither the Easter nor
      // the subscribe page opens on that launch.
      if (ChristmasManager.shouldShow()) {
        startActivity(Intent(this, ChristmasActivity::class.java))
      } else if (EasterPromoHelper.shouldShowDialog()) {
        startActivity(Intent(this, EasterActivity::class.java))
      } else {
        showSubscribeIfNeeded()
      }

      // Uses permission request 0. When it passes, the folder scan and the music and font reloads
      // start right away; when it does not, nothing in onCreate calls initAfterPermission.
      if (homePermissionHelper.checkPermission(0)) {
        initAfterPermission()
      }
    } else {
      startActivity(Intent(this, LauncherActivity::class.java))
      finish()
    }

    // 提前预拉取模板资源
    TemplateFetcherRegistry.scheduleRefresh()

    // These last steps run in both branches, including after finish() has already been called; the
    // video list activity is removed from the tracker's exclusion list.
    val classList = ArrayList<Class<out Activity>>()
    classList.add(VideoListFragmentActivity::class.java)
    ActivityLifecycleTracker.removeExcludedActivities(classList)
  }

  private fun showSubscribeIfNeeded() {
    // Product info is queried before any subscription page can open.
    PayManager.queryProductInfo()

    
    val prefs = AppCore.getInstance().prefs

    // A missing entrance, or any value other than LAUNCHER, goes on to the checks; a LAUNCHER
    // entrance skips all three pages.
    val entrance = intent.getSerializableExtra(
      "entrance"
    ) as SubscribeEntrance?
    if (SubscribeEntrance.LAUNCHER != entrance) {
      // The first matching case wins: the installed-days popup, then the one-shot premium_23 flag,
      // then the GDPR-entry extra.
      if (SubscribeStyleManager.shouldShowInstallPopup()) {
        SubscribeActivity.startBusinessPage(this, SubscribeEntrance.INSTALLED_N_DAYS)
      } else if (SubscribeStyleManager.isEligibleForSubscribe()
        && prefs.getBoolean("premium_23", false)
      ) {
        // The flag is cleared with saveBooleanNow before the page opens. With premium_23 true, the
        // page opens once, and the next launch reads false.
        prefs.saveBooleanNow("premium_23", false)
        SubscribeActivity.startBusinessPage(this, SubscribeEntrance.LAUNCHER)
      } else if (intent.getBooleanExtra("is_gdpr_agree_enter", false)
        && SubscribeStyleManager.isEligibleForSubscribe()
      ) {
        SubscribeActivity.startBusinessPage(this, SubscribeEntrance.LAUNCHER)
      }
    }
  }

  /**
   * Starts the folder scan, whose FolderLoadCallback preloads thumbnails, then forces a music list
   * reload and a font refresh without force.
   */
  fun initAfterPermission() {
    loadVideoFolders()
    MusicManager.getInstance().reloadMusicList(true)
    StickerFontManager.getInstance().refresh(false)
  }

  private fun initContentView() {
    setContentView(R.layout.home_function2_activity)
    // commitNow attaches the fragment synchronously, so it is in place before the view model
    // receives its callback and navigator.
    supportFragmentManager.beginTransaction()
            .replace(R.id.container, HomeFunction2Fragment.create())
            .commitNow()
    // The view model holds the click listener and this activity as its HomeNavigator; both are set
    // only on the agreed-policy path.
    viewModel.callback = entranceListener
    viewModel.navigator = this
  }

  private fun handleLaunchSource() {
    val intent = intent
    if (intent != null) {
      // fromLauncher is checked first, so an intent carrying both extras reports 1. A null intent,
      // or one with neither extra, reports 3.
      if (intent.getBooleanExtra("fromLauncher", false)) {
        HomeStatistics.reportOpenHome(1)
      } else if (intent.getBooleanExtra("fromNotification", false)) {
        HomeStatistics.reportOpenHome(2)
      } else {
        HomeStatistics.reportOpenHome(3)
      }
    } else {
      HomeStatistics.reportOpenHome(3)
    }
  }

  private fun refreshPurchaseState() {
    val purchaseState = PayFacade.getPurchaseQuery().purchaseState
    if (purchaseState == PurchaseState.Purchased) {
    }
  }

  private fun checkFaceModel() {
    // The face model starts loading only when the view model reports the age camera as enabled.
    if (viewModel.isAgeCameraEnabled()) {
      FaceInitThread.launchInit()
    }
  }

  private fun initHomeComponents() {
    // This is the only registration; unregisterIfRegistered in onDestroy also covers the path
    // where it never ran.
    EventBusHelper.register(this)

    // 开启固定的banner下载
    bannerHelper = BannerHelper(this)
    bannerHelper?.startDownload()

    MaterialStoreManager.getInstance().init()
    StickerMaterialManager.getInstance().init()
    //超能素材初始化
    SuperPowerMaterialManager.getInstance().init()

    // Even with a zero delay, the task is posted to the main looper, so the network work runs
    // after onCreate returns rather than inside it.
    Handler().postDelayed({ initNetworkDelayed(this@HomeFunction2Activity) }, 0)

    val preferences = AppCore.getInstance().prefs
    // Counts entries to the home screen; for example, a stored 2 is saved as 3. A stored -1 is
    // left unchanged, which stops the counting.
    var enterTimes = preferences.getInt("key_enter_main_times", 0)
    if (enterTimes != -1) {
      preferences.saveIntNow("key_enter_main_times", ++enterTimes)
    }
    val entrance = intent.getSerializableExtra(
      "entrance"
    ) as SubscribeEntrance?
    if (SubscribeEntrance.LAUNCHER != entrance) {
      SubscribeStyleManager.refreshConfig()
    }
  }

  private fun initNetworkData() {
    DebugLog.debug("download", "initNetworkData")
    // Caps parallel downloads at 5 before the theme, music, material, bean and VIP refreshes queue
    // their work.
    DownloadTaskManager.setMaxRunningCount(5)
    KeyThemeManager.getInstance().updateThemes(false) // 更新主题数据
    MusicManager.getInstance().updateOnlineResources() //更新音频资源
    SuperPowerMaterialManager.getInstance().refreshMaterialList(true)
    MagicBeanManager.getInstance().downloadDefaultBean()
    VipItemBeanManager.instance.refresh(true)
  }

  /**
   * Every handler except the download one goes through homePermissionHelper.startRequest first;
   * when that returns false, the click stops there.
   */
  private val entranceListener = object : com.video.master.function.home.callback.HomeClickListener {
    override fun onSearchClick(view: View) {
      StatisticsTools.uploadEventField("c000_newedit_ent", "3")
      // Check permissions.
      if (!homePermissionHelper.startRequest(2, view)) {
        return
      }
      viewModel.checkAgeCameraNewTag()
      openMainActivity()
    }

    override fun onHistoryClick(view: View) {
      openEntrance(4, view);
    }

    override fun onFavoriteClick(view: View) {
      // Check permissions.
      if (!homePermissionHelper.startRequest(1, view)) {
        return
      }
      openVideoList()
    }

    override fun onDownloadClick(view: View) {
      openSuperPowerStore()
    }

    override fun onMoreClick(view: View) {
      openEntrance(20, view);
    }

    override fun onEditClick(view: View) {
      StatisticsTools.uploadEventField("c000_newedit_ent", "1")
      viewModel.markEditNewTagClicked()
      openEntrance(1, view);
    }

    override fun onShareClick(view: View) {
      openEntrance(3, view);
    }

    override fun onSettingsClick(view: View) {
      openEntrance(19, view);
    }

    // The code travels as go_through_entrance to the video list and picks the statistics call. For
    // example, More passes 20 and reports the glitch entrance; Edit's 1 has no case in the when
    // and reports nothing here.
    private fun openEntrance(entrance: Int, view: View) {
      if (!homePermissionHelper.startRequest(1, view)) return
      val intent = VideoListFragmentActivity.buildDefaultIntent(this@HomeFunction2Activity, this@HomeFunction2Activity.javaClass.name)
      intent.putExtra("go_through_entrance", entrance)
      // Every video list launch, including openVideoList, uses request code 168.
      startActivityForResult(intent, 168)
      when (entrance) {
        3 -> HomeStatistics.reportMagicEntrance()
        4 -> HomeStatistics.reportArtEntrance()
        19 -> HomeStatistics.reportMusicEntrance()
        20 -> HomeStatistics.reportGlitchEntrance()
      }
    }

    private fun openVideoList() {
      StatisticsTools.uploadEventField("c000_newedit_ent", "2")
      val intent = VideoListFragmentActivity.buildDefaultIntent(this@HomeFunction2Activity, this@HomeFunction2Activity.javaClass.name)
      intent.putExtra("go_through_entrance", 9)
      startActivityForResult(intent, 168)
    }

    private fun openMainActivity() {
      val intent = Intent(this@HomeFunction2Activity, MainActivity::class.java)
      val strategy = PayFacade.getPurchaseQuery().purchaseState
      // The purchase state is sent as an enum ordinal, so the receiver depends on the declaration
      // order of PurchaseState.
      intent.putExtra("extra_info", strategy.ordinal)
      startActivityForResult(intent, 169)
      HomeStatistics.reportShootClick()
    }

    private fun openSuperPowerStore() {
      startActivityForResult(SuperPowerStoreActivity.createIntent(this@HomeFunction2Activity), 174)
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int,
                                          permissions: Array<String>,
                                          grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Every permission result is forwarded to the helper after the base class has handled it.
    homePermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    DebugLog.debug("HomeBannerDownloader", "newIntent")
    FilterManager.resetIntensity()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Branches on resultCode, not requestCode, so a returned code from any launched screen selects
    // the branch.
    when (resultCode) {
      102 -> {
        BuyChannelApi.getBuyChannelBean(this).channelType
        val prefs = AppCore.getInstance().prefs
        val mShowDialog = prefs.getBoolean("key_questionnare_dialog_has_showed", false)
        val serverShow = prefs.getBoolean("key_server_is_show_questionnare", true)
      }
      // Home finishes here only if a purchase event set shouldFinish earlier and no later
      // onNewLayoutClick cleared it.
      175 -> if (shouldFinish) {
        finish()
      }
      172 -> DebugLog.debug("HomeBannerDownloader", "home back")
      173 -> {
        DebugLog.debug("HomeBannerDownloader", "material back")
        // Sticker config is requested only when the material store's requestConfig returns false.
        if (!MaterialStoreManager.getInstance().requestConfig()) {
          StickerMaterialManager.getInstance().requestConfig()
        }
      }
      else -> homePermissionHelper.reportGrantedPermissions()
    }
    // Filter intensity is reset after every branch, just as in onNewIntent.
    FilterManager.resetIntensity()
    DebugLog.debug(
            "HomeFunction2Activity",
            "onActivityResult resultCode=" + resultCode
    )
  }

  override fun onBackPressed() {
    // The hot-start flag is raised before finishing, in place of the default back handling.
    ActivityLifecycleTracker.getHotStartFlag().set(true)
    // Exit homepage activity directly.
    finish()
  }

  @SuppressLint("CheckResult")
  override fun onResume() {
    super.onResume()
    isSavingState = false
    PopRateConsultant.getInstance().showRateGuide(this@HomeFunction2Activity)
    // clean temp dir asynchronously
    io.reactivex.Flowable.just(StoragePaths.getTempDirPath())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(
                    { clearTempDirectory(it) },
                    { logError(it) }
            )
    // The edit timeline and clip times are reset every time home is resumed.
    EditTimeline.getInstance().reset()
    ClipTimeManager.getInstance().clear()
    // A null updateDialogHelper makes the condition true, but the safe call then does nothing.
    // While an update is in progress, the dialog is not shown again.
    if (updateDialogHelper?.isUpdating()?.not() ?: true) {
      updateDialogHelper?.showUpdateDialog()
    }
  }

  override fun onDestroy() {
    super.onDestroy()

    EventBusHelper.unregisterIfRegistered(this)
    // folderLoader stays null when the text LiveData never emitted, for example on the path that
    // finishes at once.
    folderLoader?.cancel()
    homePermissionHelper.clear()
    StickerCategoryManager.getInstance().clearCache()
    MaterialStoreManager.getInstance().release()
    StickerMaterialManager.getInstance().release()
    MusicManager.getInstance().release()
    MagicBeanManager.getInstance().clearCache()
    // isSavingState is true from onSaveInstanceState until the next onResume. In that window the
    // downloads and the Glide call are left alone.
    if (!isSavingState) {
      WowHttpDownloader.cancelAll()
      com.bumptech.glide.Glide.get(WowApplication.getApplication()).clearMemory()
    }
    destroyed = true

    // Usage reporting happens only when the lifecycle stats say the app is no longer in the
    // foreground; the elapsed time is sent and then reset.
    if (!ActivityLifecycleStats.getInstance().isInForeground) {
      EditStatistics.reportActiveUseTime(ActivityLifecycleStats.getInstance().elapsedText)
      ActivityLifecycleStats.getInstance().reset()

      // Covers function types 1 to 10. For each used type, its number goes out as a string with
      // its usage; for example, a used type 3 is reported as "3". All counters are then reset.
      for (i in 1..10) {
        if (FunctionUsingManager.getInstance().isUsed(FunctionUsingManager.FunctionType.fromInt(i))) {
          EditStatistics.reportActiveUseFun("" + i, FunctionUsingManager.getInstance().getUsage(FunctionUsingManager.FunctionType.fromInt(i)))
        }
      }
      FunctionUsingManager.getInstance().reset()
    }
  }

  private fun openSettings() {
    startActivityForResult(Intent(this, SettingActivity::class.java), 170)
    HomeStatistics.reportSettings()
  }

  override fun onNewLayoutClick(v: View) {
    // Check permissions.
    if (!homePermissionHelper.startRequest(1, v)) {
      return
    }
    // Clearing the flag here means a later 175 result finishes home only if another purchase event
    // sets it again.
    shouldFinish = false
    startFunctionAdvance(false)
    HomeStatistics.reportComingSoon()
  }

  private fun startFunctionAdvance(isFb: Boolean) {
    // Only called with false in this class, which gives mode 1; both modes use request code 171.
    if (isFb) {
      startActivityForResult(FunctionAdvanceActivity.createIntent(this, 2),
              171)
    } else {
      startActivityForResult(FunctionAdvanceActivity.createIntent(this, 1),
              171)
    }
  }

  override fun onHomeRefresh() {
    openSettings()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // From here until onResume or onRestoreInstanceState, onDestroy skips cancelling downloads and
    // clearing Glide memory.
    isSavingState = true
  }

  override fun onRestoreInstanceState(savedInstanceState: Bundle) {
    super.onRestoreInstanceState(savedInstanceState)
    isSavingState = false
  }

  override fun onVipLayoutClick(v: View) {
    // Uses the same permission request 1 as the list entries; when it fails, neither the report
    // nor the intro runs.
    if (!homePermissionHelper.startRequest(1, v)) {
      return
    }
    HomeStatistics.reportIntro()
    startVipIntroduce(false)
  }

  private fun startVipIntroduce(isFb: Boolean) {
    if (isFb) {
      startActivityForResult(VipIntroduce.createIntent(this, 2),
              171)
    } else {
      startActivityForResult(VipIntroduce.createIntent(this, 1),
              171)
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEvent(event: MaterialSelectEvent) {
    // The flags record which manager has been asked for its config, for later AbTestValue events.
    if (event.isMaterialStore()) {
      materialStoreUpdated = true
      MaterialStoreManager.getInstance().requestConfig()
    } else {
      stickerStoreUpdated = true
      StickerMaterialManager.getInstance().requestConfig()
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEvent(event: AbTestValue) {
    // 406 pairs with the material store and 407 with the sticker store. A config is reset and
    // re-requested only if it was already requested through a MaterialSelectEvent; any other value
    // is ignored.
    if (event.value == 406 && materialStoreUpdated) {
      DebugLog.debug("material_store_AB", "接受到魔术笔AB更新，且此时魔术笔配置信息已拿到")
      MaterialStoreManager.getInstance().resetConfig()
      MaterialStoreManager.getInstance().requestConfig()
    } else if (event.value == 407 && stickerStoreUpdated) {
      DebugLog.debug("material_store_AB", "接受到贴图AB更新，且此时贴图配置信息已拿到")
      StickerMaterialManager.getInstance().resetConfig()
      StickerMaterialManager.getInstance().requestConfig()
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEvent(event: LanguageChangedEvent) {
    // A language change reloads the localized data from every manager, renames the my-music
    // category with the current resources string, and asks all four template fetchers for fresh
    // remote data.
    MaterialStoreManager.getInstance().reload(true)
    VipItemBeanManager.instance.refresh(true)
    StickerMaterialManager.getInstance().reload(true)
    StickerFontManager.getInstance().refresh(true)
    MusicManager.getInstance().reloadMusicList(true)
    MusicManager.getInstance().getMyMusicCategory().setName(resources.getString(R.string.my_music_title))
    TemplateFetcherRegistry.listFetcherThree.requestRemoteData()
    TemplateFetcherRegistry.listFetcherTwo.requestRemoteData()
    TemplateFetcherRegistry.listFetcherOne.requestRemoteData()
    TemplateFetcherRegistry.listFetcherFour.requestRemoteData()
    ArtFilterConfigManager.getInstance().refreshCategories()
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEvent(event: MaterialListLoadedEvent) {
    DebugLog.debug("OnSuperPowerSuccessEvent", "event.isSuccess = " + event.isSuccess)
    // Preloads whatever list the manager currently holds, using the application context, whether
    // or not isSuccess is true.
    val materialList = SuperPowerMaterialManager.getInstance().materialList
    SuperPowerImageLoader.preload(WowApplication.getApplication(), materialList)
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEvent(event: SubscribeRequest) {
    refreshPurchaseState()
    if (event.getPurchaseState() == PurchaseState.Purchased) {
      // With key_is_function_advance false, a purchase sets shouldFinish, so the next result with
      // code 175 closes home.
      if (!AppCore.getInstance().prefs.getBoolean("key_is_function_advance", false)) {
        shouldFinish = true
      }
    }
  }

  /**
   * Holds the activity weakly, so a scan that outlives the screen does not keep it in memory.
   */
  private class FolderLoadCallback(activity: HomeFunction2Activity) : VideoListManager.ScanCallback {
    private val activityRef: WeakReference<HomeFunction2Activity>

    override fun onStart() {}
    override fun onError(error: String) {}
    override fun onUpdate() {}
    override fun onFinish(mediaFolderBeans: List<VideoPhotoFolderBean>?) {
      // Returns on a null or empty list, an empty first folder, or an activity that is cleared,
      // flagged destroyed or destroyed by the platform. Otherwise only the first folder's videos
      // get thumbnails preloaded.
      if (mediaFolderBeans == null || mediaFolderBeans.isEmpty() || mediaFolderBeans[0].videos.isEmpty() || activityRef.get() == null || activityRef.get()!!.isActivityDestroyed || activityRef.get()!!.isDestroyed) {
        return
      }
      val videoBeans = mediaFolderBeans[0].videos
      VideoThumbLoader.preloadThumbnails(activityRef.get(), videoBeans)
    }

    init {
      activityRef = WeakReference(activity)
    }
  }

  private fun loadVideoFolders() {
    VideoListManager.getInstance().startScan(FolderLoadCallback(this), false, this)
  }

  /**
   * Called through the Handler post in initHomeComponents, so the network setup runs on the main
   * thread after onCreate.
   */
  private fun initNetworkDelayed(function2Activity: HomeFunction2Activity) = function2Activity.initNetworkData()

  companion object {
    // The path argument is not read. A loader is created on the first emission, and later
    // emissions keep the existing one.
    private fun initFolderLoader(activity: HomeFunction2Activity, path: String?) {
      if (activity.folderLoader == null) {
        activity.folderLoader = FolderLoader(activity)
      }
    }
    // Deletes each entry of the temp directory, then one fixed file in the work directory.
    // listFiles returns null when the directory is missing or unreadable, in which case the loop
    // is skipped but the fixed file is still deleted.
    private fun clearTempDirectory(path: String) {
      val files = File(path).listFiles()
      if (files != null) {
        for (file in files) {
          FileUtils2.deleteFile(file.absolutePath)
        }
      }
      FileUtils2.deleteFile(StoragePaths.getWorkDir() + File.separator + "magicPaintTemp.mp4")
    }

    private fun logError(throwable: Throwable) {
      throwable.printStackTrace()
    }
  }
}
