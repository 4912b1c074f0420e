package com.video.master.function.split

/**
 * 分割更新事件
 */
class SplitUpdateEvent
