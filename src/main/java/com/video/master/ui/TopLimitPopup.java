/*
 * Builds a top-anchored subscribe prompt for users who have not purchased, when the subscribe
 * style is off. showTopLimitPopup creates the popup and wires its click. setPopupVisible,
 * isLimitShowing and handleArtFilterClick act on that popup afterwards. disable turns the prompt
 * off for the rest of this instance's life. handleArtFilterClick picks between the prompt and a
 * reward guide from the pending reward's status.
 */
package com.video.master.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cs.bd.utils.DrawUtils;
import com.video.master.R;
import com.video.master.ad.data.RewardItem2;
import com.video.master.reward.unlock.RewardGate;
import com.video.master.function.edit.GlobalRewardInnerAdManager;
import com.video.master.statistics.StatisticsTools;
import com.video.master.subscribe.PayManager;
import com.video.master.subscribe.data.SubscribeEntrance;
import com.video.master.subscribe.opp.SubscribeOppManager;
import com.video.master.subscribe.ui.SubscribeActivity;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopLimitPopup {
    private Activity activity;
    private Context context;
    private View anchorView;
    private PopupWindow popup;
    private boolean canShowLimit;

    public TopLimitPopup(View anchorView, Context context, Activity activity) {
        this.anchorView = anchorView;
        this.context = context;
        this.activity = activity;
        //是否显示顶部Popwindow提示
        canShowLimit = !SubscribeOppManager.isSubscribeStyleEnabled() && PayManager.isNotPurchased();
    }

    public void showTopLimitPopup() {
        View contentView =
                LayoutInflater.from(context).inflate(R.layout.video_edit_top_limit, null);
        TextView tvLimit = contentView.findViewById(R.id.tv_message);
        String message = context.getString(R.string.subscribe_remove_limit);
        // The bold phrase is placed into the pattern as is, and becomes group 2. Because the first
        // group is greedy, the last occurrence is the one bolded when the phrase appears more than
        // once.
        Pattern pattern = Pattern.compile("(.*)(" + context.getString(R.string.remove_limit_for_free) + ")(.*)");
        Matcher matcher = pattern.matcher(message);
        if (matcher.matches()) {
            // For the message "Remove limit for free" and the phrase "for free", start is 13 and
            // end is 21, so characters 13 to 20 become bold.
            int start = matcher.start(2);
            int end = matcher.end(2);
            SpannableString spannable = new SpannableString(message);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvLimit.setText(spannable);
        } else {
            // If the phrase is not found, the message is shown without styling.
            tvLimit.setText(message);
        }
        // The popup is as wide as the parent. Until this method has run, popup is null and
        // setPopupVisible does nothing.
        popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DrawUtils.dip2px(70.0F));
        popup.setAnimationStyle(R.style.top_window_animation);
        // A tap anywhere on the prompt logs the event and opens the subscribe screen with the art
        // filter entrance.
        contentView.setOnClickListener((v) -> {
            StatisticsTools.uploadEventField("c000_sub_art_cli", "1");
            SubscribeActivity.start(context, SubscribeEntrance.ART_FILTER);
        });
    }

    public boolean isLimitShowing() {
        // This is false before the popup is built, after disable, or once the popup is dismissed.
        return canShowLimit && popup != null && popup.isShowing();
    }

    public void disable() {
        // Hiding must come before clearing the flag, because setPopupVisible ignores every call
        // once canShowLimit is false.
        setPopupVisible(false);
        canShowLimit = false;
    }

    public void setPopupVisible(boolean visible) {
        if (popup != null && canShowLimit) {
            if (visible) {
                // The isShowing check keeps a second showAtLocation from running while the popup
                // is already up.
                if (!popup.isShowing()) {
                    popup.showAtLocation(anchorView, Gravity.TOP, 0, 0);
                }
            } else if (popup.isShowing()) {
                popup.dismiss();
            }
        }
    }

    public boolean handleArtFilterClick() {
        RewardItem2 rewardItem = GlobalRewardInnerAdManager.INSTANCE.getPendingReward();
        int status = RewardGate.INSTANCE.getRewardStatus(rewardItem);
        // Status 0 shows the prompt. Status 1 opens the reward guide and hides the prompt, and
        // throws if there is no pending reward. Any other status hides the prompt and returns
        // false, leaving the click unhandled here.
        if (status == 0) {
            setPopupVisible(true);
        } else if (status == 1) {
            RewardGate.INSTANCE.showRewardGuide(activity, Objects.requireNonNull(rewardItem), SubscribeEntrance.ART_FILTER, 0);
            setPopupVisible(false);
        } else {
            setPopupVisible(false);
            return false;
        }
        return true;
    }
}
