package com.pelnenix.bearing.client.maps.model.tileprovider;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.File;

/**
 * Base for tile sources that load bitmap tiles from files.
 */
public abstract class BitmapTileSourceBase {
    private final int _tileSizePixels;
    protected final String _imageFilenameEnding;
    
    public BitmapTileSourceBase(int tileSizePixels, String filenameEnding) {
        _tileSizePixels = tileSizePixels;
        _imageFilenameEnding = filenameEnding;
    }
    
    public String imageFilenameEnding() {
        return _imageFilenameEnding;
    }

    public int getTileSizePixels() {
        return _tileSizePixels;
    }

    /**
     * 
     * @param filepath - the filepath of the bitmap on the persistent filesystem.
     * @return the drawable, or null if the file could not be decoded.
     */
    public Drawable getDrawable(final String filepath) {
        try {
            // default implementation only supports sources that are local files
            final Bitmap b = BitmapFactoryInstrumentation.decodeFile(filepath);
            if (b != null) {
                return new BitmapDrawable(ApplicationDelegate.getContext().getResources(), b);
            }
        } catch (final OutOfMemoryError e) {
            System.gc();
            return null;
        }

        // the file could not be decoded, so delete it
        try {
            File img = new File(filepath);
            img.delete();
        } catch(Throwable ex) {
        }

        return null;
    }
}
