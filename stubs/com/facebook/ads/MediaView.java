// Stand-in for Facebook Audience Network (an ad service, not rebuilt): the types that the info-flow ad code names; no load hands one out.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
