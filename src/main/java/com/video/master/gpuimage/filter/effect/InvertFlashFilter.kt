/*
 * Makes video frames flash between inverted and normal colours. The shader inverts RGB and keeps
 * alpha whenever uDuration times sin(20·iTime) is zero or more. updateTime supplies iTime in
 * seconds, and onInitialized sets uDuration to 500.
 */
package com.video.master.gpuimage.filter.effect

import android.opengl.GLES20

/**
 * 反色
 */
class InvertFlashFilter : ShaderFilter(
    0.5f,
    0.5f,
    "varying highp vec2 textureCoordinate;\n" +
            "                    uniform sampler2D inputImageTexture;\n" +
            "                    uniform lowp float iTime;\n" +
            "                    uniform lowp float uDuration;\n" +
            "\n" +
            "                    void main()\n" +
            "                    {\n" +
            "                        lowp float effect = 2.0 * step(0.0, uDuration * sin(iTime * 10.0 * 2.0)) - 1.0;\n" +
            "                        lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "                        gl_FragColor = effect > 0.0 ? vec4((1.0 - textureColor.rgb), textureColor.w) : textureColor;\n" +
            "                    }\n" +
            "                "
) {
    // 持续时间
    private var durationLocation = 0

    /**
     * Milliseconds become seconds. With a positive uDuration, 100 ms gives sin(2.0) > 0, so the
     * frame is inverted, and 200 ms gives sin(4.0) < 0, so it is normal. The state flips about
     * every 0.157 s.
     */
    override fun updateTime(timeMs: Long) {
        setFloat(timeLocation, timeMs.toFloat() / 1000)
    }

    fun setDuration(duration: Float) {
        setFloat(durationLocation, duration)
    }

    override fun onInit() {
        super.onInit()
        // setDuration writes through this location, so the lookup must happen before onInitialized
        // calls it.
        durationLocation = GLES20.glGetUniformLocation(getProgram(), "uDuration")
        animDuration = Int.MAX_VALUE
    }

    override fun onInitialized() {
        super.onInitialized()
        // Only the sign matters to the shader. A positive value leaves the flashing as is, while 0
        // makes step return 1 every time and inverts every frame.
        setDuration(500f)
    }

}
