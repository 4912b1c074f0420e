package com.video.master.function.edit.text;

import static com.video.master.ad.view.ThemeRewardTest.runUntil;
import static com.video.master.function.edit.EditorTabs.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.function.edit.EditorTabs;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.edit.sticker.fragment.VideoTextEditFragment;
import com.video.master.function.edit.text.adapter.TextSelectAdapter;
import com.video.master.function.edit.text.bean.TextBean;
import com.video.master.function.edit.view.AdjustColorSelectorView;
import com.video.master.function.home.HomeScreens;
import com.video.master.utils.DensityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The text tab: a text is added, typed (an empty one refused), given two styles from the font grid in turn and a colour,
 * the panel's keyboard, colour tab, colour and confirm each tapped as a finger does.
 */
@RunWith(RobolectricTestRunner.class)
public class TextPanelTest {

    private static void type(VideoEditActivity editor, String text) throws InterruptedException {
        // a second before each tap, as the panel drops taps that come too fast
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog before = ShadowDialog.getLatestDialog();
        HomeScreens.tap(editor.findViewById(R.id.edit_text_keyboard));
        runUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(android.R.id.edit)).setText(text);
        HomeScreens.tap(input.findViewById(R.id.text_edit_confirm_img));
        runUntil(() -> !input.isShowing());
    }

    private static void pick(RecyclerView fonts, int position) throws InterruptedException {
        // a second before each tap, as the panel drops taps that come too fast
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        runUntil(() -> fonts.findViewHolderForAdapterPosition(position) != null);
        fonts.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The editor's text tab: a text added with the button, its panel shown. */
    private static VideoTextEditFragment addText(VideoEditActivity editor) throws InterruptedException {
        runUntil(() -> shown(editor, R.id.addTextButton) && editor.findViewById(R.id.addTextButton).getWidth() > 0);
        HomeScreens.tap(editor.findViewById(R.id.addTextButton));
        runUntil(() -> shown(editor, R.id.edit_text_keyboard) && editor.findViewById(R.id.edit_text_keyboard).getWidth() > 0);
        return (VideoTextEditFragment) editor.getSupportFragmentManager().findFragmentByTag(VideoTextEditFragment.class.getName());
    }

    /** The panel's colour tab, then its style tab at a place (0 colour, 1 stroke, 2 background, 3 shadow, 4 alignment, 5 opacity). */
    private static void openStyle(VideoEditActivity editor, int tab) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        if (!shown(editor, R.id.editor_tabs)) {
            HomeScreens.tap(editor.findViewById(R.id.edit_text_panel_color));
        }
        // the tab row's scroll, which the screen's next drawn frame ends, is never drawn here and would take the touch
        ((ViewGroup) editor.findViewById(R.id.editor_tabs)).getChildAt(tab).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void aTextIsAddedTypedStyledAndColoured() throws Exception {
        ActivityController<VideoEditActivity> controller = EditorTabs.openFromAlbumOn(EditorTabs.TEXT);
        VideoEditActivity editor = controller.get();
        // a finger on the panel's controls reaches them (the tab's row lies over the tab bar, not over the panel)
        VideoTextEditFragment texts = addText(editor);
        assertEquals(1, texts.getTextStickerCount());
        TextBean text = texts.getWidget().getTextBean();

        type(editor, "Hello");
        assertEquals("Hello", text.getText());
        type(editor, "   ");
        assertEquals("Hello", text.getText());

        // two styles of the font grid picked in turn: the text on the video takes each one's font, and its colour
        // turns for contrast (white text to title2 turns black, black text to subtitle2 white); the last one is marked
        RecyclerView fonts = editor.findViewById(R.id.edit_text_recyclerview);
        TextView shown = (TextView) texts.getWidget().getContentView();
        pick(fonts, 1);
        assertEquals("DejaVuSans-Bold.ttf", shadowOf(shown.getTypeface()).getFontDescription().getFamilyName());
        assertEquals(Color.BLACK, shown.getCurrentTextColor());
        pick(fonts, 2);
        assertEquals("DejaVuSans-ExtraLight.ttf", shadowOf(shown.getTypeface()).getFontDescription().getFamilyName());
        assertEquals(Color.WHITE, shown.getCurrentTextColor());
        int marked = ContextCompat.getColor(editor, R.color.video_edit_tool_text_select_color);
        assertEquals(marked, ((TextSelectAdapter) fonts.getAdapter()).getItem(2).getTextColors()[0]);

        // the colour tab's first editor is the text colour: a tap on its third colour
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        HomeScreens.tap(editor.findViewById(R.id.edit_text_panel_color));
        runUntil(() -> shown(editor, R.id.color_selector) && editor.findViewById(R.id.color_selector).getWidth() > 0);
        View colours = editor.findViewById(R.id.color_selector);
        Rect at = HomeScreens.place(colours);
        float x = at.left + DensityUtils.dp2px(editor, 28) * 2.5f;
        long now = SystemClock.uptimeMillis();
        colours.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, at.top + 10, 0));
        colours.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, at.top + 10, 0));
        assertEquals(AdjustColorSelectorView.COLOR_PALETTE[2], text.getTextColors()[0]);

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        HomeScreens.tap(editor.findViewById(R.id.edit_text_panel_confirm));
        runUntil(() -> !shown(editor, R.id.edit_text_keyboard));
        assertEquals("Hello", texts.getWidget().getTextBean().getText());
        controller.pause().stop().destroy();
    }

    @Test
    public void openingTheStyleTabsKeepsTheTextsShadowStrokeAndOpacity() throws Exception {
        ActivityController<VideoEditActivity> controller = EditorTabs.openFromAlbumOn(EditorTabs.TEXT);
        VideoEditActivity editor = controller.get();
        VideoTextEditFragment texts = addText(editor);
        // a text with a style of its own (subtitle2's shadow of 8, a stroke, half opacity), shown so
        TextBean text = texts.getWidget().getTextBean();
        text.setShadowRadius(8);
        text.setStrokeWidth(20.3f);
        text.setAlpha(0.5f);
        texts.getWidget().setTextBean(text);
        TextView shown = (TextView) texts.getWidget().getContentView();

        // the stroke, shadow and opacity tabs opened, nothing moved: the text keeps its style, on the video too
        openStyle(editor, 1);
        openStyle(editor, 3);
        openStyle(editor, 5);
        assertEquals(8f, text.getShadowRadius(), 0f);
        assertEquals(20.3f, text.getStrokeWidth(), 0f);
        assertEquals(0.5f, text.getAlpha(), 0f);
        assertEquals(8f, shown.getShadowRadius(), 0f);
        assertEquals(0.5f, shown.getAlpha(), 0f);
        controller.pause().stop().destroy();
    }

    @Test
    public void aTextAlignedLeftStaysLeftWhenTypedAgain() throws Exception {
        ActivityController<VideoEditActivity> controller = EditorTabs.openFromAlbumOn(EditorTabs.TEXT);
        VideoEditActivity editor = controller.get();
        VideoTextEditFragment texts = addText(editor);
        TextView shown = (TextView) texts.getWidget().getContentView();
        openStyle(editor, 4);
        HomeScreens.tap(editor.findViewById(R.id.horizon_align_left));
        int left = Gravity.START | Gravity.CENTER_VERTICAL;
        assertEquals(left, shown.getGravity());

        // new words typed: the text on the video (which the export draws) stays aligned left
        type(editor, "Hello\nthere");
        assertEquals("Hello\nthere", shown.getText().toString());
        assertEquals(left, shown.getGravity());
        assertEquals(left, texts.getWidget().getTextBean().getGravity());
        controller.pause().stop().destroy();
    }
}
