/*
 * Hosts a screen whose behaviour is delegated to an ActivityProxy named by the launching Intent.
 * createIntent stores the proxy class both as a Class object and as its canonical name. On the
 * first getProxy call the activity initialises the wrappers if needed, resolves the class from
 * those extras and instantiates it, falling back to a default proxy when any step fails. Each
 * failure is reported with a numeric reason and a screen type, and a report made before the
 * wrappers exist gets one retry ten seconds later.
 */
package com.cs.bd.infoflow.sdk.core.activity.base;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cs.bd.commerce.util.thread.CustomThreadExecutorProxy;
import com.cs.bd.infoflow.sdk.core.InfoFlowCore;
import com.cs.bd.infoflow.sdk.core.activity.jumpvideo.JumpVideoActivityProxy;
import com.cs.bd.infoflow.sdk.core.activity.news.NewsActivityProxy;
import com.cs.bd.infoflow.sdk.core.activity.video.VideoActivityProxy;
import com.cs.bd.infoflow.sdk.core.statistic.StatisticsReporter;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;

/**
 * 根据 Intent 中指定的代理类创建代理，并交由代理处理界面的 Activity。
 */
public class ProxyActivity extends AbsProxyActivity {

    private ActivityProxy proxy;

    /**
     * @return 0是视频UI, 1是新闻UI, 2是跳转视频UI, 其余为3
     */
    private int getActivityType() {
        // Reads only the class-name extra, so an Intent that carries just the Class object yields
        // 3.
        String path = getProxyClassPath(getIntent());
        if (VideoActivityProxy.class.getCanonicalName().equals(path)) {
            return 0;
        } else if (NewsActivityProxy.class.getCanonicalName().equals(path)) {
            return 1;
        } else if (JumpVideoActivityProxy.class.getCanonicalName().equals(path)) {
            return 2;
        } else {
            return 3;
        }
    }

    @Nullable
    static Class findProxyClass(@Nullable Intent intent) {
        // The Class object extra takes priority; the name is resolved with Class.forName only when
        // that extra is absent, and a failed lookup is logged and yields null.
        Class proxyClass = null;
        if (intent != null) {
            proxyClass = (Class) intent.getSerializableExtra("activity_proxy_class");
            if (proxyClass != null) return proxyClass;
            String proxyClassPath = getProxyClassPath(intent);
            if (!TextUtils.isEmpty(proxyClassPath)) {
                try {
                    proxyClass = Class.forName(proxyClassPath);
                } catch (Throwable e) {
                    Logger.error("ProxyActivity", "findProxy: 反射获取被代理类失败：", e);
                }
            }
        }
        return proxyClass;
    }

    @Nullable
    static String getProxyClassPath(@Nullable Intent intent) {
        return intent != null ? intent.getStringExtra("activity_proxy_class_path") : null;
    }

    @Nullable
    private ActivityProxy makeProxy() {
        // Instantiation below is attempted only when Wrappers is non-empty. The reported reasons
        // are 1 when no class is found, 2 when instantiation fails, and 3 when Wrappers is still
        // empty after this initialisation.
        if (Wrappers.isEmpty()) InfoFlowCore.initWrappers(getApplicationContext());
        Class proxyClass = findProxyClass(getIntent());
        if (proxyClass == null) {
            Logger.debug("ProxyActivity", "makeProxy: 获取启动参数失败");
            reportStartFailure(1, getActivityType(), true);
            return null;
        }
        ActivityProxy proxy = null;
        if (!Wrappers.isEmpty()) {
            try {
                proxy = (ActivityProxy) proxyClass.newInstance();
            } catch (Throwable e) {
                Logger.debug("ProxyActivity", "makeProxy: 反射获取被代理类失败");
                reportStartFailure(2, getActivityType(), true);
            }
        } else {
            Logger.debug("ProxyActivity", "makeProxy: 当前 Wrappers 为空，判定无法展示界面");
            reportStartFailure(3, getActivityType(), true);
        }
        return proxy;
    }

    /**
     * 创建Intent
     */
    public static Intent createIntent(Class<? extends ProxyActivity> clazz, Context context, Class<? extends ActivityProxy> proxyClass) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("activity_proxy_class", proxyClass);
        intent.putExtra("activity_proxy_class_path", proxyClass.getCanonicalName());
        return intent;
    }

    /**
     * A report made while Wrappers is empty is posted once more to the main thread after 10,000 ms
     * with firstTry false; if Wrappers is still empty then, the report is dropped with a log. Any
     * Throwable from the upload is caught and logged, so reporting does not interrupt proxy
     * creation.
     */
    private void reportStartFailure(int failType, final int activityType, boolean firstTry) {
        if (!Wrappers.isEmpty()) {
            try {
                StatisticsReporter.uploadStartFail(getApplicationContext(), failType, activityType);
                Logger.debug("ProxyActivity", "uploadStartFail: 成功上传统计");
            } catch (Throwable e) {
                Logger.error("ProxyActivity", "uploadStartFail: 上传统计异常：", e);
            }
        } else {
            if (firstTry) {
                Logger.debug("ProxyActivity", "uploadStartFail: 信息流未初始化，延迟初10秒后尝试再尝试上传统计");
                final int reason = failType;
                CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("ProxyActivity", "run: 发起重新上传统计");
                        reportStartFailure(reason, activityType, false);
                    }
                }, 10000);
            } else {
                Logger.debug("ProxyActivity", "uploadStartFail: 信息流未初始化，但已超过重试机会，统计上传失败");
            }
        }
    }

    @Override
    @NonNull
    public ActivityProxy getProxy() {
        // Double-checked so that the proxy is built and attached only once per activity; a null
        // from makeProxy is replaced by DefaultActivityProxy, so callers always receive a non-null
        // proxy that has been attached.
        if (proxy == null) {
            synchronized (this) {
                if (proxy == null) {
                    proxy = makeProxy();
                    if (proxy == null) proxy = new DefaultActivityProxy();
                    proxy.attach(this, this);
                }
            }
        }
        return proxy;
    }
}
