/*
 * Shows the magic list of the material store in a vertical RecyclerView. The list uses a
 * MaterialMagicAdapter built with its flag set to true and is fed by MaterialStoreManager.
 * onCreateView binds the views, registers for EventBus events and picks a first state: cached
 * items, a spinner while a load runs, or a fresh request. MaterialSelectEvent and
 * MaterialLoadFailEvent with isMagic true end the spinner, showing either the reloaded list or the
 * empty view. Scrolls and refreshList send the visible positions to the adapter.
 */
package com.video.master.function.materialstore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.video.master.function.materialstore.manager.MaterialStoreManager;
import com.video.master.ui.ProgressWheel;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MaterialMagicFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MaterialMagicAdapter adapter;
    private View emptyView;
    private ProgressWheel loadingWheel;
    private View retryView;
    /**
     * Stays true until the first onScrolled call. RecyclerView also sends that call after a layout
     * pass, before any user scroll.
     */
    private boolean firstLoad = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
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
        // Comes after initViews because the event handlers below use loadingWheel, emptyView and
        // adapter.
        EventBusHelper.register(this);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new MaterialMagicAdapter(getLifecycleActivity(), true);
        // Cached items are shown at once. A load already running only gets the spinner and waits
        // for MaterialSelectEvent. Otherwise a new request is started.
        if (MaterialStoreManager.getInstance().getMaterials().size() > 0) {
            adapter.reloadItems();
        } else {
            if (MaterialStoreManager.getInstance().isLoading()) {
                loadingWheel.setVisibility(View.VISIBLE);
                loadingWheel.startSpin();
            } else {
                emptyView.setVisibility(View.VISIBLE);
                // performClick runs onClick, which hides the empty view again, starts the spinner
                // and calls requestData(true). The empty view returns only through
                // MaterialLoadFailEvent.
                retryView.performClick();
            }
        }

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast throws unless the host is MaterialStoreActivity. On the first callback
                // the range is sent only when tab 0 is current, so a list laid out off-screen does
                // not report rows as visible. Every later scroll sends it.
                if (((MaterialStoreActivity) getLifecycleActivity()).getCurrentTabIndex() == 0 || !firstLoad) {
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
            // The fragment learns the outcome of the request only from the events handled below.
            MaterialStoreManager.getInstance().requestData(true);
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
     * Does nothing before onCreateView has created the adapter. Pending download requests are
     * cleared before the current range is sent again.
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
        // Events for the sticker list are ignored. notifyDataSetChanged rebinds every row after
        // reloadItems.
        if (event.isMagic()) {
            loadingWheel.stopSpin();
            loadingWheel.setVisibility(View.GONE);
            adapter.reloadItems();
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MaterialLoadFailEvent event) {
        if (event.isMagic()) {
            loadingWheel.stopSpin();
            loadingWheel.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
