// Stand-in for the camera library's record result (com.cgfay.media, not served by any registry).
package com.cgfay.media.recorder;

import java.util.List;

public class RecordResult {
    /** The merged video file, and the clips it was made of. */
    public final String path;
    public final List<String> clips;

    public RecordResult(String path, List<String> clips) {
        this.path = path;
        this.clips = clips;
    }
}
