/*
 * Decides how the editor preview is scaled and cropped, keeps that choice in
 * VideoEditDataManager's output params, and sizes the preview surface to match. A choice arrives
 * through onScaleSelected or applyDefaultScale. The private apply methods set the local scaleType
 * and cropRatio, write them to the data manager, then call refreshPreview, which configures the
 * renderer and posts layoutPreview to the UI thread. layoutPreview reads the ratio back from the
 * output params, so the data manager must be written before it runs, and it reports the final size
 * to the SizeListener.
 */
package com.video.master.function.edit.fragment.center;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.video.master.av.edit.VideoCropRatio;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.BitmapCacheManager;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.data.MediaFileInfo;
import com.video.master.gpuimage.GPUImage;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.utils.ListUtils;
import com.video.master.utils.log.DebugLog;

import java.util.List;

public class PreviewScaleController {
    
    private final VideoEditPlayerFragment fragment;
    
    /**
     * Mirrors the output params, except that restoreScale writes CUSTOM there while leaving this
     * field unchanged.
     */
    private VideoCropRatio cropRatio;

    /**
     * NONE marks a restored scale: the output params then hold FIT with CUSTOM, and refreshPreview
     * takes the renderer's type from them.
     */
    private GPUImageScaleType scaleType;
    
    /**
     * Holds the scale type from before the last restoreScale, and is also set at the end of
     * applyDefaultScale's clip-shape path.
     */
    private GPUImageScaleType previousScaleType;

    private SizeListener sizeListener;

    public PreviewScaleController(VideoEditPlayerFragment controller, List<MediaClip> clips) {
        this.fragment = controller;
        this.scaleType=this.previousScaleType=VideoEditDataManager.getInstance().getOutputParams().cropType;
        this.cropRatio = VideoEditDataManager.getInstance().getOutputParams().cropRatio;
    }

    //恢复上次缩放
    private void restoreScale() {
        // Returning early while already NONE keeps previousScaleType from being overwritten with
        // NONE.
        if (this.scaleType == GPUImageScaleType.NONE) {
            return;
        }
        this.previousScaleType = this.scaleType;
        this.scaleType = GPUImageScaleType.NONE;
        VideoEditDataManager.getInstance().setScaleAndRatio(GPUImageScaleType.FIT, VideoCropRatio.CUSTOM);
        refreshPreview();
    }

    private GPUImage getPlayer() {
        return fragment.getVideoEditor();
    }

    private int getContainerHeight() {
        return fragment.getContainerHeight();
    }

    private int getContainerWidth() {
        return fragment.getContainerWidth();
    }

    private GLSurfaceView getPreviewView() {
        return fragment.getSurfaceView();
    }
    //比例裁剪
    private void applyFitRatio(VideoCropRatio ratio) {
        // Selecting the FIT ratio already in use skips the write and the relayout.
        if (this.scaleType == GPUImageScaleType.FIT && this.cropRatio == ratio) {
            return;
        }
        this.scaleType = GPUImageScaleType.FIT;
        this.cropRatio = ratio;
        VideoEditDataManager.getInstance().setScaleAndRatio(this.scaleType, this.cropRatio);
        refreshPreview();
    }
    //全屏裁剪
    private void applyFullRatio(VideoCropRatio ratio) {

        if (this.scaleType == GPUImageScaleType.FULL && this.cropRatio == ratio) {
            return;
        }
        this.scaleType = GPUImageScaleType.FULL;
        this.cropRatio = ratio;
        VideoEditDataManager.getInstance().setScaleAndRatio(this.scaleType, this.cropRatio);
        refreshPreview();
    }
    //视频布局
    private void layoutPreview() {
        ViewGroup.LayoutParams lp = getPreviewView().getLayoutParams();

        int containerWidth = getContainerWidth();
        int containerHeight = getContainerHeight();
        float ratio = VideoEditDataManager.getInstance().getOutputParams().cropRatio.getRatio();
        
        // Fits the crop ratio inside the container and rounds an odd side down to even. Example: a
        // 1080x1920 container gives 0.5625, not above ratio 1.0, so the size is 1080x1080. A
        // 1920x1080 container with ratio 0.5625 is wider, so width is (int)(1080*0.5625) = 607,
        // which drops to 606, with height 1080.
        if (1.0f * containerWidth / containerHeight > ratio) {
            lp.width = (int) (containerHeight * ratio);
            lp.height = containerHeight;
            if (lp.width % 2 == 1) {
                lp.width -= 1;
            }
            getPreviewView().setLayoutParams(lp);
        } else {
            lp.width = containerWidth;
            lp.height = (int) (containerWidth / ratio);
            if (lp.height % 2 == 1) {
                lp.height -= 1;
            }
            getPreviewView().setLayoutParams(lp);
        }
        
        // The listener receives the size after the even adjustment.
        if (sizeListener!=null) {
            sizeListener.onSizeChanged(lp.width, lp.height);
        }
    }

    public VideoCropRatio getCropRatio() {
        return cropRatio;
    }

    public GPUImageScaleType getScaleType() {
        return scaleType;
    }

    public GPUImageScaleType getPreviousScaleType() {
        return previousScaleType;
    }

    public void setSizeListener(SizeListener listener) {
        this.sizeListener = listener;
    }

    public void onScaleSelected(android.util.Pair<GPUImageScaleType, VideoCropRatio> option) {
        // Scale types other than NONE, FIT and FULL are ignored.
        switch (option.first) {

            case NONE:
                restoreScale();
                break;
            case FIT:
                applyFitRatio(option.second);
                break;
            case FULL:
                applyFullRatio(option.second);
                break;
        }
    }

    public interface SizeListener {
        void onSizeChanged(int width, int height);
    }

    public void refreshPreview() {
        boolean isNone = scaleType == GPUImageScaleType.NONE;
        boolean isFit = scaleType == GPUImageScaleType.FIT;
        ViewGroup.LayoutParams lp = getPreviewView().getLayoutParams();
        // The surface is collapsed to 0x0 first. It stays that way if the current position is not
        // a valid clip index or no activity is attached.
        lp.width = 0;
        lp.height = 0;
        getPreviewView().setLayoutParams(lp);
        int index = fragment.getCurrentPosition();
        if (!ListUtils.isValidIndex(VideoEditDataManager.getInstance().getClips(), index)) {
            return;
        }
        int videoW = VideoEditDataManager.getInstance().getClips().get(index).getVideoInfo().getWidth();
        int videoH = VideoEditDataManager.getInstance().getClips().get(index).getVideoInfo().getHeight();
        // FIT on a MediaFileInfo clip passes a 0x0 render size. Every other case renders at the
        // current clip's video size.
        if (isFit && VideoEditDataManager.getInstance().getClips().get(index).getVideoInfo() instanceof MediaFileInfo) {
            getPlayer().setRenderSize(0, 0);
        } else {
            getPlayer().setRenderSize(videoW, videoH);
        }
        // For NONE the renderer gets the cropType from the output params, with the flag true.
        // Otherwise it gets the local type with false.
        if (isNone) {
            getPlayer().setScaleType(VideoEditDataManager.getInstance().getOutputParams().cropType, true);
        }else{
            getPlayer().setScaleType(scaleType, false);
        }
        // layoutPreview changes view layout params, so it is posted to the UI thread.
        if (this.fragment.getActivityOrNull() != null) {
            this.fragment.getActivityOrNull().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layoutPreview();
                }
            });
        }
    }

    /**
     * @description 根据选中的画幅设置缩放类型和裁剪比例；未选中具体画幅时按素材比例设置初始画幅
     */
    public boolean applyDefaultScale(int fromPosition, int selectedPosition) {
        // Codes -1, 18544, 18545 and 18547 to 18550 fall through to the clip-shape choice below.
        // The 32594 and 21230 to 21233 group sets FIT with MUSICALLY, and any other code sets FIT
        // with INS_RECT. These direct cases return false when the setting is already current, and
        // they neither refresh the preview nor touch previousScaleType.
        switch (selectedPosition) {
            case -1:
            case 18544:
            case 18545:
            case 18547:
            case 18548:
            case 18549:
            case 18550:
                break;
            case 32594:
            case 21230:
            case 21231:
            case 21232:
            case 21233:
                if (this.scaleType == GPUImageScaleType.FIT && this.cropRatio == VideoCropRatio.MUSICALLY) {
                    return false;
                }
                this.scaleType = GPUImageScaleType.FIT;
                this.cropRatio = VideoCropRatio.MUSICALLY;
                VideoEditDataManager.getInstance().setScaleAndRatio(this.scaleType, this.cropRatio);
                return true;
            default:
                if (this.scaleType == GPUImageScaleType.FIT && this.cropRatio == VideoCropRatio.INS_RECT) {
                    return false;
                }
                this.scaleType = GPUImageScaleType.FIT;
                this.cropRatio = VideoCropRatio.INS_RECT;
                VideoEditDataManager.getInstance().setScaleAndRatio(this.scaleType, this.cropRatio);
                return true;
        }
        // Reached only for the fall-through codes. The cache is cleared even when the method then
        // returns false.
        BitmapCacheManager.getInstance().clear();
        if (fromPosition == -1 || fromPosition == 18549 || fromPosition == 18547 || fromPosition == 18545 || fromPosition == 18550 || fromPosition == 18548 || fromPosition == 18544) {
            return false;
        }
        if (scaleType == GPUImageScaleType.NONE){
            return false;
        }
        boolean sameRatio = true;
        List<MediaClip> clips = VideoEditDataManager.getInstance().getClips();
        boolean hasPortrait = false, hasLandscape = false;
        // A clip counts as portrait when scaled height over scaled width exceeds 1, so a square
        // clip counts as landscape. Example: 720x1280 and 1280x720 give one of each, so sameRatio
        // becomes false.
        for (MediaClip clip : clips) {
            if ((clip.getVideoInfo().getScaledHeight() * 1.0f / clip.getVideoInfo().getScaledWidth()) > 1.f) {
                hasPortrait = true;
            } else {
                hasLandscape = true;
            }
            sameRatio = !(hasPortrait && hasLandscape);
        }

        // One clip gets NONE with CUSTOM, and this is checked before sameRatio. Several clips of
        // one orientation get FIT with CUSTOM, and mixed orientations get FIT with INS_RECT. An
        // empty list keeps sameRatio true, so it gets FIT with CUSTOM.
        if (clips.size() == 1) {
            this.scaleType = GPUImageScaleType.NONE;
            this.cropRatio = VideoCropRatio.CUSTOM;
            DebugLog.info("Video_Edit", "设置初始画幅调整为：只有一个素材，采用NONE形式，原始大小");
            VideoEditDataManager.getInstance().setScaleAndRatio(scaleType, VideoCropRatio.CUSTOM);
        } else if (sameRatio) {
            this.scaleType = GPUImageScaleType.FIT;
            this.cropRatio = VideoCropRatio.CUSTOM;
            DebugLog.info("Video_Edit", "设置初始画幅调整为：素材相同比例，采用fit形式，原始大小");
            VideoEditDataManager.getInstance().setScaleAndRatio(scaleType, VideoCropRatio.CUSTOM);
        } else {
            this.scaleType = GPUImageScaleType.FIT;
            this.cropRatio = VideoCropRatio.INS_RECT;
            DebugLog.info("Video_Edit", "设置初始画幅调整为：素材存在不同比例，采用fit形式，1:1大小");
            VideoEditDataManager.getInstance().setScaleAndRatio(scaleType, VideoCropRatio.INS_RECT);
        }
        // Returning true reports a change, but this path leaves refreshing the preview to the
        // caller.
        this.previousScaleType = this.scaleType;
        return true;
    }
}
