package com.pelnenix.bearing.client.eventguide.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.util.ImageLoader;

import java.util.List;

/**
 * The gallery's slideshow: the entity's photos one at a time, full screen, swiped in turn, starting at the one
 * tapped ("selectedPhotoIndex"); the photo's caption is the page's title.
 */
public class GalleryDetailFragment extends BaseGalleryFragment
{
    private List<Asset> photos;

    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        photos = getDetailImages();
        ViewPager pager = new ViewPager( inflater.getContext() );
        pager.setId( R.id.pager );
        pager.setAdapter( new PagerAdapter()
        {
            @Override
            public int getCount()
            {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject( @NonNull View view, @NonNull Object object )
            {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem( @NonNull ViewGroup pages, int position )
            {
                ImageView image = new ImageView( pages.getContext() );
                image.setScaleType( ImageView.ScaleType.FIT_CENTER );
                image.setContentDescription( photos.get( position ).getCaption() );
                image.setTag( photos.get( position ) );
                ImageLoader.loadImage( image, photos.get( position ).getAssetUrl() );
                pages.addView( image );
                return image;
            }

            @Override
            public void destroyItem( @NonNull ViewGroup pages, int position, @NonNull Object object )
            {
                pages.removeView( (View) object );
            }
        } );
        pager.addOnPageChangeListener( new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected( int position )
            {
                showCaption( position );
            }
        } );
        int selected = getParameters().getInt( "selectedPhotoIndex" );
        pager.setCurrentItem( selected, false );
        showCaption( selected );
        return pager;
    }

    private void showCaption( int position )
    {
        if ( getActivity() != null && position < photos.size() )
        {
            getActivity().setTitle( photos.get( position ).getCaption() );
        }
    }
}
