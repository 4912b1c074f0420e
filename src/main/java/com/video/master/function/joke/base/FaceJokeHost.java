/*
 * Declares what a joke result screen offers its fragments: the list data, a watermark controller,
 * three view models and the video host, plus play-state control, a state reset and a readiness
 * check. Through LifecycleHost its owner is a FaceJokeResultActivity.
 */
package com.video.master.function.joke.base;

import com.video.master.function.joke.entity.FaceJokeListData;
import com.video.master.function.joke.helper.WatermarkController;
import com.video.master.function.joke.model.JokeFunctionViewModel;
import com.video.master.function.joke.model.JokeVideoControlViewModel;
import com.video.master.function.joke.model.JokeVideoStateViewModel;
import com.video.master.function.joke.result.FaceJokeResultActivity;

public interface FaceJokeHost extends LifecycleHost<FaceJokeResultActivity> {
    FaceJokeListData getListData();

    WatermarkController getHelper();

    void setVideoPlaying(boolean playing);

    JokeVideoHost getVideoHost();

    JokeFunctionViewModel getFunctionModel();

    JokeVideoStateViewModel getVideoStateModel();

    JokeVideoControlViewModel getVideoControlModel();

    void resetState();

    boolean isVideoReady();
}
