/*
 * Purchase event that carries a purchase state together with the subscription entrance it came
 * from.
 */
package com.video.master.subscribe.model;

import com.library.gppay.bean.PurchaseState;
import com.video.master.subscribe.data.SubscribeEntrance;
import com.video.master.subscribe.event.PurchaseEvent;

public class SubscribeRequest extends PurchaseEvent {

    private PurchaseState purchaseState;
    /**
     * Stays DEBUG_TOOLS when the one-argument constructor is used; the two-argument constructor
     * replaces it.
     */
    private SubscribeEntrance entrance = SubscribeEntrance.DEBUG_TOOLS;

    public SubscribeRequest(PurchaseState purchaseState) {
        this.purchaseState = purchaseState;
    }

    public SubscribeEntrance getEntrance() {
        return entrance;
    }

    @Override
    public PurchaseState getPurchaseState() {
        return purchaseState;
    }

    public SubscribeRequest(PurchaseState purchaseState,SubscribeEntrance entrance) {
        this.purchaseState = purchaseState;
        this.entrance = entrance;
    }

}
