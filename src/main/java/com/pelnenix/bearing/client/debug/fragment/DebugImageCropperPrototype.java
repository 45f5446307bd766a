package com.pelnenix.bearing.client.debug.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.util.CCLogger;
import com.pelnenix.view.FitXCropYImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Debug page (nx://imageCropperPrototype) that shows an image fitted to the width and cropped in height
 * ({@link FitXCropYImageView}); its crop opens as an image of its own (nx://imageCropperResult).
 */
public class DebugImageCropperPrototype extends Fragment
{
    private static final String TAG = DebugImageCropperPrototype.class.getSimpleName();

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        LinearLayout layout = new LinearLayout( inflater.getContext() );
        layout.setOrientation( LinearLayout.VERTICAL );
        final FitXCropYImageView image = new FitXCropYImageView( inflater.getContext() );
        image.setImageResource( R.drawable.default_user_avatar );
        layout.addView( image, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize( R.dimen.padding_standard ) * 8 ) );
        Button cropButton = new Button( inflater.getContext() );
        cropButton.setText( R.string.debug_image_crop );
        cropButton.setOnClickListener( v -> {
            // Math.max keeps both sides at least 1 px, since createBitmap rejects a zero size,
            // which the view reports before it is laid out.
            Bitmap crop = Bitmap.createBitmap( Math.max( 1, image.getWidth() ), Math.max( 1, image.getHeight() ), Bitmap.Config.ARGB_8888 );
            // Drawing the view into the bitmap captures the image as fitted and cropped on screen,
            // not the source drawable.
            image.draw( new Canvas( crop ) );
            // The file name is fixed, so each new crop overwrites the previous one.
            File file = new File( requireContext().getCacheDir(), "image_crop.png" );
            try ( FileOutputStream out = new FileOutputStream( file ) )
            {
                // The quality argument has no effect for PNG, which is lossless.
                crop.compress( Bitmap.CompressFormat.PNG, 100, out );
            }
            catch ( IOException e )
            {
                // When writing fails the method returns, so the result page is not opened with a
                // missing or partial file.
                CCLogger.error( TAG, "onClick", "The crop could not be saved", e );
                return;
            }
            // Uri.encode escapes the path's slashes and other reserved characters, so the whole
            // path arrives as the single "path" parameter.
            startActivity( new IntentBuilder().buildBaseActivityIntentFromNxUrl( requireActivity(),
                    "nx://imageCropperResult?path=" + Uri.encode( file.getPath() ) ) );
        } );
        layout.addView( cropButton );
        return layout;
    }
}
