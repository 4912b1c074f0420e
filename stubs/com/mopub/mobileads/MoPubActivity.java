// Stand-in for the MoPub SDK (an ad service, not rebuilt): the types that the info-flow ad code names; no load hands one out.
package com.mopub.mobileads;

import android.app.Activity;

/** The SDK's screen for full-screen ads. */
public class MoPubActivity extends Activity {
}
