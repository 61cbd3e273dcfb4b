/*
 * Drives the attendance screen end to end. As a guest, the drawer item shows a login prompt. After
 * login, the test reads how many lessons are still to declare and opens the declaring list. There
 * it checks that presence needs a seat number, declares an absence and confirms it, then goes back
 * and expects the count to drop by one. Each step waits on a visible condition through
 * Screens.waitFor. The test ends by logging out and back in to see the prompt and then the screen
 * again.
 */
package com.beltatro.university.lessons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.activity.FragmentDaLoggare;
import com.beltatro.university.activity.FragmentEasyLessonPresenze;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Declaring presence or absence at booked lessons, from the drawer's attendance screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h3000dp")
public class PresenzeTest {
    /**
     * Relies on the account having at least one undeclared lesson, because the first row of the
     * declaring list is the one declared absent.
     */
    @Test
    public void declareAbsenceThenLogoutAndBack() throws Exception {
        ActivityHome home = Ui.guest(R.id.easy_lesson_presenze);
        assertTrue(Ui.texts(Ui.shown(home).getView()).contains(home.getString(R.string.deviessereloggato_elp)));
        // Ui.login returns only after the home shows a lesson fragment with its view, so the
        // instanceof check below does not race the load.
        Ui.login(home, "sofia.marchetti", "Sofia.2024");
        assertTrue(Ui.shown(home) instanceof FragmentEasyLessonPresenze);
        View screen = Ui.shown(home).getView();
        // On this screen the declare button carries the btn_login id.
        Button dichiara = screen.findViewById(R.id.btn_login);
        // the config (its days for declaring) comes with its message
        Screens.waitFor(() -> dichiara.getVisibility() == View.VISIBLE && Ui.dialog() != null, Ui.WAIT);
        // Closes that config message so that later dialog lookups reach the dialogs this test
        // opens.
        Ui.tap(home.getString(R.string.ok));
        String conteggio = ((TextView) screen.findViewById(R.id.textView)).getText().toString();
        // Formats the template with 0, strips the 0 to get its fixed text, then removes that text
        // to leave the digits. For a template rendering as "Da gestire: 0", stripping gives "Da
        // gestire: ", and "Da gestire: 3" becomes "3". This holds only while the fixed text has no
        // 0 of its own.
        int n = Integer.parseInt(conteggio.replace(home.getString(R.string.da_gestire_lezioni, 0).replace("0", ""), ""));

        Ui.click(dichiara);
        // peekNextStartedActivity leaves the started intent queued, unlike getNextStartedActivity.
        Screens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null, Ui.WAIT);
        Activity gestisci = Screens.next(home);
        List<View> righe = Ui.rows(gestisci.getWindow().getDecorView());
        // There is one row per counted lesson, and every row still offers GESTISCI because nothing
        // is declared yet.
        assertEquals(n, righe.size());
        for (View riga : righe) {
            assertEquals("GESTISCI", Ui.text(riga, R.id.action_button));
        }
        String nome = Ui.text(righe.get(0), R.id.nome);
        // Presses the row's button with a dispatched down and up touch at its centre rather than
        // with performClick.
        Ui.touch(righe.get(0).findViewById(R.id.action_button));
        View form = Ui.dialog().getWindow().getDecorView();
        ((RadioButton) form.findViewById(R.id.radioButtonPresente)).setChecked(true);
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_posto).getVisibility());
        // Confirming "present" with no seat entered is refused, and the form stays open beneath
        // the message, so form is still usable below.
        Ui.click(form.findViewById(R.id.button_conferma));
        assertTrue(Ui.says(Ui.dialog()).contains("devi indicare il numero del posto in cui eri seduto"));
        Ui.tap("Ho capito");
        ((RadioButton) form.findViewById(R.id.radioButtonAssente)).setChecked(true);
        Ui.click(form.findViewById(R.id.button_conferma));
        // The confirmation must warn that the choice is final and name the lesson taken from the
        // first row.
        String domanda = Ui.says(Ui.dialog());
        assertTrue(domanda.contains("La tua scelta non sarà modificabile"));
        assertTrue(domanda.contains("Stai dichiarando di NON aver partecipato alla lezione") && domanda.contains(nome));
        Ui.tap("Conferma Operazione");
        // The outcome arrives later, so the wait polls until the success dialog is showing.
        Screens.waitFor(() -> Ui.dialog() != null && Ui.says(Ui.dialog()).contains("Hai dichiarato di NON aver partecipato alla lezione"), Ui.WAIT);
        assertTrue(Ui.says(Ui.dialog()).contains("Operazione effettuata"));
        // Tapping rel_layout closes the dialog, and the same lesson's row then reports the absence
        // in its posti field.
        Ui.click(Ui.dialog().findViewById(R.id.rel_layout));
        assertEquals("Hai dichiarato di NON aver partecipato alla lezione",
                Ui.text(Ui.row(gestisci.getWindow().getDecorView(), nome), R.id.posti));

        // back on the attendance screen one lesson fewer is left to declare
        Ui.click(Ui.first(gestisci.findViewById(R.id.toolbar), ImageButton.class));
        assertTrue(gestisci.isFinishing());
        // Robolectric does not pause and resume the home when the declaring screen finishes, so
        // the stored controller does it before the count is read again.
        Ui.controller.pause().resume();
        // With n of 3, the template is formatted with 2; with n of 1, nothing is left and the
        // no-lessons string is expected instead.
        String atteso = n > 1 ? home.getString(R.string.da_gestire_lezioni, n - 1) : home.getString(R.string.no_lezioni_da_gestire);
        Screens.waitFor(() -> ((TextView) screen.findViewById(R.id.textView)).getText().toString().equals(atteso), Ui.WAIT);
        assertEquals(atteso, ((TextView) screen.findViewById(R.id.textView)).getText().toString());

        // logging out here asks to log in for attendance, and logging in comes back to it
        shadowOf(home).clickMenuItem(R.id.action_logout);
        Screens.settle();
        // After logout the container holds FragmentDaLoggare, which shows the same must-log-in
        // text as the guest prompt.
        assertTrue(Ui.shown(home) instanceof FragmentDaLoggare);
        assertTrue(Ui.texts(Ui.shown(home).getView()).contains(home.getString(R.string.deviessereloggato_elp)));
        Ui.login(home, "sofia.marchetti", "Sofia.2024");
        assertTrue(Ui.shown(home) instanceof FragmentEasyLessonPresenze);
    }
}
