package com.video.master.function.magicvideo.video.theme.base;

public class ThemeTemplate {
}
