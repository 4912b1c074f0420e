// Stand-in for the maker's buy-channel SDK (com.cs.bd.buychannel), which is not served by any registry.
// It keeps the user's channel in preferences: organic until an install referrer with a utm_source
// arrives (setReferrer, called by the app's referrer receiver), and tells the listeners on each change.
package com.cs.bd.buychannel;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class BuyChannelApi {
    private static final String PREFS = "buychannel_sdk";
    private static final List<BuyChannelUpdateListener> sListeners = new ArrayList<>();
    private static BuySdkInitParams sParams;
    private static boolean sDebug;
    private static volatile boolean sInitialized;

    public static void preInit(boolean mainProcess, Context context) {
    }

    public static void setDebugMode() {
        sDebug = true;
    }

    /** Remembers the params; once the channel is known the SDK asks for the protocol-19 upload. */
    public static void init(Context context, BuySdkInitParams params) {
        sParams = params;
        sInitialized = true;
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyChannel(app);
            }
        });
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void registerBuyChannelListener(Context context, BuyChannelUpdateListener listener) {
        synchronized (sListeners) {
            if (!sListeners.contains(listener)) {
                sListeners.add(listener);
            }
        }
    }

    public static BuyChannelBean getBuyChannelBean(Context context) {
        SharedPreferences sp = prefs(context);
        return new BuyChannelBean(sp.getString("channel", BuyChannelBean.ORGANIC),
                sp.getString("group", BuyChannelBean.ORGANIC),
                sp.getInt("type", BuyChannelBean.TYPE_ORGANIC), sInitialized);
    }

    /** Takes an install referrer ("utm_source=x&utm_medium=y..."); a utm_source other than organic marks a buy user. */
    public static void setReferrer(Context context, String referrer) {
        if (TextUtils.isEmpty(referrer)) {
            return;
        }
        Uri uri = Uri.parse("?" + referrer);
        String source = uri.getQueryParameter("utm_source");
        if (TextUtils.isEmpty(source)) {
            return;
        }
        String medium = uri.getQueryParameter("utm_medium");
        boolean buy = !BuyChannelBean.ORGANIC.equalsIgnoreCase(source);
        prefs(context).edit().putString("channel", source)
                .putString("group", TextUtils.isEmpty(medium) ? source : medium)
                .putInt("type", buy ? BuyChannelBean.TYPE_BUY : BuyChannelBean.TYPE_ORGANIC)
                .apply();
        notifyChannel(context.getApplicationContext());
    }

    private static void notifyChannel(Context context) {
        String channel = getBuyChannelBean(context).getBuyChannel();
        List<BuyChannelUpdateListener> listeners;
        synchronized (sListeners) {
            listeners = new ArrayList<>(sListeners);
        }
        for (BuyChannelUpdateListener listener : listeners) {
            listener.onBuyChannelUpdate(channel);
        }
        if (sParams != null && sParams.protocal19Handler != null) {
            sParams.protocal19Handler.uploadProtocal19();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
