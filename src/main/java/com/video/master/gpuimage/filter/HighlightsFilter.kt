/*
 * Reshapes the bright half of each colour channel with a cubic curve and leaves the dark half as
 * it is. A slider value comes in through applyValue or applyHighlightsValue, is scaled to
 * -value/50 and is stored in highlights. After onInit has found both uniform locations,
 * onDrawStart re-uploads that value before every draw, together with a fixed shadows of 1.0.
 * getType reports AdjustType.Highlights.
 */
package com.video.master.gpuimage.filter

import android.opengl.GLES20
import com.video.master.function.edit.data.AdjustType

/**
 * The shader multiplies rgb by alpha. It then takes color2, driven by highlights, where a channel
 * is 0.5 or more, and color1, driven by shadows, where it is below 0.5. A highlights value of 1.0
 * makes color2 equal the input; at channel 0.75, highlights 0 gives 0.8125.
 */
class HighlightsFilter(private var highlights: Float = 0.0f) : BaseFilter(
    "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
    "precision mediump float;\n                    uniform sampler2D inputImageTexture;\n                    varying highp vec2 textureCoordinate;\n                    uniform lowp float shadows;\n                    uniform lowp float highlights;\n\n                    vec3 highlightAndShadow(vec3 src, float l, float d) //l for highlight, d for shadow\n                    {\n                        vec3 src2 = src * src;\n                        vec3 src3 = src2 * src;\n                        vec3 color1 = 4.0 * (d - 1.0) * src3 + 4.0 * (1.0 - d) * src2 + d * src;\n                        vec3 color2 = 4.0 * (l - 1.0) * src3 + 8.0 * (1.0 - l) * src2 + (5.0 * l - 4.0) * src + 1.0 - l;\n                        return mix(color1, color2, step(0.5, src));\n                    }\n\n                    void main()\n                    {\n                        vec4 src = texture2D(inputImageTexture, textureCoordinate);\n                        src.rgb = highlightAndShadow(src.rgb * src.a, highlights, shadows);\n                        gl_FragColor = src;\n                    }"
) {

    val adjustType: AdjustType
        get() = AdjustType.Highlights


    private var shadowsLocation = 0

    private var highlightsLocation = 0

    override fun applyValue(f: Float) {
        applyHighlightsValue(f)
    }

    private fun setHighlights(value: Float) {
        // The value is stored as well as uploaded so that onDrawStart can resend it on later
        // draws.
        this.highlights = value
        setFloat(highlightsLocation, value)
    }

    private fun setShadows(f: Float) {
        setFloat(shadowsLocation, f)
    }

    fun applyHighlightsValue(value: Float) {
        // Slider 25 gives -0.5, and slider -50 gives 1.0, the value at which bright channels pass
        // through unchanged.
        setHighlights(-value / 50.0f)
    }

    override fun onInit() {
        super.onInit()
        highlightsLocation = GLES20.glGetUniformLocation(program, "highlights")
        shadowsLocation = GLES20.glGetUniformLocation(program, "shadows")
    }

    override fun onDrawStart() {
        super.onDrawStart()
        setHighlights(this.highlights)
        // A shadows value of 1.0 reduces color1 to the input, so channels below 0.5 stay
        // unchanged.
        setShadows(1.0f)
    }

    override fun getType(): AdjustType {
        return adjustType

    }

}
