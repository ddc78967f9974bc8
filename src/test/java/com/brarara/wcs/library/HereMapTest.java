/*
 * Builds a MapWidget on a bare Activity with a HereMapView as its map, then checks its centre,
 * tilt and map objects. A second part runs a place-suggestion search through the HERE search
 * types. The phone's position is supplied as system properties before the widget is built, and the
 * assertions expect the centre to equal them.
 */
package com.brarara.wcs.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.map.view.AutoSuggestSearch2;
import app.map.view.HereMapView;
import app.map.view.MapWidget;

import com.brarara.wcs.StubServerTest;
import com.brarara.wcs.Wait;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapRoute;
import com.here.android.mpa.search.AutoSuggest;
import com.here.android.mpa.search.ResultListener;
import com.here.android.mpa.search.TextAutoSuggestionRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/** The HERE map widget (nothing in the app shows it) centres on the phone's position and keeps the markers put on it. */
@RunWith(RobolectricTestRunner.class)
public class HereMapTest extends StubServerTest {

    /** The widget on a screen of its own, drawing the HERE map. */
    private static MapWidget shownWidget() {
        // The order is initial state, then initialize, then shown on screen, then the map
        // attached. The test later expects a tilt of 0.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapWidget widget = new MapWidget(activity);
        widget.setInitialState(0, 12);
        widget.initialize();
        activity.setContentView(widget);
        widget.setMap(new HereMapView());
        return widget;
    }

    @Test
    public void centresOnThePhoneAndKeepsMarkers() {
        // These are set before shownWidget because the expected centre is the position seen while
        // the widget is built. It is compared to within 1e-4 degrees.
        System.setProperty("stub.location.latitude", "31.2402");
        System.setProperty("stub.location.longitude", "121.5121");
        MapWidget widget = shownWidget();
        assertEquals(31.2402, widget.getCenter().getLatitude(), 1e-4);
        assertEquals(121.5121, widget.getCenter().getLongitude(), 1e-4);
        assertEquals(0, widget.getTilt(), 0);

        MapMarker marker = new MapMarker(new GeoCoordinate(31.2454, 121.5067));
        assertTrue(widget.addMapObject(marker));
        assertTrue(widget.getMapObjects().contains(marker));

        // a marker taken off and dropped is let go
        widget.removeMapObject(marker);
        // The weak reference is the only link left once the local is nulled. Up to 20 GC requests
        // then must clear it, which fails if the widget still holds the removed marker.
        WeakReference<MapMarker> dropped = new WeakReference<>(marker);
        marker = null;
        for (int i = 0; i < 20 && dropped.get() != null; i++) {
            System.gc();
        }
        assertNull(dropped.get());
    }

    @Test
    public void takesARouteOffAgain() {
        MapWidget widget = shownWidget();

        // A two-point route; adding it should make it a map object, and removing it should take it
        // away again.
        MapRoute route = new MapRoute(Arrays.asList(new GeoCoordinate(31.2454, 121.5067), new GeoCoordinate(31.2402, 121.5121)));
        widget.addRoute(route);
        assertTrue(widget.getMapObjects().contains(route));
        widget.removeRoute(route);
        assertFalse(widget.getMapObjects().contains(route));
    }

    @Test
    public void suggestsPlacesNearTheCentreGiven() {
        List<AutoSuggest> found = new ArrayList<>();
        // the search holds its listener weakly: the test keeps it
        ResultListener<List<AutoSuggest>> listener = (data, error) -> found.addAll(data);
        new AutoSuggestSearch2("景点").setCenter(new GeoCoordinate(39.9094, 116.4038))
                .setFilter(EnumSet.of(TextAutoSuggestionRequest.AutoSuggestFilterType.PLACE)).execute(listener);
        // Wait.until returns false if results never come, which fails here instead of hanging.
        assertTrue(Wait.until(() -> !found.isEmpty() && listener != null));
        assertEquals("天安门广场", found.get(0).getTitle());
        // The PLACE filter given to the request must hold for every suggestion returned, not only
        // the first.
        for (AutoSuggest suggestion : found) {
            assertEquals(AutoSuggest.Type.PLACE, suggestion.getType());
        }
    }
}
