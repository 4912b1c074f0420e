/*
 * Static helpers for the joke feature. They build file paths under the joke directory and the
 * external cache, and decode bundled drawables for the default face and the two crop masks. They
 * also map resource IDs to bundled cover drawables and titles, and read or write the guide flag
 * through SpUtils. Whether jokes are enabled depends on UserFaceStore holding faces. The eight
 * known resource IDs appear in both getCoverResId and getFunnyTitle, so adding one means editing
 * both switches.
 */
package com.video.master.function.joke.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.function.joke.model.UserFaceStore;
import com.video.master.utils.SpUtils;
import com.video.master.utils.StoragePaths;

public class FaceJokeHelper {


    /**
     * Cover videos sit in a CoverVideo folder directly under the joke directory, the same root
     * that getBaseDir returns.
     */
    public static String getCoverVideoDir() {
        return StoragePaths.getJokeDir() + "/CoverVideo";
    }

    /**
     * Held in memory only; isGuideShown reads a separate persisted flag, not this field.
     */
    public static boolean guideShown = false;
    /** Set once the user went to add a face of their own. */
    public static boolean faceAdded = false;

    /**
     * 生成裁剪人脸图片存放路径
     */
    public static String getCropImagePath(boolean fromCamera) {
        // System.nanoTime keeps names apart between calls: fromCamera true gives the external
        // cache dir, a slash, the nano time and then _user_crop_camera.jpg, while false ends in
        // _user_crop_album.jpg.
        String path = WowApplication.getApplication().getExternalCacheDir().getPath() + "/" + System.nanoTime();
        if (fromCamera) {
            path += "_user_crop_camera.jpg";
        } else {
            path += "_user_crop_album.jpg";
        }
        return path;
    }

    /**
     * 获取用户的默认头像
     */
    public static Bitmap getJokeFaceBitmap() {
        // Each call decodes a new Bitmap from the drawable, and the two crop-mask getters below do
        // the same.
        return BitmapFactory.decodeResource(WowApplication.getApplication().getResources(), R.drawable.joke_face);
    }

    /**
     * 获取矩形裁剪图片所需的镂空区域。
     */
    public static Bitmap getHeadCropBitmap() {
        return BitmapFactory.decodeResource(WowApplication.getApplication().getResources(), R.drawable.head_crop);
    }

    /**
     * 获取方形裁剪图片所需的镂空区域。
     */
    public static Bitmap getMouthCropBitmap() {
        return BitmapFactory.decodeResource(WowApplication.getApplication().getResources(), R.drawable.mouth_crop);
    }

    public static String getJsonCachePath() {
        return getBaseDir() + "/json_cache.json";
    }

    /**
     * 获取一键表情缓存的基础路径。
     */
    public static String getBaseDir() {
        return StoragePaths.getJokeDir();
    }

    /**
     * 获取funny表情包中的封面资源。
     *
     * @param resourceId 中台资源ID
     * @return 0时表情包中没有找到该封面资源。
     */
    public static int getCoverResId(int resourceId) {
        // An unknown ID returns 0, and FaceJokeListViewHolder treats 0 as having no bundled cover,
        // so it falls back to the cover URL.
        switch (resourceId) {
            case 19784:
                return R.drawable.joke_face_cover_1;
            case 19785:
                return R.drawable.joke_face_cover_2;
            case 19772:
                return R.drawable.joke_face_cover_3;
            case 19786:
                return R.drawable.joke_face_cover_4;
            case 20720:
                return R.drawable.joke_face_cover_5;
            case 20741:
                return R.drawable.joke_face_cover_6;
            case 20742:
                return R.drawable.joke_face_cover_7;
            case 20743:
                return R.drawable.joke_face_cover_8;
            default:
                return 0;
        }
    }

    public static String getFunnyTitle(int resourceId) {
        String funnyTitle = null;
        switch (resourceId) {
            case 19784:
                funnyTitle = "Pink dancing man";
                break;
            case 19785:
                funnyTitle = "Chubby Dancer";
                break;
            case 19772:
                funnyTitle = "sexy cat";
                break;
            case 19786:
                funnyTitle = "Alien Dances";
                break;
            case 20720:
                funnyTitle = "lively dog";
                break;
            case 20741:
                funnyTitle = "rich man";
                break;
            case 20742:
                funnyTitle = "Hula Hoop";
                break;
            case 20743:
                funnyTitle = "Birthday";
                break;
            default:
                break;
        }
        // An unknown ID falls back to the number itself, so 12345 gives "12345" and the result is
        // never null.
        if (funnyTitle == null) return String.valueOf(resourceId);
        return funnyTitle;
    }

    /** The second-level statistics value of a funny resource: its title, as getFunnyTitle gives it. */
    public static String getFunnyStatisticsLv2(int resourceId) {
        return getFunnyTitle(resourceId);
    }

    public static boolean isGuideShown() {
        // Reads the same preference key that markGuideShown writes, and stays false until that
        // call.
        return SpUtils.getBoolean("key_has_show_guide_page", false);
    }

    public static boolean isJokeEnabled() {
        return UserFaceStore.getInstance().hasFaces();
    }

    public static void markGuideShown() {
        SpUtils.putBoolean("key_has_show_guide_page", true);
    }
}
