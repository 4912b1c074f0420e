// Stand-in for Google Mobile Ads (an ad service, not rebuilt): the older ad types that the info-flow ad code names; no load hands one out.
package com.google.android.gms.ads;

import android.app.Activity;

/** The SDK's screen for full-screen ads. */
public class AdActivity extends Activity {
}
