package com.cs.bd.function.sdk.core.holder;

import android.content.Context;

/** How a Holder takes and lets go of its lock; the strategy sees the holder's fields. */
abstract class AbsHolderStrategy {
    final Holder mHolder;
    final Context mContext;
    final String mId;
    final String mTag;
    final String mSocketAddress;

    AbsHolderStrategy(Holder holder, String tag) {
        mHolder = holder;
        mContext = holder.mContext;
        mId = holder.mId;
        mTag = tag + "/" + holder.mId;
        mSocketAddress = holder.getSocketAddress();
    }

    abstract boolean applyLock();

    abstract void releaseLock();
}
