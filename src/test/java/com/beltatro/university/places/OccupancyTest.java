/*
 * Follows a lesson's site from the timetable to the building's occupancy and one room's detail.
 * Each screen is checked against Common.state rather than fixed text. The site page's map fragment
 * must have loaded the building's Google link, which mapUrl reads from its WebView. Room rows show
 * either "free" with the capacity or the current activity with its times and name. Searching
 * narrows them to one lab, whose detail lists today's classes and opens the same map.
 */
package com.beltatro.university.places;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityDettaglioAula;
import com.beltatro.university.activity.ActivityDettaglioLezione;
import com.beltatro.university.activity.ActivityDettaglioSede;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.activity.ActivityMappa;
import com.beltatro.university.model.Class;
import com.beltatro.university.model.Office;
import com.beltatro.university.model.Room;
import com.beltatro.university.timetable.T;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class OccupancyTest {
    /**
     * Returns the last URL loaded by the map fragment's WebView, or null when no such fragment is
     * attached.
     */
    private static String mapUrl(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof ActivityMappa.FragmentMappa)
                return shadowOf((WebView) f.getView()).getLastLoadedUrl();
        return null;
    }

    /**
     * Times use the Italian locale, matching how the rows print them.
     */
    private static String when(Class c) {
        return "dalle " + c.getOraInizioString(Locale.ITALY) + " alle " + c.getOraFineString(Locale.ITALY);
    }

    @Test
    public void buildingOccupancyAndRoomDetail() throws Exception {
        T.profilo("Primo anno", "10", "Informatica", "101");
        ActivityHome home = Places.guest();
        Places.drawer(home, R.id.button_logistica);
        // The three-row read brings the building list to a loaded state before getAllOffices is
        // used; its result is unused.
        Places.rows(home, R.id.my_recycler_view_sedi, 3);
        // after a new start: a lesson of the legacy timetable, then its site, opened on its map page
        Office polo = Common.state.getAllOffices().get(0);
        ActivityDettaglioLezione lezione = T.dettaglio(home, 0, 0);
        ((View) lezione.findViewById(R.id.text_sede).getParent()).performClick();
        ActivityDettaglioSede sede = T.next(lezione, ActivityDettaglioSede.class);
        assertEquals("Polo scientifico", ((TextView) sede.findViewById(R.id.textView_title)).getText().toString());
        assertEquals(1, ((ViewPager) sede.findViewById(R.id.pager)).getCurrentItem());
        // The loaded URL must equal the office's Google link exactly.
        assertEquals(polo.getGoogle_link(), mapUrl(sede));

        sede.onClickPlanner(null);
        // Builds the expected rows from the same state the app reads. For example, a free room of
        // 40 seats gives "Name | Libera | Capienza 40 persone"; a busy room gives the activity's
        // type, its time span and its name.
        List<String> expected = new ArrayList<>();
        for (Room r : polo.getRooms()) {
            Class now = Common.state.getAttivitaInAula(r.getId());
            expected.add(r.getName() + " | " + (now == null ? "Libera | Capienza " + r.getCapacity() + " persone"
                    : now.getType() + " " + when(now) + " | " + now.getName()));
        }
        assertEquals(expected, Places.rows(sede, R.id.list, 4));

        ((EditText) sede.findViewById(R.id.search_edittext_cerca)).setText("LAB");
        // The filter applies after text entry, so the list is polled until one item remains,
        // within five seconds.
        Screens.waitFor(() -> ((ListView) sede.findViewById(R.id.list)).getCount() == 1, 5000);
        ListView list = sede.findViewById(R.id.list);
        // "LAB" leaves only the third room, so its expected row is expected.get(2).
        assertEquals(expected.get(2), Places.rows(list).get(0));
        list.performItemClick(list.getChildAt(0), 0, 0);

        Activity aula = Screens.next(sede);
        assertEquals(ActivityDettaglioAula.class, aula.getClass());
        assertEquals("Laboratorio informatico 1", ((TextView) aula.findViewById(R.id.textView_title)).getText().toString());
        // Each of today's classes is expected as its name, then its time span, then "Prof." and
        // the teacher.
        List<String> events = new ArrayList<>();
        for (Class c : polo.getClassesInRoomToday(103))
            events.add(c.getName() + " | " + when(c) + " | Prof. " + c.getTeacher());
        ListView eventi = aula.findViewById(R.id.list);
        // An empty day hides the list as GONE rather than showing it empty.
        assertEquals(events.isEmpty() ? View.GONE : View.VISIBLE, eventi.getVisibility());
        assertEquals(events, Places.rows(eventi));
        ((ActivityDettaglioAula) aula).onClickMap(null);
        // The room's map action loads the same building link as the site page.
        assertEquals(polo.getGoogle_link(), mapUrl((FragmentActivity) aula));
    }
}
