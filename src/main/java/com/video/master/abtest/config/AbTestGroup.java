/*
 * Holds one A/B test group read from JSON: its test id, its filter id and the config items that a
 * supplied parser builds from each entry of the cfgs array.
 */
package com.video.master.abtest.config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbTestGroup<T extends AbTestItem> {

    private int abtestId;
    private int filterId;
    private final List<T> cfgs = new ArrayList<>();

    /**
     * Fails as a whole and returns null if abtest_id, filter_id or cfgs is missing or mistyped,
     * since getInt and getJSONArray throw and both catch blocks fall through to the final return.
     */
    public static AbTestGroup parse(JSONObject jsonObject, AbTestParser parser) {
        AbTestGroup<AbTestItem> group = new AbTestGroup<>();
        try {
            group.setAbtestId(jsonObject.getInt("abtest_id"));
            group.setFilterId(jsonObject.getInt("filter_id"));

            JSONArray cfgs = jsonObject.getJSONArray("cfgs");
            if (cfgs != null) {
                int length = cfgs.length();
                for (int i = 0; i < length; i++) {
                    AbTestItem item = parser.parse(cfgs.getJSONObject(i));
                    // Entries the parser rejects by returning null are dropped, so a group may
                    // hold fewer items than cfgs has entries, or none.
                    if (item != null) {
                        group.getCfgs().add(item);
                    }
                }
            }
            return group;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getAbtestId() {
        return abtestId;
    }

    public List<T> getCfgs() {
        return cfgs;
    }

    public int getFilterId() {
        return filterId;
    }

    public void setAbtestId(int abtestId) {
        this.abtestId = abtestId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }
}
