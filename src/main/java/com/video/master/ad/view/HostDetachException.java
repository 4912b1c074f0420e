package com.video.master.ad.view;

/**
 * 宿主引用已释放时记录的异常
 */
public class HostDetachException  extends RuntimeException{
}
