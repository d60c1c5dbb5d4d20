// Stand-in for the VISX ad SDK's connection queue (not served): at most 10 connections run, each on its own thread.
package com.zendelia.visx.sdk.connection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConnectionManager {

    public static ConnectionManager instance;

    public final List<HttpConnection> pending = Collections.synchronizedList(new ArrayList<>());
    public final List<HttpConnection> running = Collections.synchronizedList(new ArrayList<>());

    /** Starts the oldest pending connection while fewer than 10 run. */
    public synchronized void startNext() {
        if (running.size() < 10 && !pending.isEmpty()) {
            HttpConnection next = pending.remove(0);
            running.add(next);
            new Thread(next).start();
        }
    }
}
