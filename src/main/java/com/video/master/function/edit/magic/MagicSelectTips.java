/*
 * LinearLayout that adds one more styled TextView with a 14dp top margin each time setTipText is
 * called, so repeated calls stack tips instead of replacing the text.
 */
package com.video.master.function.edit.magic;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.video.master.R;
import com.video.master.utils.DensityUtils;

public class MagicSelectTips extends LinearLayout {
    private Context context;

    public MagicSelectTips(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setTipText(String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(context.getResources().getColor(R.color.white));
        // Called after the size and colour are set, so the style's values override those two
        // whenever the style defines them.
        textView.setTextAppearance(context, R.style.magic_select_tip_style);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, DensityUtils.dip2px(context, 14), 0, 0);
        addView(textView, params);
    }
}
