/*
 * Checks that ImageCacheManager.trim removes files from a folder, oldest modified first, until the
 * total size fits the given limit.
 */
package com.video.master.image.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCacheManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * setLastModified returns false when it fails, and the order of removal depends on these
     * times, so that result is asserted.
     */
    private File file(String name, int bytes, long modified) throws IOException {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        assertTrue(file.setLastModified(modified));
        return file;
    }

    @Test
    public void trimRemovesOldestFilesUntilTheRestFits() throws IOException {
        File oldest = file("a", 400, 1_000_000L);
        File middle = file("b", 400, 2_000_000L);
        File newest = file("c", 400, 3_000_000L);

        // The three files total 1200 bytes. Removing the oldest leaves 800, which is within the
        // 800 limit, so trimming stops and the other two stay.
        ImageCacheManager.trim(folder.getRoot(), 800);

        assertFalse(oldest.exists());
        assertTrue(middle.exists());
        assertTrue(newest.exists());
    }
}
