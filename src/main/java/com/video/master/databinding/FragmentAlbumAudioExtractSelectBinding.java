/*
 * Exposes a Button, a ProgressBar, a RecyclerView and a ViewStubProxy of one layout as final
 * fields that the protected constructor sets once. The proxy is valid before its stub inflates,
 * but its inflated view and inner binding are null until then.
 */
package com.video.master.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FragmentAlbumAudioExtractSelectBinding extends ViewDataBinding {
    @NonNull
    public final Button btnExtract;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final RecyclerView rvVideo;
    @NonNull
    public final ViewStubProxy viewStubEmpty;

    /**
     * Arguments go to the fields of the same names, in declaration order.
     */
    protected FragmentAlbumAudioExtractSelectBinding(Object _bindingComponent, View _root,
            int _localFieldCount, Button btnExtract, ProgressBar progressBar, RecyclerView rvVideo,
            ViewStubProxy viewStubEmpty) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnExtract = btnExtract;
        this.progressBar = progressBar;
        this.rvVideo = rvVideo;
        this.viewStubEmpty = viewStubEmpty;
    }

}
