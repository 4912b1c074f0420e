package com.video.master.function.edit.data;

/**
 * Size, bitrate, trim and location of a media item; MediaFileInfo implements it for still images.
 */
public interface VideoInfo2 {

    /**
     * 获取伸缩后视频的宽度
     */
    int getScaledWidth();

    /**
     * 获取伸缩后视频的高度
     */
    int getScaledHeight();

    /**
     * 获取视频位率
     */
    int getBitRate();


    /**
     * Trim bounds; MediaFileInfo reports 0 for both.
     */
    int getTrimStart();

    int getTrimEnd();

    long getDuration();

    /**
     * @return 高度
     */
    int getHeight();

    /**
     * @return 视频路径
     */
    String getPath();

    /**
     * @return 宽度
     */
    int getWidth();

    /**
     * @return 位置
     */
    String[] getLocation();


}
