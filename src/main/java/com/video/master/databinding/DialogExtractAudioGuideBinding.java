/*
 * Exposes three views of one layout, a LottieAnimationView and two SpecifiedTextView, as final
 * fields that the protected constructor sets once.
 */
package com.video.master.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.video.master.function.edit.view.SpecifiedTextView;

public abstract class DialogExtractAudioGuideBinding extends ViewDataBinding {
    @NonNull
    public final LottieAnimationView dialogProgress;
    @NonNull
    public final SpecifiedTextView tvOk;
    @NonNull
    public final SpecifiedTextView tvTitle;

    /**
     * tvOk and tvTitle share a type, so argument order alone decides which field gets which view.
     */
    protected DialogExtractAudioGuideBinding(Object _bindingComponent, View _root,
            int _localFieldCount, LottieAnimationView dialogProgress, SpecifiedTextView tvOk,
            SpecifiedTextView tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dialogProgress = dialogProgress;
        this.tvOk = tvOk;
        this.tvTitle = tvTitle;
    }

}
