// Stand-in for the GDT ad SDK (an ad service, not rebuilt): a load answers "no ad" (error 5004), as a failed network load would.
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public ADSize(int width, int height) {
    }
}
