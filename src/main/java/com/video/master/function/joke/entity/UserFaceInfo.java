/*
 * Describes one face the user supplied: the original image path, the cropped face and mouth image
 * paths, and whether it is the face in use. Identity is the source path, as sameTo checks it, and
 * validity is checked against files on disk through FileUtils2.
 */
package com.video.master.function.joke.entity;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.video.master.utils.file.FileUtils2;

@Keep
public class UserFaceInfo {

    private String mSrcUserFacePath;  //用户上传的人脸原始路径
    private String mCropUserFacePath; //用户的人脸路径
    private String mCropUserMouthPath; //用户的嘴巴路径
    private boolean mSelectUsing; //选择的

    public String getCropUserFacePath() {
        return mCropUserFacePath;
    }

    public String getCropUserMouthPath() {
        return mCropUserMouthPath;
    }

    public String getSrcUserFacePath() {
        return mSrcUserFacePath;
    }

    /**
     * Only the source path is set, so both crop paths stay null and isCropFaceAndMouthValid
     * returns false for objects built this way.
     */
    public UserFaceInfo(String srcUserFacePath) {
        mSrcUserFacePath = srcUserFacePath;
    }

    public UserFaceInfo(String srcFaceFile, String cropFaceFile, String mouthCropImageFile) {
        mSrcUserFacePath = srcFaceFile;
        mCropUserFacePath = cropFaceFile;
        mCropUserMouthPath = mouthCropImageFile;
    }

    /**
     * 用户人脸和嘴巴图片是否正常。
     */
    public boolean isCropFaceAndMouthValid() {
        // The empty checks run first, so no file lookup is made for a missing path; both images
        // must exist.
        return !TextUtils.isEmpty(mCropUserFacePath)
                && !TextUtils.isEmpty(mCropUserMouthPath)
                && FileUtils2.isFileExist(mCropUserFacePath)
                && FileUtils2.isFileExist(mCropUserMouthPath);
    }

    /**
     * 是否当前选择使用的人脸
     */
    public boolean isSelectUsing() {
        return mSelectUsing;
    }

    /**
     * 是否为有效的用户上传人脸文件
     */
    public boolean isSrcUserFaceValid() {
        return FileUtils2.isFileExist(mSrcUserFacePath);
    }

    public boolean sameTo(UserFaceInfo second) {
        if (null == second) return false;
        if (second == this) return true;
        // TextUtils.equals treats two null source paths as equal, so two faces without a source
        // path match each other.
        return TextUtils.equals(mSrcUserFacePath, second.getSrcUserFacePath());
    }

    public void setSelectUsing(boolean selectUsing) {
        mSelectUsing = selectUsing;
    }
}
