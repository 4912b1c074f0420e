// Stand-in for the camera library's record result (com.cgfay.media, not served by any registry).
package com.cgfay.media.recorder;

import java.util.List;

public class m {
    /** The merged video file, and the clips it was made of. */
    public final String a;
    public final List<String> b;

    public m(String path, List<String> clips) {
        this.a = path;
        this.b = clips;
    }
}
