/*
 * Overlays the watermark logo and close icon on a video preview, placed at the bottom-right corner
 * of the video area, and reports whether a touch lands on them. Child sizes are read in runnables
 * posted from the constructor, after the first layout, so sizes, getters and updatePosition give
 * zero until then. Display depends on a visible flag and on the purchase state, read at
 * construction and changed through setVipUser.
 */
package com.video.master.function.edit.watermark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.library.gppay.bean.PurchaseState;
import com.library.gppay.PayFacade;
import com.video.master.R;
import com.video.master.utils.log.DebugLog;
import com.video.master.utils.DensityUtils;

public class WatermarkView extends FrameLayout {
    public int padding = 0;
    public int screenWidth, screenHeight;
    public int closeWidth;
    public int closeHeight;
    public int logoWidth;
    public int logoHeight;
    private ImageView logoView;
    private ImageView closeView;
    /**
     * Any purchase state other than NotPurchase counts as VIP.
     */
    private boolean vipUser = PayFacade.getPurchaseQuery().getPurchaseState() != PurchaseState.NotPurchase;
    private int viewWidth;
    private int viewHeight;
    /**
     * Multiplier for the size getters. It is 0 until updatePosition sets it to 1, so every getter
     * returns 0 before that.
     */
    private float scale;
    private boolean visible = true;

    public WatermarkView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.watermark_layout, this, true);
        logoView = findViewById(R.id.edit_watermark_logo);
        closeView = findViewById(R.id.edit_watermark_close);
        padding = DensityUtils.dip2px(context, 8f);
        // Posted so the sizes are read after layout; read directly in the constructor they would
        // be 0.
        closeView.post(new Runnable() {
            @Override
            public void run() {
                closeWidth = closeView.getWidth();
                closeHeight = closeView.getHeight();
            }
        });
        logoView.post(new Runnable() {
            @Override
            public void run() {
                logoWidth = logoView.getWidth();
                logoHeight = logoView.getHeight();
            }
        });

        post(new Runnable() {
            @Override
            public void run() {
                viewWidth = getWidth();
                viewHeight = getHeight();
            }
        });
    }

    /**
     * Hits either of two rectangles that reach to the bottom-right corner of the given size. With
     * size 1000x800, padding 20, logo 200x100, close 40x40 and scale 1: the first spans x
     * 720..1000, y 660..800; the second spans x 920..1000, y 580..800. So a touch at (950, 600)
     * hits only the second.
     */
    public boolean isTouchOnWatermark(int viewWidth, int viewHeight, int touchX, int touchY) {
        int x = viewWidth - getLogoWidth() - getCloseWidth() - padding * 2;
        int y = viewHeight - getLogoHeight() - padding * 2;
        int x2 = viewWidth;
        int y2 = viewHeight;

        int x3 = viewWidth - padding * 2 - getCloseWidth();
        int y3 = viewHeight - getLogoHeight() + padding - getLogoHeight() - padding * 2;
        int x4 = viewWidth;
        int y4 = viewHeight;
        if (touchX >= x3 && touchX <= x4 && touchY >= y3 && touchY <= y4) {
            return true;
        }

        return touchX >= x && touchX <= x2 && touchY >= y && touchY <= y2;
    }

    public boolean shouldDisplay() {
        return visible && !vipUser;
    }

    public void setScreenSize(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public int getCloseHeight() {
        return (int) (closeHeight * scale);
    }

    public int getCloseWidth() {
        return (int) (closeWidth * scale);
    }

    public int getLogoHeight() {
        return (int) (logoHeight * scale);
    }

    public int getLogoWidth() {
        return (int) (logoWidth * scale);
    }


    /**
     * scale is fixed at 1, so the logo keeps its measured size. The left margin places the logo's
     * right edge padding inside the right edge of a video centered on screen: screen 1080, video
     * 720, logo 200, padding 24 gives 720 + 180 - 200 - 24 = 676. The top margin does the same
     * with logo plus close height. The parent's layout params must be FrameLayout.LayoutParams.
     */
    public void updatePosition(int videoWidth, int videoHeight) {
        scale = 1f;
        int logoWidth = (int) (this.logoWidth * scale);
        int logoHeight = (int) (this.logoHeight * scale);
        ViewGroup.LayoutParams lp = logoView.getLayoutParams();
        lp.width = logoWidth;
        lp.height = logoHeight;
        logoView.setLayoutParams(lp);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        int logoHeightExt = (int) (logoHeight + closeHeight);
        params.setMargins(videoWidth + ((screenWidth - videoWidth) / 2) - (int) (logoWidth) - padding, videoHeight + ((screenHeight - videoHeight) / 2) - (logoHeightExt) - padding, 0, 0);
        setLayoutParams(params);
        setVisible(visible);
    }

    /**
     * VIP hides and non-VIP shows, overwriting the visible flag.
     */
    public void setVipUser(boolean vip) {
        this.vipUser = vip;
        setVisible(!vipUser);
    }

    /**
     * Ignores the VIP state, unlike setVisible2. bringToFront keeps the watermark above sibling
     * views.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            DebugLog.warn("Watermark", "显示水印");
            setVisibility(VISIBLE);
        } else {
            DebugLog.warn("Watermark", "屏蔽水印显示");
            setVisibility(INVISIBLE);
        }
        bringToFront();
    }

    /**
     * VIP users always get INVISIBLE, but the flag is still stored, and shouldDisplay reads it.
     */
    public void setVisible2(boolean visible) {
        this.visible = visible;
        if (!vipUser) {
            if (visible) {
                DebugLog.warn("Watermark", "显示水印");
                setVisibility(VISIBLE);
            } else {
                DebugLog.warn("Watermark", "屏蔽水印显示");
                setVisibility(INVISIBLE);
            }
        } else {
            DebugLog.warn("Watermark", "当前为VIP或免费用户,屏蔽水印显示");
            setVisibility(INVISIBLE);
        }
    }

}
