package com.video.master.event;

/**
 * 可选音乐的来源（本地或下载）有变化，音乐列表需要重新加载
 */
public class MusicSourceUpdateEvent {
}
