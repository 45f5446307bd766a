// Stand-in for com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation (New Relic android-agent,
// not served here): returns the connection unwrapped, without tracing.
package com.newrelic.agent.android.instrumentation;

import java.net.URLConnection;

public class URLConnectionInstrumentation {
    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
