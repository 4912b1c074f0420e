/*
 * Shows magic-video themes in a vertical list backed by the MagicVideoListCache singleton,
 * observing its DownloadState2 through the view's lifecycle. A finished load puts the cached list
 * into the adapter and, while the fragment is visible, starts the one-time GIF download check that
 * onResume also triggers. The public resumed flag is read by MagicListViewHolder to keep GIFs
 * paused while the fragment is not resumed. An item click needs the host to be
 * FaceJokeEntranceActivity and its permission request to return true before it opens the video
 * list screen for that theme. Purchases trigger a full rebind through EventBus.
 */
package com.video.master.function.joke.entry;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.video.master.base.fragment.BaseFragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.library.gppay.bean.PurchaseState;
import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.function.magicvideo.entity.DownloadState2;
import com.video.master.function.magicvideo.entity.MagicVideoConst;
import com.video.master.function.magicvideo.entity.MagicVideoListData;
import com.video.master.function.magicvideo.manager.MagicGifDownloader;
import com.video.master.function.magicvideo.manager.MagicVideoListCache;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.statistics.StatisticsTools;
import com.video.master.subscribe.model.SubscribeRequest;
import com.video.master.utils.log.DebugLog;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MagicFragment extends BaseFragment implements MagicListRecyclerAdapter.ItemClickListener {
    /**
     * True between onResume and onPause; MagicListViewHolder pauses newly loaded GIFs while this
     * is false.
     */
    public boolean resumed;
    private LinearLayoutManager layoutManager;
    private MagicListRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    private View rootView;
    private boolean gifChecked = false;

    private Observer<DownloadState2> loadObserver = new Observer<DownloadState2>() {
        @Override
        public void onChanged(@Nullable DownloadState2 state) {
            // -1: failed, 0: loaded, 1: loading
            switch (state.getState()) {
                default:
                    break;
                case -1:
                    DebugLog.debug("MagicFragment", "Magic列表信息加载失败...");
                    Toast.makeText(getLifecycleActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    DebugLog.debug("MagicFragment", "Magic列表信息加载中");
                    break;
                case 0:
                    List<MagicVideoListData> listData = MagicVideoListCache.getInstance().getList();
                    // The adapter keeps a reference to the cache's list each time the state
                    // becomes 0.
                    adapter.setItems(listData);
                    if (getUserVisibleHint()) {
                        checkGifDownload();
                    }
                    DebugLog.debug("MagicFragment", "Magic列表信息加载完成");
                    break;
            }
        }
    };

    /**
     * Runs at most once per fragment instance, because gifChecked is never reset here.
     */
    private void checkGifDownload() {
        if (gifChecked) return;
        gifChecked = true;
        DebugLog.debug("MagicFragment", "开始检测gif资源是否需要下载");
        MagicGifDownloader.getInstance().downloadGifs(MagicVideoListCache.getInstance().getList());
    }

    private void setupList() {

        recyclerView = rootView.findViewById(R.id.rv_magic);
        recyclerView.addItemDecoration(new MagicEntryItemDecoration());
        adapter = new MagicListRecyclerAdapter(this);
        layoutManager = new LinearLayoutManager(getLifecycleActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // Owned by the view's lifecycle, so the observer is removed with the view; a rebuilt view
        // observes again and receives the latest state, which refills its new adapter.
        MagicVideoListCache.getInstance().getLoadState().observe(getViewLifecycleOwner(), loadObserver);
    }

    public static MagicFragment newInstance(String title) {
        MagicFragment fragment = new MagicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_TITLE", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.magic_fragment, container, false);
        EventBusHelper.register(this);
        setupList();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregisterIfRegistered(this);
        // Downloads stop only when the fragment is destroyed, not when an item is clicked as in
        // FunnyFaceFragment.
        MagicGifDownloader.getInstance().stopDownload();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Pauses every holder the adapter has bound, including holders currently off screen.
        adapter.pauseHolders();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(SubscribeRequest request) {
        if (request.getPurchaseState() == PurchaseState.Purchased) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        checkGifDownload();
        adapter.resumeHolders();
    }

    @Override
    public void onItemClick(MagicVideoListData data) {

        // The host activity must be a FaceJokeEntranceActivity for this cast to succeed.
        FaceJokeEntranceActivity faceJokeEntranceActivity = (FaceJokeEntranceActivity) getLifecycleActivity();
        // A false result ends the click here, and nothing is opened.
        if (!faceJokeEntranceActivity.getPermissionHelper().startRequest(1, null)) {
            return;
        }
        // The intent carries this activity's class name, the value 17 under "go_through_entrance"
        // and the clicked theme's id, which the video list screen receives as extras.
        Intent intent = VideoListFragmentActivity.buildDefaultIntent(
                getLifecycleActivity(), getLifecycleActivity().getClass().getName());
        intent.putExtra("go_through_entrance", 17);
        intent.putExtra("key_click_from_magic_id", data.getMagicId());
        startActivity(intent);
        // "2" sets these clicks apart from FunnyFaceFragment's "1" under the same event name.
        StatisticsTools.uploadEventFields("c000_funny_detail_ent", MagicVideoConst.getThemeName(data.getMagicId()), "2");

    }

}
