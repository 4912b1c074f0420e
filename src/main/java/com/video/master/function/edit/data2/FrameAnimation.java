/*
 * Plays a list of image files as a looping frame animation in an ImageView. start() hands a decode
 * job to the AsyncTask thread pool, and each job decodes the next path into a reused bitmap. The
 * main thread then shows the bitmap, and the shared HandlerThread waits the frame delay before
 * queuing the next job. mRunning and mDecoding, guarded by the instance lock, end the loop after
 * stop() and stop start() from launching a second loop while one is live.
 */
package com.video.master.function.edit.data2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FrameAnimation {
    /**
     * One thread shared by every instance and started in the static block; it only times the gap
     * between frames.
     */
    private static HandlerThread sThread = new HandlerThread("FramesSequenceAnimation");
    private final Runnable mFrameRunnable = new Runnable() {
        @Override
        public void run() {
            ImageView iv = mViewRef.get();
            synchronized (FrameAnimation.this) {
                // Ends the loop when the animation is stopped or the soft-referenced view has been
                // cleared, and clears mDecoding so a later start() can begin again.
                if (!mRunning || iv == null) {
                    mDecoding = false;
                    return;
                }
                mDecoding = true;
            }
            String imagePath = nextFramePath();
            Bitmap bm = null;
            try {
                bm = BitmapFactory.decodeFile(imagePath, mOptions);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (bm != null) {
                final Bitmap fimage = bm;
                mMainHandler.post(() -> {
                    iv.setImageBitmap(fimage);
                    mWorkHandler.postDelayed(mStartRunnable, mFrameDelay);
                });
            } else {
                // A frame that fails to decode ends the loop, although mRunning stays true.
                synchronized (FrameAnimation.this) {
                    mDecoding = false;
                }
            }
        }
    };
    private final Runnable mStartRunnable = () -> AsyncTask.THREAD_POOL_EXECUTOR.execute(mFrameRunnable);
    private Handler mMainHandler;
    private Handler mWorkHandler;
    private List<String> mFramePaths;
    private AtomicInteger mIndex;
    private SoftReference<ImageView> mViewRef;
    private int mFrameDelay;
    private boolean mRunning;
    private boolean mDecoding;
    private BitmapFactory.Options mOptions;

    static {
        sThread.start();
    }

    public FrameAnimation(ImageView iv, List<String> framePaths, int fps) {
        mMainHandler = new Handler(Looper.getMainLooper());
        mWorkHandler = new Handler(sThread.getLooper());

        mFramePaths = framePaths;
        mIndex = new AtomicInteger(-1);
        mViewRef = new SoftReference<>(iv);
        mRunning = false;
        mDecoding = false;
        // Integer delay in milliseconds; for example, 25 fps gives 40. fps must be non-zero or the
        // division throws.
        mFrameDelay = 1000 / fps;

        // The first path is decoded only to size a blank bitmap with the same width, height and
        // config, which later decodes reuse through inBitmap. The list must be non-empty.
        Bitmap image = BitmapFactory.decodeFile(framePaths.get(0));
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
        mOptions = new BitmapFactory.Options();
        mOptions.inBitmap = bitmap;
        mOptions.inMutable = true;
        mOptions.inSampleSize = 1;
    }

    private String nextFramePath() {
        // The index starts at -1, so the first frame is 0; with 3 paths the order is 0, 1, 2, 0.
        if (mIndex.incrementAndGet() >= mFramePaths.size()) {
            mIndex.set(0);
        }
        return mFramePaths.get(mIndex.get());
    }

    public synchronized void start(){
        mRunning = true;
        if (mDecoding){
            return;
        }
        mDecoding = true;
        mStartRunnable.run();
    }

    public synchronized void stop(){
        mRunning = false;
    }
}
