package com.video.master.utils.luban;

/** Which pictures are compressed: false leaves the picture at path as it is. */
public interface CompressionPredicate {
    boolean apply(String path);
}
