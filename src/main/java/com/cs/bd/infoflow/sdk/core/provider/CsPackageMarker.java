package com.cs.bd.infoflow.sdk.core.provider;

/** Marks the maker's own packaging of the info flow: present in the SDK's own package. */
public class CsPackageMarker {
}
