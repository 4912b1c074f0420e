/*
 * Bottom bar view that picks one EditDelegate from its XML mode attribute and forwards its public
 * calls to it. The delegate is created and attached during construction, so its views exist before
 * any setter runs. Calls that make sense for only one mode check the delegate's type; for the
 * other mode they do nothing or return an empty map. getMultiFaceSwapDelegate is the exception and
 * casts without checking.
 */
package com.video.master.function.videolist.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.video.master.StyleableAttrs;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.magicvideo.tensorflow.FaceRect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class VideoListBottomBar extends FrameLayout
{
    /**
     * Fixed at construction: either ClipEditDelegate or MultiFaceSwapDelegate.
     */
    private EditDelegate delegate;

    public VideoListBottomBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public VideoListBottomBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.VideoListBottomBar, 0, 0);
        // Reads the styleable's first attribute, which defaults to 1 when it is absent.
        int mode = a.getInt(0, 1);
        a.recycle();
        // 1: 多段剪辑模式, 2: 多人换脸模式
        if (mode == 1)
        {
            delegate = new ClipEditDelegate();
        }
        else if (mode == 2)
        {
            delegate = new MultiFaceSwapDelegate();
        }
        else
        {
            // Any other mode value makes construction fail.
            throw new IllegalArgumentException("mode is invalid:" + mode);
        }
        delegate.attachBar(this);
    }

    public void selectThumbnail(ThumbnailBean thumbnail, boolean select, SelectionListener listener)
    {
        delegate.toggleSelect(thumbnail, select, listener);
    }

    public void animateVisibility(boolean show, boolean batch)
    {
        // Only the clip mode animates; batch is passed on as the animate flag.
        if (delegate instanceof ClipEditDelegate)
        {
            ((ClipEditDelegate) delegate).animateBottomBar(show, batch);
        }
    }

    public void setThumbnails(ArrayList<ThumbnailBean> list)
    {
        delegate.setData(list);
    }

    public Map<Uri, FaceRect> getDetectFaceCache()
    {
        if (delegate instanceof MultiFaceSwapDelegate)
        {
            return ((MultiFaceSwapDelegate) delegate).awaitFaceRects();
        }
        // The face-rect cache is empty in clip mode.
        return Collections.emptyMap();
    }

    public MultiFaceSwapDelegate getMultiFaceSwapDelegate()
    {
        // Valid only in mode 2; in mode 1 the cast throws ClassCastException.
        return ((MultiFaceSwapDelegate) delegate);
    }

    public void setOnBottomEditListener(BottomEditListener listener)
    {
        delegate.setEditListener(listener);
    }

    public void setSelectionLimitMode(int limit)
    {
        // Ignored in the face-swap mode.
        if (delegate instanceof ClipEditDelegate)
        {
            ((ClipEditDelegate) delegate).enableLimitMode(limit);
        }
    }

    public interface SelectionListener
    {
        void onSelectionChanged(boolean accepted);
    }

    public interface BottomEditListener
    {
        void onConfirm();

        /**
         * ClipEditDelegate passes true from its delete-all button and false when its clip list
         * becomes empty.
         */
        void onCancel2(boolean deleteAll);

        void onItemRemoved(int pos, Uri thumbnail);

        void onItemsChanged(List<Uri> edited);

        void onDeleteAll();
    }
}
