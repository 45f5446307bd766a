package com.pelnenix.bearing.client.model;

/**
 * The networks content is shared to, by the names analytics report them under.
 */
public enum SocialNetwork {
    COMPASS
}
