/*
 * Feeds a RecyclerView whose first row is a fixed entry bound with no face, followed by one row
 * per face from the list given to setFaceList. Adapter position p shows list item p - 1, and every
 * row uses the same holder type.
 */
package com.video.master.function.joke.result.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.function.joke.entity.UserFaceInfo;
import com.video.master.utils.ListUtils;

import java.util.List;

/**
 * 面部历史RecyclerView适配器
 * 负责显示用户添加的面部历史记录列表
 */
public class FaceHistoryRvAdapter extends RecyclerView.Adapter<FaceHistoryViewHolder> {

    /**
     * 用户面部信息列表
     */
    private List<UserFaceInfo> faceList;

    /**
     * 查找指定面部信息在列表中的索引
     *
     * @param info 要查找的面部信息
     * @return 索引位置，未找到返回0
     */
    public int indexOfFace(UserFaceInfo info) {
        // Returns 0 for a null or empty list and also for an info the list does not hold. Matching
        // is by reference (==), not equals.
        if(ListUtils.isEmpty(this.faceList)) {
            return 0;
        }
        int size = faceList.size();
        for (int i = 0; i < size; i++) {
            if(info == faceList.get(i)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 绑定ViewHolder数据
     */
    @Override
    public void onBindViewHolder(@NonNull FaceHistoryViewHolder holder, int position) {
        // Row 0 is bound with null, so every later row is shifted by one: position 3 reads
        // faceList.get(2).
        if (position == 0)
            holder.bind(null,position);
        else
            holder.bind(faceList.get(position - 1),position);
    }

    /**
     * 创建ViewHolder
     */
    @NonNull
    @Override
    public FaceHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FaceHistoryViewHolder(parent);
    }

    /**
     * 设置面部列表数据并刷新
     *
     * @param faceList 面部信息列表
     */
    public void setFaceList(List<UserFaceInfo> faceList) {
        this.faceList = faceList;
        notifyDataSetChanged();
    }

    /**
     * 获取数据项总数（+1为添加按钮）
     */
    @Override
    public int getItemCount() {
        // A null list still gives one row, the leading entry.
        return faceList != null ? faceList.size() + 1 : 1;
    }

}
