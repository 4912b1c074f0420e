/*
 * Shows a subscription bottom panel that reuses BottomPlan11Fragment's behaviour with its own
 * layout, and adds underlined privacy, service and unsubscribe links. Its detail line joins the
 * style config's charging text for the chosen plan with a clickable unsubscribe phrase at the end.
 * onViewCreated starts that line with ChargingPart2, and onPlanSelected rewrites it whenever the
 * plan type changes.
 */
package com.video.master.subscribe.ui.home.bottom;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.video.master.R;
import com.video.master.remote.abtest.bean.SubscribeStyleCfgBean;
import com.video.master.utils.BrowserUtils;

public class BottomPlan15Fragment extends BottomPlan11Fragment {
    TextView tvPrivacy;
    TextView tvService;
    TextView tvUnsubscribe;
    TextView tvSubDetail;
    TextView tvSubscribeDescription;
    ConstraintLayout clDes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.subscribe_bottom_plan_15_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvPrivacy = view.findViewById(R.id.tv_privacy);
        tvService = view.findViewById(R.id.tv_service);
        tvUnsubscribe = view.findViewById(R.id.tv_unsubscribe);
        tvPrivacy.getPaint().setUnderlineText(true);
        tvService.getPaint().setUnderlineText(true);
        tvSubDetail = view.findViewById(R.id.tv_sub_detail);
        tvSubscribeDescription = view.findViewById(R.id.subscribeDescription);
        tvSubscribeDescription.setVisibility(View.VISIBLE);
        clDes = view.findViewById(R.id.cl_des);
        // INVISIBLE rather than GONE keeps the block's space in the layout, so views constrained
        // to it do not move.
        clDes.setVisibility(View.INVISIBLE);
        tvUnsubscribe.getPaint().setUnderlineText(true);
        tvPrivacy.setOnClickListener(v -> BrowserUtils.openUrl(getContext(), getString(R.string.privacy_user_polity_url)));
        tvService.setOnClickListener(v -> BrowserUtils.openUrl(getContext(), "http://terms.example/soft/file/term/1272/service_statement.html"));
        tvUnsubscribe.setOnClickListener(v -> BrowserUtils.openUrl(getContext(), "https://support.google.com/googleplay/answer/7018481?hl=en&co=GENIE.Platform%3DAndroid"));
        // Starts with ChargingPart2, the same text onPlanSelected uses for types 0 and 3.
        setUnsubscribeText(getViewModel().getStyleConfig().getChargingPart2());
        view.findViewById(R.id.tv_sub_detail).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPlanSelected(int type) {
        String detail;
        SubscribeStyleCfgBean styleConfig = getViewModel().getStyleConfig();
        // Types 0 and 3 share ChargingPart2 and type 1 uses ChargingPart0. Any other type gives an
        // empty detail, so the unsubscribe phrase fills the whole text and the whole line is the
        // link.
        switch (type) {
            case 0:
            case 3:
                detail = styleConfig.getChargingPart2();
                break;
            case 1:
                detail = styleConfig.getChargingPart0();
                break;
            default:
                detail = "";
                break;
        }
        setUnsubscribeText(detail);
    }

    /**
     * Builds the detail followed by the unsubscribe string and links only the trailing part. With
     * a 20-character detail and a 12-character phrase, the span covers indexes 20 to 32, so taps
     * on the detail text do nothing.
     */
    private void setUnsubscribeText(String detail) {
        String unsubscribe = getResources().getString(R.string.text_unsubscribe);
        int length = unsubscribe.length();
        String finalString = detail + unsubscribe;
        // 末尾的退订文字作为可点击链接
        SpannableString spannableString = new SpannableString(finalString);
        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                // The custom color and underline are applied after the default link styling, so
                // they replace it.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FF30343D"));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                BrowserUtils.openUrl(getContext(),
                        "https://support.google.com/googleplay/answer/7018481?hl=en&co=GENIE.Platform%3DAndroid");
            }
        }, spannableString.length() - length, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvSubDetail.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan, and
        // the link would never open.
        tvSubDetail.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
