/*
 * Holds the four views of a bottom bar (two zoomable images, a separator and a label) as final
 * fields set once by the constructor, with no variables or binding logic of its own.
 */
package com.video.master.databinding;

import android.view.View;

import androidx.annotation.NonNull;

public abstract class IncludeEditBottomBarBinding extends androidx.databinding.ViewDataBinding {
    // views
    @NonNull
    public final com.video.master.common.ui.zoom.ZoomImageView leftImage;
    @NonNull
    public final com.video.master.common.ui.zoom.ZoomImageView rightImage;
    @NonNull
    public final View separator;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView label;
    /**
     * Subclasses pass views already located from the layout; _localFieldCount goes straight to the
     * base class.
     */
    protected IncludeEditBottomBarBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.video.master.common.ui.zoom.ZoomImageView leftImage
        , com.video.master.common.ui.zoom.ZoomImageView rightImage
        , View separator
        , androidx.appcompat.widget.AppCompatTextView label
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.leftImage = leftImage;
        this.rightImage = rightImage;
        this.separator = separator;
        this.label = label;
    }
}
