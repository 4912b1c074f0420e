/*
 * The sticker version of the download button. initViews binds the sticker layout's views, and the
 * progress layout also serves as the background for the finished look. A VIP badge is shown as the
 * label's left compound drawable. It follows the vip flag in the idle state and is hidden while
 * downloading.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.R;

public class StickerProgressRoundButton extends ProgressRoundButton {

    private boolean vip;

    public StickerProgressRoundButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerProgressRoundButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passing null for the other three sides clears any top, right or bottom drawable as well.
     */
    private void setVipSignVisibility(boolean show) {
        Drawable drawable = getResources().getDrawable(R.drawable.vip_sign_105x93);
        label.setCompoundDrawablesWithIntrinsicBounds(!show ? null : drawable, null, null, null);
    }

    @Override
    public void resetToIdle() {
        // Reapplies the badge after super resets the idle text.
        super.resetToIdle();

        setVipSignVisibility(vip);
    }

    @Override
    public void showDownloading() {
        super.showDownloading();

        // The label shows only the percentage during download.
        setVipSignVisibility(false);
    }

    @Override
    protected void initViews() {
        label = (TextView) findViewById(R.id.sticker_choose_download_text);
        progressLayout = (ProgressLayout) findViewById(R.id.sticker_choose_download_progress_layout);
        // The finished look is the full bar: it takes the finished background.
        background = progressLayout;
        normalBackground = findViewById(R.id.sticker_choose_download_normal_background);
        // Starts with the download text before any state method runs.
        label.setText(context.getResources().getString(R.string.choose_emoji_download_text));
        downloadBackground = findViewById(R.id.sticker_choose_download_background);
    }


    /**
     * The badge is applied at once in any state, so calling this during a download shows it next
     * to the percentage.
     */
    public void setVip(boolean vip) {
        this.vip = vip;
        setVipSignVisibility(vip);
    }
}
