/*
 * Starts the buy-channel SDK at application startup and measures how long the SDK takes to report
 * a channel. initSdk records startTime, builds the SDK parameters with a protocol-19 hook that
 * starts the statistics upload, turns on SDK debug mode when debug logging is enabled, and then
 * registers an update listener. Each update reports the elapsed seconds and whether the channel is
 * known, then posts a BuyChannelEvent.
 */
package com.video.master.buychannel;

import android.app.Application;

import com.cs.bd.buychannel.BuyChannelApi;
import com.cs.bd.buychannel.BuySdkInitParams;
import com.cs.bd.buychannel.BuyChannelUpdateListener;
import com.video.master.application.EventBusHelper;
import com.video.master.buychannel.event.BuyChannelEvent;
import com.video.master.statistics.StatisticsScheduler;
import com.video.master.statistics.SubscribeStatReporter;
import com.video.master.subscribe.PayManager;
import com.video.master.subscribe.SubscribeReporter;
import com.video.master.utils.TimeUtils;
import com.video.master.utils.log.DebugLog;

import java.util.ArrayList;

public class BuyChannelIntegrator {
	// SDK 初始化开始时间
	private long startTime;
	// 从初始化到买量渠道回调的耗时
	private long elapsedMillis;

	private final static BuyChannelIntegrator INSTANCE = new BuyChannelIntegrator();

	public static BuyChannelIntegrator getInstance() {
		return INSTANCE;
	}

	/**
	 * Must run once before getStartTime or getElapsedMillis mean anything; until then both stay 0.
	 */
	public static void init(Application application) {
		INSTANCE.initSdk(application);
	}

	private ArrayList<String> createCampaignIds() {
		ArrayList<String> list = new ArrayList<>();
		return list;
	}


	private void initSdk(Application application) {
		// 记录初始化开始的时间戳
		startTime = System.currentTimeMillis();
		BuySdkInitParams.Builder builder = new BuySdkInitParams.Builder(TimeUtils.getChannel(application), 1240, "295", new BuySdkInitParams.IProtocal19Handler() {
			@Override
			public void uploadProtocal19() {
				DebugLog.debug("jdoe", "买量用户检测回调");
				StatisticsScheduler.startUpload();
			}
		}, false, "BUY_CHANNEL_SDK_KEY", "BUY_CHANNEL_SDK_SECRET");
		// 渠道SDK初始化GoogleAds参数
		builder.adwordsGdnCampaignids(createCampaignIds());
		if (DebugLog.enabled) {
			BuyChannelApi.setDebugMode();
		}
		BuyChannelApi.init(application, builder.build());

		// 注册买量渠道监听
		BuyChannelApi.registerBuyChannelListener(application, new BuyChannelUpdateListener() {
			@Override
			public void onBuyChannelUpdate(String s) {
				DebugLog.debug("BuyChannelSdkIntegrator", "[onBuyChannelUpdate] buyChannel:" + s);
				if (BuyChannelInfo.getInstance().isVipChannel()) {
					// Worked example: startTime 10000 and a callback at 13500 give elapsedMillis
					// 3500, which is reported as 3 seconds because long division truncates. Only
					// this known-channel branch stores the value; later updates overwrite it.
					elapsedMillis = System.currentTimeMillis() - startTime;
					SubscribeReporter.reportSubSucTime(true, elapsedMillis / 1000);
					// The subscribe-success statistic is skipped on the first app open.
					if (!PayManager.isFirstOpen()) {
						SubscribeStatReporter.reportSubSuccess();
					}
				} else {
					// The unknown-channel duration is reported but not kept, so getElapsedMillis
					// does not change here.
					SubscribeReporter.reportSubSucTime(false, (System.currentTimeMillis() - startTime) / 1000);
				}
				// Posted on every update, whatever the branch, so subscribers re-read
				// BuyChannelInfo themselves.
				EventBusHelper.postEvent(new BuyChannelEvent());
			}
		});
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * Stays 0 until at least one update arrives with a known channel.
	 */
	public long getElapsedMillis() {
		return elapsedMillis;
	}

}
