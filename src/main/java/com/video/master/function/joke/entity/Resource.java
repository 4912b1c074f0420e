package com.video.master.function.joke.entity;

/**
 * The state of a resource being fetched: a status (negative ones are failures), the download
 * progress (0..100) and, once ready, the data.
 */
public class Resource<T> {
    /** The download failed. */
    public static final int STATUS_DOWNLOAD_FAILED = -1;
    /** There was no network. */
    public static final int STATUS_NO_NETWORK = -2;
    /** The downloaded package could not be unpacked or read. */
    public static final int STATUS_PARSE_FAILED = -3;
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_READY = 3;

    private final int status;
    private final int progress;
    private final T data;

    public Resource(int status, int progress, T data) {
        this.status = status;
        this.progress = progress;
        this.data = data;
    }

    public static <T> Resource<T> progress(int status, int progress) {
        return new Resource<>(status, progress, null);
    }

    public static <T> Resource<T> ready(T data) {
        return new Resource<>(STATUS_READY, 100, data);
    }

    public static <T> Resource<T> failed(int status) {
        return new Resource<>(status, 0, null);
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public T getData() {
        return data;
    }
}
