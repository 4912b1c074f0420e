/*
 * Callbacks through which the splash ad reports load failure, display, click and close.
 */
package com.video.master.ad.own.listener

interface AdEventListener {

    fun onAdLoadFailed()

    fun onAdShown()

    fun onAdClicked()

    fun onAdClosed()
}
