package com.video.master.utils.luban;

import java.io.File;

/** Hears an asynchronous compression (Luban), on the main thread. */
public interface OnCompressListener {
    void onStart();

    /** One picture is done: the compressed file, or the original when it was left as it was. */
    void onSuccess(File file);

    void onError(Throwable e);
}
