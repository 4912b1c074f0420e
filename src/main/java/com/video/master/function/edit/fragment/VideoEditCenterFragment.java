/*
 * Hosts the player fragment declared in its layout, which it finds through the child manager in
 * onCreateView, and forwards the edit clip list to it.
 */
package com.video.master.function.edit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.function.edit.data.MediaClip;

import java.util.List;

/**
 * 视频编辑-播放器窗口
 */
public class VideoEditCenterFragment extends VideoEditBaseFragment {
    private View rootView;
    /**
     * The last list passed to setEditItems, which is also handed to the player.
     */
    private List<MediaClip> editItems;
    private VideoPlayerFragment playerFragment;

    /**
     * onCreateView must have run first, since playerFragment is found there; the list is kept and
     * forwarded to the player.
     */
    public void setEditItems(List<MediaClip> editItems) {
        this.editItems = editItems;
        playerFragment.setClipList(editItems);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_edit_center, container, false);

        playerFragment = (VideoPlayerFragment) getChildFragmentManager().findFragmentById(R.id.fragment_edit_center_video_player);

        return rootView;
    }
}
