/*
 * Routes the editor's theme operations to whichever of two theme sources is set: a KeyTheme, or a
 * ThemeSession whose current provider supplies a model, a data converter and filter components.
 * setKeyTheme, setTheme and initKeyTheme each null the other source, so after any of them only one
 * is consulted. The plain apply methods append collected effects to the caller's group. The
 * apply*Component methods replace the group's filters with drained ones and register that same
 * list with the GPUImage. Clip-list methods let the session's converter rewrite the list in place
 * and do nothing under a KeyTheme.
 */
package com.video.master.function.edit.keytheme.apply

import android.content.Context
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.keytheme.effect.KeyTheme
import com.video.master.function.edit.keytheme.effect.ThemeOverlay
import com.video.master.function.edit.keytheme.shorttheme.base.ShortThemeComponent
import com.video.master.function.edit.keytheme.theme.ThemeComponent
import com.video.master.function.edit.keytheme.theme.ThemeSession
import com.video.master.gpuimage.GPUImage
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.ImageFilter

class KeyThemeController {
    private var theme: ThemeSession? = null
    private var keyTheme: KeyTheme? = null

    /**
     * startValue, endValue and intensity keep the last values passed in even when no theme source
     * is set, so callers can read them back.
     */
    var startValue = 0
        private set
    var endValue = 0
        private set
    var intensity = 0
        private set

    /**
     * Under a session, start is written to the model's width and end to its height.
     */
    fun setOffsets(start: Int, end: Int) {
        startValue = start
        endValue = end
        if (keyTheme != null) keyTheme!!.setOffsets(start, end)
        if (theme != null) {
            val model = theme!!.currentProvider.themeModel
            model.width = start
            model.height = end
        }
    }

    fun setText(mTextStart: String) {
        if (keyTheme != null) keyTheme!!.setText(mTextStart)
        if (theme != null) theme!!.currentProvider.themeModel.startText = mTextStart
    }

    /**
     * Under a session the text goes into the model. A fresh holder from the picture component is
     * then given gpuImage, has its head filter replaced by group, and is applied on the GL thread,
     * in that order.
     */
    fun updateText(text: String, group: FilterGroup, gpuImage: GPUImage) {
        if (keyTheme != null) keyTheme!!.updateText(text, group)
        if (theme != null) {
            theme!!.currentProvider.themeModel.startText = text
            val textUpdater = theme!!.currentProvider.pictureComponent.newFilterHolder()
            textUpdater.applyFilters(gpuImage)
            textUpdater.replaceHeadFilter(group)
            textUpdater.applyOnGlThread(gpuImage)
        }
    }

    fun setScale(scale: Float) {
        if (keyTheme != null) keyTheme!!.setScale(scale)
    }

    /**
     * Under a session the value is also stored as the model's start time, and the transform
     * component's collected effects are appended to group.
     */
    fun applyIntensity(group: FilterGroup, value: Int) {
        intensity = value
        if (keyTheme != null) keyTheme!!.applyIntensity(group, value)
        if (theme != null) {
            theme!!.currentProvider.themeModel.startTime = value.toLong()
            group.addFilters(theme!!.currentProvider.transformComponent.collectEffects())
        }
    }

    fun applyOverlay(group: FilterGroup) {
        if (keyTheme != null) keyTheme!!.applyOverlay(group, true, false)
        if (theme != null) {
            group.addFilters(theme!!.currentProvider.effectComponent.collectEffects())
        }
    }

    /**
     * Only an effect component that is a ShortThemeComponent is refreshed; any other component, or
     * a KeyTheme alone, leaves the group untouched.
     */
    fun refreshEffect(group: FilterGroup, gpuImage: GPUImage) {
        if (theme != null) {
            val component = theme!!.currentProvider.effectComponent
            if (component is ShortThemeComponent) component.refresh(gpuImage, group)
        }
    }

    /**
     * Appends and never replaces: time, layer and scale effects go after whatever the group
     * already holds.
     */
    fun applyGroup(group: FilterGroup) {
        if (keyTheme != null) keyTheme!!.applyGroup(group)
        if (theme != null) {
            val provider = theme!!.currentProvider
            group.addFilters(provider.timeComponent.collectEffects())
            group.addFilters(provider.layerComponent.collectEffects())
            group.addFilters(provider.scaleComponent.collectEffects())
        }
    }

    fun applyTransition(group: FilterGroup) {
        if (keyTheme != null) keyTheme!!.applyTransition(group)
        if (theme != null) {
            group.addFilters(theme!!.currentProvider.pictureComponent.collectEffects())
        }
    }

    fun applyComponents(group: FilterGroup, gpuImage: GPUImage) {
        if (keyTheme != null) keyTheme!!.applyComponents(group)
        if (theme != null) {
            val provider = theme!!.currentProvider
            val items = listOf<ThemeComponent>(
                provider.timeComponent,
                provider.layerComponent,
                provider.scaleComponent
            )
            // The components' drained filters are set on the group together and registered with
            // gpuImage, in time, layer, scale order.
            val allFilters = ArrayList<ImageFilter>()
            for (componentItem in items) {
                val filters = componentItem.drainEffects()
                allFilters.addAll(filters)
                gpuImage.registerFilters(filters)
            }
            group.setFilters(allFilters)
        }
    }

    /**
     * The primary, secondary and tertiary variants drain the transform, picture and effect
     * components in turn; each replaces the group's filters and registers the same list with
     * gpuImage.
     */
    fun applyPrimaryComponent(group: FilterGroup, gpuImage: GPUImage) {
        if (keyTheme != null) keyTheme!!.applyPrimaryComponent(group)
        if (theme != null) {
            val filters = theme!!.currentProvider.transformComponent.drainEffects()
            group.setFilters(filters)
            gpuImage.registerFilters(filters)
        }
    }

    fun applySecondaryComponent(group: FilterGroup, gpuImage: GPUImage) {
        if (keyTheme != null) keyTheme!!.applySecondaryComponent(group)
        if (theme != null) {
            val filters = theme!!.currentProvider.pictureComponent.drainEffects()
            group.setFilters(filters)
            gpuImage.registerFilters(filters)
        }
    }

    fun applyTertiaryComponent(group: FilterGroup, enabled: Boolean, gpuImage: GPUImage) {
        if (keyTheme != null) keyTheme!!.applyTertiaryComponent(group, enabled)
        if (theme != null) {
            val filters = theme!!.currentProvider.effectComponent.drainEffects()
            group.setFilters(filters)
            gpuImage.registerFilters(filters)
        }
    }

    /**
     * Returns the KeyTheme's own list when it gives one; otherwise a new empty list, so changes to
     * that result reach nothing.
     */
    fun getFilterGroups(): List<ImageFilter> {
        var list: List<ImageFilter>? = null
        if (keyTheme != null) list = keyTheme!!.filterGroups
        return if (list != null) list else ArrayList()
    }

    fun initKeyTheme(context: Context) {
        theme = null
        keyTheme = ThemeOverlay(context)
    }

    fun releaseKeyTheme() {
        if (keyTheme != null) keyTheme!!.release()
    }

    /** Drops the theme's filters and releases it, as the player does when it lets the theme go. */
    fun clear() {
        (getFilterGroups() as? MutableList<ImageFilter>)?.clear()
        releaseKeyTheme()
    }

    fun setKeyTheme(theme: KeyTheme) {
        keyTheme = theme
        this.theme = null
    }

    fun setTheme(theme: ThemeSession) {
        this.theme = theme
        keyTheme = null
    }

    /**
     * Uses the session model's duration when there is one, else a fixed default picked by
     * getThemeType, and 0 for any other type. With neither source set, getThemeType gives -1, so
     * the duration is 0.
     */
    val duration: Long
        get() {
            var result: Number? = null
            val currentProvider = if (theme == null) null else theme!!.currentProvider
            if (currentProvider != null) {
                val model = currentProvider.themeModel
                if (model != null) result = model.duration
            }
            if (result == null) {
                // 主题模型未给出时长时，按主题类型取默认时长
                when (getThemeType()) {
                    18544 -> result = 2000
                    18547 -> result = 2667
                    18548, 18549 -> result = 2800
                    18550 -> result = 2100
                    else -> result = 0
                }
            }
            return result!!.toLong()
        }

    /**
     * Prefers the KeyTheme's type, falls back to the session's themeId, and gives -1 when neither
     * is set.
     */
    fun getThemeType(): Int {
        var t: Int? = null
        if (keyTheme != null) t = keyTheme!!.getThemeType()
        if (t == null) t = if (theme == null) -1 else theme!!.themeId
        return t!!
    }

    /**
     * The converter's list is computed before the clear, then replaces the contents in place;
     * without a session the list is left as is.
     */
    fun trimVideoInfos(videoInfoList: MutableList<MediaClip>) {
        if (theme != null) {
            val infoList = theme!!.themeDataConverter.prepareEditInfo(videoInfoList)
            videoInfoList.clear()
            videoInfoList.addAll(infoList)
        }
    }

    fun transformVideoInfos(videoInfoList: MutableList<MediaClip>) {
        if (theme != null) {
            val infoList = theme!!.themeDataConverter.convertEditInfo(videoInfoList)
            videoInfoList.clear()
            videoInfoList.addAll(infoList)
        }
    }

    /**
     * With a session the new clips are first merged against the existing list by the converter;
     * index must lie in 0..size or addAll throws IndexOutOfBoundsException.
     */
    fun insertVideoInfosAt(
        oldInfoList: MutableList<MediaClip>,
        newInfoList: List<MediaClip>,
        index: Int
    ) {
        var newInfoList = newInfoList
        if (theme != null) newInfoList = theme!!.themeDataConverter.mergeEditInfo(oldInfoList,
            newInfoList)
        oldInfoList.addAll(index, newInfoList)
    }

    fun insertVideoInfosAt(
        oldInfoList: MutableList<MediaClip>,
        newInfoList: List<MediaClip>
    ) {
        // Appends by passing the current size as the index.
        insertVideoInfosAt(oldInfoList, newInfoList, oldInfoList.size)
    }

    /**
     * Reversal, like setScale, only reaches a KeyTheme; a session ignores it.
     */
    fun setReversed(reversed: Boolean) {
        if (keyTheme != null) keyTheme!!.setReversed(reversed)
    }

    /**
     * Both steps are skipped through safe calls when there is no session, provider or model.
     */
    fun setThemeParams(layer: Int, value: Int) {
        if (theme != null) theme!!.currentProvider?.themeModel?.layer = layer
        if (theme != null) theme!!.currentProvider?.themeModel?.placeholder(value)
    }
}
