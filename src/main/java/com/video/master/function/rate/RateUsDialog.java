/*
 * Two-step rate prompt that sends a positive answer to the rating page and a negative one to a
 * feedback offer. The constructor inflates the layout, registers the dialog as the click listener
 * of both buttons, and then loads the preferences. onClick branches on the view id and then on
 * dialogStep. At step 1, yes opens the rating page, while No rewrites the texts and moves to step
 * 2. At step 2, yes opens feedback and No only dismisses. Both step-1 answers save
 * key_has_commit_rate as true.
 */
package com.video.master.function.rate;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.buychannel.BuyChannelInfo;
import com.video.master.common.ui.dialog.BaseDialog;
import com.video.master.function.home.HomeStatistics;
import com.video.master.function.setting.SettingActivity;
import com.video.master.function.setting.feedback.FeedbackActivity;
import com.video.master.function.setting.feedback.FeedbackStats;
import com.video.master.preference.ABTestManager;
import com.video.master.utils.BrowserUtils;
import com.video.master.utils.log.DebugLog;

public class RateUsDialog extends BaseDialog implements View.OnClickListener {
    private TextView bigText;
    private TextView noButton;
    private TextView yesButton;
    private Activity hostActivity;
    /**
     * Set to 1 for the first question and to 2 after No is tapped once; the code sets no other
     * value.
     */
    private int dialogStep = 1;
    private ABTestManager prefs;

    public RateUsDialog(Activity activity) {
        super(activity);
        this.hostActivity = activity;
        bindViews();
        // onClick writes through prefs at step 1, so this must run before the dialog is used.
        loadPrefs();
    }

    private void loadPrefs() {
        prefs = AppCore.getInstance().getPrefs();
    }

    private void bindViews() {
        View contentView = LayoutInflater.from(this.hostActivity).inflate(R.layout.dialog_rate_us_usa, null);
        this.bigText = (TextView) contentView.findViewById(R.id.dialog_rate_us_usa_text_small);
        this.noButton = (TextView) contentView.findViewById(R.id.dialog_rate_us_usa_no_btn);
        this.yesButton = (TextView) contentView.findViewById(R.id.dialog_rate_us_usa_yes_btn);
        this.bigText.setText(this.hostActivity.getResources().getString(R.string.us_rate_dialog_auto_pop_desc));
        this.yesButton.setText(this.hostActivity.getResources().getString(R.string.us_i_love_it));
        this.noButton.setText(this.hostActivity.getResources().getString(R.string.not_now));
        setContentView(contentView);
        this.yesButton.setOnClickListener(this);
        this.noButton.setOnClickListener(this);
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

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any id other than the two buttons fails both checks and is ignored; the else branch
        // handles the No button.
        if (id != R.id.dialog_rate_us_usa_no_btn) {
            if (id == R.id.dialog_rate_us_usa_yes_btn) {
                if (this.dialogStep == 1) {
                    DebugLog.debug("PopRateConsultant", "当前高评分国家用户已经点击'I love it'，以后不再显示弹窗");
                    HomeStatistics.reportRateUsLove();
                    SettingActivity.openRatePage(this.hostActivity);
                    dismiss();
                    this.prefs.saveBooleanNow("key_has_commit_rate", true);
                } else if (this.dialogStep == 2) {
                    int channelType = BuyChannelInfo.getInstance().getChannelType();
                    boolean isFbUser = channelType == 2;
                    boolean isAdwardUser = channelType == 4;
                    // These values are only logged; this branch ends in openFeedback and dismiss
                    // whatever they are.
                    boolean hasShowedQuestionnaire = AppCore.getInstance().getPrefs().getBoolean("key_questionnare_dialog_has_showed", false);
                    boolean isShowedQuestionnaire = AppCore.getInstance().getPrefs().getBoolean("key_server_is_show_questionnare", true);
                    DebugLog.debug("QuestionDialog", "是否为fb自投用户：" + isFbUser);
                    DebugLog.debug("QuestionDialog", "是否为adward自投用户：" + isAdwardUser);
                    DebugLog.debug("QuestionDialog", "是否已经弹出过问卷调查弹窗：" + hasShowedQuestionnaire);
                    DebugLog.debug("QuestionDialog", "服务器下发是否展示（默认展示）：" + isShowedQuestionnaire);
                    openFeedback();
                    dismiss();
                }
            }
        } else {
            if (this.dialogStep == 1) {
                DebugLog.debug("PopRateConsultant", "当前高评分国家用户已经点击'Not great',以后不再显示弹窗");
                HomeStatistics.reportRateNotUs();
                // Moving to step 2 makes the next yes open feedback instead of the rating page,
                // and makes the next No dismiss the dialog.
                this.dialogStep = 2;
                this.bigText.setText(this.hostActivity.getResources().getString(R.string.high_rate_dialog_pop_desc));
                this.noButton.setText(this.hostActivity.getResources().getString(R.string.not_now));
                this.yesButton.setText(this.hostActivity.getResources().getString(R.string.yes));
                // Saved on the first No as well, so both step-1 answers set the same flag.
                this.prefs.saveBooleanNow("key_has_commit_rate", true);
            } else if (this.dialogStep == 2) {
                // No at step 2 dismisses without writing anything further.
                dismiss();
            }
        }
    }
}
