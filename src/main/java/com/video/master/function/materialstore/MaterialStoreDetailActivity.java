/*
 * Shows the detail page for one magic or sticker material and drives the single action button that
 * downloads it, unlocks it or opens it in the editor. The bean comes from intent extras or a saved
 * bundle, and bindData fills the title, description, preview images and cover. For a magic
 * material it also plays a muted local preview mp4, first downloading it with progress when it is
 * missing or paused. The button state comes from subscription rules, purchase state and download
 * state. Download progress, material switches, reward unlocks and share completion arrive as
 * EventBus events, which update the button, rebind the page or finish it.
 */
package com.video.master.function.materialstore;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.library.gppay.PayFacade;
import com.library.gppay.bean.PurchaseState;
import com.video.adsdk.util.AdKit;
import com.video.master.R;
import com.video.master.ad.data.RewardItem2;
import com.video.master.application.EventBusHelper;
import com.video.master.application.ThreadUtils;
import com.video.master.application.WowApplication;
import com.video.master.av.play.AspectFrameLayout;
import com.video.master.base.activity.BaseActivity;
import com.video.master.event.RewardGuideCloseEvent;
import com.video.master.function.WowFunction;
import com.video.master.function.edit.GlobalRewardInnerAdManager;
import com.video.master.function.edit.event.EditShareFinishEvent;
import com.video.master.function.edit.view.SpecifiedTextView;
import com.video.master.function.materialstore.event.MaterialDownloadEvent;
import com.video.master.function.materialstore.event.MaterialSelectEvent;
import com.video.master.function.materialstore.manager.MaterialStoreManager;
import com.video.master.function.materialstore.manager.StickerMaterialManager;
import com.video.master.function.materialstore.materialmodel.bean.MagicMaterialBean;
import com.video.master.function.materialstore.materialmodel.bean.StickerMaterialBean;
import com.video.master.function.materialstore.stats.ShopReport;
import com.video.master.function.materialstore.viewdefine.DownloadProgress;
import com.video.master.function.materialstore.widget.MPlayerException;
import com.video.master.function.materialstore.widget.MaterialPlayer;
import com.video.master.function.materialstore.widget.PlayerController;
import com.video.master.function.materialstore.widget.SurfaceCallback;
import com.video.master.function.materialstore.widget.SurfaceViewWrapper;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.reward.unlock.RewardGate;
import com.video.master.subscribe.data.SubscribeEntrance;
import com.video.master.subscribe.data.SubscribeProductIds;
import com.video.master.subscribe.model.RewardHolder;
import com.video.master.subscribe.opp.OppInfo;
import com.video.master.subscribe.opp.SubscribeOppManager;
import com.video.master.subscribe.ui.SubscribeActivity;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.MediaUtil;
import com.video.master.utils.StoragePaths;
import com.video.master.utils.ToastUtils2;
import com.video.master.utils.ViewAnimator;
import com.video.master.utils.clientinfo.NetworkUtils2;
import com.video.master.utils.log.DebugLog;
import com.video.master.wowhttp.MaterialDownloadState;
import com.video.master.wowhttp.ProgressCallback;
import com.video.master.wowhttp.WowHttpDownloadTask;
import com.video.master.wowhttp.WowHttpDownloader;
import com.video.master.wowhttp.bean.WowHttpModuleResBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Button clicks come through onClick, which the back image, play image and download button all
 * share. The magic bean is tested before the sticker bean everywhere, so when both are set the
 * magic bean decides the behaviour.
 */
public class MaterialStoreDetailActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout contentLayout;
    private ImageView backImage;
    private ImageView playImage;
    private SpecifiedTextView titleView;
    private TextView contentText;
    private MaterialPlayer player;
    private DownloadProgress downloadProgressView;
    private MagicMaterialBean magicBean;
    private AspectFrameLayout aspectLayout;
    /**
     * When false, bindData hides extraLayout. onClick also reads it to choose the magic-paint
     * subscribe entrance over the sticker entrance.
     */
    private boolean isFromMagic;
    private ImageView holderImage;
    private View extraLayout;
    private boolean isFromEdit;
    /**
     * Seeded from the extra_downloading and extra_progress extras and kept current by
     * MaterialDownloadEvent. When the page is rebound, the button is restored from these values if
     * the material is not yet downloaded.
     */
    private boolean isDownloading;
    private float downloadProgress;
    private SurfaceView surfaceView;
    private StickerMaterialBean stickerBean;
    /**
     * Read only from the extra_from_home extra, which neither start nor startForResult puts, so it
     * stays false when launched through them. It turns into source value 2 (home) or 1 in the P2
     * reports.
     */
    private boolean isFromHome;
    private MaterialProgressRoundButton downloadButton;

    public MaterialStoreDetailActivity() {
        // Opportunity entries for both subscribe entrances; the instances are not kept
        new OppInfo(SubscribeEntrance.VIDEO_EDIT_STICKER);
        new OppInfo(SubscribeEntrance.VIDEO_EDIT_MAGIC_PAINT);
    }

    /**
     * Static and holding only a weak reference, so an unfinished download does not keep a finished
     * activity reachable. Each callback is dropped once the activity has been collected.
     */
    private static class DownloadListener implements ProgressCallback {
        WeakReference<MaterialStoreDetailActivity> activityRef;
        /**
         * Forwarded to onDownloadFailed, which shows this URL in the holder image when the video
         * cannot be fetched.
         */
        String coverUrl;

        DownloadListener(WeakReference<MaterialStoreDetailActivity> activityRef, String coverUrl) {
            this.activityRef = activityRef;
            this.coverUrl = coverUrl;
        }

        @Override
        public void onStart() {
            if (this.activityRef.get() != null) {
                this.activityRef.get().showDownloadProgress();
            }
        }

        @Override
        public void onFailed(int errorCode) {
            if (this.activityRef.get() != null) {
                this.activityRef.get().onDownloadFailed(errorCode, this.coverUrl);
            }
        }

        @Override
        public void onProgress(float progress) {
            if (this.activityRef.get() != null) {
                this.activityRef.get().onDownloadProgress(progress);
            }
        }

        @Override
        public void onDownloaded(long size) {
            if (this.activityRef.get() != null) {
                this.activityRef.get().onDownloadSuccess(size);
            }
        }

        /**
         * Only logs. The download button and progress view are not changed here.
         */
        @Override
        public void onFinish() {
            if (this.activityRef.get() != null) {
                DebugLog.info("MaterialStoreDetailActivity", "video pause download");
            }
        }
    }

    /**
     * Marks the button finished for built-in stickers or ones already on disk, and otherwise
     * restores an in-flight download's progress. The disk check uses the key "id/id", matching
     * startDownload, which unpacks into the sticker dir under the id folder. Example: id 42 gives
     * "42/42". The P2 report sends "2" only in the two finished cases, so a sticker still
     * downloading reports "1".
     */
    private void updateStickerDownloadState() {
        if (this.stickerBean.isInnerSticker()) {
            this.downloadButton.showFinished();
            ShopReport.logStickerP2(this.stickerBean.getName(), this.stickerBean.getId(), this.isFromHome ? 2 : 1, "2");
        } else if (StickerMaterialManager.getInstance().isDownloaded(this.stickerBean.getId() + File.separator + this.stickerBean.getId())) {
            this.downloadButton.showFinished();
            ShopReport.logStickerP2(this.stickerBean.getName(), this.stickerBean.getId(), this.isFromHome ? 2 : 1, "2");
        } else {
            if (this.isDownloading) {
                this.downloadButton.showDownloading();
                this.downloadButton.setProgress(this.downloadProgress);
            }
            ShopReport.logStickerP2(this.stickerBean.getName(), this.stickerBean.getId(), this.isFromHome ? 2 : 1, "1");
        }
    }

    /**
     * Must run before bindData, which writes into these views. The play image starts fully
     * transparent because its alpha doubles as the paused indicator that togglePlayback flips.
     */
    private void initViews() {
        this.contentLayout = (LinearLayout) findViewById(R.id.shop_detail_contentview);
        this.downloadButton = (MaterialProgressRoundButton) findViewById(R.id.scroll_shop_download_button);
        this.holderImage = (ImageView) findViewById(R.id.shop_detail_holder_img);
        this.backImage = (ImageView) findViewById(R.id.shop_detail_back_img);
        this.playImage = (ImageView) findViewById(R.id.shop_detail_play_img);
        this.titleView = (SpecifiedTextView) findViewById(R.id.shop_detail_content_title);
        this.contentText = (TextView) findViewById(R.id.shop_detail_content);
        this.aspectLayout = (AspectFrameLayout) findViewById(R.id.shop_detail_aspect_layout);
        this.surfaceView = (SurfaceView) findViewById(R.id.shop_detail_surfaceview);
        this.downloadProgressView = (DownloadProgress) findViewById(R.id.shop_detail_download_progress);
        this.extraLayout = findViewById(R.id.shop_detail_extra_layout);
        this.playImage.setAlpha(0.0f);
        bindClickListeners();
    }

    /**
     * True only when the material needs a subscription and the purchase query reports NotPurchase.
     * Any other purchase state lets the user through.
     */
    private boolean needsPurchase() {
        return isSubscribeRequired() && PayFacade.getPurchaseQuery().getPurchaseState() == PurchaseState.NotPurchase;
    }

    /**
     * With no bean, the default is true. A magic material requires a subscription if its id is in
     * promoProductIds or it is not free. A sticker requires one only if its id is in
     * festivalProductIds, so sticker id 7 outside that set returns false. A Free purchase state
     * overrides everything to false.
     */
    private boolean isSubscribeRequired() {
        boolean isSubscribe = true;
        MagicMaterialBean magicMaterialBean = this.magicBean;
        if (magicMaterialBean != null) {
            isSubscribe = SubscribeProductIds.promoProductIds.contains(String.valueOf(magicMaterialBean.getId())) ||
                    !this.magicBean.isFree();
        } else {
            StickerMaterialBean stickerBean = this.stickerBean;
            if (stickerBean != null) {
                isSubscribe = SubscribeProductIds.festivalProductIds.contains(String.valueOf(stickerBean.getId()));
            }
        }
        if (!isSubscribe || PayFacade.getPurchaseQuery().getPurchaseState() == PurchaseState.Free) {
            return false;
        }
        return true;
    }

    /**
     * Sizes the view to the screen width minus 24dp and keeps the bitmap's aspect ratio with
     * integer math. Example: a 1080px screen at density 3 gives 1080 - 72 = 1008px, and a 500x250
     * bitmap then gets height 250*1008/500 = 504. The cast relies on addPreviewImages adding the
     * view with LinearLayout.LayoutParams.
     */
    private void loadImage(final String url, final ImageView view) {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.ic_material_detail_holder);
        Glide.with(WowApplication.getApplication()).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull final Bitmap resource,
                    @Nullable Transition<? super Bitmap> transition) {
                final LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                imageLayoutParams.width = DensityUtils.getScreenWidth(MaterialStoreDetailActivity.this) - DensityUtils.dpToPx(MaterialStoreDetailActivity.this, 24.0f);
                imageLayoutParams.height = (resource.getHeight() * imageLayoutParams.width) / resource.getWidth();
                view.setLayoutParams(imageLayoutParams);
                // The bitmap is set in onAnimationStart so it appears when the view's animation
                // begins, not before the resize is applied.
                ViewAnimator.animate(view, 300, 0, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        view.setImageBitmap(resource);
                    }
                });
            }
        });
    }

    /**
     * Decodes the GIF once to read its first frame and get the display size, using the same width
     * rule as loadImage. It then hands the decoded drawable back to Glide with override so the
     * view shows it at that size. Example: a 400x300 first frame at width 1008 gives height 756.
     */
    private void loadGifImage(String url, final ImageView itemImage) {
        Glide.with(WowApplication.getApplication()).asGif().load(url).into(new SimpleTarget<GifDrawable>() {
            @Override
            public void onResourceReady(@NonNull GifDrawable resource,
                    @Nullable Transition<? super GifDrawable> transition) {
                int coverWidth = DensityUtils.getScreenWidth(MaterialStoreDetailActivity.this) - DensityUtils.dpToPx(MaterialStoreDetailActivity.this, 24.0f);
                int coverHeight = (resource.getFirstFrame().getHeight() * coverWidth) / resource.getFirstFrame().getWidth();
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.ic_material_detail_holder);
                options.override(coverWidth, coverHeight);
                Glide.with(WowApplication.getApplication()).load(resource).apply(options).into(itemImage);
            }
        });
    }

    /**
     * Acts only for magic materials, since only they download a preview video. Image loading and
     * view changes are posted to the main thread. The fallback URL is the cached preview or cover
     * chosen in loadMagicVideo, so the page still shows a still image.
     */
    private void onDownloadFailed(int errorCode, final String videoUrl) {
        DebugLog.info("MaterialStoreDetailActivity", "download failure");
        if (this.magicBean != null) {
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    RequestOptions options = new RequestOptions();
                    options.diskCacheStrategy(DiskCacheStrategy.ALL);
                    options.fitCenter();
                    Glide.with(WowApplication.getApplication()).load(videoUrl).apply(options).into(MaterialStoreDetailActivity.this.holderImage);
                    MaterialStoreDetailActivity.this.downloadProgressView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * centerInside keeps the whole image visible inside the holder. DiskCacheStrategy.ALL lets
     * later opens of the same cover come from disk.
     */
    private void loadCoverImage(ImageView holderImage, String videoUrl) {
        RequestOptions options = new RequestOptions();
        options.centerInside();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(WowApplication.getApplication()).load(videoUrl).apply(options).into(holderImage);
    }

    private void showDownloadProgress() {
        this.downloadProgressView.setVisibility(View.VISIBLE);
    }

    /**
     * The value passed in is the size handed to DownloadListener.onDownloaded, and it is reported
     * as the third field of the loaded log.
     */
    private void onDownloadSuccess(long firstLoadTime) {
        if (!(this.magicBean == null || this.magicBean.getName() == null)) {
            ShopReport.logMagicVideoLoaded(this.magicBean.getName(), String.valueOf(this.magicBean.getId()), String.valueOf(firstLoadTime));
        }
        DebugLog.info("MaterialStoreDetailActivity", "download success");
        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    MaterialStoreDetailActivity.this.holderImage.setVisibility(View.GONE);
                    MaterialStoreDetailActivity.this.downloadProgressView.setVisibility(View.GONE);
                    // This path is the same one startVideoDownload saves to (magic dir + category
                    // + separator + id + ".mp4"), so the freshly written file is what gets probed
                    // and played.
                    MediaUtil.VideoInfo info = MediaUtil.getVideoInfo(StoragePaths.getMagicDir() + MaterialStoreDetailActivity.this.magicBean.getCategory() + File.separator + MaterialStoreDetailActivity.this.magicBean.getId() + ".mp4");
                    MaterialStoreDetailActivity.this.aspectLayout.setAutoFit(true);
                    // Width over height as a double. Example: a 720x1280 video gives 0.5625, which
                    // the auto-fit layout uses to size the surface.
                    MaterialStoreDetailActivity.this.aspectLayout.setAspectRatio(((double) info.getWidth()) / ((double) info.getHeight()));
                    ViewAnimator.animate(MaterialStoreDetailActivity.this.aspectLayout, 300, 0, null);
                    if (MaterialStoreDetailActivity.this.player != null) {
                        MaterialStoreDetailActivity.this.player.setDataSource(info.getPath());
                        MaterialStoreDetailActivity.this.player.start();
                    }
                } catch (MPlayerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts to the main thread before touching the progress view, because download callbacks are
     * not assumed to arrive on it.
     */
    private void onDownloadProgress(final float progress) {
        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                MaterialStoreDetailActivity.this.downloadProgressView.setProgress(progress);
                DebugLog.info("MaterialStoreDetailActivity", "video downloadprogress = " + progress);
            }
        });
    }

    /**
     * Returns without doing anything when neither bean is set, or when a downloadable
     * (non-built-in) material has no material URL. Without network it only shows a toast.
     * Otherwise the button switches to downloading at once, and the real progress comes back
     * through MaterialDownloadEvent. Magic zips go to magic dir/category as "id.zip", and sticker
     * zips go to sticker dir/id as "id.zip".
     */
    private void startDownload() {
        if (this.magicBean != null || this.stickerBean != null) {
            if (this.magicBean != null && !this.magicBean.isInnerMagic() && this.magicBean.getMaterialUrl() == null) {
                return;
            }
            if (this.stickerBean == null || this.stickerBean.isInnerSticker() || this.stickerBean.getMaterialUrl() != null) {
                if (NetworkUtils2.isNetworkAvailable(this)) {
                    this.downloadButton.showDownloading();
                    if (this.magicBean != null) {
                        ShopReport.logMagicDown(this.magicBean.getName(), this.magicBean.getId());
                        MaterialStoreManager.getInstance().download(this.magicBean.getMaterialUrl(), StoragePaths.getMagicDir() + this.magicBean.getCategory(), this.magicBean.getId() + ".zip", this.magicBean.getId(), this.magicBean.getName(), "3");
                    } else {
                        ShopReport.logStickerDown(this.stickerBean.getName(), this.stickerBean.getId());
                        StickerMaterialManager.getInstance().download(this.stickerBean.getMaterialUrl(), StoragePaths.getStickerDir() + this.stickerBean.getId(), this.stickerBean.getId() + ".zip", this.stickerBean.getId());
                    }
                    return;
                }
                ToastUtils2.show(this, getResources().getString(R.string.network_unavailable));
            }
        }
    }

    /**
     * Only the magic bean's own video URL is downloaded. The videoUrl argument is just the
     * fallback image for failures. If the downloader already knows the URL as downloadable, the
     * existing download is resumed with a new listener. Otherwise a new task saves "id.mp4" into
     * magic dir/category with no unzip step, and that path is what loadMagicVideo and
     * onDownloadSuccess read.
     */
    private void startVideoDownload(String videoUrl) {
        if (this.magicBean != null && this.magicBean.getVideoUrl() != null) {
            DownloadListener listener = new DownloadListener(new WeakReference<>(this), videoUrl);
            if (WowHttpDownloader.isDownloadable(this.magicBean.getVideoUrl())) {
                DebugLog.info("MaterialStoreDetailActivity", "continue download video");
                WowHttpDownloader.downloadWithListener(this.magicBean.getVideoUrl(), false, listener);
                return;
            }
            DebugLog.info("MaterialStoreDetailActivity", "start download video");
            WowHttpDownloadTask.TaskBuilder taskBuilder = new WowHttpDownloadTask.TaskBuilder();
            taskBuilder.setUrl(this.magicBean.getVideoUrl());
            taskBuilder.setSaveFolder(StoragePaths.getMagicDir() + this.magicBean.getCategory());
            taskBuilder.setFileName(this.magicBean.getId() + ".mp4");
            taskBuilder.setNeedUnzip(false);
            taskBuilder.setFunction(WowFunction.Magic);
            taskBuilder.setGoDownloadListener(listener);
            WowHttpDownloader.downloadMp4(taskBuilder.build());
        }
    }

    /**
     * Launches the page from the editor: the bean goes under the magic or sticker key chosen by
     * isMagic, and extra_from_edit is always true. With that flag set, a finished download in
     * onEvent closes the page. A null bean only logs and returns.
     */
    public static void start(Activity activity, WowHttpModuleResBean<WowHttpResourceBean> bean, boolean isMagic) {
        if (bean == null) {
            DebugLog.error("MaterialStoreDetailActivity", "传入的bean未空，不做跳转");
            return;
        }
        Intent start = new Intent(activity, MaterialStoreDetailActivity.class);
        start.putExtra(isMagic ? "extra_magic_bean" : "extra_sticker_bean", bean);
        start.putExtra("extra_from_magic", isMagic);
        start.putExtra("extra_from_edit", true);
        activity.startActivity(start);
    }

    /**
     * Does nothing for a null activity. A null bean falls back to the first material in the
     * matching manager's list and stays null if that list is empty or null. Progress and
     * downloading state are forwarded so the button can resume showing an ongoing download.
     * Launches with request code 171 and does not set extra_from_edit.
     */
    public static void startForResult(Activity activity, WowHttpModuleResBean<WowHttpResourceBean> bean, boolean isMagic, float progress, boolean isDownloading, boolean isShowEntryAd) {
        if (activity != null) {
            Intent start = new Intent(activity, MaterialStoreDetailActivity.class);
            if (bean == null) {
                if (isMagic) {
                    if (!(MaterialStoreManager.getInstance().getMaterials() == null || MaterialStoreManager.getInstance().getMaterials().size() == 0)) {
                        bean = (WowHttpModuleResBean) MaterialStoreManager.getInstance().getMaterials().get(0);
                    }
                } else if (!(StickerMaterialManager.getInstance().getMaterials() == null || StickerMaterialManager.getInstance().getMaterials().size() == 0)) {
                    bean = (WowHttpModuleResBean) StickerMaterialManager.getInstance().getMaterials().get(0);
                }
            }
            DebugLog.debug("devlog", String.valueOf(bean));
            start.putExtra(isMagic ? "extra_magic_bean" : "extra_sticker_bean", bean);
            start.putExtra("EXTRA_NEED_SHOW_AD", isShowEntryAd);
            start.putExtra("extra_from_magic", isMagic);
            start.putExtra("extra_progress", progress);
            start.putExtra("extra_downloading", isDownloading);
            activity.startActivityForResult(start, 171);
        }
    }

    /**
     * Reports the back action, sets result code 173 and finishes. The remaining steps still run
     * because finish only schedules the close. The video download is paused only when the local
     * mp4 already has a nonzero duration. The player is then stopped, released and nulled so
     * onDestroy does not release it twice.
     */
    private void closeDetail() {
        if (this.magicBean != null) {
            ShopReport.logMagicBack(this.magicBean.getName(), this.magicBean.getId());
        } else if (!(this.stickerBean == null || this.stickerBean.getName() == null)) {
            ShopReport.logStickerBack(this.stickerBean.getName(), this.stickerBean.getId());
        }
        setResult(173);
        finish();
        if (this.magicBean != null && this.magicBean.getVideoUrl() != null && MediaUtil.retrieveDurationFromPath(StoragePaths.getMagicDir() + this.magicBean.getCategory() + File.separator + this.magicBean.getId() + ".mp4") != 0) {
            DebugLog.info("MaterialStoreDetailActivity", "pause download video");
            WowHttpDownloader.pauseDownload(this.magicBean.getVideoUrl());
        }
        if (this.player != null) {
            this.player.stop();
            this.player.release();
            this.player = null;
        }
    }

    /**
     * Does nothing when there is no player. The play image becomes opaque while paused and
     * transparent while playing.
     */
    private void togglePlayback() {
        if (this.player != null) {
            if (this.player.isPlaying()) {
                this.player.pause();
                this.playImage.setAlpha(1.0f);
            } else {
                this.player.onResume();
                this.playImage.setAlpha(0.0f);
            }
        }
    }

    /**
     * Each call builds a fresh muted player bound to the page's SurfaceView. When the surface is
     * destroyed, the callback rewinds to 0 and resumes, so playback starts over from the
     * beginning.
     */
    @NonNull
    private MaterialPlayer createPlayer() {
        MaterialPlayer player = new MaterialPlayer();
        player.setSurface(new SurfaceViewWrapper(this.surfaceView));
        player.setMuted(true);
        player.setCallback(new SurfaceCallback() {
            @Override
            public void onSurfaceCreated(PlayerController controller) {
            }

            @Override
            public void onSurfaceChanged(PlayerController controller) {
            }

            @Override
            public void onSurfaceDestroyed(PlayerController controller) {
                controller.seekTo(0);
                controller.onResume();
            }
        });
        return player;
    }

    /**
     * A null bundle leaves every field as it was. Keys that are absent read as null, false or
     * 0.0f.
     */
    private void readArguments(@Nullable Bundle bundle) {
        if (bundle != null) {
            this.magicBean = (MagicMaterialBean) bundle.getParcelable("extra_magic_bean");
            this.stickerBean = (StickerMaterialBean) bundle.getParcelable("extra_sticker_bean");
            this.isFromMagic = bundle.getBoolean("extra_from_magic");
            this.isFromHome = bundle.getBoolean("extra_from_home");
            this.isFromEdit = bundle.getBoolean("extra_from_edit");
            this.downloadProgress = bundle.getFloat("extra_progress");
            this.isDownloading = bundle.getBoolean("extra_downloading");
        }
    }

    /**
     * Reports the use action and opens the video list with entrance 2, the material id and whether
     * it is magic. When magicBean is null, the sticker bean is dereferenced.
     */
    private void openEditList() {
        if (this.magicBean != null) {
            ShopReport.logMagicUse(this.magicBean.getName(), this.magicBean.getId());
        } else {
            ShopReport.logStickerUse(this.stickerBean.getName(), this.stickerBean.getId());
        }
        Intent intent = VideoListFragmentActivity.buildDefaultIntent(this, MaterialStoreDetailActivity.class.getName());
        intent.putExtra("go_through_entrance", 2);
        intent.putExtra("material_id", (this.magicBean == null ? this.stickerBean : this.magicBean).getId());
        intent.putExtra("is_magic", this.magicBean != null);
        startActivity(intent);
    }

    /**
     * When a bean is already set, as after MaterialSelectEvent, no arguments are read. Otherwise
     * savedInstanceState is preferred, then the intent extras. If still no bean is found, it
     * returns before creating a player and the button keeps its layout state. Any previous player
     * is stopped and released before a new one replaces it, since this can run again for a new
     * material.
     */
    private void bindData(Bundle savedInstanceState) {
        Bundle outBundle = savedInstanceState;
        if (this.magicBean == null && this.stickerBean == null) {
            if (savedInstanceState == null) {
                if (getIntent() != null) {
                    outBundle = getIntent().getExtras();
                } else {
                    outBundle = null;
                }
            }
            readArguments(outBundle);
            if (!this.isFromMagic) {
                this.extraLayout.setVisibility(View.GONE);
            }
            if (this.magicBean == null && this.stickerBean == null) {
                return;
            }
        }
        if (this.player != null) {
            this.player.stop();
            this.player.release();
        }
        this.player = createPlayer();
        if (this.magicBean != null) {
            DebugLog.info("MaterialStoreDetailActivity", "magic Bean = " + this.magicBean.toString());
            this.titleView.setText(this.magicBean.getName());
            this.contentText.setText(this.magicBean.getDetailDesc());
            loadMagicVideo();
        } else {
            DebugLog.info("MaterialStoreDetailActivity", "sticker Bean = " + this.stickerBean.toString());
            this.extraLayout.setVisibility(View.GONE);
            this.titleView.setText(this.stickerBean.getName());
            this.contentText.setText(this.stickerBean.getDetailDesc());
            // Bottom padding of 44dp on the description in the sticker layout only.
            this.contentText.setPadding(0, 0, 0, DensityUtils.dpToPx(this, 44.0f));
            bindStickerData();
        }
        // Runs last so the button state reflects the bean just bound.
        refreshActionButton();
    }

    /**
     * Appends one new ImageView per URL to contentLayout, full width with 10dp side and bottom
     * margins, in list order. The suffix test is case-insensitive, so "A.GIF" goes to the GIF
     * loader and everything else to the bitmap loader.
     */
    private void addPreviewImages(List<String> images) {
        int margin = DensityUtils.dpToPx(this, 10.0f);
        for (String url : images) {
            LinearLayout.LayoutParams itemParam;
            DebugLog.debug("devlog", url);
            ImageView itemImage = new ImageView(this);
            itemParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemParam.setMargins(margin, 0, margin, margin);
            this.contentLayout.addView(itemImage, itemParam);
            if (url.toLowerCase().endsWith(".gif")) {
                loadGifImage(url, itemImage);
            } else {
                loadImage(url, itemImage);
            }
        }
    }

    private void bindClickListeners() {
        this.backImage.setOnClickListener(this);
        this.playImage.setOnClickListener(this);
        this.downloadButton.setOnClickListener(this);
    }

    /**
     * Preview images are added first. The local mp4 counts as playable only when it has a nonzero
     * duration and the downloader does not hold its URL as downloadable, which would mean the file
     * is incomplete. A playable file plays directly with the holder hidden. Otherwise the cached
     * preview, or else the cover URL, is shown in the holder while the video download starts.
     */
    private void loadMagicVideo() {
        String videoUrl;
        List<String> previewUrls = this.magicBean.getShowImgUrls();
        if (!(previewUrls == null || previewUrls.isEmpty())) {
            addPreviewImages(previewUrls);
        }
        String coverUrl = this.magicBean.getCoverUrl();
        String videoPath = StoragePaths.getMagicDir() + this.magicBean.getCategory() + File.separator + this.magicBean.getId() + ".mp4";
        MediaUtil.VideoInfo videoInfo = MediaUtil.getVideoInfo(videoPath);
        long videoTime = MediaUtil.retrieveDurationFromPath(videoPath);
        DebugLog.info("MaterialStoreDetailActivity", "视频存在,直接播放,视频路径为 : " + videoPath + ",视频长度为:" + videoTime + ",视频宽度为:" + videoInfo.getWidth() + ",视频高度为: " + videoInfo.getHeight());
        boolean playable = (videoTime == 0 || WowHttpDownloader.isDownloadable(this.magicBean.getVideoUrl())) ? false : true;
        if (playable) {
            this.aspectLayout.setAutoFit(true);
            this.aspectLayout.setAspectRatio(((float) videoInfo.getWidth()) / ((float) videoInfo.getHeight()));
            this.holderImage.setVisibility(View.INVISIBLE);
            // A start failure is logged and the method returns, leaving the holder invisible
            // without starting a download.
            try {
                this.player.setDataSource(videoInfo.getPath());
                this.player.start();
                return;
            } catch (Exception e) {
                DebugLog.info("MaterialStoreDetailActivity", "播放视频异常,重新下载");
                e.printStackTrace();
                return;
            }
        }
        videoUrl = MaterialStoreManager.getInstance().getCachedPreview(this.magicBean.getId(), this.magicBean.getName());
        if (videoUrl == null) {
            videoUrl = coverUrl;
        }
        DebugLog.info("MaterialStoreDetailActivity", "视频不存在或者下载暂停,显示占位图,开始下载视频");
        startVideoDownload(videoUrl);
        loadCoverImage(this.holderImage, videoUrl);
    }

    /**
     * Same finished and downloaded checks as for stickers, using the manager's isDownloaded on the
     * bean. Unlike the sticker path, an in-flight download also reports "2". Only the not-started
     * case reports "1".
     */
    private void updateMagicDownloadState() {
        int sourceValue = this.isFromHome ? 2 : 1;
        if (this.magicBean.isInnerMagic()) {
            this.downloadButton.showFinished();
            ShopReport.logMagicP2(this.magicBean.getName(), this.magicBean.getId(), sourceValue, "2");
        } else if (MaterialStoreManager.getInstance().isDownloaded(this.magicBean)) {
            this.downloadButton.showFinished();
            ShopReport.logMagicP2(this.magicBean.getName(), this.magicBean.getId(), sourceValue, "2");
        } else if (this.isDownloading) {
            this.downloadButton.showDownloading();
            this.downloadButton.setProgress(this.downloadProgress);
            ShopReport.logMagicP2(this.magicBean.getName(), this.magicBean.getId(), sourceValue, "2");
        } else {
            ShopReport.logMagicP2(this.magicBean.getName(), this.magicBean.getId(), sourceValue, "1");
        }
    }

    /**
     * Makes the button visible again, which undoes the INVISIBLE set when the reward guide opens.
     * The button shows the pay label only when a purchase is needed and the subscribe style is
     * off. In every other case it shows the download state for the current bean.
     */
    private void refreshActionButton() {
        this.downloadButton.setVisibility(View.VISIBLE);
        this.downloadButton.updateState(isSubscribeRequired(), SubscribeOppManager.INSTANCE.isSubscribeStyleEnabled());
        if (!needsPurchase() || SubscribeOppManager.INSTANCE.isSubscribeStyleEnabled()) {
            if (this.magicBean != null) {
                updateMagicDownloadState();
            } else {
                updateStickerDownloadState();
            }
        } else {
            resetActionButton();
        }
    }

    /**
     * Used when the user must pay first; the button then shows only the pay label.
     */
    private void resetActionButton() {
        this.downloadButton.showPayLabel();
    }

    private void bindStickerData() {
        String cover;
        List<String> previewUrls = this.stickerBean.getShowImgUrls();
        if (!(previewUrls == null || previewUrls.isEmpty())) {
            addPreviewImages(previewUrls);
        }
        String videoUrl = StickerMaterialManager.getInstance().getCachedPreview(this.stickerBean.getId(), this.stickerBean.getName());
        if (videoUrl == null) {
            cover = this.stickerBean.getCoverUrl();
        } else {
            cover = videoUrl;
        }
        loadCoverImage(this.holderImage, cover);
    }

    /**
     * Same steps as closeDetail, but closing goes through super.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        if (this.magicBean != null) {
            ShopReport.logMagicBack(this.magicBean.getName(), this.magicBean.getId());
        } else if (!(this.stickerBean == null || this.stickerBean.getName() == null)) {
            ShopReport.logStickerBack(this.stickerBean.getName(), this.stickerBean.getId());
        }
        setResult(173);
        super.onBackPressed();
        if (this.magicBean != null && this.magicBean.getVideoUrl() != null && MediaUtil.retrieveDurationFromPath(StoragePaths.getMagicDir() + this.magicBean.getCategory() + File.separator + this.magicBean.getId() + ".mp4") != 0) {
            DebugLog.info("MaterialStoreDetailActivity", "pause download video");
            WowHttpDownloader.pauseDownload(this.magicBean.getVideoUrl());
        }
        if (this.player != null) {
            this.player.stop();
            this.player.release();
            this.player = null;
        }
    }

    /**
     * The download button has two paths. When no purchase is needed, or the subscribe style is on,
     * it opens the editor list if the material is downloaded, or starts the download if not.
     * Otherwise it asks RewardGate for the pending reward's status.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.scroll_shop_download_button) {
            if (!needsPurchase() || SubscribeOppManager.isSubscribeStyleEnabled()) {
                if (this.downloadButton.isFinished()) {
                    openEditList();
                } else {
                    startDownload();
                }
                return;
            }
            // The entrance ends up as magic-paint whenever isFromMagic is true and sticker
            // otherwise, whatever isFromEdit is. Example: isFromEdit true, isFromMagic false gives
            // VIDEO_EDIT_STICKER.
            SubscribeEntrance entrance = SubscribeEntrance.VIDEO_EDIT_STICKER;
            if (this.isFromEdit && this.isFromMagic) {
                entrance = SubscribeEntrance.VIDEO_EDIT_MAGIC_PAINT;
            } else if (this.isFromEdit) {
                entrance = SubscribeEntrance.VIDEO_EDIT_STICKER;
            } else if (this.isFromMagic) {
                entrance = SubscribeEntrance.VIDEO_EDIT_MAGIC_PAINT;
            }
            RewardItem2 rewardItem = GlobalRewardInnerAdManager.INSTANCE.getPendingReward();
            int rewardStatus = RewardGate.INSTANCE.getRewardStatus(rewardItem);
            // Status 1 shows the reward guide and hides the button until RewardGuideCloseEvent
            // refreshes it, and requireNonNull throws if no reward is pending. Status 2 finishes a
            // downloaded material or starts the download. Status 0 opens the subscribe screen.
            // Other values do nothing.
            if (rewardStatus == 1) {
                RewardGate.INSTANCE.showRewardGuide(this, Objects.requireNonNull(rewardItem), entrance, 1);
                this.downloadButton.setVisibility(View.INVISIBLE);
            } else if (rewardStatus == 2) {
                if (this.downloadButton.isFinished()) {
                    finish();
                } else {
                    startDownload();
                }
            } else if (rewardStatus == 0) {
                SubscribeActivity.start(this, entrance);
            }
        } else if (id == R.id.shop_detail_back_img) {
            closeDetail();
        } else if (id == R.id.shop_detail_play_img) {
            togglePlayback();
        }
    }

    /**
     * Registers for events before binding, and initViews must precede bindData because binding
     * writes into the views.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        EventBusHelper.register(this);
        initViews();
        bindData(savedInstanceState);
    }

    /**
     * The player may already be null after closeDetail or back, so the null check avoids a second
     * release.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
        EventBusHelper.unregister(this);
    }

    /**
     * Events for other material ids are ignored. The stored progress is truncated to a whole
     * number (37.8 is stored as 37.0), while the button gets the exact value. A finished download
     * closes the page only when it was opened from the editor. A failure resets the button to
     * idle, and other states change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MaterialDownloadEvent event) {
        if (this.magicBean == null || this.magicBean.getId() != event.getMaterialId()) {
            if (this.stickerBean == null || this.stickerBean.getId() != event.getMaterialId()) {
                return;
            }
        }
        if (event.getState() == MaterialDownloadState.DOWNLOADING) {
            this.isDownloading = true;
            this.downloadProgress = (float) ((int) event.getProgress());
            this.downloadButton.showDownloading();
            this.downloadButton.setProgress(event.getProgress());
            return;
        }
        if (event.getState() == MaterialDownloadState.DOWNLOAD_FINISH) {
            this.downloadButton.showFinished();
            if (this.isFromEdit) {
                finish();
            }
        } else {
            if (event.getState() == MaterialDownloadState.DOWNLOAD_FAILED) {
                this.downloadButton.resetToIdle();
            }
        }
    }

    /**
     * Pauses the preview so it does not play while the page is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.player != null) {
            this.player.pause();
        }
    }

    /**
     * Resumes playback, hides the paused indicator and, for magic materials, reapplies the aspect
     * ratio from the local mp4 so the surface fits the video again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.player != null) {
            this.player.onResume();
            this.playImage.setAlpha(0.0f);
            if (this.magicBean != null) {
                MediaUtil.VideoInfo info = MediaUtil.getVideoInfo(StoragePaths.getMagicDir() + this.magicBean.getCategory() + File.separator + this.magicBean.getId() + ".mp4");
                this.aspectLayout.setAutoFit(true);
                this.aspectLayout.setAspectRatio(((double) info.getWidth()) / ((double) info.getHeight()));
            }
        }
    }

    /**
     * Uses the default thread mode, so it runs on the posting thread. Once a reward unlocks, it
     * behaves like reward status 2: it finishes when the material is downloaded and otherwise
     * starts the download.
     */
    @Subscribe
    public void onRewardAdUnlockEvent(RewardHolder holder) {
        if (this.downloadButton.isFinished()) {
            finish();
        } else {
            startDownload();
        }
        AdKit.INSTANCE.logDebug("商店页面接收到解锁事件:" + holder.getReward());
    }

    /**
     * Restores the button after the reward guide closes, because opening the guide made the button
     * invisible.
     */
    @Subscribe
    public void onRewardGuideClose(RewardGuideCloseEvent event) {
        refreshActionButton();
    }

    /**
     * Replaces only the matching bean with the first item in that manager's list and rebinds.
     * bindData then skips argument reading because a bean is set. An empty or null list leaves the
     * page unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MaterialSelectEvent event) {
        if (event.isMagic()) {
            if (!(MaterialStoreManager.getInstance().getMaterials() == null || MaterialStoreManager.getInstance().getMaterials().size() == 0)) {
                this.magicBean = (MagicMaterialBean) MaterialStoreManager.getInstance().getMaterials().get(0);
                bindData(null);
            }
            return;
        }
        if (!(StickerMaterialManager.getInstance().getMaterials() == null || StickerMaterialManager.getInstance().getMaterials().size() == 0)) {
            this.stickerBean = (StickerMaterialBean) StickerMaterialManager.getInstance().getMaterials().get(0);
            bindData(null);
        }
    }

    /**
     * Closes the page only when the share event carries its finish flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditShareFinishEvent event) {
        if (event.isFlagFinish()) {
            finish();
        }
    }
}
