/*
 * Holds process-wide state for an aging effect, shared by every caller. A level from 0 to 3 picks
 * which raw texture is decoded and which name resource is shown. It also decides whether the fixed
 * mesh coordinates or an all-zero set are returned. Textures are decoded lazily from the
 * application's resources on the first request for each level, and each is cached in its own field
 * until release recycles it. indices and coords are fixed tables handed out by reference, and
 * intensity filters are built by IntensityFactory and IntensityFactory35. Callers set the level
 * first, then read the texture, coords and name; release puts everything back to level 0.
 */
package com.video.master.gpuimage.filter.older

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.video.master.R
import com.video.master.application.WowApplication
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.IntensityFactory
import com.video.master.gpuimage.filter.IntensityFactory35

object AgeFilter {

    /**
     * Holds one cached bitmap per level, decoded on first use by getTexture and recycled and
     * cleared by release.
     */
    private var textureLevel0: Bitmap? = null
    private var textureLevel20: Bitmap? = null
    private var textureLevel40: Bitmap? = null
    private var textureLevel60: Bitmap? = null
    /**
     * Level 0 means no aging, and levels 1 to 3 select the 20, 40 and 60 textures and names.
     */
    private var intensityLevel = 0
    /**
     * Holds 513 entries with values from 0 to 94. getIndices returns this array itself, so a
     * caller that writes into it changes it for every later caller.
     */
    private val indices = shortArrayOf(
        0, 7, 8, 7, 0, 3, 0, 4, 6, 4,
        0, 8, 0, 5, 3, 5, 0, 6, 65, 1,
        6, 1, 65, 62, 1, 62, 18, 14, 9, 15,
        9, 14, 12, 26, 36, 19, 36, 26, 37, 19,
        7, 25, 7, 19, 2, 10, 26, 14, 26, 10,
        37, 5, 6, 1, 8, 7, 2, 4, 38, 40,
        38, 4, 8, 3, 5, 21, 5, 1, 18, 6,
        4, 40, 7, 3, 25, 8, 2, 38, 9, 13,
        15, 13, 9, 17, 2, 19, 36, 24, 19, 25,
        19, 24, 30, 38, 2, 35, 39, 15, 13, 15,
        39, 10, 17, 74, 13, 74, 17, 73, 17, 9,
        16, 63, 27, 91, 27, 63, 11, 16, 9, 12,
        26, 19, 30, 14, 15, 10, 17, 16, 11, 39,
        13, 74, 12, 14, 29, 10, 39, 35, 11, 16,
        27, 16, 12, 33, 17, 11, 73, 22, 88, 89,
        88, 22, 18, 23, 5, 18, 5, 23, 21, 14,
        26, 31, 25, 3, 21, 90, 20, 89, 20, 90,
        24, 21, 24, 25, 24, 21, 20, 22, 21, 23,
        21, 22, 20, 20, 22, 89, 18, 22, 23, 14,
        31, 29, 92, 32, 28, 32, 92, 91, 33, 12,
        29, 30, 29, 31, 29, 30, 28, 27, 16, 33,
        29, 32, 33, 32, 29, 28, 24, 90, 94, 93,
        28, 30, 28, 93, 92, 26, 30, 31, 30, 24,
        94, 27, 32, 91, 32, 27, 33, 38, 35, 34,
        35, 39, 34, 39, 43, 34, 43, 39, 41, 35,
        2, 36, 10, 35, 37, 35, 36, 37, 6, 40,
        66, 38, 34, 42, 38, 42, 40, 39, 74, 41,
        42, 34, 43, 6, 66, 65, 42, 50, 40, 50,
        42, 48, 46, 47, 48, 47, 46, 49, 43, 46,
        42, 46, 43, 49, 43, 41, 51, 43, 51, 49,
        40, 44, 67, 44, 40, 50, 40, 67, 66, 78,
        61, 45, 61, 78, 79, 41, 45, 51, 45, 41,
        77, 74, 77, 41, 77, 74, 75, 47, 49, 53,
        48, 47, 56, 42, 46, 48, 56, 54, 59, 54,
        56, 47, 53, 51, 61, 51, 53, 49, 48, 52,
        50, 52, 48, 56, 44, 50, 56, 51, 45, 61,
        50, 52, 56, 47, 53, 57, 53, 61, 57, 57,
        60, 54, 60, 57, 61, 54, 47, 57, 56, 58,
        44, 58, 56, 59, 55, 72, 59, 72, 55, 64,
        54, 55, 59, 55, 54, 60, 44, 58, 70, 68,
        44, 69, 44, 68, 67, 58, 59, 71, 58, 71,
        70, 55, 60, 80, 61, 79, 60, 78, 45, 76,
        18, 62, 88, 81, 62, 65, 73, 11, 63, 64,
        83, 72, 83, 64, 84, 64, 55, 80, 81, 65,
        66, 67, 81, 66, 81, 67, 68, 69, 44, 70,
        81, 68, 69, 81, 70, 71, 70, 81, 69, 71,
        59, 72, 81, 71, 82, 82, 71, 72, 82, 72,
        83, 74, 73, 85, 76, 45, 77, 75, 74, 85,
        76, 85, 78, 85, 76, 75, 75, 76, 77, 60,
        79, 80, 79, 78, 85, 79, 85, 86, 64, 80,
        87, 80, 79, 86, 64, 87, 84, 80, 86, 87,
        93, 30, 94
    )

    /**
     * Holds x,y pairs with every value between 0 and 1. getCoords returns this same array whenever
     * the level is not 0, so writes by a caller are seen everywhere.
     */
    private val coords = floatArrayOf(
        0.27944574f, 0.40465793f, 0.18244803f, 0.41048035f, 0.38337183f, 0.40902475f,
        0.28637412f, 0.37991267f, 0.28406465f, 0.4323144f, 0.22632794f, 0.38719067f,
        0.22401847f, 0.43085882f, 0.33718246f, 0.3857351f, 0.3394919f, 0.4279476f,
        0.7182448f, 0.3944687f, 0.60508084f, 0.40611354f, 0.8221709f, 0.40465793f,
        0.72286373f, 0.37700146f, 0.7205543f, 0.4279476f, 0.6581986f, 0.3842795f,
        0.65588915f, 0.4235808f, 0.7852194f, 0.38282388f, 0.7852194f, 0.4206696f,
        0.12471132f, 0.35225618f, 0.3995381f, 0.35080057f, 0.25635105f, 0.30858806f,
        0.25635105f, 0.34061137f, 0.1847575f, 0.3187773f, 0.19861431f, 0.35225618f,
        0.334873f, 0.31441048f, 0.32794458f, 0.34352255f, 0.5796767f, 0.34934497f,
        0.85681295f, 0.34497815f, 0.72286373f, 0.30422124f, 0.72286373f, 0.33187774f,
        0.6443418f, 0.31295487f, 0.65357965f, 0.33770016f, 0.79676676f, 0.31149927f,
        0.7921478f, 0.33915576f, 0.49191687f, 0.5443959f, 0.49191687f, 0.59534204f,
        0.4295612f, 0.38719067f, 0.556582f, 0.3857351f, 0.3995381f, 0.5342067f,
        0.5773672f, 0.5312955f, 0.37644342f, 0.5647744f, 0.60277134f, 0.5633188f,
        0.4157044f, 0.5909752f, 0.5612009f, 0.5895197f, 0.32101616f, 0.6739447f,
        0.66512704f, 0.6739447f, 0.4965358f, 0.6637555f, 0.4965358f, 0.6899563f,
        0.44110855f, 0.65793306f, 0.5404157f, 0.65793306f, 0.38337183f, 0.66084427f,
        0.6096998f, 0.6637555f, 0.3926097f, 0.67976713f, 0.5773672f, 0.6826783f,
        0.4965358f, 0.6943231f, 0.4965358f, 0.73216885f, 0.3926097f, 0.6841339f,
        0.5773672f, 0.6855895f, 0.36027715f, 0.70305675f, 0.41108546f, 0.7234352f,
        0.55427253f, 0.720524f, 0.6281755f, 0.70305675f, 0.050808314f, 0.3988355f,
        0.94457275f, 0.3988355f, 0.49191687f, 0.83551675f, 0.055427253f, 0.4599709f,
        0.066974595f, 0.510917f, 0.09237875f, 0.57641923f, 0.13163972f, 0.62736535f,
        0.16859123f, 0.6826783f, 0.21709007f, 0.7379913f, 0.30254042f, 0.7845706f,
        0.38799077f, 0.8165939f, 0.9491917f, 0.4614265f, 0.9491917f, 0.510917f,
        0.9307159f, 0.5749636f, 0.9006928f, 0.62736535f, 0.86374134f, 0.68122274f,
        0.7990762f, 0.73508006f, 0.71362585f, 0.7889374f, 0.6120092f, 0.8195051f,
        0.050808314f, 0.80931586f, 0.17551963f, 0.86317325f, 0.31639722f, 0.90829694f,
        0.4965358f, 0.93449783f, 0.9399538f, 0.80931586f, 0.8383372f, 0.86317325f,
        0.6812933f, 0.91120815f, 0.073903f, 0.29985443f, 0.13163972f, 0.18195051f,
        0.27713627f, 0.074235804f, 0.926097f, 0.29839882f, 0.86374134f, 0.18195051f,
        0.72286373f, 0.07278021f, 0.49191687f, 0.036390103f
    )

    // All-zero coordinates used while no aging level is selected
    private val zeroCoord = FloatArray(190) { 0.0f }

    /**
     * This is a getter, so every read calls IntensityFactory with 20 instead of keeping one filter
     * in the object.
     */
    val intensity20: ImageFilter
        get() {
            return IntensityFactory.createImmutableIntensity(20)
        }

    fun getIndices() = indices

    fun getLevel(): Int {
        return intensityLevel
    }

    /**
     * Stores the level as given. getTexture and getNameResId treat any value other than 1 to 3 as
     * level 0, while getCoords returns the zero set only for exactly 0.
     */
    fun setLevel(intensityLevel: Int) {
        if (3 < intensityLevel) {
            AgeFilter.intensityLevel = 0
        }
        AgeFilter.intensityLevel = intensityLevel
    }


    /**
     * Decodes the level's raw resource through the application's Resources only while its cached
     * field is null. A failed decode leaves null, which is tried again on the next call. The
     * returned bitmap is the cached instance itself, which release later recycles.
     */
    fun getTexture(): Bitmap? {
        return when (intensityLevel) {
            1 -> {
                if (textureLevel20 == null) {
                    textureLevel20 = BitmapFactory.decodeResource(
                        WowApplication.getApplication().resources,
                        R.raw.age_texture20
                    )
                }
                textureLevel20
            }

            2 -> {
                if (textureLevel40 == null) {
                    textureLevel40 = BitmapFactory.decodeResource(
                        WowApplication.getApplication().resources,
                        R.raw.age_texture40
                    )
                }
                textureLevel40
            }

            3 -> {
                if (textureLevel60 == null) {
                    textureLevel60 = BitmapFactory.decodeResource(
                        WowApplication.getApplication().resources,
                        R.raw.age_texture60
                    )
                }
                textureLevel60
            }

            else -> {
                // Level 0, negative levels and levels above 3 all share the level-0 texture.
                if (textureLevel0 == null) {
                    textureLevel0 = BitmapFactory.decodeResource(
                        WowApplication.getApplication().resources,
                        R.raw.age_texture0
                    )
                }
                textureLevel0
            }
        }
    }

    /**
     * Setting level 0 first makes getCoords return zeroCoord and the name resolve to the original
     * filter. The cached bitmap fields are cleared, so the next request decodes again.
     */
    fun release() {
        setLevel(0)
        setEnabled(false)
        // Bitmaps that getTexture handed out earlier are these same objects, so callers must stop
        // drawing them before release.
        textureLevel0?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
        textureLevel0 = null
        textureLevel20?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
        textureLevel20 = null
        textureLevel40?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
        textureLevel40 = null
        textureLevel60?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
        textureLevel60 = null
    }

    fun getCoords(): FloatArray {
        // A level of 0 yields 190 zeros, which is 95 x,y pairs all at the origin.
        return if (intensityLevel == 0) zeroCoord else coords
    }

    fun setEnabled(enabled: Boolean) {
    }

    fun getNameResId(): Int {
        // The name follows the same level mapping as getTexture, and every other value shows the
        // original-filter name.
        return when (intensityLevel) {
            1 -> R.string.old_filter_20
            2 -> R.string.old_filter_40
            3 -> R.string.old_filter_60
            else -> R.string.filter_original
        }
    }

    /**
     * Unlike intensity20, this is an ordinary function that uses IntensityFactory35 with 35, and
     * each call goes to the factory again.
     */
    fun getIntensity35(): ImageFilter {
        return IntensityFactory35.createImmutableIntensity(35)
    }
}
