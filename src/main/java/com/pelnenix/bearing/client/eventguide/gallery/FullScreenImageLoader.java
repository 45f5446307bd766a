package com.pelnenix.bearing.client.eventguide.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Opens the photos of an entity one at a time, full screen, starting at the photo the user tapped.
 */
public class FullScreenImageLoader
{
    private final WeakReference<Context> contextRef;
    private final String entityTableName;
    private final String entityOid;
    private final ArrayList<Asset> assets = new ArrayList<>();

    public FullScreenImageLoader( Context context, String entityTableName, String entityOid )
    {
        this.contextRef = new WeakReference<>( context );
        this.entityTableName = entityTableName;
        this.entityOid = entityOid;
    }

    public void addAsset( Asset asset )
    {
        assets.add( asset );
    }

    public void addAllAssets( Collection<Asset> newAssets )
    {
        assets.addAll( newAssets );
    }

    public void clearAllAssets()
    {
        assets.clear();
    }

    /**
     * Opens the slideshow of the loaded photos at the given one.
     */
    public void show( Asset asset )
    {
        Context context = contextRef.get();
        if ( context == null )
        {
            return;
        }
        CompassUriBuilder uriBuilder = new CompassUriBuilder( "nx://gallery" );
        uriBuilder.appendQueryParameter( "galleryMode", String.valueOf( GalleryMode.SLIDESHOW ) );
        uriBuilder.appendQueryParameter( "tableName", entityTableName );
        uriBuilder.appendQueryParameter( "oid", entityOid );

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList( "allPhotos", new ArrayList<>( assets ) );
        bundle.putInt( "selectedPhotoIndex", Math.max( 0, assets.indexOf( asset ) ) );

        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl( context, uriBuilder.toString() );
        intent.putExtras( bundle );
        if ( !( context instanceof Activity ) )
        {
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        }
        context.startActivity( intent );
    }
}
