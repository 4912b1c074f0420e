/*
 * Reads config.json from the filter's download folder, parses it once and caches the result. When
 * the file is missing it returns the default bean without caching it, so a later call checks the
 * file again.
 */
package com.video.master.function.edit.artfilter;

import com.video.master.gpuimage.filter.art.ArtStickerConfigBean;
import com.video.master.utils.file.FileUtils2;

public class ArtStickerConfigLoader {

    private ArtFilterConfig filterConfig;
    private ArtStickerConfigBean stickerConfig;

    ArtStickerConfigLoader(ArtFilterConfig filterConfig) {
        this.filterConfig = filterConfig;
    }

    public ArtStickerConfigBean getStickerConfig() {
        if (stickerConfig != null) {
            return stickerConfig;
        }
        String configPath = filterConfig.getDownloadFolderPath() + "/config.json";
        if (!FileUtils2.exists(configPath)) {
            return ArtStickerConfigBean.DEFAULT;
        }
        return stickerConfig = ArtStickerConfigBean.parse(FileUtils2.readFile(configPath));
    }
}
