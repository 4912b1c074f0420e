package com.video.master.function.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.video.master.R;
import com.video.master.function.advance.main.FunctionAdvanceActivity;
import com.video.master.function.home.HomeScreens;
import com.video.master.subscribe.ui.home.SubscribeBusinessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.droidsonroids.gif.GifDrawable;

/** The VIP tour and the advanced preview, as home opens them on the day of install. */
@RunWith(RobolectricTestRunner.class)
public class VipTourTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theTourShowsItsEffectsAndItsButtonsGoToThePaywallAndBack() throws Exception {
        HomeScreens.device();
        VipIntroduce tour = HomeScreens.open(VipIntroduce.class, VipIntroduce.Companion.createIntent(app, 1)).get();
        // the glitch section's bundled GIFs, at their own size
        GifDrawable glitch = (GifDrawable) ((ImageView) tour.findViewById(R.id.vipGlitchGlitch)).getDrawable();
        assertEquals(48, glitch.getCurrentFrame().getWidth());

        tour.findViewById(R.id.bottom_layout).performClick();
        Intent paywall = shadowOf(tour).getNextStartedActivity();
        assertEquals(SubscribeBusinessActivity.class.getName(), paywall.getComponent().getClassName());
        tour.findViewById(R.id.vip_back_btn).performClick();
        assertTrue(tour.isFinishing());
    }

    @Test
    public void theAdvancedPreviewShowsTheComingGlitchesAndItsBackButtonCloses() throws Exception {
        HomeScreens.device();
        FunctionAdvanceActivity preview = HomeScreens.open(FunctionAdvanceActivity.class,
                FunctionAdvanceActivity.Companion.createIntent(app, 1)).get();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.glitchLayout).getVisibility());
        assertTrue(((ImageView) preview.findViewById(R.id.advanceGlitchVHS)).getDrawable() instanceof GifDrawable);
        View glitch = preview.findViewById(R.id.glitchLayout);
        assertEquals(app.getString(R.string.function_advance_retro_glitch),
                ((android.widget.TextView) glitch.findViewById(R.id.advanceGlitchTitle2)).getText().toString());

        preview.findViewById(R.id.advanceback).performClick();
        assertTrue(preview.isFinishing());
    }
}
