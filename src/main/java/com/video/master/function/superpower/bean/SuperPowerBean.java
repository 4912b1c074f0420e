package com.video.master.function.superpower.bean;

import android.text.TextUtils;

import com.video.master.ad.data.RewardItem2;
import com.video.master.ad.data.RewardUnlockType;
import com.video.master.wowhttp.bean.WowHttpModuleResBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One effect of the super-power store, as the server lists it: prepare() reads its folder name and
 * introduction from the extra and description JSON, and its zip, cover and preview video from the
 * resources ("material" and "show" entries, as the magic-pen materials have them). A reward ad
 * unlocks one effect for the day, as it does a magic pen.
 */
public class SuperPowerBean extends WowHttpModuleResBean<WowHttpResourceBean> implements RewardItem2 {
    /** The last download progress by material id: -100 started, -200 failed, 1 to 100 percent done. */
    public static final Map<Long, Integer> progressMap = new ConcurrentHashMap<>();

    private String folderName;
    private String introduction;
    private String downloadUrl;
    private String coverUrl;
    private String videoUrl;
    private int progress;

    public SuperPowerBean() {
    }

    public void prepare() {
        parseExtra();
        parseDescription();
        parseResources();
        if (TextUtils.isEmpty(folderName)) {
            folderName = String.valueOf(getId());
        }
    }

    private void parseExtra() {
        String extra = getExtra();
        if (TextUtils.isEmpty(extra) || "{}".equals(extra)) {
            return;
        }
        try {
            folderName = new JSONObject(extra).optString("folderName", folderName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseDescription() {
        String description = getDescription();
        if (TextUtils.isEmpty(description) || "{}".equals(description)) {
            return;
        }
        try {
            introduction = new JSONObject(description).optString("intro", introduction);
        } catch (JSONException e) {
            // a plain text description is the introduction itself
            introduction = description;
        }
    }

    private void parseResources() {
        if (getContents() == null) {
            return;
        }
        for (WowHttpResourceBean bean : getContents()) {
            if (bean == null || TextUtils.isEmpty(bean.getName())) {
                continue;
            }
            if (bean.getName().startsWith("material")) {
                downloadUrl = bean.getUrl();
            } else if (bean.getName().startsWith("show")) {
                coverUrl = bean.getIcon();
                videoUrl = bean.getUrl();
            }
        }
    }

    /** The folder, below the store's folder, that the zip unpacks into. */
    public String getFolderName() {
        return folderName;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public String getRewardType() {
        return "super_power";
    }

    @Override
    public RewardUnlockType getUnlockType() {
        return RewardUnlockType.UNLOCK_WHOLE_DAY;
    }

    @Override
    public String convertUnlockKey() {
        return getRewardType() + "_" + getId();
    }
}
