package com.pelnenix.bearing.client.eventguide.map;

import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.pelnenix.bearing.client.maps.model.MapPoint;
import com.pelnenix.bearing.client.maps.model.location.LocationWrapperFactory;
import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.util.file.FilesystemUtil;
import com.pelnenix.util.CCLogger;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import java.io.File;

/**
 * Helper class used to figure out details about the image map asset.
 */
public class ImageMapHelper {
    private static final String TAG = ImageMapHelper.class.getSimpleName();

    protected Map map;

    private static boolean zoom25TilesExist;
    private static boolean zoom100TilesExist;
    private static boolean zoom50TilesExist;

    public ImageMapHelper(final Map mapParam) {
        if (null == mapParam) {
            CCLogger.error("ImageMapHelper:init no map provided");
        } else {
            if (Map.MapType.IMAGE != mapParam.getType()) {
                CCLogger.warn("ImageMapHelper:init map " + mapParam.getName() + " is NOT an IMAGE up");
            }

            map = mapParam;
        }
    }

    /**
     * @param zoom used when initializing the ImageMapView, 0 means 100%, 1 means 200% etc
     * @return What percentage of the full-res the tiles for this zoom are
     */
    public static int zoomLevelToResolution(final int zoom) {
        return (int) (100 * Math.pow(2, zoom));
    }

    /**
     * @param zoom used when initializing the ImageMapView, 0 means 100%, 1 means 200% etc
     */
    public static double scaleFactorForZoomLevel(final int zoom) {
        return Math.pow(2, zoom);
    }

    /**
     * @param zoom used when initializing the ImageMapView, 0 means 100%, 1 means 200% etc
     */
    public static int mapWidthAtZoomLevel(final Map map, final int zoom) {
        if (null == map) {
            return 0;
        }

        return (int) Math.ceil(map.widthSetting() * scaleFactorForZoomLevel(zoom));
    }

    /**
     * @param zoom used when initializing the ImageMapView, 0 means 100%, 1 means 200% etc
     */
    public static int mapHeightAtZoomLevel(final Map map, final int zoom) {
        if (null == map) {
            return 0;
        }

        return (int) Math.ceil(map.heightSetting() * scaleFactorForZoomLevel(zoom));
    }

    /**
     * @param zoom used when initializing the ImageMapView, 0 means 100%, 1 means 200% etc
     */
    public static int mapTileWidthCountAtZoomLevel(final Map map, final int zoom) {
        if (null == map) {
            return 0;
        }
        return (int) Math.round(Math.ceil(mapWidthAtZoomLevel(map, zoom) / (double) (map.tileSizeSetting())));
    }

    /**
     * @param zoom used when initializing the ImageMapView, 0 means 100%, 1 means 200% etc
     */
    public static int mapTileHeightCountAtZoomLevel(final Map map, final int zoom) {
        if (null == map) {
            return 0;
        }
        return (int) Math.round(Math.ceil(mapHeightAtZoomLevel(map, zoom) * 1.0 / (map.tileSizeSetting() * 1.0)));
    }

    /**
     * Figures out which is the minimum zoom we can set on the map based on which resolution tiles
     * we have stored locally
     */
    public static int minZoomForExistingTiles() {
        return zoom25TilesExist ? -2 : zoom50TilesExist ? -1 : 0;
    }

    /**
     * Returns the center calculation for the map based on the size
     *
     * @return LatLng point that is the center of the map based on the width/height settings
     */
    protected LatLng getCenter() {
        final int x = (int) Math.ceil(map.widthSetting() / 2f);
        final int y = (int) Math.ceil(map.heightSetting() / 2f);
        return LocationWrapperFactory.mapPointToLatLng(new MapPoint(x, y));
    }

    /**
     * @param filesystemPath the filesystem path of this map
     * @return whether tiles of any zoom level exist locally
     */
    protected boolean tilesExistLocally(final String filesystemPath) {
        return tilesExistLocallyForMap(map, filesystemPath);
    }

    protected static String absoluteFolderPathForZoomLevel(final int zoom, final Map map, final String filepath) {
        if (null == map) {
            return null;
        }

        return FilesystemUtil.getFullLocalPathFor(relativeFolderPathForZoomLevel(zoom, map, filepath));
    }

    private static String relativeFolderPathForZoomLevel(final int zoom, final Map map, final String fsPath) {
        if (null == map) {
            return null;
        }

        return map.getFullTileBaseDir(fsPath) + "/" + "tiles" + zoomLevelToResolution(zoom);
    }

    /**
     * @param directory of the map folders on the filesystem
     * @return whether the directory holds the required number of tiles and only tile images
     */
    protected static boolean mapTilesExistInDirectory(final File directory) {

        if (directory != null && directory.exists() && directory.isDirectory()) {
            final String[] tilePaths = directory.list();
            int requiredCount = getRequiredTileCountsFromMapFolderName(directory);
            if (tilePaths.length < requiredCount) {
                return false;
            }

            boolean containsTilePng = true;
            for (final String tilePath : tilePaths) {
                if (!tilePath.endsWith(".png") && !tilePath.startsWith(".")) {
                    containsTilePng = false;
                }
            }
            return containsTilePng;
        }
        return false;
    }

    /**
     * Find the required counts for a given zoom level map tiles directory
     */
    protected static int getRequiredTileCountsFromMapFolderName(final File zoomLevelDirectory) {
        final String mapOid = extractMapOidFromFolder(zoomLevelDirectory);
        final int zoom = extractZoomLevelFromFolder(zoomLevelDirectory);
        if (!TextUtils.isEmpty(mapOid)) {
            final Map map = SyncObject.findFirstByOid(Map.class, mapOid);
            if (map != null) {
                return ImageMapHelper.mapTileHeightCountAtZoomLevel(map, zoom) *
                        ImageMapHelper.mapTileWidthCountAtZoomLevel(map, zoom);
            }
        }
        return 0;
    }

    public static String extractMapOidFromFolder(final File zoomLevelDirectory) {
        final String path = zoomLevelDirectory.getAbsolutePath();
        if (!TextUtils.isEmpty(path)) {
            if (path.lastIndexOf("/map_tiles/") > 0) {
                final int start = path.lastIndexOf("/map_tiles/") + "/map_tiles/".length();
                if (start < path.length()) {
                    final String after = path.substring(start);
                    if (!TextUtils.isEmpty(after) && (after.indexOf("/") > 0 || !after.contains("/"))) {
                        return after.substring(0, after.contains("/") ? after.indexOf("/") : after.length());
                    }
                }
            }
        }
        return null;
    }

    public static int extractZoomLevelFromFolder(final File zoomLevelDirectory) {
        final String path = zoomLevelDirectory.getAbsolutePath();
        if (!TextUtils.isEmpty(path)) {
            if (path.lastIndexOf("/tiles") != -1) {
                final int start = path.lastIndexOf("/tiles") + "/tiles".length();
                if (start < path.length()) {
                    final String trailing = path.substring(start);
                    final String trailingStripped = trailing.contains("/") ? trailing.substring(0, trailing.indexOf("/")) : trailing;
                    try {
                        final double zoomNumber = Double.parseDouble(trailingStripped) / 100.0;
                        if (zoomNumber != 0.0) {
                            return (int) (Math.log(zoomNumber) / Math.log(2));
                        }
                    } catch (NumberFormatException e) {
                        CCLogger.error(e.toString());
                    }
                }
            }
        }
        return -2;
    }

    /**
     * @param map to look at
     * @return whether tiles of any zoom level exist locally
     */
    protected static boolean tilesExistLocallyForMap(final Map map, final String fsPath) {
        zoom25TilesExist = zoom50TilesExist = zoom100TilesExist = false;
        if (null == map) {
            return false;
        }

        zoom25TilesExist = mapTilesExistInDirectory(new File(absoluteFolderPathForZoomLevel(-2, map, fsPath)));
        zoom50TilesExist = mapTilesExistInDirectory(new File(absoluteFolderPathForZoomLevel(-1, map, fsPath)));
        zoom100TilesExist = mapTilesExistInDirectory(new File(absoluteFolderPathForZoomLevel(0, map, fsPath)));

        return zoom25TilesExist || zoom50TilesExist || zoom100TilesExist;
    }

    public MapOverScrollListener getOverscrollListener() {
        return new MapOverScrollListener();
    }

    /**
     * Helper for determining if the map is totally out of bounds
     * and we want to scroll it back to some nearest point closer to the map
     */
    class MapOverScrollListener {
        private Point mapUpperLeft;
        private Point mapUpperRight;
        private Point mapLowerLeft;
        private Point mapLowerRight;
        private Point viewBoundsNorthEast;
        private Point viewBoundsSouthWest;
        private Rect visibleRect;

        LatLng getScrollToMapPosition(final GoogleMap googleMap) {
            Point nearestMapPoint = getNearestMapPoint();
            if (null != nearestMapPoint) {
                return googleMap.getProjection().fromScreenLocation(nearestMapPoint);
            }
            return null;
        }

        /**
         * @param googleMap to initialize with
         */
        public void initWithGoogleMap(final VisibleRegion visibleRegion, final GoogleMap googleMap) {
            Projection projection = googleMap.getProjection();
            mapUpperLeft = projection.toScreenLocation(latLngFromPoint(0, 0));
            mapUpperRight = projection.toScreenLocation(latLngFromPoint(map.widthSetting(), 0));
            mapLowerLeft = projection.toScreenLocation(latLngFromPoint(0, map.heightSetting()));
            mapLowerRight = projection.toScreenLocation(latLngFromPoint(map.widthSetting(), map.heightSetting()));

            visibleRect = getVisibleRect(visibleRegion, projection);
        }

        /**
         * Works out the nearest point on the map for the current out of bounds mode
         *
         * @return the screen point to scroll to, or null if the map is not out of bounds
         */
        protected Point getNearestMapPoint() {
            Point closestPoint = null;
            OutOfBounds outOfBoundsMode = getOutOfBoundsMode();
            Point cameraPoint = new Point(visibleRect.centerX(), visibleRect.centerY());
            switch (outOfBoundsMode) {
                case BOTH:
                    closestPoint = closestCornerToPoint(mapUpperLeft, mapUpperRight, mapLowerLeft, cameraPoint);
                    break;
                case LATITUDE:
                    closestPoint = closestPointVertical(cameraPoint);
                    break;
                case LONGITUDE:
                    closestPoint = closestPointHorizontal(cameraPoint);
                    break;
                case NONE:
                default:
                    break;
            }
            if (null != closestPoint) {
                CCLogger.verbose(TAG, "getNearestMapPoint: ",
                        String.format("scroll to (%s,%s)", closestPoint.x, closestPoint.y));

            }
            return closestPoint;
        }

        private Point closestPointVertical(final Point cameraPoint) {
            CCLogger.verbose(TAG, "closestPointVertical: ",
                    String.format("camera=%s map_top=%s map_bottom=%s",
                            cameraPoint.y, mapUpperLeft.y, mapLowerRight.y));
            return mapUpperRight.y < 0 ? new Point(cameraPoint.x, mapLowerRight.y) : new Point(cameraPoint.x, mapUpperLeft.y);
        }

        private Point closestPointHorizontal(final Point cameraPoint) {
            CCLogger.verbose(TAG, "closestPointHorizontal: ",
                    String.format("camera=%s map_left=%s map_right=%s",
                            cameraPoint.x, mapUpperLeft.x, mapUpperRight.x));

            return mapUpperLeft.x < 0 ? new Point(mapUpperRight.x, cameraPoint.y) : new Point(mapUpperLeft.x, cameraPoint.y);
        }

        private Point closestCornerToPoint(final Point upperLeft, final Point upperRight,
                                           final Point lowerLeft, final Point cameraPoint) {

            CCLogger.verbose(TAG, "closestPointHorizontal: ",
                    String.format("camera=%s map_left=%s map_right=%s",
                            cameraPoint.x, mapUpperLeft.x, mapUpperRight.x));
            final Point closestPoint = new Point(0, 0);

            if (cameraPoint.x < upperLeft.x) {
                closestPoint.x = upperLeft.x;
            } else if (cameraPoint.x > upperRight.x) {
                closestPoint.x = upperRight.x;
            }

            if (cameraPoint.y < upperLeft.y) {
                closestPoint.y = upperLeft.y;
            } else if (cameraPoint.y > lowerLeft.y) {
                closestPoint.y = lowerLeft.y;
            }

            return closestPoint;
        }

        /**
         * @return true if the center of camera view is basically in bounds, false if not
         */
        protected boolean locationInsideMapBounds() {
            if (null == mapUpperLeft || null == mapUpperRight || null == mapLowerRight || null == mapLowerLeft) {
                return true;
            }
            Rect mapRect = Rect.unflattenFromString(
                    String.format("%s %s %s %s",
                            mapUpperLeft.x, mapUpperLeft.y,
                            mapLowerRight.x, mapLowerRight.y));

            if (null != visibleRect && visibleRect.contains(mapRect)) {
                return true;
            }

            OutOfBounds outOfBoundsMode = getOutOfBoundsMode();

            CCLogger.verbose(TAG, "locationInsideMapBounds: ", "mode=" + outOfBoundsMode.name());
            return outOfBoundsMode == OutOfBounds.NONE;
        }

        /**
         * Computes the screen rect of the visible region
         *
         * @return the visible region in screen coordinates
         */
        private Rect getVisibleRect(final VisibleRegion visibleRegion, final Projection projection) {
            viewBoundsNorthEast = projection.toScreenLocation(visibleRegion.latLngBounds.northeast);
            viewBoundsSouthWest = projection.toScreenLocation(visibleRegion.latLngBounds.southwest);
            return Rect.unflattenFromString(String.format("%s %s %s %s",
                    viewBoundsSouthWest.x, viewBoundsNorthEast.y,
                    viewBoundsNorthEast.x, viewBoundsSouthWest.y));
        }

        /**
         * Determines if the visible rect on the screen slides off the map upwards or downwards..
         * depending on how far the user dragged it.
         *
         * @return None if it's not out or either or longitude or latitude
         */
        protected OutOfBounds getOutOfBoundsMode() {
            final Point centerPoint = new Point(visibleRect.centerX(), visibleRect.centerY());
            boolean latitudeOut = !(
                    visibleRect.top < mapUpperLeft.y &&
                            visibleRect.bottom > mapLowerLeft.y
            );

            final boolean outRight;
            final boolean outLeft;
            if (centerPoint.x < mapUpperLeft.x) {
                outRight = false;
                outLeft = true;
            } else if (centerPoint.x > mapUpperRight.x) {
                outRight = true;
                outLeft = false;
            } else {
                outRight = outLeft = false;
            }

            final boolean outTop;
            final boolean outBottom;
            if (latitudeOut) {
                if (centerPoint.y < mapUpperLeft.y) {
                    outTop = true;
                    outBottom = false;
                } else if (centerPoint.y <= mapLowerLeft.y) {
                    outTop = outBottom = false;
                } else {
                    outTop = false;
                    outBottom = true;
                }
            } else {
                outTop = outBottom = false;
            }
            return OutOfBounds.fromValues(outRight, outLeft, outBottom, outTop);
        }

        /**
         * Converts a point of the map image to a lat lng
         *
         * @param x point on the map image
         * @param y point on the map image
         * @return lat lng point for the map image point
         */
        private LatLng latLngFromPoint(final int x, final int y) {
            return LocationWrapperFactory.mapPointToLatLng(new MapPoint(
                    x,
                    y
            ));
        }

        /**
         * Util method for fetching the latlng bounds of the map
         *
         * @return the full camera bounds for the map asset
         */
        protected LatLngBounds getBounds() {
            LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
            LatLng ul = latLngFromPoint(0, 0);
            LatLng ur = latLngFromPoint(map.widthSetting(), 0);
            LatLng bl = latLngFromPoint(0, map.heightSetting());
            LatLng br = latLngFromPoint(map.widthSetting(), map.heightSetting());
            boundsBuilder.include(ul);
            boundsBuilder.include(ur);
            boundsBuilder.include(bl);
            boundsBuilder.include(br);
            return boundsBuilder.build();
        }
    }

    /**
     * Represents the four modes of out-of-bounds
     */
    enum OutOfBounds {
        NONE, LATITUDE, LONGITUDE, BOTH;

        /**
         * @return the mode matching which directions are out of bounds
         */
        public static OutOfBounds fromValues(final boolean outRight, final boolean outLeft,
                                             final boolean outTop, final boolean outBottom) {
            if (outTop || outBottom) {
                if (outRight || outLeft) {
                    return BOTH;
                } else {
                    return LATITUDE;
                }
            } else {
                if (outRight || outLeft) {
                    return LONGITUDE;
                } else {
                    return NONE;
                }
            }
        }
    }
}
