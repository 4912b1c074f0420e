package com.cs.bd.infoflow.sdk.core.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/** Makes the view that shows a loaded ad object, and says how the list frames it. */
public interface AdViewMaker {

    View makeView(Context context, LayoutInflater inflater, @Nullable ViewGroup container, Object adObject);

    /** Starts or stops the ad's own refreshing while its view is shown or hidden. */
    void setRefresh(Object adObject, @Nullable View adView, boolean refresh);

    /** Whether the list draws its "ad" band around the view. */
    boolean needAdBandage(Object adObject);

    boolean needHorizontalMargin(Object adObject);
}
