package com.video.master.function.magicvideo.video.theme;

public class ThemeResources {
}
