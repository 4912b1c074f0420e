package com.video.master.function.materialstore.materialmodel.bean;

import java.io.File;

/** Where a store material's cover lies on the device, once its zip has been unpacked. */
public class MaterialLocalInfo {
    private final String dirPath;
    private final String fileName;

    public MaterialLocalInfo(String dirPath, String fileName) {
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public String getDirPath() {
        return dirPath;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean hasLocalCover() {
        return new File(dirPath, fileName).isFile();
    }
}
