/*
 * Shows one game page, picked by the id in the starting intent, as HTML in a full-screen WebView
 * titled with the page's title. It only reads the map that CCGameServiceClient filled earlier and
 * fetches nothing itself.
 */
package com.pelnenix.bearing.game;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

/**
 * Shows a page of the game (such as its rules, extra {@link #GAME_PAGE_ID}) as fetched by
 * {@link CCGameServiceClient#getVisibleContent()}.
 */
public class EventGamePageContentDetailActivity extends AppCompatActivity
{
    public static final String GAME_PAGE_ID = "game_page_id";

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        JSONObject page = CCGameServiceClient.getPage( getIntent().getStringExtra( GAME_PAGE_ID ) );
        // If the pages were not fetched yet or the id is unknown, the caller gets RESULT_CANCELED
        // and the screen closes at once.
        if ( page == null )
        {
            LogManager.e( "No game page " + getIntent().getStringExtra( GAME_PAGE_ID ) + " to show." );
            setResult( RESULT_CANCELED );
            finish();
            return;
        }
        setTitle( page.optString( "title" ) );
        WebView webView = new WebView( this );
        webView.loadDataWithBaseURL( null, page.optString( "content" ), "text/html", "UTF-8", null );
        setContentView( webView );
        setResult( RESULT_OK );
    }
}
