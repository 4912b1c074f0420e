/*
 * Builds GPU filters for a face-joke video from a resource, an optional user face and the video's
 * size and duration. The constructor works out the view-to-video scale factors and chooses the
 * face bitmap, plus a mouth bitmap when one applies, so every build method reads state fixed at
 * construction. buildSceneSequence turns numbered scene PNG frames into timed layers.
 * buildFaceFilterChain places the face, then the optional mouth, as sprites moved by track data
 * over the whole video. The last two methods return a pass-through filter and a view-sized
 * overlay.
 */
package com.video.master.function.joke.result.render;

import android.graphics.Bitmap;

import com.video.master.function.edit.data.VideoInfo;
import com.video.master.function.joke.entity.FaceJokeHelper;
import com.video.master.function.joke.entity.FaceJokeResource;
import com.video.master.function.joke.entity.FaceTransformParams;
import com.video.master.function.joke.entity.UserFaceInfo;
import com.video.master.function.joke.entity.VideoSceneData;
import com.video.master.function.joke.helper.JokeFrameRenderer;
import com.video.master.function.joke.helper.OffsetJokeHelper;
import com.video.master.function.joke.helper.StickerSpriteFactory;
import com.video.master.function.joke.model.FaceJokeRepository;
import com.video.master.gpuimage.filter.AnimatedMatrixFilter;
import com.video.master.gpuimage.filter.FilterChainGroup;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.GPUImageFactory;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.gpuimage.filter.PassThroughFilter;
import com.video.master.gpuimage.filter.animation.GpuLayer;
import com.video.master.utils.BitmapUtils;
import com.video.master.utils.ListUtils;
import com.video.master.utils.file.FileUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 人脸笑话GPU渲染滤镜构建器
 *
 * <p>核心职责：</p>
 * <ul>
 *   <li>构建场景帧序列图层；</li>
 *   <li>构建脸部与嘴巴的滤镜链；</li>
 * </ul>
 */
public class FaceJokeRenderBuilder {

    /**
     * 面部素材图Bitmap
     */
    private Bitmap faceBitmap;

    /**
     * 嘴巴素材Bitmap
     */
    private Bitmap mouthBitmap;

    /**
     * 是否连续帧
     */
    private boolean sequentialFrames;

    /**
     * 视图宽度
     */
    private int viewWidth;

    /**
     * 视图高度
     */
    private int viewHeight;

    /**
     * X轴缩放比例（视图宽度/视频宽度）
     */
    private float scaleX;

    /**
     * Y轴缩放比例（视图高度/视频高度）
     */
    private float scaleY;

    /**
     * 人脸笑话资源数据
     */
    private FaceJokeResource faceResource;

    /**
     * 用户面部信息（用于生成面部素材）
     */
    private UserFaceInfo faceInfo;

    /**
     * 视频基础参数信息
     */
    private VideoInfo videoInfo;

    /**
     * 构造函数
     *
     * @param w            视图宽度
     * @param h            视图高度
     * @param videoInfo    视频基础信息
     * @param sequentialFrames 是否连续帧
     * @param faceResource 人脸笑话资源
     * @param faceInfo     用户面部信息
     */
    public FaceJokeRenderBuilder(int w, int h, VideoInfo videoInfo, boolean sequentialFrames, FaceJokeResource faceResource, UserFaceInfo faceInfo) {
        this.faceResource = faceResource;
        this.faceInfo = faceInfo;
        this.videoInfo = videoInfo;
        this.sequentialFrames = sequentialFrames;
        viewWidth = w;
        viewHeight = h;
        // Must run after the assignments above, because it reads videoInfo, faceResource, faceInfo
        // and the view size, and fills scaleX, scaleY, faceBitmap and mouthBitmap for the build
        // methods.
        loadFaceBitmaps();
    }

    /**
     * 构建场景图层序列
     *
     * @param pictureWidth  图片宽度
     * @param pictureHeight 图片高度
     * @param duration      视频时长
     * @param framesFolder  帧文件路径前缀
     * @param sceneData     场景数据
     * @return 图层列表
     */
    private List<GpuLayer> buildSceneLayers(int pictureWidth, int pictureHeight, long duration, String framesFolder, VideoSceneData sceneData) {
        // Walks the scene's frames in order with a running time cursor that starts at the scene
        // start time. Each frame with a positive duration becomes one layer covering time to time
        // + duration, and the cursor then moves to that end.
        List<GpuLayer> layers = new ArrayList<>();
        long time = sceneData.getStartTime();
        // 总时长为0时不生成图层
        int totalTime = sceneData.getTotalDuration();
        if (totalTime == 0) {
            return new ArrayList<>();
        }
        long lastTimeTemp;
        for (int i = 0; i < sceneData.getSceneCount(); i++) {

            StringBuilder filePathBuilder = new StringBuilder(framesFolder);
            // File names are the prefix plus a padded index: i = 7 gives prefix_007.png and i = 12
            // gives prefix_012.png.
            if (i < 10) {
                filePathBuilder.append("_00").append(i).append(".png");
            } else {
                filePathBuilder.append("_0").append(i).append(".png");
            }
            int frameDuration = sceneData.getFrameDuration(i);
            // A frame of zero or negative duration adds no layer and leaves the cursor where it
            // was, but its index is still used up, so the next frame keeps its own file number.
            if (frameDuration <= 0) { // 时长不大于0的帧跳过
                lastTimeTemp = time;
                continue;
            }

            // 非连续帧时，后续图层的起始时间错开1
            if (!sequentialFrames && i > 0) {
                // Example, non-sequential, start 0, durations 100 and 100: the first layer spans 0
                // to 100 and the second spans 101 to 201.
                time = time + 1;
            }
            lastTimeTemp = time + frameDuration;

            GpuLayer layer = new GpuLayer();
            if (sceneData.isLooping()) {
                List<Long> startTimes = new ArrayList<>();
                List<Long> endTimes = new ArrayList<>();
                // A looping frame repeats every totalTime until the video duration. With start 0,
                // frame 100, total 300 and duration 1000, the starts are 0, 300, 600, 900 and the
                // ends are 100, 400, 700, 1000. A frame starting at or after the duration gets
                // empty arrays.
                while (time < duration) {
                    startTimes.add(time);
                    endTimes.add(time + frameDuration);
                    time = time + totalTime;
                }
                layer.setStartTimes(ListUtils.toLongArray(startTimes));
                layer.setEndTimes(ListUtils.toLongArray(endTimes));
            } else {
                layer.setStartTime(time);
                layer.setEndTime(lastTimeTemp);
            }

            layer.setWidth(pictureWidth);
            layer.setHeight(pictureHeight);
            layer.setImagePath(filePathBuilder.toString());
            layer.setOpacity(1f);
            // Resets the cursor to this frame's first end, undoing the loop's advance, so the next
            // frame follows this frame's first occurrence.
            time = lastTimeTemp;
            layers.add(layer);

        }
        return layers;
    }

    /**
     * 加载面部和嘴巴Bitmap
     */
    private void loadFaceBitmaps() {
        int videoWidth = videoInfo.getWidth();
        int videoHeight = videoInfo.getHeight();
        // 计算缩放因子
        scaleX = (float) viewWidth / videoWidth;
        scaleY = (float) viewHeight / videoHeight;
        boolean needMouth = faceResource.getListData().isNeedMouth();
        // With no user face, built-in bitmaps from FaceJokeHelper are used, and the mouth crop
        // only when the resource asks for a mouth.
        if (faceInfo == null) {
            if (needMouth) {
                faceBitmap = FaceJokeHelper.getHeadCropBitmap();
                mouthBitmap = FaceJokeHelper.getMouthCropBitmap();
            } else {
                faceBitmap = FaceJokeHelper.getJokeFaceBitmap();
            }
        } else {
            // A user face supplies a mouth only when both crops are valid and the resource needs a
            // mouth. Otherwise the mouth stays null and the source photo is used alone, or the
            // built-in face if the photo is invalid.
            if (faceInfo.isCropFaceAndMouthValid() && needMouth) {
                //需要嘴巴
                mouthBitmap = BitmapUtils.loadBitmap(faceInfo.getCropUserMouthPath());
                faceBitmap = BitmapUtils.loadBitmap(faceInfo.getCropUserFacePath());
            } else {
                if (faceInfo.isSrcUserFaceValid()) {
                    faceBitmap = BitmapUtils.loadBitmap(faceInfo.getSrcUserFacePath());
                } else {
                    faceBitmap = FaceJokeHelper.getJokeFaceBitmap();
                }
            }
        }
    }

    /**
     * 构建场景序列滤镜
     *
     * @return 场景滤镜（或null）
     */
    public ImageFilter buildSceneSequence() {
        // Returns null, meaning no scene filter, when the video has no positive duration, the
        // scene data is missing or invalid, or the scene folder does not exist.
        if(videoInfo.getDuration() <= 0) {
            return null;
        }
        String videoSceneFolder = faceResource.getVideoSceneFolder();
        VideoSceneData sceneData = faceResource.getListData().getSceneData();
        boolean sceneDataValid = sceneData != null && sceneData.isDataValid();
        if(sceneDataValid && FileUtils2.exists(videoSceneFolder)) {
            GPUImageFactory sceneFilter = new GPUImageFactory();
            // Layers are sized to the view. Each path is the folder plus the scene's file prefix,
            // to which buildSceneLayers adds the frame suffix.
            List<GpuLayer> sceneLayers = buildSceneLayers(viewWidth, viewHeight, videoInfo.getDuration(), videoSceneFolder + sceneData.getFilePrefix(), sceneData);
            sceneFilter.setLayers(sceneLayers);
            sceneFilter.setAsyncLoad(true);
            sceneFilter.setAutoRecycle(true);
            return sceneFilter;
        }
        return null;
    }

    /**
     * 构建脸部滤镜链（面部+嘴巴）
     *
     * @return 滤镜链组
     */
    public ImageFilter buildFaceFilterChain() {
        // The same loop offset is passed to both the face and the mouth renderers.
        int loopOffset = 70;
        int resourceId = faceResource.getListData().getResourceId();
        // Resource 20743 alone uses a loop offset of 0; every other resource uses 70.
        if(resourceId == 20743 ) {
            loopOffset = 0;
        }
        FilterGroup chain = new FilterGroup();
        final List<FaceTransformParams> faceTrackList = faceResource.getFaceTrackData();
        JokeFrameRenderer faceRenderHelper = new JokeFrameRenderer(faceTrackList, scaleX, scaleY, loopOffset, sequentialFrames);
        // Stores the track list and the chosen face bitmap in the FaceJokeRepository singleton on
        // every call.
        FaceJokeRepository.getInstance().setFaceData(faceTrackList, faceBitmap);

        GpuLayer faceGpuObject = StickerSpriteFactory.createBitmapSprite(faceBitmap, scaleX, scaleY);
        // The face sprite spans the whole video, from 0 to its duration, and its placement per
        // frame comes from the attached renderer.
        faceGpuObject.setStartTime(0);
        faceGpuObject.setEndTime(videoInfo.getDuration());
        faceGpuObject.addTransformer(faceRenderHelper);      // 加入面部的渲染控制器
        FilterChainGroup chainSub = new AnimatedMatrixFilter();
        chainSub.addLayer(faceGpuObject);

        chain.addFilter(chainSub);
        // Without a mouth bitmap the animated filter holds only the face layer.
        if (mouthBitmap == null) {
            return chainSub; //嘴巴素材可选
        }
        // The mouth renderer uses the same track list, scales, loop offset and frame mode as the
        // face renderer.
        OffsetJokeHelper mouthRenderHelper = new OffsetJokeHelper(faceTrackList, scaleX, scaleY, loopOffset, sequentialFrames);
        GpuLayer mouthGpuObject = StickerSpriteFactory.createBitmapSprite(mouthBitmap, scaleX, scaleY);
        mouthGpuObject.setStartTime(0);
        mouthGpuObject.setEndTime(videoInfo.getDuration());
        mouthGpuObject.addTransformer(mouthRenderHelper);   //加入嘴巴的渲染控制器
        // The mouth layer joins the same filter after the face layer, with the same timing.
        chainSub.addLayer(mouthGpuObject);
        return chainSub;
    }

    /**
     * 创建空图层
     *
     * @return 透传滤镜
     */
    public ImageFilter createEmptyFilter() {
        return new PassThroughFilter();
    }

    /**
     * 按视图尺寸创建叠加图层
     *
     * @return 叠加滤镜
     */
    public ImageFilter createBlankOverlay() {
        // The overlay is sized to the view but scaled by the horizontal factor only.
        return StickerSpriteFactory.createScaledWatermarkSprite(viewWidth, viewHeight, scaleX);
    }

}
