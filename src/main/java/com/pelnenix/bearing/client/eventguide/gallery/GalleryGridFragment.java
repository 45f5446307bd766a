/*
 * Splits the gallery's detail images into user-submitted and organizer groups when the fragment is
 * created, then fills one or two GridLayouts with thumbnail views once the layout exists. Each
 * thumbnail is registered with a full-screen image loader built in onViewCreated, and tapping a
 * thumbnail shows that asset through the loader. The split must happen in onCreate before
 * onViewCreated builds the grids, and the loader must exist before initializeGrid runs, since each
 * thumbnail calls loader.addAsset. The bitmap handler factory is created lazily and then reused
 * for every thumbnail.
 */
package com.pelnenix.bearing.client.eventguide.gallery;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandlerFactory;
import com.pelnenix.bearing.client.util.resource.handler.ILoadableHandler;
import com.pelnenix.bearing.client.util.resource.loadable.SizedLoadable;
import com.pelnenix.view.LoadableImageView;

import java.util.ArrayList;

public class GalleryGridFragment extends BaseGalleryFragment
{
	@SuppressWarnings("unused")
	private static final String TAG = GalleryGridFragment.class.getSimpleName();
	
	private BitmapHandlerFactory bitmapHandlerFactory;
	private FullScreenImageLoader loader;

	private final ArrayList<Asset> userImages = new ArrayList<>();
	private final ArrayList<Asset> organizerImages = new ArrayList<>();
	
	public ILoadableHandler getBitmapHandler()
	{
		// Built on first call so every thumbnail in both grids shares one factory.
		if (bitmapHandlerFactory == null)
		{
			bitmapHandlerFactory = new BitmapHandlerFactory(getActivity());
		}
		
		return bitmapHandlerFactory.getBitmapHandler();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
	    this.splitUserImages();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) 
	{
		View v = inflater.inflate(R.layout.view_gallery_full, container, false);
        
        return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		// Created before either grid is filled because initializeGrid adds every asset to it,
		// organizer assets first and then user assets.
		loader = new FullScreenImageLoader(getActivity(),getTableName(), getOid());
		View eventContainer = view.findViewById(R.id.cc_event_guide_detail_photos);
		this.initializeGrid((GridLayout) eventContainer, organizerImages);
		
		// If we don't have user images, remove the section header and the user images container
		if(userImages.isEmpty())
		{
			getView().findViewById(R.id.cc_event_guide_detail_photos_section_header_event).setVisibility(View.GONE);
			getView().findViewById(R.id.cc_event_guide_detail_photos_user).setVisibility(View.GONE);
		}
		else 
		{
			View userSection = view.findViewById(R.id.cc_event_guide_detail_photos_user);
			this.initializeGrid((GridLayout) userSection, userImages);
		}
	}
	
	private void splitUserImages()
	{
		for (Asset asset : this.getDetailImages())
		{
			// Only the exact type string "IMAGE_USER" counts as a user image; every other type,
			// including null, goes to the organizer list.
			if ("IMAGE_USER".equals(asset.getAssetType()))
			{
				userImages.add(asset);
			}
			else 
			{
				organizerImages.add(asset);
			}
		}
	}
	
	private void sizeThumbnailsToScreenWidth(GridLayout containerView)
	{
		// The container view may be missing from the layout
		if (containerView == null) {	return;	}
		
		int screenWidth = this.getActivity().getResources().getDisplayMetrics().widthPixels;
		
		// Change the number of columns displayed based on the screen width
		Resources resources = this.getActivity().getResources();
		int thumbSize = resources.getDimensionPixelSize(R.dimen.icon_size_standard_with_whitespace);
		int padding = resources.getDimensionPixelSize(R.dimen.padding_standard) * 2;
		// Columns are how many thumbnails plus doubled padding fit across the screen, minus one.
		// For example, a width of 1080 with a thumb of 150 and padding of 2×16 gives 1080/182 = 5,
		// so 4 columns.
		int columns = (screenWidth / (thumbSize+padding)) - 1;
		containerView.setColumnCount(columns);
		
	}
	
	private void initializeGrid(GridLayout containerView, ArrayList<Asset> assets)
	{
		// Create an image view for each asset
		int thumbSize = getResources().getDimensionPixelSize(R.dimen.icon_size_standard_with_whitespace);
		for (Asset asset : assets)
		{
			SizedLoadable sized = asset.getThumbnailLoadable(thumbSize, thumbSize);
			// Inflated without attaching so the container supplies layout params, and the view is
			// added explicitly below.
			LoadableImageView imageView = (LoadableImageView) LayoutInflater.from(getActivity()).inflate(R.layout.view_gallery_thumb, containerView, false);
			imageView.setBitmapHandler(getBitmapHandler());
			imageView.setLoadable(sized);
			// The asset is stored as the tag so the click handler reads it back from the clicked
			// view.
			imageView.setTag(asset);
			
			containerView.addView(imageView);
			loader.addAsset(asset);
			
			imageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
			    	Asset asset = (Asset) v.getTag();
					loader.show(asset);
				}
			});
		}
		
		// Column count is set after all thumbnails are added, and is skipped when the container is
		// null.
		this.sizeThumbnailsToScreenWidth(containerView);
	}
}
