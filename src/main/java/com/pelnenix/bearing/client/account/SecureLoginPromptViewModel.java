package com.pelnenix.bearing.client.account;

import com.pelnenix.bearing.client.model.LightWeightEvent;

/**
 * Backs the secure login prompt: names the private event and sends the user to its login page.
 */
public class SecureLoginPromptViewModel {

    private final LightWeightEvent event;
    private final Runnable onLoginStarted;

    /**
     * @param onLoginStarted run once the login page is asked for (the prompt closes)
     */
    public SecureLoginPromptViewModel(LightWeightEvent event, Runnable onLoginStarted) {
        this.event = event;
        this.onLoginStarted = onLoginStarted;
    }

    public String getEventName() {
        return event != null ? event.getName() : null;
    }

    public String getEventIconUrl() {
        return event != null ? event.getIconUrl() : null;
    }

    /**
     * Opens the event's login page.
     */
    public void login() {
        if (event != null) {
            AuthenticationHelper.redirectToLoginPage(event.getOid());
        }
        if (onLoginStarted != null) {
            onLoginStarted.run();
        }
    }
}
