package com.pelnenix.bearing.game;

/**
 * The request code with which RulesFragment starts the game's pages; the game's own screen is not in this source.
 */
public class GameActivity
{
    public static final int REQUEST_CODE_GAME_PAGE = 4101;
}
