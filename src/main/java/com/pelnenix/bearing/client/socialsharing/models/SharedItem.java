/*
 * A mutable holder for one share to the social feed. build fills the entity and share type. The
 * photo uri stays null until setImagePath is called, so a null image means the share has no photo.
 */
package com.pelnenix.bearing.client.socialsharing.models;

import android.net.Uri;

import com.pelnenix.bearing.client.model.CompassItem;

/**
 * What the user shares to the event's social feed: an entity, optionally with a photo.
 */
public class SharedItem
{
    private String entityTableName;
    private String entityOid;
    private CompassItem.ShareType shareType;
    /**
     * Null for a share without a photo.
     */
    private Uri imagePath;

    /**
     * Leaves imagePath null; callers that share a photo must set it separately.
     */
    public static SharedItem build( String entityTableName, String entityOid, CompassItem.ShareType shareType )
    {
        SharedItem item = new SharedItem();
        item.setEntityTableName( entityTableName );
        item.setEntityOid( entityOid );
        item.setShareType( shareType );
        return item;
    }

    public String getEntityTableName()
    {
        return entityTableName;
    }

    public void setEntityTableName( String entityTableName )
    {
        this.entityTableName = entityTableName;
    }

    public String getEntityOid()
    {
        return entityOid;
    }

    public void setEntityOid( String entityOid )
    {
        this.entityOid = entityOid;
    }

    public CompassItem.ShareType getShareType()
    {
        return shareType;
    }

    public void setShareType( CompassItem.ShareType shareType )
    {
        this.shareType = shareType;
    }

    public Uri getImagePath()
    {
        return imagePath;
    }

    public void setImagePath( Uri imagePath )
    {
        this.imagePath = imagePath;
    }
}
