/*
 * Turns an entity reference given as a type and object id into a display name and an existence
 * flag, and carries it through a Parcel. Both constructors end in init, which capitalizes the
 * type, maps it to a table and a model class, and looks the object up by oid. A found object takes
 * its name from SocialSharingHandler, and a missing one gets the "unavailable" string built from
 * the model's simple class name.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed.presentation.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.socialsharing.handlers.SocialSharingHandler;

import org.apache.commons.lang3.StringUtils;

public class ParsedEntity implements Parcelable
{
	private String name;
	private String type;
	private String oid;
	private boolean exists;

	public static final Parcelable.Creator<ParsedEntity> CREATOR = new Parcelable.Creator<ParsedEntity>()
	{
		public ParsedEntity createFromParcel( Parcel parcel )
		{
			return new ParsedEntity( parcel );
		}

		public ParsedEntity[] newArray( int size )
		{
			return new ParsedEntity[size];
		}
	};

	public ParsedEntity( String type, String oid )
	{
		this.setType( type );
		this.setOid( oid );
		this.init();
	}

	public ParsedEntity( Parcel parcel )
	{
		this.readFromParcel( parcel );
		// init runs after the read, so the parcelled name and exists are recomputed from the local
		// lookup whenever the type maps to a table.
		this.init();
	}

	private void init()
	{
		type = StringUtils.capitalize( type );
		String tableName = EntityMetadata.tableNameForClassName( type );
		// When the type has no table name, name and exists are left untouched: null and false
		// after the type/oid constructor, or the parcelled values after the Parcel constructor.
		if ( tableName != null )
		{
			Class<? extends SyncObject> modelClass = EntityMetadata.modelClassForTableName( tableName );
			if ( modelClass != null )
			{
				SyncObject syncObject = SyncObject.findFirstByOid( modelClass, oid );
				if ( syncObject == null )
				{
					exists = false;
					name = modelClass.getSimpleName();
					name = ApplicationDelegate.getContext().getString( R.string.unavailable, name );
				}
				else
				{
					exists = true;
					name = SocialSharingHandler.getSharedItemName( type, oid );
				}
			}
			else
			{
				exists = false;
				name = ApplicationDelegate.getContext().getString( R.string.unknown );
			}
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel parcel, int ignored )
	{
		// The write order must match readFromParcel exactly, and exists travels as 1 or 0.
		parcel.writeString( name );
		parcel.writeString( type );
		parcel.writeString( oid );
		parcel.writeInt( exists ? 1 : 0 );
	}

	public void readFromParcel( Parcel parcel )
	{
		name = parcel.readString();
		type = parcel.readString();
		oid = parcel.readString();
		exists = parcel.readInt() == 1;
	}

	public void setType( String type )
	{
		this.type = type;
	}

	public void setOid( String oid )
	{
		this.oid = oid;
	}

	public String getName()
	{
		return name;
	}
}
