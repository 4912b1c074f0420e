package com.cs.bd.infoflow.sdk.core.ad;

/** A loaded ad as a list holds it: it can be released. */
public abstract class AdBase {

    /** Releases the ad; it shows no more. */
    public abstract void consume();
}
