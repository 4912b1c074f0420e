package com.video.master.function.theme;

public class ThemeConfig {
}
