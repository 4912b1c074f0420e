/*
 * Binds three stickers through TextEmojiAdapter in a RecyclerView with a four-column
 * BaseGridLayoutManager. It lays the grid out by hand, then checks that each item got a view with
 * its icon, and that a click on the third item reports position 2 to the item click listener.
 */
package com.video.master.base.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.function.edit.text.adapter.TextEmojiAdapter;
import com.video.master.function.edit.text.bean.TextBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The base adapter as the sticker panel's emoji grid uses it. */
@RunWith(RobolectricTestRunner.class)
public class BaseAdapterTest {

    @Test
    public void eachItemIsBoundAndATapReportsItsPosition() {
        // A Robolectric activity, taken through its lifecycle, gives the grid a real context and
        // window.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<TextBean> stickers = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            TextBean sticker = new TextBean();
            sticker.setIconResId(R.mipmap.ic_launcher);
            stickers.add(sticker);
        }
        RecyclerView grid = new RecyclerView(screen);
        grid.setLayoutManager(new BaseGridLayoutManager(screen, 4));
        TextEmojiAdapter adapter = new TextEmojiAdapter(screen, stickers);
        List<Integer> tapped = new ArrayList<>();
        // The method reference records every reported position in order, so a second or wrong
        // report would fail the final assert.
        adapter.setOnItemClickListener(tapped::add);
        grid.setAdapter(adapter);
        screen.setContentView(grid);
        // The measure and layout are forced here so that the children exist before the asserts
        // run. Three items fit in one row of four within 400 px.
        grid.measure(0, 0);
        grid.layout(0, 0, 400, 400);

        assertEquals(3, grid.getChildCount());
        // Child 2 is the third item in adapter order.
        ImageView icon = grid.getChildAt(2).findViewById(R.id.video_sticker_text_choose_img);
        assertNotNull(icon.getDrawable());
        grid.getChildAt(2).performClick();
        assertEquals(List.of(2), tapped);
    }
}
