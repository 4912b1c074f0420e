/*
 * Checks that LocalBeanLoader's sticker beans point at image files on disk, ordered by category at
 * the indices where VideoStickerDataManager splits them, and keep the same paths on a second load.
 * It also checks that loadTextBeans gives styles with sample text, and that createBean followed by
 * initBean sets a bean's text and colour.
 */
package com.video.master.function.edit.data2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.video.master.function.edit.text.bean.TextBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalBeanLoaderTest {

    /** VideoStickerDataManager splits the list at 28 and 252: thug life, emoji, then social. */
    @Test
    public void stickersComeInTheCategoryOrderWithImagesOnDisk() {
        Application app = RuntimeEnvironment.getApplication();
        List<TextBean> stickers = new LocalBeanLoader(app).loadData();

        // More than 252 items, so index 252 (the first social sticker) exists; the pairs 27/28 and
        // 251/252 sit on either side of each category boundary.
        assertTrue(stickers.size() > 252);
        assertEquals("thug_life", stickers.get(27).getType());
        assertEquals("emoji", stickers.get(28).getType());
        assertEquals("emoji", stickers.get(251).getType());
        assertEquals("social", stickers.get(252).getType());
        for (TextBean bean : stickers) {
            File file = new File(bean.getFilePath());
            assertTrue(bean.getFilePath(), file.isFile());
            // Each bean's image URL equals its local file path.
            assertEquals(bean.getFilePath(), bean.getImageUrl());
        }
        // Decoding the first file checks that it holds a readable image, not just that a file
        // exists.
        assertNotNull(BitmapFactory.decodeFile(stickers.get(0).getFilePath()));

        // A second load finds the copied files and gives the same paths.
        assertEquals(stickers.get(5).getFilePath(), new LocalBeanLoader(app).loadData().get(5).getFilePath());
    }

    @Test
    public void textStylesCarryTheirSampleTextAndTakeANewColour() {
        Application app = RuntimeEnvironment.getApplication();
        LocalBeanLoader loader = new LocalBeanLoader(app);
        List<TextBean> styles = loader.loadTextBeans();

        assertFalse(styles.isEmpty());
        for (TextBean style : styles) {
            assertFalse(style.getText().isEmpty());
        }
        assertEquals(Color.parseColor("#FFD600"), styles.get(1).getTextColors()[0]);

        TextBean bean = loader.createBean();
        // A colour resource id goes in and the resolved colour Color.BLACK comes out, so initBean
        // resolves the id rather than storing it.
        loader.initBean(bean, "hello", android.R.color.black);
        assertEquals("hello", bean.getText());
        assertEquals(Color.BLACK, bean.getTextColors()[0]);
    }
}
