/*
 * Ties the strip's lifecycle to the event bus. onAttach takes the host activity as the listener
 * when it implements the interface. onActivityCreated registers for events, shows any list the
 * manager already holds and asks for a fresh one only when that list is empty. Each successful
 * MaterialListLoadedEvent rebuilds the strip from the manager's list. The selected index is shared
 * by showList, select and the adapter: it picks the starting effect once and marks which cell is
 * highlighted.
 */
package com.video.master.function.superpower.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.function.superpower.SuperPowerMaterialManager;
import com.video.master.function.superpower.SuperPowerStoreActivity;
import com.video.master.function.superpower.bean.SuperPowerBean;
import com.video.master.function.superpower.event.MaterialListLoadedEvent;
import com.video.master.function.superpower.image.SuperPowerImageLoader;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of super-power effects at the foot of the store. The list comes from
 * SuperPowerMaterialManager; a tap shows that effect in the detail page, and the first time the
 * list arrives the effect that the store was opened for (or else the first) is shown.
 */
public class SuperPowerListFragment extends Fragment {

    /**
     * Of these five methods, this fragment itself calls only showDetail.
     */
    public interface OnSuperPowerSelectListener {
        void showDetail(int position, SuperPowerBean bean);

        void downloadMaterial(SuperPowerBean bean);

        void selectSuperPower(SuperPowerBean bean);

        void onDetailReady(SuperPowerBean bean);

        void onKeywordChanged(String keyword);
    }

    private final List<SuperPowerBean> items = new ArrayList<>();
    private final Adapter adapter = new Adapter();
    /**
     * Stays null when the host does not implement the interface; taps then only move the
     * highlight.
     */
    private OnSuperPowerSelectListener listener;
    /**
     * Index into items of the highlighted cell; -1 until the first pick, which is what makes
     * showList choose a starting effect only once.
     */
    private int selected = -1;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnSuperPowerSelectListener) {
            listener = (OnSuperPowerSelectListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_super_power_list, container, false);
        RecyclerView list = root.findViewById(R.id.super_power_list);
        // Horizontal, so the effects sit in a single scrolling row.
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        return root;
    }

    /**
     * The store's <fragment> tags make this view while its setContentView runs, before the store
     * has found its detail page; a list at hand is shown (and its effect picked) once the store's
     * onCreate is over.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroyView, so list events are handled only while
        // this view exists.
        EventBusHelper.register(this);
        showList(SuperPowerMaterialManager.getInstance().getMaterialList());
        // Only an empty cached list triggers a fetch; its result comes back as a
        // MaterialListLoadedEvent.
        if (items.isEmpty()) {
            SuperPowerMaterialManager.getInstance().refreshMaterialList(false);
        }
    }

    @Override
    public void onDestroyView() {
        EventBusHelper.unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MaterialListLoadedEvent event) {
        // A failed load leaves the strip showing whatever it already had.
        if (event.isSuccess) {
            showList(SuperPowerMaterialManager.getInstance().getMaterialList());
        }
    }

    private void showList(List<SuperPowerBean> list) {
        // The items are replaced as a whole; a null list empties the strip.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        adapter.notifyDataSetChanged();
        if (selected < 0 && !items.isEmpty()) {
            // The wanted id is -1 when the host is not the store. For example, a wanted id found
            // at index 3 gives select(3); if no item has that id, the first effect is chosen.
            long wanted = getActivity() instanceof SuperPowerStoreActivity
                    ? ((SuperPowerStoreActivity) getActivity()).getSuperId() : -1;
            int position = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getId() == wanted) {
                    position = i;
                    break;
                }
            }
            select(position);
        }
    }

    private void select(int position) {
        int old = selected;
        selected = position;
        // Both the old and the new cell are redrawn, so only one shows as selected.
        adapter.notifyItemChanged(old);
        adapter.notifyItemChanged(position);
        if (listener != null) {
            // The position must lie within items, because the bean is read from that list.
            listener.showDetail(position, items.get(position));
        }
    }

    private class Adapter extends RecyclerView.Adapter<Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_super_power, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            SuperPowerBean bean = items.get(position);
            holder.name.setText(bean.getName());
            // The selected state lets the item's drawables mark the highlighted effect.
            holder.itemView.setSelected(position == selected);
            SuperPowerImageLoader.load(holder.itemView.getContext(), bean.getCoverUrl(),
                    R.color.super_power_detail_img_bg_color, holder.cover);
            holder.itemView.setOnClickListener(v -> {
                // The position is read at tap time rather than bind time, since the list may have
                // changed since binding; it is NO_POSITION while the holder is being removed.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    select(pos);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.item_super_power_cover);
            name = itemView.findViewById(R.id.item_super_power_name);
        }
    }
}
