/*
 * Local file path of one magic video resource, built as the magic directory plus the magic id. It
 * also checks that the file exists and is not empty, so a zero-length file counts as not ready.
 */
package com.video.master.function.magicvideo.entity;

import com.video.master.utils.file.FileUtils2;

public class MagicFilePathData {
    private String filePath;

    public MagicFilePathData(MagicVideoListData data) {
        filePath = MagicVideoConst.getMagicDir() + data.getMagicId();
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isFileReady() {
        return FileUtils2.exists(filePath) && new java.io.File(filePath).length() > 0;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
