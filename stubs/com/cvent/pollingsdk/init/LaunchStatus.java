// Stand-in for com.cvent.pollingsdk.init.LaunchStatus (the product maker's polling SDK, not available):
// the outcome of PollingSDK.launch.
package com.cvent.pollingsdk.init;

public interface LaunchStatus {
    enum LaunchStateEnum {
        SUCCESS, NOT_READY, SDK_NOT_INITIALIZED
    }

    void call(LaunchStateEnum lse);
}
