package com.video.master.function.template.editpage.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.video.master.application.WowApplication;
import com.video.master.function.template.editpage.contract.process.WorkflowBean;
import com.video.master.function.template.editpage.contract.v2.TemplateConfigLoader;
import com.video.master.function.template.editpage.module.TemplateEditModule;
import com.video.master.function.template.entity.FaceSwapUserSelection;
import com.video.master.function.template.entity.PicArtBean;
import com.video.master.function.template.entity.TemplateConfig;
import com.video.master.function.template.entity.TemplateConst;
import com.video.master.function.template.entity.TemplateListData;
import com.video.master.function.template.entity.TemplatePicConfig;
import com.video.master.function.template.entity.VideoConfigBean;
import com.video.master.function.template.frame.FrameBatchExtractor;
import com.video.master.utils.BitmapUtils;
import com.video.master.utils.JsonUtils;
import com.video.master.utils.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateDataModel {

    // ==================== 从 Intent 读取的数据 ====================
    @Nullable
    private TemplateListData templateListData;
    @Nullable
    private ArrayList<String> userPhotos;
    @Nullable
    private ArrayList<String> srcPhotos;
    @Nullable
    private RectF faceRect;
    @Nullable
    private FaceSwapUserSelection faceSwapSelection;
    private boolean cartoonWholePhoto;
    private boolean fromHomeTab;

    // ==================== 配置数据 ====================
    @Nullable
    private TemplateConfig templateConfig;
    @Nullable
    private List<TemplatePicConfig> picConfigs;

    private TemplateConfigLoader configV2Handler;

    /**
     * 额外照片列表
     */
    @Nullable
    private List<String> extraPhotos;

    /**
     * 扩展数据字典，用于存储额外的流程参数。
     */
    private final Map<String, Object> extraData = new HashMap<>();

    /**
     * 画风列表
     * 对应 config 中的 picArt 字段
     */
    @Nullable
    private List<PicArtBean> picArtList;

    /**
     * 脸部裁剪后的照片路径
     */
    @Nullable
    private String croppedPhotoPath;

    /**
     * These are read once, on first access, and cached for the model's lifetime. templateListData
     * must be set before then, or the path is built with a "null" resource name.
     */
    private boolean videoConfigRead;
    @Nullable
    private VideoConfigBean videoConfig;
    private boolean workflowRead;
    @Nullable
    private WorkflowBean workflowBean;
    private boolean workflowUnPayRead;
    @Nullable
    private WorkflowBean workflowBeanNoPay;

    // 视频帧缓存管理
    private VideoFrameManager frameManager;
    private final List<FrameBatchExtractor.ExtractJob> effectItems = new ArrayList<>();

    // 懒加载：第一次用到时才创建
    private MutableLiveData<Float> requestProgress;
    private MutableLiveData<String> templateEffectInfo;

    @Nullable
    public TemplateListData getTemplateListData() {
        return templateListData;
    }

    public void setTemplateListData(@Nullable TemplateListData templateListData) {
        this.templateListData = templateListData;
    }

    @Nullable
    public ArrayList<String> getUserPhotos() {
        return userPhotos;
    }

    public void setUserPhotos(@Nullable ArrayList<String> userPhotos) {
        this.userPhotos = userPhotos;
    }

    @Nullable
    public ArrayList<String> getSrcPhotos() {
        return srcPhotos;
    }

    public void setSrcPhotos(@Nullable ArrayList<String> srcPhotos) {
        this.srcPhotos = srcPhotos;
    }

    @Nullable
    public RectF getFaceRect() {
        return faceRect;
    }

    public void setFaceRect(@Nullable RectF faceRect) {
        this.faceRect = faceRect;
    }

    @Nullable
    public FaceSwapUserSelection getFaceSwapSelection() {
        return faceSwapSelection;
    }

    public void setFaceSwapSelection(@Nullable FaceSwapUserSelection faceSwapSelection) {
        this.faceSwapSelection = faceSwapSelection;
    }

    public boolean isCartoonWholePhoto() {
        return cartoonWholePhoto;
    }

    public boolean getCartoonWholePhoto() {
        return cartoonWholePhoto;
    }

    public void setCartoonWholePhoto(boolean cartoonWholePhoto) {
        this.cartoonWholePhoto = cartoonWholePhoto;
    }

    public boolean isFromHomeTab() {
        return fromHomeTab;
    }

    public boolean getFromHomeTab() {
        return fromHomeTab;
    }

    public void setFromHomeTab(boolean fromHomeTab) {
        this.fromHomeTab = fromHomeTab;
    }

    @Nullable
    public TemplateConfig getTemplateConfig() {
        return templateConfig;
    }

    @Nullable
    public List<TemplatePicConfig> getPicConfigs() {
        return picConfigs;
    }

    public synchronized TemplateConfigLoader getConfigV2Handler() {
        if (configV2Handler == null) {
            configV2Handler = new TemplateConfigLoader(this);
        }
        return configV2Handler;
    }

    @Nullable
    public List<String> getExtraPhotos() {
        return extraPhotos;
    }

    public void setExtraPhotos(@Nullable List<String> extraPhotos) {
        this.extraPhotos = extraPhotos;
    }

    public Map<String, Object> getExtraData() {
        return extraData;
    }

    @Nullable
    public List<PicArtBean> getPicArtList() {
        return picArtList;
    }

    @Nullable
    public String getCroppedPhotoPath() {
        return croppedPhotoPath;
    }

    public void setCroppedPhotoPath(@Nullable String croppedPhotoPath) {
        this.croppedPhotoPath = croppedPhotoPath;
    }

    @Nullable
    public synchronized VideoConfigBean getVideoConfig() {
        if (!videoConfigRead) {
            videoConfig = (VideoConfigBean) JsonUtils.fromJsonFile(getResourceDir() + "/video_config.json", VideoConfigBean.class);
            videoConfigRead = true;
        }
        return videoConfig;
    }

    @Nullable
    public synchronized WorkflowBean getWorkflowBean() {
        if (!workflowRead) {
            workflowBean = (WorkflowBean) JsonUtils.fromJsonFile(getResourceDir() + "/workflow_control.json", WorkflowBean.class);
            workflowRead = true;
        }
        return workflowBean;
    }

    @Nullable
    public synchronized WorkflowBean getWorkflowBeanNoPay() {
        if (!workflowUnPayRead) {
            workflowBeanNoPay = (WorkflowBean) JsonUtils.fromJsonFile(getResourceDir() + "/workflow_control_no_pay.json", WorkflowBean.class);
            workflowUnPayRead = true;
        }
        return workflowBeanNoPay;
    }

    public synchronized VideoFrameManager getFrameManager() {
        if (frameManager == null) {
            frameManager = new VideoFrameManager();
        }
        return frameManager;
    }

    public List<FrameBatchExtractor.ExtractJob> getEffectItems() {
        return effectItems;
    }

    public synchronized MutableLiveData<Float> getRequestProgress() {
        if (requestProgress == null) {
            requestProgress = new MutableLiveData<>();
        }
        return requestProgress;
    }

    public synchronized MutableLiveData<String> getTemplateEffectInfo() {
        if (templateEffectInfo == null) {
            templateEffectInfo = new MutableLiveData<>();
        }
        return templateEffectInfo;
    }

    // ==================== 路径工具 ====================

    @Nullable
    public String getResourceName() {
        return templateListData == null ? null : templateListData.getResourceName();
    }

    /**
     * Nothing is inserted between the root and the name, so the root must end with a separator.
     */
    public String getResourceDir() {
        return StoragePaths.templateFileDir() + getResourceName();
    }

    public String getConfigJsonPath() {
        return getResourceDir() + "/config.json";
    }

    public String getResourceRootPath() {
        return getResourceDir() + "/";
    }

    public String getBgMusicPath() {
        return getResourceDir() + "/bg_music.mp3";
    }

    public String getVideoPath() {
        return getResourceDir() + "/video.mp4";
    }

    public String getConfigV2Path() {
        return getResourceDir() + "/config_v2.json";
    }

    public String getPicConfigPath(int index) {
        return getResourceDir() + "/" + TemplateConst.INSTANCE.getPicConfigName(index);
    }

    // ==================== 帧信息（每帧 40ms） ====================

    public int getPicStartFrame(int index) {
        // picFrames keys are 1-based strings, so index 2 reads key "3". A missing key gives frame
        // 0.
        Integer frame = templateConfig == null || templateConfig.getPicFrames() == null
                ? null : templateConfig.getPicFrames().get(String.valueOf(index + 1));
        return frame == null ? 0 : frame;
    }

    /**
     * At 40 ms per frame, start frame 25 is 1000 ms.
     */
    public long getPicStartTimeMs(int index) {
        return getPicStartFrame(index) * 40L;
    }

    public int getPicEndFrame(int index) {
        if (picConfigs == null || index < 0 || index >= picConfigs.size()) {
            return 0;
        }
        TemplatePicConfig config = picConfigs.get(index);
        return config == null ? 0 : config.getEndFrame();
    }

    public long getPicEndTimeMs(int index) {
        return getPicEndFrame(index) * 40L;
    }

    /**
     * 加载 config_v2.json
     * @return 加载是否成功
     */
    public boolean loadConfigV2() {
        return getConfigV2Handler().loadConfig();
    }

    // ==================== 数据加载 ====================

    /**
     * 加载 TemplateConfig 和每张照片的 PicConfig
     */
    public void loadTemplateConfig() {
        // config 与 picConfigs 都已加载时直接返回
        if (templateConfig != null && picConfigs != null) return;
        TemplateConfig cfg = (TemplateConfig) JsonUtils.fromJsonFile(getConfigJsonPath(), TemplateConfig.class);
        templateConfig = cfg;
        if (cfg == null) return;
        int picCount = cfg.getPicNumber();
        if (picCount == 0) return;

        picConfigs = new ArrayList<>();

        // frameData 为空且 everyPicHaveConfig 不为 false 时，读取每张图单独的 pic config
        boolean isFrameDataEmpty = cfg.getFrameData() == null || cfg.getFrameData().isEmpty();
        // Only an explicit false everyPicHaveConfig, or non-empty frameData, switches to slicing
        // frameData.
        boolean useStandaloneConfig = isFrameDataEmpty && cfg.getEveryPicHaveConfig();
        for (int i = 0; i < picCount; i++) {
            if (useStandaloneConfig) {
                // A missing or unreadable per-picture file is skipped. picConfigs can then be
                // shorter than picCount, and later entries move down one index.
                TemplatePicConfig picConfig = (TemplatePicConfig) JsonUtils.fromJsonFile(getPicConfigPath(i), TemplatePicConfig.class);
                if (picConfig != null) {
                    picConfigs.add(picConfig);
                }
            } else {
                // 按 picFrames 计算每张图的起止帧，找不到时为 0
                int start = getPicStartFrame(i);
                // The last picture ends at frameNumber. Every other picture ends where the next
                // one's start frame begins.
                int end = i == picCount - 1 ? cfg.getFrameNumber() : getPicStartFrame(i + 1);
                // subList needs 0 <= start <= end <= frameData size. For example, picFrames
                // {"1":0,"2":50} with frameNumber 120 gives picture 0 frames 0 to 50 and picture 1
                // frames 50 to 120.
                TemplatePicConfig picConfig = new TemplatePicConfig();
                picConfig.setFrameData(cfg.getFrameData() == null ? null : cfg.getFrameData().subList(start, end));
                picConfig.setStartFrame(start);
                picConfig.setEndFrame(end);
                picConfigs.add(picConfig);
            }
        }

        int artType = templateListData == null ? 0 : templateListData.getArtClassType();
        if (artType > 0) {
            collectPicArts(picCount);
        }
    }

    // ==================== 人脸裁剪 ====================

    /**
     * 以人脸框为中心裁剪用户照片，保存到资源目录并记录路径。
     * 无人脸框或裁剪区域为空时返回原路径。
     */
    public String cropUserPhoto(String userPhoto) {
        RectF rect = faceRect;
        if (rect == null) return userPhoto;
        // The crop is twice the face width, and its height is width divided by ratio. A 100 px
        // face gives 200 x about 252.
        float ratio = templateConfig == null ? 0.793f : templateConfig.getCutFaceMayiyaheiOriginal();
        float centerX = rect.centerX();
        float centerY = rect.centerY();
        float cropWidth = rect.width() * 2f;
        float halfWidth = cropWidth / 2f;
        float halfHeight = cropWidth / ratio / 2f;
        Rect cropRect = new Rect(
                (int) (centerX - halfWidth),
                (int) (centerY - halfHeight),
                (int) (centerX + halfWidth),
                (int) (centerY + halfHeight)
        );
        // The return value of intersect is not read.
        cropRect.intersect(BitmapUtils.getImageBounds(userPhoto));
        // If clipping leaves zero width or height, the original photo is returned and
        // croppedPhotoPath is not changed.
        if (cropRect.width() == 0 || cropRect.height() == 0) {
            return userPhoto;
        }
        Bitmap bitmap = BitmapUtils.cropBitmap(userPhoto, cropRect);
        // The timestamp keeps repeated crops from overwriting each other in the resource
        // directory.
        String croppedPath = getResourceDir() + "/cropped_" + System.currentTimeMillis() + ".jpg";
        BitmapUtils.saveBitmap(bitmap, croppedPath);
        croppedPhotoPath = croppedPath;
        return croppedPath;
    }

    // ==================== 画风相关 ====================

    /**
     * 是否为特殊分类
     */
    public boolean isSpecialClassify() {
        // True for classify 20, or for classify 9 with artClassType 3, 4, 5, 6 or 20.
        return templateListData != null && (templateListData.getClassify() == 20
                || (templateListData.getClassify() == 9 && Arrays.asList(3, 4, 5, 6, 20).contains(templateListData.getArtClassType())));
    }

    /**
     * 分类 9、16、21
     */
    public boolean isPortraitCategory() {
        if (templateListData == null) return false;
        int cat = templateListData.getClassify();
        return cat == 9 || cat == 16 || cat == 21;
    }

    /**
     * 分类 21 且 artClassType 为 23
     */
    public boolean isSpecialClassifyAlt() {
        return templateListData != null && templateListData.getClassify() == 21 && templateListData.getArtClassType() == 23;
    }

    public boolean isArtClass5Or6() {
        return templateListData != null && templateListData.getClassify() == 9
                && (templateListData.getArtClassType() == 5 || templateListData.getArtClassType() == 6);
    }

    public boolean isArtClass23() {
        return templateListData != null && templateListData.getArtClassType() == 23;
    }

    /**
     * Art-class templates (any artClassType above 0) carry picture art styles.
     */
    public boolean isArtClass() {
        return templateListData != null && templateListData.getArtClassType() > 0;
    }

    /**
     * Templates that ship a workflow_control.json run their phases through the workflow.
     */
    public boolean isWorkflowTemplate() {
        return getWorkflowBean() != null;
    }

    // class 为 2 或者 23
    public boolean isArtClass2Or23() {
        if (templateListData == null) return false;
        int artClass = templateListData.getArtClassType();
        return artClass == 23 || artClass == 2;
    }

    /**
     * 收集 pic_art 画风列表
     */
    private void collectPicArts(int templatePicCount) {
        picArtList = new ArrayList<>();
        for (int x = 1; x <= templatePicCount; x++) {
            // picArt keys are 1-based like picFrames. Entries that are absent or have an empty
            // artId are left out.
            PicArtBean artData = templateConfig == null || templateConfig.getPicArt() == null
                    ? null : templateConfig.getPicArt().get(String.valueOf(x));
            if (artData != null && artData.getArtId() != null && !artData.getArtId().isEmpty()) {
                picArtList.add(artData);
            }
        }
    }

    public static class VideoFrameManager {
        private File getCacheDir() {
            return new File(WowApplication.getApplication().getExternalCacheDir(), "video_frames");
        }

        /**
         * 清理旧帧：超过 15 批时删除最老的 5 批
         */
        public void trimCache() {
            File dir = getCacheDir();
            if (!dir.exists()) return;
            File[] dirs = dir.listFiles();
            if (dirs == null) return;
            // Only more than 15 entries triggers trimming, and the 5 oldest by lastModified are
            // chosen. For example, 17 entries leave 12.
            if (dirs.length > 15) {
                // 删除最老的 5 批
                List<File> sorted = new ArrayList<>(Arrays.asList(dirs));
                Collections.sort(sorted, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
                for (File file : sorted.subList(0, 5)) {
                    file.delete();
                }
            }
        }

        public File getFrameDir(String videoPath) {
            // The directory is keyed by file name only, so videos with the same name share one
            // frame directory.
            String name = new File(videoPath).getName();
            File dir = new File(getCacheDir(), name);
            if (!dir.exists()) dir.mkdirs();
            return dir;
        }
    }

    public List<String> buildPhotoList() {
        int picCount = templateConfig == null ? 0 : templateConfig.getPicNumber();
        List<String> user = userPhotos;
        // This returns an empty list when there are no user photos or picNumber is zero.
        if (user == null || user.isEmpty() || picCount == 0) return new ArrayList<>();

        List<String> list = new ArrayList<>();
        // 人像类分类：第一张照片 + extraPhotos
        if (isPortraitCategory() && extraPhotos != null) {
            // 添加第一个照片
            list.add(user.get(0));
            // 添加 extraPhotos 中的照片
            list.addAll(extraPhotos);
        } else {
            // 其他分类：循环使用用户照片
            // User photos are reused in a cycle. For example, 2 photos with picCount 5 give
            // p0, p1, p0, p1, p0.
            for (int i = 0; i < picCount; i++) {
                String photo = user.get(i % user.size());
                list.add(photo == null ? "" : photo);
            }
        }
        return list;
    }

    public String getPrimaryPhotoPath() {
        // The first non-null value wins, in the order shown. Non-string values are converted with
        // toString, and the result is an empty string when none is present.
        Object path = extraData.get("key_cartoon_photo_path");
        if (path == null) path = extraData.get("template_effect_photo");
        if (path == null && extraPhotos != null && !extraPhotos.isEmpty()) path = extraPhotos.get(0);
        if (path == null && userPhotos != null && !userPhotos.isEmpty()) path = userPhotos.get(0);
        return path == null ? "" : path.toString();
    }

    /**
     * 从 Intent 读取完整数据（用户裁剪照片等），写入 model。
     */
    public static TemplateDataModel fromIntent(Intent intent) {
        TemplateDataModel model = new TemplateDataModel();
        model.templateListData = parseTemplateListData(intent);
        model.userPhotos = intent.getStringArrayListExtra("key_template_user_photo");
        model.srcPhotos = intent.getStringArrayListExtra("key_template_src_photo");
        model.faceRect = intent.getParcelableExtra("key_face_detect_rect");
        model.faceSwapSelection = intent.getParcelableExtra("key_face_swap_selection");
        // This defaults to true when absent. putIntentExtras writes false by default, but
        // only when userPhotos is non-null.
        model.cartoonWholePhoto = intent.getBooleanExtra("key_cartoon_whole_photo", true);
        model.fromHomeTab = intent.getBooleanExtra("key_is_resource_from_home_tab", false);
        return model;
    }

    /**
     * 从 module 取 Intent 并读取。
     */
    public static TemplateDataModel fromModule(TemplateEditModule module) {
        return fromIntent(module.getHost().getIntent());
    }

    /**
     * 从 Intent 只读 templateListData，不写 model。
     */
    @Nullable
    public static TemplateListData parseTemplateListData(Intent intent) {
        return intent.getParcelableExtra("key_template_list_data");
    }

    public static void putIntentExtras(Intent intent, TemplateListData listData) {
        putIntentExtras(intent, listData, null, null, null, null, false, false);
    }

    /**
     * 将数据写入 Intent。
     * 只有 userPhotos 不为空时才写入其余数据。
     */
    public static void putIntentExtras(Intent intent, TemplateListData listData,
                                       @Nullable ArrayList<String> userPhotos, @Nullable ArrayList<String> srcPhotos,
                                       @Nullable RectF faceRect, @Nullable FaceSwapUserSelection faceSwapSelection,
                                       boolean cartoonWholePhoto, boolean fromHomeTab) {
        intent.putExtra("key_template_list_data", listData);
        // Without userPhotos only the list data is written. fromIntent then leaves the other
        // fields null and cartoonWholePhoto true.
        if (userPhotos != null) {
            intent.putStringArrayListExtra("key_template_user_photo", userPhotos);
            intent.putStringArrayListExtra("key_template_src_photo", srcPhotos);
            intent.putExtra("key_face_detect_rect", faceRect);
            intent.putExtra("key_face_swap_selection", faceSwapSelection);
            intent.putExtra("key_cartoon_whole_photo", cartoonWholePhoto);
            intent.putExtra("key_is_resource_from_home_tab", fromHomeTab);
        }
    }
}
