/*
 * Each constant wraps a single EdgeImpl instance that lives as long as the enum does. getImpl
 * binds that instance to the application context and to its owning constant the first time it is
 * called, and later calls keep those values. EdgeImpl records a started flag that onStart sets and
 * onStop clears, and a ready flag that subclasses set through markReady and that nothing here
 * resets.
 */
package com.cs.bd.infoflow.sdk.core.edge;

import android.content.Context;

import com.cs.bd.infoflow.sdk.core.util.Logger;

public enum Edge {

	NONE(new EdgeImpl("none") {
	}),
	INSTANT_WIDGET(new EdgeImpl("IwEdge") {
	}),
	INFO_FLOW(new InfoFlowEdgeImpl());

	public static final String TAG = "Edge";

	private final EdgeImpl impl;

	Edge(EdgeImpl impl) {
		this.impl = impl;
	}

	public static abstract class EdgeImpl {

		protected String tag;
		protected Edge  edge;
		protected Context context;
		private boolean started;
		private boolean ready;

		public EdgeImpl(String tag) {
			this.tag = tag;
		}

		public boolean isStarted() {
			return started;
		}

		public boolean isReady() {
			return ready;
		}

		protected void markReady() {
			this.ready = true;
		}

		public void onStart() {
			Logger.info(tag, "onStart-> ");
			started = true;
		}

		public void onStop() {
			Logger.info(tag, "onStop-> ");
			started = false;
		}

		public void onDestroy() {

		}

		public void show(boolean on, int x) {
			Logger.info(tag, "show-> ");

		}
	}

	/**
	 * Get the existed implements.
	 */
	public EdgeImpl getImpl(Context context) {
		// The application context is stored rather than the caller's context, because the impl
		// outlives any single screen.
		if (impl.context == null) {
			impl.context = context.getApplicationContext();
		}
		if (impl.edge == null) {
			impl.edge = this;
		}
		return impl;
	}

}
