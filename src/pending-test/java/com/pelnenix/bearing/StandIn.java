package com.pelnenix.bearing;

import java.io.IOException;

import server.StandInServer;

/** Starts the stand-in server where the app's host settings point (localhost:8443) and makes the JVM trust it. */
public final class StandIn {

    private StandIn() {
    }

    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        System.setProperty("javax.net.ssl.trustStore", server.trustStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        server.start(StandInServer.DEFAULT_PORT);
        return server;
    }
}
