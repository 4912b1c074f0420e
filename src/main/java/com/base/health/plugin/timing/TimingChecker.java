/*
 * Runs a batch of page timing checks, each in its own hidden WebView, and hands all results to one
 * callback. addCheck queues checks and counts them in pendingCount. start then posts one
 * main-thread message per check, and runCheck builds a WebView, hooks an AndroidObject to it and
 * loads the URL. Each page reports through onTiming or onError, which records a TimingResult and
 * calls onCheckFinished; when the count reaches zero, the checks are released and the callback
 * gets the results. All checks must be added before start.
 */
package com.base.health.plugin.timing;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import net.probe.upload.CallerLogger;
import net.probe.upload.ListUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class TimingChecker {
    private Context context;
    /**
     * The handler uses the main looper because WebViews must be created and used on the UI thread,
     * so each check runs there whatever thread called start.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 3:
                    int index = msg.getData().getInt("run_index");
                    TimingChecker.this.runCheck(index);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    private List<TimingCheck> checks = new LinkedList<>();
    private TimingCallback callback;
    private List<TimingResult> results = new LinkedList<>();
    /**
     * Counts checks still waiting for a result. It is raised by addCheck and lowered once per
     * recorded result.
     */
    private AtomicInteger pendingCount = new AtomicInteger(0);

    private void parseTimingResult(String timingJson, TimingResult result){
        // Status is set to 1 before parsing, so a missing or non-numeric key flips it to 0 with
        // the exception's simple name, e.g. JSONException, as the error. Setters that ran before
        // the failing key keep their values.
        try {
            JSONObject json = new JSONObject(timingJson);
            result.setStatus(1);
            result.setDomainLookupStart(json.getLong("domainLookupStart"));
            result.setDomainLookupEnd(json.getLong("domainLookupEnd"));
            result.setConnectStart(json.getLong("connectStart"));
            result.setConnectEnd(json.getLong("connectEnd"));
            result.setSecureConnectionStart(json.getLong("secureConnectionStart"));
            result.setRequestStart(json.getLong("requestStart"));
            result.setResponseStart(json.getLong("responseStart"));
            result.setResponseEnd(json.getLong("responseEnd"));
        } catch (JSONException e) {
            result.setStatus(0);
            result.setError(e.getClass().getSimpleName());
            e.printStackTrace();
        }
    }

    /**
     * The finished check's WebView is destroyed on the main thread (a page's result comes on the
     * JavaScript bridge's thread). Checks are released only after the last result has arrived.
     */
    private void onCheckFinished(final WebView webView){
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.destroy();
            }
        });
        pendingCount.decrementAndGet();
        CallerLogger.log("减小AtomicInteger , AtomicInteger=" + pendingCount.get());
        // The callback runs on whichever thread delivered the final result. start with no checks
        // never reaches this point, so its callback is never called.
        if(pendingCount.get() == 0){
            CallerLogger.log("AtomicInteger==0 , 全部TimingCheck执行结束，回调TimingCallback");
            ListUtils.release(checks);
            this.callback.onTimingFinished(results);
        }
    }

    private void runCheck(int cmd_index){
        // An index at or past the list size returns without creating a WebView.
        if(this.checks == null || this.checks.size() <= 0 || cmd_index >= this.checks.size()){
            return;
        }
        TimingCheck _check = this.checks.get(cmd_index);
        if(_check == null){
            return;
        }
        // 初始化一个WebView
        final MyWebView wv = new MyWebView(this.context);
        CallerLogger.log("初始化的WebView: hashcode=" + wv.hashCode() + "\t" + "toString()=" + wv.toString());
        // The view is not added to any layout and is hidden. It loads without cache or images, so
        // each run fetches the page from the network.
        wv.setVisibility(View.GONE);
        WebSettings _webSettings = wv.getSettings();
        _webSettings.setJavaScriptEnabled(true);
        _webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        _webSettings.setLoadsImagesAutomatically(false);
        TimingWebViewClient webViewClient = new TimingWebViewClient();
        webViewClient.setTimeout(_check.getTimeout());
        wv.setWebViewClient(webViewClient);
        // 根据check创建一个结果模型
        final TimingResult result = new TimingResult();
        result.setTimeout(_check.getTimeout());
        result.setUrl(_check.getUrl());
        // 为自定义有WebView添加JS对象
        wv.setAndroidObject(new AndroidObject() {
            @Override
            public void onTiming(String timingObject) {
                CallerLogger.log("AndroidObject,Timing信息:" + timingObject);
                // Parsing runs before the duplicate check, so a repeated report still overwrites
                // the fields of a result already in the list.
                TimingChecker.this.parseTimingResult(timingObject, result);
                // TimingResult does not override equals, so contains looks for this exact object.
                // A second report for the same page is therefore not counted again.
                if(!TimingChecker.this.results.contains(result)) {
                    CallerLogger.log("mTimingCommandResult不包含result , mTimingCommandResult.size()="
                            + TimingChecker.this.results.size() + "\tAtomicInteger=" + TimingChecker.this.pendingCount.get());
                    TimingChecker.this.results.add(result);
                    TimingChecker.this.onCheckFinished(wv);
                }
                else{
                    CallerLogger.log("mTimingCommandResult包含result");
                }
            }

            @Override
            public void onError(String error) {
                CallerLogger.log("AndroidObject,错误信息:" + error);
                // 收到错误，直接添加记录到结果列表
                result.setStatus(0);
                result.setError(error);
                if(!TimingChecker.this.results.contains(result)) {
                    TimingChecker.this.results.add(result);
                    TimingChecker.this.onCheckFinished(wv);
                }
            }
        });
        wv.loadUrl(_check.getUrl());
    }

    private void scheduleRun(int cmd_index){
        Bundle bundle = new Bundle();
        bundle.putInt("run_index", cmd_index);
        Message msg = new Message();
        msg.what = 3;
        msg.setData(bundle);
        // Messages are handled in order on the main thread, so checks start in list order. Their
        // pages may finish in any order, and results are added in completion order.
        handler.sendMessage(msg);
    }

    /**
     * 添加Check
     * @param check 计时的命令
     * @return this
     */
    public TimingChecker addCheck(TimingCheck check) {
        if(check == null){
            return this;
        }

        this.checks.add(check);
        // Each accepted check adds one to pendingCount, and nulls are rejected above. This keeps
        // the count equal to the number of checks start will run.
        this.pendingCount.addAndGet(1);
        return this;
    }

    /**
     * 调用该方法启动计时，必须调用
     * @param context 上下文
     * @param callback 计时完成后的callback
     */
    public void start(Context context, TimingCallback callback){
        // The callback must be non-null, because onCheckFinished calls it without checking.
        this.context = context;
        this.callback = callback;

        if (this.checks != null && this.checks.size() > 0) {
            for (int i = 0; i < this.checks.size(); i++) {
                TimingCheck cmd = this.checks.get(i);
                if (cmd != null) {
                    scheduleRun(i);
                }
            }
        }
    }
}
