package com.pelnenix.bearing.client.socialsharing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.pelnenix.bearing.R;

/**
 * View model of the page composing a post for the event's social feed: the text with its remaining
 * character count, the optional photo, and the share button, which is enabled when there is something
 * to share within the length limit.
 */
public class SocialPostActivityViewModel extends BaseObservable
{
    /** The longest post, in characters. */
    public static final int MAX_CHARACTERS = 500;

    // Data binding property ids (generated BR constants)
    private static final int BR_CHAR_COUNT = 6;
    private static final int BR_CHAR_COUNT_TEXT_COLOR = 7;
    private static final int BR_HINT = 15;
    private static final int BR_IMAGE_VISIBILITY = 22;
    private static final int BR_PHOTO_BOX_VISIBILITY = 34;
    private static final int BR_SUBMIT_BUTTON_BACKGROUND_COLOR = 43;
    private static final int BR_SUBMIT_BUTTON_ENABLED = 44;
    private static final int BR_SUBMIT_BUTTON_TEXT_COLOR = 45;
    private static final int BR_THUMBNAIL = 48;

    private final Context context;
    private String text = "";
    private String hint;
    private Bitmap thumbnail;

    public SocialPostActivityViewModel( Context context )
    {
        this.context = context.getApplicationContext();
    }

    public void setText( CharSequence text )
    {
        this.text = text != null ? text.toString() : "";
        notifyPropertyChanged( BR_CHAR_COUNT );
        notifyPropertyChanged( BR_CHAR_COUNT_TEXT_COLOR );
        notifySubmitButtonChanged();
    }

    public void setHint( String hint )
    {
        this.hint = hint;
        notifyPropertyChanged( BR_HINT );
    }

    /**
     * @param thumbnail the thumbnail of the photo to post with the text, or null for none
     */
    public void setThumbnail( Bitmap thumbnail )
    {
        this.thumbnail = thumbnail;
        notifyPropertyChanged( BR_THUMBNAIL );
        notifyPropertyChanged( BR_IMAGE_VISIBILITY );
        notifyPropertyChanged( BR_PHOTO_BOX_VISIBILITY );
        notifySubmitButtonChanged();
    }

    private void notifySubmitButtonChanged()
    {
        notifyPropertyChanged( BR_SUBMIT_BUTTON_ENABLED );
        notifyPropertyChanged( BR_SUBMIT_BUTTON_TEXT_COLOR );
        notifyPropertyChanged( BR_SUBMIT_BUTTON_BACKGROUND_COLOR );
    }

    /**
     * @return how many characters are left (negative when the text is too long)
     */
    @Bindable
    public String getCharCount()
    {
        return String.valueOf( MAX_CHARACTERS - text.length() );
    }

    @Bindable
    public int getCharCountTextColor()
    {
        return text.length() > MAX_CHARACTERS ? Color.RED : ContextCompat.getColor( context, R.color.cc_medium_grey );
    }

    @Bindable
    public String getHint()
    {
        return hint;
    }

    @Bindable
    public boolean isSubmitButtonEnabled()
    {
        return ( !text.trim().isEmpty() || thumbnail != null ) && text.length() <= MAX_CHARACTERS;
    }

    @Bindable
    public int getSubmitButtonTextColor()
    {
        return ContextCompat.getColor( context, isSubmitButtonEnabled() ? R.color.cc_white : R.color.cc_medium_grey );
    }

    @Bindable
    public int getSubmitButtonBackgroundColor()
    {
        return ContextCompat.getColor( context, isSubmitButtonEnabled() ? R.color.app_button_color : R.color.cc_super_light_grey );
    }

    @Bindable
    public int getPhotoBoxVisibility()
    {
        return thumbnail != null ? View.VISIBLE : View.GONE;
    }

    @Bindable
    public int getImageVisibility()
    {
        return thumbnail != null ? View.VISIBLE : View.INVISIBLE;
    }

    @Bindable
    public Bitmap getThumbnail()
    {
        return thumbnail;
    }
}
