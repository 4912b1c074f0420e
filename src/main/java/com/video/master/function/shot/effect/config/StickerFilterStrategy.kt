/*
 * Builds a sticker filter for an effect. A StickerFilter gets one full-screen GpuLayer for each
 * numbered PNG frame in the resource manager's sticker folder, timed from the effect's fps, and
 * takes its first bitmap from the manager's filter image. makeFilter may then replace that bitmap
 * with the image of the filter found by index. Local images are decoded at once; remote ones are
 * loaded later by Glide.
 */
package com.video.master.function.shot.effect.config

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.video.master.application.WowApplication
import com.video.master.function.sticker.StickerResourceManager
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.animation.GpuLayer
import com.video.master.gpuimage.filter.art.sticker.StickerFilter
import com.video.master.image.filter.FilterManager
import com.video.master.utils.DensityUtils
import java.io.File

class StickerFilterStrategy(val context: Context) : EffectFilterStrategy {


    /**
     * The manager must not be null: the !! throws NullPointerException before any work is done.
     */
    override fun makeFilter(stickerResourceManager: StickerResourceManager?, filterIndex: Int): ImageFilter {
        val stickerFilter = createStickerFilter(stickerResourceManager!!)
        // If no filter exists for this index, the sticker filter is returned with only the bitmap
        // from the manager's image path.
        val imageFilter = FilterManager.getFilter(filterIndex)
        imageFilter?.apply {
            if (isLocal) {
                if (resourcesId != 0) {
                    // Decoded synchronously, overwriting any bitmap set in createStickerFilter. A
                    // resourcesId of 0 keeps the earlier bitmap.
                    stickerFilter.bitmap = BitmapFactory.decodeResource(WowApplication.getApplication().resources, resourcesId)
                }
            } else {
                if (path != null) {
                    // Glide loads asynchronously, so the filter is returned first and its bitmap
                    // is swapped in only when onResourceReady fires. Until then it keeps the
                    // manager's image, if any.
                    Glide.with(context)
                            .asBitmap()
                            .load(path)
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                                    stickerFilter.bitmap = bitmap
                                }
                            })
                }
            }
        }
        return stickerFilter
    }

    private fun createStickerFilter(stickerResourceManager: StickerResourceManager): StickerFilter {
        val stickerFilter = StickerFilter()
        // An empty image path skips decoding, leaving the bitmap unset.
        if (stickerResourceManager.getFilterImagePath().isNotEmpty()) {
            stickerFilter.bitmap = BitmapFactory.decodeFile(stickerResourceManager.getFilterImagePath())
        }
        // Falls back to 25 fps when the effect config is null.
        stickerFilter.layers = getGLImageViewListByFolder(stickerResourceManager.getStickerDir(), stickerResourceManager.effectConfig?.fps
                ?: 25)
        return stickerFilter
    }

    private fun getGLImageViewListByFolder(srcFolder: String, fps: Int): List<GpuLayer>? {
        var startFrame = 0
        var endFrame: Int

        val result: MutableList<GpuLayer> = mutableListOf()

        val dir = File(srcFolder)
        if (dir.exists() && dir.isDirectory) {

            // The number of folder entries sets how many indices are tried. With 5 entries, only
            // 000.png to 004.png are checked, whatever the files are named.
            val length = dir.list()?.size ?: 0
            if (length > 0) {
                for (i in 0 until length) {
                    // frame files are named with a three-digit index, e.g. 007.png
                    val stringBuilder = StringBuilder(srcFolder).append("/")
                    if (i < 10) {
                        stringBuilder.append("00").append(i).append(".png")
                    } else if (i < 100) {
                        stringBuilder.append("0").append(i).append(".png")
                    } else {
                        stringBuilder.append(i).append(".png")
                    }
                    val file = File(stringBuilder.toString())
                    // A missing frame file is skipped without advancing the timeline, so later
                    // frames move up.
                    if (file.exists()) {
                        val glImageView = GpuLayer()
                        // Every layer is sized to the full screen width and height.
                        glImageView.width = DensityUtils.getScreenWidth(context).toFloat()
                        glImageView.height = DensityUtils.getScreenHeight(context).toFloat()
                        glImageView.imagePath = stringBuilder.toString()
                        // Each layer lasts 1000 / fps by integer division. At 25 fps, layers run
                        // 0–40, 40–80 and so on. At 30 fps, each lasts 33, so the total falls
                        // short of a full second per 30 frames. An fps of 0 throws
                        // ArithmeticException.
                        endFrame = startFrame + 1000 / fps
                        glImageView.startTime = startFrame.toLong()
                        glImageView.endTime = endFrame.toLong()
                        result.add(glImageView)
                        startFrame = endFrame
                    }
                }
            }
        }

        // Returns an empty list when the folder is missing, not a directory or empty, so the
        // result is never null.
        return result
    }
}
