/*
 * Empty marker posted on the event bus after every buy-channel update; it carries no data.
 */
package com.video.master.buychannel.event;

/**
 * 买量渠道事件通知
 */
public class BuyChannelEvent {

	public BuyChannelEvent() {
	}

}
