/*
 * Builds the path of a "WonderVideo" folder inside the app's external files directory.
 */
package com.video.master.application;

import java.io.File;

public class WonderVideoDirs {
    public static String getWonderVideoDir() {
        return WowApplication.getApplication().getExternalFilesDir(null).getPath() + File.separator + "WonderVideo";
    }
}
