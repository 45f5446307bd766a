package com.pelnenix.bearing;

import java.io.IOException;

import keystore.AndroidKeyStoreProvider;
import server.StandInServer;

/** Installs the stand-in key store and starts the stand-in server where the app's host settings point (localhost:8443) and makes the JVM trust it. */
public final class StandIn {

    private StandIn() {
    }

    public static StandInServer start() throws IOException {
        // the device's key store, which the app keeps its database keys in
        AndroidKeyStoreProvider.install();
        StandInServer server = new StandInServer();
        // Set before the first TLS connection. The default trust settings are read when TLS is
        // first set up in the JVM.
        System.setProperty("javax.net.ssl.trustStore", server.trustStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        server.start(StandInServer.DEFAULT_PORT);
        return server;
    }
}
