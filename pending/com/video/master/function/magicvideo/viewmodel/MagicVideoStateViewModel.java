package com.video.master.function.magicvideo.viewmodel;

public class MagicVideoStateViewModel {
}
