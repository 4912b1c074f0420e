/*
 * Shows the vanish-magic themes as a horizontal row and keeps one of them marked as chosen.
 * initViews copies the contract's theme list into items once, so later changes to that list are
 * not seen here. It then marks the row whose id equals the contract's getCurrentPosition value. A
 * tap marks the tapped row and asks the theme view model to switch, and getResId reads the marked
 * row back as a theme id.
 */
package com.video.master.function.magicvideo.theme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.function.magicvideo.base.BaseMagicFragment;
import com.video.master.function.magicvideo.base.MagicPageIndex;
import com.video.master.function.magicvideo.entity.MagicVideoConst;
import com.video.master.function.magicvideo.entity.MagicVideoListData;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of vanish-magic themes under the video. Tapping one switches the video to it through
 * the theme view model; the index is the position of the theme shown as chosen (-1: none).
 */
public class MagicThemeSelectFragment extends BaseMagicFragment implements MagicPageIndex {

    private final List<MagicVideoListData> items = new ArrayList<>();
    private final ThemeAdapter adapter = new ThemeAdapter();
    /**
     * -1 means no row is marked. setCurrentIndex(-1) clears the mark.
     */
    private int currentIndex = -1;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_magic_theme_select;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        List<MagicVideoListData> list = getContract().getMagicVideoList();
        if (list != null) {
            items.addAll(list);
        }
        RecyclerView recyclerView = findViewById(R.id.rv_magic_theme);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        selectMagicId(getContract().getCurrentPosition());
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void setCurrentIndex(int index) {
        // Only the old and the new rows are notified, so only those two backgrounds are redrawn.
        // Negative indexes are skipped, so -1 never reaches the adapter.
        int old = currentIndex;
        currentIndex = index;
        if (old >= 0) {
            adapter.notifyItemChanged(old);
        }
        if (index >= 0) {
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    public void selectMagicId(int magicId) {
        // The first row with a matching id wins. If no row matches, the current mark is left as it
        // was.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getMagicId() == magicId) {
                setCurrentIndex(i);
                return;
            }
        }
    }

    @Override
    public int getResId() {
        // Returns 0 for -1 or an out-of-range index. The binder also treats id 0 as the "none"
        // theme.
        return currentIndex >= 0 && currentIndex < items.size() ? items.get(currentIndex).getMagicId() : 0;
    }

    private class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_magic_theme, parent, false);
            // ViewHolder is abstract, so an empty anonymous subclass is needed to create one.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MagicVideoListData data = items.get(position);
            TextView name = holder.itemView.findViewById(R.id.tv_magic_theme_name);
            name.setText(data.getMagicId() == 0
                    ? getString(R.string.magic_theme_none) : MagicVideoConst.getThemeName(data.getMagicId()));
            // The background is picked from currentIndex on every bind, so a recycled view never
            // keeps a stale selection.
            holder.itemView.setBackgroundResource(position == currentIndex ? R.drawable.tab_selected : R.drawable.tab_unselected);
            holder.itemView.setOnClickListener(v -> {
                // The position is read when the row is tapped, not taken from the bind, because
                // rows can move after binding. NO_POSITION means a layout change is pending, and
                // the tap is then ignored.
                int index = holder.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                // The row is marked before the switch is requested, so the mark shows even if the
                // view model does not act on the switch.
                setCurrentIndex(index);
                getContract().getThemeViewModel().switchTheme(items.get(index).getMagicId());
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
