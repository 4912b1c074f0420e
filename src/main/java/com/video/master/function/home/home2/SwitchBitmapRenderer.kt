/*
 * Draws a full-screen quad that samples two textures from a bitmap list, passing a mix ratio and
 * one projection matrix per texture to a shader program built from the two glsl paths. The GL
 * thread calls onSurfaceCreated first, which builds the program, looks up attribute and uniform
 * locations and uploads every bitmap as a texture. onSurfaceChanged then builds one matrix per
 * bitmap, and onDrawFrame binds the textures and matrices at firstIndex and secondIndex, then
 * draws. If no bitmaps are set when the surface is created, textureIds stays null and each frame
 * only clears the screen.
 */
package com.video.master.function.home.home2

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import com.video.master.av.GlUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class SwitchBitmapRenderer(context: Context) : GLSurfaceView.Renderer {
    /**
     * The vertices are in triangle-strip order, so vertices 0-1-2 and 1-2-3 form the two triangles
     * that cover the whole clip space.
     */
    private val vertexCoords = floatArrayOf(
        -1.0f, -1.0f,  // 左下角
        -1.0f, 1.0f,   // 左上角
        1.0f, -1.0f,   // 右下角
        1.0f, 1.0f     // 右上角
    )

    // 每个顶点 4 个分量，仅前两个有效
    private val textureCoords1 = floatArrayOf(
        0.0f, 1.0f, 0.0f, 0.0f,  // 左下角
        0.0f, 0.0f, 0.0f, 0.0f,  // 左上角
        1.0f, 1.0f, 0.0f, 0.0f,  // 右下角
        1.0f, 0.0f, 0.0f, 0.0f,  // 右上角
    )

    /**
     * The values match textureCoords1: the bottom-left vertex samples v=1 and the top-left samples
     * v=0, so t runs opposite to clip-space y.
     */
    private val textureCoords2 = floatArrayOf(
        0.0f, 1.0f, 0.0f, 0.0f,  // 左下角
        0.0f, 0.0f, 0.0f, 0.0f,  // 左上角
        1.0f, 1.0f, 0.0f, 0.0f,  // 右下角
        1.0f, 0.0f, 0.0f, 0.0f,  // 右上角
    )

    private var vertexBuffer: FloatBuffer? = null
    private var textureCoordsBuffer1: FloatBuffer? = null
    private var textureCoordsBuffer2: FloatBuffer? = null
    private var vertexAttribLocation: Int = 0
    private var textureCoords1AttribLocation: Int = 0
    private var textureCoords2AttribLocation: Int = 0
    private var uTexture1Location: Int = 0
    private var uTexture2Location: Int = 0
    private var mixRatioLocation: Int = 0
    private var textureIds: IntArray? = null
    private var programId: Int = 0
    /**
     * This class never reassigns it, so every frame sends 1.0 as uMixRatio.
     */
    private var mixRatio = 1.0f
    /**
     * These index both textureIds and matrices; both stay 0 here, so the two samplers get bitmap 0
     * and matrix 0.
     */
    private var firstIndex = 0
    private var secondIndex = 0
    /**
     * Holds one 4x4 column-major matrix per bitmap, cleared and rebuilt on each surface size
     * change that has bitmaps.
     */
    private val matrices: MutableList<FloatArray?> = ArrayList<FloatArray?>()
    private var texMat1Location = 0
    private var texMat2Location = 0
    private var appContext: Context

    init {
        initBuffers()
        appContext = context.applicationContext
    }

    /**
     * glVertexAttribPointer needs direct buffers in native byte order, and position is reset to 0
     * after put so GL reads from the first float. The sizes are float counts times 4 bytes: 8
     * floats give 32 bytes for vertices, and 16 floats give 64 bytes for each texture-coordinate
     * set.
     */
    private fun initBuffers() {
        vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(vertexCoords)
            .apply { position(0) }

        textureCoordsBuffer1 = ByteBuffer.allocateDirect(textureCoords1.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(textureCoords1)
            .apply { position(0) }

        textureCoordsBuffer2 = ByteBuffer.allocateDirect(textureCoords2.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(textureCoords2)
            .apply { position(0) }
    }

    private var bitmaps: List<Bitmap>? = null

    fun setBitmapList(bitmapList: List<Bitmap>) {
        bitmaps = bitmapList
    }

    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        // Without textures there is nothing to sample, so the frame stays cleared.
        if (textureIds == null) return

        GLES20.glUseProgram(programId)

        // 启用顶点和纹理坐标属性
        GLES20.glEnableVertexAttribArray(vertexAttribLocation)
        GLES20.glEnableVertexAttribArray(textureCoords1AttribLocation)
        // Each texture-coordinate attribute reads 4 floats at a 16-byte stride to match the padded
        // arrays, while vertices read 2 floats at an 8-byte stride.
        GLES20.glEnableVertexAttribArray(textureCoords2AttribLocation)

        // 设置顶点数据
        GLES20.glVertexAttribPointer(vertexAttribLocation, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 2 * 4, vertexBuffer)

        // 设置第一个纹理的坐标数据
        GLES20.glVertexAttribPointer(textureCoords1AttribLocation, 4, GLES20.GL_FLOAT, false, 4 * 4, textureCoordsBuffer1)

        // 设置第二个纹理的坐标数据
        GLES20.glVertexAttribPointer(textureCoords2AttribLocation, 4, GLES20.GL_FLOAT, false, 4 * 4, textureCoordsBuffer2)


        // This needs matrices to hold both indices, which onSurfaceChanged fills only when bitmaps
        // were non-empty; otherwise get throws.
        var matrice = matrices.get(firstIndex)
        var matrice2 = matrices.get(secondIndex)
        // Transpose is false because android.opengl.Matrix already produces the column-major
        // layout GLSL expects.
        GLES20.glUniformMatrix4fv(texMat1Location, 1, false, matrice, 0)
        GLES20.glUniformMatrix4fv(texMat2Location, 1, false, matrice2, 0)


        // 绑定并设置第一个纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds!![firstIndex])
        // Sampler uniforms take the texture unit number, not the texture id: unit 0 here and unit
        // 1 below.
        GLES20.glUniform1i(uTexture1Location, 0)

        // 绑定并设置第二个纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds!![secondIndex])
        GLES20.glUniform1i(uTexture2Location, 1)

        // 设置混合比例
        GLES20.glUniform1f(mixRatioLocation, mixRatio)

        // 绘制纹理
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        // 禁用顶点和纹理坐标属性
        GLES20.glDisableVertexAttribArray(vertexAttribLocation)
        GLES20.glDisableVertexAttribArray(textureCoords1AttribLocation)
        GLES20.glDisableVertexAttribArray(textureCoords2AttribLocation)
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        // With no bitmaps, the previous matrices stay in place and only the viewport is updated.
        if (bitmaps != null && !(bitmaps!!.isEmpty())) {
            val size = bitmaps!!.size
            if (size > 0) {
                matrices.clear()
                var i = 0
                // 每张图片一个矩阵，按第一张图片的宽高比做正交投影
                do {
                    // Incrementing before the check makes the loop run exactly size times; every
                    // matrix is the same because each one uses bitmap 0's aspect ratio.
                    i++
                    val mat = FloatArray(16)
                    // For example, a 1080x1920 surface gives renderRatio 0.5625; a 1920x1080
                    // bitmap gives srcRatio of about 1.778, which is larger, so x spans about
                    // -3.16 to 3.16 and y spans -1 to 1.
                    val renderRatio = 1.0f * width / height
                    val srcRatio = 1.0f * bitmaps!!.get(0).width / bitmaps!!.get(0).height
                    android.opengl.Matrix.setIdentityM(mat, 0)
                    if (srcRatio > renderRatio) {
                        android.opengl.Matrix.orthoM(
                            mat,
                            0,
                            -srcRatio / renderRatio,
                            srcRatio / renderRatio,
                            -1.0f,
                            1.0f,
                            3.0f,
                            5.0f
                        )
                    } else {
                        // For example, a 1080x1080 bitmap on a 1920x1080 surface gives srcRatio 1,
                        // which is below renderRatio 1.778, so x spans -1 to 1 and y spans about
                        // -1.778 to 1.778.
                        android.opengl.Matrix.orthoM(
                            mat,
                            0,
                            -1.0f,
                            1.0f,
                            -renderRatio / srcRatio,
                            renderRatio / srcRatio,
                            3.0f,
                            5.0f
                        )
                    }
                    // The list is cleared above, so indices 0 to size-1 hold the matrices from the
                    // latest surface change.
                    matrices.add(mat)
                } while (i < size)
            }
        }
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        programId = GlUtils.createProgram(
            "glsl/switch_bitmap_vertex_shader.glsl",
            "glsl/switch_bitmap_frag_shader.glsl"
        )

        // Locations are looked up by name; a name the linked program does not expose gives -1.
        vertexAttribLocation = GLES20.glGetAttribLocation(programId, "aVertex")
        textureCoords1AttribLocation = GLES20.glGetAttribLocation(programId, "aTextureCoords1")
        textureCoords2AttribLocation = GLES20.glGetAttribLocation(programId, "aTextureCoords2")
        uTexture1Location = GLES20.glGetUniformLocation(programId, "uTexture1")
        uTexture2Location = GLES20.glGetUniformLocation(programId, "uTexture2")
        mixRatioLocation = GLES20.glGetUniformLocation(programId, "uMixRatio")
        texMat1Location = GLES20.glGetUniformLocation(programId, "uTexMat1")
        texMat2Location = GLES20.glGetUniformLocation(programId, "uTexMat2")


        // Textures are created only here, in the fresh GL context, so a list set later is not
        // uploaded until the surface is recreated.
        if (bitmaps != null && !bitmaps!!.isEmpty()) {
            // textureIds[i] holds the texture for bitmaps[i], and onDrawFrame uses the same index
            // for this array and for matrices.
            textureIds = IntArray(bitmaps!!.size)
            var i = 0
            val size = bitmaps!!.size
            if (size <= 0) return
            do {
                textureIds!![i] = GlUtils.loadTexture(bitmaps!!.get(i))
                i++
            } while (i < size)
        }
    }

    companion object {
        /**
         * There are two components per vertex, x and y, which matches the 8-byte vertex stride in
         * onDrawFrame.
         */
        private const val COORDS_PER_VERTEX = 2
    }
}
