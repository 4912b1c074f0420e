/*
 * Contract for turning one JSON config entry into an item, with a reported type number.
 */
package com.video.master.abtest.config;

import org.json.JSONObject;

public interface AbTestParser<T extends AbTestItem> {
    int getType();

    T parse(JSONObject jsonObject);
}
