package com.video.master.function.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.video.master.function.edit.bean.VideoInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 分享相关数据 {@link ShareSource}
 */

public class ShareSource {
    private VideoInfo videoInfo;
    /**
     * Replaced by a new list on each getOtherShareInfos call.
     */
    private ArrayList<ShareInfo> shareInfos;
    /**
     * Starts empty and is replaced by the query result in the constructor.
     */
    private List<ResolveInfo> resolveInfos = new ArrayList<>();

    /**
     * One share target: the resolved activity and the video to send to it.
     */
    public static class ShareInfo implements Serializable {
        public int type;
        public int times;
        public int priority;

        public ResolveInfo resolveInfo;
        public VideoInfo postBean;
    }

    public ShareSource(Context context, VideoInfo videoInfo) {
        // queryShareActivities already stores its result in the field, so this assigns the same
        // list again.
        resolveInfos = queryShareActivities(context,"video/*");
        this.videoInfo = videoInfo;
    }

    private List<ResolveInfo> queryShareActivities(Context context, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        // With CATEGORY_DEFAULT added, only activities whose intent filters declare that category
        // can match.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType(mimeType);
        //通过查询，获得所有ResolveInfo对象.
        resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfos;
    }

    /**
     * The match uses contains, so any package whose name includes the string qualifies, and the
     * first one in query order wins.
     */
    public ShareInfo getFacebookShareInfo() {
        ShareInfo shareInfo = new ShareInfo();
        if (resolveInfos.size() == 0) {
            return null;
        }
        for (int i = 0; i < resolveInfos.size(); i++) {
            if (resolveInfos.get(i).activityInfo.packageName.contains("com.facebook.katana")) {
                shareInfo.resolveInfo = resolveInfos.get(i);
                shareInfo.postBean = videoInfo;
                return shareInfo;
            }
        }
        return null;
    }

    public ShareInfo getMessengerShareInfo() {
        ShareInfo shareInfo = new ShareInfo();
        if (resolveInfos.size() == 0) {
            return null;
        }
        for (int i = 0; i < resolveInfos.size(); i++) {
            if (resolveInfos.get(i).activityInfo.packageName.contains("com.facebook.orca")) {
                shareInfo.resolveInfo = resolveInfos.get(i);
                shareInfo.postBean = videoInfo;
                return shareInfo;
            }
        }
        return null;
    }

    public ShareInfo getInstagramShareInfo() {
        ShareInfo shareInfo = new ShareInfo();
        if (resolveInfos.size() == 0) {
            return null;
        }
        for (int i = 0; i < resolveInfos.size(); i++) {
            if (resolveInfos.get(i).activityInfo.packageName.contains("com.instagram.android")) {
                shareInfo.resolveInfo = resolveInfos.get(i);
                shareInfo.postBean = videoInfo;
                return shareInfo;
            }
        }
        return null;
    }

    public ShareInfo getYouTubeShareInfo() {
        ShareInfo shareInfo = new ShareInfo();
        if (resolveInfos.size() == 0) {
            return null;
        }
        for (int i = 0; i < resolveInfos.size(); i++) {
            if (resolveInfos.get(i).activityInfo.packageName.contains("com.google.android.youtube")) {
                shareInfo.resolveInfo = resolveInfos.get(i);
                shareInfo.postBean = videoInfo;
                return shareInfo;
            }
        }
        return null;
    }

    public ShareInfo getWhatsAppShareInfo() {
        ShareInfo shareInfo = new ShareInfo();
        if (resolveInfos.size() == 0) {
            return null;
        }
        for (int i = 0; i < resolveInfos.size(); i++) {
            if (resolveInfos.get(i).activityInfo.packageName.contains("com.whatsapp")) {
                shareInfo.resolveInfo = resolveInfos.get(i);
                shareInfo.postBean = videoInfo;
                return shareInfo;
            }
        }
        return null;
    }

    public ShareInfo getTikTokShareInfo() {
        ShareInfo shareInfo = new ShareInfo();
        if (resolveInfos.size() == 0) {
            return null;
        }
        for (int i = 0; i < resolveInfos.size(); i++) {
            if (resolveInfos.get(i).activityInfo.packageName.contains("com.zhiliaoapp.musically")) {
                shareInfo.resolveInfo = resolveInfos.get(i);
                shareInfo.postBean = videoInfo;
                return shareInfo;
            }
        }
        return null;
    }

    /**
     * The exclusions mix equals and contains. com.whatsapp.w4b is dropped because it contains
     * com.whatsapp, while com.facebook.katana.x stays because com.facebook.katana is compared with
     * equals.
     */
    public ArrayList<ShareInfo> getOtherShareInfos() {
        shareInfos = new ArrayList<>();
        if (resolveInfos.size()  == 0) {
            // When nothing resolved, this returns null rather than an empty list, though the field
            // has already been reset to an empty list.
            return null;
        }
        for (int i = 0; i < resolveInfos.size(); i++) {
            ShareInfo shareInfo = new ShareInfo();
            shareInfo.resolveInfo = resolveInfos.get(i);
            String share_packageName = shareInfo.resolveInfo.activityInfo.packageName;
            if (!share_packageName.equals("com.facebook.katana") &&
                    !share_packageName.contains("com.whatsapp") &&
                    !share_packageName.contains("com.facebook.orca") &&
                    !share_packageName.contains("com.instagram.android") &&
                    !share_packageName.contains("com.video.master") &&
                    !share_packageName.equals("com.google.android.youtube") &&
                    !share_packageName.equals("com.zhiliaoapp.musically")) {
                shareInfo.postBean = videoInfo;
                shareInfos.add(shareInfo);
            }
        }
        // Query order A, B, C comes back as C, B, A.
        Collections.reverse(shareInfos);
        return shareInfos;
    }
}
