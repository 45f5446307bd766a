package com.pelnenix.bearing.client.maps.model;

/**
 * A point on an image map, in map pixels from its top left corner
 */
public class MapPoint {

    private final int x;
    private final int y;

    public MapPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
