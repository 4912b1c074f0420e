package com.video.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import app.firebase.StringIds;

/**
 * The ids that aapt gives R must be the ones that code reads by number: view ids through ResourceIds,
 * strings through app.firebase.StringIds, and the raw video that HomeShowFragment plays by number.
 */
public class ResourceIdsTest {
    @Test
    public void pinnedIdsKeepTheirValues() throws Exception {
        String publicXml = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")),
                StandardCharsets.UTF_8);
        Matcher pinned = Pattern.compile("<public type=\"(\\w+)\" name=\"(\\w+)\"").matcher(publicXml);
        int checked = 0;
        while (pinned.find()) {
            if (pinned.group(1).equals("raw")) {
                continue;
            }
            boolean isId = pinned.group(1).equals("id");
            Class<?> table = isId ? ResourceIds.class : StringIds.class;
            Class<?> generated = isId ? R.id.class : R.string.class;
            String name = pinned.group(2);
            assertEquals(name, table.getField(name).getInt(null), generated.getField(name).getInt(null));
            checked++;
        }
        assertTrue(checked > 1000);
        assertEquals(2131755029, R.raw.home_age_camera_ent_show);
    }
}
