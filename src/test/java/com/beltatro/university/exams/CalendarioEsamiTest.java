/*
 * Drives the exam calendar as a student: it waits for both pages to fill, enrols in one session,
 * cancels that booking, and tries a session the server reports as full. The pages live in the
 * child fragment manager of FragmentCalendarioEsami. lista finds them there, righe counts their
 * rows, and tocca taps a card's icon. messaggio and conferma read and answer the latest dialog.
 * tocca only sees laid-out children, which is why the class config gives the lists a tall screen.
 */
package com.beltatro.university.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.activity.FragmentAppelliPager;
import com.beltatro.university.activity.FragmentCalendarioEsami;
import com.beltatro.university.activity.FragmentPrenotazioniPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Exam sessions and bookings; enrol, cancel, and a full session the server refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h1000dp")
public class CalendarioEsamiTest {

    @Test
    public void appelliIscrizioneCancellazione() throws Exception {
        ActivityHome home = Accesso.studente("sofia.marchetti", "Sofia.2024", null);
        Accesso.voce(home, R.id.button_esse3);
        // The starting state is three sessions and one booking. righe gives -1 until a page has a
        // view, so the wait keeps polling instead of failing.
        assertTrue(Screens.waitFor(() -> righe(home, FragmentAppelliPager.class) == 3 && righe(home, FragmentPrenotazioniPager.class) == 1, 20000));
        Screens.settle();
        assertTrue(Screens.texts(home).containsAll(List.of("Algoritmi e strutture dati", "Appello di febbraio", "Conti Laura",
                "Basi di dati", "Appello orale", "Sistemi operativi", "Prova parziale", "Aula Magna - Palazzo dell'Economia",
                "1 di 2", "Conti Laura\nGalli Marco")));
        // The pages are not in the activity's own fragment manager.
        assertTrue(home.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof FragmentAppelliPager));

        tocca(home, FragmentAppelliPager.class, "Sistemi operativi");
        conferma();
        // Enrolling raises the bookings from 1 to 2, and the cancel below brings them back to 1.
        assertTrue(Screens.waitFor(() -> righe(home, FragmentPrenotazioniPager.class) == 2, 20000));
        assertTrue(Screens.texts(home).contains("Iscrizione riuscita"));

        tocca(home, FragmentPrenotazioniPager.class, "Sistemi operativi");
        conferma();
        assertTrue(Screens.waitFor(() -> righe(home, FragmentPrenotazioniPager.class) == 1, 20000));
        assertTrue(Screens.texts(home).contains("Cancellazione riuscita"));

        tocca(home, FragmentAppelliPager.class, "Basi di dati");
        conferma();
        assertTrue(Screens.waitFor(() -> messaggio().equals("Appello al completo: posti esauriti"), 20000));
    }

    /**
     * Returns an empty string when there is no dialog or it has no message view, so it can be
     * compared inside a wait with no null checks.
     */
    static String messaggio() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(android.R.id.message);
        return t == null ? "" : t.getText().toString();
    }

    static void conferma() {
        // Settling first lets the question dialog show before its positive button is pressed. The
        // cast needs the latest dialog to be an androidx AlertDialog.
        Screens.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static RecyclerView lista(ActivityHome home, Class<? extends Fragment> pagina) {
        FragmentCalendarioEsami c = (FragmentCalendarioEsami) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment f : c.getChildFragmentManager().getFragments())
            if (pagina.isInstance(f) && f.getView() != null)
                return f.getView().findViewById(R.id.my_recycler_view);
        return null;
    }

    private static int righe(ActivityHome home, Class<? extends Fragment> pagina) {
        RecyclerView r = lista(home, pagina);
        return r == null ? -1 : r.getAdapter().getItemCount();
    }

    /** Taps the enrol or cancel icon of the card with this course. */
    private static void tocca(ActivityHome home, Class<? extends Fragment> pagina, String corso) {
        Screens.settle();
        RecyclerView r = lista(home, pagina);
        for (int i = 0; i < r.getChildCount(); i++)
            if (((TextView) r.getChildAt(i).findViewById(R.id.titolo_text)).getText().toString().equals(corso)) {
                // The same icon id means enrol on session cards and cancel on booking cards.
                r.getChildAt(i).findViewById(R.id.icon_remove).performClick();
                return;
            }
        // The course name in the error tells which card was not found.
        throw new AssertionError(corso);
    }
}
