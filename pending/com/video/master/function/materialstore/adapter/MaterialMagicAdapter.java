/*
 * Fills a RecyclerView list with downloadable materials: magic-pen items or sticker items, chosen
 * once by the constructor flag. reloadItems copies beans from the matching manager singleton into
 * lists and builds one MaterialViewItem per bean at the same index, then resets the per-row flag
 * arrays. onBindViewHolder draws each row, loads its cover through Glide, and sends cover and
 * button clicks to the detail screen, the subscription flow, the video list or a new download.
 * Download events reach updateDownloadProgress, which updates the row and asks for a payload
 * rebind that redraws only the button area. A show report is logged once per row when its cover
 * has loaded and its index lies in the range passed to setVisibleRange, until the flags are
 * cleared or reset.
 */
package com.video.master.function.materialstore.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.library.gppay.PayFacade;
import com.library.gppay.bean.PurchaseState;
import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.function.materialstore.MaterialStoreDetailActivity;
import com.video.master.function.materialstore.event.MaterialDownloadEvent;
import com.video.master.function.materialstore.item.MaterialViewItem;
import com.video.master.function.materialstore.manager.MaterialStoreManager;
import com.video.master.function.materialstore.manager.StickerMaterialManager;
import com.video.master.function.materialstore.materialmodel.bean.MagicMaterialBean;
import com.video.master.function.materialstore.materialmodel.bean.MaterialLocalInfo;
import com.video.master.function.materialstore.materialmodel.bean.StickerMaterialBean;
import com.video.master.function.materialstore.stats.ShopReport;
import com.video.master.function.materialstore.viewdefine.ClipRelativeLayout;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.subscribe.data.SubscribeEntrance;
import com.video.master.subscribe.data.SubscribeProductIds;
import com.video.master.subscribe.opp.OppCallback;
import com.video.master.subscribe.opp.OppEntrance;
import com.video.master.subscribe.opp.OppInfo;
import com.video.master.subscribe.opp.SubscribeOppManager;
import com.video.master.ui.ProgressWheel;
import com.video.master.utils.StoragePaths;
import com.video.master.utils.clientinfo.NetworkUtils2;
import com.video.master.utils.log.DebugLog;
import com.video.master.wowhttp.MaterialDownloadState;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows, bean lists, local info and flag arrays are all addressed by the same adapter position, so
 * they must be rebuilt together by reloadItems.
 */
public class MaterialMagicAdapter extends RecyclerView.Adapter<MaterialMagicAdapter.MaterialViewHolder> {
    /**
     * Row i is built from magicMaterials.get(i) or stickerMaterials.get(i); clicks, downloads and
     * failure handling rely on that index match.
     */
    private List<MaterialViewItem> viewItems = new ArrayList<>();
    private List<MagicMaterialBean> magicMaterials = new ArrayList<>();//魔法笔资源
    private List<StickerMaterialBean> stickerMaterials = new ArrayList<>();//贴图资源
    /**
     * Read by position in onBindViewHolder, and only when the position is below this list's size,
     * to swap the remote cover for a local file.
     */
    private List<MaterialLocalInfo> localMaterials = new ArrayList<>();//本地资源信息
    /**
     * Held weakly so the adapter does not keep the activity alive; every UI call reads it through
     * get().
     */
    private WeakReference<Activity> activityRef;
    /**
     * Selects the manager, the bean list, the report calls and the storage folder used throughout;
     * it is fixed at construction.
     */
    private boolean isMagic = false;//是否显示魔法笔资源

    /**
     * x is the first and y the last visible position, both inclusive; (0,0) is treated as not yet
     * reported.
     */
    private Point mVisibleRange = new Point(0, 0);
    /**
     * An entry becomes true once the show report for that row has been logged, so the row is not
     * logged again.
     */
    private boolean[] mRequestDownload;
    /**
     * An entry becomes true once Glide has delivered the cover bitmap for that row.
     */
    private boolean[] mImageLoaded;

    public MaterialMagicAdapter(Activity activity, boolean isMagic) {
        this.activityRef = new WeakReference<>(activity);
        this.isMagic = isMagic;
    }

    /**
     * 对可见范围内图片已加载且未上报过的条目上报展示统计
     */
    private void startPendingDownloads() {
        // Nothing is logged before a real range arrives, and negative bounds also stop the scan.
        if (mVisibleRange.x == 0 && mVisibleRange.y == 0) return;
        if (mVisibleRange.x < 0 || mVisibleRange.y < 0) return;
        // Both arrays exist only after reloadItems has called resetFlags.
        if (mRequestDownload == null || mImageLoaded == null) return;
        // The upper bound is inclusive and indexes the arrays and bean lists directly, so the
        // range must lie within the current row count. Example: range (2,5) checks rows 2 to 5; a
        // row whose cover is loaded but not yet reported is logged once and then marked, so later
        // scans skip it.
        for (int i = mVisibleRange.x; i <= mVisibleRange.y; ++i) {
            if (!mRequestDownload[i] && mImageLoaded[i]) {
                if (isMagic) {
                    // Name and id come from the bean at the same index as the row.
                    ShopReport.logMagicP1Show(magicMaterials.get(i).getName(), magicMaterials.get(i).getId());
                } else {
                    ShopReport.logStickerP1Show(stickerMaterials.get(i).getName(), stickerMaterials.get(i).getId());
                }
                markDownloadRequested(i);
            }
        }
    }

    /**
     * Sized to the freshly rebuilt rows and all false, so every row must load its cover again and
     * can be reported again.
     */
    private void resetFlags() {
        mRequestDownload = new boolean[viewItems.size()];
        mImageLoaded = new boolean[viewItems.size()];
    }

    /**
     * Called from the Glide callback; a position beyond the array is ignored. The rescan lets a
     * row already in view be reported as soon as its cover arrives rather than on the next scroll.
     */
    private void markImageLoaded(int pos) {
        if (mImageLoaded == null || pos >= mImageLoaded.length) return;
        mImageLoaded[pos] = true;
        startPendingDownloads();
    }

    /**
     * Positions beyond the array are ignored, matching markImageLoaded.
     */
    private void markDownloadRequested(int pos) {
        if (mRequestDownload == null || pos >= mRequestDownload.length) return;
        mRequestDownload[pos] = true;
    }

    @Override
    public int getItemCount() {
        return viewItems.size();
    }

    /**
     * Item progress is stored in percent and returned as a fraction, e.g. 45 becomes 0.45; rows
     * not downloading, waiting or paused report 0.
     */
    public float getProgress(int position) {
        if (isDownloading(position)) {
            return viewItems.get(position).getProgress() / 100f;
        }
        return 0;
    }

    /**
     * 重新加载数据
     */
    public void reloadItems() {
        // Rebuilds every list from the manager snapshot; it does not notify the RecyclerView
        // itself.
        viewItems.clear();
        if (isMagic) {
            localMaterials.clear();
            localMaterials.addAll(MaterialStoreManager.getInstance().getLocalMaterials());
            magicMaterials.clear();
            magicMaterials.addAll(MaterialStoreManager.getInstance().getMagicMaterials());
            for (int i = 0; i < magicMaterials.size(); i++) {
                MagicMaterialBean magicBean = magicMaterials.get(i);
                MaterialViewItem viewItem = new MaterialViewItem();
                viewItem.setName(magicBean.getName());
                viewItem.setInfo(magicBean.getInfo());
                viewItem.setCoverUrl(magicBean.getCoverUrl());
                viewItem.setDownloadUrl(magicBean.getDownloadUrl());
                // The decimal text of the id, later used as the zip file name and in the debug log
                // of bindDownloadState.
                viewItem.setIdString("" + magicBean.getId());
                viewItem.setId(magicBean.getId());
                //是否显示VIP标识
                viewItem.setVip((SubscribeProductIds.promoProductIds.contains(String.valueOf(magicBean.getId())) || magicBean.isVip())
                        && PayFacade.getPurchaseQuery().getPurchaseState() != PurchaseState.Free);
                //是否显示NEW标识
                viewItem.setNew(magicBean.isNew() && !MaterialStoreManager.getInstance().hasViewed(magicBean.getId()));

                // Downloaded or built-in beans count as finished; otherwise only a bean marked
                // DOWNLOADING keeps that state, and any other bean state becomes
                // HAVE_NOT_DOWNLOAD.
                if (MaterialStoreManager.getInstance().isDownloaded(magicBean) || magicBean.isBuiltIn()) {
                    viewItem.setDownloadState(MaterialDownloadState.DOWNLOAD_FINISH);
                } else {
                    if (magicBean.getDownloadState() == MaterialDownloadState.DOWNLOADING) {
                        viewItem.setDownloadState(MaterialDownloadState.DOWNLOADING);
                    } else {
                        viewItem.setDownloadState(MaterialDownloadState.HAVE_NOT_DOWNLOAD);
                    }
                }


                // The tap hint lives only on the first row and shows until a cover click stores
                // the preference flag.
                if (i == 0) {
                    viewItem.setShowTapHint(!AppCore.getInstance().getPrefs().getBoolean("material_has_show_tap_see_more", false));
                }

                viewItems.add(viewItem);
            }
            // Called only after all magic rows are built.
            MaterialStoreManager.getInstance().onItemsLoaded();
        } else {
            localMaterials.clear();
            localMaterials.addAll(StickerMaterialManager.getInstance().getLocalMaterials());
            stickerMaterials.clear();
            stickerMaterials.addAll(StickerMaterialManager.getInstance().getStickerMaterials());
            // Sticker rows mark VIP only from festivalProductIds plus the purchase state, without
            // a per-bean VIP flag.
            for (int j = 0; j < stickerMaterials.size(); j++) {
                StickerMaterialBean magicBean = stickerMaterials.get(j);
                MaterialViewItem viewItem = new MaterialViewItem();
                viewItem.setName(magicBean.getName());
                viewItem.setCoverUrl(magicBean.getCoverUrl());
                viewItem.setDownloadUrl(magicBean.getDownloadUrl());
                viewItem.setIdString("" + magicBean.getId());
                viewItem.setId(magicBean.getId());
                //是否显示VIP标识
                viewItem.setVip(SubscribeProductIds.festivalProductIds.contains(String.valueOf(magicBean.getId()))
                        && PayFacade.getPurchaseQuery().getPurchaseState() != PurchaseState.Free);

                //是否显示NEW标识
                viewItem.setNew(magicBean.isNew() && !StickerMaterialManager.getInstance().hasViewed(magicBean.getId()));
                // Stickers carry no info text, so onBindViewHolder hides the info view for them.
                viewItem.setInfo("");

                // Sticker download status is checked by the folder path parentDir plus the id.
                if (StickerMaterialManager.getInstance().isDownloaded(magicBean.getParentDir() + File.separator + magicBean.getId()) || magicBean.isBuiltIn()) {
                    viewItem.setDownloadState(MaterialDownloadState.DOWNLOAD_FINISH);
                } else {
                    //如果本地文件夹没有，设置为未下载
                    if (magicBean.getDownloadState() == MaterialDownloadState.DOWNLOADING) {
                        viewItem.setDownloadState(MaterialDownloadState.DOWNLOADING);
                    } else {
                        viewItem.setDownloadState(MaterialDownloadState.HAVE_NOT_DOWNLOAD);
                    }
                }
                viewItems.add(viewItem);
            }
            StickerMaterialManager.getInstance().onItemsLoaded();
        }
        // Done last so the flag arrays match the new row count.
        resetFlags();
    }

    /**
     * Clears only the reported flags, not the loaded flags, so the next scan logs shows again for
     * visible rows whose covers are already loaded.
     */
    public void clearDownloadRequests() {
        if (mRequestDownload == null) return;
        for (int i = 0; i < mRequestDownload.length; ++i) {
            mRequestDownload[i] = false;
        }
    }

    /**
     * Waiting and paused count as in progress along with downloading, which decides getProgress
     * and what the detail screen is told.
     */
    public boolean isDownloading(int position) {
        return viewItems.get(position).getDownloadState() == MaterialDownloadState.DOWNLOADING
                || viewItems.get(position).getDownloadState() == MaterialDownloadState.WAITING_DOWNLOAD
                || viewItems.get(position).getDownloadState() == MaterialDownloadState.PAUSE_DOWNLOAD;
    }

    @Override
    public void onBindViewHolder(final MaterialViewHolder holder, final int position) {
        final MaterialViewItem item = viewItems.get(position);
        holder.nameView.setText(item.getName());
        holder.infoView.setText(item.getInfo());
        // Sticker rows and magic rows with empty info collapse the info line.
        holder.infoView.setVisibility(TextUtils.isEmpty(item.getInfo()) ? View.GONE : View.VISIBLE);
        // INVISIBLE keeps the badge's space so the layout does not shift when it is cleared.
        holder.newBadge.setVisibility(item.isNew() ? View.VISIBLE : View.INVISIBLE);
        if (item.isShowTapHint()) {
            holder.tapText.setVisibility(View.VISIBLE);
            holder.tapText.setText(activityRef.get().getResources().getString(R.string.material_store_tap_see_more));
        } else {
            holder.tapText.setVisibility(View.INVISIBLE);
        }
        boolean vipLabelVisible = item.isVip();
        holder.vipIcon.setVisibility(vipLabelVisible ? View.VISIBLE : View.GONE);
        // VIP rows use the VIP background for all three states and others use the blue one,
        // replacing the holder's initial finish background on every full bind.
        holder.unfinishedBgRes = vipLabelVisible ? R.drawable.shop_list_download_vip : R.drawable.common_round_rect_blue_bg2;
        holder.waitingBgRes = vipLabelVisible ? R.drawable.shop_list_download_vip : R.drawable.common_round_rect_blue_bg2;
        holder.finishBgRes = vipLabelVisible ? R.drawable.shop_list_download_vip : R.drawable.common_round_rect_blue_bg2;
        //已下载且需要VIP, 非订阅状态
        if (item.getDownloadState() == MaterialDownloadState.DOWNLOAD_FINISH && item.isVip()
                && PayFacade.getPurchaseQuery().getPurchaseState() == PurchaseState.NotPurchase
                && !SubscribeOppManager.isSubscribeStyleEnabled()) {
            // A finished VIP item shown to a non-purchaser while subscribe style is off is drawn
            // as not downloaded, matching the download button, which sends that user to the
            // subscription flow.
            holder.bindDownloadState(item.getIdString(), item.getProgress(), MaterialDownloadState.HAVE_NOT_DOWNLOAD);
        } else {
            holder.bindDownloadState(item.getIdString(), item.getProgress(), item.getDownloadState());
        }
        // The tag holds this item's remote cover URL; the Glide callbacks touch the views only
        // while the tag still matches, so a holder recycled for another row is left alone.
        holder.coverView.setImageResource(R.drawable.bg_item_shop_img);
        holder.coverView.setTag(item.getCoverUrl());
        //有本地封面时加载本地图片
        String coverUrl = item.getCoverUrl();
        // A local cover path replaces the URL to load, but the tag keeps the remote URL, which is
        // what the callbacks compare against.
        int localSize = localMaterials.size();
        if (localSize > 0 && position < localSize) {
            MaterialLocalInfo materialLocalInfo = localMaterials.get(position);
            if (materialLocalInfo.hasLocalCover()) {
                coverUrl = materialLocalInfo.getDirPath() + File.separator + materialLocalInfo.getFileName();
            }
        }
        //加载ICON
        final RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.common_download_default);
        // A custom target is used, so the adapter places the bitmap itself and can record the load
        // for show reports.
        Glide.with(activityRef.get()).asBitmap().load(coverUrl).apply(options).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // On failure the spinner stops; the placeholder stays and the row is never marked
                // loaded.
                if (holder.coverView.getTag() != null && holder.coverView.getTag().equals(item.getCoverUrl())) {
                    holder.progressWheel.stopSpinning();
                    holder.progressWheel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                if (holder.coverView.getTag() != null && holder.coverView.getTag().equals(item.getCoverUrl())) {
                    holder.progressWheel.setVisibility(View.VISIBLE);
                    holder.progressWheel.spin();
                }
            }

            @Override
            public void onResourceReady(@NonNull final Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                // Marked before the tag check, so the row counts as loaded even if its holder was
                // reused; the position is the one captured at bind time.
                MaterialMagicAdapter.this.markImageLoaded(position);
                if (holder.coverView.getTag() != null && holder.coverView.getTag().equals(item.getCoverUrl())) {
                    holder.progressWheel.stopSpinning();
                    holder.progressWheel.setVisibility(View.GONE);
                    holder.coverView.setImageBitmap(bitmap);
                }
            }
        });
        holder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any cover click clears the NEW badge.
                item.setNew(false);
                holder.newBadge.setVisibility(View.GONE);
                if (isMagic) {
                    // The first cover click in the magic list hides the hint on row 0 for good by
                    // storing the preference and redrawing that row.
                    if (viewItems.get(0).isShowTapHint()) {
                        viewItems.get(0).setShowTapHint(false);
                        AppCore.getInstance().getPrefs().putBoolean("material_has_show_tap_see_more", true);
                        notifyItemChanged(0);
                    }
                    MaterialStoreManager.getInstance().markViewed(item.getId());
                    // Passes the bean at the same index, its progress fraction and in-progress
                    // flag; the last argument is true only for the row at position 1.
                    MaterialStoreDetailActivity.startForResult(activityRef.get(), magicMaterials.get(position),
                            isMagic, getProgress(position), isDownloading(position), position == 1);
                } else {
                    StickerMaterialManager.getInstance().markViewed(item.getId());
                    MaterialStoreDetailActivity.startForResult(activityRef.get(), stickerMaterials.get(position),
                            isMagic, getProgress(position), isDownloading(position), false);
                }
            }
        });

        // Branches in order: VIP gate for non-purchasers, use a finished item, or start a download
        // when not already downloading.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMagic) {
                    MaterialStoreManager.getInstance().markViewed(item.getId());
                }
                // The VIP check comes first, so a finished VIP item still goes to the subscription
                // flow for a non-purchaser when subscribe style is off; the result callback does
                // nothing.
                if (item.isVip() && PayFacade.getPurchaseQuery().getPurchaseState() == PurchaseState.NotPurchase
                        && !SubscribeOppManager.isSubscribeStyleEnabled()) {
                    SubscribeEntrance entrance = isMagic
                            ? SubscribeEntrance.VIDEO_STORE_MAGIC_PAINT
                            : SubscribeEntrance.VIDEO_STORE_STICKER;
                    SubscribeOppManager.startWithCallback(activityRef.get(),
                            new OppInfo(entrance, true),
                            new OppCallback() {
                                @Override
                                public void onResult(OppEntrance entrance) {
                                }
                            });
                } else if (item.getDownloadState() == MaterialDownloadState.DOWNLOAD_FINISH) {
                    // A finished item opens the video list carrying the material id and the magic
                    // flag, then logs a use report.
                    Intent intent = VideoListFragmentActivity.buildDefaultIntent(activityRef.get(), "");
                    intent.putExtra("go_through_entrance", 2);
                    intent.putExtra("material_id", item.getId());
                    intent.putExtra("is_magic", isMagic);
                    activityRef.get().startActivity(intent);
                    if (isMagic) {
                        ShopReport.logMagicP1Use(item.getName(), item.getId());
                    } else {
                        ShopReport.logStickerP1Use(item.getName(), item.getId());
                    }
                } else if (item.getDownloadState() != MaterialDownloadState.DOWNLOADING) {
                    // Offline clicks show a toast and return early, so the badge and viewed mark
                    // below are skipped.
                    if (!NetworkUtils2.isNetworkAvailable(activityRef.get())) {
                        Toast.makeText(activityRef.get(), activityRef.get().getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (isMagic) {
                        // Saves the zip as idString.zip inside the item's folder under the magic
                        // directory.
                        MaterialStoreManager.getInstance().download(item.getDownloadUrl(), StoragePaths.getMagicDir() + item.getFolderName(), item.getIdString() + ".zip", item.getId(), item.getName(), "2");
                        // The bean is marked too, so a reloadItems before the download ends keeps
                        // the row in the downloading state.
                        magicMaterials.get(position).setDownloadState(MaterialDownloadState.DOWNLOADING);
                        ShopReport.logMagicP1Down(item.getName(), item.getId());
                    } else {
                        StickerMaterialManager.getInstance().download(item.getDownloadUrl(), StoragePaths.getStickerDir() + item.getFolderName(), item.getIdString() + ".zip", item.getId());
                        stickerMaterials.get(position).setDownloadState(MaterialDownloadState.DOWNLOADING);
                        ShopReport.logStickerP1Down(item.getName(), item.getId());
                    }
                    // The row is redrawn at 0% at once instead of waiting for the first progress
                    // event; the name argument only feeds the debug log.
                    item.setDownloadState(MaterialDownloadState.DOWNLOADING);
                    holder.bindDownloadState(item.getName(), 0, MaterialDownloadState.DOWNLOADING);
                }
                // Reached by every branch except the offline return.
                item.setNew(false);
                holder.newBadge.setVisibility(View.GONE);
                if (isMagic) {
                    MaterialStoreManager.getInstance().markViewed(item.getId());
                } else {
                    StickerMaterialManager.getInstance().markViewed(item.getId());
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(final MaterialViewHolder holder, int position, List<Object> payloads) {
        MaterialViewItem item = viewItems.get(position);
        if (payloads.isEmpty()) {
            // An empty payload falls back to a full bind.
            onBindViewHolder(holder, position);
        } else {
            holder.bindDownloadState(item.getIdString(), item.getProgress(), item.getDownloadState());
        }
    }

    @Override
    public MaterialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activityRef.get()).inflate(R.layout.item_material_store_list, parent, false);
        return new MaterialViewHolder(view);
    }

    /**
     * Called with the first and last visible positions; each call rescans the range for unreported
     * rows.
     */
    public void setVisibleRange(int firstVisibleItem, int lastVisibleItem) {
        mVisibleRange.set(firstVisibleItem, lastVisibleItem);
        startPendingDownloads();
    }

    /**
     * Rows are matched by id; event progress is a fraction and stored progress is a percent.
     */
    public void updateDownloadProgress(MaterialDownloadEvent event) {
        int countItem = getItemCount();
        for (int i = 0; i < countItem; i++) {
            if (viewItems.get(i).getId() == event.getId()) {
                // 进度回退且非失败时忽略
                if (viewItems.get(i).getProgress() > event.getProgress() * 100 && event.getState() != MaterialDownloadState.DOWNLOAD_FAILED) {
                    return;
                }
                // The cast truncates, so 0.999 stores 99.
                viewItems.get(i).setProgress((int) (event.getProgress() * 100));
                viewItems.get(i).setDownloadState(event.getState());
                // On failure a toast is shown and the bean returns to HAVE_NOT_DOWNLOAD so a
                // reload offers a download again; the row keeps DOWNLOAD_FAILED, which
                // bindDownloadState draws as not downloaded.
                if (event.getState() == MaterialDownloadState.DOWNLOAD_FAILED) {
                    Toast.makeText(activityRef.get(), activityRef.get().getResources().getString(R.string.download_failed_toast), Toast.LENGTH_SHORT).show();
                    //设置item按钮状态
                    if (isMagic) {
                        magicMaterials.get(i).setDownloadState(MaterialDownloadState.HAVE_NOT_DOWNLOAD);
                    } else {
                        stickerMaterials.get(i).setDownloadState(MaterialDownloadState.HAVE_NOT_DOWNLOAD);
                    }
                }
                // Payload 1 makes the rebind redraw only the download state.
                notifyItemChanged(i, 1);
            }
        }
    }

    /**
     * Inner class so the binding code can read isMagic and activityRef.
     */
    class MaterialViewHolder extends RecyclerView.ViewHolder {
        private View adView;
        private TextView nameView;
        private TextView infoView;
        private ImageView coverView;
        private View newBadge;
        private View downloadButton;
        private View downloadIcon;
        private ClipRelativeLayout downloadingLayout;
        private TextView downloadingText;
        private ProgressWheel progressWheel;
        private TextView tapText;
        private ImageView vipIcon;
        /**
         * Defaults only; each full bind overwrites all three backgrounds based on the VIP label.
         */
        private int unfinishedBgRes = R.drawable.common_round_rect_blue_bg2;
        private int waitingBgRes = R.drawable.common_round_rect_blue_bg2;
        private int finishBgRes = R.drawable.material_store_button_finish_bg;

        MaterialViewHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.iv_material_store_ad);
            nameView = itemView.findViewById(R.id.name_item_material_store);
            infoView = itemView.findViewById(R.id.info_item_material_store);
            coverView = itemView.findViewById(R.id.cover_item_material_store);
            newBadge = itemView.findViewById(R.id.new_item_material_store);
            downloadButton = itemView.findViewById(R.id.download_item_material_store);
            downloadIcon = itemView.findViewById(R.id.download_img_item_material_store);
            downloadingLayout = (ClipRelativeLayout) itemView.findViewById(R.id.downloading_item_material_store);
            downloadingText = itemView.findViewById(R.id.tv_downloading_item_material_store);
            progressWheel = itemView.findViewById(R.id.progress_wheel_item_material_store);
            tapText = itemView.findViewById(R.id.tap_item_material_store);
            vipIcon = itemView.findViewById(R.id.vip_item_material_store);
        }

        /**
         * Draws one of three layouts: downloading shows the clipped progress layout with the
         * percent text; finished shows the button with the use text; any other state shows the
         * button with the download icon and no text.
         */
        void bindDownloadState(String name, final int percent, MaterialDownloadState state) {
            if (state == MaterialDownloadState.DOWNLOADING) {
                DebugLog.debug("material_store_homepage", name + ":" + (isMagic ? "魔术笔" : "贴图") + "资源下载中");
                this.downloadingLayout.setVisibility(View.VISIBLE);
                // The downloading layout uses the waiting background, so VIP rows keep the VIP
                // look while downloading.
                this.downloadingLayout.setChildViewBg(waitingBgRes);
                this.downloadingLayout.setCurrentProgress(percent);
                this.downloadButton.setVisibility(View.GONE);
                this.downloadingText.setVisibility(View.VISIBLE);
                // The percent is formatted into the progress string, e.g. 40 for 40%.
                this.downloadingText.setText(activityRef.get().getResources().getString(R.string.material_store_download_progress, percent));
                this.downloadingText.setTextColor(activityRef.get().getResources().getColor(R.color.white));
            } else if (state == MaterialDownloadState.DOWNLOAD_FINISH) {
                DebugLog.debug("material_store_homepage", name + ":" + (isMagic ? "魔术笔" : "贴图") + "资源下载完成");
                this.downloadingLayout.setVisibility(View.GONE);
                this.downloadIcon.setVisibility(View.GONE);
                this.downloadButton.setVisibility(View.VISIBLE);
                this.downloadButton.setBackgroundResource(finishBgRes);
                this.downloadingText.setVisibility(View.VISIBLE);
                this.downloadingText.setText(activityRef.get().getString(R.string.material_store_use));
                this.downloadingText.setTextColor(activityRef.get().getResources().getColor(R.color.white));
            } else {
                // Also covers waiting, paused and failed states.
                DebugLog.debug("material_store_homepage", name + ":" + (isMagic ? "魔术笔" : "贴图") + "资源未下载");
                this.downloadButton.setVisibility(View.VISIBLE);
                this.downloadButton.setBackgroundResource(unfinishedBgRes);
                this.downloadingLayout.setVisibility(View.GONE);
                this.downloadIcon.setVisibility(View.VISIBLE);
                this.downloadingText.setVisibility(View.GONE);
            }
        }
    }
}
