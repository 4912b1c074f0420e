package com.cs.bd.infoflow.sdk.core.data.loader;

/** One loader per page, shared by everything that shows that page. */
public class InfoLoaders {
    public static final InfoLoader FOR_YOU = new InfoLoader("for_you");
    public static final InfoLoader FUNNY = new InfoLoader("funny");
    public static final InfoLoader ENTERTAINMENT = new InfoLoader("entertainment");
    public static final InfoLoader LIFESTYLE = new InfoLoader("lifestyle");
    public static final InfoLoader HORO = new InfoLoader("horo");
}
