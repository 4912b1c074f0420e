/*
 * Draws each input pixel through a colour table held in a second texture. setBitmap keeps the
 * table bitmap and uploads it on the GL thread before the next draw. onInitialized sends the
 * intensity again and re-uploads the kept bitmap. Before every draw, beforeDrawArrays binds the
 * table to texture unit 3 and then calls the per-frame uniform hook that subclasses override.
 * onDestroy deletes the table texture.
 */
package com.video.master.gpuimage.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.video.master.gpuimage.util.BitmapTextureUtils;

import java.nio.FloatBuffer;

/**
 * A colour look-up filter: the bitmap is a 512x512 table of 64 colour squares, and each pixel's
 * colour is replaced by its entry, mixed with the original by the intensity. Subclasses may send
 * further uniforms per frame (frameValue, progress) before each draw.
 */
public class BitmapFilter extends ImageFilter {
    /**
     * Blue, scaled to 0 to 63, picks two neighbouring squares in the 8 by 8 grid. Red and green
     * place the sample inside each square with a half-texel inset, and the two samples mix by
     * blue's fraction. For blue 0.5, blueColor is 31.5: floor 31 gives square x 7, y 3, ceil 32
     * gives x 0, y 4, and each sample counts half.
     */
    private static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float intensity;\n" +
            "void main() {\n" +
            "    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp float blueColor = textureColor.b * 63.0;\n" +
            "    highp vec2 quad1;\n" +
            "    quad1.y = floor(floor(blueColor) / 8.0);\n" +
            "    quad1.x = floor(blueColor) - (quad1.y * 8.0);\n" +
            "    highp vec2 quad2;\n" +
            "    quad2.y = floor(ceil(blueColor) / 8.0);\n" +
            "    quad2.x = ceil(blueColor) - (quad2.y * 8.0);\n" +
            "    highp vec2 texPos1;\n" +
            "    texPos1.x = (quad1.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.r);\n" +
            "    texPos1.y = (quad1.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.g);\n" +
            "    highp vec2 texPos2;\n" +
            "    texPos2.x = (quad2.x * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.r);\n" +
            "    texPos2.y = (quad2.y * 0.125) + 0.5/512.0 + ((0.125 - 1.0/512.0) * textureColor.g);\n" +
            "    lowp vec4 newColor1 = texture2D(inputImageTexture2, texPos1);\n" +
            "    lowp vec4 newColor2 = texture2D(inputImageTexture2, texPos2);\n" +
            "    lowp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
            "    gl_FragColor = mix(textureColor, vec4(newColor.rgb, textureColor.w), intensity);\n" +
            "}";

    private Bitmap bitmap;
    /**
     * This is the current table texture id. It is handed to loadTexture on each upload and
     * replaced by the id that call returns.
     */
    private int bitmapTexture = BitmapTextureUtils.NO_TEXTURE;
    private int bitmapTextureLocation;
    private int intensityLocation;
    /**
     * These are looked up for subclasses whose shaders declare frameValue or progress. For a
     * shader without them GL returns -1, and uniform calls at location -1 are ignored.
     */
    protected int frameValueLocation;
    protected int progressLocation;

    public BitmapFilter() {
        this(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public BitmapFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        bitmapTextureLocation = GLES20.glGetUniformLocation(glProgId, "inputImageTexture2");
        intensityLocation = GLES20.glGetUniformLocation(glProgId, "intensity");
        frameValueLocation = GLES20.glGetUniformLocation(glProgId, "frameValue");
        progressLocation = GLES20.glGetUniformLocation(glProgId, "progress");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setIntensity(intensity);
        if (bitmap != null) {
            setBitmap(bitmap);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Sets the table; it is uploaded on the GL thread before the next draw. */
    public void setBitmap(final Bitmap bitmap) {
        this.bitmap = bitmap;
        // A null bitmap clears the field but leaves any uploaded table texture bound on later
        // draws.
        if (bitmap == null) {
            return;
        }
        runOnDraw(() -> {
            // This is checked on the GL thread, since the bitmap may be recycled between setBitmap
            // and the queued upload.
            if (bitmap.isRecycled()) {
                return;
            }
            bitmapTexture = BitmapTextureUtils.loadTexture(bitmap, bitmapTexture, false);
        });
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        setFloat(intensityLocation, intensity);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, long timeMs) {
        super.onDraw(textureId, cubeBuffer, textureBuffer, timeMs);
    }

    @Override
    protected void beforeDrawArrays(FloatBuffer cubeBuffer) {
        super.beforeDrawArrays(cubeBuffer);
        // The table is bound to unit 3 on each draw, and the sampler is pointed there before the
        // subclass hook runs.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bitmapTexture);
        GLES20.glUniform1i(bitmapTextureLocation, 3);
        applyFrameUniform(cubeBuffer);
    }

    /** Sends the per-frame uniforms; by default those of onPrepareDraw. */
    protected void applyFrameUniform(FloatBuffer textureBuffer) {
        onPrepareDraw(textureBuffer);
    }

    /** The last hook before a frame is drawn. */
    protected void onPrepareDraw(FloatBuffer vertexBuffer) {
    }

    @Override
    public void onDestroy() {
        // The id is reset after deletion, so a second onDestroy deletes nothing and a later upload
        // does not pass a deleted id to loadTexture.
        if (bitmapTexture != BitmapTextureUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{bitmapTexture}, 0);
            bitmapTexture = BitmapTextureUtils.NO_TEXTURE;
        }
        super.onDestroy();
    }
}
