/*
 * Glitch effects take no intensity, so slider moves change nothing; add and remove only register
 * or unregister the item with ArtFilterRegistry.
 */
package com.video.master.function.edit.artfilter.presenter

import com.video.master.function.edit.artfilter.ArtFilterRegistry
import com.video.master.function.edit.artfilter.EffectEditFragment
import com.video.master.function.edit.artfilter.effect.EffectItem

class GlitchPresenter(private val editFragment: EffectEditFragment?) : EffectPresenter<EffectItem> {

  override fun onProgress(data: EffectItem, progress: Int, max: Int) {
  }

  override fun onRemove(data: EffectItem) {
    ArtFilterRegistry.removeEffect(data)
  }

  override fun onAdd(data: EffectItem) {
    ArtFilterRegistry.addEffect(data)
  }
}
