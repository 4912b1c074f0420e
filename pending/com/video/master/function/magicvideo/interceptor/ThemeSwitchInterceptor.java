package com.video.master.function.magicvideo.interceptor;

public class ThemeSwitchInterceptor {
}
