/*
 * Repeats a centred strip of the input texture cloneCount times across the frame, along x when
 * isVertical is set and along y when isHorizontal is set. The three constructor values never
 * change. onInit looks up their uniform locations in the program, and onDrawStart uploads the
 * values before every draw, so onInit must have run first.
 */
package com.video.master.gpuimage.filter

import android.opengl.GLES20

class CloneFilter(private val isVertical: Boolean, private val isHorizontal: Boolean, private val cloneCount: Int) :
    ImageFilter(
        "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
        FRAGMENT_SHADER
    ) {
    private var cloneCountLocation = 0
    private var isHorizontalLocation = 0
    /**
     * Each uniform handle stays 0 until onInit fills it.
     */
    private var isVerticalLocation = 0

    override fun onInit() {
        super.onInit()
        isVerticalLocation = GLES20.glGetUniformLocation(program, "isVertical")
        isHorizontalLocation = GLES20.glGetUniformLocation(program, "isHorizontal")
        cloneCountLocation = GLES20.glGetUniformLocation(program, "cloneCount")
    }

    override fun onDrawStart() {
        super.onDrawStart()
        // Booleans are sent as 1.0 or 0.0 because the shader tests these float uniforms with ==
        // 1.0.
        setFloat(this.isVerticalLocation, if (this.isVertical) 1.0f else 0.0f)
        setFloat(this.isHorizontalLocation, if (this.isHorizontal) 1.0f else 0.0f)
        setFloat(this.cloneCountLocation, this.cloneCount.toFloat())
    }

    companion object {
        /**
         * Each active axis maps t to mod(t, 1/n) + (1 - 1/n)/2, which is a strip of width 1/n
         * centred on 0.5. With cloneCount 3, the width and the start are both 1/3, so x from 0 to
         * 1 reads 1/3..2/3 three times over. isVertical drives the x coordinate and isHorizontal
         * drives y.
         */
        private const val FRAGMENT_SHADER = "\n            precision mediump float;\n            varying vec2 textureCoordinate;\n            uniform sampler2D inputImageTexture;\n            uniform float isVertical;\n            uniform float isHorizontal;\n            uniform float cloneCount;\n            void main() {\n                vec4 source = texture2D(inputImageTexture, textureCoordinate);\n                float coordX = textureCoordinate.x;\n                float coordY = textureCoordinate.y;\n                if (isVertical == 1.0) {\n                    float startX = (1.0 - 1.0 / cloneCount) / 2.0;\n                    float width = 1.0 / cloneCount;\n                    coordX = mod(textureCoordinate.x, width) + startX;\n                }\n                if (isHorizontal == 1.0) {\n                    float startY = (1.0 - 1.0 / cloneCount) / 2.0;\n                    float height = 1.0 / cloneCount;\n                    coordY = mod(textureCoordinate.y, height) + startY;\n                }\n                gl_FragColor = texture2D(inputImageTexture, vec2(coordX, coordY));\n            }\n        "
    }
}
