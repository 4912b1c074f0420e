package com.video.master.stuck.galleryrecyclerview;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes the cards of a gallery list: each card takes most of the list's width, and the first and
 * last get a margin that lets them stop in the middle, with the neighbours peeking at the sides.
 */
public class GalleryLayoutHelper {
    /** Share of the list's width that one card takes. */
    private static final float CARD_SHARE = 0.8f;
    private int cardWidth;
    private int sideMargin;

    public void onCreateViewHolder(ViewGroup parent, View itemView) {
        int width = parent.getWidth() > 0 ? parent.getWidth() : parent.getResources().getDisplayMetrics().widthPixels;
        cardWidth = (int) (width * CARD_SHARE);
        sideMargin = (width - cardWidth) / 2;
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.width = cardWidth;
        itemView.setLayoutParams(params);
    }

    public void onBindViewHolder(View itemView, int position, int itemCount) {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            margins.leftMargin = position == 0 ? sideMargin : 0;
            margins.rightMargin = position == itemCount - 1 ? sideMargin : 0;
            itemView.setLayoutParams(margins);
        }
    }
}
