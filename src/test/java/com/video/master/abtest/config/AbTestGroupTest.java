/*
 * Parses one A/B group's JSON through AbTestGroup.parse with the ad-config parser. It checks the
 * two ids, that each config is kept in order, and that a group missing its filter_id and its
 * configs parses to null.
 */
package com.video.master.abtest.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.video.master.abtest.parser.AdConfigParser;
import com.video.master.remote.abtest.bean.AdConfigHolderBean;

import org.json.JSONObject;
import org.junit.Test;

/** An A/B answer's group, as the ad config (business 1031) reads it. */
public class AbTestGroupTest {

    @Test
    public void groupKeepsItsIdsAndEveryConfigAndAnIncompleteGroupIsDropped() throws Exception {
        JSONObject json = new JSONObject("{\"abtest_id\":12,\"filter_id\":34,\"cfgs\":["
                + "{\"ad_interval\":30,\"ad_switch\":\"1\",\"ad_ids\":\"1001,1002\"},{}]}");
        AbTestGroup<AdConfigHolderBean> group = AbTestGroup.parse(json, new AdConfigParser());
        assertEquals(12, group.getAbtestId());
        assertEquals(34, group.getFilterId());
        assertEquals(2, group.getCfgs().size());
        assertEquals(30, group.getCfgs().get(0).adConfig.getAdInterval());
        // ad_ids comes back through getVirtualId as the whole comma-separated string, unsplit.
        assertEquals("1001,1002", group.getCfgs().get(0).adConfig.getVirtualId());
        // The empty {} config is kept rather than dropped, and its missing ad_switch is read as
        // "".
        assertEquals("", group.getCfgs().get(1).adConfig.getAdSwitch());

        // This group has no filter_id and an empty cfgs array; parse returns null for it instead
        // of a group.
        assertNull(AbTestGroup.parse(new JSONObject("{\"abtest_id\":12,\"cfgs\":[]}"), new AdConfigParser()));
    }
}
