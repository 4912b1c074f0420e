/*
 * Shows one-time onboarding overlays on the edit screen by adding a single EditGuideView over the
 * activity's decor view. Each show method first dismisses any overlay still up, then checks and
 * sets a persisted flag through markShown. It then loads one decoder into the view through its
 * builder, records the key and attaches the overlay. dismiss detaches the overlay and passes its
 * key to dismissListener, which lets one guide trigger the next, as
 * showChildSliderGuideAfterBothEnd does.
 */
package com.video.master.function.guide.edit

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.video.master.R
import com.video.master.function.guide.edit.decoder.EditFunctionGuideDecoder
import com.video.master.function.guide.edit.decoder.EditMagicScaleDecoder
import com.video.master.function.guide.edit.decoder.ModifyBothEndsGuide
import com.video.master.function.guide.edit.decoder.SliderGuideDecoder
import com.video.master.function.guide.edit.decoder.ZoomTimelineGuide
import com.video.master.preference.ABTestManager

/**
 * 统一管理编辑页的引导
 * 只会展示一个引导，每个引导只会展示一次
 */
class EditGuideManager(private val activity: Activity) {

  private val preferences = ABTestManager(activity)
  private var guideShown = false
  private val guideView = EditGuideView(activity).apply {
    setOnClickListener { dismiss() }
  }
  /**
   * Key of the guide on screen; it is empty while none is showing.
   */
  private var lastKey = ""

  /**
   * Returns the stored flag and sets it to true if it was false. The first call for a key
   * therefore returns false, meaning the guide should show, and every later call returns true
   * until resetGuides clears it.
   */
  private fun markShown(key: String): Boolean {
    val shown = preferences.getBoolean(key, false)
    if (!shown) {
      preferences.saveBooleanNow(key, true)
    }
    return shown
  }

  fun isGuideShown() = guideShown

  private fun showOverlay() {
    val root = activity.window.decorView as ViewGroup
    guideShown = true
    // Added full-size to the decor view, so it covers the whole window and catches the tap that
    // dismisses it.
    root.addView(guideView, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
  }

  /**
   * Only one overlay at a time: while a guide is up, log a non-fatal naming the key that was
   * showing and dismiss it, which also fires dismissListener for that key.
   */
  private fun reportIfAlreadyShown() {
    // A loop rather than a single check, because dismiss may invoke a listener that immediately
    // shows another guide and sets guideShown again.
    while (guideShown) {
      val exception = IllegalStateException("EditGuideView has showed. last key = $lastKey")
      FirebaseCrashlytics.getInstance().recordException(exception)
      dismiss()
    }
  }

  /**
   * @return true 表示显示了一个引导
   */
  fun showSliderDragGuide(slider: View): Boolean {
    reportIfAlreadyShown()
    val key = "KEY_GUIDE_SLIDER_DRAG"
    if (markShown(key)) {
      return false
    }
    val builder = guideView.builder()
    builder.clear()
      .addDecoder(SliderGuideDecoder(slider, R.string.guide_drag_change_order))
    builder.commit()
    lastKey = key
    showOverlay()
    return true
  }

  /**
   * 显示分割引导
   */
  fun showSplitGuide(slider: View): Boolean {
    reportIfAlreadyShown()
    val key = "KEY_GUIDE_SPLIT"
    if (markShown(key)) {
      return false
    }
    val builder = guideView.builder()
    builder.clear()
      .addDecoder(SliderGuideDecoder(slider, R.string.guide_split))
    builder.commit()
    lastKey = key
    showOverlay()
    return true
  }

  fun dismiss() {
    if (guideShown) {
      val root = activity.window.decorView as ViewGroup
      // guideShown and lastKey are cleared before the listener runs, so a guide shown from inside
      // the listener passes reportIfAlreadyShown and keeps its own key.
      guideShown = false
      root.removeView(guideView)
      val key = lastKey
      lastKey = ""
      dismissListener?.invoke(key)
    }
  }

  /**
   * 显示拖动片段伸缩引导
   */
  fun showSliderScaleGuide(slider: View): Boolean {
    reportIfAlreadyShown()
    val key = "KEY_GUIDE_SLIDER_SCALE"
    if (markShown(key)) {
      return false
    }
    val builder = guideView.builder()
    builder.clear()
      .addDecoder(ZoomTimelineGuide(slider))
    builder.commit()
    lastKey = key
    showOverlay()
    return true
  }

  /**
   * 显示子片段拖动的引导
   */
  fun showChildSliderGuide(slider: View): Boolean {
    reportIfAlreadyShown()
    val key = "KEY_GUIDE_CHILD_SLIDER_DRAG"
    if (markShown(key)) {
      return false
    }
    val builder = guideView.builder()
    builder.clear()
      .addDecoder(SliderGuideDecoder(slider, R.string.guide_drag_to_move))
    builder.commit()
    lastKey = key
    showOverlay()
    return true
  }

  /**
   * 显示拖动两端的引导
   */
  fun showDragBothEndGuide(slider : View) : Boolean {
    reportIfAlreadyShown()
    val key = "KEY_GUIDE_DRAG_BOTH_END"
    if (markShown(key)) {
      return false
    }
    val builder = guideView.builder()
    builder.clear()
      .addDecoder(ModifyBothEndsGuide(slider))
    builder.commit()
    lastKey = key
    showOverlay()
    return true
  }

  /**
   * magic功能按钮的引导
   */
  fun showMagicScaleGuide(icon: View): Boolean {
    reportIfAlreadyShown()
    val key = "KEY_GUIDE_MAGIC_SCALE"
    if (markShown(key)) {
      return false
    }
    val builder = guideView.builder()
    builder.clear()
      .addDecoder(EditMagicScaleDecoder(icon))
    builder.commit()
    lastKey = key
    showOverlay()
    return true
  }

  /**
   * @param anchorX 引导图中箭头对应的坐标
   * @param anchorY
   */
  fun showEditFunctionGuide(anchorX: Float, anchorY: Float) {
    reportIfAlreadyShown()
    val key = "KEY_GUIDE_EDIT"
    // Unlike the other show methods, this one returns nothing, so callers cannot tell whether the
    // guide appeared.
    if (markShown(key)) {
      return
    }
    val builder = guideView.builder()
    builder.clear()
      .addDecoder(EditFunctionGuideDecoder(activity, anchorX, anchorY))
    builder.commit()
    lastKey = key
    showOverlay()
  }

  /**
   * 重置所有引导为非之前为未显示的状态
   */
  fun resetGuides() {
    // Deletes the persisted flags, so markShown returns false again and each guide can show once
    // more.
    preferences.remove("KEY_GUIDE_EDIT")
    preferences.remove("KEY_EXTRACT_AUDIO_GUIDE")
    preferences.remove("KEY_GUIDE_SLIDER_DRAG")
    preferences.remove("KEY_GUIDE_CHILD_SLIDER_DRAG")
    preferences.remove("KEY_GUIDE_SLIDER_SCALE")
    preferences.remove("KEY_GUIDE_DRAG_BOTH_END")
    preferences.remove("KEY_GUIDE_MAGIC_SCALE")
    preferences.remove("KEY_GUIDE_SPLIT")
  }

  /**
   * Receives the key of the guide just dismissed; it can only be set through setOnDismissListener.
   */
  var dismissListener: ((key: String) -> Unit)? = null
    private set

  /**
   * 设置dismiss事件监听
   * @param listener
   */
  fun setOnDismissListener(listener: ((key: String) -> Unit)?) {
    dismissListener = listener
  }

  fun showChildSliderGuideAfterBothEnd(slider: View) {
    // The listener waits for the both-end guide to be dismissed, then shows the child-slider guide
    // and removes itself so it fires only once.
    setOnDismissListener {
      if (it == "KEY_GUIDE_DRAG_BOTH_END") {
        showChildSliderGuide(slider)
        setOnDismissListener(null)
      }
    }
    showDragBothEndGuide(slider)
  }

}
