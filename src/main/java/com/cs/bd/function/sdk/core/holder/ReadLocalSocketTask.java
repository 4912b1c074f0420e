/*
 * Connects to a local socket at the given name in the default abstract namespace and reads one
 * UTF-8 line, or null if the stream ends first. Try-with-resources closes the socket on every
 * path, and a connect or read error is thrown to the Task's caller.
 */
package com.cs.bd.function.sdk.core.holder;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.cs.bd.function.sdk.core.task.Task;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Asks the lock holder at a local socket address for its message ("package:locked"). */
public class ReadLocalSocketTask extends Task<String, String> {
    @Override
    public String exec(String address) throws Exception {
        try (LocalSocket socket = new LocalSocket()) {
            socket.connect(new LocalSocketAddress(address));
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            return reader.readLine();
        }
    }
}
