/*
 * Gives ProgressCallback empty onStart and onFinish so subclasses need not implement them.
 */
package com.video.master.wowhttp

abstract class AbstractWowTaskListener : ProgressCallback {
    override fun onStart() {}

    override fun onFinish() {}
}
