/*
 * onCreate reads the entity extras to set the hint, shows a thumbnail when a photo uri is given,
 * and feeds every text change to the view model that decides whether sharing is allowed. share
 * builds the post from the trimmed text and entity extras, copies any photo into the cache, picks
 * the photo upload or the entity share, and finishes the activity immediately. Results arrive
 * later through the callbacks.
 */
package com.pelnenix.bearing.client.socialsharing.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.socialsharing.callbacks.SocialPostCallback;
import com.pelnenix.bearing.client.socialsharing.handlers.PhotoSharingHubHandler;
import com.pelnenix.bearing.client.socialsharing.handlers.SocialSharingHandler;
import com.pelnenix.bearing.databinding.SocialPostActivityBinding;
import com.pelnenix.bearing.databinding.SocialPostPhotoFragmentBinding;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.bearing.net.queue.CompassHubHandler;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedParameterType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Host of nx://socialpost: composes a post for the event's social feed about an entity (extras "entity_table_name",
 * "entity_oid"), with the photo at the extra "photo_uri" when there is one. A post with a photo goes through
 * {@link PhotoSharingHubHandler} (its upload told to the pages showing photos as "com.pelnenix.photo.shareFinished"),
 * one without as a share of the entity.
 */
public class SocialPostActivity extends AppCompatActivity
{
    private static final String TAG = SocialPostActivity.class.getSimpleName();

    private SocialPostActivityBinding binding;
    private SocialPostActivityViewModel viewModel;
    /**
     * Null for a post without a photo.
     */
    private Uri photoUri;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        binding = DataBindingUtil.inflate( getLayoutInflater(), R.layout.social_post_activity, null, false );
        setContentView( binding.getRoot() );
        viewModel = new SocialPostActivityViewModel( this );
        binding.setViewModel( viewModel );
        // The name is null when the extras are missing or the entity is not found, and the generic
        // compose hint is shown instead.
        String name = SocialSharingHandler.getSharedItemName( getIntent().getStringExtra( "entity_table_name" ),
                getIntent().getStringExtra( "entity_oid" ) );
        setTitle( R.string.detail_page_share_title );
        viewModel.setHint( TextUtils.isEmpty( name ) ? getString( R.string.activity_feed_compose_hint ) : name );

        photoUri = getIntent().getParcelableExtra( "photo_uri" );
        if ( photoUri != null )
        {
            // attachToRoot is true, so the photo layout joins the page, and it binds the same view
            // model so that its visibility and thumbnail follow.
            SocialPostPhotoFragmentBinding photoBinding = DataBindingUtil.inflate( getLayoutInflater(),
                    R.layout.social_post_photo_fragment, (ViewGroup) binding.getRoot(), true );
            photoBinding.setViewModel( viewModel );
            // A photo that cannot be read gives a null thumbnail; the view model then hides the
            // photo box and the post needs text.
            viewModel.setThumbnail( thumbnail( photoUri ) );
        }

        binding.socialPostEditBox.addTextChangedListener( new TextWatcher()
        {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after )
            {
            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count )
            {
                // Each edit updates the view model, which recomputes the remaining count and the
                // share button state.
                viewModel.setText( s );
            }

            @Override
            public void afterTextChanged( Editable s )
            {
            }
        } );
        binding.socialPostShareButton.setOnClickListener( v -> share() );
    }

    private void share()
    {
        // Repeats the view model rule: non-blank text or a thumbnail, and at most 500 characters.
        // For example, 501 characters keeps the button disabled.
        if ( !viewModel.isSubmitButtonEnabled() )
        {
            return;
        }
        CompassItem post = new CompassItem();
        // Trimmed here, while the length limit was checked on the untrimmed text.
        post.setMessage( binding.socialPostEditBox.getText().toString().trim() );
        post.setEntityTableName( getIntent().getStringExtra( "entity_table_name" ) );
        post.setEntityRecordOid( getIntent().getStringExtra( "entity_oid" ) );
        // If the copy fails, photoPath is null and the post falls back to a plain entity share
        // without the photo.
        String photoPath = photoUri != null ? copyPhoto( photoUri ) : null;
        if ( photoPath != null )
        {
            post.setShareType( CompassItem.ShareType.PHOTO );
            post.setAttachmentType( CompassItem.AttachmentType.PHOTO );
            post.setAttachmentPath( photoPath );
            new PhotoSharingHubHandler().add( post, new SocialPostCallback( true )
            {
                @Override
                public void didFinishRequest( int statusCode, HttpHeaders headers, Object result )
                {
                    // The subclass keeps the base callback's handling and only adds the broadcast
                    // afterwards.
                    super.didFinishRequest( statusCode, headers, result );
                    // The application context is used because this activity has already finished
                    // when the upload ends.
                    LocalBroadcastManager.getInstance( ApplicationDelegate.getContext() )
                            .sendBroadcast( new Intent( "com.pelnenix.photo.shareFinished" ) );
                }
            }, getIntent().getStringExtra( TrackedParameterType.ACTION_CONTEXT.toString() ) );
        }
        else
        {
            post.setShareType( CompassItem.ShareType.ENTITY );
            new CompassHubHandler().doCreate( new CompassUriBuilder( CompassUriBuilder.UrlType.V3_SHARES_URL ).toString(),
                    post, new SocialPostCallback( false ) );
        }
        // Finishes right after queuing the request, without waiting for its result.
        finish();
    }

    private Bitmap thumbnail( Uri uri )
    {
        try ( InputStream in = getContentResolver().openInputStream( uri ) )
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 decodes a quarter of the width and height, one sixteenth of the
            // pixels: a 4000×3000 photo becomes 1000×750.
            options.inSampleSize = 4;
            return BitmapFactory.decodeStream( in, null, options );
        }
        catch ( IOException | RuntimeException e )
        {
            // Read or decode errors give a null thumbnail rather than crashing the page.
            CCLogger.warn( TAG, "thumbnail", "cannot read the photo " + uri + ": " + e.getMessage() );
            return null;
        }
    }

    /**
     * @return the path of a copy of the photo in the app's cache, which the upload reads; null if it cannot be read
     */
    private String copyPhoto( Uri uri )
    {
        // The timestamp makes each copy's name distinct; the file is left in the cache for the
        // upload to read.
        File copy = new File( getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg" );
        try ( InputStream in = getContentResolver().openInputStream( uri ); OutputStream out = new FileOutputStream( copy ) )
        {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for ( int read; in != null && ( read = in.read( buffer ) ) > 0; )
            {
                out.write( buffer, 0, read );
            }
            return copy.getPath();
        }
        catch ( IOException | RuntimeException e )
        {
            // Returning null makes share post the entity without the photo.
            CCLogger.warn( TAG, "copyPhoto", "cannot read the photo " + uri + ": " + e.getMessage() );
            return null;
        }
    }
}
