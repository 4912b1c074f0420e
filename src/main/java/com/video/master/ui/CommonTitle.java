/*
 * A title bar whose child views come from its inflated XML and are looked up by id in
 * onFinishInflate, so the hide and set methods work only after inflation has finished. Clicks on
 * the back area and the extra area both reach onClick, which forwards each to the listener
 * registered for it, if any. The panel colour view takes its colour from resources through a call
 * chosen by API level.
 */
package com.video.master.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.video.master.R;
import com.video.master.application.WowApplication;

public class CommonTitle extends FrameLayout implements View.OnClickListener {
    private View backLayout;
    private View extraLayout;

    private TextView titleText;

    private OnBackListener backListener;
    private ImageView extraButton;
    private ImageView backButton;

    private View panelColorView;
    private View panelBackgroundView;
    private View panelContentView;
    private Context context;

    public CommonTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Hides the view with id common_title_back_and_text, which is also the back click target, so
     * back clicks stop too.
     */
    public void hideBackLayout() {
        backLayout.setVisibility(View.GONE);
    }

    /**
     * INVISIBLE hides both views while keeping their space in the layout.
     */
    public void hidePanelBackground() {
        panelColorView.setVisibility(View.INVISIBLE);
        panelBackgroundView.setVisibility(View.INVISIBLE);
    }

    private OnExtraListener extraListener;

    @Override
    public void onClick(View view) {
        // Only the two registered layouts are matched; when the matching listener is null the
        // click is ignored.
        if (view.equals(backLayout)) {
            if (backListener != null) {
                backListener.onBack();
            }
        } else if (view.equals(extraLayout)) {
            if (extraListener != null) {
                extraListener.onExtraClick();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleText = findViewById(R.id.common_title_main_text);
        backLayout = findViewById(R.id.common_title_back_and_text);
        extraButton = findViewById(R.id.common_title_main_extra_btn);
        backButton = findViewById(R.id.common_title_back_btn);
        extraLayout = findViewById(R.id.common_title_main_extra_layout);
        backLayout.setOnClickListener(this);
        extraLayout.setOnClickListener(this);

        panelColorView = findViewById(R.id.common_title_panel_background_color);
        panelBackgroundView = findViewById(R.id.common_title_panel_background_view);
        panelContentView = findViewById(R.id.common_title_panel_content_layout);

        // Resources.getColor(int) is deprecated from API 23 (M), so the two-argument form with a
        // null theme is used there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            panelColorView.setBackgroundColor(getResources().getColor(R.color.setting_bg));
        } else {
            panelColorView.setBackgroundColor(getResources().getColor(R.color.setting_bg, null));
        }
    }

    /**
     * colorId is a colour resource id, not a colour value. The back button image is set first, so
     * if the lookup throws, for example on an unknown id, the image has changed while the old
     * colour stays and the exception is only printed.
     */
    public void setBackGroundColor(int colorId) {
        try {
            backButton.setImageResource(R.drawable.common_back_btn);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                panelColorView.setBackgroundColor(getResources().getColor(colorId));
            } else {
                panelColorView.setBackgroundColor(getResources().getColor(colorId, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also makes the extra area visible, so calling this is what shows the extra button.
     */
    public void setExtraBtn(int iconResId) {
        extraLayout.setVisibility(View.VISIBLE);
        extraButton.setImageResource(iconResId);
    }

    /**
     * ImageView.setAlpha(int) takes 0 to 255, where 255 is opaque.
     */
    public void setExtraBtnAlpha(int alpha) {
        extraButton.setAlpha(alpha);
    }

    /**
     * Acts on the layout that holds the click listener, so when disabled it delivers no clicks but
     * stays visible.
     */
    public void setExtraBtnEnabled(boolean enabled) {
        extraLayout.setEnabled(enabled);
    }

    public void setOnBackListener(OnBackListener onBackListener) {
        this.backListener = onBackListener;
    }

    public void setOnExtraListener(OnExtraListener onExtraListener) {
        this.extraListener = onExtraListener;
    }

    /**
     * Resolves the string through the application's resources rather than this view's context.
     */
    public void setTitleName(int stringId) {
        setTitleName(WowApplication.getApplication().getResources().getString(stringId));
    }

    public void setTitleName(String string) {
        titleText.setText(string);
    }

    public interface OnBackListener {
        void onBack();
    }

    public interface OnExtraListener {
        void onExtraClick();
    }
}
