package com.pelnenix.bearing.client.eventguide.activityfeed.presentation;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.eventguide.model.ShareComment;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.socialsharing.interfaces.FlagIncludesYou;
import com.pelnenix.bearing.client.util.request.Request;
import com.pelnenix.util.analytics.TrackedParameterContext;

import java.util.List;

/**
 * A request to show the options menu for an Activity Feed post or share comment.
 */

public class ActivityFeedPostOptionRequest extends Request {

	private String id, type;

	/** The feed item or share comment the options apply to. */
	private FlagIncludesYou flaggableItem; 

	/** The data from the metrics for the feed item. */
	private TrackedParameterContext metricsContext;

	private List<String> menuActionsList;

	/**
	 * Constructs a new post options request.
	 * 
	 * @param flaggableItem The feed item or share comment.
	 * @param metricsContext The data from the feed item's metrics. This will be used to track this event inside of
	 *            the analytics. It can be null.
	 */
	public ActivityFeedPostOptionRequest(String id, String type, FlagIncludesYou flaggableItem,
			TrackedParameterContext metricsContext) {

		this.id = id;
		this.type = type;
		this.flaggableItem = flaggableItem;
		this.metricsContext = metricsContext;
	}

    private ActivityFeedPostOptionRequest(Parcel in)
    {
        readFromParcel(in);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.id = in.readString();
        this.type = in.readString();
        if ("typePost".equals(type)) {
            this.flaggableItem = in.readParcelable(FeedItem.class.getClassLoader());
        } else {
            this.flaggableItem = in.readParcelable(ShareComment.class.getClassLoader());
        }
        this.metricsContext = (TrackedParameterContext)in.readSerializable();
        this.menuActionsList = in.createStringArrayList();
    }
    
    public String getType() {
    	return type;
    }

    public FeedItem getFeedItem() {
        if(this.flaggableItem instanceof FeedItem){
            return (FeedItem)this.flaggableItem;
        }
        return null;
    }

    public String getFeedItemOid(){
        if(this.flaggableItem instanceof FeedItem) {
            FeedItem.FeedItemObject feedObject = ((FeedItem) this.flaggableItem).getObject();
            if(feedObject != null){
                return feedObject.getOid();
            }
        }

        return null;
    }

    public ShareComment getShareComment() {
        if(this.flaggableItem instanceof ShareComment){
            return (ShareComment) this.flaggableItem;
        }
        return null;
    }

    public String getActorIdent() {
        if(this.flaggableItem instanceof FeedItem){
            if(getFeedItem() == null){
                return null;
            }
            FeedItem.Actor actor = getFeedItem().getActor();
            if ( actor != null ) {
                return actor.getIdent();
            } else {
                return null;
            }
        } else if(this.flaggableItem instanceof ShareComment){
            if(getShareComment() == null){
                return null;
            }
            return getShareComment().getContactIdent();
        }
        return null;
    }

    public String getMessageReceiverOid() {
        if(this.flaggableItem instanceof FeedItem){
            if(getFeedItem() == null){
                return null;
            }
            FeedItem.Actor actor = getFeedItem().getActor();
            if ( actor != null ) {
                return actor.getOid();
            } else {
                return null;
            }
        } else if(this.flaggableItem instanceof ShareComment){
            if(getShareComment() == null){
                return null;
            }
            return getShareComment().getContactOid();
        }
        return null;

    }
    
    public FlagIncludesYou getFlaggableItem(){
        return flaggableItem;
    }
    
    /**
     * Returns the data from the metrics for the feed item. This will be used to track this event inside of the
     * analytics.
     * 
     * @return The metrics data for the feed item.
     */
    public TrackedParameterContext getMetricsContext() {

        return this.metricsContext;
    }

    public List<String> getMenuActionsList() {
        return menuActionsList;
    }

    public void setMenuActionsList( List<String> menuActionsList ) {
        this.menuActionsList = menuActionsList;
    }

    /*
	 * See the Parcelable interface documentation for details of overridden methods.
	 */

    @Override
	public int describeContents() {

		return 0;
	}

    @Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
        dest.writeString(this.id);
        dest.writeString(this.type);
        if ("typePost".equals(type)) {
            dest.writeParcelable((Parcelable) this.getFeedItem(), flags);
        } else {
            dest.writeParcelable((Parcelable) this.getShareComment(), flags);
        }
		dest.writeSerializable(this.metricsContext);
		dest.writeStringList(this.menuActionsList);
	}

    public static final Parcelable.Creator<ActivityFeedPostOptionRequest> CREATOR = new Parcelable.Creator<ActivityFeedPostOptionRequest>() {
		@Override
		public ActivityFeedPostOptionRequest createFromParcel(Parcel in) {
            return new ActivityFeedPostOptionRequest(in);
		}

		@Override
        public ActivityFeedPostOptionRequest[] newArray(int size) {
            return new ActivityFeedPostOptionRequest[size];
		}
	};

    @Override
    public void onRequestCancelled() {

    }

    @Override
    public void onRequestFailed() {

    }

    @Override
    public void onRequestSucceeded() {

    }

}
