/*
 * A queued request that also receives the response code when it cannot run.
 */
package com.cs.bd.subscribe.billing;

public abstract class ResponseTask implements Runnable {

    public abstract void onResponse(int code);
}
