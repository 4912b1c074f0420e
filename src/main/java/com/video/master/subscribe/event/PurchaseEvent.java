package com.video.master.subscribe.event;

import com.library.gppay.bean.PurchaseState;

/**
 * A change of the purchase state, as the screens that listen for it on the EventBus read it. It is
 * posted as a {@link com.video.master.subscribe.model.SubscribeRequest}, which EventBus hands to the
 * subscribers of this type too.
 */
public abstract class PurchaseEvent {

    public abstract PurchaseState getPurchaseState();
}
