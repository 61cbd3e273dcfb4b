/*
 * Drives the logistics screens as a guest: a building is opened from the drawer's building list,
 * and its room list is checked for row text, badge colours, the order after a room's primary
 * action is clicked, and the search filter. For another building, the map menu item opens a
 * WebView, and choosing a room shows today's events in it. openBuilding does the drawer, wait and
 * click steps each time, and the tests depend on building 2 having the two rooms in H24 and
 * CONSULTAZIONE.
 */
package com.beltatro.university.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.activity.ActivityListaEventiAula;
import com.beltatro.university.activity.ActivityMappa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RoomsTest {
    /**
     * Rows are the visible texts of a row joined by " | ", as Places.rows builds them.
     */
    static final String H24 = "Sala lettura H24 | Studio dalle 00:00 alle 23:59 | Sala studio aperta H24";
    static final String CONSULTAZIONE = "Sala consultazione | Libera | Capienza 20 posti";

    /**
     * Waits for at least three buildings before clicking, since the list fills after the drawer
     * item is chosen.
     */
    private static Activity openBuilding(ActivityHome home, int row) throws Exception {
        Places.drawer(home, R.id.button_logistica);
        Places.rows(home, R.id.my_recycler_view_sedi, 3);
        ((ViewGroup) home.findViewById(R.id.my_recycler_view_sedi)).getChildAt(row).performClick();
        return Screens.next(home);
    }

    /**
     * Reads the solid colour of the row's secondary_action background.
     */
    private static int badge(Activity rooms, int row) {
        View badge = ((ViewGroup) rooms.findViewById(R.id.my_recycler_view)).getChildAt(row).findViewById(R.id.secondary_action);
        return ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void roomsOfABuildingWithLiveStatus() throws Exception {
        ActivityHome home = Places.guest();
        Activity rooms = openBuilding(home, 2);
        assertEquals(Arrays.asList(H24, CONSULTAZIONE), Places.rows(rooms, R.id.my_recycler_view, 2));
        // The first row, the room open around the clock, is red, and the free consultation room is
        // green.
        assertEquals(rooms.getColor(R.color.red_libretto), badge(rooms, 0));
        assertEquals(rooms.getColor(R.color.green_libretto), badge(rooms, 1));
        Toolbar toolbar = rooms.findViewById(R.id.toolbar);
        // This building has no map button; building 0 has one.
        assertFalse(toolbar.getMenu().findItem(R.id.map).isVisible());

        ((ViewGroup) rooms.findViewById(R.id.my_recycler_view)).getChildAt(1).findViewById(R.id.primary_action).performClick();
        rooms.finish();
        rooms = openBuilding(home, 2);
        // Clicking the consultation room's primary action moves it to the top the next time the
        // building is opened.
        assertEquals(Arrays.asList(CONSULTAZIONE, H24), Places.rows(rooms, R.id.my_recycler_view, 2));
        SearchView search = (SearchView) ((Toolbar) rooms.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // The lowercase query matches H24, so the filter ignores case. false filters on the text
        // without submitting it.
        search.setQuery("h24", false);
        assertEquals(Collections.singletonList(H24), Places.rows(rooms, R.id.my_recycler_view, 1));

        rooms.finish();
        rooms = openBuilding(home, 0);
        // Building 0 has four rooms.
        assertEquals(4, Places.rows(rooms, R.id.my_recycler_view, 4).size());
        toolbar = rooms.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.map).isVisible());
        // Calling the handler directly is enough to start the map screen.
        rooms.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.map));
        Activity map = Screens.next(rooms);
        assertTrue(map instanceof ActivityMappa);
        WebView web = (WebView) ((ViewGroup) map.findViewById(R.id.fragment_container)).getChildAt(0);
        // The map URL is built as q=latitude,longitude from the building's coordinates.
        assertEquals("https://maps.google.com/maps?q=45.0712,7.6861", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void todaysEventsInARoom() throws Exception {
        ActivityHome home = Places.guest();
        Activity rooms = openBuilding(home, 2);
        Places.rows(rooms, R.id.my_recycler_view, 2);
        ((ViewGroup) rooms.findViewById(R.id.my_recycler_view)).getChildAt(0).performClick();
        // Clicking a room row opens that room's events for today.
        Activity events = Screens.next(rooms);
        assertTrue(events instanceof ActivityListaEventiAula);
        assertEquals("Sala lettura H24", ((Toolbar) events.findViewById(R.id.toolbar)).getTitle());
        // One event covering the whole day, with its times shown as "dalle 00:00 alle 23:59".
        assertEquals(Collections.singletonList("Sala studio aperta H24 | dalle 00:00 alle 23:59"), Places.rows(events, R.id.my_recycler_view, 1));
        View started = ((ViewGroup) events.findViewById(R.id.my_recycler_view)).getChildAt(0).findViewById(R.id.primary_action);
        // The primary action is shown for an event that is already running.
        assertEquals(View.VISIBLE, started.getVisibility());

        ((ViewGroup) rooms.findViewById(R.id.my_recycler_view)).getChildAt(1).performClick();
        events = Screens.next(rooms);
        // For a room with no events, the separator still shows the room's name.
        assertEquals("Sala consultazione", ((android.widget.TextView) events.findViewById(R.id.separator)).getText().toString());
        // A minimum of 0 makes rows return at once with whatever the list shows, here nothing.
        assertEquals(Collections.emptyList(), Places.rows(events, R.id.my_recycler_view, 0));
    }
}
