/*
 * Runs the splash screen: it plays a Lottie background and title animation, fades in the two
 * policy links, and then picks the next screen. The flow is background animation end (or an
 * 8-second timer for non-first launches), then onSplashFinished, which waits for the splash ad
 * result, then checkStartupFlow. That last step observes two config streams and, once both have
 * arrived, lets tryProceed choose between the subscribe page, the reward guide and the home
 * intent. The fields adConfigLoaded, subscribeStyleLoaded and navigated are shared between these
 * callbacks so that navigation happens once. The "key_nav_to" extra set to "edit" skips all of
 * this and opens the video editor.
 */
package com.video.master.function.home;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.video.adsdk.config.AdConfigBean;
import com.video.adsdk.config.AdConfigManager;
import com.video.master.R;
import com.video.master.abtest2.AbTestService;
import com.video.master.ad.rewards.guide.RewardLauncherGuideActivity;
import com.video.master.ad.rewards.result.FrontAnimalResultActivity;
import com.video.master.ad.rewards.result.FrontCartoonResultActivity;
import com.video.master.application.AppCore;
import com.video.master.application.EventBusHelper;
import com.video.master.base.activity.BaseActivity;
import com.video.master.buychannel.BuyChannelInfo;
import com.video.master.camera.CameraPrefs;
import com.video.master.common.ui.zoom.ZoomFrameLayout;
import com.video.master.debug.DebugToolsActivity;
import com.video.master.function.ActivityLifecycleTracker;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.policy.holder.PolicyPlaceholder;
import com.video.master.preference.ABTestManager;
import com.video.master.remote.abtest.bean.SubscribeStyleCfgBean;
import com.video.master.splashad.SplashAdManager;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.SubscribeStatReporter;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.subscribe.PayManager;
import com.video.master.subscribe.SubscribeReporter;
import com.video.master.subscribe.SubscribeStyleManager;
import com.video.master.subscribe.data.SubscribeEntrance;
import com.video.master.subscribe.ui.SubscribeActivity;
import com.video.master.utils.BrowserUtils;
import com.video.master.permission.PermissionUtils;
import com.video.master.utils.SpUtils;
import com.video.master.utils.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class LauncherActivity extends BaseActivity implements View.OnClickListener {

    private LottieAnimationView bgAnimation;
    private LottieAnimationView startBgAnimation;
    private LottieAnimationView titleAnimation;

    private ZoomFrameLayout startLayout;
    private View startButton;
    private View loadingView1;
    private View loadingView2;
    private TextView userPolicyLink;
    private TextView programLink;
    private TextView debugToolsButton;

    private int clickCount;
    private ABTestManager prefs;

    private long startTime;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays 0 until onCreate sets it. It selects the background animation, the title timing, the
     * splash ad request and whether the subscribe page is opened with the 1001 flag.
     */
    private int splashType = 0; //1001 是15秒启动页 1002 闪屏

    /**
     * These two flags are set by the config observers, and tryProceed moves on only when both are
     * true.
     */
    private boolean adConfigLoaded = false;
    private boolean subscribeStyleLoaded = false;
    /**
     * Set to true just before tryProceed opens a screen, so a later config emission cannot start a
     * second navigation.
     */
    private boolean navigated = false;
    /**
     * The delay applied to the posted title start. The first post runs after 0 ms, and each run
     * raises it to 1000 ms for any later posts.
     */
    private long nextDelay = 0L;

    private interface AnimationEndCallback {
        void onFinished();
    }

    /**
     * Reached from a tap on the start layout. "edit" opens the editor; any other value, or no
     * extra (treated as "home"), goes to the purchase check. Purchased users go straight to the
     * home intent, and everyone else enters the config-driven startup flow.
     */
    private void navigateNext() {
        String intentName = getIntent().getStringExtra("key_nav_to");
        if (intentName == null) {
            intentName = "home";
        }
        switch (intentName) {
            case "edit":
                openVideoEdit();
                return;
            default:
                break;
        }
        if (!PayManager.isPurchased()) {
            checkStartupFlow();
        } else openSubscribeIntent();
    }

    /**
     * The reward guide gets type 3 when the buy channel is "animal" and type 2 otherwise. This
     * activity then finishes, so it does not stay in the back stack.
     */
    private void openRewardGuide() {
        if ("animal".equals(BuyChannelInfo.getInstance().getChannel())) {
            RewardLauncherGuideActivity.start(this, 3); //返回宠物类型的
        } else {
            RewardLauncherGuideActivity.start(this, 2);
        }
        finish();
    }

    private void openSubscribeActivity() {
        // The last argument is true only for the first-launch splash type 1001.
        SubscribeActivity.startWithBack(this, SubscribeEntrance.LAUNCHER, splashType == 1001);
        finish();
    }

    /**
     * Both observers are bound to this activity's lifecycle. Each emission marks its config as
     * loaded and retries tryProceed, so the arrival order of the two configs does not matter.
     */
    private void observeConfigs() {
        // 监听广告配置
        AdConfigManager.INSTANCE.getConfigLiveData().observe(this, config -> {
            adConfigLoaded = true;
            tryProceed();
        });
        // 监听订阅样式配置
        SubscribeStyleManager.INSTANCE.getConfigObservable().observe(this, config -> {
            subscribeStyleLoaded = true;
            tryProceed();
        });
    }

    private void openVideoEdit() {
        // Without read-storage permission, this only asks for it with request code 1000 and stays
        // on this screen. With permission granted, it forwards the incoming clip data, data URI
        // and action to the editor and finishes.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    PermissionUtils.getStoragePermissions(),
                    1000);
        } else {
            DebugLog.debug("GDPR","打开编辑页");
            //表示有权限
            Intent editIntent = new Intent(this, VideoEditActivity.class);
            editIntent.setClipData(getIntent().getClipData());
            editIntent.setData(getIntent().getData());
            editIntent.setAction(getIntent().getAction());
            startActivity(editIntent);
            finish();
        }
    }

    private void openSubscribeIntent() {
        // Purchased users and the fallback branches of tryProceed all end here. It reports
        // subscribe statistics, then opens the home intent built by HomePageManager, tagged with
        // the launcher entrance.
        SubscribeStatReporter.reportAll(this);
        Intent intent = HomePageManager.createIntent(this);
        intent.putExtra("entrance", SubscribeEntrance.LAUNCHER);
        startActivity(intent);
        finish();
    }

    /**
     * The subscribe page opens at once for update users, and also when the launch is not yet
     * marked and "key_show_front_result" has been set to false. Otherwise, the listed reward,
     * result, list and subscribe activities are handed to ActivityLifecycleTracker as exclusions,
     * and navigation waits for both configs.
     */
    private void checkStartupFlow() {
        boolean isUpdateUser = prefs.getBoolean("key_is_update_user", false);

        if ((!CameraPrefs.isLaunchMarked() && !prefs.getBoolean("key_show_front_result", true)) || isUpdateUser) {
            openSubscribeActivity();
        } else {
            List excludeList = new ArrayList<>();
            excludeList.add(RewardLauncherGuideActivity.class);
            excludeList.add(VideoListFragmentActivity.class);
            excludeList.add(FrontCartoonResultActivity.class);
            excludeList.add(FrontAnimalResultActivity.class);
            excludeList.add(SubscribeActivity.class);
            ActivityLifecycleTracker.INSTANCE.addExcludedActivities(excludeList);

            // 开始加载配置，加载完成后才跳转
            observeConfigs();
        }
    }

    private void tryProceed() {
        // 只有两个配置都加载完成才继续
        if (!adConfigLoaded || !subscribeStyleLoaded || navigated) {
            return;
        }
        // If positions 1011 and 1012 both have a config bean but neither reports isConfigured, the
        // front result is turned off for later launches. This feeds the "key_show_front_result"
        // check in checkStartupFlow.
        AdConfigBean adConfig1 = AdConfigManager.INSTANCE.getConfigForPosition(1011);
        AdConfigBean adConfig2 = AdConfigManager.INSTANCE.getConfigForPosition(1012);
        if (adConfig1!=null && !AdConfigManager.INSTANCE.isConfigured(1011)) {
            if (adConfig2!=null && !AdConfigManager.INSTANCE.isConfigured(1012)){
                prefs.saveBooleanNow("key_show_front_result", false);
            }
        }
        navigated = true;
        SubscribeStyleCfgBean bean = SubscribeStyleManager.INSTANCE.getStyleConfig();
        // When the startup priority is empty or "1", the subscribe page (if enabled) comes before
        // the reward guide. Any other value, for example "2", tries the reward guide first. In
        // both cases the home intent is the fallback.
        String st = bean.getStartupPriority();
        if (st.isEmpty() || "1".equals(st)) {
            if (bean.getEnable()) {
                openSubscribeActivity();
            } else if (AdConfigManager.INSTANCE.isRewardGuideEnabled()) {
                openRewardGuide();
            } else {
                openSubscribeIntent();
            }
        } else {
            if (AdConfigManager.INSTANCE.isRewardGuideEnabled()) {
                openRewardGuide();
            } else if (bean.getEnable()) {
                openSubscribeActivity();
            } else {
                openSubscribeIntent();
            }
        }
    }

    /**
     * Adds the splash type under "key_splash_type" and starts the launcher from the given
     * activity. It does not finish the caller.
     */
    public static void startLauncher(Activity activity, int splashType) {
        Intent i = new Intent(activity, LauncherActivity.class);
        i.putExtra("key_splash_type", splashType);
        activity.startActivity(i);
    }

    /**
     * The view fades from transparent to opaque while it slides up from offsetYPx pixels below its
     * resting place. Both parts use the same duration because the set shares its interpolator. The
     * callback may be null and runs once, when the animation ends.
     */
    private void animateViewIn(View view, long duration, float offsetYPx, final AnimationEndCallback callback) {
        AnimationSet animationSet = new AnimationSet(true);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, offsetYPx, 0f);

        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(duration);
        view.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) {
                    callback.onFinished();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void reportStartupStats() {
        // Only statuses 1 and 2 are reported. Status 1 sends "1" and the milliseconds since
        // AbTestService.lastCheckTime, and status 2 sends "2" with a null duration.
        if (1 == AbTestService.sStatus
                || 2 == AbTestService.sStatus) {
            String subscribeType = "" + AbTestService.sStatus;
            String subscribeDuration = 1 == AbTestService.sStatus ?
                    ("" + (System.currentTimeMillis() - AbTestService.lastCheckTime)) : null;
            SubscribeReporter.reportEntrance(subscribeType, subscribeDuration);
        }
    }

    private void reportSkip(String reason) {
        StatisticsEvent event = new StatisticsEvent("c000_start_pg_skip");
        event.param = reason;
        StatisticsTools.upload(event);
    }

    private void reportFirstShow() {
        StatisticsTools.uploadEvent("f000_start_pg_1show");
    }

    /**
     * For splash type 1001, the 15-second composition is capped at two-thirds of its progress.
     * Every other type uses the normal launcher background.
     */
    private void playBackgroundAnimation() {
        if (splashType == 1001) {
            bgAnimation.setAnimation(R.raw.launcher_bg_start_15s);
            bgAnimation.setMaxProgress(0.6666667f);
        } else {
            bgAnimation.setAnimation(R.raw.launcher_bg_start);
        }
        bgAnimation.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The title starts once the background passes a threshold and the title is not
                // already playing. For type 1001, the threshold is 5000 ms of elapsed animator
                // time. For other types, progress is scaled by 3955, so progress 0.5 gives 1977,
                // which is at least 1800 and starts the title.
                boolean startTitle = false;
                if (splashType == 1001) {
                    long t = (long) (animation.getAnimatedFraction() * animation.getDuration());
                    startTitle = t >= 5000 && !titleAnimation.isAnimating();
                } else {
                    long t = (long) (3955f * bgAnimation.getProgress());
                    startTitle = t >= 1800f && !titleAnimation.isAnimating();
                }
                if (startTitle) {
                    handler.postDelayed(() -> {
                        nextDelay = 1000L;
                        titleAnimation.playAnimation();
                    }, nextDelay);
                }
            }
        });
        bgAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // On cancel, the title snaps to its final frame, the loading views are replaced by
                // the start button (faded in over 500 ms), and only now does the start layout
                // accept taps.
                titleAnimation.setProgress(1.0f);
                userPolicyLink.setVisibility(View.VISIBLE);
                programLink.setVisibility(View.VISIBLE);
                startLayout.setVisibility(View.VISIBLE);
                loadingView1.setVisibility(View.GONE);
                loadingView2.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
                startButton.setAlpha(0);
                startButton.animate().alpha(1).setDuration(500).start();
                startBgAnimation.setVisibility(View.GONE);
                startLayout.setOnClickListener(LauncherActivity.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A normal end moves on to the splash-ad wait. For type 1002, the 8-second timer
                // in onCreate can also call onSplashFinished.
                onSplashFinished();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Both policy links fade and slide in over 2 s, 50 px, when the background begins.
                // Their visibility is made explicit when the second one finishes.
                animateViewIn(userPolicyLink, 2000, 50, null);
                animateViewIn(programLink, 2000, 50, new AnimationEndCallback() {
                    @Override
                    public void onFinished() {
                        userPolicyLink.setVisibility(View.VISIBLE);
                        programLink.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        bgAnimation.playAnimation();
    }

    /**
     * It logs the time since the background started, then observes the splash ad result for this
     * splash type. Each result is handled through runOnResume. Editor requests go to openVideoEdit
     * and purchased users go to the home intent; all others need the policy agreement flag before
     * checkStartupFlow runs.
     */
    private void onSplashFinished() {
        long delta = System.currentTimeMillis() - startTime;
        DebugLog.debug("LauncherNext", "spend time:" + delta);
        SplashAdManager.INSTANCE.getSplashResult(splashType, this).observe(this, adStart -> {
            runOnResume(() -> {
                String entrance = getIntent().getStringExtra("key_nav_to");
                if ("edit".equals(entrance)) {
                    openVideoEdit();
                } else {
                    if (PayManager.isPurchased()) {
                        openSubscribeIntent();
                    } else {
                        if (!prefs.getBoolean("key_has_agree_user_policy", false)) {
                            return;
                        }
                        checkStartupFlow();
                    }
                }
            });
        });
    }

    private void openPolicyLink(boolean userPolicy) {
        // true selects the user-policy URL resource and false selects the program URL. The link
        // opens in an external browser through BrowserUtils.
        int urlResId = userPolicy ? R.string.privacy_user_polity_url : R.string.privacy_user_program_url;
        BrowserUtils.openUrl(this, getString(urlResId));
    }

    private boolean isFirstSplash() {
        // This defaults to true, so a missing preference counts as the first splash. onCreate
        // writes false after the first use.
        return SpUtils.getBoolean("key_first_splash_showed", true);
    }

    @SuppressWarnings("deprecation")
    public Spanned toSpanned(String string) {
        // Renders the HTML link text of the policy strings into a Spanned for the TextViews.
        return Html.fromHtml(string);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(userPolicyLink)) {
            openPolicyLink(true);
        } else if (v.equals(programLink)) {
            openPolicyLink(false);
        } else if (v.equals(startLayout)) {
            // The skip reason is clickCount + 1 as a string; while clickCount is 0 it is "1".
            // Agreement is saved before navigateNext, because onSplashFinished and MainActivity
            // read that flag.
            reportSkip("" + (clickCount + 1));
            prefs.saveBooleanNow("key_has_agree_user_policy", true);
            navigateNext();
            EventBusHelper.postEvent(new PolicyPlaceholder());
            reportStartupStats();
        } else if (v.equals(debugToolsButton)) {
            startActivity(new Intent(this, DebugToolsActivity.class));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        prefs = AppCore.getInstance().getPrefs();
        bgAnimation = findViewById(R.id.btn_launcher_bg);
        startBgAnimation = findViewById(R.id.btn_launcher_start_bg);
        titleAnimation = findViewById(R.id.launcher_title);
        startLayout = findViewById(R.id.btn_launcher_start_layout);
        startButton = findViewById(R.id.btn_launcher_start);
        userPolicyLink = findViewById(R.id.launcher_user_policy_link);
        programLink = findViewById(R.id.launcher_program_link);
        loadingView1 = findViewById(R.id.btn_launcher_loading_1);
        loadingView2 = findViewById(R.id.btn_launcher_loading_2);
        debugToolsButton = findViewById(R.id.btn_debug_tools);

        programLink.setText(toSpanned(getString(R.string.user_program_str)));
        userPolicyLink.setText(toSpanned(getString(R.string.user_policy_str)));

        clickCount = 0;
        userPolicyLink.setOnClickListener(this);
        programLink.setOnClickListener(this);
        reportFirstShow();

        // Posting to the view delays the start time and the animation until the view is attached.
        // The "spend time" log then measures from when the animation actually begins.
        bgAnimation.post(() -> {
            startTime = System.currentTimeMillis();
            playBackgroundAnimation();
        });

        // The policy agreement is written as true on every creation, before any tap.
        prefs.saveBooleanNow("key_has_agree_user_policy", true);

        if (isFirstSplash()) {
            // 第一次显示 15秒 动画启动页
            SpUtils.saveBoolean("key_first_splash_showed", false);
            splashType = 1001;
            // For the first launch, nothing here schedules a fallback, so leaving the splash
            // depends on the background animation ending or being cancelled.
            SplashAdManager.INSTANCE.requestSplashAd(this, splashType);
        } else {
            // 非首次打开
            splashType = 1002;
            SplashAdManager.INSTANCE.requestSplashAd(this, splashType);
            // For later launches, this guarantees onSplashFinished after 8 s even if the animation
            // has not ended.
            handler.postDelayed(() -> onSplashFinished(), 8000L);
        }
        CameraPrefs.markLaunch();
        EventBusHelper.postEvent(new PolicyPlaceholder());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the 8-second fallback and any pending title start, so neither runs against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }
}
