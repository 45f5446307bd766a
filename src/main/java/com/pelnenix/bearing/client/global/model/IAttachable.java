package com.pelnenix.bearing.client.global.model;

/**
 * Implemented by objects that need to know when their owner attaches them to,
 * or detaches them from, the screen.
 */
public interface IAttachable
{
    void onAttach();

    void onDetach();
}
