/*
 * Base binding for a texture effect item that holds one RoundImageView in a public final field.
 * Its inflate methods take a parent and an attach flag, so the inflated root can get layout params
 * from the container it will live in.
 */
package com.video.master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.video.master.R;
import com.video.master.common.ui.RoundImageView;

public abstract class ItemTextureEffectBinding extends ViewDataBinding {
    @NonNull
    public final RoundImageView image;

    protected ItemTextureEffectBinding(Object _bindingComponent, View _root, int _localFieldCount
                                           , RoundImageView image
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        // Assigned once, after the base class has set up the root.
        this.image = image;
    }
    @NonNull
    public static ItemTextureEffectBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
        // Uses the default component and passes the parent and attach flag through unchanged.
        return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ItemTextureEffectBinding inflateWithComponent(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final Object bindingComponent) {
        // With attachToRoot false, the parent only supplies layout params and the caller adds the
        // view. With true, the view is added to root at once. The cast throws ClassCastException
        // if this layout id yields another binding type.
        return (ItemTextureEffectBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_texture_effect, root, attachToRoot, bindingComponent);
    }
}
