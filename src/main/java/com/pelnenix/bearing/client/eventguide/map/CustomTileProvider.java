package com.pelnenix.bearing.client.eventguide.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.collection.LruCache;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.maps.model.tileprovider.FilesystemTileSource;
import com.pelnenix.bearing.client.maps.model.tileprovider.MapTile;
import com.pelnenix.util.CCLogger;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class CustomTileProvider implements TileProvider {
    private static final String TAG = CustomTileProvider.class.getSimpleName();
    private static final int LOADING_LINE_COLOR = Color.rgb(200, 192, 192);
    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    // Use 1/16th of the available memory for this memory cache.
    final int cacheSize = maxMemory / 16;

    private Drawable loadingTile;
    private Bitmap transparentTile;
    private LruCache<String, Bitmap> tileCache;

    private FilesystemTileSource tileSource;

    public CustomTileProvider(FilesystemTileSource tileSource) {
        this.tileSource = tileSource;
        initTileCache();
    }

    private void initTileCache() {
        tileCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public void shutdown() {
        tileCache.evictAll();
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        y = shiftToFitScale(y, zoom);
        //look for tile in local filesystem
        File tileDirectory = new File(tileSource.getBaseRelativePath());
        File file = new File(tileDirectory,
                tileSource.getTileRelativeFilenameString(new MapTile(mapZoomToTile(zoom), x, y)));

        //if the tile is on the filesystem then it exists
        if (file.exists()) {
            String filePath = file.getPath();
            Bitmap tile = tileCache.get(filePath);

            if (tile == null) { //if the tile isn't in the cache, find it
                BitmapDrawable sourceTile = (BitmapDrawable) tileSource.getDrawable(file.getPath());
                //if image/tile is corrupt, use the loading image
                Drawable loadingTile = sourceTile == null ? getLoadingTile() : sourceTile;
                tile = ((BitmapDrawable)loadingTile).getBitmap();
                tileCache.put(filePath, tile);
            }

            byte[] data = bitmapToData(tile);
            return new Tile(tile.getWidth(), tile.getHeight(), data);
        }

        //return a blank tile if we are within zoom range
        if (zoom >= getMinZoom()) {
            Bitmap blankTile = getTransparentTile();
            byte[] data = bitmapToData(blankTile);
            return new Tile(blankTile.getWidth(), blankTile.getHeight(), data);
        }

        return NO_TILE;
    }

    /**
     * Determines the minimum zoom from the tiles downloaded on the system.
     * @return - the minimum allowed zoom for the map
     */
    public int getMinZoom() {
        int tilesExist = ImageMapHelper.minZoomForExistingTiles();
        return getMinZoom(tilesExist);
    }

    public int getMinZoom(int tilesExist) {
        int minZoom;
        switch (tilesExist) {
            case -1:
                minZoom = 20;
                break;
            case -2:
                minZoom = 19;
                break;
            default:
                minZoom = getMaxZoom();
        }
        return minZoom;
    }

    public static int getMaxZoom() {
        return 21;
    }

    /**
     * Converts the Google Maps zoom into the zoom used for the tile files,
     * relative to the max zoom.
     * @param zoom - the zoom for the tile as google map passed it to us
     * @return - the zoom for the tile files
     */
    protected static int mapZoomToTile(int zoom) {
        return zoom - getMaxZoom();
    }

    public static int shiftToFitScale(int y, int zoom) { // for Y shifting
        int mapZoom = mapZoomToTile(zoom);
        int pixelShiftScale = 4;
        if ( mapZoom == -2) {
            pixelShiftScale =  1;
        } else if ( mapZoom == -1) {
            pixelShiftScale =  2;
        }
        return  y-pixelShiftScale*30;
    }

    private Drawable getLoadingTile() {
        if (loadingTile == null) {
            try {
                final int tileSize;
                if ( tileSource != null ) {
                    tileSize = tileSource.getTileSizePixels();
                } else {
                    tileSize = 256;
                }
                final Bitmap bm = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.RGB_565);
                final Canvas c = new Canvas(bm);
                final Paint p = new Paint();
                c.drawColor(Color.GRAY);
                p.setColor(LOADING_LINE_COLOR);
                p.setStrokeWidth(0);
                for (int a = 0; a < tileSize; a += tileSize / 16) {
                    c.drawLine(0, a, tileSize, a, p);
                    c.drawLine(a, 0, a, tileSize, p);
                }
                loadingTile = new BitmapDrawable(ApplicationDelegate.getContext().getResources(), bm);
            } catch (final OutOfMemoryError e) {
                CCLogger.error("TilesOverlay.java:getLoadingTile", "OutOfMemoryError getting loading tile");
                System.gc();
            }
        }
        return loadingTile;
    }

    private Bitmap getTransparentTile() {
        if (transparentTile == null) {
            try {
                final int tileSize;
                if ( tileSource != null ) {
                    tileSize = tileSource.getTileSizePixels();
                } else {
                    tileSize = 256;
                }

                transparentTile = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888);
            } catch (final OutOfMemoryError e) {
                CCLogger.error("TilesOverlay.java:getTransparentTile", "OutOfMemoryError getting loading tile");
                System.gc();
            }
        }
        return transparentTile;
    }

    private byte[] bitmapToData(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();
    }
}
