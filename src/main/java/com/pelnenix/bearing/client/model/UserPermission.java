package com.pelnenix.bearing.client.model;

/**
 * What a messaging request asks to be allowed to do for the user.
 */
public enum UserPermission {
    SEND_BLOCK_MESSAGE
}
