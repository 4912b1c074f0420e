/*
 * Robolectric tests that open the VIP tour and the advanced preview on a prepared device, then
 * check what they show and where their buttons lead. Each test first prepares the device through
 * HomeScreens, either with device() directly or with home(), which calls it. It then opens the
 * screen with HomeScreens.open, which pauses the Choreographer and idles the main looper for a
 * second, so the screen's setup work has run before any view is read. A button's effect is checked
 * by the next activity the screen started, taken from its Robolectric shadow, or by the screen
 * finishing.
 */
package com.video.master.function.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.video.master.R;
import com.video.master.function.advance.main.FunctionAdvanceActivity;
import com.video.master.function.home.HomeScreens;
import com.video.master.function.home.home2.HomeFunction2Activity;
import com.video.master.subscribe.ui.home.SubscribeBusinessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.droidsonroids.gif.GifDrawable;

/** The VIP tour and the advanced preview, as home opens them on the day of install. */
@RunWith(RobolectricTestRunner.class)
public class VipTourTest {
    /**
     * The application of the running test, used as the context for the screens' intents and to
     * read string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theTourShowsItsEffectsAndItsButtonsGoToThePaywallAndBack() throws Exception {
        HomeScreens.device();
        // device() must come first, so that the install time, free space, Android id and manifest
        // providers are in place before the tour's setup runs.
        VipIntroduce tour = HomeScreens.open(VipIntroduce.class, VipIntroduce.Companion.createIntent(app, 1)).get();
        // the glitch section's bundled GIFs, at their own size
        GifDrawable glitch = (GifDrawable) ((ImageView) tour.findViewById(R.id.vipGlitchGlitch)).getDrawable();
        // The width is read from the decoded frame's bitmap, not from the ImageView's bounds, so
        // it checks the GIF at its own pixel size rather than as the view scales it.
        assertEquals(48, glitch.getCurrentFrame().getWidth());

        tour.findViewById(R.id.bottom_layout).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so this is the one that
        // the click just started; if the click started nothing it is null.
        Intent paywall = shadowOf(tour).getNextStartedActivity();
        assertEquals(SubscribeBusinessActivity.class.getName(), paywall.getComponent().getClassName());
        // Back starts no other screen; isFinishing turns true as soon as the tour calls finish().
        tour.findViewById(R.id.vip_back_btn).performClick();
        assertTrue(tour.isFinishing());
    }

    /** Home's Free VIP card opens the tour, whose title stands whole beside the back button; back leaves. */
    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void theTourFromHomeShowsItsTitleBesideTheBackButtonAndBackLeaves() throws Exception {
        HomeFunction2Activity home = HomeScreens.home().get();
        // tap sends touch events to the card's middle, so a view lying over the card would take
        // the tap instead, and no tour intent would be queued.
        HomeScreens.tap(home.findViewById(R.id.cardViewVip));
        VipIntroduce tour = HomeScreens.open(VipIntroduce.class, shadowOf(home).getNextStartedActivity()).get();
        TextView title = tour.findViewById(R.id.vip_top_title1);
        View back = tour.findViewById(R.id.vip_back_btn);
        assertEquals("Free VIP", title.getText().toString());
        // One line whose drawn width fits inside the view means the title on this 360dp-wide
        // screen is neither wrapped nor cut.
        assertEquals(1, title.getLineCount());
        assertTrue(title.getLayout().getLineWidth(0) <= title.getWidth());
        // Both rectangles are window positions; Rect.intersects needs a shared interior, so a
        // title that only touches the button's edge still passes.
        assertFalse(Rect.intersects(HomeScreens.place(title), HomeScreens.place(back)));

        HomeScreens.tap(back);
        assertTrue(tour.isFinishing());
    }

    @Test
    public void theAdvancedPreviewShowsTheComingGlitchesAndItsBackButtonCloses() throws Exception {
        HomeScreens.device();
        FunctionAdvanceActivity preview = HomeScreens.open(FunctionAdvanceActivity.class,
                FunctionAdvanceActivity.Companion.createIntent(app, 1)).get();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.glitchLayout).getVisibility());
        // The VHS preview must be decoded as an animated GifDrawable, not as a still bitmap.
        assertTrue(((ImageView) preview.findViewById(R.id.advanceGlitchVHS)).getDrawable() instanceof GifDrawable);
        View glitch = preview.findViewById(R.id.glitchLayout);
        // The expected title is read from resources, so the check follows the string the app ships
        // rather than a fixed word.
        assertEquals(app.getString(R.string.function_advance_retro_glitch),
                ((android.widget.TextView) glitch.findViewById(R.id.advanceGlitchTitle2)).getText().toString());

        preview.findViewById(R.id.advanceback).performClick();
        assertTrue(preview.isFinishing());
    }
}
