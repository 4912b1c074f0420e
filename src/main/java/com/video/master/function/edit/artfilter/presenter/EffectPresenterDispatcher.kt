/*
 * Sends slider, add and remove events for an effect item to the art, filter or glitch presenter,
 * chosen by the type of the item's payload, and tracks the one effect being edited in currentData.
 * onAdd removes any earlier item, gives the new one a time range and registers it only if the
 * track slider accepts it. dispatchProgress and stop act on currentData; clearCurrentData forgets
 * it without removing it.
 */
package com.video.master.function.edit.artfilter.presenter

import com.video.master.function.edit.artfilter.ArtFilterConfig
import com.video.master.function.edit.artfilter.EffectEditFragment
import com.video.master.function.edit.artfilter.effect.EffectItem
import com.video.master.function.edit.glitch.data.GlitchType
import com.video.master.image.filter.FilterBean

class EffectPresenterDispatcher(private val editFragment: EffectEditFragment?) :
    EffectPresenter<EffectItem> {
  private val artPresenter = ArtConfigPresenter(editFragment)
  private val filterPresenter = FilterBeanPresenter(editFragment)
  private val glitchPresenter = GlitchPresenter(editFragment)
  /**
   * Passed to placeEffect with each new item.
   */
  var key: String = ""
    set(value) {
      field = value
    }
  var currentData: EffectItem? = null

  // Chooses the presenter by the kind of effect the item carries.
  private fun pickPresenter(data: EffectItem): EffectPresenter<EffectItem> {
    val effectData = data.data
    // Any other payload type throws, so every item given to these methods must carry one of the
    // three types.
    return when (effectData) {
      is ArtFilterConfig -> artPresenter
      is FilterBean -> filterPresenter
      is GlitchType -> glitchPresenter
      else -> throw IllegalArgumentException("can not found Presenter for ${data.data.javaClass.name}")
    }
  }

  fun dispatchProgress(progress: Int, max: Int) {
    if (currentData != null) {
      onProgress(currentData!!, progress, max)
    }
  }

  override fun onProgress(data: EffectItem, progress: Int, max: Int) {
    pickPresenter(data).onProgress(data, progress, max)
  }

  fun stop() {
    if (currentData != null) {
      onRemove(currentData!!)
    }
    currentData = null
  }

  override fun onRemove(data: EffectItem) {
    pickPresenter(data).onRemove(data)
  }

  fun clearCurrentData() {
    currentData = null
  }

  override fun onAdd(data: EffectItem) {
    // Only one effect is kept active, so the earlier one is removed even when the slider later
    // refuses the new one.
    if (currentData != null) {
      onRemove(currentData!!)
    }
    // With no track the effect is placed at 0 and spans 0 to 3000.
    val currentPosition = editFragment?.editFragmentController?.currentTime ?: 0L
    // A new effect spans 3 seconds from the current position.
    val endPosition = currentPosition + 3000
    data.startTime = currentPosition
    data.endTime = endPosition
    // At 1200 ms the range is 1200 to 4200. If the slider is missing or placeEffect returns null,
    // the item is not registered and currentData still holds the earlier, already removed item.
    if (editFragment?.trackFragment?.sliderOperator?.placeEffect(data, key) != null) {
      pickPresenter(data).onAdd(data)
      currentData = data
    }
  }
}
