/*
 * Exercises the lesson profile screen. One test adds an extracurricular teaching through the
 * course and teaching choice screens, reaches the limit, and removes the teaching again. The other
 * starts from a student with no profile, who creates one, reopens it and deletes it. Screen
 * hand-offs go through Screens.next, and results that arrive later are awaited by polling a
 * condition bounded by Ui.WAIT. The private helpers read the teaching names, set the four course
 * spinners in order, and climb from a label to its list row.
 */
package com.beltatro.university.lessons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.activity.ActivitySceltaCorsoEasyLesson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The lesson profile, its extracurricular teachings (add, limit, remove), creation and deletion. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h3000dp")
public class ProfiloLezioniTest {
    /**
     * Starts from a profile of three teachings, one already extracurricular, so adding one more
     * reaches the two-teaching limit.
     */
    @Test
    public void extracurricularAddLimitRemove() throws Exception {
        ActivityHome home = Ui.student(R.id.easy_lesson, "sofia.marchetti", "Sofia.2024");
        Activity profilo = profilo(home);
        assertEquals(List.of("Algebra lineare", "Analisi matematica I", "Programmazione"), nomi(profilo));
        // texts yields whole TextView texts, so the match is exact: the extracurricular label
        // followed by one space.
        assertTrue(Ui.texts(Ui.row(profilo.getWindow().getDecorView(), "Algebra lineare")).contains(home.getString(R.string.extracurriculare) + " "));

        shadowOf(profilo).clickMenuItem(R.id.action_add_extra);
        Activity corso = Screens.next(profilo);
        Activity scelta = scegli(corso, "Scuola di Economia", "Laurea triennale", "Economia aziendale", "Primo semestre");
        // child climbs from the name to its expandable-list row, where the primary_action button
        // lives.
        View riga = child(scelta, "Economia aziendale");
        Ui.click(riga.findViewById(R.id.primary_action));
        assertTrue(Ui.says(Ui.dialog()).contains("Economia aziendale al tuo profilo?"));
        Ui.tap("Conferma");
        Screens.waitFor(() -> Ui.dialog() != null && Ui.says(Ui.dialog()).contains("L'insegnamento è stato aggiunto al tuo profilo"), Ui.WAIT);
        Ui.tap("Ritorna alla pagina iniziale");
        // Returning to the start page hands over to a new ActivityHome, so both home and profilo
        // are replaced rather than reused.
        home = (ActivityHome) Screens.next(scelta);
        profilo = profilo(home);
        assertEquals(List.of("Algebra lineare", "Analisi matematica I", "Economia aziendale", "Programmazione"), nomi(profilo));

        // two extracurricular teachings are the limit
        shadowOf(profilo).clickMenuItem(R.id.action_add_extra);
        // At the limit the add item starts no activity and only shows the limit message.
        assertNull(shadowOf(profilo).getNextStartedActivity());
        assertTrue(Ui.says(Ui.dialog()).contains(home.getString(R.string.numero_massimo_extra_raggiunto)));

        // Clicking the row's RelativeLayout1 asks to remove that teaching, with its name in the
        // title.
        Ui.click(Ui.row(profilo.getWindow().getDecorView(), "Economia aziendale").findViewById(R.id.RelativeLayout1));
        assertTrue(Ui.says(Ui.dialog()).contains(home.getString(R.string.elimina_extra_titolo, "Economia aziendale")));
        Ui.tap("Conferma");
        // profilo was reassigned above and is not effectively final, so the lambda needs this
        // copy.
        Activity p = profilo;
        Screens.waitFor(() -> Ui.dialog() != null && Ui.says(Ui.dialog()).contains(p.getString(R.string.insegnamento_rimosso_dal_profilo)), Ui.WAIT);
        assertEquals(List.of("Algebra lineare", "Analisi matematica I", "Programmazione"), nomi(profilo));
    }

    /**
     * Needs an account with no lesson profile at the start, and ends by deleting the one it
     * creates.
     */
    @Test
    public void createAndDeleteProfile() throws Exception {
        ActivityHome home = Ui.student(R.id.easy_lesson, "lorenzo.barbieri", "Lorenzo.2024");
        shadowOf(home).clickMenuItem(R.id.action_insegnamenti);
        Activity profilo = Screens.next(home);
        // no profile yet: the profile screen hands over to its creation
        Screens.waitFor(profilo::isFinishing, Ui.WAIT);
        // The course choice is started by the finishing profile screen, so it is taken from
        // profilo rather than from home.
        Activity corso = Screens.next(profilo);
        assertEquals(ActivitySceltaCorsoEasyLesson.class, corso.getClass());
        Activity scelta = scegli(corso, "Scuola di Scienze", "Laurea triennale", "Informatica", "Primo semestre");
        assertEquals("Posti limitati in laboratorio.", Ui.text(child(scelta, "Programmazione"), R.id.third_text_view));
        // Only these two teachings are ticked, and they are exactly the list expected after
        // saving.
        Ui.click(child(scelta, "Analisi matematica I").findViewById(R.id.checkbox_2));
        Ui.click(child(scelta, "Programmazione").findViewById(R.id.checkbox_2));
        shadowOf(scelta).clickMenuItem(R.id.action_salva);
        EditText mail = Ui.dialog().findViewById(R.id.editText);
        mail.setText("lorenzo.barbieri");
        Ui.click(Ui.dialog().findViewById(R.id.button_conferma));
        // An address with no domain is refused by a message shown over the mail form.
        assertTrue(Ui.says(Ui.dialog()).contains("Inserisci indirizzo mail valido"));
        // Only the message is closed; the form stays showing, so mail and the next Ui.dialog()
        // still reach it.
        Ui.dialog().dismiss();
        mail.setText("lorenzo.barbieri@studenti.ateneo.example");
        Ui.click(Ui.dialog().findViewById(R.id.button_conferma));
        Screens.waitFor(() -> Ui.dialog() != null && Ui.says(Ui.dialog()).contains(scelta.getString(R.string.profilo_salvato)), Ui.WAIT);
        Ui.tap("Ok");
        home = (ActivityHome) Screens.next(scelta);
        // Waits for the new home's lesson fragment before its menu item is used.
        Ui.lessons(home);
        shadowOf(home).clickMenuItem(R.id.action_insegnamenti);
        Activity creato = Screens.next(home);
        // The saved teachings load after the screen opens. The wait uses creato, a final variable
        // the lambda can capture, and ends when exactly two rows are shown.
        Screens.waitFor(() -> nomi(creato).size() == 2, Ui.WAIT);
        profilo = creato;
        assertEquals(List.of("Analisi matematica I", "Programmazione"), nomi(profilo));

        shadowOf(profilo).clickMenuItem(R.id.elimina_profilo);
        assertTrue(Ui.says(Ui.dialog()).contains(home.getString(R.string.elimina_easylesson_nome)));
        Ui.tap(home.getString(R.string.Confirm));
        Screens.waitFor(profilo::isFinishing, Ui.WAIT);
        // Deleting finishes the profile screen and starts the course choice, checked here by class
        // name on the started intent.
        assertEquals(ActivitySceltaCorsoEasyLesson.class.getName(), shadowOf(profilo).getNextStartedActivity().getComponent().getClassName());
        // the profile is gone: opening it again leads to its creation
        shadowOf(home).clickMenuItem(R.id.action_insegnamenti);
        Activity ancora = Screens.next(home);
        Screens.waitFor(ancora::isFinishing, Ui.WAIT);
        // The reopened profile finishes at once, and its window must not show the deleted
        // teaching.
        assertFalse(Ui.texts(ancora.getWindow().getDecorView()).contains("Analisi matematica I"));
    }

    /** Opens the profile from the lesson home's menu once the config is read, and waits for its list. */
    private static Activity profilo(ActivityHome home) throws Exception {
        Ui.lessons(home);
        // textView12 turning VISIBLE in the shown fragment is the condition awaited before the
        // menu item is used.
        Screens.waitFor(() -> Ui.shown(home).getView().findViewById(R.id.textView12).getVisibility() == View.VISIBLE, Ui.WAIT);
        shadowOf(home).clickMenuItem(R.id.action_insegnamenti);
        Activity profilo = Screens.next(home);
        // Returns only once at least one row exists, so an empty profile keeps this waiting up to
        // Ui.WAIT.
        Screens.waitFor(() -> !Ui.rows(profilo.getWindow().getDecorView()).isEmpty(), Ui.WAIT);
        return profilo;
    }

    private static List<String> nomi(Activity profilo) {
        // Names come in display order from each row's first_text_view, and only rows laid out in
        // the RecyclerView are seen.
        return Ui.rows(profilo.getWindow().getDecorView()).stream().map(r -> Ui.text(r, R.id.first_text_view)).toList();
    }

    /** Picks school, degree type, course and period on the course choice (page 0), then Avanti, and waits for the teachings. */
    private static Activity scegli(Activity corso, String scuola, String tipo, String cdl, String periodo) throws Exception {
        // A count above one is taken as the school options having arrived; select throws if a
        // label is still missing.
        Screens.waitFor(() -> ((Spinner) corso.findViewById(R.id.spinner_scuola)).getCount() > 1, Ui.WAIT);
        // Sets school, degree type, course and period in that order, and select settles after each
        // one, so every later spinner is read after the app reacted to the earlier choice.
        select(corso, R.id.spinner_scuola, scuola);
        select(corso, R.id.spinner_laureatipo, tipo);
        select(corso, R.id.spinner_corso, cdl);
        select(corso, R.id.spinner_curriculum, periodo);
        shadowOf(corso).clickMenuItem(R.id.action_avanti);
        Activity scelta = Screens.next(corso);
        // find matches substrings, so any visible text containing "1 " ends the wait.
        Screens.waitFor(() -> Ui.find(scelta.getWindow().getDecorView(), "1 ") != null, Ui.WAIT);
        return scelta;
    }

    /**
     * Selects by exact match on each item's toString, and the first match wins. A label that is
     * not offered fails with an AssertionError instead of leaving the previous choice.
     */
    private static void select(Activity a, int id, String label) {
        Spinner spinner = a.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(label)) {
                spinner.setSelection(i);
                Screens.settle();
                return;
            }
        }
        throw new AssertionError(label + " not offered");
    }

    /** The row of the teachings' expandable list showing the name. */
    private static View child(Activity scelta, String nome) {
        // Ui.find returns null when the name is absent, and the climb then throws a
        // NullPointerException. Otherwise the loop stops at the view whose parent is the
        // ExpandableListView, so the whole row is returned.
        View v = Ui.find(scelta.getWindow().getDecorView(), nome);
        while (!(v.getParent() instanceof ExpandableListView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
