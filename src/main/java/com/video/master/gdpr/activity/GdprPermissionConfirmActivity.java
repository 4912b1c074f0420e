package com.video.master.gdpr.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.base.activity.BaseActivity;
import com.video.master.gdpr.GdprUtils;
import com.video.master.gdpr.viewdefine.AsyncProgressView;
import com.video.master.utils.ToastUtils;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.AppLogger;

/**
 * 设置页：老用户确认删除数据
 */
public class GdprPermissionConfirmActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView contentText;
    private TextView cancelButton;
    private TextView refuseButton;
    private View rootView;
    private View progressOverlay;
    private AsyncProgressView progressView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.af);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the progress animation if the activity goes away while the overlay is shown.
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

    /**
     * Passes false, so the server is asked to delete data rather than record disagreement.
     */
    private void deleteUserData() {
        AppLogger.log("GDPR", "设置页：老用户点击删除数据");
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
                progressView.setProgressText(getString(R.string.gdpr_progress_no_hope));
                progressOverlay.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean deleteLocalFiles() {
                try {
                    AppLogger.log("GDPR", "设置页：GDPRHelper 删除本地SD卡文件 start");
                    // Any exception becomes false, which leads to onDeleteFailed(-1008) and leaves
                    // app data uncleared.
                    FileUtils2.deleteAppFiles();
                    AppLogger.log("GDPR", "设置页：GDPRHelper 删除本地SD卡文件 end");
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;

                }
            }

            @Override
            public void onDeleteFailed(int errorCode) {
                AppLogger.log("GDPR", "设置页：GDPRHelper 删除服务器失败 code=" + errorCode);
                // The overlay is hidden first so the user can try again after the toast.
                hideProgress();
                switch (errorCode) {
                    // -12 gets a network hint. Every other code, -1008 included, gets the generic
                    // message.
                    case -12:
                        ToastUtils.show(GdprPermissionConfirmActivity.this, "Please try again in good network condition");
                        break;
                    default:
                        ToastUtils.show(GdprPermissionConfirmActivity.this, "Delete failed, please try again later");
                        break;
                }
            }

            @Override
            public void shutdownSdk() {
                super.shutdownSdk();
            }
        }, false);
    }

    private void initViews() {
        rootView = findViewById(R.id.a0j);
        titleView = findViewById(R.id.ar9);
        contentText = findViewById(R.id.ar7);
        cancelButton = findViewById(R.id.ar6);
        refuseButton = findViewById(R.id.ar8);
        progressOverlay = findViewById(R.id.yt);
        progressView = findViewById(R.id.dr);
        contentText.setText(Html.fromHtml(getString(R.string.private_promise_content_old_user)));
        refuseButton.setText(Html.fromHtml(getString(R.string.refuse_old_user)));
        rootView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the overlay shows, so the deletion flow cannot be left midway.
        if (progressOverlay != null && progressOverlay.getVisibility() == View.VISIBLE) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Tapping outside closes without a result, so GdprPermissionUsageActivity stays open.
        if (v.equals(rootView)) {
            finish();
        } else if (v.equals(cancelButton)) {
            // Result 2 makes GdprPermissionUsageActivity finish as well.
            setResult(2);
            finish();
        } else if (v.equals(refuseButton)) {
            deleteUserData();
        }
    }
}
