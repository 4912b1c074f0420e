// Stand-in for the function SDK's support packages (core.util, core.statistic, core.wrapper, impl, toollocker.receiver), which no registry serves and of which the project holds no source.
package com.cs.bd.function.sdk.core.util;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Holds an abstract local socket address: only one process can bind it, so binding is the lock.
 * Each client that connects is sent the host message (one line) and closed.
 */
public class SocketServerThread implements Runnable {
    private final LocalServerSocket mServer;
    private volatile String mHostMessage = "";

    public SocketServerThread(String address) throws IOException {
        mServer = new LocalServerSocket(address);
    }

    public void setHostMessage(String message) {
        mHostMessage = message == null ? "" : message;
    }

    @Override
    public void run() {
        while (true) {
            try (LocalSocket client = mServer.accept(); OutputStream out = client.getOutputStream()) {
                out.write((mHostMessage + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                return;
            }
        }
    }
}
