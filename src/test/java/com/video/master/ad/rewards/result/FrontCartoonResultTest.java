package com.video.master.ad.rewards.result;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.ads.AdSdkInit;

import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.google.android.gms.ads.StubAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.video.master.R;
import com.video.master.ad.rewards.guide.FrontCartoonFragment;
import com.video.master.application.AdRouteBridge;
import com.video.master.function.template.editpage.TemplateEditActivity;
import com.video.master.function.template.entity.TemplateConst;
import com.video.master.function.template.entity.TemplateListData;
import com.video.master.reward.unlock.OpenAdModules;
import com.video.master.utils.JsonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/** The cartoon result screen, as a collected front template opens it: a locked style unlocks only with a reward ad. */
@RunWith(RobolectricTestRunner.class)
public class FrontCartoonResultTest {

    @After
    public void tearDown() {
        AdSdkApi.clearModules();
        StubAds.clear();
        AdSdkInit.init(RuntimeEnvironment.getApplication(), AdRouteBridge.INSTANCE);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLockedStyleIsChosenOnlyAfterARewardAdShownToItsEnd() {
        AdSdkInit.init(RuntimeEnvironment.getApplication(), OpenAdModules.INSTANCE);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        TemplateListData data = (TemplateListData) JsonUtils.fromJson(TemplateConst.INSTANCE.getFrontTemplateArr()[0], TemplateListData.class);
        ArrayList<String> photos = new ArrayList<>(Collections.singletonList("photo.jpg"));
        TemplateEditActivity.start(caller, data, photos, photos, null, null, false, false, true, 2);
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertEquals(FrontCartoonResultActivity.class.getName(), next.getComponent().getClassName());
        FrontCartoonResultActivity result = Robolectric.buildActivity(FrontCartoonResultActivity.class, next)
                .create().start().resume().get();
        shadowOf(Looper.getMainLooper()).idle();
        int first = FrontCartoonFragment.Companion.getSelectedPosition();
        int locked = (first + 1) % 3;
        int[] options = {R.id.option_1_fl, R.id.option_2_fl, R.id.option_3_fl};
        int[] badges = {R.id.ad_1_vi, R.id.ad_2_vi, R.id.ad_3_vi};
        assertEquals(View.VISIBLE, result.findViewById(badges[locked]).getVisibility());

        // No ad: the style stays locked.
        click(result, options[locked]);
        assertEquals(first, FrontCartoonFragment.Companion.getSelectedPosition());
        assertEquals(View.VISIBLE, result.findViewById(badges[locked]).getVisibility());

        // The style-change reward module (11669) with a Google rewarded source and an ad.
        AdSdkApi.serveModule(11669, new BaseModuleDataItemBean(11669, 8, 4, Collections.singletonList("unit")));
        StubAds.serve(new RewardedAd());
        click(result, options[locked]);
        assertEquals(locked, FrontCartoonFragment.Companion.getSelectedPosition());
        assertEquals(View.GONE, result.findViewById(badges[locked]).getVisibility());
    }
}
