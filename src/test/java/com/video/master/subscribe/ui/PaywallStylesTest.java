/*
 * Builds SubscribeBusinessActivity once per paywall style. assertStyle copies the current style
 * config, sets the plan number and the advance options, and checks which fragment fills the page
 * and which one fills the plan panel. It then checks that the choice controls are shown, that
 * tapping buy opens a SubscribeFailDialog with the user unpaid, and that tapping close adds the
 * SubExitDialog. A second test opens the exit dialog, checks that its nine feature cells lay out
 * with no overlap, and checks that its buttons fail to buy and go home. shown and noIdNames are
 * public static for other tests, and shown returns its view so it can be passed straight to tap.
 */
package com.video.master.subscribe.ui;

import static com.video.master.function.home.HomeScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.video.master.R;
import com.video.master.function.home.HomeScreens;
import com.video.master.function.home.home2.HomeFunction2Activity;
import com.video.master.remote.abtest.bean.SubscribeStyleCfgBean;
import com.video.master.subscribe.PayManager;
import com.video.master.subscribe.SubscribeStyleManager;
import com.video.master.subscribe.data.SubscribeEntrance;
import com.video.master.subscribe.ui.home.SubscribeBusinessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Each style that the A/B config may give the launcher paywall builds its page and plan panel, shows
 * its close and buy controls with a size and a word, and a finger's tap on buy fails under the
 * billing stand-in (the user stays unpaid) while one on close offers the exit deal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class PaywallStylesTest {

    /** A device's Android id, which the paywall's statistics read (Robolectric reports none). */
    @Before
    public void device() {
        // Runs before each test, so every paywall built here reads the same id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @Test
    public void eachStyleShowsItsPageAndPlansAndItsBuyAndCloseControlsWork() {
        // Choice sets for assertStyle; every id in a set must be shown on that style's page.
        int[] monthAndYear = {R.id.monthButton, R.id.yearButton};
        int[] trial = {R.id.round_layout_11};
        int[] trial26 = {R.id.fl_free_trial};
        // Arguments are: style number, advance page, expected page fragment, expected plan panel
        // (null when the page has none), close id, buy id, then choice ids.
        assertStyle(0, false, "SubscribeChannelFragment2", "BottomPlan11Fragment", R.id.closeLayout, R.id.continueButton, monthAndYear);
        assertStyle(3, false, "ThanksGivingFragment", null, R.id.buttonClose, R.id.subGiftFree, R.id.subGiftPay);
        assertStyle(6, false, "SubscribeFragment6", null, R.id.buttonClose, R.id.subFree);
        assertStyle(7, false, "SubscribeChannelFragment", "BottomPlan7Fragment", R.id.closeLayout, R.id.subPay4);
        assertStyle(8, false, "SubscribeChannelFragment", "BottomPlan8Fragment", R.id.closeLayout, R.id.subPay5);
        assertStyle(9, false, "SubscribeChannelFragment", "BottomPlan9Fragment", R.id.closeLayout, R.id.continueButton, monthAndYear);
        assertStyle(11, false, "SubscribeChannelFragment", "BottomPlan11Fragment", R.id.closeLayout, R.id.continueButton, monthAndYear);
        assertStyle(15, false, "SubscribeChannelFragment2", "BottomPlan15Fragment", R.id.closeLayout, R.id.continueButton, monthAndYear);
        assertStyle(17, false, "SubscribeChannelFragment2", "BottomPlan11Fragment", R.id.closeLayout, R.id.continueButton, monthAndYear);
        assertStyle(20, false, "SubscribeChannelFragment2", "BottomPlan16Fragment", R.id.closeLayout, R.id.monthButton, trial);
        assertStyle(22, false, "SubscribeChannelFragment", "BottomPlan16Fragment", R.id.closeLayout, R.id.monthButton, trial);
        assertStyle(25, false, "SubscribeChannelFragment2", "BottomPlan25Fragment", R.id.closeLayout, R.id.continueButton, monthAndYear);
        assertStyle(26, false, "SubscribeStyle26Fragment", null, R.id.view_close, R.id.fl_pay_button, trial26);
        assertStyle(28, false, "SubscribeStyle28Fragment", null, R.id.view_close, R.id.fl_pay_button, trial26);
        // the advanced page's continue leads on to style 28's page
        assertStyle(28, true, "SubscribeAdvancedFragment", null, 0, R.id.btn_continue);
    }

    /**
     * The exit deal that closing the launch paywall offers: each feature shows its icon, its word on
     * one line and its tick, none on another; its buy fails under the billing stand-in and its close
     * leaves the paywall for home.
     */
    @Test
    public void theExitDealShowsEachFeatureWholeAndItsButtonsBuyAndGoHome() {
        SubscribeBusinessActivity paywall = Robolectric.buildActivity(SubscribeBusinessActivity.class,
                new Intent().putExtra("entrance", SubscribeEntrance.LAUNCHER)).setup().get();
        // Five seconds of main-looper time let the intro finish and the close control appear
        // before the tap.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        tap(shown(paywall.findViewById(R.id.closeLayout)));
        // Closing adds the exit deal as a DialogFragment tagged SubExitDialog; its own view is
        // searched, not the paywall's.
        View exit = ((DialogFragment) paywall.getSupportFragmentManager().findFragmentByTag("SubExitDialog")).requireView();
        int[] tabs = {R.id.specTab1, R.id.specTab2, R.id.specTab3, R.id.specTab4, R.id.specTab5, R.id.specTab6,
                R.id.specTab7, R.id.specTab8, R.id.specTab9};
        // Holds the place of every icon, word and tick seen so far, so each new one is compared
        // with all earlier ones across cells: nine cells give 27 rectangles and 351 pair checks.
        List<Rect> pieces = new ArrayList<>();
        for (int tab : tabs) {
            View cell = exit.findViewById(tab);
            TextView word = cell.findViewById(R.id.specText);
            // The message is the word itself, so a failing one-line check names the feature that
            // wrapped.
            assertEquals(word.getText().toString(), 1, word.getLineCount());
            for (View piece : new View[]{shown(cell.findViewById(R.id.specIcon)), shown(word), shown(cell.findViewById(R.id.specTickIcon))}) {
                Rect place = HomeScreens.place(piece);
                for (Rect other : pieces) {
                    assertFalse(word.getText() + " " + place + " on " + other, Rect.intersects(place, other));
                }
                pieces.add(place);
            }
        }

        tap(shown(exit.findViewById(R.id.buttonFreeTrial)));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SubscribeFailDialog);
        assertFalse(PayManager.isPurchased());
        // Dismissed before the close tap, so the latest dialog is gone and the exit deal's close
        // is reached.
        ShadowDialog.getLatestDialog().dismiss();
        tap(shown(exit.findViewById(R.id.buttonClose)));
        assertTrue(paywall.isFinishing());
        // The same close both finishes the paywall and starts HomeFunction2Activity.
        assertEquals(HomeFunction2Activity.class.getName(), shadowOf(paywall).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertStyle(int plan, boolean advance, String page, String plans, int close, int buy, int... choices) {
        // The edited bean reaches the page only through the key_input_cfg_bean extra below.
        SubscribeStyleCfgBean style = new SubscribeStyleCfgBean().copyFrom(SubscribeStyleManager.INSTANCE.getStyleConfig());
        style.setPlan(plan);
        style.setAdvanceSwitch("1");
        // The same SKU whose name-derived price SkuDetailsCacheManagerTest checks.
        style.setAdvanceProduct("12mon_3trial_5.99_69.99");
        // Applied after setPlan, so the text defaults are chosen with the tested plan already set.
        SubscribeStyleManager.INSTANCE.applyTextDefaults(style);
        Intent intent = new Intent().putExtra("entrance", SubscribeEntrance.LAUNCHER)
                .putExtra("key_input_cfg_bean", style).putExtra("key_contains_advance_page", advance);
        ActivityController<SubscribeBusinessActivity> controller =
                Robolectric.buildActivity(SubscribeBusinessActivity.class, intent).setup();
        SubscribeBusinessActivity paywall = controller.get();
        FragmentManager fragments = paywall.getSupportFragmentManager();
        // the launch intro fades in, and the close control shows once its delay has passed
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The message names the style, so a failing row of the table above is identified.
        assertEquals("style " + plan, page, name(fragments.findFragmentById(R.id.subFragmentContainer)));
        if (plans != null) {
            assertEquals("style " + plan, plans, name(fragments.findFragmentById(R.id.subFragmentContainer)
                    .getChildFragmentManager().findFragmentById(R.id.bottomFrameLayout)));
        }
        // On the advance page, buy is its continue button: after it the page must be style 28's,
        // and the remaining checks use style 28's close, pay and free-trial ids, so the caller's
        // close of 0 is never used.
        if (advance) {
            tap(shown(paywall.findViewById(buy)));
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertEquals("SubscribeStyle28Fragment", name(fragments.findFragmentById(R.id.subFragmentContainer)));
            close = R.id.view_close;
            buy = R.id.fl_pay_button;
            choices = new int[]{R.id.fl_free_trial};
        }
        // Walks the whole decor view, so any visible TextView still showing its id name fails.
        noIdNames(paywall.getWindow().getDecorView());
        for (int choice : choices) {
            shown(paywall.findViewById(choice));
        }

        // Comparing the latest dialog before and after the tap shows the fail dialog is new, not
        // one left over from an earlier style.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(shown(paywall.findViewById(buy)));
        Dialog failed = ShadowDialog.getLatestDialog();
        assertNotEquals("style " + plan + " buys", before, failed);
        assertTrue("style " + plan, failed instanceof SubscribeFailDialog);
        assertFalse(PayManager.isPurchased());
        // Dismissed so the next style's before-and-after comparison starts clean.
        failed.dismiss();

        tap(shown(paywall.findViewById(close)));
        assertNotNull("style " + plan + " closes", fragments.findFragmentByTag("SubExitDialog"));
        // Each paywall is taken down before the next style is built.
        controller.pause().stop().destroy();
    }

    /** The control is on screen with a size and a word or an icon; returned for a tap. */
    public static View shown(View control) {
        // getResourceEntryName throws for a view with no id, so every control passed here must
        // have one.
        String id = control.getResources().getResourceEntryName(control.getId());
        assertTrue(id + " " + control.isShown() + " " + control.getWidth() + "x" + control.getHeight(), control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
        // An ImageView counts as an icon when it has a drawable; any other view that is not a
        // group counts when it has a background; groups must contain a word.
        boolean icon = control instanceof ImageView ? ((ImageView) control).getDrawable() != null
                : !(control instanceof ViewGroup) && control.getBackground() != null;
        assertTrue(id + " has no word or icon", icon || worded(control));
        return control;
    }

    /** No text on the screen reads as its view's id name. */
    public static void noIdNames(View view) {
        // Hidden subtrees are skipped, as their text is not on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only views with an id are compared, since NO_ID has no entry name.
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            assertNotEquals(view.getResources().getResourceEntryName(view.getId()), ((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                noIdNames(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static boolean worded(View view) {
        // A shown TextView with text counts unless that text equals its id name; a view with id
        // continueButton reading continueButton is not worded, while one with no id counts with
        // any text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.isShown()) {
            String text = ((TextView) view).getText().toString();
            return view.getId() == View.NO_ID || !text.equals(view.getResources().getResourceEntryName(view.getId()));
        }
        // A group is worded if any descendant is, searched depth first and stopping at the first
        // match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (worded(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String name(Fragment fragment) {
        // Null when no fragment sits in the container, which then fails the comparison with the
        // expected name.
        return fragment == null ? null : fragment.getClass().getSimpleName();
    }
}
