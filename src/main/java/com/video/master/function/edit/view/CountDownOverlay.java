/*
 * Shows a full-screen countdown panel as its own window, added through the activity's
 * WindowManager above the activity's views. createView must run first: it builds the layout params
 * and inflates the view that attach, setCountText and playScaleAnimation all use, and dismiss
 * later removes that window. Pressing back while the overlay has focus posts a ShotMarkerThree
 * event on the app's event bus.
 */
package com.video.master.function.edit.view;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.function.shot.state.ShotMarkerThree;
import com.video.master.statistics.StatisticsTools;
import com.video.master.utils.DensityUtils;

/**
 * 修饰层
 */
public class CountDownOverlay {
    private Activity activity;
    private TextView countText;
    private WindowManager.LayoutParams layoutParams;
    private View overlayView;
    private WindowManager windowManager;

    public CountDownOverlay(Activity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing if createView was never called. An IllegalArgumentException from removal, as
     * when the view is not currently in this window manager, is logged to Crashlytics with the
     * drained statistics records instead of being thrown.
     */
    public void dismiss() {
        if (overlayView != null) {
            try {
                windowManager.removeView(overlayView);
            }catch (IllegalArgumentException e){
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().log(StatisticsTools.drainRecords());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    public void createView(ViewGroup viewRoot) {
        windowManager = activity.getWindowManager();

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;    // 设置flag,外部触摸事件交给后面的窗口
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.TRANSPARENT;
        // The window covers the full screen in pixels, measured through the application context.
        layoutParams.width = DensityUtils.getScreenWidth(WowApplication.getApplication());
        layoutParams.height = DensityUtils.getScreenHeight(WowApplication.getApplication());

        // viewRoot only supplies layout params for inflation; attachToRoot false keeps the view
        // out of viewRoot, because the window manager becomes its parent in attach.
        overlayView = LayoutInflater.from(WowApplication.getApplication()).inflate(R.layout.camera_shot_count_down_layout, viewRoot, false);
        countText = overlayView.findViewById(R.id.tv_count_down);

        // Focusable in touch mode so the overlay can take key events, including the back key that
        // the listener below watches.
        overlayView.setFocusableInTouchMode(true);
        // 添加返回键监听
        overlayView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP posts, so one press posts once.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    EventBusHelper.getBus().post((new ShotMarkerThree()));
                }
                // Returning false leaves the key unconsumed, so normal back handling still goes on
                // after the event is posted.
                return false;
            }
        });
    }

    public void setCountText(String count) {
        countText.setText(count);
    }

    public void attach() {
        // A view that already has a parent is removed first, so calling attach again re-adds it
        // rather than failing on a view that is already attached.
        if (overlayView.getParent() != null) {
            windowManager.removeView(overlayView);
        }
        windowManager.addView(overlayView, layoutParams);
    }

    public void playScaleAnimation() {
        // Grows the text from zero to full size about its own center; fill-after keeps it at full
        // size once the 500 ms run ends.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);//设置动画持续时间
        scaleAnimation.setFillAfter(true);
        countText.startAnimation(scaleAnimation);
    }
}
