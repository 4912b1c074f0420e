package com.video.master.function.materialstore.widget;

/** A preview video could not be opened. */
public class MPlayerException extends Exception {
    public MPlayerException(String message, Throwable cause) {
        super(message, cause);
    }
}
