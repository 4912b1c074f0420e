/*
 * Swirls the pixels inside a circle around a centre point, twisting most at the centre and not at
 * all at the rim. The shader rotates each sample by theta = p²·(1 − |2·iTime − 1|³)·4π, where p =
 * (radius − dist)/radius. onDraw drives iTime linearly from 0 to 1 over 1500 ms, then holds it at
 * 0 for a 200 ms pause. onInit looks up the uniforms, and onInitialized sets them to radius 0.5
 * around (0.5, 0.5).
 */
package com.video.master.gpuimage.filter.effect

import android.graphics.PointF
import android.opengl.GLES20

import java.nio.FloatBuffer

import kotlin.math.min

/**
 * 螺旋
 */
class SwirlFilter : ShaderFilter(
    0f,
    0f,
    "precision highp float;\n" +
            "                    varying highp vec2 textureCoordinate;\n" +
            "                    uniform sampler2D inputImageTexture;\n" +
            "                    uniform vec2 center;\n" +
            "                    uniform float radius;\n" +
            "                    uniform float angle;\n" +
            "                    uniform float iTime;\n" +
            "                    uniform float touchX;\n" +
            "                    uniform float touchY;\n" +
            "\n" +
            "                    void main()\n" +
            "                    {\n" +
            "                        highp vec2 textureCoordinateToUse = textureCoordinate;\n" +
            "                        float dist = distance(center, textureCoordinate);\n" +
            "                        if (dist < radius)\n" +
            "                        {\n" +
            "                            textureCoordinateToUse -= center;\n" +
            "                            float percent = (radius - dist) / radius;\n" +
            "                            float theta = percent * percent * (1.0 - pow(abs(2.0 * iTime - 1.0), 3.0)) * 3.1415926 * 2.0 * 2.0;\n" +
            "                            float s = sin(theta);\n" +
            "                            float c = cos(theta);\n" +
            "                            textureCoordinateToUse = vec2(dot(textureCoordinateToUse, vec2(c, -s)), dot(textureCoordinateToUse, vec2(s, c)));\n" +
            "                            textureCoordinateToUse += center;\n" +
            "                        }\n" +
            "                        gl_FragColor = texture2D(inputImageTexture, textureCoordinateToUse );\n" +
            "                    }\n" +
            "                "
) {
    private var angleLocation = 0
    // Keeps the last point passed to setCenter; the shader receives it separately through
    // centerLocation.
    private var center = PointF(0.5f, 0.5f)
    private var centerLocation = 0
    private var radiusLocation = 0
    fun setAngle(angle: Float) {
        setFloat(angleLocation, angle)
    }

    fun setCenter(center: PointF) {
        this.center = center
        setPoint(centerLocation, center)
    }

    fun setRadius(radius: Float) {
        setFloat(radiusLocation, radius)
    }

    // These timings are set at construction rather than in onInit, so they hold before the GL
    // program exists.
    init {
        animDuration = 1500
        animInterval = 200
    }

    override fun onDraw(texture: Int, vertexBuffer: FloatBuffer?, textureBuffer: FloatBuffer?, nPercent: Long) {
        // The frame drawn here uses the iTime set by an earlier call, because the new value is
        // computed after drawing.
        if (shouldRender(nPercent)) {
            drawFrame(texture, vertexBuffer, textureBuffer)
        }
        // The minimum restarts timing if nPercent goes backwards. Past 1700 ms the next cycle
        // starts from the current time.
        startTimeMs = min(startTimeMs, nPercent)
        val subTimeMs = nPercent - startTimeMs
        // 超过动画时长与间隔之和时重新开始计时
        if (subTimeMs > animInterval + animDuration) {
            startTimeMs = nPercent
        }
        // At 750 ms iTime is 0.5, so the twist factor is 1 and the centre turns two full circles.
        // At 375 ms iTime is 0.25 and the factor is 0.875.
        val render = subTimeMs.toFloat() / animDuration
        val percent = if (subTimeMs.toFloat() > animDuration) 0f else render
        setFloat(timeLocation, percent)
    }

    override fun onInit() {
        super.onInit()
        angleLocation = GLES20.glGetUniformLocation(getProgram(), "angle")
        radiusLocation = GLES20.glGetUniformLocation(getProgram(), "radius")
        // The setters in onInitialized write through these locations, so the lookups must come
        // first.
        centerLocation = GLES20.glGetUniformLocation(getProgram(), "center")
    }

    override fun onInitialized() {
        super.onInitialized()
        // A radius of 0.5 around (0.5, 0.5) keeps the swirl inside the circle touching the frame's
        // edges in texture space.
        setRadius(0.5f)
        setAngle(1.0f)
        setCenter(PointF(0.5f, 0.5f))
    }

}
