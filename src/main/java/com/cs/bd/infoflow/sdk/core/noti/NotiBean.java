/*
 * Converts one notification between JSON text and its four fields. parse reads each key with an
 * opt getter, so a missing key gives 0 or "" instead of an error; only null or malformed text
 * throws. toString writes the same four keys back, so parsing its output gives the same fields
 * again.
 */
package com.cs.bd.infoflow.sdk.core.noti;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One scheduled info-flow notification, carried between the services and the click receiver as
 * JSON: {"type":int,"title":"","content":"","extra":""}.
 */
public class NotiBean {
    private int type;
    private String title = "";
    private String content = "";
    private String extra = "";

    /**
     * A null input throws the same exception as malformed JSON, so callers need only one catch for
     * both.
     */
    public static NotiBean parse(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("no notification data");
        }
        JSONObject object = new JSONObject(json);
        NotiBean bean = new NotiBean();
        // optInt also turns a numeric string such as "3" into 3, and falls back to 0 when the
        // value is missing or not a number.
        bean.type = object.optInt("type");
        bean.title = object.optString("title");
        bean.content = object.optString("content");
        bean.extra = object.optString("extra");
        return bean;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            // The chain stops at the first put that throws; with fixed keys none is expected to.
            object.put("type", type).put("title", title).put("content", content).put("extra", extra);
        } catch (JSONException e) {
            // put with a non-null key never fails
        }
        return object.toString();
    }
}
