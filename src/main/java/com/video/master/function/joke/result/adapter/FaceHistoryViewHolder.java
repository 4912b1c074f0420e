package com.video.master.function.joke.result.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.video.master.R;
import com.video.master.function.joke.base.FaceJokeHost;
import com.video.master.function.joke.entity.UserFaceInfo;
import com.video.master.function.joke.model.UserFaceStore;
import com.video.master.statistics.StatisticsTools;

/**
 * 面部历史记录ViewHolder
 * 负责单个面部项目的显示和交互
 */
public class FaceHistoryViewHolder extends RecyclerView.ViewHolder {

    /**
     * Activity宿主引用
     */
    private FaceJokeHost hostActivity;
    /**
     * 照片显示视图
     */
    private ImageView photoView;
    /**
     * 删除按钮视图
     */
    private View deleteView;
    /**
     * 选中状态视图
     */
    private View selectStateView;

    /**
     * 防抖动：记录上次点击时间
     */
    private static long lastClickTime;

    FaceHistoryViewHolder(View parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_face_history, (ViewGroup) parent, false));
        bindViews();
    }

    /**
     * 初始化视图引用
     */
    private void bindViews() {
        // The inflating context must implement FaceJokeHost, or this cast throws when the holder
        // is created.
        hostActivity = (FaceJokeHost) itemView.getContext();
        photoView = itemView.findViewById(R.id.iv_user_photo_frame);
        deleteView = itemView.findViewById(R.id.view_delete_face);
        selectStateView = itemView.findViewById(R.id.view_select_state);
    }

    /**
     * 防抖动检测
     *
     * @return 是否快速重复点击
     */
    private static boolean isDoubleClick() {
        long currentTimeMillis = System.currentTimeMillis();
        long elapsed = currentTimeMillis - lastClickTime;
        // lastClickTime is static, so the 500 ms window is shared by every holder: a tap on any
        // item within 500 ms of the last accepted tap is ignored. Rejected taps do not move the
        // window, and a clock that went backwards (elapsed <= 0) counts as a new tap.
        if (0 < elapsed && elapsed < 500) {
            return true;
        }
        lastClickTime = currentTimeMillis;
        return false;
    }

    /**
     * 绑定普通面部项
     *
     * @param info 面部信息
     */
    private void bindFaceItem(UserFaceInfo info) {
        Glide.with(photoView).load(info.getSrcUserFacePath()).into(photoView);
        selectStateView.setVisibility(info.isSelectUsing() ? View.VISIBLE : View.GONE);
        deleteView.setVisibility(View.VISIBLE);
        // Listeners are set again on every bind, so a recycled holder acts on its current face
        // rather than the one it showed before.
        deleteView.setOnClickListener((v) -> {
            if (isDoubleClick()) {
                return;
            }
            UserFaceStore manager = UserFaceStore.getInstance();
            // 从历史记录中移除
            manager.removeFace(info);
            // 统计：删除面部历史
            StatisticsTools.uploadEvent("c000_funny_face_re");
        });
        photoView.setOnClickListener((v) -> {
            if (isDoubleClick()) {
                return;
            }
            UserFaceStore manager = UserFaceStore.getInstance();
            // 选择该面部
            manager.selectFace(info);
        });
    }

    /**
     * 绑定ViewHolder数据
     *
     * @param faceInfo 面部信息
     * @param position 位置
     */
    public void bind(UserFaceInfo faceInfo, int position) {
        // Position 0 is the add button and receives a null faceInfo.
        if (position != 0) {
            // 普通面部项
            bindFaceItem(faceInfo);
        } else {
            // 第一项显示添加按钮
            Glide.with(photoView).clear(photoView);
            photoView.setImageBitmap(null);
            // A recycled face holder can land here, so its image, delete button and selection mark
            // are reset and the photo click is replaced.
            deleteView.setVisibility(View.GONE);
            selectStateView.setVisibility(View.GONE);
            photoView.setOnClickListener(v -> hostActivity.resetState());
        }
    }

}
