/*
 * Plays videos through a web page player loaded into a WebView, with native overlay controls on
 * top. Java drives the page by running JavaScript such as player.playVideo. The page reports
 * readiness, progress and state back through a bridge registered under the name "remote". Bridge
 * callbacks are moved onto the main thread, where they update the buttons, cover, title, loading
 * spinner and seek bar. Playback timestamps accumulate in public fields and are sent to
 * PlaybackCallback when reportPlayback or release runs. Callers must call initViews before any
 * other method, because the views are only looked up there.
 */
package com.cs.bd.infoflow.sdk.core.helper.play;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.cs.bd.commerce.util.DrawUtils;
import com.cs.bd.commerce.util.imagemanager.AsyncImageLoader;
import com.cs.bd.commerce.util.imagemanager.AsyncImageManager;
import com.cs.bd.commerce.util.thread.CustomThreadExecutorProxy;
import com.cs.bd.infoflow.sdk.core.InfoFlowDrawableRes;
import com.cs.bd.infoflow.sdk.core.InfoFlowIdRes;
import com.cs.bd.infoflow.sdk.core.InfoFlowLayoutRes;
import com.cs.bd.infoflow.sdk.core.StringRes2;
import com.cs.bd.infoflow.sdk.core.provider.ClassInspector;
import com.cs.bd.infoflow.sdk.core.provider.CsPackageMarker;
import com.cs.bd.infoflow.sdk.core.util.AssetReader;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.util.TimeFormatUtils;
import com.cs.bd.infoflow.sdk.core.widget.FontTextView;

public class VideoPlayer extends FrameLayout implements View.OnClickListener {

    /**
     * Shared by every player instance. It is created once, in the first initViews call, with a 240
     * by 96 dp target size and is used for cover images.
     */
    private static AsyncImageLoader.ImageScaleConfig imageConfig;

    private WebView         webView;
    private ImageView       coverView;
    private ImageView       loadingView;
    private FrameLayout     mainLayout;
    private FontTextView    titleView;
    private ImageView       playButton;
    private ImageView       pauseButton;
    private RelativeLayout  playLayout;
    private TextView        totalTimeView;
    private TextView        currentTimeView;
    private SeekBar         progressBar;

    /**
     * Set by the pause button and cleared by the play button. The play button reads it to decide
     * whether the pause duration counts toward playedTime.
     */
    private boolean manualPause;
    /**
     * Becomes false in showVideo and returns to true when the page first reports state 1. A pause
     * that arrives while it is still false shows the cover again.
     */
    private boolean ready = true;
    /**
     * Set when the page reports it is ready. release clears it, which forces the next showVideo to
     * reload the player page.
     */
    private boolean musicReady;
    /**
     * Video requested before the player page was ready. onMusicReady replays it and then clears
     * it.
     */
    private String  pendingVideoId;

    /**
     * Written on the bridge callback thread before the UI work is posted. It stays -1 until the
     * page reports a state.
     */
    private int playState = -1; // 0，结束；1，正在播放；2，暂停；3，缓冲

    // Playback report
    public long startTime;      // 开始时间
    public long lastUpdateTime; // 最后更新时间
    /**
     * Grows only in the play-button branch of onClick, by the time since pauseTime when the pause
     * was manual.
     */
    public long playedTime;
    public long pauseTime;      // 暂停时间
    public long resumeTime;
    public String videoId;      // 视频id

    private PlaybackCallback callback;
    private FinishListener listener;

    private JsBridge jsBridge;

    public VideoPlayer(@NonNull Context context) {
        this(context, null);
    }

    public VideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Spins the view about its own centre, one full turn every 400 ms, without end. Only
     * clearAnimation in the playing state stops it.
     */
    private void rotateView(ImageView view) {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        rotateAnimation.setDuration(400);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        view.startAnimation(rotateAnimation);
    }

    /**
     * Writes the progress position, the maximum and both time labels, and stamps lastUpdateTime.
     * lastUpdateTime is later reported as the end time.
     */
    private void updateProgress(int current, int max, boolean force) {
        Object tag = progressBar.getTag();
        // A true seek bar tag means the user is dragging. Page-driven updates pass force false and
        // are dropped so they do not fight the finger, while drag updates pass force true and
        // still apply.
        if (!force && tag != null && (boolean)tag) {
            // 手动seekbar，自动更新进度都不处理
        } else {
            Logger.verbose("VideoPlayer", "current = " + current + "max = " + max);
            progressBar.setProgress(current);
            progressBar.setMax(max);
            TimeFormatUtils.formatDuration(max);
            String currentTime = TimeFormatUtils.formatTime(current);
            currentTimeView.setText(currentTime);
            totalTimeView.setText(TimeFormatUtils.formatTime(max));
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    private void togglePlayLayout() {
        if (playLayout.getVisibility() == VISIBLE) {
            hidePlayLayout();
        } else {
            showPlayLayout();
        }
    }

    private void showPlayLayout() {
        progressBar.setThumb(getResources().getDrawable(InfoFlowDrawableRes.cl_infoflow_progress_thumb));
        progressBar.setThumbOffset(0);
        playLayout.setVisibility(VISIBLE);
    }

    /**
     * After release webView is null, so every command becomes a no-op.
     */
    private void runScript(String script) {
        if (webView != null)
            webView.loadUrl("javascript:" + script);
    }

    private static String jsString(String value) {
        StringBuilder sb = new StringBuilder();
        if (value == null) {
            return sb.toString();
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Hides the controls. onClick reschedules it 3000 ms after every click.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            hidePlayLayout();
        }
    };

    //视频状态的变化需要做的处理
    private class JsBridge {
        /**
         * The page calls the bridge methods on a WebView worker thread, not the main thread, so
         * each method posts its view work to the main thread. This one replays the video that was
         * requested before the page was ready.
         */
        @JavascriptInterface
        public void onMusicReady() {
            musicReady = true;
            CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (pendingVideoId != null) {
                        loadVideoById(pendingVideoId);
                        pendingVideoId = null;
                    }
                }
            });
        }

        /**
         * The page passes (total, current) but updateProgress takes (current, max), so the
         * arguments are swapped here on purpose. Passing false leaves an active drag undisturbed.
         */
        @JavascriptInterface
        public void onMusicProgress(final int total, final int current) {
            CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    updateProgress(current, total, false);
                }
            });
        }

        /**
         * Applies page state codes 0 (ended), 1 (playing), 2 (paused) and 3 (buffering) to the
         * controls. Any other code is ignored.
         */
        @JavascriptInterface
        public void onMusicState(final int state) {
            playState = state;

            CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        // On end, playback is rewound to 0 and paused, the controls, play button,
                        // cover and title are shown, and then the finish listener is notified.
                        case 0:
                            // 结束
                            seekTo(0);
                            pauseVideo();
                            playLayout.setVisibility(VISIBLE);
                            playButton.setVisibility(VISIBLE);
                            pauseButton.setVisibility(GONE);
                            coverView.setVisibility(VISIBLE);
                            // 标题显示
                            titleView.setVisibility(VISIBLE);

                            if (listener != null) {
                                listener.onFinish();
                            }

                            break;
                        // The first playing report marks the video as started and hides the cover,
                        // title and spinner.
                        case 1:
                            // 正在播放
                            ready = true;
                            pauseButton.setVisibility(VISIBLE);
                            playButton.setVisibility(GONE);
                            coverView.setVisibility(GONE);
                            // 标题隐藏
                            titleView.setVisibility(GONE);
                            // loading隐藏
                            loadingView.setVisibility(GONE);
                            loadingView.clearAnimation();
                            break;
                        // A pause before playback ever started shows the cover again, but a pause
                        // mid-video keeps the current frame visible.
                        case 2:
                            // 暂停
                            if (!ready)
                                coverView.setVisibility(VISIBLE);
                            // 标题显示
                            titleView.setVisibility(VISIBLE);
                            // 显示播放按钮
                            playButton.setVisibility(VISIBLE);
                            pauseButton.setVisibility(GONE);
                            break;

                        // While buffering, both buttons and the title are hidden and the spinner
                        // runs until state 1 arrives.
                        case 3:
                            // 缓冲
                            // 隐藏操作布局
                            playButton.setVisibility(GONE);
                            pauseButton.setVisibility(GONE);
                            // 隐藏标题
                            titleView.setVisibility(GONE);
                            // 显示加载动画
                            loadingView.setVisibility(VISIBLE);
                            rotateView(loadingView);
                            break;

                        default:break;
                    }
                }
            });
        }
    }

    /**
     * Clears the report fields so that the next video's statistics start from zero and are not
     * reported twice.
     */
    private void reset() {
        videoId = null;
        startTime = 0;
        lastUpdateTime = 0;
        playedTime = 0;
        pauseTime = 0;
        resumeTime = 0;
    }

    private void hidePlayLayout() {
        progressBar.setThumb(getResources().getDrawable(InfoFlowDrawableRes.cl_infoflow_progress_no_thumb));
        progressBar.setThumbOffset(0);
        playLayout.setVisibility(GONE);
    }

    /**
     * Returning true marks every console message from the page as handled.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            return true;
        }
    };

    /**
     * Handles WebView errors and navigation for the player page.
     */
    private WebViewClient viewClient = new WebViewClient() {
        @TargetApi(Build.VERSION_CODES.M)
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // The API 23 and later overload forwards to the older overload, so both paths apply
            // the same cover logic.
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Only a failure of the main page URL shows the cover. Errors on sub-resources leave
            // the view unchanged.
            if (TextUtils.equals(view.getUrl(), failingUrl)) {
                showCover(view);
            }
        }

        // Returning true stops the WebView from following any navigation, so the player page stays
        // loaded.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }
    };

    private void showCover(WebView view) {
        coverView.setVisibility(VISIBLE);
    }

    /**
     * Several branches can run for one view, and every click, including clicks on other views,
     * pushes the auto-hide of the controls 3000 ms into the future.
     */
    @Override
    public void onClick(View v) {
        // 播放
        if (v == playButton) {
            // 手动暂停结束
            playVideo();

            long currentTimeMillis = System.currentTimeMillis();
            resumeTime = currentTimeMillis;
            // For example, a manual pause at 10000 ms followed by play at 13000 ms adds 3000 to
            // playedTime. A pause that was not manual adds nothing.
            if (manualPause && currentTimeMillis > pauseTime) {
                playedTime += currentTimeMillis - pauseTime;
            }

            manualPause = false;
        }

        // 暂停
        if (v == pauseButton) {
            pauseVideo();
            pauseTime = System.currentTimeMillis();
            // 手动暂停
            manualPause = true;
        }

        // 主容器
        if (v == mainLayout) {
            togglePlayLayout();
        }

        removeCallbacks(hideControlsTask);
        postDelayed(hideControlsTask, 3000);
    }

    /**
     * Registers a new bridge under the name "remote" and reloads the player page. The page then
     * calls remote.onMusicReady and the other bridge methods.
     */
    void loadPlayer() {
        jsBridge = new JsBridge();
        webView.addJavascriptInterface(jsBridge, "remote");
        webView.loadUrl(getPlayerAddress());
    }

    public boolean getManualPause() {
        return manualPause;
    }

    public int getPlayState() {
        return playState;
    }

    /**
     * Chooses the URL from a string resource when ClassInspector reports a cs package. Otherwise
     * it takes text from AssetReader and trims it with line breaks removed, so the result is a
     * single-line address.
     */
    public String getPlayerAddress() {
        return ClassInspector.get(CsPackageMarker.class).isCsPackage() ? getContext().getString(StringRes2.cl_infoflow_player_url)
                : AssetReader.read("").trim().replace("\n", "");
    }

    /**
     * Buffering (state 3) counts as playing, alongside state 1.
     */
    public boolean isPlaying() {
        return playState == 1 || playState == 3;
    }

    /**
     * Tags the WebView with the id and asks the page player to load it, with the id escaped by
     * jsString.
     */
    public void loadVideoById(String videoId) {
        if (webView == null) return;

        webView.setTag(videoId);
        runScript("player.loadVideoById('" + jsString(videoId) + "');");
    }

    public void pauseVideo() {
        runScript("player.pauseVideo();");
        playButton.setVisibility(VISIBLE);
        pauseButton.setVisibility(GONE);
    }

    public void playVideo() {
        runScript("player.playVideo();");
        playButton.setVisibility(GONE);
        pauseButton.setVisibility(VISIBLE);
    }

    /**
     * The value is passed to player.seekTo unchanged, and the seek bar's progress is passed in the
     * same units the page reports.
     */
    public void seekTo(int seconds) {
        runScript("player.seekTo(" + seconds + ",true);");

    }

    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    public void setListener(FinishListener listener) {
        this.listener = listener;
    }

    public void setManualPause(boolean manualPause) {
        this.manualPause = manualPause;
    }

    /**
     * Resets the overlay for a new video. It hides the controls, sets the title, zeroes progress,
     * records videoId and startTime, loads the cover, and shows the spinner before asking the page
     * to load id.
     */
    public void showVideo(String id, String title, String videoId, String imgUrl) {
        if (webView == null) return;

        webView.setTag(id);

        ready = false;

        hidePlayLayout();

        this.titleView.setText(title);
        this.pauseButton.setVisibility(GONE);
        this.playButton.setVisibility(GONE);

        // 记录videoId
        this.videoId = videoId;
        // 记录开始时间
        this.startTime = System.currentTimeMillis();
        // 更新进度
        this.updateProgress(0, 0, false);

        // 显示时间和进度条
        this.currentTimeView.setVisibility(VISIBLE);
        this.totalTimeView.setVisibility(VISIBLE);
        this.progressBar.setVisibility(VISIBLE);

        // The cover is cleared first so the previous video's image is not shown while the new one
        // loads.
        this.coverView.setImageDrawable(null);
        // 加载封面

        if (!TextUtils.isEmpty(imgUrl)) {
            AsyncImageManager manager = AsyncImageManager.getInstance(getContext());
            // The cover arrives asynchronously, and only a successful load replaces the empty
            // image.
            manager.loadImage(null, imgUrl, imageConfig, null, new AsyncImageLoader.SimpleImageLoadResultCallBack() {
                @Override
                public void imageLoadSuccess(String baseKey, final Bitmap drawable, String imageUrl) {
                    coverView.setImageBitmap(drawable);
                }
            });
        }

        this.coverView.setVisibility(VISIBLE);

        // 显示loading动画
        this.loadingView.setVisibility(VISIBLE);
        this.rotateView(this.loadingView);

        // 播放器未就绪时重新加载播放器
        if (musicReady) {
            runScript("player.loadVideoById('" + jsString(id) + "');");
        } else {
            // While the page is not ready, id is kept as pending and the page is reloaded, so
            // onMusicReady can load id again once the player exists.
            pendingVideoId = id;
            loadPlayer();
            runScript("player.loadVideoById('" + jsString(id) + "');");
        }

    }

    /**
     * Removes and destroys the WebView, detaches the player from its parent, and then reports the
     * statistics. After this call, webView is null and later commands do nothing.
     */
    public void release() {
        removeCallbacks(hideControlsTask);
        if (webView != null) {
            // The WebView is detached from its parent before destroy, and JavaScript is turned off
            // so the page stops issuing bridge calls.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup)parent).removeView(webView);
            }

            webView.stopLoading();

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(false);

            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();

            webView = null;
        }

        ViewParent selfParent = getParent();
        if (selfParent != null) {
            ((ViewGroup)selfParent).removeView(VideoPlayer.this);
        }

        removeAllViews();

        // A later showVideo will take the reload branch because musicReady is cleared here.
        musicReady = false;

        this.pendingVideoId = null;

        // reportPlayback also calls reset, but here it runs only when a callback is set, so
        // without one the statistics are left as they were.
        if (this.callback != null) {
            this.reportPlayback();
        }
    }

    /**
     * Reports only when both videoId and callback are set, but the fields are reset in every case.
     */
    public void reportPlayback() {
        if (videoId != null && callback != null) {
            callback.report(videoId, startTime, lastUpdateTime, playedTime);
        }

        reset();
    }

    /**
     * Inflates the layout, looks up every view, wires the listeners, configures the WebView and
     * loads the player page. Must run once before any other method touches the views.
     */
    public void initViews() {
        inflate(getContext(), InfoFlowLayoutRes.layout_video_player, this);

        webView = findViewById(InfoFlowIdRes.webview);
        coverView = findViewById(InfoFlowIdRes.imageview);
        loadingView = findViewById(InfoFlowIdRes.loading);

        mainLayout = findViewById(InfoFlowIdRes.layout_main);
        titleView = findViewById(InfoFlowIdRes.tv_info_title);
        playButton = findViewById(InfoFlowIdRes.iv_play);
        pauseButton = findViewById(InfoFlowIdRes.iv_pause);
        playLayout = findViewById(InfoFlowIdRes.layout_play);

        totalTimeView = findViewById(InfoFlowIdRes.tv_total_time);
        currentTimeView = findViewById(InfoFlowIdRes.tv_current_time);
        progressBar = findViewById(InfoFlowIdRes.music_play_progressbar);

        // While the user drags, the seek bar tag is true, which blocks page progress updates. Only
        // on release is the chosen position sent to the page.
        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    updateProgress(progress, seekBar.getMax(), fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Setting the tag to true makes updateProgress ignore page reports until the drag
                // ends.
                seekBar.setTag(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBar.setTag(false);

                // The position is sent only once, when the finger lifts, not for every
                // intermediate value.
                seekTo(seekBar.getProgress());
            }
        };

        progressBar.setOnSeekBarChangeListener(seekListener);

        webView.setWebViewClient(viewClient);
        webView.setWebChromeClient(chromeClient);

        mainLayout.setOnClickListener(this);

        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);

        // This allows the page to start media from script without a user tap. The setting exists
        // from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        webView.getSettings().setJavaScriptEnabled(true);

        // The density is reset before dip2px so the 240 by 96 dp size is converted with the
        // current screen density.
        if (imageConfig == null) {
            DrawUtils.resetDensity(getContext());
            int width = DrawUtils.dip2px(240);
            int height = DrawUtils.dip2px(96);
            imageConfig = new AsyncImageLoader.ImageScaleConfig(width, height, true);
        }

        // The page starts loading immediately, so it may be ready before the first showVideo call.
        loadPlayer();
    }

    /**
     * Receives the id, the start and last update timestamps, and the accumulated playedTime.
     */
    public interface PlaybackCallback {
        void report(String videoId, long startTime, long lastUpdateTime, long playedTime);
    }

    /**
     * Called after the page reports that the video ended and the controls have been reset.
     */
    public interface FinishListener {
        void onFinish();
    }
}
