package com.cs.bd.infoflow.sdk.core.entrance.bar;

import android.content.Context;

import com.video.master.R;
import com.cs.bd.infoflow.sdk.core.entrance.EntranceFloatLayout;
import com.cs.bd.infoflow.sdk.core.entrance.EntranceImpl;

/** The entrance as a bar in its own window over other apps (needs the overlay permission). */
public class BarEntrance extends EntranceImpl {

    public BarEntrance() {
        super("BarEntrance");
    }

    @Override
    protected EntranceFloatLayout makeView(Context context) {
        return new BarFloatView(context).setStyle(context.getResources().getColor(R.color.cl_infoflow_entrance_bg));
    }

    @Override
    public boolean show() {
        return getView().isAttached() || getView().attach();
    }

    @Override
    public void disable() {
        if (getView().isAttached()) {
            getView().detach();
        }
    }
}
