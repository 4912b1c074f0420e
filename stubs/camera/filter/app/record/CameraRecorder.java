// Stand-in for the camera module's recorder (camera.filter.app over the com.cgfay.media camera library,
// neither served by any registry). The real one runs the camera, renders each frame through the filter
// and renderer with OpenGL and encodes the clips with MediaCodec; this one keeps the recorder's state
// (facing, flash, filter, renderer, recording, clips) and, with no camera and no encoder behind it,
// reports a recording as failed through the listener, as the real one does when the camera can't open.
package camera.filter.app.record;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import camera.core.render.gl.filter.GpuFilter;

import com.cgfay.media.camera.core.CameraParam;
import com.cgfay.media.camera.render.RenderFilter;
import com.cgfay.media.recorder.OnRecordListener;
import com.cgfay.media.recorder.RecordResult;

import java.util.ArrayList;
import java.util.List;

public class CameraRecorder {
    private final Fragment host;
    private final List<String> clips = new ArrayList<>();
    private Activity activity;
    private ViewGroup preview;
    private OnRecordListener listener;
    private GpuFilter filter;
    private RenderFilter renderer;
    private boolean active;
    private boolean recording;

    public CameraRecorder(Fragment host) {
        this.host = host;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void bindPreview(ViewGroup preview) {
        this.preview = preview;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    public void setFilter(GpuFilter filter) {
        if (this.filter != null && this.filter != filter) {
            this.filter.release();
        }
        this.filter = filter;
        if (preview != null && filter != null) {
            filter.resize(preview.getWidth(), preview.getHeight());
        }
    }

    public void setRenderer(RenderFilter renderer) {
        this.renderer = renderer;
        if (preview != null) {
            renderer.setOutputSize(preview.getWidth(), preview.getHeight());
        }
    }

    public void clearRenderer() {
        renderer = null;
    }

    /** Dual mode needs a front and a back camera. */
    public boolean isDualModeSupported() {
        return Camera.getNumberOfCameras() > 1;
    }

    public boolean isFlashOn() {
        return CameraParam.getInstance().flashOn;
    }

    /** The flash works with the back camera only. */
    public void toggleFlash() {
        if (CameraParam.getInstance().isBackCamera()) {
            CameraParam.getInstance().flashOn = !CameraParam.getInstance().flashOn;
        }
    }

    public void switchCamera() {
        CameraParam.getInstance().backCamera = !CameraParam.getInstance().backCamera;
        CameraParam.getInstance().flashOn = false;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isRecording() {
        return recording;
    }

    public void onStart() {
        active = true;
    }

    public void onResume() {
        active = true;
    }

    public void onPause() {
        if (recording) {
            cancelRecord();
        }
        active = false;
    }

    public void onStop() {
        active = false;
    }

    public void onDetach() {
        listener = null;
    }

    public void onDestroy() {
        if (filter != null) {
            filter.release();
            filter = null;
        }
        renderer = null;
    }

    public void release(Context context) {
        onDestroy();
        clips.clear();
    }

    /** With no camera to record from, the start fails as on a device whose camera can't open. */
    public void startRecord() {
        if (Camera.getNumberOfCameras() == 0) {
            fail(new IllegalStateException("no camera to record from"));
            return;
        }
        recording = true;
        if (listener != null) {
            listener.onRecordStart();
        }
    }

    public void stopRecord() {
        recording = false;
    }

    public void cancelRecord() {
        recording = false;
    }

    public void finishRecord() {
        recording = false;
    }

    public void deleteLastClip() {
        if (!clips.isEmpty()) {
            clips.remove(clips.size() - 1);
        }
    }

    public void deleteAllClips() {
        clips.clear();
    }

    /** Joins the clips; with no encoder behind the stand-in no clip was written, so the merge fails. */
    public void startMerge() {
        if (listener == null) {
            return;
        }
        listener.onMergeEvent(true, 1, null);
        if (clips.isEmpty()) {
            listener.onMergeEvent(true, 3, "no recorded clip to merge");
            return;
        }
        listener.onMergeEvent(true, 2, clips.get(0));
        listener.onRecordFinish(new RecordResult(clips.get(0), new ArrayList<>(clips)));
    }

    private void fail(Throwable e) {
        recording = false;
        if (listener != null) {
            listener.onRecordError(e);
        }
    }
}
