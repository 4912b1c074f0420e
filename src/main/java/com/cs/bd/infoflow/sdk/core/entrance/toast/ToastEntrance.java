package com.cs.bd.infoflow.sdk.core.entrance.toast;

import android.content.Context;

import com.video.master.R;
import com.cs.bd.infoflow.sdk.core.entrance.EntranceFloatLayout;
import com.cs.bd.infoflow.sdk.core.entrance.EntranceImpl;

/** The entrance shown as a toast that is kept up, for when the overlay permission is missing. */
public class ToastEntrance extends EntranceImpl {

    public ToastEntrance() {
        this("ToastEntrance");
    }

    protected ToastEntrance(String tag) {
        super(tag);
    }

    @Override
    protected EntranceFloatLayout makeView(Context context) {
        return new ToastFloatView(context).setStyle(context.getResources().getColor(R.color.cl_infoflow_entrance_bg));
    }

    @Override
    public boolean show() {
        getView().getKeepToastManager().start();
        return true;
    }

    @Override
    public void disable() {
        getView().getKeepToastManager().stop();
    }
}
