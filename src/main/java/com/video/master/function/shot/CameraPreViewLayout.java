/*
 * Sizes a RelativeLayout that holds the camera preview by setting its margins from the screen size
 * and the camera frame size. The constructor reads the screen width and height. applyPreviewRatio
 * and applyCameraRatio then compute margins and apply them through the layout params. Each records
 * the sizes it used, so a repeated call with the same input returns early. setScreenWidth and
 * setScreenHeight update the stored screen size and, once a camera size has been recorded, set
 * mNeedRelayout so the recompute gets past that early return.
 */
package com.video.master.function.shot;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.video.master.utils.DensityUtils;
import com.video.master.utils.DisplayUtil;
import com.video.master.utils.log.DebugLog;

public class CameraPreViewLayout extends RelativeLayout {
    private int mScreenHeight;
    private boolean mNeedRelayout;
    /**
     * Screen ratio used by the last margin computation: width over height after applyPreviewRatio,
     * height over width after applyCameraRatio. A call to one method right after the other can hit
     * the early return only when the screen is square.
     */
    private float mPreviewRatio;
    private int mScreenWidth;
    private int mFullScreenWidth;//全面屏宽度
    /**
     * Camera frame size from the last apply call; both stay 0 until one is made, which the
     * screen-size setters check to skip recomputing.
     */
    private int mCameraWidth;
    private int mCameraHeight;

    public CameraPreViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPreViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScreenWidth = DensityUtils.getScreenWidth(context);
        mScreenHeight = DensityUtils.getScreenHeight(context);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏时交换宽高
            int tmp = mScreenWidth;
            mScreenWidth = mScreenHeight;
            mScreenHeight = tmp;
        }
        mNeedRelayout = false;
        DisplayUtil.getTitleBarHeight(context);
        int titleBarHeight = DisplayUtil.getTitleBarHeight(context);
        mFullScreenWidth = mScreenWidth + titleBarHeight;
    }

    /**
     * 设置预览画面尺寸
     */
    public void applyPreviewRatio(int cameraWidth, int cameraHeight) {
        float cameraRatio = cameraWidth / (float) cameraHeight;
        // 屏幕比例与相机尺寸均未变化时跳过
        if (mPreviewRatio == mScreenWidth / (float) mScreenHeight && mCameraWidth == cameraWidth
                && mCameraHeight == cameraHeight && !mNeedRelayout) {
            return;
        }

        mNeedRelayout = false;
        mCameraWidth = cameraWidth;
        mCameraHeight = cameraHeight;
        DebugLog.warn("CameraPreViewLayout", "s width = " + mScreenWidth + " ,s height = " + mScreenHeight);
        float screenRatio = mScreenWidth / (float) mScreenHeight;
        // Half the gap between the screen ratio and the camera ratio; its sign picks the branch
        // below.
        float dRatio = (screenRatio - cameraRatio) / 2;

        mPreviewRatio = screenRatio;

        DebugLog.warn("CameraPreViewLayout", "s ratio = " + screenRatio + ", v ratio = " + cameraRatio + ", d ratio = " + dRatio);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // Negative top and bottom margins push the view past both edges. For a 1080x1920 screen
        // (0.5625) and a 1080x2340 camera (about 0.4615), dRatio is about 0.0505 and margin is
        // about -210, so the view is about 2340 high, the camera ratio at the screen width.
        if (dRatio >= 0) {
            // Each margin is half the extra height: the view is mScreenWidth / cameraRatio high,
            // and that minus mScreenHeight equals 2 * mScreenHeight * dRatio / cameraRatio.
            int margin = -(int) (mScreenHeight * dRatio / cameraRatio);
            DebugLog.warn("CameraPreViewLayout", "margin left and right= " + (int) (dRatio * mScreenWidth * screenRatio / cameraRatio));
            params.setMargins(0, margin, 0, margin);
        } else {
            // The height fills the screen and the width follows the camera ratio, so the sides
            // reach past the screen. For a 1080x1920 screen and a 1080x1440 camera (0.75): 1080 -
            // 1440 = -360, giving -180 on each side.
            int margin = (int) (mScreenWidth - mScreenHeight * cameraRatio);
            DebugLog.warn("CameraPreViewLayout", "margin top and bottom= " + (int) (dRatio * mScreenHeight * screenRatio / cameraRatio));
            params.setMargins(margin / 2, 0, margin / 2, 0);
        }

        setLayoutParams(params);
    }

    public void applyCameraRatio(int cameraWidth, int cameraHeight) {
        // 屏幕比例与相机尺寸均未变化时跳过
        if (mPreviewRatio == mScreenHeight / (float) mScreenWidth && mCameraWidth == cameraWidth
                && mCameraHeight == cameraHeight && !mNeedRelayout) {
            return;
        }

        mNeedRelayout = false;//已经设置，不需要设置了
        mCameraWidth = cameraWidth;
        mCameraHeight = cameraHeight;
        float screenRatio = mScreenHeight / (float) mScreenWidth;
        float srcWidth = cameraWidth;
        float srcHeight = cameraHeight;
        mPreviewRatio = screenRatio;

        LayoutParams params = (LayoutParams) getLayoutParams();
        DebugLog.warn("CameraPreViewLayout", "screenWidth: " + mScreenWidth + ", screenHeight:" + mScreenHeight + ", cameraWidth:" + cameraHeight + ", cameraHeight:" + cameraWidth);
        int sWidth = mScreenWidth;
        int sHeight = mScreenHeight;
        // cameraWidth is laid along the screen height here. scaledHeight is the preview height
        // when the frame is fitted to the screen width, and heightScale is the factor that fits it
        // to the screen height instead.
        float heightScale = sHeight * 1.0f / srcWidth;
        float scaledHeight = srcWidth * (sWidth * 1.0f / srcHeight);

        // Margins here are positive, so the whole frame stays on screen. For a 1080x1920 screen, a
        // 1440x1080 camera gives scaledHeight 1440 and top and bottom margins of 240. A 2340x1080
        // camera gives scaledHeight 2340, more than 1920, so the width becomes about 886 and the
        // side margins (1080 - 886) / 2 are 96.
        if (scaledHeight > sHeight) {
            int margin = (int) ((sWidth - heightScale * srcHeight) / 2);
            DebugLog.warn("CameraPreViewLayout", "margin left and right= " + margin);
            params.setMargins(margin, 0, margin, 0);
        } else {
            int margin = (int) ((sHeight - scaledHeight) / 2);
            DebugLog.warn("CameraPreViewLayout", "margin top and bottom= " + margin);
            params.setMargins(0, margin, 0, margin);
        }
        setLayoutParams(params);
        requestLayout();
    }

    public void setScreenHeight(int screenHeight) {
        if (mScreenHeight == screenHeight) {
            return;
        }
        mScreenHeight = screenHeight;
        // With no camera size recorded yet there is nothing to recompute; the new height is kept
        // for the next apply call.
        if (mCameraWidth == 0 && mCameraHeight == 0) {
            return;
        }
        DebugLog.warn("CameraPreViewLayout", "change root view height, onRequstLayout");
        // Set so the apply call below cannot return early even if the ratio it compares happens to
        // be unchanged.
        mNeedRelayout = true;
        applyCameraRatio(mCameraWidth, mCameraHeight);
    }

    public void setScreenWidth(int screenWidth) {
        if (mScreenWidth == screenWidth) {
            return;
        }
        mScreenWidth = screenWidth;
        if (mCameraWidth == 0 && mCameraHeight == 0) {
            return;
        }
        DebugLog.warn("CameraPreViewLayout", "change root view mScreenWidth, onRequstLayout");
        mNeedRelayout = true;
        // Unlike setScreenHeight, a width change recomputes through applyPreviewRatio, which fills
        // the screen with negative margins.
        applyPreviewRatio(mCameraWidth, mCameraHeight);
    }

}
