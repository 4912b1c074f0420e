/*
 * Reshapes the dark half of each colour channel with a cubic curve. It uses the same shader as the
 * highlights filter, with highlights held at 1.0 so that bright channels pass through. applyValue
 * or applyShadowsValue turns a slider value into a tangent-curved factor kept in shadows. onInit
 * finds the uniform locations, and onDrawStart re-uploads both values before every draw.
 */
package com.video.master.gpuimage.filter

import android.opengl.GLES20
import com.video.master.function.edit.data.AdjustType
import kotlin.math.tan

/**
 * Below 0.5, a channel s becomes 4(d-1)s³ + 4(1-d)s² + d·s. This returns 0.5 at s = 0.5 for any d
 * and returns s itself when d = 1. At s = 0.25, d = 0 gives 0.1875 and d = 1.75 gives about 0.30.
 */
class ShadowsFilter(private var shadows: Float = 1.0f) : BaseFilter(
    "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
    "precision mediump float;\n                    uniform sampler2D inputImageTexture;\n                    varying highp vec2 textureCoordinate;\n                    uniform lowp float shadows;\n                    uniform lowp float highlights;\n\n                    vec3 highlightAndShadow(vec3 src, float l, float d) //l for highlight, d for shadow\n                    {\n                        vec3 src2 = src * src;\n                        vec3 src3 = src2 * src;\n                        vec3 color1 = 4.0 * (d - 1.0) * src3 + 4.0 * (1.0 - d) * src2 + d * src;\n                        vec3 color2 = 4.0 * (l - 1.0) * src3 + 8.0 * (1.0 - l) * src2 + (5.0 * l - 4.0) * src + 1.0 - l;\n                        return mix(color1, color2, step(0.5, src));\n                    }\n\n                    void main()\n                    {\n                        vec4 src = texture2D(inputImageTexture, textureCoordinate);\n                        src.rgb = highlightAndShadow(src.rgb * src.a, highlights, shadows);\n                        gl_FragColor = src;\n                    }"
) {
    private var shadowsLocation = 0

    val adjustType: AdjustType
        get() = AdjustType.Shadows

    private var highlightsLocation = 0

    override fun applyValue(f: Float) {
        applyShadowsValue(f)
    }

    private fun setHighlights(value: Float) {
        setFloat(highlightsLocation, value)
    }

    private fun setShadows(value: Float) {
        // The value is stored so that onDrawStart resends the latest one on every draw.
        this.shadows = value
        setFloat(shadowsLocation, value)
    }

    // Positive values are damped before mapping onto the tangent curve
    fun applyShadowsValue(value: Float) {
        // Slider 0 gives tan(0.785), about 1.0, which leaves shadows unchanged. Slider -100 gives
        // tan(0) = 0, the darkest curve. Slider 100 is damped to 34 and gives tan(1.052), about
        // 1.75.
        val f = if (value > 0.0f) 0.34f * value else value
        setShadows(tan((f + 100.0) * 0.007853975296020508).toFloat())
    }

    override fun onInit() {
        super.onInit()
        highlightsLocation = GLES20.glGetUniformLocation(program, "highlights")
        shadowsLocation = GLES20.glGetUniformLocation(program, "shadows")
    }

    override fun onDrawStart() {
        super.onDrawStart()
        // A highlights value of 1.0 turns the bright-half curve into the identity.
        setHighlights(1.0f)
        setShadows(this.shadows)
    }
    override fun getType(): AdjustType {
        return adjustType

    }
}
