/*
 * A download button for the material store that adds vip styling and a pay label to
 * ProgressRoundButton. updateState records whether the item is vip and owned. resetToIdle,
 * showDownloading and showFinished reapply the vip sign, background and text after the base class
 * changes state. For vip items payText replaces the label. It shows the download text when the
 * item is owned, the layout's default text otherwise, and the use-in-video text once finished.
 * initViews must have bound payText before any of these methods run.
 */
package com.video.master.function.materialstore;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.function.edit.view.ProgressRoundButton;

public class MaterialProgressRoundButton extends ProgressRoundButton {

    /**
     * Both stay false until updateState sets them; every state method reads them.
     */
    private boolean vip;
    private boolean owned;

    private TextView payText;
    /**
     * Layout text kept so restorePayText and updateState can put it back after payText has been
     * rewritten.
     */
    private CharSequence payTextDefault;

    public MaterialProgressRoundButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialProgressRoundButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Switches which of payText and label is visible and sets both backgrounds. Callers pass vip
     * explicitly.
     */
    private void setBackGround(boolean vip) {
        if (vip) {
            payText.setVisibility(View.VISIBLE);
            label.setVisibility(GONE);
            normalBackground.setBackgroundResource(R.drawable.material_store_detail_pay_button_bg);
            background.setBackgroundResource(R.drawable.material_store_detail_pay_button_bg);
        } else {
            payText.setVisibility(View.GONE);
            label.setVisibility(View.VISIBLE);
            normalBackground.setBackgroundResource(R.drawable.bg_shop_detail_download_normal);
            background.setBackgroundResource(R.drawable.bg_shop_detail_download_normal);
        }
    }

    private void restorePayText() {
        payText.setText(vip && owned
                ? context.getResources().getString(R.string.choose_emoji_download_text)
                : payTextDefault);
    }

    private void setVipSignVisibility(boolean vip) {
        // The vip sign sits at the left of the label; null clears it.
        Drawable drawable = getResources().getDrawable(R.drawable.vip_sign_105x93);
        label.setCompoundDrawablesWithIntrinsicBounds(vip ? drawable : null, null, null, null);
    }

    @Override
    public void resetToIdle() {
        // The label is shown before super runs, and the vip styling and text are applied on top
        // afterwards.
        payText.setVisibility(View.GONE);
        label.setVisibility(View.VISIBLE);

        super.resetToIdle();

        setVipSignVisibility(vip);
        setBackGround(vip);
        restorePayText();
    }

    @Override
    public void showFinished() {
        payText.setVisibility(View.GONE);
        label.setVisibility(View.VISIBLE);

        super.showFinished();
        setVipSignVisibility(vip);
        setBackGround(vip);

        // True for every vip item, owned or not. payText then replaces the label with the
        // use-in-video text.
        if ((vip && owned) || vip) {
            payText.setVisibility(View.VISIBLE);
            label.setVisibility(GONE);
            payText.setText(context.getResources().getString(R.string.material_store_use_in_video));
        }
    }

    @Override
    public void showDownloading() {
        payText.setVisibility(View.GONE);
        label.setVisibility(View.VISIBLE);

        super.showDownloading();
        // The vip sign is hidden while downloading even for vip items, but the background still
        // follows vip.
        setVipSignVisibility(false);
        setBackGround(vip);
    }

    @Override
    protected void initViews() {
        // Assigns fields declared in ProgressRoundButton; label starts with the download text.
        label = findViewById(R.id.scroll_shop_download_text);
        progressLayout = findViewById(R.id.scroll_shop_download_progress_layout);
        background = findViewById(R.id.scroll_shop_download_progress_view);
        normalBackground = findViewById(R.id.scroll_shop_download_normal_background);
        label.setText(context.getResources().getString(R.string.choose_emoji_download_text));

        downloadBackground = findViewById(R.id.scroll_shop_download_background);
        payText = findViewById(R.id.scroll_shop_pay_text);
        // Read before anything rewrites payText, so it holds the layout's own text.
        payTextDefault = payText.getText();
    }

    /**
     * Updates styling and text but not the progress state. Call it before the state methods so
     * they read the new flags.
     */
    public void updateState(boolean vip, boolean owned) {
        this.vip = vip;
        this.owned = owned;
        setBackGround(vip);
        setVipSignVisibility(vip);
        if (vip && owned) {
            payText.setText(context.getResources().getString(R.string.choose_emoji_download_text));
        } else {
            payText.setText(payTextDefault);
        }
    }

    /**
     * Shows payText in place of the label without changing the stored flags.
     */
    public void showPayLabel() {
        payText.setVisibility(View.VISIBLE);
        label.setVisibility(GONE);
    }

}
