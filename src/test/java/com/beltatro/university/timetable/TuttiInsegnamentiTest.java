/*
 * Drives the home screen's all-teachings menu action into the teaching list, checks its rows and
 * their order, narrows them with the toolbar search box, then opens the single remaining row and
 * checks the title and first lesson dates of the screen it leads to.
 */
package com.beltatro.university.timetable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.R;
import com.beltatro.university.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Every teaching of the saved profiles, searched, then the lessons of one. */
@RunWith(RobolectricTestRunner.class)
public class TuttiInsegnamentiTest {

    @Test
    public void tuttiGliInsegnamentiELeLezioniDiUno() throws Exception {
        T.profilo("Primo anno", "10", "Informatica", "101", "102");
        T.profilo("Economia", "20", "Economia aziendale", "201");
        ActivityHome home = T.ospite();
        T.agenda(home);
        shadowOf(home).clickMenuItem(R.id.action_all);
        ActivityListaInsegnamenti tutti = T.next(home, ActivityListaInsegnamenti.class);
        RecyclerView lista = tutti.findViewById(R.id.my_recycler_view);
        List<String> righe = T.righe(lista);
        // The three rows are two from "Primo anno" and one from "Economia", as the row endings
        // below show.
        assertEquals(3, righe.size());
        // Expected rows run alphabetically by teaching name: Analisi, Economia, Programmazione.
        assertEquals("Analisi matematica I | Prof. Rossi Mario | Primo anno", righe.get(0));
        assertTrue(righe.get(1), righe.get(1).startsWith("Economia aziendale | Prof. Colombo Paolo | Economia"));
        assertEquals("Programmazione | Prof. Bianchi Giulia, Prof. Ferrari Luca | Primo anno", righe.get(2));
        SearchView cerca = (SearchView) ((Toolbar) tutti.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // Passing false leaves the query unsubmitted, so the list must filter as the text changes.
        cerca.setQuery("fisica", false);
        assertEquals(0, T.righe(lista).size());
        // Upper-case "PROG" still matching "Programmazione" means the filter ignores case.
        cerca.setQuery("PROG", false);
        assertEquals(1, T.righe(lista).size());
        T.tocca(lista, 0, R.id.RelativeLayout1);
        ActivityListaInsegnamentiLezioni lezioni = T.next(tutti, ActivityListaInsegnamentiLezioni.class);
        assertEquals("Programmazione", ((Toolbar) lezioni.findViewById(R.id.toolbar)).getTitle().toString());
        List<String> date = T.righe(lezioni.findViewById(R.id.my_recycler_view));
        assertEquals(8, date.size());
        // Only the date's shape is checked, because the day number, month and year vary.
        assertTrue(date.get(0), date.get(0).matches("martedì \\d+ \\w+ \\d{4} 09:00 - 12:00"));
        assertTrue(date.get(1), date.get(1).matches("giovedì \\d+ \\w+ \\d{4} 14:00 - 16:00"));
    }
}
