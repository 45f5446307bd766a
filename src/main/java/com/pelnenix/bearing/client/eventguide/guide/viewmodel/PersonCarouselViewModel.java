/*
 * Data-binding view model for one person in a carousel, exposing title, subtext and image URL as
 * bindable properties. Clicking opens the attendee detail screen for the stored oid.
 */
package com.pelnenix.bearing.client.eventguide.guide.viewmodel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.view.RoundedLoadableImageView;

public class PersonCarouselViewModel extends BaseObservable
{
	private String imageUrl;
	private String title;
	private String subText;
	private String oid;

	@Bindable
	public String getTitle()
	{
		return title;
	}

	@Bindable
	public String getSubText()
	{
		return subText;
	}

	@Bindable
	public String getImageUrl()
	{
		return imageUrl;
	}

	/**
	 * An empty or null URL hides the image view instead of loading anything.
	 */
	public static void loadImage(RoundedLoadableImageView view, String url)
	{
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.loadImage(view, url);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	public void onClick(Context context)
	{
		// Without an oid there is no detail screen to open, so the click does nothing.
		if (TextUtils.isEmpty(oid)) {
			return;
		}

		CompassUriBuilder builder = new CompassUriBuilder();
		builder.encodedPath("nx://detail");
		builder.appendQueryParameter("tableName", "attendees");
		builder.appendQueryParameter("oid", oid);
		String nxUrl = builder.toString();

		context.startActivity(
				new IntentBuilder().buildBaseActivityIntentFromNxUrl(context, nxUrl));
	}
}
