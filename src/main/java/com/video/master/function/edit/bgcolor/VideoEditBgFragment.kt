/*
 * Drives the video editor's background panel, where the user picks a solid colour, one of three
 * blur levels over the video, or a photo of their own. Every choice goes through applyBackground.
 * It writes the value into the player fragment's background params through offEditor, applies the
 * resulting filter to the effect group and refreshes the root group, then reports statistics. When
 * the view is created, initViews wires the controls and restoreSelection highlights the current
 * choice, snapshots it and fills the previews. Preview thumbnails of the video frame are extracted
 * on a worker thread and blurred on the main thread. saveOriginalState, isModified and
 * restoreOriginal let a caller compare against or roll back to that snapshot.
 */
package com.video.master.function.edit.bgcolor

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import androidx.constraintlayout.widget.ConstraintLayout
import com.cs.bd.utils.DrawUtils
import com.video.master.R
import com.video.master.ResourceIds
import com.video.master.application.ThreadUtils
import com.video.master.av.edit.VideoEditDataManager
import com.video.master.function.WowFunction
import com.video.master.function.WowFunctionManager
import com.video.master.function.edit.EditStatistics
import com.video.master.function.edit.FunctionUsingManager
import com.video.master.function.edit.fragment.VideoEditBaseFragment
import com.video.master.function.edit.view.AdjustColorSelectorView
import com.video.master.function.videolist.VideoListFragmentActivity
import com.video.master.statistics.StatisticsTools
import com.video.master.utils.DensityUtils
import com.video.master.utils.ThumbnailExtractor
import com.video.master.utils.blur.BitmapBlurrer

class VideoEditBgFragment : VideoEditBaseFragment(), View.OnClickListener {
  /**
   * Snapshot written by saveOriginalState. Because this is lateinit, isModified and
   * restoreOriginal throw if the snapshot never ran with a player fragment present.
   */
  private lateinit var originalBgType: VideoBgParams.BgType

  private var originalColor: Int = 0

  private var originalBlur: Float = 0f

  private lateinit var confirmButton: View
  private lateinit var colorSelector: AdjustColorSelectorView
  private lateinit var blurNone: ImageView
  private lateinit var blurHalf: ImageView
  private lateinit var blurFull: ImageView
  private lateinit var selectPhoto: ImageView
  private lateinit var selectImage: ImageView
  private lateinit var clearColorButton: ImageView

  /**
   * Cached video frame and its two blurred copies, so returning to the no-photo state does not
   * extract the frame again.
   */
  private var bgBitmap: Bitmap? = null
  private var halfBlurBitmap: Bitmap? = null
  private var fullBlurBitmap: Bitmap? = null

  /**
   * Without a photo, shows the add icon, clears the photo thumbnail and shows the cached frame
   * previews, or starts generating them. With a photo, shows the delete icon and uses
   * backgroundParams.blurBitmaps, but only when it holds exactly three bitmaps, taken in the order
   * none, half, full.
   */
  private fun updatePreviewImages(hasPhoto: Boolean) {
    if (!hasPhoto) {
      selectPhoto.setImageResource(R.drawable.ic_bg_add_pic)
      selectImage.setImageDrawable(null)
      if (bgBitmap == null) {
        generateBlurBitmaps()
      } else {
        blurNone.setImageBitmap(bgBitmap)
        blurHalf.setImageBitmap(halfBlurBitmap)
        blurFull.setImageBitmap(fullBlurBitmap)
      }
    } else {
      selectPhoto.setImageResource(R.drawable.ic_bg_delete_pic)
      val blurBitmaps = playerFragment!!.backgroundParams.blurBitmaps
      if (blurBitmaps.size == 3) {
        blurNone.setImageBitmap(blurBitmaps[0])
        blurHalf.setImageBitmap(blurBitmaps[1])
        blurFull.setImageBitmap(blurBitmaps[2])
        selectImage.setImageBitmap(blurBitmaps[0])
      }
    }
  }

  /**
   * Extraction runs on a worker thread. onFramesLoaded then moves the result back to the main
   * thread, because it touches views.
   */
  private fun generateBlurBitmaps() {
    ThreadUtils.runOnWorker { requestFrames(this@VideoEditBgFragment) }
  }

  // Grabs the first frame of the edited video as the source of the blur previews.
  private fun requestFrames(fragment: VideoEditBgFragment) {
    // Takes frames from the editor's clip paths and times at a thumbnail size of 38 dp, converted
    // to pixels.
    ThumbnailExtractor.extractFrames(VideoEditDataManager.getInstance().clipPaths,
        VideoEditDataManager.getInstance().clipTimes, 0, 1,
        DrawUtils.dip2px(38f)) { list -> onFramesLoaded(fragment, list) }
  }

  private fun onFramesLoaded(fragment: VideoEditBgFragment, frames: List<Bitmap>) {
    ThreadUtils.runOnMain { applyBlurBitmaps(fragment, frames) }
  }

  /**
   * Runs on the main thread, so both blurs are computed there. Relies on at least one frame being
   * delivered and uses only the first. Half blur uses radius 5 with sample size 1; full blur uses
   * radius 10 with sample size 2.
   */
  private fun applyBlurBitmaps(fragment: VideoEditBgFragment, frames: List<Bitmap>) {
    val bitmap = frames[0]
    fragment.bgBitmap = bitmap
    fragment.halfBlurBitmap =
      BitmapBlurrer.blur(bitmap, BLUR_PARAM_HALF_RADIUS, BLUR_PARAM_HALF_SAMPLE_SIZE)
    fragment.fullBlurBitmap =
      BitmapBlurrer.blur(bitmap, BLUR_PARAM_FULL_RADIUS, BLUR_PARAM_FULL_SAMPLE_SIZE)
    blurNone.setImageBitmap(fragment.bgBitmap)
    blurHalf.setImageBitmap(fragment.halfBlurBitmap)
    blurFull.setImageBitmap(fragment.fullBlurBitmap)
  }

  /**
   * For a colour background, marks the stored colour in the selector. Otherwise it selects the
   * blur tile whose constant equals the stored alpha exactly, so a value such as 0.3 selects no
   * tile. The snapshot is then taken before the previews load.
   */
  private fun restoreSelection() {
    val filter = playerFragment!!.backgroundParams
    val bgType = playerFragment!!.backgroundParams.bgType
    @Suppress("KotlinConstantConditions")
    if (bgType == VideoBgParams.BgType.ColorBg) {
      colorSelector.setChooseColor(filter.bgColor)
    } else {
      val alpha = filter.alpha
      var imageView: ImageView? = null
      if (alpha == BACK_ALPHA_NO) {
        imageView = blurNone
      } else if (alpha == BACK_ALPHA_HALF) {
        imageView = blurHalf
      } else if (alpha == BACK_ALPHA_FULL) {
        imageView = blurFull
      }
      imageView?.isSelected = true
    }
    saveOriginalState()
    updatePreviewImages(filter.hasPhoto())
  }

  private fun initViews(view: View) {
    confirmButton = view.findViewById(R.id.frag_color_panel_confirm)
    confirmButton.setOnClickListener(this)
    colorSelector = view.findViewById(R.id.frag_color_selector)
    // Width is palette size × 28 + 8 dp; for example, a 10-colour palette gives 288 dp. Height is
    // fixed at 36 dp.
    colorSelector.setMeasuredSize(
        DensityUtils.dpToPx(
            context,
            (AdjustColorSelectorView.COLOR_PALETTE.size * 28 + 8).toFloat()),
        DensityUtils.dpToPx(context, 36f))
    colorSelector.setColorChooseListener { color -> onColorChosen(this@VideoEditBgFragment, color) }
    blurNone = view.findViewById(R.id.frag_blur_none)
    blurHalf = view.findViewById(R.id.frag_blur_half)
    blurFull = view.findViewById(R.id.frag_blur_full)
    selectPhoto = view.findViewById(R.id.iv_select_photo)
    selectImage = view.findViewById(R.id.iv_select_photo_image)
    clearColorButton = view.findViewById(R.id.iv_clear_color)
    clearColorButton.setOnClickListener(this)
    clearColorButton.setOnClickListener(this)
    blurNone.setOnClickListener(this)
    blurHalf.setOnClickListener(this)
    blurFull.setOnClickListener(this)
    selectPhoto.setOnClickListener(this)
    (getView()?.findViewById<View>(ResourceIds.frag_color_panel_root) as ConstraintLayout)
        .setOnClickListener(this)
  }

  private fun onColorChosen(fragment: VideoEditBgFragment, color: Int) {
    fragment.applyBackground(color = color)
  }

  /**
   * Toggles the photo background. If a photo is set, it resets the params, restores the frame
   * previews and applies full blur (alpha 1). If not, it opens the list activity, passing the
   * caller's class name and entrance code 16.
   */
  private fun onSelectPhotoClicked() {
    val bgParams = playerFragment!!.backgroundParams

    if (bgParams.hasPhoto()) {
      bgParams.reset()
      updatePreviewImages(false)
      applyBackground(alpha = 1f)
      StatisticsTools.uploadEvent("c000_edit_bgself_delete")
    } else {
      val activity = activity
      var className = ""
      activity?.let {
        className = activity?.javaClass!!.name
      }
      val intent = VideoListFragmentActivity.buildDefaultIntent(activity, className)
      intent.putExtra("go_through_entrance", 16)
      startActivityForResult(intent, REQUEST_VIDEO_LIST_SELECT_PHOTO_BG)
      StatisticsTools.uploadEvent("c000_edit_bgself")
    }
  }

  /**
   * Clears all three blur tiles first, so a colour choice leaves none selected. If both arguments
   * are given, colour wins. If both are null, the call only deselects. Either path goes offEditor
   * → apply() → applyBackground on the effect group → refreshFilters on the root group.
   */
  private fun applyBackground(@ColorInt color: Int? = null,
      @FloatRange(from = 0.0, to = 1.0) alpha: Float? = null) {
    blurNone.isSelected = false
    blurHalf.isSelected = false
    blurFull.isSelected = false
    if (color != null) {
      val editor = playerFragment!!.backgroundParams.offEditor
      editor.setBgType(VideoBgParams.BgType.ColorBg)
      editor.setColor(color)
      val filter = editor.apply()
      filter.applyBackground(playerFragment!!.editorParams.effectGroup)
      filter.refreshFilters(playerFragment!!.editorParams.rootGroup)
      // Reports the colour as lowercase hex; for example, opaque red 0xFFFF0000 becomes
      // "ffff0000".
      EditStatistics.reportBgcolorClick(Integer.toHexString(color))
      WowFunctionManager.recordUsage(WowFunction.BgColor, true)
    } else if (alpha != null) {
      // A blur choice drops any highlighted colour swatch.
      colorSelector.clearSelection()

      var imageView: ImageView? = null
      if (alpha == BACK_ALPHA_NO) {
        imageView = blurNone
      } else if (alpha == BACK_ALPHA_HALF) {
        imageView = blurHalf
      } else if (alpha == BACK_ALPHA_FULL) {
        imageView = blurFull
      }
      imageView?.isSelected = true

      val editor = playerFragment!!.backgroundParams.offEditor
      editor.setBgType(VideoBgParams.BgType.BlurBg)
      editor.setAlpha(alpha)
      val filter = editor.apply()
      filter.applyBackground(playerFragment!!.editorParams.effectGroup)
      filter.refreshFilters(playerFragment!!.editorParams.rootGroup)
      // The label is the alpha as a percentage; for example, 0.5 becomes "50.0%".
      EditStatistics.reportBgcolorClick((alpha * 100).toString() + "%")
      // Full blur removes the Bg function record instead of recording blur usage.
      if (alpha != BACK_ALPHA_FULL) {
        WowFunctionManager.recordUsage(WowFunction.BgBlur, true)
      } else {
        WowFunctionManager.removeFunction(WowFunction.Bg)
      }
    }
  }

  /**
   * Stores the photo path, then applies alpha 0. That applies the editor with the photo and
   * selects the no-blur tile.
   */
  private fun addPhotoBackground(path: String) {
    val params = playerFragment
    params!!.backgroundParams.offEditor.setPhotoPath(path)
    updatePreviewImages(true)
    applyBackground(alpha = 0.0f)
    StatisticsTools.uploadEvent("c000_edit_bgself_add")
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Proceeds only when the result carries data with a "key_take_photo_save_path" string;
    // otherwise nothing changes.
    if (resultCode == REQUEST_VIDEO_LIST_SELECT_PHOTO_BG && data != null) {
      val path = data.getStringExtra("key_take_photo_save_path")
      if (path != null) {
        addPhotoBackground(path)
      }
    }
  }

  /**
   * This panel keeps no child back stack of its own.
   */
  override fun popChildBackStack(): Boolean {
    return false
  }

  /**
   * A tap on the panel root, which is also registered, matches no branch and does nothing.
   */
  override fun onClick(v: View) {
    if (v == confirmButton) {
      dispatchBackPressed()
    } else if (v == blurNone) {
      applyBackground(alpha = BACK_ALPHA_NO)
    } else if (v == blurHalf) {
      applyBackground(alpha = BACK_ALPHA_HALF)
    } else if (v == blurFull) {
      applyBackground(alpha = BACK_ALPHA_FULL)
    } else if (v == selectPhoto) {
      onSelectPhotoClicked()
    } else if (v == clearColorButton) {
      // Clearing the colour falls back to a blur background at the currently stored alpha.
      colorSelector.clearSelection()
      playerFragment?.backgroundParams?.let {
        applyBackground(alpha = it.alpha)
      }
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.fragment_video_edit_bg_color, container, false)
  }

  override fun onPause() {
    super.onPause()
    // Pairs with startUsing in onResume, so BG usage is tracked only while the panel is resumed.
    FunctionUsingManager.getInstance().endUsing(FunctionUsingManager.FunctionType.BG)
  }

  override fun onResume() {
    super.onResume()
    FunctionUsingManager.getInstance().startUsing(FunctionUsingManager.FunctionType.BG)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initViews(view)
    // restoreSelection uses the lateinit views, so initViews must run first.
    restoreSelection()
  }

  /**
   * Returns true when no player fragment is attached. Otherwise it compares bgType, bgColor and
   * alpha against the snapshot and returns true exactly when all three are equal.
   */
  fun isModified(): Boolean {
    val filter = playerFragment?.backgroundParams ?: return true
    return !(originalBgType != filter.bgType || originalColor != filter.bgColor || originalBlur != filter.alpha)
  }

  /**
   * Copies the current type, colour and alpha into the snapshot fields. It does nothing if no
   * player fragment is attached.
   */
  fun saveOriginalState() {
    playerFragment?.backgroundParams?.let { filter ->
      originalBgType = filter.bgType
      originalColor = filter.bgColor
      originalBlur = filter.alpha
      filter.hasPhoto()
    }
  }

  /**
   * Writes the snapshot into bgEditor, then reapplies it through applyBackground, which goes
   * through offEditor. The colour or blur path is chosen by the saved type.
   */
  fun restoreOriginal() {
    playerFragment?.backgroundParams?.let { filter ->
      filter.bgEditor.setAlpha(originalBlur)
      filter.bgEditor.setColor(originalColor)
      val bgEditor = filter.bgEditor
      bgEditor.setBgType(originalBgType)
      if (originalBgType == VideoBgParams.BgType.ColorBg) {
        applyBackground(color = originalColor)
      } else {
        applyBackground(alpha = originalBlur)
      }
    }
  }

  /**
   * Reports colour backgrounds as hex. For blur backgrounds it reports alpha as a percentage,
   * prefixed "self_" when a photo is set; for example, a photo at 0.5 gives "self_50.0%".
   */
  fun reportBgSelection() {
    val bgType = playerFragment?.backgroundParams?.bgType
    bgType?.let {
      val desc: String
      if (it == VideoBgParams.BgType.ColorBg) {
        val c = playerFragment!!.backgroundParams.bgColor
        desc = Integer.toHexString(c)
      } else {
        desc = if (playerFragment!!.backgroundParams.hasPhoto()) {
          val alpha = playerFragment!!.backgroundParams.alpha
          "self_" + alpha * 100 + "%"
        } else {
          val alpha = playerFragment!!.backgroundParams.alpha
          (alpha * 100).toString() + "%"
        }
      }
      EditStatistics.reportBgcolorSave(desc)
    }
  }

  companion object {
    /**
     * Alpha levels are matched with ==, so only these exact values map to a tile.
     */
    private const val BACK_ALPHA_NO = 0.0f
    private const val BACK_ALPHA_HALF = 0.5f
    private const val BACK_ALPHA_FULL = 1.0f

    /**
     * Radius and sample size pairs passed to BitmapBlurrer for the half and full previews.
     */
    private const val BLUR_PARAM_HALF_RADIUS = 5
    private const val BLUR_PARAM_HALF_SAMPLE_SIZE = 1
    private const val BLUR_PARAM_FULL_RADIUS = 10
    private const val BLUR_PARAM_FULL_SAMPLE_SIZE = 2

    /**
     * Request code sent with the photo-list activity and checked in onActivityResult.
     */
    private const val REQUEST_VIDEO_LIST_SELECT_PHOTO_BG = 168
  }
}
