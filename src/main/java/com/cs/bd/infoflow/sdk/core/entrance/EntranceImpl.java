package com.cs.bd.infoflow.sdk.core.entrance;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cs.bd.commerce.util.DrawUtils;
import com.video.master.R;
import com.cs.bd.infoflow.sdk.core.activity.main.MainActivityLauncher;
import com.cs.bd.infoflow.sdk.core.util.Logger;

/**
 * One way of putting the info-flow entrance on screen. A tap on it opens the info screen; disable
 * takes it away again.
 */
public abstract class EntranceImpl {
    protected final String tag;
    protected Context context;
    protected InfoFlowEntrance entrance;
    private EntranceFloatLayout view;

    protected EntranceImpl(String tag) {
        this.tag = tag;
    }

    void attach(Context context, InfoFlowEntrance entrance) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        this.entrance = entrance;
    }

    /** The floating view of this entrance, made once. */
    public EntranceFloatLayout getView() {
        if (view == null) {
            view = makeView(context);
            TextView label = new TextView(context);
            label.setText(R.string.cl_infoflow_entrance);
            label.setTextColor(context.getResources().getColor(R.color.cl_infoflow_entrance_text));
            int padding = DrawUtils.dip2px(8);
            label.setPadding(padding, padding / 2, padding, padding / 2);
            view.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.info(tag, "onClick-> open the info flow");
                    MainActivityLauncher.launch(context);
                }
            });
        }
        return view;
    }

    protected abstract EntranceFloatLayout makeView(Context context);

    /** Puts the entrance on screen; false when the system refused it. */
    public abstract boolean show();

    /** Takes the entrance off the screen. */
    public abstract void disable();
}
