package com.cs.bd.infoflow.sdk.core.data.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One news item of a page, as the news server sends it. */
public class InfoItem {
    /** The row styles a page shows: a plain row, a big header, a small header, an extra row. */
    public static final int STYLE_CONTENT = 0;
    public static final int STYLE_HEADER = 1;
    public static final int STYLE_HEADER2 = 2;
    public static final int STYLE_EXTRA = 3;

    private String id;
    private String title;
    private String summary;
    private String url;
    private String imageUrl;
    private int style;
    private boolean featured;
    private boolean read;
    private boolean video;
    private boolean ad;

    public static InfoItem parse(JSONObject json) {
        InfoItem item = new InfoItem();
        item.id = json.optString("id");
        item.title = json.optString("title");
        item.summary = json.optString("summary");
        item.url = json.optString("url");
        item.imageUrl = json.optString("image");
        item.style = json.optInt("style", STYLE_CONTENT);
        item.featured = json.optBoolean("featured");
        item.read = json.optBoolean("read");
        item.video = json.optBoolean("video");
        item.ad = json.optBoolean("ad");
        return item;
    }

    /** The items of a list answer; items without an id are left out. */
    public static List<InfoItem> parseList(JSONArray array) {
        List<InfoItem> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null && json.optString("id").length() > 0) {
                items.add(parse(json));
            }
        }
        return items;
    }

    public String getId() {
        return id;
    }

    /** A promoted (paid) item: its clicks are recorded. Ad items are. */
    public boolean isPromoted() {
        return isAd();
    }

    public boolean isReportable() {
        return isPromoted();
    }

    /** A video item's detail page counts its ads under the video ad type. */
    public boolean usesAltAdType() {
        return isVideo();
    }

    /** The key that exposure records name the item by: its id. */
    public String getAdKey() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getStyle() {
        return style;
    }

    public boolean isFeatured() {
        return featured;
    }

    /** Whether the user has opened the item already. */
    public boolean isRead() {
        return read;
    }

    public boolean isVideo() {
        return video;
    }

    /** Whether the server placed the item as an advert. */
    public boolean isAd() {
        return ad;
    }
}
