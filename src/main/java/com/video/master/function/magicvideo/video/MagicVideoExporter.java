/*
 * Exports the current magic video preview as a 1080 x 1080 file and then opens either the edit
 * page or the share page. onPreviewEdit pauses playback and shows a confirm dialog whose confirm
 * button calls startExport(true), while onSaveClick pauses and calls startExport(false).
 * startExport asks the video host for a plan and hands its clip and filter to PicVideoMaker for
 * image clips or VideoClipComposer otherwise. The listener forwards progress to
 * SavingProgressHelper, and on completion an Rx chain optionally copies the file to the gallery on
 * the io scheduler before returning to the main thread. The exporting flag and startTime are
 * shared across these steps.
 */
package com.video.master.function.magicvideo.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.video.master.R;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.av.picvideo.BaseVideoMaker;
import com.video.master.av.picvideo.PicVideoMaker;
import com.video.master.av.picvideo.VideoClipComposer;
import com.video.master.common.ui.dialog.CommonConfirmDialog;
import com.video.master.common.ui.dialog.Confirm1Dialog;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.share.VideoEditShareActivity;
import com.video.master.function.edit.view.GenerateVideoProgressDialog;
import com.video.master.function.magicvideo.base.MagicFragmentHost;
import com.video.master.function.magicvideo.video.plan.MagicVideoConfig;
import com.video.master.function.magicvideo.video.plan.MagicVideoPlan;
import com.video.master.function.share.ShareStatistics;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.media2.VideoExportConfig;
import com.video.master.ui.FeatureSwitches;
import com.video.master.utils.ContextUtils;
import com.video.master.utils.ListUtils;
import com.video.master.utils.StoragePaths;
import com.video.master.utils.ToastUtils2;
import com.video.master.utils.file.FileUtils2;
import com.video.master.statistics.StatisticsTools;
import com.video.master.utils.log.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 导出视频  <br>
 * 暂停预览，显示保存进度，按图片或视频分别合成 1080 x 1080 的视频，
 * 完成后打开编辑页面或分享页面。
 */
public class MagicVideoExporter {

  /**
   * Created once in the constructor; its overlay is attached at each export start and detached on
   * success or failure.
   */
  private SavingProgressHelper progressHelper;
  /**
   * 宿主
   */
  private MagicFragmentHost host;
  /**
   * Set true at the start of startExport and cleared on success, inside the UI runnable of
   * onExportFinished, or in onExportFailed; other code reads it through isExporting.
   */
  private boolean exporting;

  /**
   * Taken just before the maker starts, so the duration reported in finishExport covers encoding
   * and the gallery copy but not the dialog; starting at 10,000 ms and finishing at 14,500 ms
   * reports 4,500.
   */
  private long startTime;

  public MagicVideoExporter(MagicFragmentHost host) {
    super();
    this.host = host;
    // The overlay uses the host activity as its context and is added to the host's root layout.
    progressHelper = new SavingProgressHelper(host.getHost(), host.getRootLayout());
  }

  /**
   * 编辑前的确认弹框
   */
  private void showJokeEditDialog() {
    // Confirm starts an export that ends on the edit page; back and cancel both report the same
    // "2","2" event fields and start nothing.
    Confirm1Dialog dialog = new Confirm1Dialog(host.getHost(), false);
    dialog.setMessageGravity(Gravity.CENTER);
    dialog.setMessageText(host.getHost().getString(R.string.face_joke_edit_dialog));
    dialog.setConfirmText(host.getHost().getString(R.string.yes));
    dialog.setCancelText(host.getHost().getString(R.string.no));
    dialog.setConfirmListener(new CommonConfirmDialog.ConfirmListener() {
      @Override
      public void onConfirm() {
        // Drops repeated taps so one confirm cannot start two exports over the same overlay.
        if (ContextUtils.isFastClick()) {
          return;
        }
        StatisticsTools.uploadEventFields("c000_funny_edit_pop", "1", "2");
        startExport(true);
      }

      @Override
      public void onBack() {
        StatisticsTools.uploadEventFields("c000_funny_edit_pop", "2", "2");
      }

      @Override
      public void onCancel() {
        StatisticsTools.uploadEventFields("c000_funny_edit_pop", "2", "2");
      }
    });
    dialog.show();
  }

  /**
   * 开始保存视频数据
   * 完成后 formLike 为 true 时打开编辑页面，否则保存到相册并打开分享页面
   */
  private void startExport(boolean formLike) {
    // The overlay is shown at 0 before the plan is built, so any bar value left from an earlier
    // export is cleared first.
    exporting = true;
    progressHelper.attachProgressView();
    progressHelper.updateProgress(0);
    // Read once per export; WatermarkController sets this to false on unlock, so an unlock done
    // before saving produces a file without the watermark.
    boolean isAdEnabled = FeatureSwitches.isAdEnabled;

    EditStatistics.reportSave("4", "3");
    // Config生成
    MagicVideoConfig.Builder config = MagicVideoConfig.builder();
    config.setAutoStart(true);
    // 导出宽高1080 x 1080
    config.setWidth(1080);
    config.setHeight(1080);
    // 是否加水印
    config.setWatermark(isAdEnabled);
    // Only size, auto-start and watermark are set here; createProgressTracker fills in the magic
    // data and human body from the fragment and keeps the 1080 values because they are positive.
    MagicVideoPlan tracker = host.getVideoHost().createProgressTracker(config);
    MediaClip clip = tracker.getClip();
    ImageFilter imageFilter = tracker.getFilter();
    VideoExportConfig exportConfig = new VideoExportConfig();
    // The file is built from the clip's own video path, and exportDir comes from StoragePaths;
    // both are passed positionally to the maker below.
    File outputFile = new File(clip.getVideoInfo().getPath());
    File exportDir = StoragePaths.createOutputFile(host.getHost(), 2);
    startTime = System.currentTimeMillis();
    // Image clips need an explicit length, so the trim duration is passed; video clips go through
    // VideoClipComposer, which takes none. In both branches the plan's filter must be a
    // FilterGroup for the cast to succeed.
    if (clip.isImage()) {
      PicVideoMaker.start(clip,
          exportConfig,
          outputFile,
          exportDir,
          clip.getTrim().getDuration(),
          (FilterGroup) imageFilter,
          1080,
          1080,
          0,
          exportConfig.cropType,
          exportConfig.cropRatio,
          false,
          0,
          false,
          0.0f,
          0.0f,
          0.0f,
          0,
          new BaseVideoMaker.ClipExportListener() {
            @Override
            public void onComplete(final File file) {
              // The gallery copy runs on the io scheduler and the result is observed back on the
              // main thread; an exception thrown by the copy reaches onExportFailed instead of
              // onExportFinished.
              io.reactivex.Observable.just(file)
                  .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                  .observeOn(io.reactivex.schedulers.Schedulers.io())
                  .flatMap(file1 -> {
                    // Only the save path copies to the gallery; the edit path passes the file
                    // through unchanged.
                    if (!formLike) {
                      // 添加到相册
                      FileUtils2.saveToGallery(file1.getAbsolutePath(), file1.getName());
                    }
                    return io.reactivex.Observable.just(file1);
                  })
                  .doOnNext(file1 -> {
                  })
                  .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                  .subscribe(file1 -> onExportFinished(file1, formLike),
                      throwable -> onExportFailed());
            }

            @Override
            public void onProgress(final float progress, final long time) {
              // Progress is a fraction for the bar; updateProgress posts it to the view, so it is
              // applied on the UI thread whichever thread the maker reports from.
              progressHelper.updateProgress(progress);
            }

            @Override
            public void onError() {
              // An encoding error ends the export in the same way as a failed gallery copy.
              onExportFailed();
            }
          }, format -> {
          });
    } else {
      VideoClipComposer.compose(clip,
          exportConfig,
          outputFile,
          exportDir,
          (FilterGroup) imageFilter,
          1080,
          1080,
          0,
          exportConfig.cropType,
          0,
          0,
          0,
          1,
          new BaseVideoMaker.ClipExportListener() {
            @Override
            public void onComplete(final File file) {
              // Same completion chain as the image branch: optional gallery copy on io, then
              // onExportFinished on the main thread.
              io.reactivex.Observable.just(file)
                  .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                  .observeOn(io.reactivex.schedulers.Schedulers.io())
                  .flatMap(file1 -> {
                    if (!formLike) {
                      // 添加到相册
                      FileUtils2.saveToGallery(file1.getAbsolutePath(), file1.getName());
                    }
                    return io.reactivex.Observable.just(file1);
                  })
                  .doOnNext(file1 -> {
                  })
                  .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                  .subscribe(file1 -> onExportFinished(file1, formLike),
                      throwable -> onExportFailed());
            }

            @Override
            public void onProgress(final float progress, final long time) {
              progressHelper.updateProgress(progress);
            }

            @Override
            public void onError() {
              onExportFailed();
            }
          }, format -> {
          });
    }
  }

  private void onExportFinished(File file, boolean formLike) {
    // The whole finish sequence is skipped when the host is null.
    if (host == null) {
      return;
    }
    host.getHost().runOnUiThread(() -> {
      // The bar is reset to 0 so that a later attach does not briefly show the old value, and
      // exporting is cleared only after the next page has been launched.
      progressHelper.detachProgressView();
      progressHelper.updateProgress(0);
      finishExport(file.getAbsolutePath(), formLike);
      exporting = false;
    });
  }

  private void onExportFailed() {
    // The bar value is left as is here; the next startExport resets it to 0.
    progressHelper.detachProgressView();
    ToastUtils2.showToast(host.getHost(), "Generate Failed.");
    exporting = false;
  }

  private void finishExport(String path, boolean formLike) {
    // The same success event and elapsed time are reported for both destinations.
    if (formLike) {
      openEditAndPublish(path);
    } else {
      shareVideo(path);
    }
    ShareStatistics.reportSaveSuccessDetail(System.currentTimeMillis() - startTime,
        "3",
        "4");
  }

  /**
   * 清空编辑数据，以导出的视频打开编辑页面并关闭当前页面
   */
  private void openEditAndPublish(String path) {
    // Clips are removed from the last index down, so each removal leaves the lower indices
    // unchanged; the manager is then seeded with the single exported path.
    Bundle bundle = new Bundle();
    List<MediaClip> clips = VideoEditDataManager.getInstance().getClips();
    if (!ListUtils.isEmpty(clips)) {
      for (int i = clips.size() - 1; i >= 0; i--) {
        VideoEditDataManager.getInstance().removeClip(i);
      }
    }
    List<String> paths = new ArrayList<>();
    paths.add(path);
    VideoEditDataManager.getInstance().initClips(paths);
    // Carries the current page's resource id to the edit page under "intent_res_id".
    bundle.putInt("intent_res_id", host.getPageIndex().getResId());
    VideoEditActivity.start(host.getHost(),
        path,
        "com.video.master.action.MOTION_EDIT_AND_PUBLISH",
        701,
        0,
        "17",
        bundle);
    // Finishing the current activity means back from the edit page does not return to this
    // preview.
    host.getHost().finish();
  }

  /**
   * 打开分享页面
   */
  private void shareVideo(String videoPath) {
    Intent intent =
        VideoEditShareActivity.newIntent(host.getHost(), videoPath, false, "MagicVideo");
    // Unlike the edit path, the current activity stays open behind the share page.
    intent.putExtra("TYPE_ENTRANCE", 1);
    host.getHost().startActivity(intent);
  }

  /**
   * 暂停预览并弹出编辑确认框
   */
  public void onPreviewEdit() {
    // Playback is paused before the dialog so the preview is not running behind it.
    host.getVideoHost().pause();
    showJokeEditDialog();
  }

  /**
   * Manages the saving overlay: it inflates the layout on the first attach, re-adds the same view
   * on later attaches, and posts removal to the container. progressDialog stays null until the
   * first attach, so updateProgress does nothing before then.
   */
  public static class SavingProgressHelper {

    private Context context;
    private ViewGroup container;
    /**
     * 保存进度界面
     */
    private View progressView;

    /**
     * 进度条
     */
    private GenerateVideoProgressDialog progressDialog;

    public SavingProgressHelper(Context context, ViewGroup container) {
      this.context = context;
      this.container = container;
    }

    /**
     * Three cases: first use inflates, a detached view is re-added, and a view that still has a
     * parent is only logged, so the same view is never added twice.
     */
    private void attachProgressView() {
      if (progressView == null) {
        inflateProgressView();
      } else if (progressView.getParent() == null) {
        container.addView(progressView);
      } else {
        DebugLog.error("MagicVideoConst", "View has been added");
      }
    }

    /**
     * Removal is posted to the container, so it runs on the UI thread after progress updates
     * already queued there.
     */
    private void detachProgressView() {
      if (progressView != null) {
        container.post(new Runnable() {
          @Override
          public void run() {
            if (progressView.getParent() != null) {
              ((ViewGroup) progressView.getParent()).removeView(progressView);
            }
          }
        });
      }
    }

    private void inflateProgressView() {
      // With a non-null root, View.inflate attaches the layout to the container and returns the
      // container, so the saving view is looked up inside it.
      View container1 =
          View.inflate(context, R.layout.view_holder_magic_video_saving, container);
      progressView = container1.findViewById(R.id.save_parent);
      progressDialog =
          (GenerateVideoProgressDialog) progressView.findViewById(R.id.fragment_edit_progress_total_view);
    }

    private void updateProgress(float percent) {
      if (progressDialog != null) {
        // Each update is posted to the progress view, so values are applied in the order they were
        // reported.
        progressDialog.post(new Runnable() {
          @Override public void run() {
            progressDialog.setProgressFraction(percent);
          }
        });
      }
    }
  }

  public boolean isExporting() {
    return exporting;
  }

  public void onSaveClick() {
    // The save button skips the confirm dialog and exports straight to the gallery and share page.
    if (ContextUtils.isFastClick()) {
      return;
    }
    host.getVideoHost().pause();
    startExport(false);
  }
}
