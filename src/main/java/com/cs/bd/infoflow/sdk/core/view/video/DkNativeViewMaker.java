/*
 * Restyles the ad view built by the parent maker: it darkens the background, makes the title white
 * and makes the content text grey, then returns the same view.
 */
package com.cs.bd.infoflow.sdk.core.view.video;

import android.content.Context;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cs.bd.infoflow.sdk.core.ad.AdViewMaker;
import com.cs.bd.infoflow.sdk.core.ad.MultiAdViewMaker;
import com.cs.bd.infoflow.sdk.core.ResIds;

/**
 * Native ad layout with a dark background and light text.
 */
public class DkNativeViewMaker extends MultiAdViewMaker {

    public DkNativeViewMaker(AdViewMaker... mainMaker) {
        super(mainMaker);
    }

    @Override
    public View makeView(Context context, LayoutInflater inflater, @Nullable ViewGroup parent, Object container) {
        // The parent builds and fills the layout first, so the colours below override whatever
        // that layout set.
        View v = super.makeView(context, inflater, parent, container);
        v.setBackgroundColor( 0xff222222 );

        TextView titleTv = (TextView) v.findViewById(ResIds.Id.cl_infoflow_iv_ad_title);
        // The inflated layout may lack this view, in which case only the background changes.
        if(titleTv != null){
            titleTv.setTextColor( 0xffffffff );
        }

        // The content colour is applied independently of the title, so either view can be missing.
        TextView detailTv = (TextView) v.findViewById(ResIds.Id.cl_infoflow_iv_ad_content);
        if(detailTv != null){
            detailTv.setTextColor( 0xff999999 );
        }

        return v;
    }
}
