package camera.core.render.gl.filter;

import java.nio.FloatBuffer;

/**
 * A filter that the camera recorder draws each frame through.
 */
public interface GpuFilter {
    void release();

    void draw(int textureInId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer);

    void resize(int width, int height);

    /** True for the plain (unfiltered) filter. */
    boolean isBaseType();

    void destroy();
}
