/*
 * A GLSurfaceView that uses an OpenGL ES 2.0 context and draws through its own
 * SwitchBitmapRenderer, redrawing only when a render is requested.
 */
package com.video.master.function.home.home2

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLSurfaceView
import android.util.AttributeSet

class SwitchBitmapGLSurface(context: Context, attrs: AttributeSet?) :
    GLSurfaceView(context, attrs) {
    private val renderer = SwitchBitmapRenderer(context)

    init {
        initRenderer()
    }

    private fun initRenderer() {
        setEGLContextClientVersion(2)
        setRenderer(renderer)
        renderMode = RENDERMODE_WHEN_DIRTY
    }

    /**
     * The renderer reads the list only in its surface callbacks, so set it before the surface is
     * created.
     */
    fun setBitmapList(bitmapList: List<Bitmap>) {
        renderer.setBitmapList(bitmapList)
    }
}
