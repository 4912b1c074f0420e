package com.video.master.utils.luban;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Compresses pictures on a worker thread and reports to an OnCompressListener on the main thread:
 * onStart, then onSuccess for each picture (the original when the filter turns it down or it is
 * smaller than ignoreBy kilobytes), or onError.
 */
public class Luban {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private int ignoreKb = 100;
        private CompressionPredicate filter;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        /** Pictures up to this many kilobytes are left as they are. */
        public Builder ignoreBy(int kilobytes) {
            this.ignoreKb = kilobytes;
            return this;
        }

        public Builder filter(CompressionPredicate filter) {
            this.filter = filter;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            Handler main = new Handler(Looper.getMainLooper());
            if (listener != null) {
                main.post(listener::onStart);
            }
            new Thread(() -> {
                for (String path : paths) {
                    try {
                        File source = new File(path);
                        File result = (filter != null && !filter.apply(path)) || source.length() <= ignoreKb * 1024L
                                ? source
                                : ImageCompressor.compress(context, path, MAX_SIDE, QUALITY, true);
                        if (listener != null) {
                            main.post(() -> listener.onSuccess(result));
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            main.post(() -> listener.onError(e));
                        }
                    }
                }
            }).start();
        }
    }
}
