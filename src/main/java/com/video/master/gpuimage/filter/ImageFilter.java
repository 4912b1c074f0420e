package com.video.master.gpuimage.filter;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Pair;

import com.video.master.gpuimage.filter.animation.CropRect;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Base of the app's GPU filters: one shader program drawing a texture over a quad. A filter may
 * carry a time range; outside it, the timed draw calls draw nothing.
 */
public class ImageFilter {
    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + " \n"
            + "varying vec2 textureCoordinate;\n"
            + " \n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + " \n"
            + "uniform sampler2D inputImageTexture;\n"
            + " \n"
            + "void main()\n"
            + "{\n"
            + "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    protected String vertexShader;
    protected String fragmentShader;
    protected int glProgId;
    /** The same program as {@link #glProgId}, under the name some filters read. */
    protected int programId;
    protected int positionAttrib;
    protected int texCoordAttrib;
    protected int inputTextureUniform;
    /** The same locations as positionAttrib, texCoordAttrib and inputTextureUniform, under the names some filters read. */
    protected int glAttribPosition;
    protected int glAttribTextureCoordinate;
    protected int glUniformTexture;
    protected int outputWidth;
    protected int outputHeight;
    protected boolean initialized;
    protected boolean visible = true;
    protected boolean animationEnabled = true;
    protected float intensity = 1f;
    /** Time range in ms; -1 for either end means unbounded. */
    protected long startTime = -1;
    protected long endTime = -1;
    /** Time windows [start, end] in ms; when any are set, the filter is active only inside them. */
    protected final List<Pair<Long, Long>> timeClips = new ArrayList<>();
    /** The part of the output this filter draws into; null draws everywhere. */
    protected CropRect cropRect;

    public ImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public ImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public final void init() {
        onInit();
        initialized = true;
        onInitAll();
        onInitialized();
    }

    public void onInit() {
        glProgId = loadProgram(vertexShader, fragmentShader);
        programId = glProgId;
        positionAttrib = GLES20.glGetAttribLocation(glProgId, "position");
        inputTextureUniform = GLES20.glGetUniformLocation(glProgId, "inputImageTexture");
        texCoordAttrib = GLES20.glGetAttribLocation(glProgId, "inputTextureCoordinate");
        glAttribPosition = positionAttrib;
        glAttribTextureCoordinate = texCoordAttrib;
        glUniformTexture = inputTextureUniform;
    }

    /** Runs once the program exists: the place to send initial uniform values. */
    public void onInitAll() {
    }

    /** Runs after {@link #onInitAll()}, also once the program exists. */
    public void onInitialized() {
    }

    public final void destroy() {
        initialized = false;
        GLES20.glDeleteProgram(glProgId);
        onDestroy();
    }

    public void onDestroy() {
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /** Draws when the time lies in this filter's range. */
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, long timeMs) {
        if (isActiveAt(timeMs)) {
            onTimeUpdate(timeMs);
            onDraw(textureId, cubeBuffer, textureBuffer, timeMs);
        }
    }

    /** Draws the video texture at a time; the OES texture is for filters that sample it directly. */
    public void drawAt(int oesTextureId, int videoTextureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, long timeMs) {
        draw(videoTextureId, cubeBuffer, textureBuffer, timeMs);
    }

    /** Told the time of a timed draw before it draws. */
    protected void onTimeUpdate(long timeMs) {
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, long timeMs) {
        onDraw(textureId, cubeBuffer, textureBuffer);
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(glProgId);
        runPendingOnDrawTasks();
        if (!initialized || !visible) {
            return;
        }
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(inputTextureUniform, 0);
        }
        onDrawStart();
        beforeDrawArrays(cubeBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** Called before each draw, with the program in use: the place to send per-frame uniforms. */
    protected void onDrawStart() {
    }

    /** Called right before glDrawArrays, after the textures are bound, with the quad's buffer. */
    protected void beforeDrawArrays(FloatBuffer cubeBuffer) {
    }

    protected void prepareDraw() {
        runPendingOnDrawTasks();
    }

    protected void runPendingOnDrawTasks() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    public void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Whether the filter's animations run; off, they hold still. */
    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getProgram() {
        return glProgId;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setTimeRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /** Adds a time window [first, second] in ms in which the filter is active. */
    public void addTimeClip(Pair<Long, Long> clip) {
        if (clip != null) {
            timeClips.add(clip);
        }
    }

    /** Replaces the filter's time windows by these. */
    public void setIntervals(List<Pair<Long, Long>> intervals) {
        timeClips.clear();
        if (intervals != null) {
            for (Pair<Long, Long> clip : intervals) {
                addTimeClip(clip);
            }
        }
    }

    public List<Pair<Long, Long>> getIntervals() {
        return timeClips;
    }

    /** Whether the filter draws a mask blended over what is below it (a mask frame). */
    public boolean usesMaskBlend() {
        return false;
    }

    /** Whether the filter keeps its mask's aspect ratio instead of filling the output. */
    public boolean keepsMaskAspect() {
        return false;
    }

    public CropRect getCropRect() {
        return cropRect;
    }

    public void setCropRect(CropRect cropRect) {
        this.cropRect = cropRect;
    }

    /**
     * True when the time lies in one of the time windows, if any are set; else in [start, end],
     * where an end of -1 (or a start of -1) leaves that side open.
     */
    public boolean isActiveAt(long timeMs) {
        if (!timeClips.isEmpty()) {
            for (Pair<Long, Long> clip : timeClips) {
                if (timeMs >= clip.first && timeMs <= clip.second) {
                    return true;
                }
            }
            return false;
        }
        return (startTime < 0 || timeMs >= startTime) && (endTime < 0 || timeMs <= endTime);
    }

    protected void setInteger(final int location, final int intValue) {
        runOnDraw(() -> GLES20.glUniform1i(location, intValue));
    }

    protected void setFloat(final int location, final float floatValue) {
        runOnDraw(() -> GLES20.glUniform1f(location, floatValue));
    }

    protected void setFloatVec2(final int location, final float[] arrayValue) {
        runOnDraw(() -> GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue)));
    }

    protected void setFloatVec3(final int location, final float[] arrayValue) {
        runOnDraw(() -> GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(arrayValue)));
    }

    protected void setFloatVec4(final int location, final float[] arrayValue) {
        runOnDraw(() -> GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(arrayValue)));
    }

    protected void setFloatArray(final int location, final float[] arrayValue) {
        runOnDraw(() -> GLES20.glUniform1fv(location, arrayValue.length, FloatBuffer.wrap(arrayValue)));
    }

    protected void setPoint(final int location, final PointF point) {
        runOnDraw(() -> GLES20.glUniform2fv(location, 1, new float[]{point.x, point.y}, 0));
    }

    protected void setUniformMatrix3f(final int location, final float[] matrix) {
        runOnDraw(() -> GLES20.glUniformMatrix3fv(location, 1, false, matrix, 0));
    }

    protected void setUniformMatrix4f(final int location, final float[] matrix) {
        runOnDraw(() -> GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0));
    }

    public static int loadShader(String source, int type) {
        int[] compiled = new int[1];
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        if (vertex == 0) {
            return 0;
        }
        int fragment = loadShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
        if (fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] link = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, link, 0);
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (link[0] <= 0) {
            return 0;
        }
        return program;
    }
}
