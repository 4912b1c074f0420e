/*
 * Shows a full-screen guide overlay by inflating its layout into this RelativeLayout. Tapping the
 * skip view removes the overlay from its parent and then tells the skip listener, if one is set.
 * The top divider gets an empty click handler, so taps on it are consumed and do nothing.
 */
package com.video.master.function.edit.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.video.master.R;
import com.video.master.function.edit.magic.MagicEffectGuideManager;

public class MagicEffectGuideView1 extends RelativeLayout {
    private MagicEffectGuideManager.OnSkipClickedListener skipListener;

    public MagicEffectGuideView1(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.magic_effect_guide_layout1, this, true);
        View tv = view.findViewById(R.id.magic_guide_skip);
        View divideTop = view.findViewById(R.id.magic_guide_divide_top);
        divideTop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // ViewGroups skip their own drawing by default; this turns drawing back on for the
        // overlay.
        setWillNotDraw(false);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ViewGroup) getParent()).removeView(MagicEffectGuideView1.this);
                // This runs after the removal, so the listener gets a view that is already
                // detached from its parent.
                if (skipListener != null) {
                    skipListener.onSkipClicked(MagicEffectGuideView1.this);
                }
            }
        });
        // Lets the inflated children draw outside this view's bounds and padding.
        setClipChildren(false);
        setClipToPadding(false);
    }

    public void setOnSkipClickedListener(MagicEffectGuideManager.OnSkipClickedListener listener) {
        this.skipListener = listener;
    }
}
