/*
 * Shows a splash screen that waits for an ad from AdManager, which calls back through the
 * AdManagerListener methods, and then opens the home screen. onCreate may start a six-second
 * fallback timer; onAdReady cancels it, blurs a background image, shows either an Admob
 * interstitial or a native ad, and restarts the timer with the ad's countdown. The timer, ad
 * clicks, interstitial closing, the skip button and onResume all lead to openHomeActivity. They
 * coordinate through the shared countDownTimer field and the adClicked, paused and
 * countdownFinished flags.
 */
package com.video.master.splashad;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;

import com.cs.bd.ad.AdSdkApi;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.video.master.R;
import com.video.master.ad.manager.AdManager;
import com.video.master.application.WowApplication;
import com.video.master.ads.AdDisplayer;
import com.video.master.ads.bean.AdData;
import com.video.master.function.home.HomeNavigator;
import com.video.master.utils.AppUtils;
import com.video.master.utils.log.AppLogger;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class SplashAdActivity extends AppCompatActivity implements AdManager.AdManagerListener {

    /**
     * At most one timer should run: every place that creates a new SplashCountDown cancels this
     * one first, and finish() cancels it so a late onFinish cannot open home a second time.
     */
    private SplashCountDown countDownTimer;

    /**
     * 启动页广告的媒体类型：1：显示关闭按钮 2：显示“N”的按钮
     */
    boolean showSkipButton = true;
    /**
     * 是否禁用广告点击功能
     */
    boolean adClickDisabled = true;
    /**
     * Set by a click or by the interstitial closing, so that onResume sends the user home when
     * they come back.
     */
    boolean adClicked = false;
    /**
     * Read by SplashCountDown.onFinish to decide whether it may open home now or must leave it to
     * onResume.
     */
    boolean paused = false;
    /**
     * Reset by each new SplashCountDown and set in its onFinish; onResume opens home when it is
     * true.
     */
    boolean countdownFinished = false;

    /**
     * These two views exist only in countdown mode, where showSkipButton is false; the timer
     * checks them for null before it updates them.
     */
    private ProgressBar progressBar;
    private TextView countText;
    private ImageView backgroundView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.az);
        AdStatistics.logFlashShow("f000_start_ad_flash_show");
        backgroundView = findViewById(R.id.ahb);

        // When an ad is expected, a 6000 ms timer (totalSeconds 6) opens home through onFinish
        // unless onAdReady cancels it first.
        if (AdManager.getInstance().shouldShowAd(this)) {
            countDownTimer = new SplashCountDown(6 * 1000L, 1000L);
            countDownTimer.start();
        }
    }

    /**
     * 关闭按钮点击时调用
     */
    private void onSkipClicked() {
        AdStatistics.logClose("c000_start_ad_close", AdManager.getInstance().getAdPosition());
        openHomeActivity();
    }

    /**
     * Copies the fromLauncher extra from the incoming intent to the home intent, then finishes
     * this page, which also cancels the timer, and tells AdManager the splash has closed.
     */
    private void openHomeActivity() {
        AppLogger.debug("SplashAd", "打开首页");
        Intent intent = HomeNavigator.INSTANCE.createIntent(this);
        if (null != getIntent() && getIntent().getBooleanExtra("fromLauncher", false)) {
            intent.putExtra("fromLauncher", true);
        }
        startActivity(intent);
        finish();
        AdManager.getInstance().onSplashClosed();
    }

    /**
     * Renders a native Admob ad into the matching ad view. It returns early with nothing shown for
     * null data, Mopub data or any type that is neither an install ad nor a content ad.
     */
    private void showNativeAd(final AdData adData, int countdownSeconds) {
        if (adData == null) {
            AppLogger.debug("SplashAd", "没有广告数据，不展示广告");
            return;
        }
        AppLogger.debug("SplashAd", "拿到广告数据，展示广告");
        RelativeLayout adLayout = findViewById(R.id.ah2);
        if (adLayout != null) {
            AppLogger.debug("SplashAd", "不为空");
        }
        NativeAppInstallAdView adAppInstallLayout = adLayout.findViewById(R.id.ah0);
        NativeContentAdView adContentLayout = adLayout.findViewById(R.id.agz);
        if (adData.isMopubAd()) {
            AppLogger.debug("SplashAd", "拿到了mopub广告，停止展示");
            return;
        }
        // Re-read here because SplashCountDown's onTick and onFinish use showSkipButton to decide
        // whether to update the progress bar and the counter text.
        showSkipButton = AdManager.getInstance().isSkipButtonMode();
        adClickDisabled = AdManager.getInstance().isAdClickDisabled();
        View adLayoutView = LayoutInflater.from(this).inflate(R.layout.b0, adLayout, false);
        ImageView adAppIcon = adLayoutView.findViewById(R.id.ah5);
        TextView adAppName = adLayoutView.findViewById(R.id.ah8);
        TextView adAppSummary = adLayoutView.findViewById(R.id.ah3);
        ImageView splashImage = adLayoutView.findViewById(R.id.ah6);
        TextView adButton = adLayoutView.findViewById(R.id.ah9);

        if (showSkipButton) {
            View adSkipButton = adLayoutView.findViewById(R.id.ah1);
            adSkipButton.setVisibility(View.VISIBLE);
            adSkipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSkipClicked();
                }
            });
        } else {
            RelativeLayout adCountdown = adLayoutView.findViewById(R.id.ah_);
            countText = adLayoutView.findViewById(R.id.akh);
            progressBar = adLayoutView.findViewById(R.id.aha);
            // The bar counts up from 0 to countdownSeconds while the text counts down; onTick sets
            // the progress to totalSeconds minus the seconds left.
            progressBar.setMax(countdownSeconds);
            progressBar.setProgress(0);
            countText.setText(String.valueOf(countdownSeconds));
            adCountdown.setVisibility(View.VISIBLE);
        }

        // The two Admob view types need different registrations: the install view gets the icon
        // view, while the content view takes the same ImageView as its logo view.
        if (adData.isAdmobInstallAd()) {
            AppLogger.debug("SplashAd", "拿到AdmobNative install 广告");
            adAppInstallLayout.addView(adLayoutView);
            adAppInstallLayout.setHeadlineView(adAppName);
            adAppInstallLayout.setBodyView(adAppSummary);
            adAppInstallLayout.setIconView(adAppIcon);
            adAppInstallLayout.setImageView(splashImage);
            adAppInstallLayout.setCallToActionView(adButton);
            adAppInstallLayout.setNativeAd(adData.getInstallAd());
            adAppInstallLayout.setVisibility(View.VISIBLE);

        } else if (adData.isAdmobContentAd()) {
            AppLogger.debug("SplashAd", "拿到AdmobNative content 广告");
            adContentLayout.addView(adLayoutView);
            adContentLayout.setHeadlineView(adAppName);
            adContentLayout.setBodyView(adAppSummary);
            adContentLayout.setLogoView(adAppIcon);
            adContentLayout.setImageView(splashImage);
            adContentLayout.setCallToActionView(adButton);
            adContentLayout.setNativeAd(adData.getContentAd());
            adContentLayout.setVisibility(View.VISIBLE);

        } else {
            AppLogger.debug("SplashAd", "拿到了不支持的广告，停止展示广告");
            return;
        }

        // Only the call-to-action button stays clickable; the title, body, icon and image stop
        // taking clicks.
        if (adClickDisabled) {
            adAppName.setClickable(false);
            adAppSummary.setClickable(false);
            adAppIcon.setClickable(false);
            splashImage.setClickable(false);
        }

        // Pre-rendered ad data already has its content, so the title, body, button, icon, image
        // and extras are bound only when it is not pre-rendered.
        if (!adData.isPreRendered()) {
            AdDisplayer.bindTitle(adData, adAppName);
            AdDisplayer.bindBody(adData, adAppSummary);
            AdDisplayer.bindCallToAction(adData, adButton);
            AdDisplayer.bindIcon(getApplicationContext(), adData, adAppIcon);
            AdDisplayer.prepareAd(adData);
            AdDisplayer.bindImage(this, adData, splashImage);
            AdDisplayer.bindExtras(getApplicationContext(), adData);
        }

    }

    /**
     * Replaces any running timer. The argument is in seconds and is converted to the timer's total
     * in milliseconds.
     */
    @Override
    public void startCountdown(int countDownInSeconds) {

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new SplashCountDown(countDownInSeconds * 1000L, 1000L);
        countDownTimer.start();
    }

    @Override
    public void onAdReady(final AdData adData) {
        // A late callback can arrive after the page has closed; this guard keeps it from starting
        // another timer or another navigation.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // Stops the fallback timer from onCreate so it cannot open home while the blurred image is
        // still being made.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Build a blurred copy of the background image, then show the ad over it
        io.reactivex.e.f(R.drawable.acd)
                .o(io.reactivex.a0.a_2.b())
                .g(new Function<Integer, Bitmap>() {
                    @Override
                    public Bitmap apply(@IdRes Integer resId) throws Exception {
                        Bitmap bitmap;
                        try {
                            Bitmap temp = BitmapFactory.decodeResource(WowApplication.a().getResources(), resId);
                            bitmap = BlurHelper.blur(WowApplication.a(), temp, 16, 8);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            bitmap = null;
                        }
                        return bitmap;
                    }
                })
                .h(io.reactivex.u.b.a_2.a())
                .k(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        // Same guard as above, because the page may have closed while the image
                        // was being made.
                        if (isDestroyed() || isFinishing()) {
                            return;
                        }
                        if (bitmap != null) {

                            // Marks the ad as shown and logs it with media type "1" for
                            // skip-button mode or "2" for countdown mode before the ad is
                            // displayed.
                            AdManager.getInstance().setAdShown(true);

                            final int countdown = AdManager.getInstance().getCountdownSeconds();
                            String mediaType = AdManager.getInstance().isSkipButtonMode() ? "1" : "2";
                            AdStatistics.logShow("f000_start_ad_show", AdManager.getInstance().getAdPosition(), mediaType);

                            // Only native ads use the blurred background; an interstitial covers
                            // the screen itself.
                            if (adData.isAdmobInterstitial()) {
                                AppLogger.debug("SplashAd", "拿到Admob 全屏广告");
                                showAdmobFullScreen(adData);
                            } else {
                                backgroundView.setImageBitmap(bitmap);
                                showNativeAd(adData, countdown);
                            }

                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            // The new total is the ad's countdown plus 200 ms. For example, a
                            // countdown of 5 gives 5200 ms, and totalSeconds becomes 5 because
                            // integer division drops the 200.
                            countDownTimer = new SplashCountDown(countdown * 1000 + 200, 1000);
                            countDownTimer.start();
                        } else {
                            openHomeActivity();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (isDestroyed() || isFinishing()) {
                            return;
                        }
                        AppLogger.debug("SplashAd", "全屏广告 但是异常了 throwable=" + throwable.getMessage());
                        openHomeActivity();
                    }
                });

    }

    /**
     * Sets the listener before calling show() so that the open, leave and close events reach it.
     * The statistics calls use the first entry of the ad source's view list.
     */
    public void showAdmobFullScreen(final AdData adData) {
        InterstitialAd interstitialAd = adData.getInterstitialAd();
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AppLogger.info("SplashAd", "Admob全屏广告：广告被关闭");
                AdStatistics.logClose("c000_start_ad_close", AdManager.getInstance().getAdPosition());
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Setting adClicked makes the next onResume open home, since the countdown has
                // already been cancelled.
                adClicked = true;
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                AppLogger.info("SplashAd", "Admob全屏广告：广告被点击");
                // Leaving the app for the ad counts as a click: it stops the countdown and sets
                // adClicked, so returning to the app opens home.
                onAdClicked();

                AdSdkApi.sdkAdClickStatistic(WowApplication.a(), adData.getModuleInfo().getModuleDataItemBean()
                        , adData.getModuleInfo().getSdkAdSourceAdInfoBean().getAdViewList().get(0), null);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AppLogger.info("SplashAd", "Admob全屏广告：展示");

                AdSdkApi.sdkAdShowStatistic(WowApplication.a()
                        , adData.getModuleInfo().getModuleDataItemBean()
                        , adData.getModuleInfo().getSdkAdSourceAdInfoBean().getAdViewList().get(0)
                        , null);
            }
        });
        interstitialAd.show();
    }

    @Override
    public void finish() {
        super.finish();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Lets onFinish know the page may not be visible.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.debug("SplashAd", "onResume 闪屏广告页");
        paused = false;
        // Opens home when the user returns after a click, an interstitial close, or a countdown
        // that ended while the app was in the background.
        if (adClicked || countdownFinished) {
            openHomeActivity();
        }
    }


    /**
     * Cancelling the timer keeps the countdown from moving to home while the user is in the ad;
     * home opens later through onResume.
     */
    @Override
    public void onAdClicked() {

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        String adMediaType = AdManager.getInstance().isSkipButtonMode() ? "1" : "2"; // 1,关闭按钮，2，N
        AdStatistics.logClick("c000_start_ad_cli", adMediaType);
        adClicked = true;
    }

    /**
     * An inner class that reads and writes the activity's fields; creating one resets
     * countdownFinished.
     */
    class SplashCountDown extends CountDownTimer {
        /**
         * The total in whole seconds. For example, 6000 ms gives 6 and 5200 ms gives 5.
         */
        public final long totalSeconds;

        public SplashCountDown(long totalSeconds, long decrement) {
            super(totalSeconds, decrement);
            this.totalSeconds = totalSeconds / 1000;
            countdownFinished = false;
        }

        @Override
        public void onFinish() {
            // In countdown mode this fills the bar to its maximum and shows 0, since onTick never
            // writes 0 to the text.
            if (!showSkipButton && progressBar != null && countText != null) {
                progressBar.setProgress((int) totalSeconds);
                countText.setText(String.valueOf(0));
            }
            countdownFinished = true;
            // Open home while the page is visible, or when the app is in the foreground again
            if (!paused || AppUtils.isAppInForeground(WowApplication.a(), WowApplication.a().getPackageName())) {
                openHomeActivity();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Truncates to whole seconds. For example, with totalSeconds 5, 3100 ms left gives 3
            // in the text and progress 5 - 3 = 2.
            long tickSeconds = millisUntilFinished / 1000;
            AppLogger.debug("SplashAd", String.format("onTick 倒计时%1$s秒", tickSeconds));
            if (!showSkipButton && progressBar != null && countText != null) {
                progressBar.setProgress((int) (totalSeconds - tickSeconds));
                if (tickSeconds != 0) {
                    countText.setText(String.valueOf(tickSeconds));
                }
            }
        }
    }

}
