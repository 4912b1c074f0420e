package com.video.master.utils.file

/** True when a file stands at this path. */
val String.isFileExists: Boolean
    get() = FileUtils2.isFileExists(this)
