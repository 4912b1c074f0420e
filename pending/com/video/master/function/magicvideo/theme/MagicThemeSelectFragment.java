package com.video.master.function.magicvideo.theme;

public class MagicThemeSelectFragment {
}
