/*
 * Success callback for the subscription offer opened from a paid item tap; it runs the adapter's
 * normal download path with the holder and bound position kept by the ItemClickListener.
 */
package com.video.master.function.edit.magic;

import com.video.master.subscribe.opp.OppCallback;
import com.video.master.subscribe.opp.OppEntrance;

class PurchaseOppCallback extends OppCallback {
	final ItemClickListener itemClick;
	final MagicGifBean material;
	
	PurchaseOppCallback(ItemClickListener itemClick, MagicGifBean material) {
		this.itemClick = itemClick;
		this.material = material;
	}
	
	@Override public void onSuccess(OppEntrance fromEntrance) {
		itemClick.adapter.downloadMaterial(material, itemClick.holder, itemClick.position);
	}
}
