/*
 * Single no-argument callback for signalling that an operation has finished.
 */
package com.cs.bd.subscribe.client.param;

/**
 * 完成时的回调
 */
public interface FinishCallback {
    public void onFinish();
}
