package com.pelnenix.bearing.client.model;

import org.json.JSONObject;

/**
 * A user item that is sent up to the server.
 */
public interface IUpSyncable {

    /**
     * @return the JSON to send to the server for this item
     */
    JSONObject getSyncable();

    /**
     * Called with the server's response once the item was sent.
     */
    void onSyncSuccess(Object response);
}
