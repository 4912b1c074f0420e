package com.video.master.gdpr.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.video.master.R;
import com.video.master.application.WowApplication;
import com.video.master.application.EventBusHelper;
import com.video.master.events.home.HomeOpenEvent;
import com.video.master.gdpr.GdprUtils;
import com.video.master.gdpr.viewdefine.AsyncProgressView;
import com.video.master.preference.PreferenceStore;
import com.video.master.utils.ToastUtils;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.AppLogger;

/**
 * Results for the caller: 1 after agreeing, 2 when a new user refuses or back is pressed. An old
 * user's refusal sets no result while deletion runs.
 */
public class SplashConfirmActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView agreeButton;
    private TextView refuseButton;
    private TextView contentText;
    private View progressOverlay;
    private AsyncProgressView progressView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b1);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgress();
    }

    private void hideProgress() {
        if (progressOverlay != null && progressOverlay.getVisibility() == View.VISIBLE) {
            progressOverlay.setVisibility(View.GONE);
            if (progressView != null) {
                progressView.stopProgress();
            }
        }
    }

    private void onRefuse() {
        // 老用户
        if (GdprUtils.isOldUser()) {
            AppLogger.log("GDPR", "老用户点击删除数据");
            GdprUtils.dataUserDisAgree(new GdprUtils.DataDeleteCallback() {
                @Override
                public void onDeleteStart() {
                    super.onDeleteStart();
                    progressOverlay.setVisibility(View.VISIBLE);
                    progressView.setProgressText(getString(R.string.gdpr_progress_no));
                    progressView.startProgress();
                }

                @Override
                public void onDeleteTimeout() {
                    super.onDeleteTimeout();
                    progressOverlay.setVisibility(View.VISIBLE);
                    progressView.setProgressText(getString(R.string.gdpr_progress_no_hope));
                }

                @Override
                public boolean deleteLocalFiles() {
                    try {
                        AppLogger.log("GDPR", "GDPRHelper 删除本地SD卡文件 start");
                        // Deletes the app's whole folder. Any exception becomes false and
                        // then onDeleteFailed(-1008).
                        FileUtils2.deleteAppFiles();
                        AppLogger.log("GDPR", "GDPRHelper 删除本地SD卡文件 end");
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }

                @Override
                public void onDeleteFailed(int errorCode) {
                    AppLogger.log("GDPR", "GDPRHelper 删除服务器失败 code=" + errorCode);
                    hideProgress();
                    switch (errorCode) {
                        // -12 gets the network hint; all other codes get the generic message.
                        case -12:
                            ToastUtils.show(SplashConfirmActivity.this, "Please try again in good network condition");
                            break;
                        default:
                            ToastUtils.show(SplashConfirmActivity.this, "Delete failed, please try again later");
                            break;
                    }
                }

                @Override
                public void shutdownSdk() {
                    super.shutdownSdk();
                }
            },true);
        } else {
            AppLogger.log("GDPR", "新用户点击NO exit");
            GdprUtils.newUserDisAgree();
            setResult(2);
            finish();
        }
    }

    private void initViews() {
        titleView = findViewById(R.id.ar9);
        agreeButton = findViewById(R.id.ar6);
        refuseButton = findViewById(R.id.ar8);
        contentText = findViewById(R.id.ar7);
        progressOverlay = findViewById(R.id.yt);
        progressView = findViewById(R.id.dr);
        // Both texts depend on isOldUser, so gdprManager must be set up before this screen opens.
        contentText.setText(Html.fromHtml(getString(GdprUtils.isOldUser() ? R.string.private_promise_content_old_user : R.string.private_promise_content_new_user)));
        refuseButton.setText(Html.fromHtml(getString(GdprUtils.isOldUser() ? R.string.privacy_promise_refuse_old_user : R.string.privacy_promise_refuse_new_user)));
        agreeButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
    }

    private void finishWithResult() {
        setResult(1);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while progress shows. Otherwise it counts as refusal and sets result 2.
        if (progressOverlay != null && progressOverlay.getVisibility() == View.VISIBLE) {
            return;
        }

        setResult(2);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(agreeButton)) {
            // 点击agree
            GdprUtils.userAgree(new GdprUtils.UserAgreeCallback() {
                @Override
                public void onAgreeStart() {

                }

                @Override
                public void onAgreeProgress() {
                    progressOverlay.setVisibility(View.VISIBLE);
                    progressView.setProgressText(getString(R.string.gdpr_progress_yes));
                    progressView.startProgress();
                }

                @Override
                public void onAgreeDone() {
                    AppLogger.log("GDPR", "GDPRHelper performAgree end");
                    // Components are initialized and the home event is posted before the agree
                    // flag is saved and result 1 is set.
                    WowApplication.initMainProcess();
                    EventBusHelper.postEvent(new HomeOpenEvent());
                    PreferenceStore preference = PreferenceStore.openNamed(GdprUtils.SHARED_NAME);
                    // The agree flag is written only here. Refusal and deletion never write it.
                    preference.putBoolean(GdprUtils.SHARED_KEY, true);
                    preference.commit();

                    finishWithResult();
                    AppLogger.log("GDPR", "GDPRHelper openHomeActivity end");
                }
            });

        } else if (v.equals(refuseButton)) {
            // 点击NO
            onRefuse();
        }
    }
}
