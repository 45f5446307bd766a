package com.pelnenix.util;

import java.util.UUID;

/**
 * Makes the object ids (oids) of records created on the device.
 */
public final class OidGenerator {

    private OidGenerator() {
    }

    /**
     * @return a new unique oid, a random UUID in upper case
     */
    public static String generateOidString() {
        return UUID.randomUUID().toString().toUpperCase(java.util.Locale.US);
    }
}
