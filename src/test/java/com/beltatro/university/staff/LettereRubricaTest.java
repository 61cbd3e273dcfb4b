/*
 * Robolectric test of the directory's letter grid, opened from the drawer submenu, and of its two
 * name searches. Choosing a letter opens a list of that letter's teachers, which filters as text
 * is typed. The home screen's search field needs at least three characters before it opens a
 * results screen.
 */
package com.beltatro.university.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.exams.Accesso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The letter index (drawer "Altro") and the name search of the staff directory. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h1000dp")
public class LettereRubricaTest {

    @Test
    public void lettereERicerca() throws Exception {
        ActivityHome home = Accesso.ospite();
        Accesso.voce(home, R.id.submenu);
        home.findViewById(R.id.button_lettere_rubrica).performClick();
        assertTrue(Screens.waitFor(() -> home.findViewById(R.id.gridview) != null
                && ((GridView) home.findViewById(R.id.gridview)).getCount() == 5, 20000));
        GridView lettere = home.findViewById(R.id.gridview);
        assertEquals("R", lettere.getAdapter().getItem(4));
        // Clicking position 4 picks "R", as a tap would; no item view is needed for the listener.
        lettere.performItemClick(null, 4, 4);
        Activity rubrica = Screens.next(home);
        assertTrue(Screens.waitFor(() -> elenco(rubrica).getCount() == 2, 20000));
        Screens.settle();
        assertTrue(Screens.texts(rubrica).containsAll(List.of("Romano Francesca", "Rossi Mario", "Dipartimento di Economia")));
        Accesso.scrivi(rubrica, R.id.search_edittext_cerca, "mar");
        // Typing "mar" narrows the two R teachers to one without any button press.
        assertTrue(Screens.waitFor(() -> elenco(rubrica).getCount() == 1, 5000));
        assertEquals("Rossi", ((com.beltatro.university.model.Docente) elenco(rubrica).getItemAtPosition(0)).getCognome());

        Accesso.scrivi(home, R.id.search_edittext_cerca, "fe");
        home.findViewById(R.id.search_button).performClick();
        // Two characters give only a toast and open no screen.
        assertEquals("Scrivi almeno 3 caratteri", ShadowToast.getTextOfLatestToast());
        // The upper-case query still finds the teacher, so matching ignores case.
        Accesso.scrivi(home, R.id.search_edittext_cerca, "FERR");
        home.findViewById(R.id.search_button).performClick();
        Activity trovati = Screens.next(home);
        assertTrue(Screens.waitFor(() -> elenco(trovati).getCount() == 1, 20000));
        Screens.settle();
        assertTrue(Screens.texts(trovati).containsAll(List.of("Ferrari Luca", "Dipartimento di Informatica")));
    }

    /**
     * The teacher list view is used both by the letter screen and by the search results screen.
     */
    private static ListView elenco(Activity rubrica) {
        return rubrica.findViewById(R.id.listView_docenti);
    }
}
