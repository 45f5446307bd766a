package com.pelnenix.bearing.client.model;

/**
 * Marks the object that asked for a map to be loaded (MapInflateManager.loadSingleMap), which the loader
 * keeps a weak reference to.
 */
public interface ISuccessFailure {
}
