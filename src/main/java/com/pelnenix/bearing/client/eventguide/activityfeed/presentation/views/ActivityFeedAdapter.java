/*
 * Binds the items of an activity feed model to a RecyclerView of social post rows. Setting a model
 * registers the adapter as its delegate and starts a load, and a finished or cancelled load
 * redraws the whole list. Rows read their item from the model by position, and updateItem copies
 * fresh comment, like and flag values onto the matching item, then refreshes or removes that row.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.models.ActivityFeedModel;
import com.pelnenix.bearing.client.eventguide.model.CommentValuesModel;
import com.pelnenix.bearing.client.global.model.list.IModel;
import com.pelnenix.bearing.client.global.model.list.IModelDelegate;
import com.pelnenix.bearing.client.model.FeedItem;

import java.lang.ref.WeakReference;

public class ActivityFeedAdapter extends RecyclerView.Adapter<ActivityFeedViewHolder> implements IModelDelegate
{
	private static final String TAG = ActivityFeedAdapter.class.getSimpleName();

	private ActivityFeedModel model;
	/**
	 * Held weakly so the adapter does not keep the context alive, and getContext returns null once
	 * it is collected.
	 */
	private WeakReference<Context> contextRef;

	public ActivityFeedAdapter( ActivityFeedModel model, Context context )
	{
		setModel( model );
		setContext( context );
	}

	public void setModel( ActivityFeedModel model )
	{
		if ( model != null )
		{
			model.removeDelegate( this );
		}
		this.model = model;
		if ( model != null )
		{
			model.addDelegate( this );
			// Starts a load with false as the more flag, so the list begins filling as soon as a
			// model is set, and the result arrives through modelDidFinishLoad.
			this.model.loadWithMore( false );
		}
		this.notifyDataSetChanged();
	}

	public void setContext( Context context )
	{
		contextRef = new WeakReference<>( context );
	}

	public Context getContext()
	{
		if ( contextRef != null )
		{
			return contextRef.get();
		}
		return null;
	}

	@Override
	public void modelDidStartLoad( IModel model )
	{

	}

	@Override
	public void modelDidFinishLoad( IModel model )
	{
		// A full refresh is used because a load may add, drop or reorder any number of items.
		this.notifyDataSetChanged();
	}

	@Override
	public void modelDidCancelLoad( IModel model )
	{
		this.notifyDataSetChanged();
	}

	@Override
	public ActivityFeedViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
	{
		LayoutInflater inflater = LayoutInflater.from( parent.getContext() );
		View itemView = inflater.inflate( R.layout.social_post_list_item, parent, false );
		// The stored context is cast to AppCompatActivity, so it must be such an activity when
		// rows are created.
		return new ActivityFeedViewHolder( (AppCompatActivity) getContext(), itemView );
	}

	@Override
	public void onBindViewHolder( ActivityFeedViewHolder holder, int position )
	{
		FeedItem item = (FeedItem) model.getItem( position );
		// Removed items stay in the model but are hidden, so row positions keep matching model
		// indexes.
		if ( item.getRemoved() )
		{
			holder.itemView.setVisibility( View.GONE );
			return;
		}
		holder.itemView.setVisibility( View.VISIBLE );
		// The position tag lets the row's widgets find the item they show.
		holder.itemView.setTag( position );
		holder.setValuesModel( new CommentValuesModel( item ) );
		holder.bindWidgets();
		holder.setCommentsNavigatable( item );
	}

	@Override
	public int getItemCount()
	{
		return model.getCount();
	}

	public synchronized void updateItem( FeedItem updatedFeedItem )
	{
		// Items are matched by the oid of their inner object, and items where either side has no
		// inner object are skipped.
		for ( int index = 0; index < model.getCount(); index++ )
		{
			Object models = model.getItem( index );
			FeedItem.FeedItemObject oldItem = ( (FeedItem) models ).getObject();

			if ( ( (FeedItem) models ).getObject() != null )
			{
				FeedItem.FeedItemObject newItem = updatedFeedItem.getObject();

				if ( newItem == null || oldItem == null || !newItem.getOid().equals( oldItem.getOid() ) )
				{
					continue;
				}

				( (FeedItem) models ).setCommentsCount( newItem.getCommentsTotalCount() );
				( (FeedItem) models ).setLikes( newItem.getLikesJson() );
				( (FeedItem) models ).setLikesCount( newItem.getLikesTotalCount() );
				( (FeedItem) models ).setLikesIncludesYou( newItem.getLikesIncludesYou() );
				( (FeedItem) models ).setFlag( newItem.getFlagJson() );
				( (FeedItem) models ).setFlagIncludesYou( newItem.getFlagIncludesYou() );
				// A removed update drops the item and its row and ends the scan. For example, a
				// match at index 3 removes row 3, and later rows shift up by one.
				if ( updatedFeedItem.getRemoved() )
				{
					model.removeItem( index );
					notifyItemRemoved( index );
					return;
				}

				// Otherwise the row is redrawn and the scan continues, so every item with the same
				// oid gets updated.
				notifyItemChanged( index );
			}
		}
	}
}
