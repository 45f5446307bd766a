package com.pelnenix.bearing.client.debug.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/**
 * Debug page (nx://imageCropperResult) that shows the image cropped on the image cropper page (argument "path").
 */
public class DebugImageCropperResultFragment extends Fragment
{
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        ImageView image = new ImageView( inflater.getContext() );
        image.setImageBitmap( BitmapFactory.decodeFile( requireArguments().getString( "path" ) ) );
        return image;
    }
}
