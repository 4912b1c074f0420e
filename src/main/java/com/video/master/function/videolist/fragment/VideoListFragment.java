/*
 * Shows one folder's thumbnails in a three-column grid. The list type picks what is shown: 0 shows
 * all files, 1 only videos, 2 only photos. Check changes on items are reported to stats and then
 * passed on to an OnItemSelectListener. The folder arrives through setFolderBean; if that call
 * comes before onCreateView has built the adapter, it is stored and replayed in onViewCreated. The
 * thumbnails field is the same list handed to the adapter, so the selection helpers flip flags on
 * those beans and refresh rows by index. An empty list hides the grid and shows a view inflated on
 * first use from a ViewStub.
 */
package com.video.master.function.videolist.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.video.master.R;
import com.video.master.base.fragment.BaseFragment;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.videolist.DividerGridItemDecoration;
import com.video.master.function.videolist.VideoEditStats;
import com.video.master.function.videolist.adapter.VideoFragmentListAdapter;
import com.video.master.function.videolist.bean.VideoPhotoFolderBean;
import com.video.master.utils.DensityUtils;
import com.video.master.utils.log.DebugLog;

import java.util.Collections;
import java.util.List;

public class VideoListFragment extends BaseFragment implements VideoFragmentListAdapter.OnItemActionListener {
    /**
     * Chooses the folder list and the empty hint (0 all, 1 videos, 2 photos); onCreate sets it
     * from the arguments or from saved state.
     */
    private int type = 0;
    private VideoFragmentListAdapter adapter;

    public int getType() {
        return type;
    }

    private String title;
    private int dividerSize;
    private View rootView;
    private RecyclerView recyclerView;
    private ViewStub emptyViewStub;
    private View emptyView;
    private ImageView emptyIconView;
    private TextView emptyTextView;
    private RecyclerView.LayoutManager layoutManager;
    private VideoPhotoFolderBean folderBean;
    /**
     * Same list instance given to the adapter, so its indices match adapter positions; it is an
     * empty list when the folder is null.
     */
    private List<ThumbnailBean> thumbnails;
    /**
     * Deferred setFolderBean call, stored while the adapter is null, then run once and cleared in
     * onViewCreated.
     */
    private Runnable pendingTask;

    private OnItemSelectListener listener;

    private void showEmptyView() {
        // 如果已经初始化了，后面不需要再初始化
        if (emptyViewStub != null && emptyView == null) {
            emptyViewStub.inflate();
            emptyView = findViewSafe(R.id.videolist_bottom_sheet_empty);
            emptyTextView = emptyView.findViewById(R.id.videolist_bottom_sheet_empty_str);
            emptyIconView = emptyView.findViewById(R.id.videolist_bottom_sheet_empty_icon);
            // 根据ListType显示不同的空列表提示文字图示
            switch (type) {
                case 0:
                    emptyTextView.setText(R.string.video_select_empty_all_hint);
                    Glide.with(getContext()).load(R.drawable.empty_v_p_icon).into(emptyIconView);
                    break;
                case 1:
                    emptyTextView.setText(R.string.video_select_empty_video_hint);
                    Glide.with(getContext()).load(R.drawable.empty_video_icon).into(emptyIconView);
                    break;
                case 2:
                    emptyTextView.setText(R.string.video_select_empty_photo_hint);
                    Glide.with(getContext()).load(R.drawable.empty_photo_icon).into(emptyIconView);
                    break;
                default:
            }

        }
    }

    //调用此方法初始化
    public static VideoListFragment newInstance(int type, String title, OnItemSelectListener listener) {
        // Type and title go into the arguments so they survive recreation. The listener is only a
        // plain field and is not restored, which is why VideoListPagerAdapter sets it again on
        // reused fragments.
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putInt("VIDEO_KEY_TYPE", type);
        args.putString("VIDEO_KEY_TITLE", title);
        fragment.setArguments(args);
        fragment.setListener(listener);
        return fragment;
    }

    /**
     * 显示空状态
     */
    public void showEmptyState() {
        // Returns without changes when there is no activity or view, because recyclerView and the
        // stub belong to the view.
        if (getLifecycleActivity() == null || isDetached() || !isAdded() || getView() == null) {
            return;
        }
        recyclerView.setVisibility(View.GONE);
        showEmptyView();
        // The first call inflates the stub; later calls only change visibility.
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示正常状态
     */
    public void hideEmptyState() {
        if (getLifecycleActivity() == null || isDetached() || getView() == null) {
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新列表
     */
    public void refreshAdapter() {
        // 页面销毁了，不可以再刷新了
        if (getLifecycleActivity() == null || isDetached() || getView() == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 展示footer区域
     */
    public void showFooterHolder(boolean isShow) {
        if (recyclerView == null || adapter == null) {
            return;
        }
        // pos[1] is the list's top edge on screen. The adapter also gets the visible height plus
        // one divider and the full scroll range; for example, a height of 1200 with a 4 px divider
        // is passed as 1204.
        int[] pos = new int[2];
        recyclerView.getLocationOnScreen(pos);
        DebugLog.debug("VideoListFragment", "RecyclerWrapperActivity showRecyclerFooterBottomHolder---isShow=" + isShow + " computeVerticalScrollRange=" + recyclerView.computeVerticalScrollRange());
        adapter.setFooterVisible(isShow, pos[1], recyclerView.getHeight() + dividerSize, recyclerView.computeVerticalScrollRange());
    }

    /**
     * Before onCreateView the bean is stored and applied once the view has been created.
     */
    public void setFolderBean(VideoPhotoFolderBean folderBean) {
        this.folderBean = folderBean;
        // The adapter is created in onCreateView, so a null adapter means the view does not exist
        // yet. The Runnable reads the field when it runs, so only the last bean set before that
        // point is applied.
        if (adapter == null) {
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    setFolderBean(VideoListFragment.this.folderBean);
                }
            };
            return;
        }
        // With a null folder only thumbnails is reset and the adapter is not called. Types outside
        // 0 to 2 leave both thumbnails and the adapter as they were.
        switch (type) {
            case 1:
                if (folderBean != null) {
                    thumbnails = folderBean.getVideos();
                    adapter.setItems(this.folderBean.getVideos());
                } else {
                    thumbnails = Collections.emptyList();
                }
                break;
            case 2:
                if (folderBean != null) {
                    thumbnails = folderBean.getPhotos();
                    adapter.setItems(this.folderBean.getPhotos());
                } else {
                    thumbnails = Collections.emptyList();
                }
                break;
            case 0:
                if(folderBean!=null){
                    thumbnails = folderBean.getAllThumbnails();
                    adapter.setItems(folderBean.getAllThumbnails());
                }else{
                    thumbnails = Collections.emptyList();
                }
                break;
            default:
        }

        if (this.folderBean == null || thumbnails == null || thumbnails.isEmpty()) {
            showEmptyState();
        } else {
            // Stops before touching the views once the fragment has lost its activity or is
            // detached.
            if (getLifecycleActivity() == null || isDetached()) {
                return;
            }
            recyclerView.setVisibility(View.VISIBLE);
            // The empty view is built even for a non-empty list so that emptyView exists before it
            // is hidden; without this call the next line would dereference null.
            showEmptyView();
            emptyView.setVisibility(View.GONE);
        }
    }

    //生命周期
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation, type and title come from saved state, and folderBean is read from the
        // VIDEO_KEY_LIST entry when that entry is present.
        if (savedInstanceState != null) {
            // 回收后重新加载参数
            type = savedInstanceState.getInt("VIDEO_KEY_TYPE");
            title = savedInstanceState.getString("VIDEO_KEY_TITLE");
            folderBean = savedInstanceState.getParcelable("VIDEO_KEY_LIST");
        } else {
            Bundle args = getArguments();
            if (args != null) {
                type = args.getInt("VIDEO_KEY_TYPE");
                title = args.getString("VIDEO_KEY_TITLE");
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.activity_video_list_fragment_item, container, false);

        recyclerView = rootView.findViewById(R.id.fragment_video_list_recycle_view);
        emptyViewStub = rootView.findViewById(R.id.fragment_video_list_view_stub_empty);
        // The grid has 3 columns; the decoration's span count below must stay equal to it so the
        // spacing lines up.
        layoutManager = new GridLayoutManager(getContext(), 3);
        dividerSize = DensityUtils.dpToPx(getContext(), 2.0F);
        DividerGridItemDecoration.Builder builder = new DividerGridItemDecoration.Builder();
        builder.setIncludeTopEdge(true);
        builder.setIncludeBottomEdge(true);
        builder.setIncludeLREdge(true);
        builder.setIncludeTBEdge(true);
        builder.setSpaceSize(dividerSize);
        builder.setSpanCount(3);
        DividerGridItemDecoration mDividerGridItemDecoration = builder.build();
        // The adapter starts empty and receives its real items from setFolderBean; the type is
        // passed on to it.
        adapter = new VideoFragmentListAdapter(getContext(), Collections.<ThumbnailBean>emptyList(), this, type);

        recyclerView.addItemDecoration(mDividerGridItemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The cast throws if the animator is not a SimpleItemAnimator, hence the try. Removing the
        // animator lets the per-item refreshes done by the selection helpers redraw rows without
        // animation.
        try {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            recyclerView.setItemAnimator(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 执行视图创建前挂起的任务
        if (pendingTask != null) {
            // The task is cleared after running so a later onViewCreated does not replay it.
            pendingTask.run();
            pendingTask = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("VIDEO_KEY_TYPE", type);
        outState.putString("VIDEO_KEY_TITLE", title);
    }

    @Override
    public void onItemCheckChanged(int position, boolean checked) {
        // One pair of stats keys is used for type 4 entries and another for all other entries,
        // each split by check and uncheck.
        if (thumbnails.get(position).getType() == 4) {
            if (checked) {
                VideoEditStats.reportRaw("c000_edit_select_sel");
            } else {
                VideoEditStats.reportRaw("c000_edit_select_unsel");
            }
        } else {
            if (checked) {
                VideoEditStats.reportRaw("c000_edit_select_sel_pic");
            } else {
                VideoEditStats.reportRaw("c000_edit_select_unsel_pic");
            }
        }

        // The listener gets the bean at the same index the adapter reported, and only while the
        // index lies inside the list.
        if (listener != null && thumbnails != null && thumbnails.size() > position) {
            listener.onItemSelected(thumbnails.get(position), position, checked);
        }
    }

    public void clearSelection() {
        if (thumbnails == null) {
            return;
        }
        // Entries that are null or have an empty path are skipped. Every other entry is unselected
        // and gets its own row refresh.
        for (int i = 0; i < thumbnails.size(); i++) {
            ThumbnailBean temp = thumbnails.get(i);
            if (temp == null || TextUtils.isEmpty(temp.getPath())) {
                continue;
            }
            temp.setMultiSelected(false);
            adapter.notifyItemChanged(i);
        }
    }

    public void updateSelection(Uri uri, boolean isSelected) {
        if (thumbnails == null) {
            return;
        }
        // Stops at the first entry whose Uri equals the given one, so later entries with the same
        // Uri stay unchanged. Every non-null entry reached must have a non-null Uri.
        for (int i = 0; i < thumbnails.size(); i++) {
            ThumbnailBean temp = thumbnails.get(i);
            if (temp == null) {
                continue;
            }
            if (temp.getUri().equals(uri)) {
                temp.setMultiSelected(isSelected);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    public void collectSelection(Uri uri, boolean isSelected, List<ThumbnailBean> result) {
        if (thumbnails == null) {
            return;
        }
        // Works like updateSelection but also appends the matched bean to result. If nothing
        // matches, result is left unchanged.
        for (int i = 0; i < thumbnails.size(); i++) {
            ThumbnailBean temp = thumbnails.get(i);
            if (temp == null) {
                continue;
            }
            if (temp.getUri().equals(uri)) {
                temp.setMultiSelected(isSelected);
                result.add(temp);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onAdCloseClick() {
    }

    /**
     * Receives the bean, its position in the shown list, and its new checked state.
     */
    public interface OnItemSelectListener {
        void onItemSelected(ThumbnailBean thumbnail, int position, boolean isSelected);
    }
}
