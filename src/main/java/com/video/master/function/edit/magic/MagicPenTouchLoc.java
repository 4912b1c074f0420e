package com.video.master.function.edit.magic;

/** Which point of a magic pen's GIF sits under the finger. */
public enum MagicPenTouchLoc {
    NONE,
    RIGHT,
    BOTTOM,
    BOTTOM_CENTER_HORIZONTAL,
    CENTER,
    CENTER_HORIZONTAL,
    CENTER_VERTICAL,
    BOTTOM_RIGHT
}
