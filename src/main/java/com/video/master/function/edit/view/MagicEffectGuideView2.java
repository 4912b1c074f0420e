/*
 * Shows the second guide overlay, inflated into this RelativeLayout. It can be dismissed in two
 * ways. The skip view removes it and then notifies the optional skip listener. A press inside the
 * rectangle given to setTouchBounds removes it without notifying anyone. The bottom divider's
 * empty click handler consumes taps on that divider.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.video.master.R;
import com.video.master.function.edit.magic.MagicEffectGuideManager;

public class MagicEffectGuideView2 extends RelativeLayout {
    /**
     * Edges of the dismiss rectangle in this view's coordinates. They stay 0 until setTouchBounds
     * runs, so before that only a press at exactly (0,0) matches.
     */
    int left;
    int right;
    int top;
    int bottom;
    private MagicEffectGuideManager.OnSkipClickedListener skipListener;

    public MagicEffectGuideView2(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.magic_effect_guide_layout2, this, true);
        View tv = view.findViewById(R.id.magic_guide_skip);
        View divideBottom = view.findViewById(R.id.magic_guide_divide_bottom);
        divideBottom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        setWillNotDraw(false);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ViewGroup) getParent()).removeView(MagicEffectGuideView2.this);
                // The listener runs after the removal, so it receives a detached view.
                if (skipListener != null) {
                    skipListener.onSkipClicked(MagicEffectGuideView2.this);
                }
            }
        });
    }

    /**
     * The parameters come in the order left, right, top, bottom. This is not the left, top, right,
     * bottom order that Rect uses.
     */
    public void setTouchBounds(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the press is tested, and all four edges count as inside. With bounds (100, 300, 50,
        // 150), a tap at (200, 100) removes the overlay and a tap at (200, 160) does not. The
        // event still goes to super either way.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (event.getX() >= left && event.getX() <= right &&
                    event.getY() >= top && event.getY() <= bottom) {
                ((ViewGroup) this.getParent()).removeView(MagicEffectGuideView2.this);
            }
        }
        return super.onTouchEvent(event);
    }

    public void setOnSkipClickedListener(MagicEffectGuideManager.OnSkipClickedListener listener) {
        this.skipListener = listener;
    }
}
