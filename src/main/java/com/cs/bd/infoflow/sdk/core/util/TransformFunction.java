package com.cs.bd.infoflow.sdk.core.util;

/** Turns a P into an R. */
public interface TransformFunction<P, R> {
    R onCall(P params);
}
