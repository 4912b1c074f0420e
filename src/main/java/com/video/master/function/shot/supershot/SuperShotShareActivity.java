/*
 * Shows the finished video's thumbnail with buttons that share it to installed apps, preview it,
 * return for re-editing, or finish. The intent supplies the video path, a new-user-guide flag and
 * an entrance code. onCreate turns the path into a VideoInfo and a ShareSource, which supplies
 * per-target share info; onResume rebuilds the ShareSource. Each share method either shows a toast
 * when its info is null or sends an ACTION_SEND video intent to the resolved package. Share clicks
 * set hasShared, which the done button uses to choose which saved counter to raise. Back and
 * re-edit finish with result 100, done with 101.
 */
package com.video.master.function.shot.supershot;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.application.EventBusHelper;
import com.video.master.base.activity.BaseActivity;
import com.video.master.function.edit.bean.VideoInfo;
import com.video.master.function.edit.event.EditShareFinishEvent;
import com.video.master.function.share.ShareDialogHelper;
import com.video.master.function.share.ShareSource;
import com.video.master.function.share.ShareStatistics;
import com.video.master.preference.ABTestManager;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.utils.ClickFilter;
import com.video.master.utils.MediaUriUtils;
import com.video.master.utils.ViewAnimator;

import me.jessyan.autosize.internal.CancelAdapt;

public class SuperShotShareActivity extends BaseActivity implements View.OnClickListener, CancelAdapt {
    /**
     * Becomes true after any share button is clicked, even one that only showed a toast. It
     * decides whether done increments a share counter or a save counter.
     */
    private boolean hasShared = false;
    private ShareSource shareSource;
    private VideoInfo videoInfo;

    /**
     * Used only by the Facebook share button to ignore rapid repeated clicks.
     */
    private ClickFilter clickGuard = new ClickFilter();
    private RelativeLayout adHolder;
    private View adContainer;
    private View facebookButton;
    private View previewButton;
    private View instagramButton;
    private View tiktokButton;
    private View whatsappButton;
    private View rootView;
    private View youtubeButton;
    private View snapButton;
    private View moreButton;
    private View backButton;
    private View reEditButton;
    private View doneButton;
    private ImageView previewImage;
    /**
     * Assigned to this activity in onCreate; share methods use it for toasts, URIs and the share
     * dialog.
     */
    private Context context;
    /**
     * Defaults to empty; if it stays empty, no VideoInfo is built in onCreate.
     */
    private String finalPath = "";
    /**
     * Compared against "1" in recordShareStats, so it must be set by the intent before done is
     * clicked.
     */
    private String entrance;
    /**
     * While true, per-target share statistics and the preview and done events are not reported;
     * back-button events are skipped as well.
     */
    private boolean newUserGuide = false;
    private boolean saved = false;

    // 读取数据
    private void readIntentExtras() {
        // Each value is read only when its key is present, keeping the field defaults otherwise;
        // the keys match those written by createIntent.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("KEY_FINAL_PATH")) {
                    finalPath = bundle.getString("KEY_FINAL_PATH", "");
                }
                if (bundle.containsKey("KEY_IS_NEW_USER_GUIDE")) {
                    newUserGuide = bundle.getBoolean("KEY_IS_NEW_USER_GUIDE", false);
                }
                if (bundle.containsKey("KEY_ENTRANCE")) {
                    entrance = bundle.getString("KEY_ENTRANCE");
                }
            }
        }
    }

    public static Intent createIntent(Context context, String finalVideoPath,
                                      boolean newUserGuide, String entrance) {
        Intent intent = new Intent();
        intent.setClass(context, SuperShotShareActivity.class);
        intent.putExtra("KEY_FINAL_PATH", finalVideoPath);
        intent.putExtra("KEY_IS_NEW_USER_GUIDE", newUserGuide);
        intent.putExtra("KEY_ENTRANCE", entrance);
        return intent;
    }

    /**
     * Shared exit for the back press, the back button and re-edit: it uploads one event and
     * finishes with result code 100.
     */
    private void finishWithSave() {
        StatisticsTools.upload(new StatisticsEvent("c000_save_reshoot"));
        saved = true;
        setResult(100);
        finish();
    }

    // 界面绑定
    private void bindViews() {
        // Must run after videoInfo is set in onCreate, since the thumbnail load reads its path.
        rootView = findViewById(R.id.ly_super_shot_share_root);
        youtubeButton = rootView.findViewById(R.id.super_shot_share_youtube);
        facebookButton = rootView.findViewById(R.id.super_shot_share_facebook);
        instagramButton = rootView.findViewById(R.id.super_shot_share_ins);
        whatsappButton = rootView.findViewById(R.id.super_shot_share_whatsapp);
        moreButton = rootView.findViewById(R.id.super_shot_share_more);
        snapButton = rootView.findViewById(R.id.super_shot_share_snap);
        backButton = rootView.findViewById(R.id.super_shot_share_fragment_back_img);
        reEditButton = rootView.findViewById(R.id.super_shot_share_re_edit_text);
        doneButton = rootView.findViewById(R.id.super_shot_share_done_img);
        tiktokButton = rootView.findViewById(R.id.super_shot_share_tiktok);
        previewButton = rootView.findViewById(R.id.btn_super_shot_share_preview);
        previewImage = (ImageView) rootView.findViewById(R.id.iv_super_shot_share_preview);
        // Glide loads a thumbnail image from the video file path.
        Glide.with(this).load(videoInfo.getPath()).into(previewImage);
        adHolder = (RelativeLayout) rootView.findViewById(R.id.ly_super_shot_share_ad_holder);

        youtubeButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        tiktokButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        snapButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        reEditButton.setOnClickListener(this);
        // The root view's id matches no case in onClick, so taps on empty space reach the default
        // branch and do nothing.
        rootView.setOnClickListener(this);
    }

    /**
     * Picks one of four stored counters from the entrance and hasShared, then adds one unless the
     * stored value is -1. With entrance "1" and no share, a stored 2 becomes 3 and a missing key
     * gives 1. A stored -1 is left as it is.
     */
    private void recordShareStats() {
        ABTestManager abTestManager = AppCore.getInstance().getPrefs();
        if (entrance.equals("1")) {
            if (hasShared) {
                int shareTimes = abTestManager.getInt("key_shot_share_times", 0);
                if (shareTimes != -1) {
                    shareTimes += 1;
                    // saveIntNow writes the incremented value straight back under the same key.
                    abTestManager.saveIntNow("key_shot_share_times", shareTimes);
                }
            } else {
                int saveTimes = abTestManager.getInt("key_shot_save_times", 0);
                if (saveTimes != -1) {
                    saveTimes += 1;
                    abTestManager.saveIntNow("key_shot_save_times", saveTimes);
                }
            }
        } else {
            if (hasShared) {
                int shareTimes = abTestManager.getInt("key_edit_share_times", 0);
                if (shareTimes != -1) {
                    shareTimes += 1;
                    abTestManager.saveIntNow("key_edit_share_times", shareTimes);
                }
            } else {
                int saveTimes = abTestManager.getInt("key_edit_save_times", 0);
                if (saveTimes != -1) {
                    saveTimes += 1;
                    abTestManager.saveIntNow("key_edit_save_times", saveTimes);
                }
            }
        }
    }

    /**
     * The URI comes back asynchronously, so the intent is finished and started only in onSuccess.
     */
    private void shareToTikTok() {
        ShareSource.ShareInfo info = shareSource.getTikTokShareInfo();
        if (info == null) {
            // 没有安装
            Toast.makeText(this, getResources().getString(R.string.tiktok_uninstall), Toast.LENGTH_SHORT).show();
        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
            // Looking up the content URI asynchronously here differs from the other share methods,
            // which call getUriForPath directly.
            MediaUriUtils.queryUriForPath(this, info.postBean.getPath(), new MediaUriUtils.UriCallback() {
                @Override
                public void onFailed() {
                    // When the lookup fails, it falls back to the synchronous URI for the path and
                    // reuses the success branch, so the intent is still sent.
                    onSuccess(MediaUriUtils.getUriForPath(context, info.postBean.getPath()));
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Uri uri) {
                    // Read and write grants let the receiving app open the content URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.setPackage(info.resolveInfo.activityInfo.packageName);
                    // Package and class name together pin the intent to the resolved activity, and
                    // the chooser wraps it.
                    shareIntent.setClassName(info.resolveInfo.activityInfo.packageName, info.resolveInfo.activityInfo.name);
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_text)));
                    if (!newUserGuide) {
                        // Reported after the share is started, and only outside the new-user
                        // guide.
                        ShareStatistics.reportSaveShareDetail("TikTok", "2");
                    }
                }
            });
        }
    }


    public void shareToFacebook() {
        ShareSource.ShareInfo info = shareSource.getFacebookShareInfo();
        if (info == null) {
            // 没有安装
            Toast.makeText(context, getResources().getString(R.string.facebook_uninstall), Toast.LENGTH_SHORT).show();
        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
            // A content URI for the path, taken synchronously, goes in EXTRA_STREAM.
            Uri contentUri = MediaUriUtils.getUriForPath(context, info.postBean.getPath());
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Package plus class name targets exactly the activity in the share info, so no other
            // app is offered.
            shareIntent.setPackage(info.resolveInfo.activityInfo.packageName);
            shareIntent.setClassName(info.resolveInfo.activityInfo.packageName, info.resolveInfo.activityInfo.name);
            // Started directly without a chooser; FLAG_ACTIVITY_NEW_TASK opens the target in its
            // own task.
            startActivity(shareIntent);
            if (!newUserGuide) {
                ShareStatistics.reportSaveShareDetail("FB", "2");
            }
        }
    }

    public void shareToInstagram() {
        ShareSource.ShareInfo info = shareSource.getInstagramShareInfo();
        if (info == null) {
            // 没有安装
            Toast.makeText(context, getResources().getString(R.string.ins_uninstall), Toast.LENGTH_SHORT).show();
        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
            Uri contentUri = MediaUriUtils.getUriForPath(context, info.postBean.getPath());
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only the package is set here, not the class name, so any matching activity in that
            // package may receive the intent.
            shareIntent.setPackage(info.resolveInfo.activityInfo.packageName);
            startActivity(shareIntent);
            if (!newUserGuide) {
                ShareStatistics.reportSaveShareDetail("INS", "2");
            }
        }
    }

    /**
     * Called from the click on super_shot_share_snap in onClick.
     */
    public void shareToMessenger() {
        ShareSource.ShareInfo info = shareSource.getMessengerShareInfo();
        if (info == null) {
            // 没有安装
            Toast.makeText(context, getResources().getString(R.string.Messenger_uninstall), Toast.LENGTH_SHORT).show();
        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
            Uri contentUri = MediaUriUtils.getUriForPath(context, info.postBean.getPath());
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setPackage(info.resolveInfo.activityInfo.packageName);
            // Like the other direct share methods, this pins the intent to the resolved package
            // and activity before starting it without a chooser.
            shareIntent.setClassName(info.resolveInfo.activityInfo.packageName, info.resolveInfo.activityInfo.name);
            startActivity(shareIntent);
            if (!newUserGuide) {
                ShareStatistics.reportSaveShareDetail("Messenger", "2");
            }
        }
    }

    public void shareToWhatsApp() {
        ShareSource.ShareInfo info = shareSource.getWhatsAppShareInfo();
        if (info == null) {
            // 没有安装
            Toast.makeText(context, getResources().getString(R.string.whatsapp_uninstall), Toast.LENGTH_SHORT).show();
        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
            Uri contentUri = MediaUriUtils.getUriForPath(context, info.postBean.getPath());
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setPackage(info.resolveInfo.activityInfo.packageName);
            // Like the other direct share methods, this targets the exact resolved activity.
            shareIntent.setClassName(info.resolveInfo.activityInfo.packageName, info.resolveInfo.activityInfo.name);
            startActivity(shareIntent);
            if (!newUserGuide) {
                ShareStatistics.reportSaveShareDetail("WhatsApp", "2");
            }
        }
    }

    public void shareToYouTube() {
        ShareSource.ShareInfo info = shareSource.getYouTubeShareInfo();
        if (info == null) {
            // 没有安装
            Toast.makeText(context, getResources().getString(R.string.youtube_uninstall), Toast.LENGTH_SHORT).show();
        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
            Uri contentUri = MediaUriUtils.getUriForPath(context, info.postBean.getPath());
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setPackage(info.resolveInfo.activityInfo.packageName);
            // Like the other direct share methods, this targets the exact resolved activity.
            shareIntent.setClassName(info.resolveInfo.activityInfo.packageName, info.resolveInfo.activityInfo.name);
            startActivity(shareIntent);
            if (!newUserGuide) {
                ShareStatistics.reportSaveShareDetail("YouTube", "2");
            }
        }
    }

    /**
     * Called right after each share method returns, whether or not the intent was sent.
     */
    void markShared() {
        hasShared = true;
    }

    @Override
    public void onBackPressed() {
        if (!newUserGuide) {
            // Uses position "2" for the system back key, while the on-screen back button sends
            // position "1".
            StatisticsEvent event = new StatisticsEvent(" c000_save_back");
            event.position = (String.valueOf(2));
            StatisticsTools.upload(event);
        }
        // Back always ends through finishWithSave, so the result is 100 in place of the default
        // back behaviour.
        finishWithSave();
    }

    @Override
    public void onClick(View v) {
        // Only the done branch calls recordShareStats, so counters change only when the user
        // finishes through done.
        switch (v.getId()) {
            case R.id.super_shot_share_done_img:
                if (!newUserGuide) {
                    ShareStatistics.reportSaveDone("2");
                }
                recordShareStats();
                // Posts a finish event and returns result 101, so callers can tell done apart from
                // back or re-edit, which return 100.
                EventBusHelper.postEvent(new EditShareFinishEvent(true));
                setResult(101);
                finish();
                break;
            case R.id.super_shot_share_re_edit_text:
                finishWithSave();
                break;
            case R.id.super_shot_share_facebook:
                //防止连续点击
                if (!clickGuard.isFastClick(v)) {
                    shareToFacebook();
                    markShared();
                }
                break;
            case R.id.super_shot_share_ins:
                shareToInstagram();
                markShared();
                break;
            case R.id.super_shot_share_tiktok:
                shareToTikTok();
                markShared();
                break;
            case R.id.super_shot_share_whatsapp:
                shareToWhatsApp();
                markShared();
                break;
            case R.id.super_shot_share_snap:
                shareToMessenger();
                markShared();
                break;
            case R.id.super_shot_share_youtube:
                shareToYouTube();
                markShared();
                break;

            case R.id.super_shot_share_more:
                // Marks the video as shared before the dialog opens, whether or not anything is
                // picked in it.
                hasShared = true;
                ShareDialogHelper.show((Activity) context, videoInfo);
                break;
            case R.id.super_shot_share_fragment_back_img:
                if (!newUserGuide) {
                    StatisticsEvent event = new StatisticsEvent(" c000_save_back");
                    event.position = (String.valueOf(1));
                    StatisticsTools.upload(event);
                }
                finishWithSave();
                break;
            case R.id.btn_super_shot_share_preview:
                // Opens the preview screen for the same video path; this activity stays
                // underneath.
                startActivity(SuperShotPreviewActivity.createIntent(context, videoInfo.getPath()));
                if (!newUserGuide) {
                    StatisticsTools.uploadEventExtra("c000_save_preview", "2");
                }
                break;
            case R.id.btn_edit_share_close:
                // Both ad close ids run the same code: animate the ad container out over 300 ms
                // and hide its holder.
                ViewAnimator.animateOut(adContainer, 300L, null);
                adHolder.setVisibility(View.GONE);
                break;
            case R.id.btn_edit_share_close_right:
                ViewAnimator.animateOut(adContainer, 300L, null);
                adHolder.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_activity_super_shot_share);
        context = this;
        // Puts the share text on the clipboard as plain text, using it as both label and content.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getResources().getString(R.string.share_text), getResources().getString(R.string.share_text));
        clipboard.setPrimaryClip(clip);

        readIntentExtras();
        // videoInfo stays null on an empty path, and both ShareSource and bindViews are handed
        // that value.
        if (!TextUtils.isEmpty(finalPath)) {
            videoInfo = new VideoInfo(finalPath);
        }

        // Must come before bindViews so a share can run as soon as the buttons respond.
        shareSource = new ShareSource(this, videoInfo);
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new ShareSource is built on every resume, so lookups done at construction are
        // repeated. On first start, it replaces the one built moments earlier in onCreate.
        shareSource = new ShareSource(this, videoInfo);
    }
}
