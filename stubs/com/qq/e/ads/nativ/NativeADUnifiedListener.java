// Stand-in for the GDT ad SDK (an ad service, not rebuilt): a load answers "no ad" (error 5004), as a failed network load would.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADUnifiedListener {
    default void onNoAD(AdError error) {
    }
}
