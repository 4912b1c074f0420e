package com.video.master.events.home;

/**
 * 首页已打开，挡在首页前的页面可以关闭
 */
public class HomeOpenEvent {
}
