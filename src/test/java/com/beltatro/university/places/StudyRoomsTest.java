/*
 * Robolectric tests of the study-room list and map, reached from the hub's bottom card. studyRooms
 * grants fine location, enables GPS and sets a last network fix before opening the list, so each
 * row's distance is measured from that point. It then waits until exactly three rows are shown.
 * room finds a room by name in the shared Common.aule_studio list, which lets expected texts use
 * the current occupancy values. The first test checks distance order, colours, the search filter
 * and two detail screens. The second gives the map fragment a FakeMap and checks markers, info
 * windows and the navigation intent.
 */
package com.beltatro.university.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityDettaglioAulaStudio;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.activity.FragmentMappaAuleStudio;
import com.beltatro.university.model.AulaStudio;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StudyRoomsTest {
    /** The device's part: location allowed, with a last network fix at Aula D. */
    static Activity studyRooms() throws Exception {
        // Passing null makes the overload open the hub as a guest.
        return studyRooms(null);
    }

    static Activity studyRooms(ActivityHome user) throws Exception {
        // The permission, provider and last fix are set before the hub opens, so the list finds
        // location allowed and a position already known when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        // This latitude/longitude pair is the origin of every listed distance. The same pair
        // appears in the navigation address for Aula D's marker.
        fix.setLatitude(45.0712);
        fix.setLongitude(7.6861);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        ActivityHome home = user != null ? user : Places.guest();
        Places.drawer(home, R.id.aula_studio);
        Screens.settle();
        home.findViewById(R.id.card_view_bottom).performClick();
        Activity list = Screens.next(home);
        // Blocks until the recycler shows three rows, so callers start from a fully loaded list.
        Places.rows(list, R.id.my_recycler_view_sedi, 3);
        return list;
    }

    static AulaStudio room(String name) {
        for (AulaStudio a : Common.aule_studio)
            if (a.getName().equals(name))
                return a;
        // A missing room fails the test with its name as the message instead of returning null.
        throw new AssertionError(name);
    }

    static int circle(android.view.View row) {
        android.widget.ImageView image = row.findViewById(R.id.imageView1);
        // Each row's circle is a GradientDrawable; its fill colour is read so it can be compared
        // with the number's text colour.
        return ((android.graphics.drawable.GradientDrawable) image.getDrawable()).getColor().getDefaultColor();
    }

    @Test
    public void studyRoomsNearestFirstAndTheirDetail() throws Exception {
        Activity list = studyRooms();
        AulaStudio d = room("Aula D"), h24 = room("Sala lettura H24"), cons = room("Sala consultazione");
        // The consultation room's text depends on its state. If its occupancy string says it is
        // closed, that string is expected as is; otherwise a full 20/20 occupancy is expected.
        String consultazione = cons.getOccupazione().contains("Chiusa") ? cons.getOccupazione()
                : "Occupazione attuale: 20/20";
        // Rows are ordered by distance from the fix: 0.00, 0.14 and 0.15 km. Only Aula D's row
        // shows capacity followed by its occupancy string instead of a seat count.
        assertEquals(Arrays.asList(
                "Aula D, Polo scientifico | Distanza: 0.00 km | Capienza: 60 posti - " + d.getOccupazione(),
                "Sala consultazione, Biblioteca centrale | Distanza: 0.14 km | " + consultazione,
                "Sala lettura H24, Biblioteca centrale | Distanza: 0.15 km | Occupazione attuale: " + h24.getPosti_occupati() + "/100"),
                Places.rows(list, R.id.my_recycler_view_sedi, 3));
        ViewGroup rows = list.findViewById(R.id.my_recycler_view_sedi);
        // The full room's number and circle share one colour (0xffe1090e), and the room with free
        // seats shares another (0xff00a651). Both are given as ARGB ints.
        assertEquals(0xffe1090e, ((TextView) rows.getChildAt(1).findViewById(R.id.textView_num)).getCurrentTextColor());
        assertEquals(0xff00a651, ((TextView) rows.getChildAt(2).findViewById(R.id.textView_num)).getCurrentTextColor());
        assertEquals(0xffe1090e, circle(rows.getChildAt(1)));
        assertEquals(0xff00a651, circle(rows.getChildAt(2)));

        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // The filter ignores case: "SALA" keeps the two rooms whose names start with "Sala", and
        // an empty query brings back all three.
        search.setQuery("SALA", false);
        assertEquals(2, Places.rows(list, R.id.my_recycler_view_sedi, 2).size());
        search.setQuery("", false);
        Places.rows(list, R.id.my_recycler_view_sedi, 3);

        ((ViewGroup) list.findViewById(R.id.my_recycler_view_sedi)).getChildAt(0).performClick();
        Activity detail = Screens.next(list);
        List<String> texts = Screens.texts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Aula D", "Polo scientifico",
                "Aula didattica aperta allo studio quando non ci sono lezioni", "Prossimi Eventi")));
        String eventi = ((TextView) detail.findViewById(R.id.orario_settimanale)).getText().toString();
        assertTrue(eventi, eventi.contains("09:00-11:00 Esercitazione di Analisi matematica I")
                && eventi.contains("11:00-13:00 Tutorato di Algebra lineare"));

        ((ActivityDettaglioAulaStudio) detail).onClickQR(null);
        assertEquals(Arrays.asList("Devi accedere per occupare un posto in aula studio.", "OK"), Places.dialog());

        ((ViewGroup) list.findViewById(R.id.my_recycler_view_sedi)).getChildAt(2).performClick();
        detail = Screens.next(list);
        texts = Screens.texts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Sala lettura H24", "Orario Settimanale", h24.getOrario_settimanale(),
                h24.getProssime_aperture())));
        // The 24-hour room's weekly schedule starts with Monday open all day.
        assertTrue(h24.getOrario_settimanale().startsWith("Lunedì 00:00-24:00"));
    }

    @Test
    public void studyRoomsOnTheMap() throws Exception {
        FragmentActivity list = (FragmentActivity) studyRooms();
        ((androidx.viewpager.widget.ViewPager) list.findViewById(R.id.viewpager)).setCurrentItem(1);
        Screens.settle();
        FragmentMappaAuleStudio mappa = null;
        for (Fragment f : list.getSupportFragmentManager().getFragments())
            if (f instanceof FragmentMappaAuleStudio)
                mappa = (FragmentMappaAuleStudio) f;
        FakeMap map = new FakeMap();
        // onMapReady receives the FakeMap, whose recorded markers, info-window adapter and click
        // listener the test then reads.
        mappa.onMapReady(map.map);

        List<LatLng> where = new ArrayList<>();
        Marker aulaD = null;
        for (Marker m : map.markers) {
            where.add(m.getPosition());
            // A room marker's tag is a list of rooms; Aula D's marker is the one whose list
            // contains it. Untagged markers are skipped.
            if (m.getTag() != null && ((List<?>) m.getTag()).contains(room("Aula D")))
                aulaD = m;
        }
        // Four markers are placed, and the three given positions must all be among them.
        assertEquals(4, where.size());
        assertTrue(where.containsAll(Arrays.asList(new LatLng(45.07, 7.685), new LatLng(45.0701, 7.6852), new LatLng(45.0712, 7.6861))));
        ListView window = (ListView) map.adapter.getInfoContents(aulaD).findViewById(R.id.listView_marker);
        // Aula D's window lists one room, matching the single entry in its marker's tag list.
        assertEquals(1, window.getCount());
        assertTrue(Places.rows(window).get(0).startsWith("Aula D, Polo scientifico | Distanza: 0.00 km | Capienza: 60 posti - "));
        // a tap on the window's room opens its detail
        window.getAdapter().getView(0, null, window).performClick();
        assertTrue(Screens.texts(Screens.next(list)).contains("Aula D"));
        // the own-position marker keeps the default window
        assertNull(map.adapter.getInfoContents(map.markers.get(3)));

        // A click on the info window itself starts an external ACTION_VIEW intent that carries the
        // room's coordinates.
        map.click.onInfoWindowClick(aulaD);
        Intent maps = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("http://maps.google.com/maps?q=loc:45.0712,7.6861", maps.getData().toString());
    }
}
