/*
 * Maps slider progress linearly onto a FilterBean's range from offset to scale, stores it as the
 * intensity and refreshes the preview. Add and remove go straight to ArtFilterRegistry.
 */
package com.video.master.function.edit.artfilter.presenter

import com.video.master.function.edit.artfilter.ArtFilterRegistry
import com.video.master.function.edit.artfilter.EffectEditFragment
import com.video.master.function.edit.artfilter.effect.EffectItem
import com.video.master.image.filter.FilterBean

class FilterBeanPresenter(private val editFragment: EffectEditFragment?) :
    EffectPresenter<EffectItem> {

  override fun onProgress(data: EffectItem, progress: Int, max: Int) {
    // Throws ClassCastException for any other payload; the dispatcher routes only FilterBean items
    // here.
    val filterBean = data.data as FilterBean
    // With offset 0.2 and scale 1.0, progress 50 of 100 gives 0.8*50/100+0.2 = 0.6. Progress 0
    // yields offset and progress max yields scale.
    val value = (filterBean.scale - filterBean.offset) * progress / max + filterBean.offset
    data.intensity = value
    ArtFilterRegistry.setIntensity(data, value)
    // The intensity is stored even when no player exists.
    editFragment?.playerFragment?.refreshPreview(false)
  }

  override fun onRemove(data: EffectItem) {
    ArtFilterRegistry.removeEffect(data)
  }

  override fun onAdd(data: EffectItem) {
    ArtFilterRegistry.addEffect(data)
  }
}
