/*
 * Handles a tap on one list item by recording the tapped position on the adapter and telling the
 * selection listener. Free material is downloaded at once. For paid material the holder is kept in
 * adapter.pendingHolder, and the reward gate result picks the path: 1 shows a reward guide; 0
 * opens either the store detail screen or a subscription offer whose success downloads; 2
 * downloads as if free. Any other result does nothing further.
 */
package com.video.master.function.edit.magic;

import android.view.View;

import com.video.master.application.WowApplication;
import com.video.master.reward.unlock.RewardGate;
import com.video.master.function.edit.GlobalRewardInnerAdManager;
import com.video.master.function.materialstore.MaterialStoreDetailActivity;
import com.video.master.function.materialstore.manager.MaterialStoreManager;
import com.video.master.function.materialstore.materialmodel.bean.MagicMaterialBean;
import com.video.master.subscribe.data.SubscribeEntrance;
import com.video.master.subscribe.opp.OppInfo;
import com.video.master.subscribe.opp.SubscribeOppManager;

class ItemClickListener implements View.OnClickListener {
	final MagicPaintListAdapter adapter;
	final MagicPaintListAdapter.MagicPaintItemHolder holder;
	final int position;
	
	ItemClickListener(MagicPaintListAdapter adapter, MagicPaintListAdapter.MagicPaintItemHolder holder, int position) {
		this.adapter = adapter;
		this.holder = holder;
		this.position = position;
	}
	
	@Override public void onClick(View v) {
		// The live layout position, not the one captured at bind time, picks the material, and it
		// is stored for the adapter's purchase handler and retry.
		adapter.position = holder.getLayoutPosition();
		if (adapter.selectionListener != null) {
			adapter.selectionListener.onItemSelected(adapter.position);
		}
		final MagicGifBean material = adapter.materials.get(adapter.position);
		if (material == null) {
			return;
		}
		if (!adapter.isPaidMaterial(material)) { // 如果素材不是付费
			adapter.downloadMaterial(material, holder, position);
		} else { // 如果素材是付费。弹窗
			adapter.pendingHolder = holder;
			// The paint key is parsed as a long to find the store entry; a null result leads to
			// the subscription offer below.
			MagicMaterialBean magicMaterialBean = MaterialStoreManager.getInstance().findMaterial(Long.parseLong(material.getPaintKey()));
			GlobalRewardInnerAdManager.INSTANCE.setPendingRewardPreset(material);
			final int state = RewardGate.INSTANCE.checkRewardStatus(material, false, true);
			if (state == 1) {
				RewardGate.INSTANCE.showRewardGuide(adapter.activityRef.get(), material, SubscribeEntrance.VIDEO_EDIT_MAGIC_PAINT, 0);
			} else if (state == 0) {
				// The detail screen is used only when the store entry exists, has a cover URL and
				// the subscribe style is off; every other case opens the offer.
				if (magicMaterialBean != null && !SubscribeOppManager.isSubscribeStyleEnabled() && magicMaterialBean.getCoverUrl() != null) {
					MaterialStoreDetailActivity.start(adapter.activityRef.get(), magicMaterialBean, true);
				} else {
					OppInfo info = new OppInfo(SubscribeEntrance.VIDEO_EDIT_MAGIC_PAINT, true);
					SubscribeOppManager.startWithCallback(WowApplication.getApplication(), info,
							new PurchaseOppCallback(this, material));
				}
			} else if (state == 2) {
				adapter.downloadMaterial(material, holder, position);
			}
		}
	}
}
