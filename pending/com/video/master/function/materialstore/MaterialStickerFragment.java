/*
 * Shows the non-magic (sticker) list of the material store in a vertical RecyclerView. It uses a
 * MaterialMagicAdapter built with its flag set to false and is fed by StickerMaterialManager.
 * Setup registers the fragment for EventBus events and chooses an opening state: cached stickers,
 * a running load shown as a spinner, or a request fired through the retry button. Only events
 * whose isMagic is false end the spinner here, with either the reloaded list or the empty view.
 * Download progress and visible positions go to the adapter exactly as in the magic list.
 */
package com.video.master.function.materialstore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.base.fragment.BaseFragment;
import com.video.master.function.materialstore.adapter.MaterialMagicAdapter;
import com.video.master.function.materialstore.event.MaterialDownloadEvent;
import com.video.master.function.materialstore.event.MaterialLoadFailEvent;
import com.video.master.function.materialstore.event.MaterialSelectEvent;
import com.video.master.function.materialstore.manager.StickerMaterialManager;
import com.video.master.ui.ProgressWheel;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MaterialStickerFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MaterialMagicAdapter adapter;
    private View emptyView;
    private ProgressWheel loadingWheel;
    private View retryView;
    /**
     * True until the first onScrolled call, which RecyclerView can send after a layout without any
     * user scroll.
     */
    private boolean firstLoad = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_materials_store_magic, container, false);
        initViews();
        setupRecyclerView();
        return rootView;
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.frag_material_magic_rv);
        emptyView = rootView.findViewById(R.id.frag_material_magic_empty);
        retryView = rootView.findViewById(R.id.frag_material_magic_empty_retry);
        loadingWheel = rootView.findViewById(R.id.frag_material_magic_loading);

        retryView.setOnClickListener(this);
    }

    private void setupRecyclerView() {
        // Registration needs the views bound by initViews, since the handlers below touch them.
        EventBusHelper.register(this);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new MaterialMagicAdapter(getLifecycleActivity(), false);
        // Shows stored stickers at once, or only the spinner if StickerMaterialManager is already
        // loading; otherwise a request is started.
        if (StickerMaterialManager.getInstance().getMaterials().size() > 0) {
            adapter.reloadItems();
        } else {
            if (StickerMaterialManager.getInstance().isLoading()) {
                loadingWheel.setVisibility(View.VISIBLE);
                loadingWheel.startSpin();
            } else {
                emptyView.setVisibility(View.VISIBLE);
                // Goes through onClick, so the empty view is hidden again straight away and
                // requestData(true) runs behind the spinner.
                retryView.performClick();
            }
        }

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Tab 1 is this list's tab. A layout-triggered first callback reports visible rows
                // only while that tab is current; any later scroll reports them regardless. The
                // host must be MaterialStoreActivity.
                if (((MaterialStoreActivity) getLifecycleActivity()).getCurrentTabIndex() == 1 || !firstLoad) {
                    adapter.setVisibleRange(
                            layoutManager.findFirstVisibleItemPosition(),
                            layoutManager.findLastVisibleItemPosition());
                }
                firstLoad = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.equals(retryView)) {
            emptyView.setVisibility(View.GONE);
            loadingWheel.setVisibility(View.VISIBLE);
            loadingWheel.startSpin();
            // Success or failure reaches this fragment only through MaterialSelectEvent or
            // MaterialLoadFailEvent.
            StickerMaterialManager.getInstance().requestData(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregisterIfRegistered(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MaterialDownloadEvent event) {
        adapter.updateDownloadProgress(event);
    }

    /**
     * A no-op until the adapter exists. Otherwise pending download requests are cleared and the
     * visible range is sent again.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.clearDownloadRequests();
            adapter.setVisibleRange(
                    layoutManager.findFirstVisibleItemPosition(),
                    layoutManager.findLastVisibleItemPosition());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MaterialSelectEvent event) {
        // Magic events belong to the other list and are skipped. Any other select event reloads
        // every row.
        if (event.isMagic()) {
            return;
        }
        loadingWheel.stopSpin();
        loadingWheel.setVisibility(View.GONE);
        adapter.reloadItems();
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MaterialLoadFailEvent event) {
        // Brings back the empty view and its retry button so another request can be started.
        if (!event.isMagic()) {
            loadingWheel.stopSpin();
            loadingWheel.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

}
