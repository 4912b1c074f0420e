package com.video.master.stuck.galleryrecyclerview;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes a horizontal list a gallery: each scroll settles with one card in the middle, and the list
 * opens at the card given by {@link #setCurrentIndex}.
 */
public class GalleryHelper {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private int currentIndex;

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void attachToRecyclerView(RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        recyclerView.setOnFlingListener(null);
        snapHelper.attachToRecyclerView(recyclerView);
        layoutManager.scrollToPosition(currentIndex);
    }
}
