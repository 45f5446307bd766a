package com.pelnenix.bearing.client.eventguide.gallery;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.widget.GuideActivity;

/**
 * Host of nx://gallery: shows an entity's photos as the intent's "galleryMode" asks, the grid
 * ({@link GalleryGridFragment}) or the slideshow ({@link GalleryDetailFragment}), handing them the intent's extras.
 */
public class GalleryDispatchActivity extends GuideActivity
{
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        if ( savedInstanceState == null )
        {
            Fragment fragment = String.valueOf( GalleryMode.SLIDESHOW ).equals( getIntent().getStringExtra( "galleryMode" ) )
                    ? new GalleryDetailFragment() : new GalleryGridFragment();
            fragment.setArguments( getIntent().getExtras() );
            getSupportFragmentManager().beginTransaction().replace( R.id.container, fragment ).commit();
        }
    }
}
