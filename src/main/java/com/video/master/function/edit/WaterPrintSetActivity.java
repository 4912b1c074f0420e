/*
 * Edits the watermark text kept under the "watermark_content" preference. The field is prefilled
 * with the saved value and focused, and the soft keyboard is shown 200 ms after each resume.
 * Confirm saves the text as entered, even when empty, and closes; Back closes without saving. Both
 * paths upload a "c000_edit_wtmark_edit" statistics event whose result tells them apart. A global
 * layout listener, added in onResume and removed in onDestroy, moves the confirm button to follow
 * the bottom of the visible window, such as the top edge of the keyboard.
 */
package com.video.master.function.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.base.activity.BaseActivity;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.ui.CommonTitle;
import com.video.master.utils.DensityUtils;

/**
 * Handles its own confirm clicks and title-bar back presses through the two implemented
 * interfaces, which init wires up.
 */
public class WaterPrintSetActivity extends BaseActivity implements View.OnClickListener, CommonTitle.OnBackListener {
    /**
     * 水印修改界面
     */
    private EditText inputEdit;
    private CommonTitle titleBar;
    private ImageView confirmButton;

    /**
     * 启动activity方法
     *
     * @param context
     * @return
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, WaterPrintSetActivity.class);
        // Starting an activity from a non-Activity context such as an application or service
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private void init() {
        confirmButton.setOnClickListener(this);
        titleBar.setOnBackListener(this);
        titleBar.hidePanelBackground();
        ImageView backBtn = titleBar.findViewById(R.id.common_title_back_btn);
        backBtn.setImageResource(R.drawable.common_back_white);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Consumes Enter key events so they are reported as handled; other editor actions,
                // including those with a null event, are left to the default behavior.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the hint while there is text and restores the localized one when the
                // field becomes empty.
                if (!TextUtils.isEmpty(s)) {
                    inputEdit.setHint("");
                } else {
                    inputEdit.setHint(getResources().getString(R.string.video_edit_your_name));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // 预填值
        String val = AppCore.getInstance().getPrefs().getString("watermark_content", "");
        if (!TextUtils.isEmpty(val)) {
            inputEdit.setText(val);
            inputEdit.setHint("");
        }
        // Places the cursor at the end of the prefilled text, or at 0 when nothing was saved.
        inputEdit.setSelection(val.length());
        inputEdit.setFocusable(true);
        inputEdit.requestFocus();
    }

    @Override
    public void onBack() {
        StatisticsEvent event = new StatisticsEvent("c000_edit_wtmark_edit");
        // Back sends result "1" to tell it apart from a confirm, which sends "2" for empty text
        // and "3" for non-empty text.
        event.value = "2";
        event.result = "1";
        StatisticsTools.upload(event);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(confirmButton)) {
            String val = inputEdit.getText().toString();
            // The value is stored as typed with no trimming, so an empty string also overwrites
            // any earlier watermark.
            AppCore.getInstance().getPrefs().putString("watermark_content", val);

            StatisticsEvent event = new StatisticsEvent("c000_edit_wtmark_edit");
            event.value = "2";
            event.result = TextUtils.isEmpty(val) ? "2" : "3";
            StatisticsTools.upload(event);
            finish();
        }
    }

    /**
     * Read once in onCreate and subtracted from every layout pass's bottom edge.
     */
    private int statusBarHeight = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_waterprint);
        titleBar = findViewById(R.id.activity_watermark_title);
        confirmButton = findViewById(R.id.activity_watermark_confirm_btn);
        inputEdit = findViewById(R.id.activity_watermark_input);

        statusBarHeight = DensityUtils.getStatusBarHeight(getApplicationContext());
        init();
    }

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            View view = getWindow().getDecorView();
            view.getWindowVisibleDisplayFrame(r);
            // For example, a visible frame ending at 1800 px with a 60 px status bar moves the
            // button to translationY 1740; the frame's bottom rises when the keyboard opens.
            int bottomY = r.bottom - statusBarHeight;
            confirmButton.animate().translationY(bottomY).alpha(1.0f).setDuration(500).start();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViewTreeObserver vto = getWindow().getDecorView().getViewTreeObserver();
        // Removed on destroy so the listener holding this activity is not left on the decor view's
        // observer.
        vto.removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewTreeObserver vto = getWindow().getDecorView().getViewTreeObserver();
        vto.addOnGlobalLayoutListener(layoutListener);
        // The delay gives the focused field time to attach before the keyboard is requested;
        // showing it immediately may have no effect.
        inputEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) inputEdit.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputEdit, 0);
            }
        }, 200);
    }
}
