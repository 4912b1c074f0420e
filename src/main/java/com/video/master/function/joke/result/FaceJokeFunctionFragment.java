/*
 * Drives the action area under the joke video: a horizontal strip of previously used faces, a hint
 * text, and save and edit buttons. It reads shared state from UserFaceStore and the host's
 * function view model. The resume count changes the hint wording, the face change signal rebuilds
 * the strip, and a new selection scrolls the strip to that face. Button clicks first pass through
 * the reward unlock gate and reach the host's save or edit flow only when the gate does not take
 * over. It listens on the event bus for reward unlocks from onCreateView until onDestroy.
 */
package com.video.master.function.joke.result;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.video.adsdk.util.AdKit;
import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.reward.unlock.RewardGate;
import com.video.master.function.edit.GlobalRewardInnerAdManager;
import com.video.master.function.joke.base.BaseJokeFragment;
import com.video.master.function.joke.base.LifecycleHost;
import com.video.master.function.joke.entity.UserFaceInfo;
import com.video.master.function.joke.helper.SlowLinearLayoutManger;
import com.video.master.function.joke.model.JokeFunctionViewModel;
import com.video.master.function.joke.model.UserFaceStore;
import com.video.master.function.joke.result.adapter.FaceHistoryRvAdapter;
import com.video.master.subscribe.data.SubscribeEntrance;
import com.video.master.subscribe.model.RewardHolder;
import com.video.master.utils.LogUtils2;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 功能交互Fragment
 */
public class FaceJokeFunctionFragment extends BaseJokeFragment implements LifecycleHost, View.OnClickListener {
    private View rootView;
    private TextView hintText;
    private RecyclerView historyList;

    private FaceHistoryRvAdapter adapter;
    private LinearLayoutManager layoutManager;

    private JokeFunctionViewModel viewModel;

    public FaceJokeFunctionFragment asFragment() {
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_face_joke_function, container, false);

        initViews();
        observeViewModels();
        EventBusHelper.registerIfNeeded(this);

        return rootView;
    }

    private void initViews() {
        hintText = rootView.findViewById(R.id.tv_add_hint);
        historyList = rootView.findViewById(R.id.rv_face_history);
        adapter = new FaceHistoryRvAdapter();
        layoutManager = new SlowLinearLayoutManger(getJokeHost().getHostOwner());
        // The custom layout manager is set to horizontal so the face history scrolls sideways.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        historyList.setLayoutManager(layoutManager);
        historyList.setAdapter(adapter);

        rootView.findViewById(R.id.tv_save_video).setOnClickListener(this);
        rootView.findViewById(R.id.tv_edit_video).setOnClickListener(this);
        // Hands the current resource's list data to the global reward ad manager when the views
        // are built.
        GlobalRewardInnerAdManager.INSTANCE.setPendingRewardPreset(getJokeHost().getListData());
    }

    private void observeViewModels() {
        getJokeHost().getVideoStateModel();
        viewModel = getJokeHost().getFunctionModel();
        viewModel.getResumeCount().observe(this, count -> {
            // The host sets the resume count to 1 on its first resume, which switches the hint to
            // the input prompt.
            if (count != null && count > 0) {
                TextView tvAddHint = rootView.findViewById(R.id.tv_add_hint);
                tvAddHint.setText(R.string.face_joke_input_hint);
            }
        });

        UserFaceStore.getInstance().getFaceCount().observe(this, count -> {
            // The store posts 1 after every load or list change, so any nonzero value triggers a
            // full refresh from its current list.
            if (count != null && count != 0) {
                refreshHistory();
            }
        });

        UserFaceStore.getInstance().getSelectedFace().observe(this, face -> {
            // A null selection, posted when the list becomes empty, leaves the strip unchanged.
            if (face == null) {
                return;
            }
            // Rebinding all items lets each row pick up the changed selectUsing flags before the
            // scroll.
            adapter.notifyDataSetChanged();
            final int target = adapter.indexOfFace(face);
            LogUtils2.debug("FaceJokeFunction", "选中人脸变更:" + target + "1");
            // The scroll waits 200 ms and aims one position past the adapter index; an index of 2
            // scrolls to position 3.
            historyList.postDelayed(() -> historyList.smoothScrollToPosition(target + 1), 200);
        });
    }

    /**
     * 更新人脸历史列表
     */
    private void refreshHistory() {
        List<UserFaceInfo> faces = UserFaceStore.getInstance().getFaces();
        // The hint shows only while no faces are stored.
        hintText.setVisibility(faces.isEmpty() ? View.VISIBLE : View.GONE);
        // The adapter receives the store's own list object, not a snapshot.
        adapter.setFaceList(faces);
        LogUtils2.debug("FaceJokeFunction", "人脸历史列表变更，数目:" + faces.size());
    }


    /**
     * 奖励广告解锁事件
     *
     * @param rewardHolder 奖励事件包裹
     */
    @Subscribe
    public void onRewardAdUnlockEvent(RewardHolder rewardHolder) {
        // Only rewards of type funny_face_joke hide the VIP flag through the host's watermark
        // helper.
        if (rewardHolder.getReward().getRewardType().equals("funny_face_joke")) {
            getJokeHost().getHelper().hideVipFlag();
            AdKit.INSTANCE.logDebug("恶搞素材接收到解锁事件:" + rewardHolder.getReward());
        }
    }

    @Override
    public void onClick(View v) {
        // The gate is consulted only when the host reports an unpurchased paid resource; if the
        // unlock flow then opens, the player is released and the button's action is skipped.
        if(getJokeHost().isVideoReady() && RewardGate.INSTANCE.openUnlockFlow(getJokeHost().getHostOwner(),SubscribeEntrance.JOKE_PREMIUM , getJokeHost().getListData(), true, 1)) {
            getJokeHost().getVideoHost().releasePlayer();
            return;
        }

        switch (v.getId()) {
            case R.id.tv_save_video:
                // Action type 1 is the save path, which the host later routes to the share page.
                getJokeHost().getHostOwner().showProgress(1);
                break;

            case R.id.tv_edit_video:
                getJokeHost().getHostOwner().showEditConfirm();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreateView.
        EventBusHelper.unregister(this);
    }

    @Override
    public LifecycleOwner getHostOwner() {
        return asFragment();
    }
}
