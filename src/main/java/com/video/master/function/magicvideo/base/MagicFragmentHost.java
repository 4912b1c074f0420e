/*
 * Contract that BaseMagicFragment subclasses use to reach what the magic video activity shares
 * among them. Through it they get the activity's layout, the video player host and page index, and
 * the view models. It also gives the magic video list with the current position, the human body
 * result, and switches for the guide and loading views.
 */
package com.video.master.function.magicvideo.base;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.video.master.function.base.ModuleContract;
import com.video.master.function.magicvideo.MagicVideoActivity;
import com.video.master.function.magicvideo.entity.MagicVideoListData;
import com.video.master.function.magicvideo.tensorflow.HumanBodyData;
import com.video.master.function.magicvideo.video.PlaybackControlsController;
import com.video.master.function.magicvideo.viewmodel.MagicVideoStateViewModel;
import com.video.master.function.magicvideo.viewmodel.MagicVideoThemeViewModel;

import java.util.List;

public interface MagicFragmentHost extends ModuleContract<MagicVideoActivity> {

    ConstraintLayout getRootLayout();

    MagicVideoHost getVideoHost();

    MagicPageIndex getPageIndex();

    PlaybackControlsController getVideoController();

    void setGuideVisible(boolean visible);

    MagicVideoStateViewModel getStateViewModel();

    List<MagicVideoListData> getMagicVideoList();

    int getCurrentPosition();

    HumanBodyData getHumanBodyData();

    MagicVideoThemeViewModel getThemeViewModel();

    void setLoading(boolean loading);
}
