package com.video.master.function.edit.trim;

/**
 * The two thumbs of a range seek bar.
 */
public enum Thumb {
    MIN, MAX
}
