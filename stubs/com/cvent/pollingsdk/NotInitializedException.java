// Stand-in for com.cvent.pollingsdk.NotInitializedException (the product maker's polling SDK, not available):
// thrown by PollingSDK calls made before PollingSDK.start.
package com.cvent.pollingsdk;

public class NotInitializedException extends Exception {
    public NotInitializedException(String message) {
        super(message);
    }
}
