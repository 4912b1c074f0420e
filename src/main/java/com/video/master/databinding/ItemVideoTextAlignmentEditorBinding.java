/*
 * Base binding for a text alignment editor. It holds six alignment views named for vertical and
 * horizontal left, center and right, a LinearLayout, two ImageViews, two SeekBars and two
 * SpecifiedTextViews for letter and paragraph spacing. The constructor stores all thirteen in
 * public final fields. The inflate methods build R.layout.item_video_text_alignment_editor with no
 * parent and return it cast to this type.
 */
package com.video.master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.video.master.R;
import com.video.master.function.edit.view.SpecifiedTextView;

public abstract class ItemVideoTextAlignmentEditorBinding extends ViewDataBinding {
    /**
     * The six alignment fields are plain View, so callers can use general View calls such as click
     * listeners or selection state, but must cast for anything specific.
     */
    @NonNull
    public final View verticalAlignLeft;
    @NonNull
    public final View horizonAlignLeft;
    @NonNull
    public final View horizonAlignRight;
    @NonNull
    public final ImageView letterSpaceIcon;
    @NonNull
    public final ImageView paraSpaceIcon;
    /**
     * Held as a LinearLayout, so its orientation and child order can be used without a cast.
     */
    @NonNull
    public final LinearLayout alignmentLayout;
    /**
     * The two SeekBars and two SpecifiedTextViews are separate instances, so letter and paragraph
     * values are read and shown independently.
     */
    @NonNull
    public final SeekBar letterSeekBar;
    @NonNull
    public final SeekBar paraSeekBar;
    @NonNull
    public final SpecifiedTextView letterProgressText;
    @NonNull
    public final SpecifiedTextView paraProgressText;
    @NonNull
    public final View verticalAlignCenter;
    @NonNull
    public final View horizonAlignCenter;
    @NonNull
    public final View verticalAlignRight;

    /**
     * Thirteen views arrive in a fixed order that subclasses must match. Seven parameters are
     * plain View, so a misordered argument still compiles but ends up in the wrong field.
     */
    protected ItemVideoTextAlignmentEditorBinding(Object _bindingComponent, View _root, int _localFieldCount
                                                      , View verticalAlignLeft
                                                      , View horizonAlignLeft
                                                      , View horizonAlignRight
                                                      , ImageView letterSpaceIcon
                                                      , ImageView paraSpaceIcon
                                                      , LinearLayout alignmentLayout
                                                      , SeekBar letterSeekBar
                                                      , SeekBar paraSeekBar
                                                      , SpecifiedTextView letterProgressText
                                                      , SpecifiedTextView paraProgressText
                                                      , View verticalAlignCenter
                                                      , View horizonAlignCenter
                                                      , View verticalAlignRight
    ) {
        // _localFieldCount sizes ViewDataBinding's table of observed fields, so passing 0 means
        // none are watched.
        super(_bindingComponent, _root, _localFieldCount);
        this.verticalAlignLeft = verticalAlignLeft;
        this.horizonAlignLeft = horizonAlignLeft;
        this.horizonAlignRight = horizonAlignRight;
        this.letterSpaceIcon = letterSpaceIcon;
        this.paraSpaceIcon = paraSpaceIcon;
        this.alignmentLayout = alignmentLayout;
        this.letterSeekBar = letterSeekBar;
        this.paraSeekBar = paraSeekBar;
        this.letterProgressText = letterProgressText;
        this.paraProgressText = paraProgressText;
        this.verticalAlignCenter = verticalAlignCenter;
        this.horizonAlignCenter = horizonAlignCenter;
        this.verticalAlignRight = verticalAlignRight;
    }
    @NonNull
    public static ItemVideoTextAlignmentEditorBinding inflate(@NonNull final LayoutInflater inflater) {
        // Uses the app-wide default DataBindingComponent, which is null if none was set.
        return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ItemVideoTextAlignmentEditorBinding inflateWithComponent(@NonNull final LayoutInflater inflater, @Nullable final Object bindingComponent) {
        // A null parent and attach=false leave the returned root unattached, so the caller must
        // add it to a container. The cast throws ClassCastException if this layout id produces
        // another binding type.
        return (ItemVideoTextAlignmentEditorBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_video_text_alignment_editor, null, false, bindingComponent);
    }
}
