/*
 * Lazily created singleton whose getters each read one value from the buy-channel bean that
 * BuyChannelApi returns for the application. Each call fetches the bean again, so this class
 * stores no channel data of its own.
 */
package com.video.master.buychannel;

import com.cs.bd.buychannel.BuyChannelApi;
import com.video.master.application.WowApplication;

public class BuyChannelInfo {

	private BuyChannelInfo() {
	}

	/**
	 * The holder idiom defers creating INSTANCE until the first getInstance call, and JVM class
	 * initialization ensures that only one instance is built even when several threads call at
	 * once.
	 */
	private static final class Holder {
		private static final BuyChannelInfo INSTANCE = new BuyChannelInfo();
	}

	public static BuyChannelInfo getInstance() {
		return Holder.INSTANCE;
	}

	public String getChannel() {
		return BuyChannelApi.getBuyChannelBean(WowApplication.getApplication()).getBuyChannel();
	}

	/**
	 * Returns the same value as getChannel.
	 */
	public String getBuyChannel() {
		return BuyChannelApi.getBuyChannelBean(WowApplication.getApplication()).getBuyChannel();
	}

	/**
	 * The channel that subscription A/B requests are made under: the channel's group, which is
	 * what the subscription configs are set up for.
	 */
	public String getSubscribeChannel() {
		return BuyChannelApi.getBuyChannelBean(WowApplication.getApplication()).getChannelGroup();
	}

	public String getChannelGroup() {
		return BuyChannelApi.getBuyChannelBean(WowApplication.getApplication()).getChannelGroup();
	}

	public int getChannelType() {
		return BuyChannelApi.getBuyChannelBean(WowApplication.getApplication()).getChannelType();
	}

	public boolean isBuyUser() {
		return BuyChannelApi.getBuyChannelBean(WowApplication.getApplication()).isBuyUser();
	}

	/**
	 * True when the SDK bean reports the channel as known (isChannelKnown). This result decides
	 * which branch the buy-channel listener takes.
	 */
	public boolean isVipChannel() {
		return BuyChannelApi.getBuyChannelBean(WowApplication.getApplication()).isChannelKnown();
	}
}
