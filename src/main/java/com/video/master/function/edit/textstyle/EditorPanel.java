/*
 * Base type for the style tabs: each panel has a title, builds its view, reads a sticker's
 * TextBean into that view, and pushes bean values back onto a sticker. EditorTabsController
 * assigns the shared widget field and calls these methods.
 */
package com.video.master.function.edit.textstyle;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.video.master.function.edit.text.fragment.VideoEditTextFragment;
import com.video.master.function.edit.text.view.TextEditStickerWidget;

public abstract class EditorPanel {
    @NonNull
    protected final VideoEditTextFragment fragment;
    @NonNull
    protected final Context context;
    @Nullable
    protected TextEditStickerWidget widget;

    public EditorPanel(VideoEditTextFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.requireContext();
    }

    @StringRes
    public abstract int getTitleResId();

    @NonNull
    public abstract View createView();

    /**
     * 加载显示编辑对象
     */
    public abstract void loadFromWidget(@NonNull TextEditStickerWidget widget);

    /**
     * 应用编辑结果。
     */
    public abstract void applyToWidget(@NonNull TextEditStickerWidget widget);
}
