/*
 * Shows face-joke entries in a two-column grid backed by the FaceJokeRepository singleton.
 * setupList builds the grid, asks the repository to prepare, and observes its load state: a
 * failure shows a toast and a finished load fills the adapter. The GIF download check runs at most
 * once per fragment instance through gifChecked, started either by a finished load while the
 * fragment is visible or by onResume. An EventBus subscription, registered in onCreateView,
 * refreshes the grid after a purchase. onPause and onResume pause and resume the GIFs in the
 * adapter.
 */
package com.video.master.function.joke.entry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.video.master.base.fragment.BaseFragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.library.gppay.bean.PurchaseState;
import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.function.joke.entity.FaceJokeHelper;
import com.video.master.function.joke.entity.FaceJokeListData;
import com.video.master.function.joke.model.FaceJokeRepository;
import com.video.master.function.joke.model.JokeGifDownloader;
import com.video.master.function.joke.result.FaceJokeResultActivity;
import com.video.master.statistics.StatisticsTools;
import com.video.master.subscribe.model.SubscribeRequest;
import com.video.master.utils.log.DebugLog;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FunnyFaceFragment extends BaseFragment implements FaceJokeListRecyclerAdapter.OnItemClickListener  {
    /**
     * True between onResume and onPause.
     */
    public boolean resumed;
    private GridLayoutManager layoutManager;
    private FaceJokeListRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    private View rootView;
    /**
     * Set once and never reset here, so the download request happens at most once per fragment
     * instance, even if the view is rebuilt.
     */
    private boolean gifChecked = false;

    private Observer<Integer> loadObserver = new Observer<Integer>() {
        @Override
        public void onChanged(@Nullable Integer state) {
            // 2: loading failed, 3: list loaded
            switch (state) {
                default:
                    break;
                case FaceJokeRepository.LOAD_FAILED:
                    DebugLog.debug("JokeConst", "FaceJoke列表信息加载失败...");
                    Toast.makeText(getLifecycleActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                    break;
                case FaceJokeRepository.LOAD_DONE:
                    List<FaceJokeListData> listData = FaceJokeRepository.getInstance().getListData();
                    adapter.setData(listData);
                    // When the fragment is not visible the download waits until onResume, which
                    // calls the same guarded method.
                    if (getUserVisibleHint()) {
                        checkGifDownload();
                    }
                    DebugLog.debug("JokeConst", "FaceJoke列表信息加载完成");
                    break;
            }
        }
    };

    private void checkGifDownload() {
        if (gifChecked) return;
        gifChecked = true;
        DebugLog.debug("JokeConst", "开始检测gif资源是否需要下载");
        // Hands the whole current list to the downloader singleton.
        JokeGifDownloader.getInstance().downloadGifs(FaceJokeRepository.getInstance().getListData());
    }

    private void setupList() {

        recyclerView = rootView.findViewById(R.id.rv_face_joke);
        recyclerView.addItemDecoration(new JokeEntryItemDecoration());
        adapter = new FaceJokeListRecyclerAdapter(this);
        layoutManager = new GridLayoutManager(getLifecycleActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // Loads the list unless it is loaded or loading; LiveData then delivers the current state
        // once the observer becomes active, so a list loaded earlier is shown right away.
        FaceJokeRepository.getInstance().prepare();
        // The fragment itself is the owner, so the observer stays until onDestroy; a rebuilt view
        // calls this again with the same observer and owner, which LiveData accepts, and later
        // states go to the newly created adapter field.
        FaceJokeRepository.getInstance().getLoadState().observe(this, loadObserver);
    }

    /**
     * The title travels in the arguments Bundle, so it is restored when the system recreates the
     * fragment.
     */
    public static FunnyFaceFragment newInstance(String title) {
        FunnyFaceFragment fragment = new FunnyFaceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_TITLE", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.funny_face_fragment, container, false);
        // Paired with the unregister in onDestroyView; onDestroy repeats the check with
        // unregisterIfRegistered.
        EventBusHelper.register(this);
        setupList();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        EventBusHelper.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregisterIfRegistered(this);
        // Downloads are stopped when the fragment is destroyed, and also when an item is opened.
        JokeGifDownloader.getInstance().stopDownload();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // The adapter exists because onCreateView ran before the fragment could be paused.
        adapter.pauseGifs();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(SubscribeRequest request) {
        // Only a completed purchase triggers a full rebind of the grid; other states are ignored.
        if (request.getPurchaseState() == PurchaseState.Purchased) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        checkGifDownload();
        adapter.resumeGifs();
    }

    @Override
    public void onItemClick(FaceJokeListData data) {
        int resourceId = data.getResourceId();
        FaceJokeResultActivity.start(getLifecycleActivity(), resourceId);
        // The last field is "1" here, while MagicFragment sends "2" for the same event name.
        StatisticsTools.uploadEventFields("c000_funny_detail_ent", FaceJokeHelper.getFunnyTitle(resourceId), "1");
        JokeGifDownloader.getInstance().stopDownload();
    }

}
