/*
 * Turns a slider position into an art filter's intensity and passes add and remove requests
 * straight to ArtFilterRegistry.
 */
package com.video.master.function.edit.artfilter.presenter

import com.video.master.function.edit.artfilter.ArtFilterRegistry
import com.video.master.function.edit.artfilter.EffectEditFragment
import com.video.master.function.edit.artfilter.effect.EffectItem

class ArtConfigPresenter(private val editFragment: EffectEditFragment?) :
    EffectPresenter<EffectItem> {

  override fun onProgress(data: EffectItem, progress: Int, max: Int) {
    // The 1f factor forces float division: progress 30 of max 100 gives 0.3 rather than integer 0.
    val value = 1f * progress / max
    // Returns before any change when no player is reachable, so the item's intensity stays as it
    // was.
    val fragment = editFragment?.playerFragment ?: return
    data.intensity = value
    ArtFilterRegistry.setIntensity(data, value)
    fragment.refreshPreview(false)
  }

  override fun onRemove(data: EffectItem) {
    ArtFilterRegistry.removeEffect(data)
  }

  override fun onAdd(data: EffectItem) {
    ArtFilterRegistry.addEffect(data)
  }
}
