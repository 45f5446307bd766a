/*
 * Holds the data shown in a session's main detail section and carries it between Android
 * components as a Parcelable. Instances are made either through the chained Builder or rebuilt
 * from a Parcel by CREATOR. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order. The reminder, bookmark, schedule-action, capacity, rating, callback and
 * schedule-button values can still be changed through setters after construction.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.eventguide.detail.adapter.SessionDetailMainCallback;
import com.pelnenix.bearing.client.eventguide.myschedule.AvailableAction;

public class SessionDetailMainSection implements Parcelable
{
    /**
     * Android calls createFromParcel to rebuild a section from data written by writeToParcel, and
     * newArray to allocate typed arrays of the requested size.
     */
    public static final Creator<SessionDetailMainSection> CREATOR = new Creator<SessionDetailMainSection>()
    {
        @Override
        public SessionDetailMainSection createFromParcel(Parcel in)
        {
            return new SessionDetailMainSection(in);
        }

        @Override
        public SessionDetailMainSection[] newArray(int size)
        {
            return new SessionDetailMainSection[size];
        }
    };

    private String oid;
    private String tableName;
    private String sessionName;
    private String time;
    private String imageUrl;
    private String locationName;
    private String locationOid;
    private String webcastUrl;
    private String webcastCode;
    private String webcastTitle;
    private String parentName;
    private String parentOid;
    private String trackName;
    private String trackColor;
    private String codeName;
    private String iconName;
    private boolean isSubsession;
    private boolean hasSubsessions;
    private boolean hasReminder;
    private boolean isBookmarked;
    /**
     * Starts as true and is not written to the parcel, so a section rebuilt from a Parcel reports
     * true whatever the sender held.
     */
    private boolean isScheduleButtonEnabled = true;
    /**
     * Not written to the parcel, so a section rebuilt from a Parcel has a null callback until
     * setSessionDetailMainCallback is called again.
     */
    private SessionDetailMainCallback callback;
	private AvailableAction availableScheduleAction;
	/**
	 * Stored and parcelled as a plain int; this class attaches no meaning to particular values.
	 */
	private int capacityStatus;
	private int rating;
    
    /**
     * Reads fields in exactly the order writeToParcel writes them: 16 strings, 4 flag bytes, the
     * serialized action, then two ints. Moving or dropping any read here without the matching
     * write shifts every later value.
     */
    protected SessionDetailMainSection(Parcel in)
    {
    	oid = in.readString();
    	tableName = in.readString();
    	sessionName = in.readString();
    	time = in.readString();
    	imageUrl = in.readString();
    	locationName = in.readString();
    	locationOid = in.readString();
    	webcastUrl = in.readString();
    	webcastCode = in.readString();
    	webcastTitle = in.readString();
    	parentName = in.readString();
    	parentOid = in.readString();
    	trackName = in.readString();
    	trackColor = in.readString();
    	codeName = in.readString();
    	iconName = in.readString();
    	// Each flag was written as 1 or 0, so any nonzero byte reads as true.
    	isSubsession = in.readByte() != 0;
    	hasSubsessions = in.readByte() != 0;
    	hasReminder = in.readByte() != 0;
    	isBookmarked = in.readByte() != 0;
    	// The cast works because writeToParcel stores this same field with writeSerializable.
    	availableScheduleAction = (AvailableAction) in.readSerializable();
    	capacityStatus = in.readInt();
    	rating = in.readInt();
    }

	/**
	 * Copies each value the Builder holds; rating is not among them, so a built section has rating
	 * 0 until setRating is called.
	 */
	private SessionDetailMainSection(Builder builder)
    {
        oid = builder.oid;
        tableName = builder.tableName;
        sessionName = builder.sessionName;
        time = builder.time;
        imageUrl = builder.imageUrl;
        locationName = builder.locationName;
        locationOid = builder.locationOid;
        webcastUrl = builder.webcastUrl;
        webcastCode = builder.webcastCode;
        webcastTitle = builder.webcastTitle;
        parentName = builder.parentName;
        parentOid = builder.parentOid;
        trackName = builder.trackName;
        trackColor = builder.trackColor;
        codeName = builder.codeName;
        iconName = builder.iconName;
        isSubsession = builder.isSubsession;
        hasSubsessions = builder.hasSubsessions;
        hasReminder = builder.hasReminder;
        isBookmarked = builder.isBookmarked;
        availableScheduleAction = builder.availableScheduleAction;
        capacityStatus = builder.capacityStatus;
    }
    
    /**
     * Each setter stores one value and returns the same Builder, so calls can be chained before
     * build(); strings left unset stay null and flags stay false.
     */
    public static class Builder
    {
    	private String oid;
    	private String tableName;
    	private String sessionName;
    	private String time;
    	private String imageUrl;
    	private String locationName;
    	private String locationOid;
    	private String webcastUrl;
    	private String webcastCode;
    	private String webcastTitle;
    	private String parentName;
    	private String parentOid;
    	private String trackName;
    	private String trackColor;
    	private String codeName;
    	private String iconName;
    	private boolean isSubsession;
    	private boolean hasSubsessions;
    	private boolean hasReminder;
    	private boolean isBookmarked;
    	/**
    	 * The Builder has no setters for these two, so every built section starts with
    	 * NO_AVAILABLE_ACTION and capacity status 0; change them afterwards with the section's own
    	 * setters.
    	 */
    	private AvailableAction availableScheduleAction = AvailableAction.NO_AVAILABLE_ACTION;
		private int capacityStatus = 0;
    	
		/**
		 * Each call creates a new section from the Builder's current values, so one Builder can
		 * produce several sections, and later Builder changes do not affect sections already
		 * built.
		 */
		public SessionDetailMainSection build()
		{
			return new SessionDetailMainSection(this);
		}
		
		public Builder oid(String oid)
		{
			this.oid = oid;
			return this;
		}
		
		public Builder tableName(String tableName)
		{
			this.tableName = tableName;
			return this;
		}
		
		public Builder sessionName(String sessionName)
		{
			this.sessionName = sessionName;
			return this;
		}
		
		public Builder time(String time)
		{
			this.time = time;
			return this;
		}
		
		public Builder imageUrl(String imageUrl)
		{
			this.imageUrl = imageUrl;
			return this;
		}
		
		public Builder locationName(String locationName)
		{
			this.locationName = locationName;
			return this;
		}
		
		public Builder locationOid(String locationOid)
		{
			this.locationOid = locationOid;
			return this;
		}
		
		public Builder webcastUrl(String webcastUrl)
		{
			this.webcastUrl = webcastUrl;
			return this;
		}
		
		public Builder webcastCode(String webcastCode)
		{
			this.webcastCode = webcastCode;
			return this;
		}
		
		public Builder webcastTitle(String webcastTitle)
		{
			this.webcastTitle = webcastTitle;
			return this;
		}
		
		public Builder parentName(String parentName)
		{
			this.parentName = parentName;
			return this;
		}
		
		public Builder parentOid(String parentOid)
		{
			this.parentOid = parentOid;
			return this;
		}
		
		public Builder trackName(String trackName)
		{
			this.trackName = trackName;
			return this;
		}
		
		public Builder trackColor(String trackColor)
		{
			this.trackColor = trackColor;
			return this;
		}
		
		public Builder codeName(String codeName)
		{
			this.codeName = codeName;
			return this;
		}
		
		public Builder iconName(String iconName)
		{
			this.iconName = iconName;
			return this;
		}
		
		public Builder isSubsession(boolean isSubsession)
		{
			this.isSubsession = isSubsession;
			return this;
		}
		
		public Builder hasSubsessions(boolean hasSubsessions)
		{
			this.hasSubsessions = hasSubsessions;
			return this;
		}
		
		public Builder hasReminder(boolean hasReminder)
		{
			this.hasReminder = hasReminder;
			return this;
		}
		
		public Builder isBookmarked(boolean isBookmarked)
		{
			this.isBookmarked = isBookmarked;
			return this;
		}
    }

	public String getOid()
	{
		return oid;
	}

	public String getTableName()
	{
		return tableName;
	}

	public String getSessionName()
	{
		return sessionName;
	}

	public String getTime()
	{
		return time;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public String getLocationName()
	{
		return locationName;
	}
	
	public String getLocationOid()
    {
        return locationOid;
    }

	public String getWebcastUrl()
	{
		return webcastUrl;
	}

	public String getWebcastCode()
	{
		return webcastCode;
	}

	public String getWebcastTitle()
	{
		return webcastTitle;
	}

	public String getParentName()
	{
		return parentName;
	}

	public String getParentOid()
	{
		return parentOid;
	}

	public String getTrackName()
	{
		return trackName;
	}

	public String getTrackColor()
	{
		return trackColor;
	}

	public String getCodeName()
	{
		return codeName;
	}

	public String getIconName()
	{
		return iconName;
	}

	public boolean isSubsession()
	{
		return isSubsession;
	}

	public boolean hasReminder()
	{
		return hasReminder;
	}
	
	/**
	 * Reminder state can change after construction, and the new value is carried by later
	 * parcelling.
	 */
	public void setHasReminder(boolean hasReminder)
	{
		this.hasReminder = hasReminder;
	}

	public boolean isBookmarked()
	{
		return isBookmarked;
	}

	/**
	 * Like the reminder flag, this is mutable after building and included when the section is
	 * parcelled.
	 */
	public void setIsBookmarked(boolean isBookmarked)
	{
		this.isBookmarked = isBookmarked;
	}

    /**
     * Holds a reference to the supplied callback; it is only kept in memory and does not survive
     * parcelling.
     */
    public void setSessionDetailMainCallback(SessionDetailMainCallback callback)
    {
        this.callback = callback;
    }
    
    /**
     * Replaces the NO_AVAILABLE_ACTION default the Builder gives; the value is written to and read
     * from the parcel as a Serializable.
     */
    public void setAvailableScheduleAction(AvailableAction availableAction)
    {
    	availableScheduleAction = availableAction;
    }
    
    public AvailableAction getAvailableScheduleAction()
    {
    	return availableScheduleAction;
    }


    public void setCapacityStatus(int capacityStatus)
    {
    	this.capacityStatus = capacityStatus;
    }

    public int getCapacityStatus()
    {
    	return capacityStatus;
    }

    /** the user's rating of the session, 0 when not rated */
    public int getRating()
    {
    	return rating;
    }

    public void setRating(int rating)
    {
    	this.rating = rating;
    }

    public SessionDetailMainCallback getSessionDetailMainCallback()
    {
        return callback;
    }
    
    /**
     * Kept only in memory; it is not parcelled, so it reverts to true when the section is rebuilt
     * from a Parcel.
     */
    public void setIsScheduleButtonEnabled(boolean isScheduleButtonEnabled)
	{
		this.isScheduleButtonEnabled = isScheduleButtonEnabled;
	}
    
    public boolean isScheduleButtonEnabled()
	{
		return isScheduleButtonEnabled;
	}

	@Override
	public int describeContents()
	{
		// Returns 0 because no field is written as a file descriptor.
		return 0;
	}

	/**
	 * The order below must stay identical to the reads in the Parcel constructor; for example,
	 * inserting a string before time would make the constructor read that string into time and
	 * shift every later field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(oid);
		dest.writeString(tableName);
		dest.writeString(sessionName);
		dest.writeString(time);
		dest.writeString(imageUrl);
		dest.writeString(locationName);
		dest.writeString(locationOid);
		dest.writeString(webcastUrl);
		dest.writeString(webcastCode);
		dest.writeString(webcastTitle);
		dest.writeString(parentName);
		dest.writeString(parentOid);
		dest.writeString(trackName);
		dest.writeString(trackColor);
		dest.writeString(codeName);
		dest.writeString(iconName);
		// Flags go out as one byte each, 1 for true and 0 for false, matching the nonzero test on
		// the read side.
		dest.writeByte((byte) (isSubsession ? 1 : 0));
		dest.writeByte((byte) (hasSubsessions ? 1 : 0));
		dest.writeByte((byte) (hasReminder ? 1 : 0));
		dest.writeByte((byte) (isBookmarked ? 1 : 0));
		// Written with writeSerializable so the constructor can restore it with readSerializable
		// and a cast.
		dest.writeSerializable(availableScheduleAction);
		dest.writeInt(capacityStatus);
		// Written last, after capacityStatus, which is the same position the constructor reads it
		// from.
		dest.writeInt(rating);
	}
}
