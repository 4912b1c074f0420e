/*
 * Decodes image files into ARGB_8888 bitmaps in three ways: shrunk by a 1080-to-720 density ratio,
 * at stored size, or into a pooled mutable bitmap. It can also read only an image's bounds with
 * the same settings. The decoders log any thrown error and return the default bitmap, while the
 * bounds readers catch nothing.
 */
package com.video.master.function.edit.keytheme.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.video.master.gpuimage.BitmapPool
import com.video.master.utils.BitmapUtils

class BitmapLoader {
    companion object {

        @JvmStatic
        fun loadScaled(path: String): Bitmap? {
            val options = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
                inJustDecodeBounds = false
                inScaled = true
                // Density 1080 to target 720 scales each side by 2/3, so a 1080x1920 image decodes
                // as 720x1280.
                inDensity = 1080
                inTargetDensity = 720
                inMutable = false
            }
            return try {
                BitmapFactory.decodeFile(path, options)
            } catch (e: Throwable) {
                e.printStackTrace()
                BitmapUtils.getDefaultBitmap()
            }
        }

        @JvmStatic
        fun loadUnscaled(path: String): Bitmap? {
            val options = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
                inJustDecodeBounds = false
                // No density is set, so inScaled changes nothing and the image keeps its stored
                // size.
                inScaled = true
                inMutable = false
            }
            return try {
                BitmapFactory.decodeFile(path, options)
            } catch (e: Throwable) {
                e.printStackTrace()
                BitmapUtils.getDefaultBitmap()
            }
        }

        @JvmStatic
        fun loadReusable(path: String, width: Int, height: Int): Bitmap? {
            val options = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
                inJustDecodeBounds = false
                inScaled = true
                // inBitmap reuse needs a mutable decode. If the pooled bitmap cannot hold the
                // image, decodeFile throws and the catch returns the default bitmap.
                inMutable = true
                inBitmap = BitmapPool.obtain(width, height)
            }
            return try {
                BitmapFactory.decodeFile(path, options)
            } catch (e: Throwable) {
                e.printStackTrace()
                BitmapUtils.getDefaultBitmap()
            }
        }

        /**
         * BitmapFactory.Options only read width/height, not decode bitmap
         * <p>
         * inScaled and inDensity for scaled
         */
        fun readSizeScaled(path: String): BitmapFactory.Options {
            val options = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
                // Only outWidth and outHeight are filled and no pixels are allocated, so
                // decodeFile returns null and the options object carries the result.
                inJustDecodeBounds = true
                inScaled = true
                inDensity = 1080
                inTargetDensity = 720
                inMutable = false
            }
            BitmapFactory.decodeFile(path, options)
            return options
        }

        /**
         * BitmapFactory.Options only read width/height, not decode bitmap
         */
        @JvmStatic
        fun readSize(path: String): BitmapFactory.Options {
            val options = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
                inJustDecodeBounds = true
                inScaled = true
                inMutable = false
            }
            BitmapFactory.decodeFile(path, options)
            return options
        }
    }
}
