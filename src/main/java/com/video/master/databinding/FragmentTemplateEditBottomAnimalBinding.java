/*
 * Holds typed references to the four views of the animal panel, and offers two inflate overloads
 * and a bind method. All three go through DataBindingUtil, which resolves the layout id to the
 * binding that fills these fields. The fields are final and set once by the constructor, so an
 * instance always points at the same views.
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
 * Binding of layout/fragment_template_edit_bottom_animal.xml: the views that its screen reads.
 */
public abstract class FragmentTemplateEditBottomAnimalBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView animalDescText;
    @NonNull
    public final android.view.View line;
    @NonNull
    public final android.widget.TextView tvAnimalLoading;
    @NonNull
    public final android.widget.TextView tvAnimalName;

    /**
     * Subclasses pass the views in this exact order; the three TextView parameters share a type,
     * so a reorder would compile and swap them.
     */
    protected FragmentTemplateEditBottomAnimalBinding(Object _bindingComponent, View _root, int _localFieldCount
            , android.widget.TextView animalDescText
            , android.view.View line
            , android.widget.TextView tvAnimalLoading
            , android.widget.TextView tvAnimalName
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.animalDescText = animalDescText;
        this.line = line;
        this.tvAnimalLoading = tvAnimalLoading;
        this.tvAnimalName = tvAnimalName;
    }

    @NonNull
    public static FragmentTemplateEditBottomAnimalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_template_edit_bottom_animal, root, attachToRoot);
    }

    @NonNull
    public static FragmentTemplateEditBottomAnimalBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root element's layout_* attributes are not applied at
        // inflation.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_template_edit_bottom_animal, null, false);
    }

    public static FragmentTemplateEditBottomAnimalBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
