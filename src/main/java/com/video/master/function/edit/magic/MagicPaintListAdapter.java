/*
 * Backs the editor's magic paint list, binding each MagicGifBean to a cell with cover GIF, name,
 * pro badge, new dot, selection tick and download progress. Taps reach downloadMaterial through
 * ItemClickListener, which either selects an already downloaded effect or queues a zip download
 * whose DownloadCallback posts MaterialDownloadEvent updates. onDownloadProgress applies such
 * updates to the beans and requests row rebinds with a payload. Covers missing on disk are fetched
 * in the background by CoverLoadTask, with at most three tries per bean. Decoded GIFs are kept in
 * gifCache by file path.
 */
package com.video.master.function.edit.magic;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.library.gppay.PayFacade;
import com.library.gppay.bean.PurchaseState;
import com.video.master.R;
import com.video.master.application.EventBusHelper;
import com.video.master.application.ThreadUtils;
import com.video.master.application.WowApplication;
import com.video.master.reward.unlock.RewardUnlockManager;
import com.video.master.function.VipStatus;
import com.video.master.function.edit.EditStatistics;
import com.video.master.function.edit.VideoEditActivity;
import com.video.master.function.home.HomePageManager;
import com.video.master.function.materialstore.event.MaterialDownloadEvent;
import com.video.master.function.materialstore.manager.MaterialStoreManager;
import com.video.master.statistics.StatisticsTools;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.subscribe.model.SubscribeRequest;
import com.video.master.utils.ListUtils;
import com.video.master.utils.ToastUtils2;
import com.video.master.utils.clientinfo.NetworkUtils2;
import com.video.master.utils.file.FileUtils2;
import com.video.master.utils.log.DebugLog;
import com.video.master.utils.time.TimeFormat;
import com.video.master.wowhttp.MaterialDownloadState;
import com.video.master.wowhttp.ProgressCallback;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MagicPaintListAdapter extends RecyclerView.Adapter<MagicPaintListAdapter.MagicPaintItemHolder> {
	/**
	 * The shown list. filterMaterials may swap it for a filtered copy, so it is not always the
	 * caller's list.
	 */
	List<MagicGifBean> materials;
	private boolean selectable;
	WeakReference<VideoEditActivity> activityRef;
	/**
	 * Keyed by cover file path. Entries are only added in this class, so each distinct cover stays
	 * decoded for the adapter's lifetime.
	 */
	private HashMap<String, GifDrawable> gifCache = new HashMap<>();
	SelectionListener selectionListener;
	private ViewGroup parentView;
	
	public MagicPaintListAdapter(final WeakReference<VideoEditActivity> activity, final List<MagicGifBean> list, ViewGroup parent) {
		this.activityRef = activity;
		this.materials = list;
		this.parentView = parent;
		
		// Must come after the assignment above, because the filter replaces materials only when it
		// applies and otherwise leaves the given list.
		filterMaterials(list);
	}
	
	/**
	 * Only when the home page wants the new card, the user is in the allowed-count group and 7
	 * days have not passed does this build a list without items matching three paint keys, three
	 * old ids or three name suffixes. In every other case materials is left untouched.
	 */
	private void filterMaterials(List<MagicGifBean> list) {
		if (HomePageManager.INSTANCE.shouldShowNewCard()) {
			boolean isAllowedCount = VipStatus.isAllowedCount();
			boolean hasPassedDays = TimeFormat.hasPassedDays(7);
			DebugLog.warn("FunctionPrew", "是否为FB自投/FB非自投/GA买量用户 ："
					+ isAllowedCount + ", 距离首次打开时间是否超过7天 ：" + " " + hasPassedDays);
			
			if (isAllowedCount && !hasPassedDays) {
				// 满足条件，屏蔽magic_energy 和 water_magic 和dr.strange三个魔术笔功能
				List<MagicGifBean> filtered = new ArrayList<>();
				for (MagicGifBean magicGifBean : list) {
					boolean isId6002 = Integer.parseInt(magicGifBean.getPaintKey()) == 6002;
					boolean isId6010 = Integer.parseInt(magicGifBean.getPaintKey()) == 6010;
					boolean isId6005 = Integer.parseInt(magicGifBean.getPaintKey()) == 6005;
					boolean isId6002Old = Integer.parseInt(magicGifBean.getOldId()) == 76573;
					boolean isId6010Old = Integer.parseInt(magicGifBean.getOldId()) == 76575;
					boolean isId6005Old = Integer.parseInt(magicGifBean.getOldId()) == 76625;
					boolean isEndsWith = magicGifBean.getPaintName().endsWith("Magic Energy")
							|| magicGifBean.getPaintName().endsWith("Water Magic") || magicGifBean.getPaintName().endsWith("Dr.Strange");
					// An item is kept only if none of the nine checks match. For example, key 6002
					// is dropped whatever its name, and so is key 7000 if its name ends in Water
					// Magic.
					boolean shouldAdd = !((isId6002 || isId6010 || isId6005) || (isId6002Old || isId6010Old || isId6005Old) || isEndsWith);
					if (shouldAdd) {
						filtered.add(magicGifBean);
					}
				}
				materials = filtered;
				DebugLog.warn("FunctionPrew", "满足条件，屏蔽magic_energy 和 water_magic 和dr.strange三个魔术笔功能");
			} else {
				DebugLog.warn("FunctionPrew", "不屏蔽 magic_energy 和 water_magic 和dr.strange三个魔术笔功能");
			}
		}
	}
	
	@Override
	public MagicPaintItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// AutoSizeCompat adapts the parent's resource density before inflating, so the item layout
		// is measured with the adapted density.
		AutoSizeCompat.autoConvertDensityOfGlobal(parent.getResources());
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View v = inflater.inflate(R.layout.magic_paint_list_item, parent, false);
		MagicPaintItemHolder holder = new MagicPaintItemHolder(v);
		DebugLog.debug("lhc_", "onCreateViewHolder: " + holder.toString());
		return holder;
	}
	
	@Override
	public int getItemCount() {
		return materials.size();
	}
	
	public boolean isSelectable() {
		return selectable;
	}
	
	@Override
	public void onBindViewHolder(final MagicPaintItemHolder holder, final int position) {
		// The holder's layout position picks the bean, while the position argument is what the
		// delayed rebind and click listener capture.
		final MagicGifBean effect = materials.get(holder.getLayoutPosition());
		if (effect == null) {
			return;
		}
		DebugLog.debug("lhc_" + effect.getPaintName(), holder.toString());
		holder.proView.setVisibility(isLocked(effect) ? View.VISIBLE : View.GONE);
		// 设置名称
		holder.nameView.setText(effect.getPaintName());
		
		// 设置封面
		if (!effect.getPaintKey().equals("")) {
			// A cover already on disk is decoded at once; otherwise the default image shows while
			// a load may be tried.
			if (FileUtils2.exists(effect.getGifCoverPath())) {
				loadGifCover(holder.coverView, effect.getGifCoverPath());
			} else {
				// 先设置默认图标，然后异步加载封面
				holder.coverView.setImageResource(R.drawable.magic_paint_default_cover);
				// The count rises on each CoverLoadTask run and on each 6004 delay below, so after
				// three attempts the bean keeps the default cover.
				if (effect.getLoadCoverCount() < 3) {
					// 限制请求次数
					if (effect.getPaintKey().equals("6004") && effect.getLoadCoverCount() <= 1) {
						ThreadUtils.runOnMainDelayed(new Runnable() {
							@Override public void run() {
								effect.setLoadCoverCount(effect.getLoadCoverCount() + 1);
								notifyItemChanged(position);
							}
						}, 500);
						return;
					} else if (TextUtils.isEmpty(effect.getPaintCoverUrl())) {
						holder.coverView.setImageResource(R.drawable.magic_paint_default_cover);
					} else {
						// Each bind without a cover file starts a new thread; the count limit
						// above bounds this per bean.
						Thread loadCoverThread = new Thread(new CoverLoadTask(this, effect, holder, position), "异步加载封面到文件线程");
						loadCoverThread.setPriority(Thread.MAX_PRIORITY);
						loadCoverThread.start();
					}
				} else {
					// 超过请求次数后，重新设置为默认封面
					holder.coverView.setImageResource(R.drawable.magic_paint_default_cover);
					DebugLog.debug("MagicPaint", "超过请求次数，不再请求了");
				}
			}
		} else {
			holder.coverView.setImageResource(R.drawable.magic_paint_default_cover);
		}
		// The new flag is written back to the bean and stays cleared once the store reports the
		// key purchased.
		effect.setNewPaint(effect.isNewPaint() && !MaterialStoreManager.getInstance().isPurchased(Long.valueOf(effect.getPaintKey())));
		holder.redDotView.setVisibility(effect.isNewPaint() ? View.VISIBLE : View.GONE); // 设置"new"角标
		// 设置选中标志
		holder.selectView.setVisibility(effect.isSelected() ? View.VISIBLE : View.GONE);
		// 设置下载情况
		MaterialDownloadState state = effect.getDownloadState();
		// Not downloaded and failed look the same: download icon shown, except for 6004, which
		// downloadMaterial never queues, and no progress overlay.
		if (state == MaterialDownloadState.HAVE_NOT_DOWNLOAD || state == MaterialDownloadState.DOWNLOAD_FAILED) {
			// 未下载 或 下载失败
			if (TextUtils.equals(effect.getPaintKey(), "6004")) {
				holder.downloadIcon.setVisibility(View.GONE);
			} else {
				holder.downloadIcon.setVisibility(View.VISIBLE);
			}
			holder.downloadingView.setVisibility(View.GONE);
		} else {
			// 判断是否已下载
			if (effect.checkDownload()) {
				holder.downloadIcon.setVisibility(View.GONE);
			}
			// 设置进度
			if (state == MaterialDownloadState.DOWNLOAD_FINISH) {
				holder.downloadingView.setVisibility(View.GONE);
			} else if (state == MaterialDownloadState.DOWNLOADING) {
				holder.setDownloadProgress(effect.getDownloadProgress());
			} else if (state == MaterialDownloadState.WAITING_DOWNLOAD) {
				// Waiting shows the overlay at 0, which makes setDownloadProgress show the wait
				// text.
				holder.setDownloadProgress(0);
			}
		}
		
		// A new listener is made on each bind so it carries this bind's holder and position.
		holder.itemLayout.setOnClickListener(new ItemClickListener(this, holder, position));
	}
	
	@Override
	public void onBindViewHolder(MagicPaintItemHolder holder, int position, List<Object> payloads) {
		// Only the first payload is examined. An Integer updates just the progress overlay; an
		// empty list or any other payload type leads to a full bind.
		if (payloads.isEmpty()) {
			onBindViewHolder(holder, position);
		} else {
			Object type = payloads.get(0);
			if (type instanceof Integer) {
				holder.setDownloadProgress((int) type);
			} else {
				onBindViewHolder(holder, position);
			}
		}
	}
	
	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
	}
	
	/**
	 * The pro badge shows only for a subscription item while the purchase state is not Free and
	 * RewardUnlockManager has not unlocked it.
	 */
	private Boolean isLocked(MagicGifBean material) {
		// 订阅素材在非免费状态且未解锁时显示pro标识
		boolean showPro;
		boolean isFreeSubscribe = PayFacade.getPurchaseQuery().getPurchaseState() == PurchaseState.Free;
		showPro = material.isSubscribed() && !isFreeSubscribe && !RewardUnlockManager.INSTANCE.isUnlocked(material);
		return showPro;
	}
	
	/**
	 * Delivered on the main thread by EventBus. On Purchased with a pending paid item, it queues
	 * the zip for the material at the position field set by the last tap, skipping
	 * downloadMaterial's checks. A null from ListUtils.getOrNull ends the handler.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(SubscribeRequest request) {
		if (request.getPurchaseState() == PurchaseState.Purchased) {
			DebugLog.logCallerMessage("MagicPaint", "购买成功，开始下载");
			if (pendingHolder != null) {
				DebugLog.logCallerMessage("MagicPaint", "mPosition: " + position);
				final MagicGifBean removable = ListUtils.getOrNull(materials, position);
				if (removable == null) {
					return;
				}
				DownloadCallback downloadCallback = new DownloadCallback(removable);
				MagicBeanManager.getInstance().downloadEffectQueued(removable.getPaintFrameUrl(), removable.getSaveFolder(), removable.getPaintKey() + ".zip", downloadCallback);
			}
		}
	}
	
	/**
	 * Clears the first selected bean found, then applies the chosen bean through
	 * MagicEffectManager with parentView. It marks that bean selected, rebinds both cells, and
	 * refreshes the magic view fragment while the activity is still referenced. An empty list
	 * returns at once.
	 */
	public void selectItem(int position) {
		int length = materials.size();
		if (length == 0) {
			return;
		}
		DebugLog.logCaller("MagicPaint");
		// 如果当前有已选中项，将其钩子隐藏，并将其select属性设为false
		for (int i = 0; i < length; i++) {
			if (materials.get(i).isSelected()) {
				materials.get(i).setSelected(false);
				notifyItemChanged(i);
				break;
			}
		}
		DebugLog.logCaller("MagicPaint");
		// 应用该特效
		MagicEffectManager.getInstance().selectBean(materials.get(position), parentView);
		// 显示选中项的钩子
		materials.get(position).setSelected(true);
		notifyItemChanged(position);
		if (activityRef.get() != null) {
			activityRef.get().getHost().getAuxManager().getMagicViewFragment().refreshState();
		}
		DebugLog.logCaller("MagicPaint");
	}
	
	/**
	 * Holder of the last tapped paid item, set by ItemClickListener; onEvent and
	 * retryPendingDownload do nothing while it is null.
	 */
	MagicPaintItemHolder pendingHolder;
	
	/**
	 * Last tapped layout position, written by ItemClickListener; DownloadCallback also uses it as
	 * the row to rebind and select.
	 */
	int position;
	
	/**
	 * Rebinds the pending holder first so its cell shows current state, then runs the normal
	 * download path.
	 */
	public void retryPendingDownload(MagicGifBean material) {
		if (pendingHolder != null) {
			onBindViewHolder(pendingHolder, position);
			downloadMaterial(material, pendingHolder, position);
		}
	}
	
	final boolean isPaidMaterial(MagicGifBean material) {
		return material.isSubscribed();
	}
	
	/**
	 * An empty key is the no-effect entry and only shows a toast. A material already waiting or
	 * downloading is ignored, so a repeated tap does not queue it again.
	 */
	final void downloadMaterial(MagicGifBean material, MagicPaintItemHolder holder, int position) {
		if ("".equals(material.getPaintKey())) {
			// 无特效
			ToastUtils2.showToast(WowApplication.getApplication(), R.string.network_unavailable);
			return;
		}
		if (MaterialDownloadState.DOWNLOADING == material.getDownloadState() || MaterialDownloadState.WAITING_DOWNLOAD == material.getDownloadState()) {
			return;
		}
		// The new mark is cleared in the store and the dot hidden before any download check.
		if (material.isNewPaint()) {
			// 清除New标识
			MaterialStoreManager.getInstance().clearNewMark(Long.valueOf(material.getPaintKey()));
			holder.redDotView.setVisibility(View.GONE);
		}
		
		// An already downloaded effect is selected instead. Otherwise the click is reported, and
		// without a network only a toast shows.
		if (!material.checkDownload()) { // 该特效未下载
			//----------------------------------统计-----------------------------------------//
			EditStatistics.reportMagicDownloadClick(material.getPaintKey(), material.getPaintName());
			//----------------------------------end-----------------------------------------//
			
			// 检查网络连接
			if (!NetworkUtils2.isNetworkAvailable(WowApplication.getApplication())) {
				ToastUtils2.showToast(WowApplication.getApplication(), R.string.network_unavailable);
				DebugLog.debug("MagicPaint", "网络不可用！");
				return;
			}
			// 6004 不下载
			if (TextUtils.equals(material.getPaintKey(), "6004")) {
				return;
			}
			// 等待下载
			if (material.getDownloadState() != MaterialDownloadState.WAITING_DOWNLOAD && material.getDownloadState() != MaterialDownloadState.DOWNLOADING) {
				// 未处于等待或下载中时进入等待下载状态
				material.setDownloadState(MaterialDownloadState.WAITING_DOWNLOAD);
				holder.downloadIcon.setVisibility(View.GONE);
				holder.setDownloadProgress(0);
			}
			// Setting this stops DownloadCallback.onDownloaded from auto-selecting an item whose
			// download began from a tap.
			material.setHasQueueHistory(true);
			// The store's copy, if present, is marked downloading and a 0 progress event posted so
			// MaterialDownloadEvent listeners see the start.
			if (null != MaterialStoreManager.getInstance().getMaterial(Long.valueOf(material.getPaintKey()))) {
				MaterialStoreManager.getInstance().getMaterial(Long.valueOf(material.getPaintKey())).setDownloadState(MaterialDownloadState.DOWNLOADING);
				EventBusHelper.postEvent(new MaterialDownloadEvent(Long.valueOf(material.getPaintKey()), MaterialDownloadState.DOWNLOADING, 0F));
			}
			// 开始下载
			DownloadCallback downloadFrame = new DownloadCallback(material);
			MagicBeanManager.getInstance().downloadEffectQueued(material.getPaintFrameUrl(), material.getSaveFolder(),
					material.getPaintKey() + ".zip", downloadFrame);
		} else { // 该特效已下载
			selectItem(position);
		}
	}
	
	/**
	 * Decodes the GIF once per path and reuses the cached drawable afterwards. If decoding throws
	 * IOException, the default cover shows and nothing is cached.
	 */
	public void loadGifCover(GifImageView coverView, String path) {
		try {
			GifDrawable gifDrawable;
			if (!(gifCache.get(path) == null)) {
				gifDrawable = gifCache.get(path);
			} else {
				gifDrawable = new GifDrawable(path);
				gifCache.put(path, gifDrawable);
			}
			coverView.setImageDrawable(gifDrawable);
			gifDrawable.start();
		} catch (IOException e) {
			e.printStackTrace();
			coverView.setImageResource(R.drawable.magic_paint_default_cover);
		}
	}
	
	public void setSelectionListener(SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}
	
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}
	
	/**
	 * Replaces the list, applies the constructor's filter, then rebinds every row.
	 */
	public void refreshMaterials(List<MagicGifBean> magicGifBeanList) {
		this.materials = magicGifBeanList;
		
		filterMaterials(magicGifBeanList);
		notifyDataSetChanged();
	}
	
	/**
	 * Updates the first bean whose key equals the id as text. A new state is stored, plus the raw
	 * progress on failure, and a rebind is posted. A repeated DOWNLOADING turns the fraction into
	 * a percent and drops it if lower than the stored one, so progress never goes back. For
	 * example, 0.427 stores 42 and posts ceil 43.0.
	 */
	public void onDownloadProgress(long materialId, final MaterialDownloadState state, final float progress) {
		for (int i = 0; i < materials.size(); i++) {
			final MagicGifBean material = materials.get(i);
			if (material.getPaintKey().equals(String.valueOf(materialId))) {
				// 该特效是否已经更新状态
				if (material.getDownloadState() != state) {
					material.setDownloadState(state);
					// 下载失败时记录传入的进度
					if (state == MaterialDownloadState.DOWNLOAD_FAILED) {
						material.setDownloadProgress((int) progress);
					}
					final int index = i;
					// Bean fields change on the calling thread; only notifyItemChanged is posted
					// to the main thread.
					ThreadUtils.runOnMain(new Runnable() {
						@Override public void run() {
							notifyItemChanged(index, progress);
						}
					});
				} else if (state == MaterialDownloadState.DOWNLOADING) {
					// 是否已更新过进度
					int percent = (int) (progress * 100);
					if (percent < material.getDownloadProgress()) {
						break;
					}
					material.setDownloadProgress(percent);
					final int index = i;
					ThreadUtils.runOnMain(new Runnable() {
						@Override public void run() {
							notifyItemChanged(index, Math.ceil(progress * 100));
						}
					});
				}
				break;
			}
		}
	}
	
	/**
	 * Download callback for one material. progress holds the last fraction posted and is used to
	 * throttle onProgress.
	 */
	class DownloadCallback implements ProgressCallback {
		MagicGifBean material;
		float progress;
		
		DownloadCallback(MagicGifBean material) {
			this.material = material;
		}
		
		/**
		 * Marks the bean downloading on the main thread and rebinds the row at the adapter's
		 * position field.
		 */
		@Override public void onStart() {
			DebugLog.debug("MagicPaint", "download magic paint: " + material.getPaintName() + " start...");
			ThreadUtils.runOnMain(new Runnable() {
				@Override public void run() {
					material.setDownloadState(MaterialDownloadState.DOWNLOADING);
					notifyItemChanged(position);
				}
			});
		}
		
		@Override public void onDownloaded(long downloadId) {
			//----------------------------------统计-----------------------------------------//
			EditStatistics.reportMagicDlfxSuccess(material.getPaintKey(), material.getPaintName(), downloadId + "", "1");
			StatisticsEvent.EventBuilder builder = new StatisticsEvent.EventBuilder("c000_newedit_magic_download");
			builder.setName(material.getPaintName());
			builder.setId(material.getPaintKey());
			builder.setResult("1");
			StatisticsTools.upload(builder.build());
			//----------------------------------end-----------------------------------------//
			// 校验下载文件
			material.checkDownload();
			material.loadDominantColor();
			ThreadUtils.runOnMain(new Runnable() {
				@Override public void run() {
					EventBusHelper.postEvent(new MaterialDownloadEvent(Long.valueOf(material.getPaintKey()), MaterialDownloadState.DOWNLOAD_FINISH, 1.0F));
					// 如果没有下载队列记录，则自动进行选择
					DebugLog.logCaller("MagicPaint");
					// Auto-selection happens only for downloads not started by a tap, when the
					// list is not selectable and no effect is applied yet.
					if (!material.hasQueueHistory() && !isSelectable() && MagicEffectManager.getInstance().getCurrentEffect() == null) {
						DebugLog.logCaller("MagicPaint");
						selectItem(position);
					}
				}
			});
		}
		
		/**
		 * The failure path. errorCode is reported, the throttle resets,
		 * and a DOWNLOAD_FAILED event and toast follow on the main thread.
		 */
		@Override public void onFailed(int errorCode) {
			progress = 0;
			DebugLog.warn("MYJ ", " ---onDownloadFail---- ");
			EditStatistics.reportMagicDlfxFail(errorCode + "");
			//----------------------------------统计-----------------------------------------//
			StatisticsEvent.EventBuilder builder = new StatisticsEvent.EventBuilder("c000_newedit_magic_download");
			builder.setName(material.getPaintName());
			builder.setId(material.getPaintKey());
			builder.setResult("2");
			StatisticsTools.upload(builder.build());
			//----------------------------------end-----------------------------------------//
			ThreadUtils.runOnMain(new Runnable() {
				@Override public void run() {
					EventBusHelper.postEvent(new MaterialDownloadEvent(Long.valueOf(material.getPaintKey()), MaterialDownloadState.DOWNLOAD_FAILED, 0F));
					ToastUtils2.showToast(WowApplication.getApplication(), R.string.load_fail);
				}
			});
		}
		
		@Override public void onFinish() {
		}
		
		@Override public void onProgress(final float totalProgress) {
			// Posts only when progress grew by more than 0.01 since the last post, or at
			// completion. Trace from 0.30: 0.305 is dropped, 0.312 posts and becomes the baseline,
			// and 1.0 always posts.
			if ((totalProgress - progress) > 0.01 || totalProgress == 1) {
				EventBusHelper.postEvent(new MaterialDownloadEvent(Long.valueOf(material.getPaintKey()), MaterialDownloadState.DOWNLOADING, totalProgress));
				progress = totalProgress;
				DebugLog.warn("MYJ ", " onDownloading---> " + totalProgress);
			}
		}
	}
	
	public interface SelectionListener {
		void onItemSelected(int position);
	}
	
	public class MagicPaintItemHolder extends RecyclerView.ViewHolder {
		GifImageView coverView;
		private RelativeLayout itemLayout;
		private TextView nameView;
		private ImageView proView;
		private ImageView downloadIcon;
		private View downloadingView;
		private TextView progressText, waitText;
		private ProgressBar progressBar;
		private View selectView;
		private View redDotView;
		
		public MagicPaintItemHolder(View itemView) {
			super(itemView);
			itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_magic_paint);
			coverView = (GifImageView) itemView.findViewById(R.id.iv_magic_paint_cover);
			nameView = (TextView) itemView.findViewById(R.id.tv_magic_paint_name);
			proView = (ImageView) itemView.findViewById(R.id.edit_magic_pro);
			downloadIcon = (ImageView) itemView.findViewById(R.id.iv_magic_paint_download);
			downloadingView = itemView.findViewById(R.id.rl_magic_paint_downloading);
			progressText = (TextView) itemView.findViewById(R.id.tv_magic_paint_download_progress);
			waitText = (TextView) itemView.findViewById(R.id.magic_paint_download_progress_wait);
			progressBar = (ProgressBar) itemView.findViewById(R.id.magic_paint_downloading_progress_bar);
			redDotView = itemView.findViewById(R.id.magic_paint_red_dot_view);
			selectView = itemView.findViewById(R.id.magic_paint_select);
		}
		
		/**
		 * Shows the overlay, caps at 100, writes the text and bar, and shows the wait text only at
		 * 0; a negative value leaves it unchanged. At 100 the overlay hides after 500 ms.
		 */
		public void setDownloadProgress(int progress) {
			if (downloadingView.getVisibility() != View.VISIBLE) {
				downloadingView.setVisibility(View.VISIBLE);
			}
			if (progress > 100) {
				progress = 100;
			}
			progressText.setText(String.valueOf(progress));
			progressBar.setProgress(progress);
			// 设置waitText
			if (progress > 0) {
				waitText.setVisibility(View.GONE);
			} else if (progress == 0) {
				waitText.setVisibility(View.VISIBLE);
			}
			// 100%时延迟隐藏
			if (progress == 100) {
				ThreadUtils.runOnMainDelayed(new Runnable() {
					@Override public void run() {
						downloadingView.setVisibility(View.GONE);
					}
				}, 500);
			}
		}
	}
}
