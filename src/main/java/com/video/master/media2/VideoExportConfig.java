/*
 * Plain set of public export settings for audio and video output. buildOutputSize derives the
 * final frame size from width, height and rotation, and toString produces a multi-line dump for
 * logging.
 */
package com.video.master.media2;

import com.video.master.av.edit.VideoCropRatio;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.utils.VideoSize;

public class VideoExportConfig {
    // 输出音频采样率
    public int audioSampleRate = 0;
    // 输出音频通道数
    public int audioChannel = 0;
    // 输出音频码率
    public int audioBitRate = 0;
    // 输出视频宽
    public int videoWidth = 0;
    // 输出视频高
    public int videoHeight = 0;
    // 输出视频方向
    public int videoDegree = 0;
    // 视频画面缩放方案
    public GPUImageScaleType cropType = GPUImageScaleType.NONE;
    // 剪裁比例
    public VideoCropRatio cropRatio = VideoCropRatio.INS_RECT;

    public VideoSize buildOutputSize() {
        VideoSize outputSize = new VideoSize();
        // Only exactly 90 or 270 swaps the dimensions. For example, 1920x1080 at 90 gives width
        // 1080 and height 1920, while 0, 180 or any other value such as -90 keeps them as given.
        if (videoDegree == 90 || videoDegree == 270) {
            outputSize.setWidth(videoHeight);
            outputSize.setHeight(videoWidth);
        } else {
            outputSize.setHeight(videoHeight);
            outputSize.setWidth(videoWidth);
        }
        return outputSize;
    }

    @Override
    public String toString() {
        StringBuilder configBuilder = new StringBuilder();
        // The audio bit width line is fixed text and does not come from any field.
        configBuilder.append("\n").append("AUDIO_TARGET_BIT_WIDTH:16");
        configBuilder.append("\n").append("mAudioSampleRate:" + audioSampleRate);
        configBuilder.append("\n").append("mAudioChannel:" + audioChannel);
        configBuilder.append("\n").append("mAudioBitRate:" + audioBitRate);
        configBuilder.append("\n").append("mVideoWidth:" + videoWidth);
        configBuilder.append("\n").append("mVideoHeight:" + videoHeight);
        configBuilder.append("\n").append("mVideoDegree:" + videoDegree);
        configBuilder.append("\n").append("mCropType:" + cropType);
        configBuilder.append("\n").append("mCropRatio:" + cropRatio);
        // Calls cropRatio.getRatio(), so a null cropRatio makes toString throw.
        configBuilder.append("\n").append("resultRatio:" + cropRatio.getRatio());
        return configBuilder.toString();
    }
}
