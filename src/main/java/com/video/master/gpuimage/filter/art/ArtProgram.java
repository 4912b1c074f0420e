package com.video.master.gpuimage.filter.art;

import android.opengl.GLES20;

import com.video.master.application.WowApplication;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.gpuimage.util.TextureCoordUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One pass of an art filter: a shader program whose sources are assets, drawn over the whole
 * quad, usually into its own frame buffer (whose texture is the pass's output).
 */
public abstract class ArtProgram {
    private final String vertexAsset;
    private final String fragmentAsset;
    private String vertexSource;
    private String fragmentSource;
    protected int programId;
    /** A LUT texture that a program loads for itself, deleted with the program. */
    protected int lutTexture;
    protected final FloatBuffer cubeBuffer;
    protected final FloatBuffer textureBuffer;
    private int[] frameBuffer;
    private int[] frameTexture;
    private int frameWidth;
    private int frameHeight;

    protected ArtProgram(String vertexAsset, String fragmentAsset) {
        this.vertexAsset = vertexAsset;
        this.fragmentAsset = fragmentAsset;
        cubeBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        cubeBuffer.put(TextureCoordUtil.CUBE).position(0);
        textureBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(TextureCoordUtil.TEXTURE_COORDS).position(0);
    }

    /** Reads the shader sources from the assets (any thread). */
    protected void createProgram() {
        if (vertexSource == null) {
            vertexSource = readAsset(vertexAsset);
            fragmentSource = readAsset(fragmentAsset);
        }
    }

    private static String readAsset(String name) {
        try (InputStream in = WowApplication.getApplication().getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("shader asset " + name + " cannot be read", e);
        }
    }

    /** Builds the program and looks up its parameters (GL thread). */
    public void init() {
        createProgram();
        programId = ImageFilter.loadProgram(vertexSource, fragmentSource);
        initParams();
    }

    /** Looks up the program's attributes and uniforms and loads its textures. */
    protected abstract void initParams();

    protected int getAttribLocation(String name) {
        return GLES20.glGetAttribLocation(programId, name);
    }

    protected int getUniformLocation(String name) {
        return GLES20.glGetUniformLocation(programId, name);
    }

    /** The output size changed: the frame buffer is made again at the next bind. */
    public void onOutputSizeChanged(int width, int height) {
        if (width != frameWidth || height != frameHeight) {
            destroyFrameBuffer();
        }
    }

    /** Draws into the pass's frame buffer (of this size) from now on. */
    protected void bindFrameBuffer(int width, int height) {
        if (frameBuffer == null || width != frameWidth || height != frameHeight) {
            destroyFrameBuffer();
            frameWidth = width;
            frameHeight = height;
            frameBuffer = new int[1];
            frameTexture = new int[1];
            GLES20.glGenFramebuffers(1, frameBuffer, 0);
            GLES20.glGenTextures(1, frameTexture, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameTexture[0], 0);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glViewport(0, 0, width, height);
    }

    protected void unbindFrameBuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** The texture that the pass drew into. */
    protected int getOutputTexture() {
        return frameTexture == null ? -1 : frameTexture[0];
    }

    private void destroyFrameBuffer() {
        if (frameTexture != null) {
            GLES20.glDeleteTextures(1, frameTexture, 0);
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            frameTexture = null;
            frameBuffer = null;
        }
    }

    public void destroy() {
        destroyFrameBuffer();
        GLES20.glDeleteProgram(programId);
        if (lutTexture > 0) {
            GLES20.glDeleteTextures(1, new int[]{lutTexture}, 0);
            lutTexture = 0;
        }
    }
}
