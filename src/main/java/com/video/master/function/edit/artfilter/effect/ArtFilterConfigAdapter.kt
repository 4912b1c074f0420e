/*
 * Shows an ArtFilterConfig through EffectDataAdapter by reading and writing the config directly,
 * so changes to selection and intensity land on the config object itself. Selection is the checked
 * flag of the config's own viewStatus, so isSelected and viewStatus.isChecked always agree.
 */
package com.video.master.function.edit.artfilter.effect

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.video.master.ad.data.RewardItem2
import com.video.master.function.TrackedFunction
import com.video.master.function.edit.artfilter.ArtFilterConfig
import com.video.master.function.magicvideo.entity.MagicViewStatus

class ArtFilterConfigAdapter(private val config: ArtFilterConfig) : EffectDataAdapter {
    override var isSelected: Boolean
        get() = config.viewStatus.isChecked
        set(value) {
            config.viewStatus.isChecked = value
        }

    /**
     * A missing originId gives an empty id and adds a Crashlytics log line on every read.
     */
    override val id: String
        get() = config.originId
            ?: "".also {
                FirebaseCrashlytics.getInstance()
                    .log("ArtFilterConfig.filterId is NULL!! filterName = ${config.filterName}")
            }

    override val isDownloaded: Boolean
        get() = config.isResourceDownloaded

    /**
     * Art filters expose no tracked function.
     */
    override val function: TrackedFunction? = null

    override val isNeedPay: Boolean
        get() = config.isNeedPay

    override val isIntensityAdjustable: Boolean
        get() = config.isSupportAdjustIntensity

    override var intensity: Float
        get() = config.intensity
        set(value) {
            config.intensity = value
        }

    /**
     * A missing filterName gives an empty name and records a non-fatal NullPointerException on
     * each read, which is stronger than the log line that id writes.
     */
    override val name: String
        get() = config.filterName
            ?: "".also {
                FirebaseCrashlytics.getInstance()
                    .recordException(NullPointerException("ArtFilterConfig.filterName is NULL!! filterId = ${config.originId}"))
            }

    override val coverUrl: String
        get() = config.coverUrl ?: ""

    /**
     * The config itself serves as the reward data.
     */
    override val adData: RewardItem2
        get() = config

    override val viewStatus: MagicViewStatus
        get() = config.viewStatus
}
