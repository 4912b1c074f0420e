/*
 * Turns a raw resource id into the URI that ExoPlayer's RawResourceDataSource resolves for it.
 */
package com.video.master.utils

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.upstream.RawResourceDataSource.RawResourceDataSourceException

object RawResourceUris {
    /**
     * Opens the resource only to read back the source's URI. Returns null when opening fails, and
     * the finally block closes the source on both paths.
     */
    fun toUri(context: Context, resId: Int): Uri? {
        var uri: Uri? = null
        val dataSpec = DataSpec(RawResourceDataSource.buildRawResourceUri(resId))
        val rawResourceDataSource = RawResourceDataSource(context)
        try {
            rawResourceDataSource.open(dataSpec)
            uri = rawResourceDataSource.uri
        } catch (e: RawResourceDataSourceException) {
            e.printStackTrace()
        } finally {
            rawResourceDataSource.close()
        }

        return uri
    }
}
