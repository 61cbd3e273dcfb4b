/*
 * Creates an exam profile as a guest and checks the month view of exams. With no exam profile, the
 * exam entry opens the profile list. The course chooser then shows the exam title and a year
 * label, and naming the profile stores it at once. Home's exam list must then show exactly the
 * current month's exams from APPELLI in date order, and after the right arrow those of the next
 * month. titoli and attesi turn shown rows and expected data into the same "title dd MMMM yyyy"
 * strings, so the two lists compare with equals.
 */
package com.beltatro.university.timetable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.*;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.*;
import com.beltatro.university.store.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.*;

/** The exam calendar asks for an exam profile (page 2), then lists the month's exams. */
@RunWith(RobolectricTestRunner.class)
public class EsamiTest {
    /** Exams of Informatica's 1st year in the stub data: days from today, title. */
    private static final Object[][] APPELLI = {{-12, "Analisi matematica I - scritto"}, {8, "Analisi matematica I - scritto"},
            {36, "Analisi matematica I - orale"}, {15, "Programmazione - prova pratica"}, {50, "Programmazione - prova pratica"}};

    @Test
    public void profiloEsamiECalendario() throws Exception {
        ActivityHome home = T.ospite();
        T.drawer(home, R.id.button_exam);
        assertTrue(T.shown(home) instanceof FragmentEsami);
        ActivityGestioneProfili profili = T.next(home, ActivityGestioneProfili.class);
        assertTrue(T.texts(profili.getWindow().getDecorView()).contains("Nessun profilo esami: aggiungine uno con il pulsante +"));
        profili.findViewById(R.id.fab).performClick();
        ActivitySceltaCorsoEasyLesson corso = T.next(profili, ActivitySceltaCorsoEasyLesson.class);
        assertEquals("Profilo esami", ((Toolbar) corso.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Anno di corso", T.testo(corso, R.id.Periodo_didattico_label));
        Dialog nome = T.corso(corso, "1° anno");
        ((EditText) nome.findViewById(R.id.editText)).setText("Esami primo anno");
        nome.findViewById(R.id.button_conferma).performClick();
        // The profile is in storage as soon as the name is confirmed, before the next screen is
        // checked.
        assertEquals("Esami primo anno", Store.loadEsami(corso).get(0).getEtichetta());
        ActivityHome esami = T.next(corso, ActivityHome.class);
        assertTrue(Screens.waitFor(() -> T.shown(esami) instanceof FragmentEsami, 10000));
        RecyclerView lista = T.shown(esami).getView().findViewById(R.id.my_recycler_view);
        Calendar mese = Calendar.getInstance();
        // Both lists are rebuilt on every wait attempt, so the comparison succeeds once the list
        // has loaded the month's rows.
        assertTrue(Screens.waitFor(() -> attesi(mese).equals(titoli(lista)), 10000));
        // Only the first row's shape is checked: title, kind among Scritto, Orale and Prova
        // pratica, date, then time range and room.
        assertTrue(T.righe(lista).get(0), T.righe(lista).get(0).matches("(?s)[^|]+ \\| (Scritto|Orale|Prova pratica) \\| .*\n\\d\\d:\\d\\d-\\d\\d:\\d\\d \\| Aula .*"));
        T.shown(esami).getView().findViewById(R.id.button_rigth).performClick();
        // mese moves in step with the arrow. For example, the exam 36 days ahead counts for this
        // month or the next depending on the day the test runs.
        mese.add(Calendar.MONTH, 1);
        assertTrue(Screens.waitFor(() -> attesi(mese).equals(titoli(lista)), 10000));
    }

    /** The rows as "title dd MMMM yyyy". */
    private static List<String> titoli(RecyclerView lista) {
        List<String> out = new ArrayList<>();
        for (String r : T.righe(lista)) {
            // Splitting on " | " gives the title in field 0 and, in field 2, the date followed by
            // a newline and the time; a field 2 without a newline would make substring throw.
            String[] campi = r.split(" \\| ");
            out.add(campi[0] + " " + campi[2].substring(0, campi[2].indexOf('\n')));
        }
        return out;
    }

    /** The exams of the month of {@code mese}, by date, as "title dd MMMM yyyy". */
    private static List<String> attesi(Calendar mese) {
        // Keys are milliseconds plus the current map size, so two exams at the same instant cannot
        // overwrite each other; the TreeMap yields them in date order.
        TreeMap<Long, String> out = new TreeMap<>();
        SimpleDateFormat f = new SimpleDateFormat("dd MMMM yyyy", Locale.ITALIAN);
        for (Object[] a : APPELLI) {
            Calendar g = Calendar.getInstance();
            g.add(Calendar.DATE, (Integer) a[0]);
            // Only month and year are compared; the exam 8 days ahead belongs to this month only
            // if it does not cross the month's end.
            if (g.get(Calendar.MONTH) == mese.get(Calendar.MONTH) && g.get(Calendar.YEAR) == mese.get(Calendar.YEAR))
                out.put(g.getTimeInMillis() + out.size(), a[1] + " " + f.format(g.getTime()));
        }
        return new ArrayList<>(out.values());
    }
}
