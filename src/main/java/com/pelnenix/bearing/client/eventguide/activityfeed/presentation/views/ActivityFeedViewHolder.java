/*
 * Displays one activity feed post in a recycled list row and handles its options and like buttons.
 * The constructor looks up the row's views by id; any of them may be missing from the layout, so
 * every use checks for null. The adapter hands over a CommentValuesModel through setValuesModel
 * before calling bindWidgets, which copies its values into the views. Both click handlers act on
 * that model's feed item. toggleLike sends the like change to the server, updates and saves the
 * item at once without waiting for the answer, and then binds the row again.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.ActivityFeedPostOptionRequest;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.ActivityFeedPostOptionsRequestHandler;
import com.pelnenix.bearing.client.eventguide.model.CommentValuesModel;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.date.DateUtility;
import com.pelnenix.view.RoundedLoadableImageView;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * A post of the event's activity feed (layout social_post_list_item): the author's avatar and name, when it was
 * posted, its text and photo, its likes (a toggle for the logged in user) and comment count, and the button
 * opening the post options (message the author, share, flag, delete one's own post).
 */
public class ActivityFeedViewHolder extends RecyclerView.ViewHolder
{
	/**
	 * Held weakly so the row does not keep a finished activity in memory; showPostOptions does
	 * nothing once it has been collected.
	 */
	private final WeakReference<AppCompatActivity> activityRef;

	private final RoundedLoadableImageView avatar;
	private final TextView author;
	private final TextView timestamp;
	private final TextView text;
	private final ImageView photo;
	private final View optionsButton;
	private final TextView likeButton;
	private final TextView commentsCount;

	/**
	 * Null until setValuesModel is called; bindWidgets and both click handlers return early while
	 * it is null.
	 */
	private CommentValuesModel valuesModel;

	public ActivityFeedViewHolder( AppCompatActivity activity, View itemView )
	{
		super( itemView );
		activityRef = new WeakReference<>( activity );
		avatar = itemView.findViewById( R.id.list_item_async_image );
		author = itemView.findViewById( R.id.list_item_title );
		timestamp = itemView.findViewById( R.id.list_item_subtitle );
		text = itemView.findViewById( R.id.social_post_text_content );
		photo = itemView.findViewById( R.id.post_image );
		optionsButton = itemView.findViewById( R.id.social_post_options_button );
		likeButton = itemView.findViewById( R.id.social_post_like_button );
		commentsCount = itemView.findViewById( R.id.social_post_comments_count );

		// findViewById returns null when this layout variant has no such button, so no listener is
		// attached then.
		if ( optionsButton != null )
		{
			optionsButton.setOnClickListener( v -> showPostOptions() );
		}
		if ( likeButton != null )
		{
			likeButton.setOnClickListener( v -> toggleLike() );
		}
	}

	public void setValuesModel( CommentValuesModel valuesModel )
	{
		this.valuesModel = valuesModel;
	}

	public CommentValuesModel getValuesModel()
	{
		return valuesModel;
	}

	/**
	 * Shows the values of the model set in the row's views.
	 */
	public void bindWidgets()
	{
		// Nothing has been set yet, so the row keeps whatever it showed before.
		if ( valuesModel == null )
		{
			return;
		}

		ImageLoader.loadAvatarIntoRoundedImageView( valuesModel.getAuthorImageUrl(), avatar );
		setText( author, valuesModel.getAuthorName() );

		Date published = valuesModel.getPublished();
		// With no date the text is null, and setText then hides the timestamp view.
		setText( timestamp, published != null ? DateUtility.getElapsedTimeInSmartFormat( published ) : null );

		setText( text, valuesModel.getText() );

		if ( photo != null )
		{
			String imageUrl = valuesModel.getImageUrl();
			// Clears the picture left by a recycled row, so an old photo is not shown while the
			// new one loads or when this post has no image.
			photo.setImageDrawable( null );
			photo.setVisibility( imageUrl != null ? View.VISIBLE : View.GONE );
			if ( imageUrl != null )
			{
				ImageLoader.loadImage( photo, imageUrl );
			}
		}

		if ( likeButton != null )
		{
			boolean likeable = valuesModel.isLikeable();
			likeButton.setVisibility( likeable ? View.VISIBLE : View.GONE );
			// The button is visible whenever the post is likeable, but it only responds when a
			// user is logged in.
			likeButton.setEnabled( likeable && AuthenticationHelper.isAuthenticated() );
			likeButton.setSelected( valuesModel.getLikesIncludesYou() );
			// The format string takes the like count as its argument; the liked or unliked wording
			// depends on whether the user's own like is among them.
			likeButton.setText( itemView.getResources().getString(
					valuesModel.getLikesIncludesYou() ? R.string.activity_feed_post_liked_button : R.string.activity_feed_post_like_button,
					valuesModel.getLikesCount() ) );
		}
	}

	/**
	 * Shows the number of comments of the item when it takes comments.
	 */
	public void setCommentsNavigatable( FeedItem item )
	{
		if ( commentsCount == null )
		{
			return;
		}
		if ( item == null || !item.isCommentable() )
		{
			commentsCount.setVisibility( View.GONE );
			return;
		}
		// A missing object is shown as zero comments, using the plural form for 0.
		int count = item.getObject() != null ? item.getObject().getCommentsTotalCount() : 0;
		commentsCount.setText( itemView.getResources().getQuantityString( R.plurals.activity_feed_post_comments_count, count, count ) );
		commentsCount.setVisibility( View.VISIBLE );
	}

	private void showPostOptions()
	{
		AppCompatActivity activity = activityRef.get();
		// The activity may have been collected or be finishing, and a post without a feed item has
		// nothing to act on.
		if ( valuesModel == null || valuesModel.getFeedItem() == null || activity == null || activity.isFinishing() )
		{
			return;
		}
		FeedItem item = valuesModel.getFeedItem();
		FeedItem.FeedItemObject object = item.getObject();
		// Uses the oid of the post's object when there is one, otherwise the oid of the feed item
		// itself.
		ActivityFeedPostOptionRequest request = new ActivityFeedPostOptionRequest( object != null ? object.getOid() : item.getOid(),
				"typePost", item, TrackedParameterContext.ACTION_CONTEXT_LIST );
		new ActivityFeedPostOptionsRequestHandler().executeRequest( request );
	}

	/**
	 * Likes the post, or withdraws the user's like, on the server (retried when offline) and in the row at once.
	 */
	private void toggleLike()
	{
		if ( valuesModel == null || valuesModel.getFeedItem() == null || !valuesModel.isLikeable() )
		{
			return;
		}
		String eventOid = Event.getSelectedEventOid();
		FeedItem item = valuesModel.getFeedItem();
		FeedItem.FeedItemObject object = item.getObject();
		if ( eventOid == null || object == null )
		{
			return;
		}

		// Example: liked with a total of 5 sends a DELETE and stores "not liked" with 4. Not liked
		// with a total of 0 sends a POST and stores 1. Math.max keeps the count from going below
		// 0.
		boolean liked = object.getLikesIncludesYou();
		CompassHttpClient client = CompassHttpClient.getInstance();
		if ( liked )
		{
			// The request is retryable under the selected event's oid. The null callback means the
			// outcome is not looked at here.
			client.delete( object.getLikesUrl(), null, null ).retryable( eventOid ).dispatch( null );
		}
		else
		{
			client.post( object.getLikesUrl(), null, (org.json.JSONObject) null ).retryable( eventOid ).dispatch( null );
		}

		// The local state changes right away instead of waiting for the server, so the row reacts
		// as soon as it is tapped.
		item.setLikesIncludesYou( !liked );
		item.setLikesCount( Math.max( 0, object.getLikesTotalCount() + ( liked ? -1 : 1 ) ) );
		item.save();
		bindWidgets();
	}

	private static void setText( TextView view, String value )
	{
		if ( view == null )
		{
			return;
		}
		view.setText( value );
		// A null or empty value hides the view, so a missing author, time or text takes up no
		// space in the row.
		view.setVisibility( TextUtils.isEmpty( value ) ? View.GONE : View.VISIBLE );
	}
}
