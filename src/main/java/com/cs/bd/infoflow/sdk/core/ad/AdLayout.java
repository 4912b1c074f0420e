package com.cs.bd.infoflow.sdk.core.ad;

/** Where an ad's view goes: a feed row, or the slot of a detail page. */
public enum AdLayout {
    DEFAULT, DETAIL
}
