/*
 * Screen shown after a video is saved, offering share targets, a preview, a next step and one
 * native ad. onCreate puts the share text on the clipboard and reads the path, guide flag and
 * entrance from the Intent that createIntent builds. It then builds the VideoInfo and ShareSource,
 * wires clicks in initViews, and calls loadAd, which shows the ad at once or later through the
 * VideoEditShareActivity$2 listener. A click on any of the five app buttons first runs
 * prepareShare, which sets the shared flag; the matching shareTo method then sends an ACTION_SEND
 * intent to the resolved app. Leaving through the next button ends in finishAfterSubscribe, which
 * uses shared and entrance to bump preference counters, while back and done leave through exit.
 */
package com.video.master.function.edit;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import android.media.MediaMetadataRetriever;
import android.graphics.Matrix;
import android.graphics.Bitmap;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.video.master.R;
import com.video.master.ad.AdBinder;
import com.video.master.ad.event.AdClickEvent;
import com.video.master.ad.manager.AdManager;
import com.video.master.ad.model.AdItem;
import com.video.master.application.AppManager;
import com.video.master.application.EventDispatcher;
import com.video.master.base.activity.BaseActivity;
import com.video.master.function.edit.bean.VideoInfo;
import com.video.master.function.edit.event.EditExitEvent;
import com.video.master.function.edit.event.EditFinishEvent;
import com.video.master.function.edit.theme.ThemeManager;
import com.video.master.function.edit.theme.bean.VideoThemeItemBean;
import com.video.master.function.rate.RateManager;
import com.video.master.function.share.ShareLauncher;
import com.video.master.function.share.ShareSource;
import com.video.master.function.share.ShareStats;
import com.video.master.pref.PreferenceStore;
import com.video.master.statistics.StatisticsReporter;
import com.video.master.statistics.event.StatisticEvent;
import com.video.master.subscribe.SubscribeManager;
import com.video.master.subscribe.VideoEditTracker;
import com.video.master.utils.ClickThrottle;
import com.video.master.utils.UriUtils;
import com.video.master.utils.ViewAnimUtils;
import com.video.master.utils.log.Logger;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoEditShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Package-private so the nested VideoEditShareActivity$1 can set the cropped first-frame
     * thumbnail on it and read its height.
     */
    ImageView thumbnailView;
    /**
     * Built in onCreate only when finalPath is non-empty, otherwise null; it is passed to every
     * ShareSource and read by the preview click and the thumbnail task.
     */
    VideoInfo videoInfo;
    /**
     * Ads taken from AdManager; only element 0 is ever shown, and only element 0 is matched
     * against AdClickEvent ids.
     */
    ArrayList<AdItem> ads;
    /**
     * Assigned in loadAd even when ads are disabled, which is what lets onDestroy and the dismiss
     * click reach it without a prior load.
     */
    AdManager adManager;
    /**
     * Root of the inflated ad layout, created by showAd; the dismiss click animates it out and
     * onAdFailed hides it if it exists.
     */
    View adView;
    private View previewButton;
    private ImageView adImageView;
    private TextView headlineView;
    private TextView bodyView;
    private TextView callToActionView;
    private MediaView adMediaView;
    private ImageView iconView;
    private RelativeLayout adContainer;
    private NativeAppInstallAdView installAdView;
    private NativeContentAdView contentAdView;

    private View youtubeButton;
    private View facebookButton;
    private View instagramButton;
    private View whatsappButton;
    private View shareButton;
    private View messengerButton;
    private View backButton;
    private View doneButton;
    private View rootView;
    private View dismissButton;
    private View dismissIconButton;
    private View nextButton;

    /**
     * Set by shareWithTheme and by the generic share button, then read once by updateActionCounts
     * to choose the share counters over the save counters.
     */
    private boolean shared = false; // 是否已经分享
    /**
     * Only the Facebook target consults this throttle, to drop rapid repeat taps.
     */
    private ClickThrottle clickFilter = new ClickThrottle();
    /**
     * Rebuilt in onCreate and again on every onResume from the current videoInfo.
     */
    private ShareSource shareSource;

    /**
     * Defaults to empty, so a missing extra fails the TextUtils.isEmpty check in onCreate and no
     * VideoInfo is built.
     */
    private String finalPath = ""; // 保存的路径
    private boolean isNewUserGuide = false; // 是否是新手学习
    /**
     * Set only when KEY_ENTRANCE is present; updateActionCounts compares it with "1" to choose the
     * shot counters over the edit counters.
     */
    private String entrance;

    private VideoEditTracker shareTracker;

    /**
     * The three extra keys here must match the ones readIntentExtras checks; any key it does not
     * find leaves that field at its default.
     */
    public static Intent createIntent(Context context,String finalPath,boolean isNewUserGuide,String entrance) {
        Intent intent = new Intent();
        intent.setClass(context, VideoEditShareActivity.class);
        intent.putExtra("KEY_FINAL_PATH", finalPath);
        intent.putExtra("KEY_IS_NEW_USER_GUIDE", isNewUserGuide);
        intent.putExtra("KEY_ENTRANCE", entrance);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm);
        // Registration lets onEventMainThread receive AdClickEvent; onDestroy undoes it.
        EventDispatcher.register(this);

        // Places share_text on the clipboard, as both label and content, before any share action
        // runs.
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(getResources().getString(R.string.share_text), getResources().getString(R.string.share_text)));

        // Extras must be read first, because VideoInfo and ShareSource below both depend on
        // finalPath.
        readIntentExtras();
        if (!TextUtils.isEmpty(finalPath)) {
            videoInfo = new VideoInfo(finalPath);
        }
        shareSource = new ShareSource(this, videoInfo);
        initViews();
        // Runs after initViews because showAd uses adContainer, installAdView and contentAdView,
        // which are looked up there.
        loadAd();
        shareTracker = new VideoEditTracker();
        shareTracker.onShow();
    }

    /**
     * Every lookup goes through rootView. The root itself also gets this listener, but onClick has
     * no case for its id, so taps on bare background do nothing.
     */
    private void initViews() {
        rootView = findViewById(R.id.us);
        youtubeButton = rootView.findViewById(R.id.a2m);
        facebookButton = rootView.findViewById(R.id.a2e);
        instagramButton = rootView.findViewById(R.id.a2f);
        whatsappButton = rootView.findViewById(R.id.a2l);
        shareButton = rootView.findViewById(R.id.a2h);
        messengerButton = rootView.findViewById(R.id.a2j);
        backButton = rootView.findViewById(R.id.je);
        doneButton = rootView.findViewById(R.id.a2i);
        nextButton = rootView.findViewById(R.id.a2d);

        previewButton = rootView.findViewById(R.id.br);
        thumbnailView = (ImageView) rootView.findViewById(R.id.rg);
        adContainer = (RelativeLayout) rootView.findViewById(R.id.un);

        // The two AdMob native wrappers sit inside adContainer; showAd adds the inflated ad layout
        // to one of them, depending on the ad kind.
        installAdView = (NativeAppInstallAdView) adContainer.findViewById(R.id.uo);
        contentAdView = (NativeContentAdView) adContainer.findViewById(R.id.up);

        youtubeButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        messengerButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        rootView.setOnClickListener(this);

        // Shows a square thumbnail from the first frame of the video
        thumbnailView.post(new VideoEditShareActivity$1(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        shareSource = new ShareSource(this, videoInfo);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (SubscribeManager.ProManager.getConfig().isSubscribeEnabled()) {
            SubscribeManager.ProManager.getLauncher().show(this);
        }
    }

    @Override
    public void onBackPressed() {
        EventDispatcher.post(new EditFinishEvent());
        if (!isNewUserGuide) {
            StatisticsReporter.report(new StatisticEvent(" c000_save_back"));
        }
        exit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventDispatcher.unregister(this);
        if (adManager != null) {
            adManager.setListener((AdManager.AdListener) null);
        }
    }

    /**
     * Runs on the main thread for each AdClickEvent and acts only when the event id equals that of
     * ads[0], the ad shown here. It then consumes the ad, reports the click with type "2" for
     * AdMob or "1" for Facebook, and hands the click to AdBinder.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdClickEvent event) {
        if (ads != null && !ads.isEmpty()) {
            AdItem adItem = ads.get(0);
            if (event.getAdId() == adItem.getAdId()) {
                adManager.consumeAd();
                StatisticEvent e = new StatisticEvent("c000_inad_share_cli");
                if (adItem.isAdMobContentAd() || adItem.isAdMobInstallAd()) {
                    e.type = "2";
                } else if (adItem.isFacebookAd()) {
                    e.type = "1";
                }
                StatisticsReporter.report(e);

                AdBinder.handleClick(this, adItem);
            }
        }
    }

    /**
     * If AdManager already has ads, they are shown now. Otherwise loading starts, and the listener
     * set right after calls showAd when the load succeeds.
     */
    private void loadAd() {
        adManager = AdManager.getInstance();
        if (!isAdEnabled()) return;

        if (adManager.isLoaded()) {
            ads = adManager.getAds();
            showAd();
        } else {
            adManager.load();
            adManager.setListener(new VideoEditShareActivity$2(this));
        }
    }

    /**
     * Shows ads[0] only, and returns early when there are no ads, ads are disabled, the ad is
     * MoPub, or it is a kind not handled below. Facebook ads go straight into adContainer with an
     * AdChoices view. AdMob install and content ads go into their wrapper, which is given the
     * asset views and the native ad.
     */
    final void showAd() {
        if (ads == null || ads.isEmpty()) return;
        if (!isAdEnabled()) return;
        AdItem adItem = ads.get(0);
        if (adItem.isMopubAd()) {
            Logger.info("VideoEditShareActivity", "拿到了mopub广告，停止展示");
            return;
        }

        adView = LayoutInflater.from(VideoEditShareActivity.this).inflate(R.layout.du, null, false);
        adImageView = (ImageView) adView.findViewById(R.id.r1);
        adMediaView = (MediaView) adView.findViewById(R.id.r2);
        iconView = (ImageView) adView.findViewById(R.id.r3);
        headlineView = (TextView) adView.findViewById(R.id.a8e);
        bodyView = (TextView) adView.findViewById(R.id.a8d);
        callToActionView = (TextView) adView.findViewById(R.id.bo);
        // Fixed call-to-action text; for ads that are not pre-rendered, AdBinder.bindCallToAction
        // below may overwrite it.
        callToActionView.setText(getResources().getString(R.string.ad_install_now));
        dismissButton = adView.findViewById(R.id.bp);
        dismissIconButton = adView.findViewById(R.id.bq);

        // Both dismiss views route to the same onClick case, which hides the ad and consumes it.
        dismissButton.setOnClickListener(this);
        dismissIconButton.setOnClickListener(this);

        adView.setVisibility(View.VISIBLE);

        if (adItem.isFacebookAd()) {
            // Clears any earlier children so the container holds only this ad view.
            adContainer.removeAllViews();
            adContainer.addView(adView);
            FrameLayout adChoicesContainer = (FrameLayout) adView.findViewById(R.id.ul);
            // Sizes the AdChoices holder to the width and height the new AdChoicesView reports,
            // then makes it visible before adding the view.
            ViewGroup.LayoutParams p = adChoicesContainer.getLayoutParams();
            AdChoicesView adChoicesView = new AdChoicesView(VideoEditShareActivity.this, adItem.getFacebookNativeAd(), true);
            p.width = adChoicesView.getLayoutParams().width;
            p.height = adChoicesView.getLayoutParams().height;
            adChoicesContainer.setLayoutParams(p);
            adChoicesContainer.setVisibility(View.VISIBLE);
            adView.findViewById(R.id.r4).setVisibility(View.VISIBLE);
            adChoicesContainer.addView(adChoicesView);
            dismissIconButton.setVisibility(View.VISIBLE);
            // With a MediaView in the layout, the Facebook ad shows its media there instead of in
            // the plain image view.
            if (adMediaView != null) {
                adImageView.setVisibility(View.GONE);
                adMediaView.setVisibility(View.VISIBLE);
            }
        } else if (adItem.isAdMobInstallAd()) {
            installAdView.addView(adView);
            installAdView.setHeadlineView(headlineView);
            installAdView.setImageView(adImageView);
            installAdView.setBodyView(bodyView);
            installAdView.setCallToActionView(callToActionView);
            installAdView.setIconView(iconView);
            installAdView.setNativeAd(adItem.getInstallAd());
            installAdView.setVisibility(View.VISIBLE);
            dismissButton.setVisibility(View.VISIBLE);
        } else if (adItem.isAdMobContentAd()) {
            contentAdView.addView(adView);
            contentAdView.setHeadlineView(headlineView);
            contentAdView.setImageView(adImageView);
            contentAdView.setBodyView(bodyView);
            contentAdView.setCallToActionView(callToActionView);
            contentAdView.setLogoView(iconView);
            contentAdView.setNativeAd(adItem.getContentAd());
            contentAdView.setVisibility(View.VISIBLE);
            dismissButton.setVisibility(View.VISIBLE);
        } else {
            Logger.info("VideoEditShareActivity", "拿到了不支持的广告，停止加载广告");
            return;
        }

        // adView was inflated with a null root, so it only has layout params once a parent has
        // added it; every branch that reaches this line added it first.
        ViewGroup.LayoutParams p = adView.getLayoutParams();
        p.width = adContainer.getLayoutParams().width;
        adView.setLayoutParams(p);

        // Pre-rendered ads skip asset binding, shown-marking and view registration, but still get
        // the show statistic and the animation below.
        if (!adItem.isMopubAd() && !adItem.isPreRenderedAd()) {
            AdBinder.bindHeadline(adItem, headlineView);
            AdBinder.bindBody(adItem, bodyView);
            AdBinder.bindCallToAction(adItem, callToActionView);
            AdBinder.bindIcon(VideoEditShareActivity.this, adItem, iconView);
            // Facebook media goes to the MediaView when one exists; every other case loads the
            // image into adImageView.
            if (adItem.isFacebookAd() && adMediaView != null) {
                adMediaView.setNativeAd(adItem.getFacebookNativeAd());
            } else {
                AdBinder.bindImage(this, adItem, adImageView);
            }
            AdBinder.markShown(adItem);
            AdBinder.registerViews(this, adItem, adItem.getAdInfo(), adView, adImageView, iconView, bodyView, headlineView, callToActionView, adMediaView);
            AdBinder.reportShown(this, adItem);
        }

        // The show statistic uses type "2" for AdMob and "1" for Facebook, the same codes as the
        // click report.
        StatisticEvent e = new StatisticEvent("f000_inad_share_show");
        if (adItem.isAdMobContentAd() || adItem.isAdMobInstallAd()) {
            e.type = "2";
        } else if (adItem.isFacebookAd()) {
            e.type = "1";
        }
        StatisticsReporter.report(e);
        // Fades the ad in over 300 ms with no delay.
        ViewAnimUtils.animateIn(adView, 300L, 0L,null);
    }

    /**
     * The preference defaults to true, so ads show when the key was never written. It is checked
     * again in showAd and onAdLoaded, so a value that changes while the load is in flight is
     * honoured.
     */
    final boolean isAdEnabled() {
        if (AppManager.getInstance().getPreferences().getBoolean("KEY_EDIT_FINISH_SHOW_AD", true)) {
            Logger.info("VideoEditShareActivity", "服务器控制显示广告，继续下一步");
            return true;
        } else {
            Logger.info("VideoEditShareActivity", "服务器控制不显示广告，停止下一步");
            return false;
        }
    }

    /**
     * Each field keeps its default (finalPath "", isNewUserGuide false, entrance null) when the
     * intent, its extras or the key is absent.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("KEY_FINAL_PATH")) {
                    finalPath = bundle.getString("KEY_FINAL_PATH", "");
                }

                if (bundle.containsKey("KEY_IS_NEW_USER_GUIDE")) {
                    isNewUserGuide = bundle.getBoolean("KEY_IS_NEW_USER_GUIDE", false);
                }

                if (bundle.containsKey("KEY_ENTRANCE")) {
                    entrance = bundle.getString("KEY_ENTRANCE");
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.a2m:
            case R.id.a2e:
            case R.id.a2f:
            case R.id.a2l:
            case R.id.a2j:
                prepareShare();
                break;
        }

        switch (view.getId()) {
            // Dismiss animates the ad out, hides the whole container and tells AdManager the ad is
            // consumed.
            case R.id.bq:
            case R.id.bp:
                ViewAnimUtils.animateOut(adView, 300L, 0L, 0, null);
                adContainer.setVisibility(View.GONE);
                adManager.consumeAd();
                break;
            case R.id.br:
                // Opens the preview on the saved file's path; the statistic is skipped during the
                // new-user guide.
                startActivity(VideoPreviewActivity.createIntent(this, videoInfo.getPath()));
                if (!isNewUserGuide) {
                    StatisticsReporter.report("c000_save_preview");
                }
                shareTracker.onPreviewClick();
                break;
            case R.id.je:
                EventDispatcher.post(new EditFinishEvent());
                if (!isNewUserGuide) {
                    StatisticsReporter.report(new StatisticEvent(" c000_save_back"));
                }
                exit();
                break;
            // When subscriptions are enabled, finishAfterSubscribe runs from the
            // VideoEditShareActivity$3 callback given to the subscription launcher; otherwise it
            // runs at once.
            case R.id.a2d:
                shareTracker.onNextClick();
                if (SubscribeManager.ProManager.getConfig().isSubscribeEnabled()) {
                    SubscribeManager.ProManager.withCallback(new VideoEditShareActivity$3(this)).show(this);
                } else {
                    finishAfterSubscribe();
                }
                break;
            case R.id.a2e:
                // Only this target is throttled, and prepareShare in the first switch has already
                // run even for a filtered tap.
                if (!clickFilter.isFastClick(view)) {
                    shareToFacebook();
                }
                break;
            case R.id.a2f:
                shareToInstagram();
                break;
            case R.id.a2h:
                shared = true;
                ShareLauncher.shareToOthers(this, videoInfo);
                break;
            // Done reports the finish statistic and leaves through exit, so unlike next it never
            // touches the rating counters.
            case R.id.a2i:
                EventDispatcher.post(new EditFinishEvent());
                if (!isNewUserGuide) {
                    ShareStats.reportFinish();
                }
                exit();
                break;
            case R.id.a2j:
                shareToMessenger();
                break;
            case R.id.a2l:
                shareToWhatsApp();
                break;
            case R.id.a2m:
                shareToYouTube();
                break;
        }
    }

    private void prepareShare() {
        shareWithTheme();
        shareTracker.onShareClick();
    }

    /**
     * Unlike exit, this reports a save, updates the rating counters and posts EditExitEvent(true)
     * instead of false. It is package-private so VideoEditShareActivity$3 can call it.
     */
    final void finishAfterSubscribe() {
        EventDispatcher.post(new EditFinishEvent());
        if (!isNewUserGuide) {
            ShareStats.reportSave(0);
        }
        updateActionCounts();
        EventDispatcher.post(new EditExitEvent(true));
        finish();
    }

    /**
     * Picks one of four counters: entrance "1" selects the shot keys and any other value selects
     * the edit keys, while shared picks share over save. A missing key reads as 0, so the first
     * call stores 1 and a stored 2 becomes 3, and RateManager is told a share or save happened. A
     * stored -1 is left as is, and no trigger is set.
     */
    private void updateActionCounts() {
        int actionCount;
        PreferenceStore store = AppManager.getInstance().getPreferences();
        if (entrance.equals("1")) {
            if (shared) {
                actionCount = store.getInt("key_shot_share_times", 0);
                if (actionCount != -1) {
                    store.putInt("key_shot_share_times", actionCount + 1);
                    RateManager.getInstance().setShareTriggered(true);
                }
            } else {
                actionCount = store.getInt("key_shot_save_times", 0);
                if (actionCount != -1) {
                    store.putInt("key_shot_save_times", actionCount + 1);
                    RateManager.getInstance().setSaveTriggered(true);
                }
            }
        } else {
            if (shared) {
                // As in the other branches, the share trigger here is set only when the counter is
                // not frozen at -1.
                actionCount = store.getInt("key_edit_share_times", 0);
                if (actionCount != -1) {
                    store.putInt("key_edit_share_times", actionCount + 1);
                    RateManager.getInstance().setShareTriggered(true);
                }
            } else {
                actionCount = store.getInt("key_edit_save_times", 0);
                if (actionCount != -1) {
                    store.putInt("key_edit_save_times", actionCount + 1);
                    RateManager.getInstance().setSaveTriggered(true);
                }
            }
        }
    }

    /**
     * Plain exit: posts EditExitEvent(false) and finishes without updating any counters.
     */
    private void exit() {
        EventDispatcher.post(new EditExitEvent(false));
        finish();
    }

    /**
     * A null ShareInfo means the app was not found, and a toast says so. Otherwise an ACTION_SEND
     * video intent carrying the share text and the UriUtils stream URI is limited to the resolved
     * package. Unlike the other targets, only the package is set, not the class, so the system
     * picks among that package's matching activities.
     */
    public void shareToInstagram() {
        ShareSource.ShareInfo shareInfo = shareSource.getInstagramInfo();
        if (shareInfo == null) {
            Toast.makeText(VideoEditShareActivity.this, getResources().getString(R.string.ins_uninstall), Toast.LENGTH_SHORT).show();
        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
            Uri uri = UriUtils.getShareUri(this, shareInfo.postBean.getPath());
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setPackage(shareInfo.resolveInfo.activityInfo.packageName);
            startActivity(shareIntent);
            if (!isNewUserGuide) {
                ShareStats.reportShare("INS");
            }
        }
    }

    /**
     * Same intent as shareToInstagram, but setClassName pins the exact resolved activity; outside
     * the guide it reports "WhatsApp".
     */
    public void shareToWhatsApp() {
        ShareSource.ShareInfo shareInfo = shareSource.getWhatsAppInfo();
        if (shareInfo == null) {
            Toast.makeText(VideoEditShareActivity.this, getResources().getString(R.string.whatsapp_uninstall), Toast.LENGTH_SHORT).show();
        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
            Uri uri = UriUtils.getShareUri(this, shareInfo.postBean.getPath());
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setPackage(shareInfo.resolveInfo.activityInfo.packageName);
            shareIntent.setClassName(shareInfo.resolveInfo.activityInfo.packageName, shareInfo.resolveInfo.activityInfo.name);
            startActivity(shareIntent);
            if (!isNewUserGuide) {
                ShareStats.reportShare("WhatsApp");
            }
        }
    }

    /**
     * Same flow as shareToWhatsApp, using the Messenger lookup, toast and statistic label.
     */
    public void shareToMessenger() {
        ShareSource.ShareInfo shareInfo = shareSource.getMessengerInfo();
        if (shareInfo == null) {
            Toast.makeText(VideoEditShareActivity.this, getResources().getString(R.string.Messenger_uninstall), Toast.LENGTH_SHORT).show();
        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
            Uri uri = UriUtils.getShareUri(this, shareInfo.postBean.getPath());
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setPackage(shareInfo.resolveInfo.activityInfo.packageName);
            shareIntent.setClassName(shareInfo.resolveInfo.activityInfo.packageName, shareInfo.resolveInfo.activityInfo.name);
            startActivity(shareIntent);
            if (!isNewUserGuide) {
                ShareStats.reportShare("Messenger");
            }
        }
    }

    /**
     * Same flow as shareToWhatsApp, using the Facebook lookup and toast; it is reached only
     * through the throttled click case.
     */
    public void shareToFacebook() {
        ShareSource.ShareInfo shareInfo = shareSource.getFacebookInfo();
        if (shareInfo == null) {
            Toast.makeText(VideoEditShareActivity.this, getResources().getString(R.string.facebook_uninstall), Toast.LENGTH_SHORT).show();
        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
            Uri uri = UriUtils.getShareUri(this, shareInfo.postBean.getPath());
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setPackage(shareInfo.resolveInfo.activityInfo.packageName);
            shareIntent.setClassName(shareInfo.resolveInfo.activityInfo.packageName, shareInfo.resolveInfo.activityInfo.name);
            startActivity(shareIntent);
            if (!isNewUserGuide) {
                ShareStats.reportShare("FB");
            }
        }
    }

    /**
     * Same flow as shareToWhatsApp, using the YouTube lookup, toast and statistic label.
     */
    public void shareToYouTube() {
        ShareSource.ShareInfo shareInfo = shareSource.getYouTubeInfo();
        if (shareInfo == null) {
            Toast.makeText(VideoEditShareActivity.this, getResources().getString(R.string.youtube_uninstall), Toast.LENGTH_SHORT).show();
        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
            Uri uri = UriUtils.getShareUri(this, shareInfo.postBean.getPath());
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setPackage(shareInfo.resolveInfo.activityInfo.packageName);
            shareIntent.setClassName(shareInfo.resolveInfo.activityInfo.packageName, shareInfo.resolveInfo.activityInfo.name);
            startActivity(shareIntent);
            if (!isNewUserGuide) {
                ShareStats.reportShare("YouTube");
            }
        }
    }

    /**
     * Sets shared before the target app is checked, so a tap on an app that is not installed still
     * counts as a share in updateActionCounts. The theme is reported only when ThemeManager has a
     * current theme.
     */
    void shareWithTheme() {
        shared = true;
        VideoThemeItemBean themeBean = ThemeManager.getInstance().getCurrentTheme();
        if (themeBean != null) {
            ShareStats.reportThemeShare(themeBean.getThemeId(), themeBean.getThemeName());
        }
    }

    /**
     * Crops the centred square on the shorter side of the video's first frame and scales it to the
     * thumbnail view's height. It runs from a post on that view, on the main thread.
     */
    static class VideoEditShareActivity$1 implements Runnable {
        final/* synthetic */ VideoEditShareActivity this$0;
    
        VideoEditShareActivity$1(final VideoEditShareActivity this$0) {
            this.this$0 = this$0;
        }
    
        @Override
        public void run() {
            final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            // Any failure, from a missing video to bitmap creation, is caught and printed, which
            // leaves the thumbnail empty.
            try {
                final String path = this.this$0.videoInfo.getPath();
                mediaMetadataRetriever.setDataSource(path);
                // Option 2 asks the retriever for the sync frame closest to time zero.
                final Bitmap frameAtTime = mediaMetadataRetriever.getFrameAtTime(0L, 2);
                // With no frame or a zero-sized one there is nothing to crop, so the thumbnail
                // stays unset.
                if (frameAtTime == null || frameAtTime.getWidth() <= 0 || frameAtTime.getHeight() <= 0) {
                    return;
                }
                final int width = frameAtTime.getWidth();
                final int height = frameAtTime.getHeight();
                final Matrix matrix = new Matrix();
                Bitmap bitmap;
                // Landscape example: a 1920x1080 frame and a view 300 high give scale 300/1080, x
                // offset (1920-1080)/2 = 420, and a 1080x1080 square scaled to 300x300.
                if (width >= height) {
                    final float scale = (float) this.this$0.thumbnailView.getHeight() / height;
                    matrix.postScale(scale, scale);
                    bitmap = Bitmap.createBitmap(frameAtTime, (width - height) / 2, 0, height, height, matrix, true);
                }
                else {
                    // Portrait example: a 720x1280 frame and a view 300 high give scale 300/720, y
                    // offset (1280-720)/2 = 280, and a 720x720 square scaled to 300x300.
                    final float scale = (float) this.this$0.thumbnailView.getHeight() / width;
                    matrix.postScale(scale, scale);
                    bitmap = Bitmap.createBitmap(frameAtTime, 0, (height - width) / 2, width, width, matrix, true);
                }
                // The source frame is recycled only when its hash code differs from that of the
                // bitmap handed to the view.
                if (frameAtTime.hashCode() != bitmap.hashCode()) {
                    frameAtTime.recycle();
                }
                this.this$0.thumbnailView.setImageBitmap(bitmap);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                // release runs on every path, inside its own try so a failure there is also only
                // printed.
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Listener that loadAd sets when ads were not yet loaded. It re-checks the enable flag because
     * the load finishes later, then fetches the ads and shows them.
     */
    static class VideoEditShareActivity$2 implements AdManager.AdListener {
        final/* synthetic */ VideoEditShareActivity this$0;
    
        VideoEditShareActivity$2(final VideoEditShareActivity this$0) {
            this.this$0 = this$0;
        }
    
        @Override
        public void onAdLoaded() {
            Logger.info("VideoEditShareActivity", "\u5e7f\u544a\u52a0\u8f7d\u6210\u529f");
            if (!this.this$0.isAdEnabled()) {
                return;
            }
            this.this$0.ads = this.this$0.adManager.getAds();
            this.this$0.showAd();
        }
    
        @Override
        public void onAdFailed() {
            Logger.info("VideoEditShareActivity", "\u5e7f\u544a\u52a0\u8f7d\u5931\u8d25");
            // adView exists only if an earlier showAd inflated it, so a failure before any ad was
            // shown changes nothing.
            if (this.this$0.adView != null) {
                this.this$0.adView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Callback the next button hands to the subscription launcher; both invoke and
     * onSubscriptionDone end in finishAfterSubscribe.
     */
    static class VideoEditShareActivity$3 implements Function0<Unit> {
        final/* synthetic */ VideoEditShareActivity this$0;
    
        VideoEditShareActivity$3(final VideoEditShareActivity this$0) {
            this.this$0 = this$0;
        }
    
        @Override
        public Unit invoke() {
            return onSubscriptionDone();
        }
    
        public Unit onSubscriptionDone() {
            this.this$0.finishAfterSubscribe();
            return null;
        }
    }
}
