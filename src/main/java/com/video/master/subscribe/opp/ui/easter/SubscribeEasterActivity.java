/*
 * Easter variant of the subscription offer screen. It supplies its own layout, entrance value and
 * source id, and fills the button tip and the description text from the offer configuration held
 * by SubscribeOppManager.
 */
package com.video.master.subscribe.opp.ui.easter;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.video.master.R;
import com.video.master.remote.abtest.bean.SubscribeOppCfgBean;
import com.video.master.subscribe.data.SubscribeEntrance;
import com.video.master.subscribe.opp.SubscribeOppManager;
import com.video.master.subscribe.opp.ui.SubscribeOppActivity;

public class SubscribeEasterActivity extends SubscribeOppActivity {
    @Override
    public SubscribeEntrance getEntrance() {
        return SubscribeEntrance.SUB_OPP_EASTER_ACTIVITY;
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_easter_win_100);
    }

    @Override
    public void bindSubscribeInfo() {
        // Both the button tip and the cancel-area text come from the current offer config bean.
        SubscribeOppCfgBean cfgBean = SubscribeOppManager.INSTANCE.getCfgBean();
        TextView btnTv = findViewById(R.id.subscribeTips);
        btnTv.setText(cfgBean.getButtonFirstDesc());

        TextView textView = findViewById(R.id.cancelSubOppTv);
        textView.setText(cfgBean.getSubscribeDesc());
    }

    @Override
    public void setupTitleAndList() {
        TextView textView = findViewById(R.id.subOppTitleSmall);
        // Both typefaces are loaded from app assets by file name, and createFromAsset throws if a
        // file is absent.
        Typeface lightF = Typeface.createFromAsset(getAssets(), "Montserrat-Light.otf");
        Typeface boldF = Typeface.createFromAsset(getAssets(), "Montserrat-Bold.ttf");

        SpannableStringBuilder ssb = new SpannableStringBuilder();

    }

    @Override
    public String getSourceId() {
        return "3";
    }
}
