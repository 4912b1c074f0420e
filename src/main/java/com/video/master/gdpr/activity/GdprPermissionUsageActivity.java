package com.video.master.gdpr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.base.activity.BaseActivity;

/**
 * 老用户在设置页进入权限说明一
 */
public class GdprPermissionUsageActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView contentText;
    private TextView okButton;
    private TextView refuseButton;
    private View backButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ag);
        initViews();
    }

    private void initViews() {
        backButton = findViewById(R.id.a0i);
        titleView = findViewById(R.id.ar1);
        contentText = findViewById(R.id.aqz);
        okButton = findViewById(R.id.aqy);
        refuseButton = findViewById(R.id.ar0);
        contentText.setText(Html.fromHtml(getString(R.string.permission_usage_content)));
        refuseButton.setText(Html.fromHtml(getString(R.string.refuse_old_user)));
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
    }

    public void close() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning screen with result 2 closes this one. Among the screens in this file set,
        // only the confirm screen sets it.
        if (2 == resultCode) {
            // 这两个界面都必须finish
            close();
        }
    }

    @Override
    public void onClick(View v) {
        // Back and OK both just close; consent is not changed here.
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(okButton)) {
            finish();
        } else if (v.equals(refuseButton)) {
            // Request code 111 is not checked in onActivityResult; only the result code matters.
            startActivityForResult(new Intent(this, GdprPermissionConfirmActivity.class), 111);
        }
    }
}
