/*
 * Robolectric test of the lecturer path from the first-run choice screen. Entering a lecturer code
 * loads the commitments into Common.impegni_docente, which the week screen and the full-list
 * screen then show. The test then goes back to the home screen and starts the app again, checking
 * that the code is remembered and the agenda can be reopened from the drawer submenu. The +h1000dp
 * qualifier gives the screens extra height, so more list rows are laid out for Screens.texts to
 * read.
 */
package com.beltatro.university.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.exams.Accesso;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** A lecturer enters with the lecturer code, sees the week's and all of the commitments, and finds them again after a new start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h1000dp")
public class AgendaDocenteTest {

    @Test
    public void settimanaETuttiGliImpegni() throws Exception {
        Activity login = Accesso.scelta(R.id.button1);
        login.findViewById(R.id.button_login).performClick();
        // The first click only reveals the login form; the second click, after the code is typed,
        // submits it.
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_login).getVisibility());
        Accesso.scrivi(login, R.id.edit_username, "188");
        login.findViewById(R.id.button_login).performClick();
        // Loading is asynchronous, and the shared Common.impegni_docente becomes non-null once the
        // commitments arrive, within twenty seconds.
        assertTrue(Screens.waitFor(() -> Common.impegni_docente != null, 20000));
        Screens.settle();
        List<String> testi = Screens.texts(login);
        assertTrue(testi.contains("Tutti i miei eventi"));
        // The date-range line is matched by pattern, day, month word and four-digit year twice, so
        // the test does not depend on today's date.
        assertTrue(testi.stream().anyMatch(t -> t.matches("Dal \\d\\d \\S+ \\d{4} al \\d\\d \\S+ \\d{4}")));

        login.findViewById(R.id.button_lezioni_settimana).performClick();
        Activity settimana = Screens.next(login);
        // Each weekday button switches the list to that day, and settle lets it redraw before the
        // texts are read.
        settimana.findViewById(R.id.button_mar).performClick();
        Screens.settle();
        assertTrue(Screens.texts(settimana).containsAll(List.of("Programmazione", "Dalle 09:00 alle 12:00", "Laboratorio",
                "Laboratorio informatico 1\nPolo scientifico")));
        settimana.findViewById(R.id.button_mer).performClick();
        Screens.settle();
        assertTrue(Screens.texts(settimana).containsAll(List.of("Sistemi distribuiti", "Dalle 16:00 alle 18:00", "Aula virtuale\nOnline")));

        login.findViewById(R.id.button_lezioni_tutte).performClick();
        Activity tutte = Screens.next(login);
        // The full list holds eleven entries, and the texts show start/end times from several
        // days.
        assertEquals(11, ((ListView) tutte.findViewById(R.id.listView_lezioni)).getCount());
        assertTrue(Screens.texts(tutte).containsAll(List.of("Dalle 09:00 alle 12:00", "Dalle 14:00 alle 16:00", "Dalle 16:00 alle 18:00")));

        // back on the home: built and its drawer set, as after the other first-run choices
        login.onBackPressed();
        ActivityHome home = Accesso.ritorno(login);
        assertTrue(Screens.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null, 20000));
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.submenu).isVisible());
        // At most one of the drawer's login and logout entries may be visible.
        assertFalse(menu.findItem(R.id.button_eseguilogin).isVisible() && menu.findItem(R.id.button_eseguilogout).isVisible());

        // a new start keeps the lecturer's code: the agenda from the drawer's submenu
        ActivityHome again = Screens.launch().get();
        Accesso.voce(again, R.id.submenu);
        assertEquals(View.VISIBLE, again.findViewById(R.id.button_agenda_docente).getVisibility());
        again.findViewById(R.id.button_agenda_docente).performClick();
        // Opening the agenda from the drawer waits again for the commitments before reading the
        // screen.
        assertTrue(Screens.waitFor(() -> Common.impegni_docente != null, 20000));
        Screens.settle();
        assertTrue(Screens.texts(again).contains("Tutti i miei eventi"));
    }
}
