/*
 * Slider, removal and addition callbacks for one kind of effect item.
 */
package com.video.master.function.edit.artfilter.presenter

interface EffectPresenter<in T> {
  fun onProgress(data: T, progress: Int, max: Int)
  fun onRemove(data: T)
  fun onAdd(data: T)
}
