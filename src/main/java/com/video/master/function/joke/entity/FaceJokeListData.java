package com.video.master.function.joke.entity;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.video.master.ad.data.RewardItem2;
import com.video.master.ad.data.RewardUnlockType;

/**
 * One face joke of the list: its id, name, cover (a picture and an animated gif), the package
 * with its video and face track, whether it needs the user's mouth as well as the face, whether
 * it is paid, and the scene frames drawn over it.
 */
@Keep
public class FaceJokeListData implements RewardItem2 {
    @SerializedName("resource_id")
    private int resourceId;
    @SerializedName("name")
    private String faceJokeName;
    @SerializedName("cover_url")
    private String coverImageUrl;
    @SerializedName("gif_url")
    private String gifUrl;
    @SerializedName("zip_url")
    private String resourceZipUrl;
    @SerializedName("need_pay")
    private boolean needPay;
    @SerializedName("need_mouth")
    private boolean needMouth;
    @SerializedName("scene")
    private VideoSceneData sceneData;

    public int getResourceId() {
        return resourceId;
    }

    public String getFaceJokeName() {
        return faceJokeName;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    /** Where the cover gif is kept once downloaded. */
    public String getGifLocalPath() {
        return FaceJokeHelper.getBaseDir() + "/gif/" + resourceId + ".gif";
    }

    public String getResourceZipUrl() {
        return resourceZipUrl;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public boolean isNeedMouth() {
        return needMouth;
    }

    public VideoSceneData getSceneData() {
        return sceneData;
    }

    @Override
    public String getRewardType() {
        return "funny_face_joke";
    }

    @Override
    public RewardUnlockType getUnlockType() {
        return RewardUnlockType.UNLOCK_WHOLE_DAY;
    }

    @Override
    public String convertUnlockKey() {
        return getRewardType() + "_" + resourceId;
    }
}
