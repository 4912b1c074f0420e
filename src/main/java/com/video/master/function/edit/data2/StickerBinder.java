/*
 * Abstract hook whose subclasses copy a sticker widget's data into a target ImageView.
 */
package com.video.master.function.edit.data2;

import android.widget.ImageView;

import com.video.master.function.edit.text.view.TextEditStickerWidget;

/**
 * 负责绑定数据
 */
public abstract class StickerBinder {
    public abstract void bind(ImageView dst, TextEditStickerWidget stickerWidget);
}
