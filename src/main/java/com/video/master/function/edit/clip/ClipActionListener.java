/*
 * Callbacks the clip list adapter raises: start a drag, a swap given in data positions, a
 * selection and a preview request.
 */
package com.video.master.function.edit.clip;

import androidx.recyclerview.widget.RecyclerView;

public interface ClipActionListener {

    void startDrag(RecyclerView.ViewHolder holder);

    /**
     * 顺序改变
     */
    void onItemReorder(int fromPosition, int toPosition);

    void onItemSelected();

    void onItemPreview(int offset, int position, boolean video);

}
