/*
 * Acts as the GLSurfaceView renderer for video: it creates an external OES texture with a
 * SurfaceTexture on it and hands that to the listener. On each draw it latches the newest frame
 * and copies it through a small OES shader into an ordinary 2D texture of the video's rotated
 * size. It then draws that texture through the current ImageFilter into a viewport sized by the
 * scale type. Filter changes made from other threads are queued and run at the start of the next
 * draw, so GL work stays on the render thread, and the time given to the filter is extrapolated
 * from the last player sync and clamped to an optional range.
 */
package com.video.master.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import com.video.master.function.edit.data.VideoInfo2;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.gpuimage.util.Rotation;
import com.video.master.gpuimage.util.TextureCoordUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renders a video through a filter into a GLSurfaceView. The video's frames arrive in a
 * SurfaceTexture that the renderer makes (and hands to the listener, for the player to draw
 * into); each frame is copied from the external texture into a plain one, then drawn through the
 * filter at the video's current time, scaled into the view as the scale type says.
 * <p>
 * The time comes from the player: each sync gives a position and whether it plays, and while it
 * plays the time runs on with the clock until the next sync.
 */
public class GPUImage implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    /** Told when clips set asynchronously are ready. */
    public interface OnPreparedListener {
        void onPrepared();
    }

    /** Told once a filter set with {@link #setFilterAndNotify} is in place on the GL thread. */
    public interface FilterCallback {
        void onFilterReady();
    }

    /**
     * Passes the quad through and maps its texture coordinates with the SurfaceTexture's transform
     * matrix, which carries the frame's orientation and cropping.
     */
    private static final String OES_VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 textureTransform;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n"
            + "}";

    /**
     * samplerExternalOES needs the extension line first; this is the shader here that reads the
     * video's external texture.
     */
    private static final String OES_FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    protected final Context context;
    /**
     * Tasks for the GL thread, guarded by locking on the list itself; runAll drains it at the
     * start of each draw.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    protected GLSurfaceView glSurfaceView;
    protected GPUImageListener listener;
    protected ImageFilter filter;
    protected SurfaceTexture surfaceTexture;
    /**
     * -1 until onSurfaceCreated makes the texture.
     */
    private int oesTexture = -1;
    private int oesProgram;
    /**
     * Framebuffer and texture the external frame is copied into; they are null until the first
     * draw and after a new surface, which makes copyExternalFrame allocate them again at copyWidth
     * x copyHeight.
     */
    private int[] copyFrameBuffer;
    private int[] copyTexture;
    private int copyWidth;
    private int copyHeight;
    /**
     * Texture transform, refreshed from the SurfaceTexture on each draw.
     */
    private final float[] oesMatrix = new float[16];
    protected final FloatBuffer cubeBuffer;
    protected final FloatBuffer textureBuffer;
    /**
     * Size of the GL surface from onSurfaceChanged; 0 until then.
     */
    protected int outputWidth;
    protected int outputHeight;
    protected int imageWidth;
    protected int imageHeight;
    /**
     * 0 means applyViewport uses the whole output size.
     */
    protected int renderWidth;
    protected int renderHeight;
    /**
     * Shift in pixels added to the centred viewport.
     */
    protected int viewportOffsetX;
    protected int viewportOffsetY;
    protected Rotation rotation = Rotation.NORMAL;
    protected GPUImageScaleType scaleType = GPUImageScaleType.FIT;
    protected float backgroundRed;
    protected float backgroundGreen;
    protected float backgroundBlue;
    /** The time at the last sync, the clock then, and whether the video was playing. */
    private long basePositionMs;
    private long baseClockMs;
    private boolean playing;
    private long durationMs;
    /**
     * -1 leaves that side of the time range open.
     */
    private long minTimestamp = -1;
    private long maxTimestamp = -1;
    /** The clips and music the editor plays; the player decodes and plays them, this draws them. */
    private List<?> clips;
    private String music;

    public GPUImage(Context context) {
        this.context = context;
        // Vertex arrays given to glVertexAttribPointer must be direct buffers, in native byte
        // order, at 4 bytes per float.
        cubeBuffer = ByteBuffer.allocateDirect(TextureCoordUtil.CUBE.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        cubeBuffer.put(TextureCoordUtil.CUBE).position(0);
        textureBuffer = ByteBuffer.allocateDirect(TextureCoordUtil.TEXTURE_COORDS.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(TextureCoordUtil.TEXTURE_COORDS).position(0);
        // A plain filter, so a draw has one before setFilter is ever called.
        filter = new ImageFilter();
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
        if (view == null) {
            return;
        }
        // ES 2 context with an 8-bit RGBA colour buffer, a 16-bit depth buffer and no stencil.
        view.setEGLContextClientVersion(2);
        view.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        view.setRenderer(this);
        // Draws happen only on requestRender, so the setters below ask for one.
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        view.requestRender();
    }

    public void setListener(GPUImageListener listener) {
        this.listener = listener;
    }

    public void setRenderListener(GPUImageListener listener) {
        setListener(listener);
    }

    public void setGpuImageListener(GPUImageListener listener) {
        setListener(listener);
    }

    public void setGPUImageListener(GPUImageListener listener) {
        setListener(listener);
    }

    public GPUImage getRenderer() {
        return this;
    }

    public ImageFilter getFilter() {
        return filter;
    }

    /** Replaces the filter; the old one is freed and the new one set up on the GL thread. */
    public void setFilter(final ImageFilter newFilter) {
        runOnDraw(() -> {
            ImageFilter old = filter;
            // Runs on the GL thread because destroying and initialising a filter touch GL objects
            // of the current context. Null is replaced by a plain filter, and setting the same
            // filter again does not destroy it.
            filter = newFilter == null ? new ImageFilter() : newFilter;
            if (old != null && old != filter) {
                old.destroy();
            }
            if (!filter.isInitialized()) {
                filter.init();
            }
            GLES20.glUseProgram(filter.getProgram());
            // Uses the last surface size, which is 0 x 0 if the surface hasn't been sized yet.
            filter.onOutputSizeChanged(outputWidth, outputHeight);
        });
        requestRender();
    }

    public void setFilterAndNotify(ImageFilter newFilter, final FilterCallback callback) {
        setFilter(newFilter);
        if (callback != null) {
            // Queued after setFilter's task, and the queue runs in order, so the callback sees the
            // new filter installed.
            runOnGlThread(callback::onFilterReady);
        }
    }

    /** Adds a filter to the current group (on the GL thread), then runs the task. */
    public void addFilter(final ImageFilter added, final Runnable done) {
        runOnDraw(() -> {
            // Only a group can take another filter; otherwise the filter is dropped, but done
            // still runs.
            if (filter instanceof FilterGroup) {
                ((FilterGroup) filter).addFilter(added);
                filter.onOutputSizeChanged(outputWidth, outputHeight);
            }
            if (done != null) {
                done.run();
            }
        });
        requestRender();
    }

    /** Sets the current group's filters (or a new group of them) on the GL thread; null does nothing. */
    public void setFilters(final List<? extends ImageFilter> filters) {
        if (filters == null) {
            return;
        }
        // Without a group, the list becomes a new group through setFilter.
        if (!(filter instanceof FilterGroup)) {
            setFilter(new FilterGroup(new ArrayList<>(filters)));
            return;
        }
        runOnDraw(() -> {
            // Checked again on the GL thread because the filter may have been replaced between
            // queuing and running. The nested setFilter queues its task while runAll holds the
            // reentrant lock, and runAll keeps polling until the queue is empty, so that task runs
            // in the same draw.
            if (!(filter instanceof FilterGroup)) {
                setFilter(new FilterGroup(new ArrayList<>(filters)));
                return;
            }
            ((FilterGroup) filter).setFilters(filters);
            filter.onOutputSizeChanged(outputWidth, outputHeight);
        });
        requestRender();
    }

    /** Sets up filters that were put in the drawn group on the GL thread, at the output size. */
    public void registerFilters(final List<? extends ImageFilter> filters) {
        if (filters == null) {
            return;
        }
        runOnDraw(() -> {
            for (ImageFilter added : filters) {
                // Filters already set up are not initialised twice, but all of them get the
                // current output size.
                if (!added.isInitialized()) {
                    added.init();
                }
                added.onOutputSizeChanged(outputWidth, outputHeight);
            }
        });
        requestRender();
    }

    public void addFilter(ImageFilter added) {
        addFilter(added, null);
    }

    public void removeFilter(final ImageFilter removed) {
        runOnDraw(() -> {
            if (filter instanceof FilterGroup) {
                ((FilterGroup) filter).removeFilter(removed);
                filter.onOutputSizeChanged(outputWidth, outputHeight);
            }
        });
        requestRender();
    }

    public void requestRender() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    public void setMusic(String music) {
        this.music = music;
    }

    /** Takes the clips to draw and draws the current frame again. */
    public void setClips(List<?> clips) {
        this.clips = clips;
        refresh();
    }

    /** As setClips; the listener is told on the GL thread once the clips are in place. */
    public void setClipsAsync(List<?> clips, final OnPreparedListener listener) {
        // Only stored here; the callback goes through the GL queue, so it fires on the GL thread
        // after the tasks queued before it.
        this.clips = clips;
        runOnGlThread(() -> {
            if (listener != null) {
                listener.onPrepared();
            }
        });
    }

    /** Draws again with what is set. */
    public void refresh() {
        requestRender();
    }

    public void setRotation(Rotation rotation) {
        // Null falls back to NORMAL.
        this.rotation = rotation == null ? Rotation.NORMAL : rotation;
        requestRender();
    }

    public Rotation getRotation() {
        return rotation;
    }

    /** How the video is put into the view; the flag asks for a new frame at once. */
    public void setScaleType(GPUImageScaleType scaleType, boolean refresh) {
        this.scaleType = scaleType;
        if (refresh) {
            requestRender();
        }
    }

    /** The video's own size, which the scale type fits into the view. */
    public void setImageDimensions(int width, int height) {
        // 0 for either side makes onDrawFrame use the output size for that side.
        imageWidth = width;
        imageHeight = height;
        requestRender();
    }

    public void setImageSize(int width, int height) {
        setImageDimensions(width, height);
    }

    public void setVideoSize(int width, int height) {
        setImageDimensions(width, height);
    }

    public void setInputSize(int width, int height) {
        setImageDimensions(width, height);
    }

    public void setVideoInfo(VideoInfo2 info) {
        if (info != null) {
            setImageDimensions(info.getWidth(), info.getHeight());
        }
    }

    /** The size drawn into inside the view; 0 x 0 means the whole view. */
    public void setRenderSize(int width, int height) {
        renderWidth = width;
        renderHeight = height;
        requestRender();
    }

    public void setOutputSize(int width, int height) {
        setRenderSize(width, height);
    }

    public void setViewportOffset(int x, int y) {
        // Takes effect at the next draw; no render is requested.
        viewportOffsetX = x;
        viewportOffsetY = y;
    }

    /** The colour around the video where it doesn't fill the view. */
    public void setBackgroundColor(float red, float green, float blue) {
        backgroundRed = red;
        backgroundGreen = green;
        backgroundBlue = blue;
        requestRender();
    }

    // ---- time ----

    /** The player is at a position (ms) and plays or not. */
    public void syncPosition(long positionMs, boolean isPlaying) {
        // Anchors the clock: while playing, currentTimeMs adds the uptime elapsed since this call
        // to positionMs.
        basePositionMs = positionMs;
        baseClockMs = SystemClock.uptimeMillis();
        playing = isPlaying;
        requestRender();
    }

    public void updatePlayback(long positionMs, boolean isPlaying) {
        syncPosition(positionMs, isPlaying);
    }

    public void updatePlayTime(long positionMs, boolean isPlaying) {
        syncPosition(positionMs, isPlaying);
    }

    public void syncPlayState(long positionMs, boolean isPlaying) {
        syncPosition(positionMs, isPlaying);
    }

    public void updatePlayState(long positionMs, boolean isPlaying) {
        syncPosition(positionMs, isPlaying);
    }

    public void setPosition(long positionMs, boolean isPlaying) {
        syncPosition(positionMs, isPlaying);
    }

    public void updatePosition(long positionMs, boolean isPlaying) {
        syncPosition(positionMs, isPlaying);
    }

    public void updateProgress(long positionMs, boolean isPlaying) {
        syncPosition(positionMs, isPlaying);
    }

    /**
     * With long arguments this overload syncs the time like syncPosition, unlike
     * setRenderSize(int, int).
     */
    public void setRenderSize(long positionMs, boolean isPlaying) {
        syncPosition(positionMs, isPlaying);
    }

    public void setProgress(long positionMs, boolean isPlaying) {
        syncPosition(positionMs, isPlaying);
    }

    /** The player is at a position of a whole duration (ms); whether it plays is unchanged. */
    public void updateProgress(long positionMs, long duration) {
        // Stores the duration that getDuration returns and keeps the current play state.
        durationMs = duration;
        syncPosition(positionMs, playing);
    }

    public void updateProgress(long positionMs) {
        syncPosition(positionMs, playing);
    }

    public void setProgress(long positionMs, long duration) {
        updateProgress(positionMs, duration);
    }

    public void updatePosition(long positionMs, long duration) {
        updateProgress(positionMs, duration);
    }

    public void setPlayTime(long positionMs, long duration) {
        updateProgress(positionMs, duration);
    }

    public void updateTimeline(long positionMs, long globalPositionMs) {
        syncPosition(positionMs, playing);
    }

    /** Keeps the drawn time inside [min, max]; -1 leaves a side open. */
    public void setTimestampRange(long min, long max) {
        minTimestamp = min;
        maxTimestamp = max;
    }

    public void setTimeRange(long min, long max) {
        setTimestampRange(min, max);
    }

    public long getDuration() {
        return durationMs;
    }

    /** The time the next frame is drawn at. */
    public long currentTimeMs() {
        // Example: synced at 2000 ms while playing and drawn 150 ms later gives 2150, or 2100 if
        // the maximum is 2100. When paused, the synced position is used as it is, and uptimeMillis
        // does not count deep sleep.
        long time = playing ? basePositionMs + (SystemClock.uptimeMillis() - baseClockMs) : basePositionMs;
        if (minTimestamp >= 0 && time < minTimestamp) {
            time = minTimestamp;
        }
        if (maxTimestamp >= 0 && time > maxTimestamp) {
            time = maxTimestamp;
        }
        return time;
    }

    // ---- GL thread ----

    public void runOnDraw(Runnable runnable) {
        // Locks the queue so callers on any thread can add while the GL thread drains it; nothing
        // runs until something requests a render.
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
    }

    public void runOnGlThread(Runnable runnable) {
        // Queues the task and asks for a draw so that it runs soon.
        runOnDraw(runnable);
        requestRender();
    }

    private void runAll() {
        // The lock is held while tasks run. Tasks may queue more, since the lock is reentrant, and
        // those run in the same drain; other threads adding meanwhile wait.
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.poll().run();
            }
        }
    }

    /**
     * Called when the GL context is created or recreated, so the GL objects are made afresh here.
     */
    @Override
    public void onSurfaceCreated(GL10 unused, javax.microedition.khronos.egl.EGLConfig config) {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        oesTexture = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        oesProgram = ImageFilter.loadProgram(OES_VERTEX_SHADER, OES_FRAGMENT_SHADER);
        // A SurfaceTexture tied to the previous context's texture is released before a new one is
        // made on the new texture.
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(oesTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
        // Ids from an old context are invalid; nulling them makes the next draw allocate the copy
        // target again instead of deleting them.
        copyTexture = null;
        copyFrameBuffer = null;
        // Builds the current filter's GL resources in this context.
        filter.init();
        if (listener != null) {
            // The listener gets the new SurfaceTexture for the player to draw into, and each
            // recreated surface gives a new one.
            listener.onSurfaceTextureCreated(surfaceTexture);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        // The filter is told the full surface size; the per-frame viewport is set later in
        // applyViewport.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(filter.getProgram());
        filter.onOutputSizeChanged(width, height);
        if (listener != null) {
            listener.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        if (listener != null) {
            // getTimestamp is in nanoseconds, so dividing by 1000 passes microseconds; no draw is
            // requested here.
            listener.onFrameAvailable(texture.getTimestamp() / 1000L);
        }
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES20.glClearColor(backgroundRed, backgroundGreen, backgroundBlue, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Queued tasks run after the clear and before the frame is drawn, so filter changes apply
        // to this frame.
        runAll();
        if (surfaceTexture == null) {
            return;
        }
        // Latches the newest decoded frame into the external texture, on the thread that owns the
        // GL context.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(oesMatrix);
        int width = imageWidth > 0 ? imageWidth : outputWidth;
        int height = imageHeight > 0 ? imageHeight : outputHeight;
        // A quarter turn swaps the sides: 1920 x 1080 at ROTATION_90 is copied as 1080 x 1920.
        if (rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
            int swap = width;
            width = height;
            height = swap;
        }
        // The copy leaves its own viewport set and framebuffer 0 bound, and applyViewport then
        // sets the on-screen viewport before the filter draws.
        int frameTexture = copyExternalFrame(width, height);
        applyViewport(width, height);
        filter.draw(frameTexture, cubeBuffer, textureBuffer, currentTimeMs());
    }

    /** Copies the video's external texture into a plain texture of the video's size. */
    private int copyExternalFrame(int width, int height) {
        // Reallocates only on first use or when the size changes; for a side of 0 or less it
        // returns -1 without drawing.
        if (copyTexture == null || width != copyWidth || height != copyHeight || width <= 0 || height <= 0) {
            if (width <= 0 || height <= 0) {
                return -1;
            }
            if (copyTexture != null) {
                // The old target of another size is deleted before the new one is made.
                GLES20.glDeleteTextures(1, copyTexture, 0);
                GLES20.glDeleteFramebuffers(1, copyFrameBuffer, 0);
            }
            copyWidth = width;
            copyHeight = height;
            copyFrameBuffer = new int[1];
            copyTexture = new int[1];
            GLES20.glGenFramebuffers(1, copyFrameBuffer, 0);
            GLES20.glGenTextures(1, copyTexture, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, copyTexture[0]);
            // Allocates storage with no data; the copy below fills it.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, copyFrameBuffer[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, copyTexture[0], 0);
        }
        // Draws into the copy texture at its full size.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, copyFrameBuffer[0]);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(oesProgram);
        // The SurfaceTexture matrix in textureTransform maps the coordinates into the external
        // image.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(oesProgram, "textureTransform"), 1, false, oesMatrix, 0);
        int position = GLES20.glGetAttribLocation(oesProgram, "position");
        int coordinate = GLES20.glGetAttribLocation(oesProgram, "inputTextureCoordinate");
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(position);
        // Rotation is applied by permuting which corner of the texture each vertex samples.
        FloatBuffer rotated = rotatedCoordinates();
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, rotated);
        GLES20.glEnableVertexAttribArray(coordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
        // Rebinding 0 makes the filter draw to the window surface.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return copyTexture[0];
    }

    /** The texture coordinates turned by the rotation (a quarter turn moves each corner on by one). */
    private FloatBuffer rotatedCoordinates() {
        float[] base = TextureCoordUtil.TEXTURE_COORDS;
        int[] order;
        switch (rotation) {
            case ROTATION_90:
                // For ROTATION_90, vertex 0 samples corner 1, vertex 1 samples corner 3, and so
                // on; ROTATION_180 reverses the order.
                order = new int[]{1, 3, 0, 2};
                break;
            case ROTATION_180:
                order = new int[]{3, 2, 1, 0};
                break;
            case ROTATION_270:
                order = new int[]{2, 0, 3, 1};
                break;
            default:
                order = new int[]{0, 1, 2, 3};
                break;
        }
        float[] coords = new float[8];
        for (int i = 0; i < 4; i++) {
            coords[i * 2] = base[order[i] * 2];
            coords[i * 2 + 1] = base[order[i] * 2 + 1];
        }
        // Holds 8 floats of 4 bytes; a new buffer is made on every draw.
        FloatBuffer buffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(coords).position(0);
        return buffer;
    }

    /** Sets the viewport for the scale type: FIT inside the view, FULL filling it, NONE the render size. */
    private void applyViewport(int width, int height) {
        // Example: output 1080 x 1920 and a 1920 x 1080 video under FIT give a ratio of
        // min(0.5625, 1.78) = 0.5625, so the video is drawn 1080 x 608 at x 0, y (1920 - 608) / 2
        // = 656.
        int viewWidth = renderWidth > 0 ? renderWidth : outputWidth;
        int viewHeight = renderHeight > 0 ? renderHeight : outputHeight;
        int drawWidth = viewWidth;
        int drawHeight = viewHeight;
        if (scaleType != GPUImageScaleType.NONE && width > 0 && height > 0 && viewWidth > 0 && viewHeight > 0) {
            // Any type other than FIT takes the larger ratio and overflows the view: the same case
            // gives 3413 x 1920 at x (1080 - 3413) / 2 = -1166.
            float ratio = scaleType == GPUImageScaleType.FIT
                    ? Math.min(viewWidth / (float) width, viewHeight / (float) height)
                    : Math.max(viewWidth / (float) width, viewHeight / (float) height);
            drawWidth = Math.round(width * ratio);
            drawHeight = Math.round(height * ratio);
        }
        // Centred on the whole output rather than on the render size, then shifted by the offset.
        int x = (outputWidth - drawWidth) / 2 + viewportOffsetX;
        int y = (outputHeight - drawHeight) / 2 + viewportOffsetY;
        GLES20.glViewport(x, y, drawWidth, drawHeight);
    }

    /**
     * Draws a bitmap through a filter off screen (in its own GL context) and returns the result;
     * recycles the source when asked. Returns the source when no GL context can be had.
     */
    public static Bitmap filterBitmap(Bitmap source, ImageFilter filter, boolean recycleSource) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        // Sets up a display, an RGBA8 ES 2 config that supports pbuffers, a context and a pbuffer
        // the size of the source, all on the calling thread.
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            // On these early exits the source is returned as it is, and it is not recycled even
            // when recycleSource is true.
            return source;
        }
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            EGL14.eglTerminate(display);
            return source;
        }
        EGLContext eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        // Makes the pbuffer current on the calling thread so the GL calls below go to it.
        EGL14.eglMakeCurrent(display, surface, surface, eglContext);
        Bitmap result;
        try {
            int texture = com.video.master.gpuimage.util.BitmapTextureUtils.loadTexture(source, -1, false);
            // The filter is set up in this temporary context and destroyed in it before the
            // context goes away.
            filter.init();
            filter.onOutputSizeChanged(width, height);
            GLES20.glViewport(0, 0, width, height);
            FloatBuffer cube = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
            cube.put(TextureCoordUtil.CUBE).position(0);
            FloatBuffer coords = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
            coords.put(TextureCoordUtil.TEXTURE_COORDS).position(0);
            filter.onDraw(texture, cube, coords);
            IntBuffer pixels = IntBuffer.allocate(width * height);
            // Reads back the whole pbuffer as RGBA bytes, 4 per pixel, into the buffer that fills
            // the result bitmap.
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result.copyPixelsFromBuffer(pixels);
            filter.destroy();
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        } finally {
            // Releases the context from the thread and tears down the surface, context and
            // display, whether drawing worked or not.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, eglContext);
            EGL14.eglTerminate(display);
        }
        if (recycleSource) {
            // The source is recycled only after the result has been made.
            source.recycle();
        }
        return result;
    }
}
