/*
 * Wraps a socket's byte streams in line-oriented text readers and writers that use the platform
 * default charset.
 */
package com.ixnovia.plaant.clienttest.HttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Text reader and auto-flushing writer over a socket's streams.
 */
public class SocketUtil {

    public static BufferedReader getReader(Socket s) throws IOException {
        return new BufferedReader(new InputStreamReader(s.getInputStream()));
    }

    public static PrintWriter getWriter(Socket s) throws IOException {
        // The true argument flushes on println, so each line is sent without an explicit flush.
        return new PrintWriter(s.getOutputStream(), true);
    }
}
