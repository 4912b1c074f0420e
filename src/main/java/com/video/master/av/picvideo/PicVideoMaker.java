/*
 * Turns one picture clip into an encoded video segment by drawing the same GL scene for a fixed
 * number of frames at 30 fps into an encoder surface and muxing the encoder output. start builds
 * the maker and runs all work on its own thread in this order: encoder setup, EGL context, GL and
 * filter setup, then a loop that drains pending encoder output, sets the timestamp, reports
 * progress and submits a frame, then a final end-of-stream drain. Encoder, muxer, renderer and
 * filter state from the base class is shared by these steps, and releaseResources frees it before
 * the export listener hears of completion or error. The muxer starts only when the encoder reports
 * its output format, which is also passed to the format listener.
 */
package com.video.master.av.picvideo;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.video.master.av.edit.VideoCropRatio;
import com.video.master.av.edit.VideoEditDataManager;
import com.video.master.function.edit.data.MediaClip;
import com.video.master.function.edit.data.MediaFileInfo;
import com.video.master.gpuimage.filter.FilterChainGroup;
import com.video.master.gpuimage.filter.FilterGroup;
import com.video.master.gpuimage.filter.ImageFilter;
import com.video.master.gpuimage.scale.GPUImageScaleType;
import com.video.master.media2.VideoExportConfig;
import com.video.master.utils.log.DebugLog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class PicVideoMaker extends BaseVideoMaker {

    private static final String TAG = "c";

    private long durationMs;
    /**
     * Receives the encoder output format once, right after the muxer track is added and the muxer
     * started.
     */
    private ConcatVideoComposer.FormatListener listener;

    /**
     * Returns at once; progress, completion and errors reach the listeners from the worker thread.
     */
    public static void start(MediaClip mediaClip, VideoExportConfig config, File inputFile, File outputFile,
                             long clipDuration, FilterGroup filterGroup,
                             int dstWidth, int dstHeight, int rotationDegree,
                             GPUImageScaleType scaleType, VideoCropRatio cropAspect,
                             boolean enableBlurBg, int fillMode, boolean mirrorX,
                             float cropX, float cropY, float cropRadio1, float cropRadio2,
                             ClipExportListener listener, ConcatVideoComposer.FormatListener listener2) {
        PicVideoMaker maker = new PicVideoMaker(mediaClip, config, inputFile, outputFile, clipDuration, filterGroup,
                dstWidth, dstHeight, rotationDegree, scaleType, cropAspect, enableBlurBg, fillMode, mirrorX,
                cropX, cropY, cropRadio1, cropRadio2, listener, listener2);
        maker.startWorker();
    }


    private int frameCount;

    private PicVideoMaker(MediaClip mediaClip, VideoExportConfig config, File inputFile, File outputFile,
                          long clipDuration, FilterGroup filterGroup,
                          int dstWidth, int dstHeight, int rotationDegree,
                          GPUImageScaleType scaleType, VideoCropRatio cropAspect,
                          boolean enableBlurBg, int fillMode, boolean mirrorX,
                          float cropX, float cropY, float cropRadio1, float cropRadio2,
                          ClipExportListener listener, ConcatVideoComposer.FormatListener listener2) {
        super(mediaClip, config, inputFile, outputFile, filterGroup, dstWidth, dstHeight, rotationDegree,
                scaleType, cropX, cropY, cropRadio1, cropRadio2, listener);
        MediaFileInfo mediaFileInfo = (MediaFileInfo) mediaClip.getVideoInfo();
        this.durationMs = clipDuration;
        // Duration in seconds times 30, with the fraction dropped by the int cast: 2500 ms gives
        // 75 frames and 1010 ms gives 30.3, so 30. A duration of zero gives no frames, so only the
        // end-of-stream drain runs.
        this.frameCount = (int) ((durationMs / 1000f) * 30.0f);
        this.listener = listener2;
    }

    private void startWorker() {
        // The thread reads the maker out of the weak reference once, in its constructor, and keeps
        // it in a plain field from then on.
        PicVideoMaker.RenderThread worker = new PicVideoMaker.RenderThread(new WeakReference<>(this));
        worker.setName("PicVideoMakerThread");
        worker.start();
    }

    private static class RenderThread extends Thread {

        private PicVideoMaker maker;

        RenderThread(WeakReference<PicVideoMaker> weakReference) {
            maker = weakReference.get();
        }

        @Override
        public void run() {
            try {
                rendering = true;
                // When the encoder cannot be set up, resources are freed, progress is reported as
                // 1.0 for the full duration, and then onError is called.
                if (!maker.prepareEncoder(false, 0)) {
                    FirebaseCrashlytics.getInstance().log("prepareEncoder失败， 跳过本图片");
                    maker.releaseResources();
                    maker.exportListener.onProgress(1.0f, maker.durationMs);
                    maker.exportListener.onError();
                    return;
                }
                if (maker != null) {
                    // The order matters: GL calls in onSurfaceCreated need the EGL context
                    // current, and onSurfaceChanged uses the program and filters that
                    // onSurfaceCreated initialised.
                    maker.prepareEglContext();
                    maker.onSurfaceCreated();
                    maker.onSurfaceChanged();

                    if (maker == null) {
                        DebugLog.info(TAG, " 程序被回收，生成视频中断 ");
                        return;
                    }

                    for (int index = 0; index < maker.frameCount; ++index) {
                        // Output already waiting is moved to the muxer before each new frame, and
                        // this pass returns at the first empty poll so rendering goes on.
                        maker.drainEncoder(false);

                        if (maker == null) {
                            DebugLog.info(TAG, " 程序被回收，生成视频中断 ");
                            return;
                        } else {
                            // frameTimeNs returns nanoseconds, and timeMs is that value in
                            // milliseconds: index 0 gives 33,333,333 ns, which is 33 ms.
                            long us = maker.frameTimeNs(index);
                            long timeMs = (long) (us / 1000000f);
                            // Offsets this clip by the editor's total duration, scaled down by a
                            // million, plus the frame's milliseconds minus one.
                            maker.setPresentationTimeUs((long) (VideoEditDataManager.getInstance().getTotalDuration() / 1000000f + timeMs - 1));
                            if (maker == null) {
                                DebugLog.info(TAG, " 程序被回收，生成视频中断 ");
                                return;
                            }
                            // Fraction of the clip done: for a 3000 ms clip, index 0 reports 33 /
                            // 3000, about 0.011.
                            maker.exportListener.onProgress((float) ((double) timeMs / maker.durationMs),
                                    maker.durationMs);
                            maker.renderFrame(us);
                        }
                    }

                    // Signals end of input and keeps polling until the encoder emits its
                    // end-of-stream buffer, so every frame reaches the muxer before release.
                    maker.drainEncoder(true);
                }

                if (maker == null) {
                    DebugLog.info(TAG, " 程序被回收，生成视频中断 ");
                    return;
                }

                maker.releaseResources();
                maker.exportListener.onComplete(maker.outputFile);
            } catch (IOException e) {
                e.printStackTrace();
                maker.releaseResources();
                maker.exportListener.onError();
            }
        }
    }

    @Override
    protected void renderFrame(long us) {
        // The timestamp is set before the swap so that the frame handed to the encoder surface
        // carries it.
        textureRenderer.setPresentationTime(us);
        textureRenderer.swapBuffers();
    }


    /**
     * Moves encoder output into the muxer. With endOfStream false it returns at the first empty
     * poll; with true it keeps polling until a buffer carries the end-of-stream flag or dequeuing
     * fails.
     */
    protected void drainEncoder(boolean endOfStream) {
        if (endOfStream) {
            try {
                encoder.signalEndOfInputStream();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                // If end of input cannot be signalled, the flag is cleared so the loop returns on
                // its first empty poll instead of waiting for an end-of-stream buffer.
                endOfStream = false;
                FirebaseCrashlytics.getInstance().recordException(new Exception("PicVideoMaker : signalEndOfInputStream, mEncoderFormat = " + encoderFormat.toString()));
            }
        }

        ByteBuffer[] encoderOutputBuffers = null;
        // Below Lollipop, output buffers come from an array indexed by the dequeue status; from
        // Lollipop on, getOutputBuffer fetches each one by index.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            encoderOutputBuffers = encoder.getOutputBuffers();
        }

        while (true) {
            int encoderStatus = -1;
            try {
                // A failure here ends this drain, since the codec can no longer give output. The
                // timeout is 10 microseconds.
                encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 10L);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    FirebaseCrashlytics.getInstance().log("PicVideo mEncoder Format：" + encoderFormat);
                }
                break;
            }
            // An empty poll ends a normal drain; during the end-of-stream drain the loop keeps
            // polling.
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    encoderOutputBuffers = encoder.getOutputBuffers();
                }

            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The track is added and the muxer started only once; a second format event throws
                // rather than adding another track.
                if (this.muxerStarted) {
                    throw new RuntimeException("format changed twice");
                }

                MediaFormat newFormat = encoder.getOutputFormat();
                String newFormatMessage = "encoder output format changed: " + newFormat;
                trackIndex = muxer.addTrack(newFormat);
                muxer.start();
                muxerStarted = true;
                listener.onFormatChanged(newFormat);
            } else if (encoderStatus < 0) {
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
            } else {
                ByteBuffer encodedData;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (encoderOutputBuffers == null) {
                        throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                    }
                    encodedData = encoderOutputBuffers[encoderStatus];

                } else {
                    encodedData = encoder.getOutputBuffer(encoderStatus);
                }

                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }

                // Codec config data is not written as a sample; its size is set to zero so the
                // write below skips it.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }

                if (bufferInfo.size != 0) {
                    // Samples need the track index, which exists only after the format event has
                    // started the muxer.
                    if (!muxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // adjust the ByteBuffer values to match BufferInfo
                    encodedData.position(bufferInfo.offset);
                    encodedData.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
                }

                // Each dequeued buffer goes back to the codec whether or not it was written, or
                // the encoder runs out of output buffers.
                encoder.releaseOutputBuffer(encoderStatus, false);

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // An end-of-stream flag seen during a normal drain is logged but still ends
                    // the loop.
                    if (!endOfStream) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                        FirebaseCrashlytics.getInstance().log("reached end of stream unexpectedly");
                    }
                    break;
                }
            }
        }
    }

    void onSurfaceChanged() {
        // Sizes the viewport and filter output to the destination dimensions before the
        // framebuffer is prepared, so it matches that size; it runs after onSurfaceCreated.
        GLES20.glViewport(0, 0, dstWidth, dstHeight);
        GLES20.glUseProgram(filterGroup.getProgram());
        filterGroup.onOutputSizeChanged(dstWidth, dstHeight);

        prepareFramebuffer();
        DebugLog.info(TAG, " onSurfaceChanged---> mDstWidth: " + dstWidth + "  mDstHeight: " + dstHeight);
    }


    void onSurfaceCreated() {
        // Must run with the EGL context current. The blend function adds the source as is and
        // scales the destination by one minus source alpha, which suits premultiplied colours.
        // Filters are initialised before textures are loaded.
        surfaceTextureId = createSurfaceTexture();
        GLES20.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        //init filter
        filterGroup.init();

        loadTextures();
        DebugLog.info(TAG, " onSurfaceCreated---> mSurfaceTextureID: " + surfaceTextureId);
    }

    /**
     * Frees the encoder, renderer, frame grabber, muxer and filters in that order. Encoder stop
     * errors are caught so the later steps still run, and the renderer and grabber are nulled so a
     * second call skips them.
     */
    protected void releaseResources() {
        if (encoder != null) {
            try {
                encoder.stop();
                encoder.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        if (textureRenderer != null) {
            textureRenderer.release();
            textureRenderer = null;
        }


        if (frameGrabber != null) {
            frameGrabber.release();
            frameGrabber = null;
        }

        if (muxer != null) {
            try {
                // Stop throws IllegalStateException when the muxer never started, for example if
                // no format event came; it is caught so release still runs.
                muxer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            muxer.release();
        }
        for (ImageFilter filter : filterGroup.getFilters()) {
            if (filter instanceof FilterChainGroup) {
            }
        }
        filterGroup.destroy();
    }

    // one frame at 30 fps, in nanoseconds
    private long frameTimeNs(int num) {
        // Each index maps to the end of its 1/30 s slot: index 0 gives 33,333,333 ns and index 29
        // gives 999,999,990 ns, so no frame is stamped at zero.
        return (num + 1) * 33333333L;
    }
}
