package com.pelnenix.bearing.client.model;

/**
 * An item that opens an nx:// url when chosen.
 */
public interface INavigable {

    String getUrl();
}
