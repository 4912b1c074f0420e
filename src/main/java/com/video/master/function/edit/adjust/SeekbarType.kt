package com.video.master.function.edit.adjust

/**
 * Where an adjustment's seek bar starts: FROM_HALF bars start in the middle (the value can go
 * either way), FROM_ZERO bars at their left end.
 */
enum class SeekbarType {
    FROM_HALF,
    FROM_ZERO
}
