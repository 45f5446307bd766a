package com.pelnenix.bearing.client.maps.model.tileprovider;

/**
 * The tiles of an image map unpacked on the filesystem, as base path/zoom/x/y followed by the file ending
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
        return tile.getZoomLevel() + "/" + tile.getX() + "/" + tile.getY() + imageFilenameEnding();
    }
}
