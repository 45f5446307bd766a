package com.pelnenix.bearing.client.eventguide.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.GuideJobs;
import com.pelnenix.bearing.client.maps.model.MapMarkerManager;
import com.pelnenix.bearing.client.maps.model.location.LocationWrapperFactory;
import com.pelnenix.bearing.client.maps.model.tileprovider.FilesystemTileSource;
import com.pelnenix.bearing.client.util.file.FilesystemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The event's maps: Play services is absent here, so what would be drawn on the GoogleMap (tiles, markers) is
 * taken from the tile provider and the marker manager, which the map screens hand it to.
 */
public class MapTest extends GuideJobs {

    /**
     * Location oids in the order the delegate was handed them; removeAllMarkers empties it.
     */
    private final List<String> markers = new ArrayList<>();

    /** Plays the GoogleMap's part: keeps the markers that the map screen would draw. */
    private final MapMarkerManager.MapMarkerManagerDelegate map = new MapMarkerManager.MapMarkerManagerDelegate() {
        public void removeAllMarkers() {
            markers.clear();
        }
        public void onNoResultsForSearch() {
        }
        public void onNoMoreResults(boolean reload) {
        }
        public void showMarkersAtLocations(LocationWrapperFactory.BaseLocation... locations) {
            for (LocationWrapperFactory.BaseLocation location : locations) {
                markers.add(location.getLocationOid());
            }
        }
        public void clearSearch(View view) {
        }
    };

    @Test
    public void eachKindOfMapOpensWithItsTilesAndMarkersAndAnUnknownMapIsNotFound() throws Exception {
        openGuide(MUSEUM);

        BaseMapFragment floorPlan = mapOf(open("nx://map?oid=mamu-floor"));
        assertTrue(floorPlan instanceof CustomMapFragment);
        // the guide downloaded and unpacked the floor plan's tiles when it started
        String tiles = FilesystemUtil.getFullLocalPathFor(floorPlan.getTheMap().getFullTileBaseDir(MUSEUM));
        // The unpacking may not be finished yet, so this waits for one known tile file before
        // anything reads the folder.
        waitFor("the tiles", () -> new File(tiles, "tiles100/1_1.png").exists());
        // Tiles are 256 pixels square and stored as ".png" files under the base path.
        FilesystemTileSource source = new FilesystemTileSource(256, ".png");
        source.setBasePath(tiles);
        CustomTileProvider provider = new CustomTileProvider(source);
        // at half size (zoom 20, rows shifted by 2 * 30) the floor plan is one tile, beside it the map is blank;
        // with the quarter-size tiles there, zoom 19 is the least the map zooms out to
        assertTrue(ImageMapHelper.tilesExistLocallyForMap(floorPlan.getTheMap(), MUSEUM));
        Tile blank = provider.getTile(1, 2 * 30, 20);
        assertNotSame(TileProvider.NO_TILE, blank);
        // The blank tile is a real image whose bytes differ from the floor-plan tile beside it.
        assertFalse(Arrays.equals(blank.data, provider.getTile(0, 2 * 30, 20).data));
        // Zoom 18 is below the least zoom, so the provider returns the shared NO_TILE, which is
        // compared by identity.
        assertSame(TileProvider.NO_TILE, provider.getTile(0, 4 * 30, 18));
        // The delegate is set before the search so that the markers land in the list above.
        floorPlan.getMapMarkerManager().setDelegate(map);
        floorPlan.getMapMarkerManager().searchForMarkers("Gallery");
        // The search ends later, so the test waits for the first markers.
        waitFor("the floor plan's markers", () -> !markers.isEmpty());
        assertEquals(List.of("lomu-gallery-2"), markers);

        BaseMapFragment geoMap = mapOf(open("nx://geoMap"));
        assertTrue(geoMap instanceof GeoMapFragment);
        assertEquals("mamu-porto", geoMap.getMapOid());
        geoMap.getMapMarkerManager().setDelegate(map);
        // The geo map searches by location oids; lomu-atrium belongs to the floor plan, as the
        // next check shows, so only lomu-quay is marked.
        geoMap.getMapMarkerManager().searchForMarkers(new Object[]{"lomu-quay", "lomu-atrium"});
        waitFor("the geo map's markers", () -> !markers.isEmpty());
        assertEquals(List.of("lomu-quay"), markers);

        // a location's map
        assertEquals("mamu-floor", mapOf(open("nx://mapToMappable?locationOids=lomu-atrium")).getMapOid());

        // An oid that names no map gives the not-found toast and closes the screen.
        Activity unknown = open("nx://map?oid=mamu-nowhere");
        assertEquals(app.getString(R.string.map_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void aMapLinkWithNeitherMapNorLocationSaysThereAreNoLocations() throws Exception {
        openGuide(MUSEUM);
        Activity none = open("nx://map");
        assertEquals(app.getString(R.string.no_locations_no_map), ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    /**
     * Every map screen holds its map fragment in R.id.container.
     */
    private static BaseMapFragment mapOf(Activity screen) {
        return (BaseMapFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
