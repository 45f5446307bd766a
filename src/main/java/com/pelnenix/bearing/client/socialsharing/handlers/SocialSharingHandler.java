package com.pelnenix.bearing.client.socialsharing.handlers;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;

import java.util.Map;

/**
 * Helpers for sharing event content, inside the event's social feed or with other apps.
 */
public class SocialSharingHandler
{
    /**
     * @return true when the event has no social feed or the user is blocked from the event.
     */
    public static boolean isSharingDisabledOrUserBlocked()
    {
        String eventOid = Event.getSelectedEventOid();
        if ( eventOid == null )
        {
            return true;
        }
        return !Event.isFeatureEnabled( Event.Feature.SOCIAL_FEED ) || User.getInstance().isBlockedFromEvent( eventOid );
    }

    /**
     * @return the nx url opening the detail page of the note with the given oid, or null without an oid.
     */
    public static String getNxUrlForNote( String noteOid )
    {
        if ( TextUtils.isEmpty( noteOid ) )
        {
            return null;
        }
        return Uri.parse( "nx://notesDetail" ).buildUpon().appendQueryParameter( "oid", noteOid ).build().toString();
    }

    /**
     * Returns the name of a shared entity.
     *
     * @param type the entity's table name or model class name
     * @param oid  the entity's oid
     * @return the entity's name, or null when it cannot be found
     */
    public static String getSharedItemName( String type, String oid )
    {
        if ( TextUtils.isEmpty( type ) || TextUtils.isEmpty( oid ) )
        {
            return null;
        }
        Class<? extends SyncObject> modelClass = EntityMetadata.modelClassForTableName( type );
        if ( modelClass == null )
        {
            String tableName = EntityMetadata.tableNameForClassName( type );
            modelClass = tableName != null ? EntityMetadata.modelClassForTableName( tableName ) : null;
        }
        if ( modelClass == null )
        {
            return null;
        }
        SyncObject item = SyncObject.findFirstByOid( modelClass, oid );
        if ( item == null )
        {
            return null;
        }
        String name = item.getAsString( "name" );
        if ( TextUtils.isEmpty( name ) )
        {
            String firstName = item.getAsString( "first_name" );
            String lastName = item.getAsString( "last_name" );
            name = TextUtils.join( " ", new String[]{ firstName != null ? firstName : "", lastName != null ? lastName : "" } ).trim();
        }
        return name;
    }

    /**
     * Builds the system app chooser sharing the given url; the tracking parameters go to SocialSharingReceiver.
     */
    public Intent getAppChooserShareIntent( String chooserTitle, String shareUrl, Map<String, String> trackingParams )
    {
        return new IntentBuilder().buildAppChooserIntent( chooserTitle, shareUrl, trackingParams );
    }
}
