package com.cs.bd.infoflow.sdk.core.data.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.cs.bd.infoflow.sdk.core.InfoPage;
import com.cs.bd.infoflow.sdk.core.config.AdSettings;
import com.cs.bd.infoflow.sdk.core.data.bean.InfoItem;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.util.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads one page's news from the news server (GET {base}news?channel=&lt;name&gt;&amp;action=&lt;n&gt;,
 * answer {"items":[...]}), keeps the last answer as the page's cache, and remembers when a request
 * last failed.
 */
public class InfoLoader {
    static final String PREFS = "infoflow_info_cache";
    /** A cache younger than this is good enough to show without asking the server. */
    static final long RECENT_MILLIS = TimeUnit.HOURS.toMillis(1);

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static OkHttpClient sClient;

    public final String name;
    private volatile InfoPage infoPage;

    public InfoLoader(String name) {
        this.name = name;
    }

    public void setInfoPage(InfoPage infoPage) {
        this.infoPage = infoPage;
    }

    public InfoPage getInfoPage() {
        return infoPage;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean hasCache(Context context) {
        return prefs(context).contains(name + "_items");
    }

    public boolean hasRecentCache(Context context) {
        return hasCache(context)
                && System.currentTimeMillis() - prefs(context).getLong(name + "_time", 0) < RECENT_MILLIS;
    }

    public long getLastFailTime(Context context) {
        return prefs(context).getLong(name + "_fail", 0);
    }

    /** The cached items, or an empty list. */
    public List<InfoItem> getCache(Context context) {
        try {
            return InfoItem.parseList(new JSONArray(prefs(context).getString(name + "_items", "[]")));
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    /**
     * Asks the server for the page's items.
     *
     * @param action why the load runs (0 cache warm-up, 2 automatic refresh, 3 user refresh, 4 load more)
     */
    public void load(Context context, final int action, final InfoCallback<InfoItem> callback) {
        final Context app = context.getApplicationContext();
        final String baseUrl = AdSettings.getInstance(app).getNewsBaseUrl();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<InfoItem> items = null;
                try {
                    items = request(baseUrl, action);
                } catch (Exception e) {
                    Logger.log("InfoLoader", "load: ", name, " failed ", e);
                }
                SharedPreferences.Editor editor = prefs(app).edit();
                if (items != null) {
                    JSONArray array = new JSONArray();
                    for (InfoItem item : items) {
                        array.put(toJson(item));
                    }
                    editor.putString(name + "_items", array.toString())
                            .putLong(name + "_time", System.currentTimeMillis());
                } else {
                    editor.putLong(name + "_fail", System.currentTimeMillis());
                }
                editor.apply();
                final boolean success = items != null;
                final List<InfoItem> result = success ? items : getCache(app);
                if (callback != null) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoadFinish(result, success, success);
                        }
                    });
                }
            }
        });
    }

    private List<InfoItem> request(String baseUrl, int action) throws Exception {
        HttpUrl base = HttpUrl.get(baseUrl);
        HttpUrl url = base.newBuilder().addPathSegment("news")
                .addQueryParameter("channel", name)
                .addQueryParameter("action", String.valueOf(action))
                .build();
        try (Response response = client().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return InfoItem.parseList(new JSONObject(response.body().string()).optJSONArray("items"));
        }
    }

    private static JSONObject toJson(InfoItem item) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", item.getId()).put("title", item.getTitle()).put("summary", item.getSummary())
                    .put("url", item.getUrl()).put("image", item.getImageUrl()).put("style", item.getStyle())
                    .put("featured", item.isFeatured()).put("read", item.isRead()).put("video", item.isVideo())
                    .put("ad", item.isAd());
        } catch (Exception ignore) {
            // put with a non-null key never fails
        }
        return json;
    }

    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }

    /** The page's key in records and settings: its channel name. */
    public String getKey() {
        return name;
    }

    public String getCategoryId() {
        return name;
    }

    public String getChannelId() {
        return name;
    }

    /** A cache recent enough to show without asking the server. */
    public boolean isCacheValid(Context context) {
        return hasRecentCache(context);
    }

    /** Whether a load is worth trying now: not within a minute of a failed one. */
    public boolean canLoad(Context context) {
        return System.currentTimeMillis() - getLastFailTime(context) > TimeUnit.MINUTES.toMillis(1);
    }

    /** Remembers when the page's items were last shown. */
    public void markShown(Context context) {
        prefs(context).edit().putLong(name + "_shown", System.currentTimeMillis()).apply();
    }

    /** The cached items, read off the main thread and handed back on it. */
    public void loadCache(Context context, final ResultCallback<List> callback) {
        final Context app = context.getApplicationContext();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final List<InfoItem> cache = getCache(app);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(cache);
                    }
                });
            }
        });
    }

    /** Where the page's records say its items came from: its channel. */
    public String getSource() {
        return name;
    }

    /** The loader of the news related to an item: its own channel, "related_" and the item's id. */
    public static InfoLoader of(InfoItem item) {
        return new InfoLoader("related_" + item.getId());
    }
}
