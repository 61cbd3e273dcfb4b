/*
 * Checks the buildings list reached from the drawer's logistics button: its three rows, a
 * favourite moving to the top once the list is reopened, the toolbar search filtering without
 * regard to case, and a tap opening that building's room list. Rows are compared as the strings
 * Places.rows returns, with fields separated by " | ".
 */
package com.beltatro.university.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.activity.ActivityListaAule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BuildingsTest {
    /**
     * Each expected row holds the name, the address and the room count.
     */
    static final String POLO = "Polo scientifico | Via delle Scienze 12 | 4 aule";
    static final String ECONOMIA = "Palazzo dell'Economia | Piazza del Mercato 3 | 3 aule";
    static final String BIBLIOTECA = "Biblioteca centrale | Via dei Libri 1 | 2 aule";

    @Test
    public void buildingsWithFavouritesAndSearch() throws Exception {
        ActivityHome home = Places.guest();
        Places.drawer(home, R.id.button_logistica);
        assertEquals(Arrays.asList(POLO, ECONOMIA, BIBLIOTECA), Places.rows(home, R.id.my_recycler_view_sedi, 3));

        ViewGroup list = home.findViewById(R.id.my_recycler_view_sedi);
        // Taps the star of the third row, then looks the star up again, since it must now show
        // star_full.
        list.getChildAt(2).findViewById(R.id.imageView1).performClick();
        ImageView star = list.getChildAt(2).findViewById(R.id.imageView1);
        assertEquals(R.drawable.star_full, shadowOf(star.getDrawable()).getCreatedFromResId());
        Places.drawer(home, R.id.button_logistica);
        Screens.settle();
        // Reopening puts the favourite first, and the other two keep their relative order.
        assertEquals(Arrays.asList(BIBLIOTECA, POLO, ECONOMIA), Places.rows(home, R.id.my_recycler_view_sedi, 3));

        SearchView search = (SearchView) ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // "ECON" matches Palazzo dell'Economia, so the filter ignores case; passing false filters
        // without submitting.
        search.setQuery("ECON", false);
        assertEquals(Collections.singletonList(ECONOMIA), Places.rows(home, R.id.my_recycler_view_sedi, 1));
        search.setQuery("piscina", false);
        assertEquals(Collections.emptyList(), Places.rows(home, R.id.my_recycler_view_sedi, 0));
        // Clearing the query brings back all three rows.
        search.setQuery("", false);
        assertEquals(3, Places.rows(home, R.id.my_recycler_view_sedi, 3).size());

        ((ViewGroup) home.findViewById(R.id.my_recycler_view_sedi)).getChildAt(1).performClick();
        // Row 1 is now Polo scientifico, the first non-favourite, and the room list takes its name
        // as the toolbar title.
        Activity rooms = Screens.next(home);
        assertTrue(rooms instanceof ActivityListaAule);
        assertEquals("Polo scientifico", ((Toolbar) rooms.findViewById(R.id.toolbar)).getTitle());
    }
}
