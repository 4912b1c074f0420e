/*
 * Holds typed references to the two views of the common edit tools screen: a back button and a
 * RecyclerView. Callers inflate the layout through an inflate method or wrap an existing tree with
 * bind. A subclass supplies both views to the protected constructor, which stores them in final
 * fields.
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

/**
 * Binding of layout/fragment_edit_common_tools.xml: the views that its screen reads.
 */
public abstract class FragmentEditCommonToolsBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView backButton;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView toolsList;

    /**
     * The back button comes first and the list second, matching the field order.
     */
    protected FragmentEditCommonToolsBinding(Object _bindingComponent, View _root, int _localFieldCount
            , android.widget.ImageView backButton
            , androidx.recyclerview.widget.RecyclerView toolsList
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        // Stores both views once; later code reads them through these fields.
        this.backButton = backButton;
        this.toolsList = toolsList;
    }

    /**
     * Inflates the layout with the given parent and attach choice, and returns the binding built
     * for it.
     */
    @NonNull
    public static FragmentEditCommonToolsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_edit_common_tools, root, attachToRoot);
    }

    /**
     * Inflates with no parent and no attachment.
     */
    @NonNull
    public static FragmentEditCommonToolsBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_edit_common_tools, null, false);
    }

    /**
     * Returns a binding for a view already inflated from this layout, which must be that layout's
     * root.
     */
    public static FragmentEditCommonToolsBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
