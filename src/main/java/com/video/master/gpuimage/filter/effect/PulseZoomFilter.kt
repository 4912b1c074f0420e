/*
 * Pulses a zoom toward the frame centre. The shader divides each texture offset from 0.5 by
 * offset·iTime + 1, so a larger iTime magnifies more. onDraw renders first and then derives iTime
 * from how far nPercent is into a cycle. Each cycle is 240 ms of zoom in and out followed by 360
 * ms at rest. onInit fixes those timings and finds the offset uniform, which onInitialized sets to
 * 0.7.
 */
package com.video.master.gpuimage.filter.effect

import android.opengl.GLES20

import java.nio.FloatBuffer

import kotlin.math.min

/**
 * 缩放
 */
class PulseZoomFilter : ShaderFilter(
    0.5f,
    0.5f,
    "precision mediump float;\n" +
            "                    varying vec2 textureCoordinate;\n" +
            "                    uniform sampler2D inputImageTexture;\n" +
            "                    uniform float iTime;\n" +
            "                    uniform float width;\n" +
            "                    uniform float height;\n" +
            "                    uniform float touchX;\n" +
            "                    uniform float touchY;\n" +
            "                    uniform float offset;\n" +
            "\n" +
            "                    void main()\n" +
            "                    {\n" +
            "                        float eX = offset * iTime + 1.0;\n" +
            "                        float eY = offset * iTime + 1.0;\n" +
            "                        vec2 offsetCoordinate = vec2((textureCoordinate.x - 0.5) / eX + 0.5, (textureCoordinate.y - 0.5) / eY + 0.5);\n" +
            "                        gl_FragColor = texture2D(inputImageTexture, offsetCoordinate);\n" +
            "                    }\n" +
            "                "
) {
    private var offsetLocation = 0

    fun setOffset(offset: Float) {
        setFloat(offsetLocation, offset)
    }

    override fun onDraw(texture: Int, vertexBuffer: FloatBuffer?, textureBuffer: FloatBuffer?, nPercent: Long) {
        super.onDraw(texture, vertexBuffer, textureBuffer, nPercent)

        // Taking the minimum restarts timing if nPercent goes backwards. Past 600 ms (240 + 360)
        // the start moves to the current time.
        startTimeMs = min(startTimeMs, nPercent)
        val subTimeMs = nPercent - startTimeMs
        if (subTimeMs > animInterval + animDuration) {
            startTimeMs = nPercent
        }
        // 前半段递增，后半段递减
        val subTime = if (subTimeMs.toFloat() > animDuration / 2.0f) animDuration - subTimeMs else subTimeMs
        // From 240 ms until the cycle ends, iTime stays 0 and the frame is unscaled.
        val playTimeMs = if (subTimeMs.toFloat() > animDuration) 0L else subTime
        // Dividing by 480 caps iTime at 0.25. With offset 0.7 the scale peaks at 1.175, and at 60
        // ms it is 1.0875.
        val percent = playTimeMs.toFloat() / animDuration / 2.0f
        // The frame has already been drawn, so this value can only affect a later draw.
        setFloat(timeLocation, percent)
    }

    override fun onInit() {
        super.onInit()
        offsetLocation = GLES20.glGetUniformLocation(getProgram(), "offset")
        animDuration = 240
        animInterval = 360
    }

    override fun onInitialized() {
        super.onInitialized()
        setOffset(0.7f)
    }

}
