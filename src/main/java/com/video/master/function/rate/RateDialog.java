/*
 * Star-rating dialog that sends a top rating to the store rating page and offers feedback for
 * lower ratings. The constructor inflates and wires the views in bindViews. Unless hasRated is
 * true, it then switches to the star bar through showStarRating, which animates all five stars in
 * after 200 ms. Tapping the fifth star opens the rating page and dismisses the dialog. Tapping
 * stars one to four goes through selectStars, which fills the stars and, on the first pick, turns
 * the yes button into a submit button. Submit records the count in statistics and preferences, and
 * a low count swaps in showLowRateFeedback, whose yes button opens feedback.
 */
package com.video.master.function.rate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.application.ThreadUtils;
import com.video.master.application.WowApplication;
import com.video.master.buychannel.BuyChannelInfo;
import com.video.master.common.ui.dialog.BaseDialog;
import com.video.master.function.setting.SettingActivity;
import com.video.master.function.setting.feedback.FeedbackActivity;
import com.video.master.function.setting.feedback.FeedbackStats;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.utils.BrowserUtils;
import com.video.master.utils.ClickFilter;
import com.video.master.utils.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class RateDialog extends BaseDialog {
    private TextView bigText;
    private View buttonGroup;
    /**
     * Filled by bindViews in on-screen order, so each index is the star number minus one.
     */
    private List<ImageView> starViews;
    private TextView smallText;
    private View rootView;
    /**
     * Last count passed to selectStars. It stays -1 until the first pick, and that first pick
     * triggers the switch to the submit state.
     */
    private int selectedStars = -1;
    private TextView noButton;
    private TextView yesButton;
    private View starBar;
    private View dividerLine;
    private Activity hostActivity;

    public RateDialog(Activity activity, boolean hasRated) {
        super(activity);
        this.starViews = new ArrayList();
        this.hostActivity = activity;
        bindViews();
        if (!hasRated) {
            showStarRating();
        }
    }

    /**
     * Stars before num get the filled image and the rest get the hollow one. For example, num 3
     * fills indexes 0-2 and hollows 3-4. A num above the star count makes get(i) throw.
     */
    private void selectStars(int num) {
        int i = 0;
        while (i < num) {
            this.starViews.get(i).setImageResource(R.drawable.star_score);
            i++;
        }
        while (i < this.starViews.size()) {
            this.starViews.get(i).setImageResource(R.drawable.star_hollow);
            i++;
        }
        // Only the filled stars replay the pop animation, and they all start at once with no
        // stagger.
        animateStars(false, num);
        // First selection: switch the dialog to the submit state
        if (this.selectedStars == -1) {
            // The 150 ms delay is longer than the 80 ms plus 40 ms star pop, so the layout changes
            // after the stars settle.
            ThreadUtils.runOnMainDelayed(new Runnable() {
                @Override
                public void run() {
                    RateDialog.this.rootView.setBackgroundResource(R.color.setting_rate_bg);
                    RateDialog.this.buttonGroup.setVisibility(View.VISIBLE);
                    RateDialog.this.dividerLine.setVisibility(View.VISIBLE);
                    RateDialog.this.noButton.setVisibility(View.GONE);
                    RateDialog.this.yesButton.setText(RateDialog.this.hostActivity.getResources().getString(R.string.submit));
                    // Replaces the listener set in bindViews. It reads selectedStars when clicked,
                    // not when installed, so picks made after the switch change the submitted
                    // count.
                    RateDialog.this.yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (RateDialog.this.selectedStars > 4) {
                                SettingActivity.openRatePage(RateDialog.this.hostActivity);
                                RateDialog.this.dismiss();
                            } else {
                                int channelType = BuyChannelInfo.getInstance().getChannelType();
                                boolean isFbUser = channelType == 2;
                                boolean isAdwardUser = channelType == 4;
                                boolean hasShowedQuestionnaire = AppCore.getInstance().getPrefs().getBoolean("key_questionnare_dialog_has_showed", false);
                                boolean isShowedQuestionnaire = AppCore.getInstance().getPrefs().getBoolean("key_server_is_show_questionnare", true);
                                DebugLog.debug("QuestionDialog", "是否为fb自投用户：" + isFbUser);
                                DebugLog.debug("QuestionDialog", "是否为adward自投用户：" + isAdwardUser);
                                DebugLog.debug("QuestionDialog", "是否已经弹出过问卷调查弹窗：" + hasShowedQuestionnaire);
                                DebugLog.debug("QuestionDialog", "服务器下发是否展示（默认展示）：" + isShowedQuestionnaire);
                                RateDialog.this.showLowRateFeedback();
                            }
                            // The count is uploaded as the event value, and the committed flag is
                            // saved after either branch.
                            StatisticsEvent event = new StatisticsEvent("c000_option_rate_cnfm");
                            event.value = String.valueOf(RateDialog.this.selectedStars);
                            StatisticsTools.upload(event);
                            AppCore.getInstance().getPrefs().saveBooleanNow("key_has_commit_rate", true);
                        }
                    });
                }
            }, 150);
        }
        // Assigned after the -1 check, so only the first call schedules the submit switch.
        this.selectedStars = num;
    }

    /**
     * Inflates the layout, caches the views, sets the texts and the bold typeface, and wires the
     * listeners. The constructor runs it first because showStarRating and selectStars use the
     * cached views.
     */
    private void bindViews() {
        View contentView = LayoutInflater.from(this.hostActivity).inflate(R.layout.dialog_rate_us, null);
        this.rootView = contentView.findViewById(R.id.dialog_rate_us_root);
        this.bigText = (TextView) contentView.findViewById(R.id.dialog_rate_us_text_big);
        this.smallText = (TextView) contentView.findViewById(R.id.dialog_rate_us_text_small);
        this.noButton = (TextView) contentView.findViewById(R.id.dialog_rate_us_no_btn);
        this.yesButton = (TextView) contentView.findViewById(R.id.dialog_rate_us_yes_btn);
        this.buttonGroup = contentView.findViewById(R.id.btn_group);
        this.dividerLine = contentView.findViewById(R.id.dialog_rate_us_line);
        this.starBar = contentView.findViewById(R.id.dialog_rate_us_star_bar);
        this.bigText.setText(this.hostActivity.getResources().getString(R.string.rate_dialog_auto_pop_desc));
        this.yesButton.setText(this.hostActivity.getResources().getString(R.string.float_dialog_ok));
        this.noButton.setText(this.hostActivity.getResources().getString(R.string.not_now));
        this.bigText.setText(this.hostActivity.getResources().getString(R.string.rate_dialog_interact_desc));
        this.starViews.add((ImageView) contentView.findViewById(R.id.star_bar_star1));
        this.starViews.add((ImageView) contentView.findViewById(R.id.star_bar_star2));
        this.starViews.add((ImageView) contentView.findViewById(R.id.star_bar_star3));
        this.starViews.add((ImageView) contentView.findViewById(R.id.star_bar_star4));
        this.starViews.add((ImageView) contentView.findViewById(R.id.star_bar_star5));
        this.bigText.setTypeface(Typeface.createFromAsset(this.hostActivity.getAssets(), this.hostActivity.getResources().getString(R.string.font_current_style)), Typeface.BOLD);
        new ClickFilter();
        setContentView(contentView);
        for (int i = 0; i < this.starViews.size(); i++) {
            // Copied into a final local so that each listener keeps its own star index.
            final int index = i;
            this.starViews.get(index).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Five stars go straight to the rating page
                    if (index + 1 == 5) {
                        SettingActivity.openRatePage(RateDialog.this.hostActivity);
                        RateDialog.this.dismiss();
                        StatisticsEvent event = new StatisticsEvent("c000_option_rate_cnfm");
                        event.value = String.valueOf(RateDialog.this.selectedStars);
                        StatisticsTools.upload(event);
                        AppCore.getInstance().getPrefs().saveBooleanNow("key_has_commit_rate", true);
                        return;
                    }
                    RateDialog.this.selectStars(index + 1);
                }
            });
        }
        // Not now cancels the dialog in every state. showLowRateFeedback shows this button again
        // without rebinding it.
        this.noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateDialog.this.cancel();
            }
        });
        // The initial yes only moves to the star bar. selectStars and showLowRateFeedback replace
        // this listener later.
        this.yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateDialog.this.showStarRating();
                StatisticsTools.uploadEvent("f000_option_rate_stars");
            }
        });
        // Makes the dialog window fill the screen; this is done after setContentView.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    // Opens Messenger if possible, otherwise the in-app feedback page
    private void openFeedback() {
        // openUri's boolean picks the route. On false the in-app FeedbackActivity is started, and
        // FeedbackStats records which of the two routes was taken.
        boolean openSuccess = BrowserUtils.openUri(getContext(), "android.intent.action.VIEW", "fb-messenger://user/100000000000000", "com.facebook.orca");
        if (!openSuccess) {
            getContext().startActivity(new Intent(getContext(), FeedbackActivity.class));
            FeedbackStats.logMessageEntry(false);
            return;
        }
        FeedbackStats.logMessageEntry(true);
    }

    /**
     * Animates the first nums stars. Each star gets an 80 ms scale from 0.6 to 1.2 around its
     * centre, followed by a 40 ms scale from 1.2 back to 1.0 when the first one ends.
     */
    private void animateStars(boolean delayed, int nums) {
        for (int i = 0; i < nums; i++) {
            ScaleAnimation animation = new ScaleAnimation(0.6f, 1.2f, 0.6f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // fillAfter holds each star at 1.2 until the second animation starts, so it does not
            // snap back in between.
            animation.setFillAfter(true);
            final ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(40);
            final int index = i;
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Each star becomes visible when its own animation starts, so staggered stars
                    // appear one after another.
                    RateDialog.this.starViews.get(index).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    RateDialog.this.starViews.get(index).startAnimation(scaleAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            animation.setDuration(80);
            // The delay is (i + 1) * 120 - 120, that is i * 120, so stars 1 to 5 start at 0, 120,
            // 240, 360 and 480 ms.
            if (delayed) {
                final int starIndex = i;
                ThreadUtils.runOnMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RateDialog.this.starViews.get(starIndex).startAnimation(animation);
                    }
                }, (long) (((i + 1) * 120) - 120));
            } else {
                this.starViews.get(i).startAnimation(animation);
            }
        }
    }

    /**
     * Turns the dialog into a feedback prompt. The stars and big text are hidden, the small text
     * and Not now are shown, and yes is rebound to open feedback and dismiss.
     */
    private void showLowRateFeedback() {
        this.starBar.setVisibility(View.GONE);
        this.bigText.setVisibility(View.GONE);
        this.smallText.setVisibility(View.VISIBLE);
        this.noButton.setVisibility(View.VISIBLE);
        this.yesButton.setText(this.hostActivity.getResources().getString(R.string.yes));
        this.yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateDialog.this.openFeedback();
                RateDialog.this.dismiss();
            }
        });
        this.smallText.setText(this.hostActivity.getResources().getString(R.string.low_rate_dialog_feedback_desc));
    }

    /**
     * Resets to the star-picking state by hiding the buttons, divider and small text. The 200 ms
     * delay plus the stagger means the last star settles about 800 ms later (200 + 480 + 80 + 40).
     */
    private void showStarRating() {
        this.smallText.setVisibility(View.GONE);
        this.noButton.setVisibility(View.GONE);
        this.buttonGroup.setVisibility(View.GONE);
        this.dividerLine.setVisibility(View.GONE);
        this.starBar.setVisibility(View.VISIBLE);
        this.bigText.setVisibility(View.VISIBLE);
        this.rootView.setBackgroundColor(WowApplication.getApplication().getResources().getColor(R.color.setting_rate_bg));
        ThreadUtils.runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                RateDialog.this.animateStars(true, RateDialog.this.starViews.size());
            }
        }, 200);
    }
}
