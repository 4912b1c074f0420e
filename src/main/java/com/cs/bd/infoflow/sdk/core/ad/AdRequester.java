/*
 * Runs one ad load for a single adId through a small state machine: IDLE to LOADING to LOADED,
 * with DESTROYED as the end state. The constructor keeps only the AdOpts that fit the current
 * integration mode. tryLoad checks state and network, then doLoad lets each opt prepare and merges
 * their ad type specs into one loader that reports back to this object. onAdInfoFinish picks the
 * first opt whose canHandle accepts the result and stores object, item and opt together. onAdFail
 * reopens IDLE for a retry, and destroyAd hands the object back to its opt and clears listeners.
 */
package com.cs.bd.infoflow.sdk.core.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.cs.bd.commerce.util.NetUtil;
import com.cs.bd.infoflow.sdk.core.statistic.LoadTimeReporter;
import com.cs.bd.infoflow.sdk.core.util.ArrayUtil;
import com.cs.bd.infoflow.sdk.core.util.InfoLog;
import com.cs.bd.infoflow.sdk.core.wrapper.IEnvHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;
import com.cs.bd.infoflow.sdk.core.wrapper.ad.IAdHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdRequester extends AbsAdRequester {
    protected final Context context;
    private final int adId;
    protected final String tag;
    private final List<AdOpt> adOpts;
    private final AdListenerSet listeners = new AdListenerSet();

    /**
     * Volatile because tryLoad and isLoaded read it without the lock, while every write happens
     * inside a synchronized method.
     */
    private volatile State state = State.IDLE;

    private Object adObject;
    private IAdHelper.IAdItem adItem;
    private long loadStartTime;
    private AdOpt adOpt;


    public Context getContext() {
        return context;
    }

    public int getAdId() {
        return adId;
    }

    @Override
    public String toString() {
        return "{" +
                "\"mAdId\":" + adId +
                ",\"mTag\":\"" + tag + '\"' +
                ",\"mState\":" + state +
                '}';
    }

    /**
     * Throws when no opts are passed. In plugin integration only opts with isSupportPlugin are
     * kept, otherwise only those with isSupportLocalSdk. Order is preserved, which matters because
     * onAdInfoFinish takes the first opt that matches.
     */
    public AdRequester(String tag, Context context, int adId, AdOpt...adOpts) {
        this.context = context;
        this.adId = adId;
        int length = ArrayUtil.size(adOpts);
        if (length == 0) {
            throw new IllegalArgumentException();
        }

        boolean isPlugin = Wrappers.get(IEnvHelper.class).isPluginIntegration();
        List<AdOpt> list = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            AdOpt adOpt = adOpts[i];
            if (isPlugin) {
                if (adOpt.isSupportPlugin()) {
                    list.add(adOpt);
                }
            } else {
                if (adOpt.isSupportLocalSdk()) {
                    list.add(adOpt);
                }
            }
        }

        this.adOpts = list;
        this.tag = tag;

        InfoLog.debug(this.tag, "AdRequester: 创建对象，使用 adId = " + adId);
    }

    public AdRequester addListener(Listener listener) {
        listeners.add(listener);
        return this;
    }

    public Object getAdObject() {
        return adObject;
    }

    /**
     * Null until onAdInfoFinish has stored a matched item.
     */
    public String getAdUnitId() {
        if (adItem != null) {
            return adItem.getAdUnitId();
        }
        return null;
    }

    /**
     * Returns 0 until onAdInfoFinish has stored a matched item.
     */
    public int getAdSource() {
        if (adItem != null) {
            return adItem.getAdSource();
        }
        return 0;
    }

    /**
     * The state alone is not enough: object, item and opt must all be set, and they are assigned
     * together just before LOADED.
     */
    public boolean isLoaded() {
        return state == State.LOADED && adObject != null && adItem != null && adOpt != null;
    }

    /**
     * Returns true only when a load was started. It returns false when an ad is already loaded, a
     * load is running, the requester is destroyed, or there is no network. The state check here is
     * unlocked, so doLoad repeats it under the lock.
     */
    public boolean tryLoad() {
        if (isLoaded()) {
            return false;
        }

        if (state != State.IDLE) {
            return false;
        }

        boolean netWorkAvailable = NetUtil.isNetWorkAvailable(context);
        if (!netWorkAvailable) {
            InfoLog.debug(tag, "prepare: 当前网络状态不良，放弃加载");
            return false;
        }
        doLoad();
        return true;
    }

    /**
     * The state is switched to LOADING before any opt is prepared, so a second call returns at
     * once. An opt whose prepare throws is skipped, and its ad types are then never requested. The
     * types go into a set, so specs that are equal under AdTypeSpec's equals are requested only
     * once.
     */
    private synchronized void doLoad() {
        if (state != State.IDLE) {
            return;
        }
        state = State.LOADING;
        onStateChanged(State.LOADING);
        loadStartTime = System.currentTimeMillis();
        InfoLog.debug(tag, "load: 开始加载广告");

        // 经纪人
        IAdHelper.IAdLoader adLoader = Wrappers.get(IAdHelper.class).newAdLoader();
        Set<AdTypeSpec> adTypes = new HashSet<>();
        //开始撒网，检查每种AdOpt是否可用
        for (AdOpt adOpt : adOpts) {
            try {
                InfoLog.debug("AdRequester", "load: 检查广告可用性：", adOpt.getTag());
                adOpt.prepare(context, adLoader);
                Collections.addAll(adTypes, adOpt.getAdTypes());
            } catch (Throwable throwable) {
                InfoLog.debug(tag, "load: 尝试添加adOpt:", adOpt.getTag(), "时发生异常，移除本广告类型加载:" + throwable);
            }
        }

        // 配置
        adLoader.setContext(context);
        adLoader.setAdId(adId);
        // The loader is passed this object as its callback, so results arrive in onAdInfoFinish,
        // onAdFail and the other overridden callbacks.
        adLoader.setAdTypes(adTypes.toArray(new AdTypeSpec[adTypes.size()]));
        // 加载
        adLoader.load(this);
        InfoLog.debug(tag, "开始请求：loadAd");
    }

    protected AdOpt getAdOpt() {
        return adOpt;
    }

    @Override
    public void onAdShowed(Object adObject) {
        super.onAdShowed(adObject);
        if (listeners != null) {
            this.listeners.notifyShowed(this);
        }
    }

    @Override
    public void onAdClosed(Object adObject) {
        super.onAdClosed(adObject);
        if (listeners != null) {
            this.listeners.notifyClosed(this);
        }
    }

    /**
     * The load time is reported in whole seconds by integer division, so 2500 ms is sent as 2. The
     * matching opt is looked up before the state is checked, so a result that arrives too late can
     * still be released by the opt that understands it.
     */
    @Override
    public synchronized void onAdInfoFinish(boolean success, IAdHelper.IAdItem adItem) {
        super.onAdInfoFinish(success, adItem);

        Object adObject = adItem.getAdObject();
        long loadTimeConsume = System.currentTimeMillis() - loadStartTime;
        InfoLog.debug(tag, "onAdInfoFinish: 加载到的广告对象=" + adObject);
        InfoLog.debug(tag, "onAdInfoFinish: 加载耗时毫秒数：" + loadTimeConsume);
        LoadTimeReporter.uploadLoadTime(context, adId, loadTimeConsume / 1000L);

        AdOpt adOptUsed = null;
        for (AdOpt adOpt : adOpts) {
            try {
                //检查AdOpt是否能够处理本次广告对象
                if (adOpt.canHandle(adObject)) {
                    adOptUsed = adOpt;
                    break;
                }
            } catch (Throwable throwable) {
                InfoLog.error(tag, "onAdInfoFinishOnMainThread: 检查可用的 opt 时发生异常，检查项为：" + adOpt, throwable);
            }
        }

        // The requester was destroyed while loading. The subclass hook runs first, then the ad
        // object is released.
        if (state == State.DESTROYED) {
            InfoLog.debug(tag, "onAdInfoFinish: 加载到adObject " + adObject + " 时广告已经被销毁，废弃");

            if (adOptUsed != null) {
                onLoadDiscarded();
                adOptUsed.destroy(adObject);
            }

            return;
        }

        // This covers IDLE after a failure and LOADED. The late object is released without calling
        // the discard hook.
        if (state != State.LOADING) {
            InfoLog.debug(tag, "onAdInfoFinish: 加载到adObject " + adObject + " 时未处于加载状态，废弃");

            if (adOptUsed != null) {
                adOptUsed.destroy(adObject);
            }
            return;
        }


        // A result that no opt can handle counts as a failure; onAdFail(-1) sees LOADING and
        // resets to IDLE.
        if (adOptUsed == null) {
            InfoLog.debug(tag, "onAdInfoFinish: 加载结束时无法找到可以匹配的 opt，判定为加载失败");
            onAdFail(-1);
            return;
        }

        InfoLog.debug(tag, "onAdInfoFinish: 匹配 opt:" + adOptUsed.getTag() + ", 类路径：" + adOptUsed);
        // All three fields are set before the state becomes LOADED, so isLoaded can never see
        // LOADED with a field still missing.
        this.adObject = adObject;
        this.adItem = adItem;
        this.adOpt = adOptUsed;

        state = State.LOADED;
        onStateChanged(State.LOADED);
        InfoLog.debug(tag, "onAdInfoFinish-> 加载到adObject" + adObject);
        if (this.listeners != null) {
            this.listeners.notifyLoaded(this);
        }
    }


    /**
     * Ignored unless a load is running, so a failure that arrives after success or destroy cannot
     * reset the state. Going back to IDLE lets a later tryLoad start over.
     */
    @Override
    public synchronized void onAdFail(int code) {
        super.onAdFail(code);

        if (state != State.LOADING) {
            return;
        }

        state = State.IDLE;
        onStateChanged(State.IDLE);
        InfoLog.debug(tag, "onAdFail: 加载失败，错误码：" + code);
        if (listeners != null) {
            this.listeners.notifyFailed(this);
        }
    }

    /**
     * Clicks count only for a loaded ad. An upload error is logged and does not stop the listeners
     * from being notified.
     */
    @Override
    public synchronized void onAdClicked(Object adObject) {
        super.onAdClicked(adObject);
        if (!isLoaded()) {
            return;
        }

        try {
            Wrappers.get(IAdHelper.class).uploadAdClick(context, this.adItem);
        } catch (Throwable throwable) {
            InfoLog.error(tag, "onAdClicked: ", throwable);
        }

        if (listeners != null) {
            this.listeners.notifyClicked(this);
        }
    }

    /**
     * Sends a show report through IAdHelper only for a loaded ad, and logs any error instead of
     * throwing.
     */
    public void reportShow() {
        if (!isLoaded()) {
            return;
        }

        try {
            Wrappers.get(IAdHelper.class).uploadAdShow(context, this.adItem);
        } catch (Throwable throwable) {
            InfoLog.error(tag, "uploadAdShow: ", throwable);
        }
    }

    /**
     * Rendering is left to the opt that matched the object; this does nothing when no ad is
     * loaded.
     */
    public void addToView(ViewGroup parent) {
        if (isLoaded()) {
            adOpt.onAddToView(adObject, parent);
        }
    }

    /**
     * Safe to call twice; the second call returns at once. An exception from the opt's destroy is
     * swallowed, so listeners are still cleared and the state still reaches DESTROYED. After that,
     * tryLoad always refuses and late results go through the discard branch.
     */
    public synchronized void destroyAd() {
        if (state == State.DESTROYED) {
            return;
        }

        InfoLog.debug(tag, "destroy: 执行销毁");
        onDestroying();
        if (adOpt != null && adObject != null) {
            try {
                adOpt.destroy(adObject);
            } catch (Throwable throwable) {
                InfoLog.debug(tag, "destroy: 执行销毁时发生异常");
            }
        }
        listeners.clear();
        state = State.DESTROYED;
        onStateChanged(State.DESTROYED);
    }

    /**
     * Called right after each state assignment, while the lock of the calling synchronized method
     * is held.
     */
    protected void onStateChanged(State newState){

    };

    /**
     * Called only when a matched result arrives after destroyAd, just before its opt destroys the
     * object.
     */
    protected void onLoadDiscarded() {

    }

    /**
     * Runs before the loaded object is destroyed, so a subclass still sees adObject and adOpt
     * here.
     */
    protected void onDestroying(){

    }

    public enum State {
        IDLE, LOADING, LOADED, DESTROYED
    }

    /**
     * Every callback is an empty default, so a subclass overrides only the events it needs.
     */
    public static abstract class Listener {

        /**
         * 加载成功
         */
        public void onLoaded(AdRequester adRequester) {}

        /**
         * 加载失败
         */
        public void onFailed(AdRequester adRequester) {
        }

        /**
         * 点击
         */
        public void onClicked(AdRequester adRequester) {}

        public void onClosed(AdRequester adRequester) {
        }

        public void onShowed(AdRequester adRequester) {
        }
    }
}
