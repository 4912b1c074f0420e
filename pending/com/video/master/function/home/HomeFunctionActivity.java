/*
 * Runs the home screen. It starts only if a stored policy-agreement flag is set; otherwise it
 * forwards to LauncherActivity and finishes. With the flag set, onCreate builds the views, then
 * starts the managers and data refreshes, then picks a banner sequence and index from the
 * buy-channel user source. Banner and entry clicks go through bannerClickGuard.check before
 * launching activities for a result. Every onActivityResult advances the banner and refreshes
 * banner downloads. EventBus handlers react to material config, A/B, language, super power and
 * purchase events, and onDestroy releases singletons and uploads usage stats.
 */
package com.video.master.function.home;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.i;
import com.cs.bd.buychannel.BuyChannelHelper;
import com.library.gppay.GpPay;
import com.library.gppay.bean.PurchaseState;
import com.video.master.R;
import com.video.master.ad.AdManager;
import com.video.master.application.AppManager;
import com.video.master.application.EventBus;
import com.video.master.application.UsageTracker;
import com.video.master.application.WowApplication;
import com.video.master.base.activity.BaseActivity;
import com.video.master.function.edit.EditStatsReporter;
import com.video.master.function.edit.FunctionUsingManager;
import com.video.master.function.edit.keytheme.ThemeManager;
import com.video.master.function.edit.magic.MagicManager;
import com.video.master.function.edit.music.MusicManager;
import com.video.master.function.edit.music.download.MusicResourceDownloader;
import com.video.master.function.edit.text.TextDataManager;
import com.video.master.function.edit.text.TextEffectManager;
import com.video.master.function.edit.text.TextFontManager;
import com.video.master.function.home.banner.BannerViewHolder;
import com.video.master.function.home.guard.BannerClickGuard;
import com.video.master.function.home.listener.BannerListener;
import com.video.master.function.materialstore.MaterialStoreActivity;
import com.video.master.function.materialstore.MaterialStoreDetailActivity;
import com.video.master.function.materialstore.event.MaterialConfigEvent;
import com.video.master.function.materialstore.materialmodel.MagicPenStoreModel;
import com.video.master.function.materialstore.materialmodel.StickerStoreModel;
import com.video.master.function.materialstore.statistics.MaterialStoreStatistics;
import com.video.master.function.rate.RateManager;
import com.video.master.function.rateprompt.RatePromptHelper;
import com.video.master.function.setting.SettingActivity;
import com.video.master.function.superpower.SuperPowerManager;
import com.video.master.function.superpower.SuperPowerStoreActivity;
import com.video.master.function.superpower.bean.SuperPowerBean;
import com.video.master.function.superpower.cache.SuperPowerCache;
import com.video.master.function.superpower.event.SuperPowerLoadedEvent;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.function.videolist.VideoListLoadManager;
import com.video.master.function.videolist.bean.VideoPhotoFolderBean;
import com.video.master.function.videolist.glide.VideoListImageRequest;
import com.video.master.image.banner.HomeBannerDownloader;
import com.video.master.image.cache.ImageCacheManager;
import com.video.master.language.LanguageManager;
import com.video.master.language.event.LanguageChangedEvent;
import com.video.master.preference.PreferenceStore;
import com.video.master.remote.abtest.AbTestConfig;
import com.video.master.remote.abtest.event.AbTestUpdateEvent;
import com.video.master.statistics.counter.CounterBiz;
import com.video.master.statistics.counter.CounterStatistics;
import com.video.master.subscribe.PayManager;
import com.video.master.subscribe.SubscribeManager;
import com.video.master.subscribe.SubscribeVideoManager;
import com.video.master.subscribe.data.SubscribeEntrance;
import com.video.master.subscribe.event.PurchaseStateEvent;
import com.video.master.subscribe.ui.home.SubscribeVideoActivity;
import com.video.master.utils.PathUtil;
import com.video.master.utils.file.FileHelper;
import com.video.master.utils.log.Logger;

import io.reactivex.functions.Consumer;
import io.reactivex.g;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 主界面
 *
 */
public class HomeFunctionActivity extends BaseActivity implements View.OnClickListener {

  // 配置banner展示顺序
  // 0：超级能力商店，1：视频列表，2：素材详情
  private final int[] defaultSequence = new int[]{0, 1, 2};
  /**
   * Chosen once the buy channel reports a source for which isSpecialUserFrom is true (2 or 3); its
   * order matches defaultSequence.
   */
  private final int[] premiumSequence = new int[]{0, 1, 2};
  /**
   * Chosen for any other ready source with the index reset to 0, so the first banner shown is type
   * 1 rather than type 0.
   */
  private final int[] freeSequence = new int[]{1, 2, 0};
  private ImageCacheManager imageCacheManager;
  /**
   * Set true in onSaveInstanceState and false in onRestoreInstanceState; when true, onDestroy
   * skips cancelling HTTP requests and the application-level call that follows it.
   */
  private boolean isRecreated;
  private boolean hasAgreedPolicy;
  private LanguageManager languageManager;
  private BannerViewHolder bannerHolder;
  /**
   * materialStoreChanged is set by a magic pen config event and materialStoreAbPending by a
   * sticker one; each gates applying the matching A/B config, and neither is ever reset.
   */
  private boolean materialStoreChanged, materialStoreAbPending;
  private RatePromptHelper ratePromptHelper;
  /**
   * Created in initViews only, so it stays null when the policy flag is unset; several callers
   * null-check it for that reason.
   */
  BannerClickGuard bannerClickGuard;

  /**
   * Set at the end of onDestroy and read by VideoListCallback, alongside isDestroyed(), to skip
   * preloading for a finished screen.
   */
  public boolean destroyed = false;
  /**
   * Position in currentSequence; updateBannerIndex keeps it in range with a modulo, and readers
   * still bounds-check it before indexing.
   */
  private int currentIndex = 0;
  private int currentSequence[] = defaultSequence;
  /**
   * -9999 means no source has been read yet; updateBannerIndex turns it into -100 on a first pass
   * where the buy channel is not ready.
   */
  private int userFrom = -9999;
  /**
   * Set by applyBannerStyle: "2" for types 0 and 1, "3" for type 2 and unknown types; it is sent
   * with banner show and click stats.
   */
  private String statSource = "1";
  /**
   * Pushed to the banner holder in onContentReady and never changed in this class.
   */
  private boolean autoPlayBanner = true;
  /**
   * Each entry callback runs its action only when bannerClickGuard.check returns true.
   * onBannerClick defers to onBannerClicked, which does its own checks, and the super power store
   * opens with no check.
   */
  private BannerListener bannerListener = new BannerListener() {
    @Override
    public void onVideoListClick(View view) {
      if (!bannerClickGuard.check(1, view)) {
        return;
      }
      openVideoList();
    }

    @Override
    public void onMainClick(View view) {
      // The main entry passes code 2 to the guard, where the video-list-style entries pass 1;
      // initManagers uses 0.
      if (!bannerClickGuard.check(2, view)) {
        return;
      }
      openMainActivity();
    }

    @Override
    public void onBannerClick(View view) {
      onBannerClicked(view);
    }

    @Override
    public void onVideoListEntrance4Click(View view) {
      if (!bannerClickGuard.check(1, view)) {
        return;
      }
      openVideoListEntrance4();
    }

    @Override
    public void onVideoListEntrance5Click(View view) {
      if (!bannerClickGuard.check(1, view)) {
        return;
      }
      openVideoListEntrance5();
    }

    @Override
    public void onMaterialStoreClick(View view) {
      if (!bannerClickGuard.check(1, view)) {
        return;
      }
      openMaterialStore();
    }

    @Override
    public void onVideoListEntrance9Click(View view) {
      if (!bannerClickGuard.check(1, view)) {
        return;
      }
      openVideoListEntrance9();
    }

    @Override
    public void onSuperPowerStoreClick(View view) {
      openSuperPowerStore();
    }
  };

  /**
   * 视频列表加载回调，弱引用持有主界面
   */
  private static class VideoListCallback implements VideoListLoadManager.Callback {

    /**
     * The weak reference lets the activity be collected while a folder load is still pending.
     */
    private WeakReference<HomeFunctionActivity> activityRef;

    public VideoListCallback(HomeFunctionActivity ref) {
      activityRef = new WeakReference<>(ref);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFilter(String albumPathFilter) {
    }

    @Override
    public void onFoldersLoaded(List<VideoPhotoFolderBean> folders) {
      // Preloading needs a non-null, non-empty list, a non-null first folder with items, and a
      // still-reachable activity; if any of these fails, it only skips the preload and still
      // requests music resources.
      if (folders != null && !folders.isEmpty() && folders.get(0) != null && !folders.get(0)
          .getItems().isEmpty() && activityRef.get() != null) {

        // This early return also skips the music resource request below, unlike the empty-list
        // case.
        if (activityRef.get().destroyed || activityRef.get().isDestroyed()) {
          return;
        }

        // 预加载第一个相册
        VideoListImageRequest.preload(activityRef.get(), folders.get(0).getItems());
      }


      //资源下载请求
      MusicResourceDownloader.getInstance().requestResources();
    }

    @Override
    public void onComplete() {
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    hasAgreedPolicy = AppManager.getInstance().getPreferences()
        .getBoolean("key_has_agree_user_policy", false);
    if (hasAgreedPolicy) {
      // Order matters: initManagers uses settingButton and bannerClickGuard, and initBanner uses
      // bannerHolder, all of which initViews creates.
      setContentView(R.layout.a9);
      initViews();
      initManagers();
      initBanner();
      ratePromptHelper = new RatePromptHelper(this);
      HomeStatistics.uploadHomeShow(1);
      SubscribeVideoManager.getInstance().refreshConfig();
      checkSubscribeEntrance();
      refreshAdState();
      // The pro guide is shown only when its config is enabled.
      if (SubscribeManager.ProManager.getConfig().isEnabled()) {
        SubscribeManager.ProManager.showGuide(this);
      }
      CounterStatistics.INSTANCE.increase(CounterBiz.StartApp);
    } else {
      // Without agreement, none of the views, managers or EventBus registration are set up; the
      // screen only forwards and finishes.
      startActivity(new Intent(this, LauncherActivity.class));
      finish();
    }
  }

  //订阅入口动画
  private LottieAnimationView subscribeAnimView;
  private ImageView settingButton;

  private void initViews() {
    bannerClickGuard = new BannerClickGuard(this);
    settingButton = (ImageView) findViewById(R.id.pz);
    settingButton.setOnClickListener(this);

    //Google订阅入口
    if (GpPay.getInstance().getPurchaseState() == PurchaseState.NotPurchase) {
      ViewStub subscribeStub = (ViewStub) findViewById(R.id.q1);
      subscribeAnimView = (LottieAnimationView) subscribeStub.inflate().findViewById(R.id.q0);
      subscribeAnimView.setOnClickListener(this);
      // The animation reads home_sub.json and its images from the assets images/ folder, and it
      // restarts from the start forever.
      subscribeAnimView.setImageAssetsFolder("images/");
      subscribeAnimView.setAnimation("home_sub.json");
      subscribeAnimView.setRepeatCount(ValueAnimator.INFINITE);
      subscribeAnimView.setRepeatMode(ValueAnimator.RESTART);
      subscribeAnimView.b();
    }

    ViewStub inflatedStub = (ViewStub) findViewById(R.id.cu);
    bannerHolder = new BannerViewHolder(inflatedStub.inflate(), bannerListener, 0);

  }

  private void initManagers() {
    // Pairs with the unregister in onDestroy.
    EventBus.register(this);
    // 设置图标白色滤镜
    settingButton.setColorFilter(Color.WHITE);
    // 初始化语言切换
    languageManager = new LanguageManager(this);
    imageCacheManager = new ImageCacheManager(this);
    imageCacheManager.start();
    MagicPenStoreModel.getInstance().initialize();
    StickerStoreModel.getInstance().initialize();
    SuperPowerManager.getInstance().load();
    //刷新商店贴纸、魔术笔信息
    refreshMaterialData();
    // The folder and music load starts only if the guard allows code 0 with no view.
    if (bannerClickGuard.check(0, null)) {
      startMusicLoad();
    }
    //统计进入主页的次数
    PreferenceStore preferenceStore = AppManager.getInstance().getPreferences();
    // Counts home entries: 0 becomes 1 on the first entry, then 2, and so on. A stored -1 acts as
    // a stop value and is never incremented.
    int count = preferenceStore.getInt("key_enter_main_times", 0);
    if (count != -1) {
      preferenceStore.putInt("key_enter_main_times", ++count);
    }
  }

  /**
   * 加载视频文件夹
   */
  public void loadVideoFolders() {
    VideoListLoadManager.getInstance().load(new VideoListCallback(this), false);
  }

  /**
   * 刷新商店贴纸、魔术笔列表
   */
  public void refreshMaterialData() {
    // The magic pen, sticker and super power refreshes pass true, while the theme refresh passes
    // false.
    MagicPenStoreModel.getInstance().refresh(true);
    StickerStoreModel.getInstance().refresh(true);
    ThemeManager.getInstance().refresh(false);
    //刷新超级能力列表
    SuperPowerManager.getInstance().refresh(true);
  }

  /**
   * 开启视频列表的获取和音乐获取初始化
   */
  public void startMusicLoad() {
    // Starts the folder scan first, then the music load.
    loadVideoFolders();
    MusicManager.getInstance().load(true);
  }

  private void initBanner() {
    updateBannerIndex(true);
  }

  /**
   * 更新轮播图的计数以及数据
   */
  private void updateBannerIndex(boolean startUpRequest) {
    // Traces: if the channel is not ready on the first call, userFrom becomes -100 and the banner
    // shows defaultSequence[1] = type 1. If it is ready at start with source 2, the index is 0 in
    // premiumSequence, so type 0. If it is ready with source 5, the index is 0 in freeSequence, so
    // type 1. With an unchanged source, later calls step the index 0→1→2→0.
    if (BuyChannelHelper.getInstance(getApplicationContext()).isBuyChannelReady()) {
      // This local shadows the field and is compared with it just below.
      int userFrom = BuyChannelHelper.getInstance(this).getUserFrom();
      Logger.d("HomeFunctionActivity", "userFrom=" + userFrom);

      if (userFrom != this.userFrom) {
        this.userFrom = userFrom;

        if (isSpecialUserFrom()) {
          if (startUpRequest) {
            currentIndex = 0;
          } else {
            // The modulo uses the old sequence's length before the swap; all three arrays have
            // length 3, so the result is the same.
            currentIndex = (currentIndex + 1) % currentSequence.length;
          }
          currentSequence = premiumSequence;
        } else {
          currentIndex = 0;
          currentSequence = freeSequence;
        }

      } else {
        currentIndex = (currentIndex + 1) % currentSequence.length;
      }
    } else {
      Logger.e("HomeFunctionActivity", "userFrom=-9999");
      // The -100 marker makes later not-ready calls advance instead of reset, and any ready source
      // other than -100 counts as a change.
      if (userFrom == -9999) {
        userFrom = -100;
        currentIndex = 1;
        currentSequence = defaultSequence;
      } else {
        currentIndex = (currentIndex + 1) % currentSequence.length;
      }
    }

    applyBannerStyle(currentSequence, currentIndex);
  }

  private void applyBannerStyle(int[] showType, int index) {
    // An out-of-range index leaves the banner as it was and sends no show stat.
    if (index < 0 || index >= showType.length) {
      return;
    }
    int type = showType[index];
    // Types 0 and 1 differ only in their images, and type 2 and the default branch are the same.
    switch (type) {
      case 0:
        bannerHolder.getIconView().setImageResource(R.drawable.ok);
        bannerHolder.getRootView().setBackgroundResource(R.color.ad);
        bannerHolder.getButtonView().setImageResource(R.drawable.r1);
        statSource = "2";
        HomeStatistics.uploadBannerShow(userFrom, statSource);
        break;
      case 2:
        bannerHolder.getIconView().setImageResource(R.drawable.l7);
        bannerHolder.getRootView().setBackgroundResource(R.color.ad);
        bannerHolder.getButtonView().setImageResource(R.drawable.qy);
        statSource = "3";
        HomeStatistics.uploadBannerShow(userFrom, statSource);
        break;
      case 1:
        bannerHolder.getIconView().setImageResource(R.drawable.r3);
        bannerHolder.getRootView().setBackgroundResource(R.color.ad);
        bannerHolder.getButtonView().setImageResource(R.drawable.r2);
        statSource = "2";
        HomeStatistics.uploadBannerShow(userFrom, statSource);
        break;
      default:
        bannerHolder.getIconView().setImageResource(R.drawable.l7);
        bannerHolder.getRootView().setBackgroundResource(R.color.ad);
        bannerHolder.getButtonView().setImageResource(R.drawable.qy);
        statSource = "3";
        HomeStatistics.uploadBannerShow(userFrom, statSource);
        break;
    }
  }

  /**
   * 切换到下一张轮播图
   */
  private void advanceBanner() {
    // Called after every activity result, so each return to home rotates the banner.
    updateBannerIndex(false);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @SuppressLint("CheckResult")
  @Override
  protected void onResume() {
    super.onResume();
    RateManager.getInstance().checkAndShow(this);
    g.a(PathUtil.TEMP_DIR_PATH)
        .a(Schedulers.c())
        .b(Schedulers.b())
        .a(new Consumer<String>() {
                     @Override
                     public void accept(String s) throws Exception {
                       // listFiles returns null when the path is not a readable directory, in
                       // which case the loop is skipped.
                       File file = new File(s);
                       File[] list = file.listFiles();
                       if (list != null) {
                         for (File f : list) {
                           FileHelper.deleteFile(f.getAbsolutePath());
                         }
                       }
                       // The fixed file under the root path is deleted whether or not the
                       // directory listing succeeded.
                       FileHelper
                           .deleteFile(PathUtil.getRootPath() + File.separator + "magicPaintTemp.mp4");
                     }
                   }, new Consumer<Throwable>() {
                     @Override
                     public void accept(Throwable throwable) throws Exception {
                       throwable.printStackTrace();
                     }
                   }
        );

    // Text effects and fonts are refreshed on every resume.
    TextEffectManager.getInstance().refresh();
    TextFontManager.getInstance().refresh();

    // The rate prompt is shown only if it is not already showing.
    if (!ratePromptHelper.isShown()) {
      ratePromptHelper.show();
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    isRecreated = false;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // A destroy that follows a state save, such as for a configuration change, then skips the
    // global teardown in onDestroy.
    isRecreated = true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.unregister(this);
    if (languageManager != null) {
      languageManager.release();
    }
    if (bannerClickGuard != null) {
      bannerClickGuard.release();
    }
    // These singleton releases run on every destroy, whether or not state was saved.
    TextDataManager.getInstance().release();
    MagicPenStoreModel.getInstance().release();
    StickerStoreModel.getInstance().release();
    MusicManager.getInstance().release();
    MagicManager.getInstance().release();
    if (!isRecreated) {
      HttpClientManager.getInstance().cancelAll();
      i.a(WowApplication.getInstance()).h();
    }
    // This is set only after the releases above, so a folder callback arriving during teardown
    // still sees false until here.
    destroyed = true;

    // Stats are uploaded only when the tracker has data. The loop checks function types 1 to 10
    // via fromInt, uploads each used one with its id as a string, and then resets them all.
    if (!UsageTracker.getInstance().isEmpty()) {
      //退出功能上报
      EditStatsReporter.uploadUsage(UsageTracker.getInstance().getData());
      UsageTracker.getInstance().clear();
      for (int i = 1; i <= 10; i++) {
        if (FunctionUsingManager.getInstance().isUsed(FunctionUsingManager.FunctionType
            .fromInt(i))) {
          EditStatsReporter
              .uploadFunctionUsing(i + "",
                  FunctionUsingManager.getInstance().getUsing(FunctionUsingManager.FunctionType.fromInt(i)));
        }
      }
      FunctionUsingManager.getInstance().reset();
    }

  }

  @Override
  public void onClick(View v) {
    // This is an identity check; when subscribeAnimView is null, only the settings button can
    // match.
    if (v == settingButton) {
      openSettings();
    } else if (v == subscribeAnimView) {
      SubscribeVideoActivity.Companion.start(this, SubscribeEntrance.HOME_FUNCTION);
    }
  }

  @Override
  protected void onContentReady() {
    super.onContentReady();
    bannerHolder.setAutoPlay(autoPlayBanner);
  }

  private void openSettings() {
    // onActivityResult branches on resultCode, not on this request code.
    startActivityForResult(new Intent(this, SettingActivity.class), 170);
    //打开设置页面
    HomeStatistics.uploadSettingClick();
  }

  final void openVideoList() {
    Intent intent = VideoListFragmentActivity.newIntent(this);
    // The entrance extra is 1 here, 4, 5 and 9 in the sibling methods, and 8 when opened from the
    // banner.
    intent.putExtra("go_through_entrance", 1);
    startActivityForResult(intent, 168);
    HomeStatistics.uploadVideoListClick();
  }

  final void openMainActivity() {
    startActivityForResult(new Intent(this, MainActivity.class), 169);
    HomeStatistics.uploadMainClick();
  }

  private boolean isSpecialUserFrom() {
    return userFrom == 2 || userFrom == 3;
  }

  final void openVideoListEntrance4() {
    Intent intent = VideoListFragmentActivity.newIntent(this);
    intent.putExtra("go_through_entrance", 4);
    startActivityForResult(intent, 171);
    HomeStatistics.uploadEntrance4Click();
  }

  final void openVideoListEntrance5() {
    Intent intent = VideoListFragmentActivity.newIntent(this);
    intent.putExtra("go_through_entrance", 5);
    startActivityForResult(intent, 171);
    HomeStatistics.uploadEntrance5Click();
  }

  final void openVideoListEntrance9() {
    Intent intent = VideoListFragmentActivity.newIntent(this);
    intent.putExtra("go_through_entrance", 9);
    startActivityForResult(intent, 168);
    HomeStatistics.uploadEntrance9Click();
  }

  final void openSuperPowerStore() {
    startActivityForResult(SuperPowerStoreActivity.newIntent(this), 174);
  }

  final void openMaterialStore() {
    MagicPenStoreModel.getInstance().prepareForStore();
    StickerStoreModel.getInstance().prepareForStore();
    // 默认使用当前的用户来源作为打开的tab
    int currentTab = userFrom;
    boolean packageMagicHasNew = MagicPenStoreModel.getInstance().checkHasNew();
    boolean packageStickerHasNew = StickerStoreModel.getInstance().checkHasNew();
    if (packageMagicHasNew && !packageStickerHasNew) {
      currentTab = 2;
      Logger.d("material_store", "魔术笔有新下发且贴图无新下发时，打开魔术笔tab");
      MaterialStoreStatistics.uploadEnter(2);
    } else if (!packageMagicHasNew && packageStickerHasNew) {
      currentTab = 4;
      Logger.d("material_store", "贴图有新下发且魔术笔无新下发时，打开贴图tab");
      MaterialStoreStatistics.uploadEnter(3);
    } else {
      MaterialStoreStatistics.uploadEnter(1);
    }
    startActivityForResult(MaterialStoreActivity.newIntent(this, currentTab), 171);
  }

  private void onBannerClicked(View view) {
    // prepareForStore runs even when the index check below returns early.
    MagicPenStoreModel.getInstance().prepareForStore();
    StickerStoreModel.getInstance().prepareForStore();
    if (currentIndex < 0 || currentIndex >= currentSequence.length) {
      return;
    }
    // Type 0 opens the super power store without the guard and without a banner click stat.
    if (currentSequence[currentIndex] == 0) {
      startActivityForResult(SuperPowerStoreActivity
              .newIntent(this, Long.parseLong("9807")),
          174);
    } else if (bannerClickGuard.check(1, view)) {
      // Type 1 opens the video list with entrance 8 and no click stat. Type 2 and unknown types
      // open a sticker detail looked up by a fixed id and upload a click stat.
      switch (currentSequence[currentIndex]) {
        case 1:
          Intent intent = VideoListFragmentActivity.newIntent(this);
          intent.putExtra("go_through_entrance", 8);
          startActivityForResult(intent, 168);
          break;
        case 2:
          MaterialStoreDetailActivity
              .start(this, StickerStoreModel.getInstance().getBeanById(Long.valueOf("6036")), false);
          HomeStatistics.uploadBannerClick(userFrom, statSource);
          break;
        default:
          MaterialStoreDetailActivity
              .start(this, StickerStoreModel.getInstance().getBeanById(Long.valueOf("6036")), false);
          HomeStatistics.uploadBannerClick(userFrom, statSource);
          break;
      }
    }
  }


  /**
   * 检查是否需要打开订阅页
   */
  private void checkSubscribeEntrance() {
    // Pay data is refreshed before any subscribe decision.
    PayManager.INSTANCE.refreshData();
    PreferenceStore spUtils = AppManager.getInstance().getPreferences();
    SubscribeEntrance entranceId = (SubscribeEntrance) this.getIntent()
        .getSerializableExtra("entrance");
    // A missing extra gives null, and LAUNCHER.equals(null) is false, so showAgain is true unless
    // the extra is LAUNCHER.
    boolean showAgain =
        !SubscribeEntrance.LAUNCHER.equals(entranceId);
    if (showAgain) {
      // The checks run in priority order: the installed-days rule first, then the premium_23 flag,
      // then the GDPR-agree extra; at most one subscribe page opens.
      if (SubscribeVideoManager.getInstance().shouldShowInstalledDaysSubscribe()) {
        SubscribeVideoActivity.Companion
            .start((Context) this, SubscribeEntrance.INSTALLED_N_DAYS);
      }
      else if (SubscribeVideoManager.getInstance().shouldShowSubscribe()
          && spUtils.getBoolean("premium_23", false)) {
        // The flag is cleared before opening, so this path fires only once.
        spUtils.putBoolean("premium_23", false);
        SubscribeVideoActivity.Companion
            .start((Context) this, SubscribeEntrance.LAUNCHER);
      }
      else if (getIntent()
          .getBooleanExtra("is_gdpr_agree_enter", false)) {
        // Plan 3 loads the full config, and any other plan loads the default config, before
        // shouldShowSubscribe is asked again.
        if (AbTestConfig.plan == 3) {
          SubscribeVideoManager.getInstance().refreshConfig();
        } else {
          SubscribeVideoManager.getInstance().refreshDefaultConfig();
        }
        if (SubscribeVideoManager.getInstance().shouldShowSubscribe()) {
          SubscribeVideoActivity.Companion.start((Context) this, SubscribeEntrance.LAUNCHER);
        }
      }
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Logger.d("HomeBannerDownloader", "newIntent");
    // A new intent to the existing screen refreshes banner downloads.
    HomeBannerDownloader.refresh();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(MaterialConfigEvent event) {
    // Marks which config has arrived, then rechecks that model's new flag and notifies its
    // listeners.
    if (event.isMagicPen()) {
      materialStoreChanged = true;
      MagicPenStoreModel.getInstance().checkHasNew();
      MagicPenStoreModel.getInstance().notifyUpdated();
    } else {
      materialStoreAbPending = true;
      StickerStoreModel.getInstance().checkHasNew();
      StickerStoreModel.getInstance().notifyUpdated();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(AbTestUpdateEvent event) {
    // The A/B update is applied only if the matching config event came first; if it came later,
    // the update is dropped, not queued.
    if (event.getId() == 406 && materialStoreChanged) {
      Logger.d("material_store_AB", "接受到魔术笔AB更新，且此时魔术笔配置信息已拿到");
      MagicPenStoreModel.getInstance().applyAbConfig();
      MagicPenStoreModel.getInstance().checkHasNew();
      MagicPenStoreModel.getInstance().notifyUpdated();
    } else if (event.getId() == 407 && materialStoreAbPending) {
      Logger.d("material_store_AB", "接受到贴图AB更新，且此时贴图配置信息已拿到");
      StickerStoreModel.getInstance().applyAbConfig();
      StickerStoreModel.getInstance().checkHasNew();
      StickerStoreModel.getInstance().notifyUpdated();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(LanguageChangedEvent dataEvent) {
    // Reloads the stores and music for the new language and renames the my-music entry with the
    // localized string.
    MagicPenStoreModel.getInstance().refresh(true);
    StickerStoreModel.getInstance().refresh(true);
    MusicManager.getInstance().load(true);
    MusicManager.getInstance().getMyMusic().setName(getResources().getString(R.string
        .my_music_title));
  }

  //超能力列表加载完成后保存列表
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(SuperPowerLoadedEvent event) {
    Logger.d("OnSuperPowerSuccessEvent", "event.isSuccess = " + event.isSuccess);
    // The list is saved whether or not isSuccess is true; the flag is only logged.
    List<SuperPowerBean> showData = SuperPowerManager.getInstance().getList();
    SuperPowerCache.save(WowApplication.getInstance(), showData);
  }

  /**
   * 购买状态变化时刷新广告状态
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(PurchaseStateEvent event) {
   refreshAdState();
  }

  /**
   * 更新广告池状态
   * 是vip关闭所有广告，否则开启广告
   */
  private void refreshAdState() {
    // Only the Purchased state closes ads, and every other state opens them.
    if (GpPay.getInstance().getPurchaseState() == PurchaseState.Purchased) {
      AdManager.closeAds();
    } else {
      AdManager.openAds();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Result 102 reads the user source and resets the questionnaire flags. Result 173 checks
    // stickers only when magic pens have nothing new. Any other code goes to the guard's onResult.
    // All paths then advance the banner: for example, a return with code 0 moves the free sequence
    // from index 0 to 1.
    if (resultCode == 102) {
      BuyChannelHelper.getInstance(this).getUserFrom();
      // 更新问卷弹窗标志
      AppManager.getInstance().getPreferences().putBoolean("key_questionnare_dialog_has_showed", false);
      AppManager.getInstance().getPreferences().putBoolean("key_server_is_show_questionnare", true);
    } else if (resultCode == 172) {
      Logger.d("HomeBannerDownloader", "home back");
    } else if (resultCode == 173) {
      Logger.d("HomeBannerDownloader", "material back");
      if (!MagicPenStoreModel.getInstance().checkHasNew()) {
        StickerStoreModel.getInstance().checkHasNew();
      }
    } else {
      if (bannerClickGuard != null) {
        bannerClickGuard.onResult();
      }
    }
    advanceBanner();
    HomeBannerDownloader.refresh();
    Logger.e("HomeFunctionActivity", "onActivityResult resultCode=" + resultCode);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (bannerClickGuard != null) {
      // Permission results are forwarded to the guard when it exists.
      bannerClickGuard.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
}
