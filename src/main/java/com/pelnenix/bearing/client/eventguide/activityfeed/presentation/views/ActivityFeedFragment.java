/*
 * Shows the activity feed's posts in a swipe-to-refresh list backed by an ActivityFeedModel, with
 * this fragment and the adapter as the model's delegates. Pull to refresh, a scroll reaching the
 * end, and the "socialPostShared" broadcast each call loadWithMore, and both finish and cancel
 * stop the spinners through doneLoading. Local broadcasts update single rows, open messages, or
 * reload the feed. The receiver is registered in onViewCreated and dropped in onDestroyView, where
 * the delegates are also removed, so a load that finishes after the view is gone reaches neither.
 */
package com.pelnenix.bearing.client.eventguide.activityfeed.presentation.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.interfaces.ActivityFeedPostHandler;
import com.pelnenix.bearing.client.eventguide.activityfeed.presentation.models.ActivityFeedModel;
import com.pelnenix.bearing.client.eventguide.messaging.SendMessageAction;
import com.pelnenix.bearing.client.global.controller.RecyclerFragment;
import com.pelnenix.bearing.client.global.controller.list.EndlessOnScrollListener;
import com.pelnenix.bearing.client.global.model.list.IModel;
import com.pelnenix.bearing.client.global.model.list.IModelDelegate;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.socialsharing.callbacks.SocialPostCallback;
import com.pelnenix.bearing.client.socialsharing.views.SocialPostActivityViewModel;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.net.queue.CompassHubHandler;
import com.pelnenix.util.CameraHandler;
import com.pelnenix.view.EmptyListViewHolder;

/**
 * The first tab of the activity feed: the posts of the event's attendees, newest first, from an
 * {@link ActivityFeedModel}. Pull to refresh reloads the first page, scrolling to the end loads the next one.
 * The rows change when a post is flagged, liked or deleted; the post options of a row ask to message its author,
 * which is done here. The floating action button of the tabs writes a new post.
 */
public class ActivityFeedFragment extends RecyclerFragment implements ActivityFeedPostHandler, IModelDelegate
{
	public static final String TAG = ActivityFeedFragment.class.getSimpleName();

	private ActivityFeedModel model;
	private ActivityFeedAdapter adapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private EndlessOnScrollListener loadMoreListener;
	private BroadcastReceiver receiver;

	@Override
	protected int getContentId()
	{
		return R.layout.activity_feed_layout;
	}

	@Override
	protected Uri getListUri()
	{
		// Points at the selected event's "feed_items" table, the same table the model rebuilds
		// when a first page arrives.
		return EventContentProvider.buildEntityUri( Event.getSelectedEventOid(), "feed_items" ).build();
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View rootView = super.onCreateView( inflater, container, savedInstanceState );
		model = new ActivityFeedModel();
		model.addDelegate( this );
		// The spinner is set before the adapter is made, because the adapter begins the first
		// load.
		setLoading( true );
		// the adapter loads the first page of the model
		adapter = new ActivityFeedAdapter( model, getActivity() );
		getRecyclerView().setAdapter( adapter );
		return rootView;
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );

		EmptyListViewHolder emptyListViewHolder = new EmptyListViewHolder( view );
		emptyListViewHolder.setIconDrawableRes( R.drawable.icon_notifications );
		emptyListViewHolder.setTitleText( getResources().getString( R.string.activity_feed_event_feed_empty_set_title ) );
		emptyListViewHolder.setDescriptionText( getResources().getString( R.string.activity_feed_event_feed_empty_set_body ) );
		if ( emptyListViewHolder.actionButton != null )
		{
			emptyListViewHolder.actionButton.setVisibility( View.GONE );
		}

		swipeRefreshLayout = view.findViewById( R.id.list_swipe_refresh );
		if ( swipeRefreshLayout != null )
		{
			swipeRefreshLayout.setOnRefreshListener( this::refresh );
		}

		loadMoreListener = new EndlessOnScrollListener( (LinearLayoutManager) getRecyclerView().getLayoutManager() )
		{
			@Override
			public void onLoadMore()
			{
				// With a next url known, the next page is fetched. Otherwise the listener is reset
				// at the end, so a later scroll can try again once a refresh brings a new next
				// url.
				if ( model.hasMore() )
				{
					model.loadWithMore( true );
				}
				else
				{
					resetAtEnd();
				}
			}
		};
		getRecyclerView().addOnScrollListener( loadMoreListener );

		registerBroadcastReceiver();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		unregisterBroadcastReceiver();
		// The model's task keeps a reference to the model after the view is gone, so both this
		// fragment and the adapter are removed as delegates; this stops a late onPostExecute from
		// touching destroyed views.
		if ( model != null )
		{
			model.removeDelegate( this );
			model.removeDelegate( adapter );
		}
	}

	/**
	 * Reloads the first page of the feed.
	 */
	public void refresh()
	{
		if ( swipeRefreshLayout != null )
		{
			// The spinner is turned on here as well because refresh also runs from the post-shared
			// broadcast, not only from a swipe.
			swipeRefreshLayout.setRefreshing( true );
		}
		model.loadWithMore( false );
	}

	@Override
	public void modelDidStartLoad( IModel model )
	{

	}

	@Override
	public void modelDidFinishLoad( IModel model )
	{
		doneLoading();
	}

	@Override
	public void modelDidCancelLoad( IModel model )
	{
		doneLoading();
	}

	/**
	 * Runs on both finish and cancel, so a failed next page still stops the spinners and lets the
	 * end-of-list listener fire again.
	 */
	private void doneLoading()
	{
		setLoading( false );
		if ( swipeRefreshLayout != null )
		{
			swipeRefreshLayout.setRefreshing( false );
		}
		if ( loadMoreListener != null )
		{
			loadMoreListener.resetAtEnd();
		}
	}

	/**
	 * Writes a new text post to the event's feed: it is shared through the hub (queued while offline or logged
	 * out), and the feed reloads once the hub has it.
	 */
	@Override
	public void post()
	{
		if ( getActivity() == null )
		{
			return;
		}
		final EditText input = new EditText( getActivity() );
		input.setHint( R.string.activity_feed_compose_hint );
		// Typed text is capped at the post screen's MAX_CHARACTERS.
		input.setFilters( new InputFilter[] { new InputFilter.LengthFilter( SocialPostActivityViewModel.MAX_CHARACTERS ) } );

		new AlertDialog.Builder( getActivity() )
				.setTitle( R.string.activity_feed_event_feed_title )
				.setView( input )
				.setPositiveButton( R.string.activity_feed_compose_share_button, ( dialog, which ) -> {
					// Trimmed text that is empty shares nothing, so an all-space post is dropped.
					String text = input.getText().toString().trim();
					if ( !TextUtils.isEmpty( text ) )
					{
						sharePost( text );
					}
				} )
				.setNeutralButton( R.string.activity_feed_compose_photo_button, ( dialog, which ) -> CameraHandler.openCamera( getActivity(), intent -> {
					// the tabs hand the result on to this page
					if ( intent != null && getParentFragment() != null )
					{
						getParentFragment().startActivityForResult( intent, CameraHandler.REQUEST_CODE );
					}
				} ) )
				.setNegativeButton( R.string.universal_cancel, null )
				.show();
	}

	/**
	 * The photo taken or picked for a post goes to the post screen (nx://socialpost), which uploads it as the detail
	 * pages' photos are uploaded; the feed reloads once it is shared.
	 */
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		// Only results carrying the camera request code are handled. A null image from
		// CameraHandler opens nothing.
		Uri photo = requestCode == CameraHandler.REQUEST_CODE && getActivity() != null ? CameraHandler.getImage( getActivity(), resultCode, data ) : null;
		if ( photo != null )
		{
			startActivity( new IntentBuilder().buildBaseActivityIntentFromNxUrl( getActivity(), "nx://socialpost" ).putExtra( "photo_uri", photo ) );
		}
	}

	private void sharePost( String text )
	{
		CompassItem post = new CompassItem();
		post.setShareType( CompassItem.ShareType.ENTITY );
		post.setMessage( text );
		// The post is saved on the device before the hub creates it on the shares endpoint. The
		// feed reloads later, when the "socialPostShared" broadcast reaches onFeedBroadcast.
		post.save();
		new CompassHubHandler().doCreate( new CompassUriBuilder( CompassUriBuilder.UrlType.V3_SHARES_URL ).toString(), post,
				new SocialPostCallback( false ) );
	}

	private void registerBroadcastReceiver()
	{
		// The check keeps the receiver from being registered twice. LocalBroadcastManager also
		// needs the activity as its context.
		if ( receiver != null || getActivity() == null )
		{
			return;
		}
		receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive( Context context, Intent intent )
			{
				onFeedBroadcast( intent );
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction( "com.pelnenix.activityfeed.feedItemChanged" );
		filter.addAction( "com.pelnenix.activityfeed.feedItemDeleted" );
		filter.addAction( "com.pelnenix.activityfeed.composeNewMessage" );
		filter.addAction( "com.pelnenix.activityfeed.sendMessageItem" );
		filter.addAction( "com.pelnenix.socialPostShared" );
		LocalBroadcastManager.getInstance( getActivity() ).registerReceiver( receiver, filter );
	}

	private void unregisterBroadcastReceiver()
	{
		if ( receiver != null && getActivity() != null )
		{
			LocalBroadcastManager.getInstance( getActivity() ).unregisterReceiver( receiver );
		}
		// Cleared so that registerBroadcastReceiver can register again when the view is created
		// anew.
		receiver = null;
	}

	private void onFeedBroadcast( Intent intent )
	{
		String action = intent.getAction();
		// A broadcast that arrives before the adapter exists is ignored, since every case updates
		// the adapter or the model it feeds.
		if ( action == null || adapter == null )
		{
			return;
		}
		switch ( action )
		{
			case "com.pelnenix.activityfeed.feedItemChanged":
			{
				// Filled by broadcastFeedItemForFlagResult after a flag, among other senders; the
				// adapter swaps in the changed item.
				FeedItem changed = intent.getParcelableExtra( "changedFeedItem" );
				if ( changed != null )
				{
					adapter.updateItem( changed );
				}
				break;
			}
			case "com.pelnenix.activityfeed.feedItemDeleted":
			{
				FeedItem deleted = intent.getParcelableExtra( "changedFeedItemDeleted" );
				if ( deleted != null )
				{
					// A deleted post is marked removed and updated in place, not taken out of the
					// list. The deleted item travels under its own extra key.
					deleted.setRemoved( true );
					adapter.updateItem( deleted );
				}
				break;
			}
			case "com.pelnenix.activityfeed.composeNewMessage":
			case "com.pelnenix.activityfeed.sendMessageItem":
			{
				String receiverOid = intent.getStringExtra( "messageReceiverOid" );
				// Only a resumed page opens the message screen, so a feed page that is not in
				// front ignores the request.
				if ( !TextUtils.isEmpty( receiverOid ) && isResumed() )
				{
					new SendMessageAction().startMessage( getActivity(), receiverOid );
				}
				break;
			}
			case "com.pelnenix.socialPostShared":
				refresh();
				break;
			default:
				break;
		}
	}
}
