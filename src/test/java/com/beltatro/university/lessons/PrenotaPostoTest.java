/*
 * Runs the seat-booking flow for two student accounts on a screen 6000dp tall, so the lists lay
 * out many rows at once. The first account taps a full lesson and gets a refusal dialog. After
 * logout, the second account books a free slot, accepts the follow-up offer of a seat for the
 * companion, and finds the lesson marked as accompanied in the booked list. It then cancels the
 * seat and sees the slot bookable again. Each dialog is closed by clicking its rel_layout view
 * before the next step.
 */
package com.beltatro.university.lessons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Booking lesson seats, a full slot refused, a seat booked with the companion's and cancelled. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h6000dp")
public class PrenotaPostoTest {
    @Test
    public void bookSeatsWithCompanionAndFullSlot() throws Exception {
        ActivityHome home = Ui.student(R.id.easy_lesson, "sofia.marchetti", "Sofia.2024");
        Activity prenota = Ui.bookable(home);
        // the next Programmazione lesson is full (Matteo and his companion): the server refuses it
        View pieno = Ui.row(prenota.getWindow().getDecorView(), "Nessun posto disponibile");
        assertTrue(Ui.texts(pieno).contains("Programmazione"));
        Ui.prenota(pieno);
        assertEquals("Prenotazione non consentita", Ui.text(Ui.dialog().getWindow().getDecorView(), R.id.textView_title));
        assertTrue(Ui.says(Ui.dialog()).contains("Lezione al completo: Programmazione"));
        Ui.click(Ui.dialog().findViewById(R.id.rel_layout));

        shadowOf(home).clickMenuItem(R.id.action_logout);
        Screens.settle();
        Ui.login(home, "matteo.fontana", "Matteo.2024");
        prenota = Ui.bookable(home);
        View libero = Ui.libero(prenota);
        // Day, time and name are read before booking, because the later lists are searched by day
        // and time and the dialogs by name.
        String giorno = Ui.text(libero, R.id.giorno);
        String ora = Ui.text(libero, R.id.ora);
        String nome = Ui.text(libero, R.id.nome);
        Ui.prenota(libero);
        // The expected title includes a trailing newline.
        assertEquals("Prenotazione effettuata\n", Ui.text(Ui.dialog().getWindow().getDecorView(), R.id.textView_title));
        assertTrue(Ui.says(Ui.dialog()).contains(nome + " del "));
        // Closing the first confirmation brings up the companion question, and its Prenota button
        // books the second seat.
        Ui.click(Ui.dialog().findViewById(R.id.rel_layout));
        assertTrue(Ui.says(Ui.dialog()).contains("Vuoi prenotare il posto anche per il tuo accompagnatore?"));
        Ui.tap("Prenota");
        Screens.waitFor(() -> Ui.dialog() != null && Ui.says(Ui.dialog()).contains("Prenotazione effettuata"), Ui.WAIT);
        Ui.click(Ui.dialog().findViewById(R.id.rel_layout));

        // the booked seats list the lesson with the companion's seat
        prenota.finish();
        Ui.click(Ui.shown(home).getView().findViewById(R.id.card_view_bottom));
        Activity prenotate = Screens.next(home);
        Screens.waitFor(() -> Ui.slot(prenotate.getWindow().getDecorView(), giorno, ora) != null, Ui.WAIT);
        // The name followed by this suffix marks a lesson booked together with a companion seat.
        assertNotNull(Ui.find(Ui.slot(prenotate.getWindow().getDecorView(), giorno, ora), nome + " (Stud. Accompagnato)"));
        prenotate.finish();

        // cancelling the seat frees the companion's too
        prenota = Ui.bookable(home);
        View mio = Ui.slot(prenota.getWindow().getDecorView(), giorno, ora);
        assertEquals(home.getString(R.string.annulla), Ui.text(mio, R.id.action_button2));
        Ui.touch(mio.findViewById(R.id.action_button2));
        assertTrue(Ui.says(Ui.dialog()).contains(home.getString(R.string.conferma_annulamento_el)));
        Ui.tap(home.getString(R.string.conferma));
        Screens.waitFor(() -> Ui.dialog() != null && Ui.says(Ui.dialog()).contains("Operazione effettuata"), Ui.WAIT);
        Ui.click(Ui.dialog().findViewById(R.id.rel_layout));
        prenota.finish();
        // A fresh bookable list is opened so that the slot's label comes from new data and reads
        // Prenota again.
        prenota = Ui.bookable(home);
        assertEquals(home.getString(R.string.prenota), Ui.text(Ui.slot(prenota.getWindow().getDecorView(), giorno, ora), R.id.action_button2));
    }
}
