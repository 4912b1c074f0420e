package com.cs.bd.infoflow.sdk.core.entrance.prompt;

import android.content.Context;

import com.cs.bd.infoflow.sdk.core.entrance.EntranceFloatLayout;
import com.cs.bd.infoflow.sdk.core.entrance.toast.ToastEntrance;
import com.video.master.R;

/** The entrance as a prompt kept up like the toast, the other choice without the overlay permission. */
public class PromptEntrance extends ToastEntrance {

    public PromptEntrance() {
        super("PromptEntrance");
    }

    @Override
    protected EntranceFloatLayout makeView(Context context) {
        return new PromptFloatView(context).setStyle(context.getResources().getColor(R.color.cl_infoflow_entrance_bg));
    }
}
