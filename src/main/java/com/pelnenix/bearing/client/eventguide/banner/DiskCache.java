package com.pelnenix.bearing.client.eventguide.banner;

import android.content.Context;

import com.pelnenix.util.CCLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps copies of remote files (the banner images) in the app's cache folder, so they can be shown offline.
 */
public class DiskCache
{
    private static final String TAG = DiskCache.class.getSimpleName();

    private static DiskCache instance;

    private final File directory;

    private DiskCache( Context context )
    {
        directory = new File( context.getApplicationContext().getCacheDir(), "banners" );
    }

    /**
     * Only one instance exists, and the first caller's context fixes the folder. Later contexts
     * are ignored. Only the application context is kept.
     */
    public static synchronized DiskCache getInstance( Context context )
    {
        if ( instance == null )
        {
            instance = new DiskCache( context );
        }
        return instance;
    }

    /**
     * @return the file that holds (or will hold) the cached copy of the url
     */
    public File fileForUrl( String url )
    {
        // The file is named by the hex of String.hashCode, so urls with equal hashes share one
        // file. A hash of -1 gives "ffffffff".
        return new File( directory, Integer.toHexString( url.hashCode() ) );
    }

    /**
     * Stores the data of the given url. The data is the given object (a byte array) or, when it is null,
     * what the url serves; in that case a file already cached is kept.
     */
    public synchronized void cacheObjectForUrl( Object object, String url ) throws IOException
    {
        // The exists check comes first because mkdirs returns false for a folder that is already
        // there.
        if ( !directory.exists() && !directory.mkdirs() )
        {
            throw new IOException( "Unable to create cache folder " + directory );
        }
        File file = fileForUrl( url );
        if ( object instanceof byte[] )
        {
            try ( OutputStream out = new FileOutputStream( file ) )
            {
                out.write( (byte[]) object );
            }
            return;
        }
        if ( object != null )
        {
            throw new IllegalArgumentException( "Only byte arrays can be cached, not " + object.getClass() );
        }
        // An existing copy is never downloaded again, even if the remote file has changed.
        if ( file.exists() )
        {
            return;
        }
        // The download goes to a ".part" file and is renamed when complete, so a cut download
        // never looks like a cached copy.
        File partial = new File( directory, file.getName() + ".part" );
        HttpURLConnection connection = (HttpURLConnection) new URL( url ).openConnection();
        try ( InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream( partial ) )
        {
            byte[] buffer = new byte[8192];
            int read;
            while ( ( read = in.read( buffer ) ) != -1 )
            {
                out.write( buffer, 0, read );
            }
        }
        finally
        {
            connection.disconnect();
        }
        // If the rename fails, the partial file is deleted and the url stays uncached.
        if ( !partial.renameTo( file ) )
        {
            CCLogger.warn( TAG, "cacheObjectForUrl", "Unable to keep the cached copy of " + url );
            partial.delete();
        }
    }
}
