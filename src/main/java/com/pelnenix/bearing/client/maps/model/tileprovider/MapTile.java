package com.pelnenix.bearing.client.maps.model.tileprovider;

/**
 * A tile of an image map: its zoom level and its column and row at that zoom level
 */
public class MapTile {

    private final int zoomLevel;
    private final int x;
    private final int y;

    public MapTile(int zoomLevel, int x, int y) {
        this.zoomLevel = zoomLevel;
        this.x = x;
        this.y = y;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
