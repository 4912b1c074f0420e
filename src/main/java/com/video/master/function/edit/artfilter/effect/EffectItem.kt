/*
 * Wraps an art filter config, an image filter bean or a glitch type behind one EffectDataAdapter.
 * It picks a matching adapter at construction and forwards every interface member to it. It also
 * holds mutable timing fields. For art filters, it exposes the download state kept by the
 * manager's resource downloader.
 */
package com.video.master.function.edit.artfilter.effect

import com.video.master.ad.data.RewardItem2
import com.video.master.function.TrackedFunction
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.video.master.function.edit.artfilter.ArtFilterConfig
import com.video.master.function.edit.artfilter.ArtFilterConfigManager
import com.video.master.function.edit.glitch.data.GlitchType
import com.video.master.function.magicvideo.entity.DownloadState2
import com.video.master.function.magicvideo.entity.MagicViewStatus
import com.video.master.image.filter.FilterBean

class EffectItem(
    category: String,
    val data: Any,
    var startTime: Long = 0,
    var endTime: Long = 0,
    var duration: Long = 0
) :
    EffectDataAdapter {

    /**
     * The adapter is chosen once, from the runtime type of data; any other type, such as a String,
     * makes construction fail with IllegalArgumentException.
     */
    private val adapter: EffectDataAdapter =
        when (data) {
            is ArtFilterConfig -> ArtFilterConfigAdapter(data)
            is FilterBean -> FilterBeanAdapter(data)
            is GlitchType -> GlitchAdapter(data)
            else -> throw IllegalArgumentException("can not found the EffectDataAdapter for ${data.javaClass.name}")
        }

    override var isSelected: Boolean
        get() = adapter.isSelected
        set(value) {
            adapter.isSelected = value
        }

    override val id: String
        get() = adapter.id

    override val isDownloaded: Boolean
        get() = adapter.isDownloaded

    override val function: TrackedFunction?
        get() = adapter.function

    override val isNeedPay: Boolean
        get() = adapter.isNeedPay

    override val isIntensityAdjustable: Boolean
        get() = adapter.isIntensityAdjustable

    override var intensity: Float
        get() = adapter.intensity
        set(value) {
            adapter.intensity = value
        }

    override val name: String
        get() = adapter.name

    override val coverUrl: String
        get() = adapter.coverUrl

    override val adData: RewardItem2
        get() = adapter.adData

    override val viewStatus: MagicViewStatus
        get() = adapter.viewStatus

    /**
     * The download state of an art filter's resource, shared with its downloader (no value until
     * the downloader sets one); idle (the resting state) for other items.
     */
    val downloadObservable: LiveData<DownloadState2>
        get() {
            // The LiveData is looked up by resUrl on each read, and when no shared one exists a
            // new instance is made on each read, so an observer should keep the instance it
            // subscribed to.
            val live = if (data is ArtFilterConfig) ArtFilterConfigManager.getInstance().resourceDownloader.getLiveData(data.resUrl) else null
            return live ?: MutableLiveData(DownloadState2.idle())
        }
}
