package com.pelnenix.bearing.client.socialsharing.interfaces;

/**
 * An item of the activity feed (post or share comment) that the user can flag.
 */
public interface FlagIncludesYou
{
    /**
     * @return true when the user has already flagged this item.
     */
    boolean getFlagIncludesYou();
}
