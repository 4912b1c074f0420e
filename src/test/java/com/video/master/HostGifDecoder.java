package com.video.master;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import pl.droidsonroids.gif.GifError;
import pl.droidsonroids.gif.GifIOException;

/**
 * Host adaptation for Robolectric (named in robolectric.properties): android-gif-drawable decodes
 * in its native library, which ReLinker cannot load on the JVM. This stands in for the library's
 * loading and for the native calls of its GifInfoHandle: a GIF opened from a file or a resource is
 * read up to its header, and each frame it draws is one of the header's size, filled with the
 * GIF's background colour (the only colour of a one-colour GIF). Every GIF shows as one still frame.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class HostGifDecoder {
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, int[]> openGifs = new ConcurrentHashMap<>();

    @Implementation
    protected static void __staticInitializer__() {
        // The library's static block loads its native decoder: nothing to load here.
    }

    @Implementation
    protected static long openFile(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return open(in);
        }
    }

    @Implementation
    protected static long openFileDescriptor(FileDescriptor fd, long offset, boolean closeOriginal)
            throws IOException {
        FileInputStream in = new FileInputStream(fd);
        FileChannel channel = in.getChannel();
        long position = channel.position();
        channel.position(offset);
        try {
            return open(in);
        } finally {
            channel.position(position);
        }
    }

    /** Reads the logical screen descriptor: size, and the background colour if a table holds it. */
    private static long open(InputStream in) throws IOException {
        byte[] header = new byte[13];
        if (in.read(header) != header.length || header[0] != 'G' || header[1] != 'I' || header[2] != 'F') {
            throw (GifIOException) ReflectionHelpers.callConstructor(GifIOException.class,
                    ClassParameter.from(int.class, ReflectionHelpers.getField(GifError.NOT_GIF_FILE, "errorCode")),
                    ClassParameter.from(String.class, null));
        }
        int width = (header[6] & 0xff) | (header[7] & 0xff) << 8;
        int height = (header[8] & 0xff) | (header[9] & 0xff) << 8;
        int colour = Color.GRAY;
        if ((header[10] & 0x80) != 0) {
            byte[] table = new byte[3 << ((header[10] & 7) + 1)];
            int background = 3 * (header[11] & 0xff);
            if (in.read(table) == table.length && background + 2 < table.length) {
                colour = Color.rgb(table[background] & 0xff, table[background + 1] & 0xff, table[background + 2] & 0xff);
            }
        }
        long handle = nextHandle.getAndIncrement();
        openGifs.put(handle, new int[] {width, height, colour});
        return handle;
    }

    @Implementation
    protected static int getWidth(long handle) {
        return openGifs.get(handle)[0];
    }

    @Implementation
    protected static int getHeight(long handle) {
        return openGifs.get(handle)[1];
    }

    @Implementation
    protected static int getNumberOfFrames(long handle) {
        return 1;
    }

    @Implementation
    protected static boolean isOpaque(long handle) {
        return true;
    }

    /** Draws the one frame; -1: no frame follows. */
    @Implementation
    protected static long renderFrame(long handle, Bitmap frame) {
        frame.eraseColor(openGifs.get(handle)[2]);
        return -1;
    }

    @Implementation
    protected static void free(long handle) {
        openGifs.remove(handle);
    }
}
