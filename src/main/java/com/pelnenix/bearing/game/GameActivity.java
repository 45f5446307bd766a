package com.pelnenix.bearing.game;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen of the event's game; the game's pages are started from it with {@link #REQUEST_CODE_GAME_PAGE}.
 */
public class GameActivity extends AppCompatActivity
{
    public static final int REQUEST_CODE_GAME_PAGE = 4101;
}
