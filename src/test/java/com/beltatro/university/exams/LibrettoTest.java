/*
 * Checks the record book of a student with two careers. It picks one career at login, reads the
 * rows and the statistics dialog, switches to the other career from the toolbar and opens a course
 * detail. righe and menu are also used by LibrettoRegoleTest.
 */
package com.beltatro.university.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** The record book of a student with two careers, its statistics, the career switch and a detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h1000dp")
public class LibrettoTest {

    @Test
    public void librettoStatisticheCarrieraDettaglio() throws Exception {
        // The career name given here is pressed in the chooser dialog that the login shows.
        ActivityHome home = Accesso.studente("lorenzo.barbieri", "Lorenzo.2024", "Informatica(Attivo)");
        Accesso.voce(home, R.id.libretto);
        assertTrue(Screens.waitFor(() -> righe(home) == 3, 20000));
        Screens.settle();
        Calendar giorno = Calendar.getInstance();
        giorno.add(Calendar.DATE, -150);
        // The expected pass date is the run day minus 150 days in dd/MM/yyyy, so the check holds
        // on any day.
        String superata = new SimpleDateFormat("dd/MM/yyyy").format(giorno.getTime());
        assertTrue(Screens.texts(home).containsAll(List.of("22", "Analisi matematica I", superata, "1 anno",
                "?", "Algoritmi e strutture dati", "Frequentata", "Basi di dati", "2 anno")));

        menu(home, R.id.action_statistiche);
        List<String> stats = Accesso.testi(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // 80.67 is 22 × 110 / 30 = 80.666… rounded to two places, shown next to the 22.0 average.
        assertTrue(stats.toString(), stats.containsAll(List.of("Esami superati: 1 su 3", "22.0", "80.67")));
        ShadowDialog.getLatestDialog().findViewById(R.id.close_button).performClick();

        menu(home, R.id.action_scegli);
        Accesso.premi(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Matematica(Rinuncia)");
        assertTrue(Screens.waitFor(() -> righe(home) == 2 && Screens.texts(home).contains("Geometria I"), 20000));
        assertTrue(Screens.texts(home).containsAll(List.of("26", "Algebra I")));

        ListView lista = home.findViewById(android.R.id.list);
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        Activity dettaglio = Screens.next(home);
        dettaglio.findViewById(R.id.title_dettagli).performClick();
        assertTrue(Screens.texts(dettaglio).containsAll(List.of("Geometria I", "Superata", "26", "9", "Matematica", "Scritto e orale")));
        // For this career the detail hides the sessions section.
        assertEquals(android.view.View.GONE, dettaglio.findViewById(R.id.title_appelli).getVisibility());
    }

    static int righe(ActivityHome home) {
        ListView l = home.findViewById(android.R.id.list);
        // Returns -1 while the list or its adapter is missing, so polling waits instead of
        // throwing.
        return l == null || l.getAdapter() == null ? -1 : l.getAdapter().getCount();
    }

    static void menu(ActivityHome home, int voce) {
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(voce, 0);
        Screens.settle();
    }
}
