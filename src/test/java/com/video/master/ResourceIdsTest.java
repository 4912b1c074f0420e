package com.video.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The view ids that aapt gives R.id must be the ones that code reads through ResourceIds. */
public class ResourceIdsTest {
    @Test
    public void pinnedIdsKeepTheirValues() throws Exception {
        String publicXml = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")),
                StandardCharsets.UTF_8);
        Matcher pinned = Pattern.compile("<public type=\"id\" name=\"(\\w+)\"").matcher(publicXml);
        int checked = 0;
        while (pinned.find()) {
            String name = pinned.group(1);
            assertEquals(name, ResourceIds.class.getField(name).getInt(null), R.id.class.getField(name).getInt(null));
            checked++;
        }
        assertTrue(checked > 1000);
    }
}
