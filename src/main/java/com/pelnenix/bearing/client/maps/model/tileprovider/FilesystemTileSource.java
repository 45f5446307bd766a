package com.pelnenix.bearing.client.maps.model.tileprovider;

import com.pelnenix.bearing.client.eventguide.map.ImageMapHelper;

/**
 * The tiles of an image map unpacked on the filesystem, as base path/tiles&lt;resolution percent&gt;/x_y followed by the
 * file ending (the folders ImageMapHelper looks for)
 */
public class FilesystemTileSource extends BitmapTileSourceBase {

    private String basePath;

    public FilesystemTileSource(int tileSizePixels, String filenameEnding) {
        super(tileSizePixels, filenameEnding);
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    /**
     * @return the folder the tiles are in
     */
    public String getBaseRelativePath() {
        return basePath;
    }

    /**
     * @return the path of the tile's file within the base folder
     */
    public String getTileRelativeFilenameString(MapTile tile) {
        return "tiles" + ImageMapHelper.zoomLevelToResolution(tile.getZoomLevel()) + "/" + tile.getX() + "_" + tile.getY()
                + imageFilenameEnding();
    }
}
