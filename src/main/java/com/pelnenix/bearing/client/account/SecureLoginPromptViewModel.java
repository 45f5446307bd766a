package com.pelnenix.bearing.client.account;

import android.content.Intent;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.LightWeightEvent;

import java.util.function.Consumer;

/**
 * Backs the secure login prompt: names the private event and sends the user to its login page.
 */
public class SecureLoginPromptViewModel {

    private final LightWeightEvent event;
    private final Consumer<Intent> onLoginStarted;

    /**
     * @param onLoginStarted given the intent of the event's login screen, to start for its result
     */
    public SecureLoginPromptViewModel(LightWeightEvent event, Consumer<Intent> onLoginStarted) {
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
        if (event != null && onLoginStarted != null) {
            onLoginStarted.accept(new Intent(ApplicationDelegate.getContext(), AuthenticationController.class)
                    .putExtra("auth_action", "login").putExtra("event_oid", event.getOid()));
        }
    }
}
