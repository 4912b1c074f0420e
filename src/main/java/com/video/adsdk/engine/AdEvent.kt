/*
 * EventBus message holding a position id, an event type and optional data.
 */
package com.video.adsdk.engine

class AdEvent(val adId: Int, val eventType: AdCore.EventType, val data: Any?)
