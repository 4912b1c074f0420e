/*
 * Shows a full-screen rating guide that plays a gif once and times two text animations against the
 * gif's progress. onCreate loads the gif and passes a() a listener whose onAnimationCompleted
 * finishes the activity. It also builds a main-thread Handler that polls the value of c().
 * onResume starts that polling and onPause stops it, so the polling runs only while the screen is
 * in the foreground. Once c() reaches 24 the five-star text scales and fades in, and once it
 * reaches 53 the submit text pulses. finish() passes the launch entrance to RateManager at most
 * once.
 */
package com.video.master.function.rate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.base.activity.BaseActivity;
import com.video.master.utils.ViewAnimator;
import com.video.master.utils.log.DebugLog;

import java.io.IOException;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GpRateGuideActivty extends BaseActivity {
    private TextView submitText;
    private TextView fiveStarText;
    private GifImageView gifView;
    /**
     * Guards finish() so that the entrance is reported at most once, even when finish() runs more
     * than once.
     */
    public boolean ratingSent = false;
    private GifDrawable gifDrawable;
    /**
     * Each flag is set once, when its animation starts; polling stops after both flags are true.
     */
    private boolean fiveStarAnimShown = false;
    private boolean submitAnimShown = false;
    private Handler uiHandler;
    /**
     * onCreate overwrites this with the intent extra, which can be null. Null, empty and "10" are
     * never reported.
     */
    public String entrance = "10";

    @Override
    public void finish() {
        super.finish();
        // Report the entrance only once
        if (!TextUtils.isEmpty(this.entrance) && !this.entrance.equals("10") && !this.ratingSent) {
            this.ratingSent = true;
            RateManager.getInstance().reportRating(this.entrance);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This second call means finish() can run twice on back; ratingSent keeps the report to
        // one.
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gp_rate_guide);
        this.gifView = findViewById(R.id.gp_rate_guide_gif_view);
        this.fiveStarText = findViewById(R.id.gp_rate_guide_fivestart);
        this.submitText = findViewById(R.id.gp_guide_rate_submit);
        this.entrance = getIntent().getStringExtra("entrance_key");
        try {
            this.gifDrawable = new GifDrawable(WowApplication.getApplication().getResources(), R.drawable.gp_fivestar);
            this.gifDrawable.a(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int loopNumber) {
                    DebugLog.debug("PopRateConsultant", "评分gif动画结束，关闭当前评分引导");
                    GpRateGuideActivty.this.finish();
                }
            });
            this.gifDrawable.j(1);
            this.gifView.setImageDrawable(this.gifDrawable);
        } catch (IOException e) {
            DebugLog.debug("PopRateConsultant", "加载评分动画出错，关闭评分引导.");
            DebugLog.debug("PopRateConsultant", "出错信息：" + e.toString());
            e.printStackTrace();
            // If loading fails, gifDrawable stays null. The poll handler then returns on its first
            // message without rescheduling, so polling stops.
            finish();
        }
        // Polls the gif frame to start the text animations once their frames are reached
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    if (gifDrawable == null) {
                        return;
                    }
                    int frame = gifDrawable.c();
                    if (!fiveStarAnimShown && frame >= 24) {
                        fiveStarAnimShown = true;
                        // The per-step time is getDuration() divided by f(). For example, 3000 /
                        // 60 = 50, so both animators below receive 500.
                        int frameTime = gifDrawable.getDuration() / gifDrawable.f();
                        ViewAnimator.scale(fiveStarText, frameTime * 10, 0, 0, null, 0.0f, 1.2f, 0.9f, 1.0f);
                        ViewAnimator.show(fiveStarText, frameTime * 10, 0, new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                // setVisibility(0) is View.VISIBLE. It is applied as the show
                                // animation begins, so the text becomes visible together with the
                                // animation.
                                fiveStarText.setVisibility(0);
                            }
                        });
                    }
                    if (!submitAnimShown && frame >= 53) {
                        submitAnimShown = true;
                        int frameTime2 = gifDrawable.getDuration() / gifDrawable.f();
                        ViewAnimator.scale(submitText, frameTime2 * 10, 0, 0, null, 1.0f, 0.85f, 1.0f);
                        // The alpha fade gets half the time of the scale, e.g. 250 when frameTime
                        // is 50.
                        ViewAnimator.alpha(submitText, frameTime2 * 5, 0, null, 0.24f, 1.0f);
                    }
                    if (!submitAnimShown || !fiveStarAnimShown) {
                        // Reschedules roughly every display frame (16 ms) until both animations
                        // have started. An animation that has already run is skipped by its flag.
                        uiHandler.sendEmptyMessageDelayed(0, 16);
                    }
                }
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending poll while paused. onResume sends a fresh message only if either
        // animation has not yet run.
        uiHandler.removeMessages(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!submitAnimShown || !fiveStarAnimShown) {
            Handler handler = uiHandler;
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        }
    }
}
