/*
 * RecyclerView adapter that lists effect category names and colors each one by its selected flag.
 * Row clicks go to the listener with the current adapter position. Selection only changes through
 * selectCategory, which sets flags on the caller's category list and redraws the old and new rows.
 * setCategories must run before any click or selectCategory call, because categories starts out
 * null and is indexed directly.
 */
package com.video.master.function.edit.artfilter.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.function.edit.artfilter.effect.EffectCategory;
import com.video.master.utils.ListUtils;

import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;

public class ArtCategoryAdapter extends RecyclerView.Adapter<ArtCategoryAdapter.CategoryViewHolder> {

    private List<EffectCategory> categories;
    private LayoutInflater inflater;
    /**
     * -1 means nothing is selected yet. selectCategory range-checks this value before clearing the
     * old flag.
     */
    private int selectedPosition = -1;
    private OnCategoryClickListener listener;

    public ArtCategoryAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull ArtCategoryAdapter.CategoryViewHolder holder, int position) {
        EffectCategory category = categories.get(position);
        holder.bind(category);
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reapplies AutoSize's global density adaptation to the parent's resources before
        // inflating, so the row dimensions use the adapted density.
        AutoSizeCompat.autoConvertDensityOfGlobal(parent.getResources());
        View view = inflater.inflate(R.layout.view_holder_art_filter_category, parent, false);
        CategoryViewHolder holder = new CategoryViewHolder(view);
        holder.itemView.setOnClickListener((v) -> {
            if (listener != null) {
                // The position can be NO_POSITION while a layout change is pending; returning
                // early avoids calling categories.get(-1).
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                listener.onCategoryClick(position, categories.get(position));
            }
        });
        return holder;
    }

    public void selectCategory(int newPosition) {
        // Selecting the row that is already selected does nothing, including the redraw.
        if (categories.get(newPosition) != null && categories.get(newPosition).isSelected()) {
            return;
        }
        categories.get(newPosition).setSelected(true);
        if (selectedPosition >= 0 && selectedPosition < categories.size()) {
            if (selectedPosition != newPosition) {
                categories.get(selectedPosition).setSelected(false);
            }
        }
        notifyItemChanged(newPosition);
        // The old row is redrawn before selectedPosition is overwritten. For example, with 2
        // selected, selectCategory(5) sets 5 true and 2 false, redraws rows 5 and 2, and stores 5.
        notifyItemChanged(selectedPosition);
        selectedPosition = newPosition;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(categories);
    }

    /**
     * Stores the caller's list by reference, so selection flags are written onto the caller's
     * objects. selectedPosition is not reset here.
     */
    public void setCategories(List<EffectCategory> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }



    public interface OnCategoryClickListener {
        void onCategoryClick(int position, EffectCategory category);
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;

        CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_category_name);
        }

        /**
         * Only the text color marks selection, so a row changes only when it is rebound, for
         * example through selectCategory's notifyItemChanged calls.
         */
        public void bind(EffectCategory category) {
            if (category.isSelected()) {
                nameView.setTextColor(0xFF238BFF);
            } else {
                nameView.setTextColor(0x4DFFFFFF);
            }
            nameView.setText(category.getCategory());
        }
    }

}
