/*
 * Runs a lecturer's notification flow under Robolectric on a 1000dp-tall screen. The test logs in
 * from the login choice screen, reaches home and opens the notification entry. It waits for two
 * courses, ticks the first one and confirms, then presses send three times: with both fields
 * empty, with only a title, and with title and message. Only the third press may close the screen,
 * and only then is the "Notifica inviata" toast expected.
 */
package com.beltatro.university.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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

/** A lecturer picks a teaching (drawer "Notifiche docente") and sends its students a message. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h1000dp")
public class PushDocenteTest {

    @Test
    public void materieSceltePush() throws Exception {
        Activity login = Accesso.scelta(R.id.button1);
        Accesso.scrivi(login, R.id.edit_username, "188");
        login.findViewById(R.id.button_login).performClick();
        Screens.settle();
        login.onBackPressed();
        ActivityHome home = Accesso.ritorno(login);
        Accesso.voce(home, R.id.button_pushnotifica);

        Activity materie = Screens.next(home);
        ListView corsi = materie.findViewById(R.id.listView_corsi);
        // Waits until the course list has an adapter and exactly two rows before its texts are
        // asserted.
        assertTrue(Screens.waitFor(() -> corsi.getAdapter() != null && corsi.getCount() == 2, 20000));
        Screens.settle();
        assertTrue(Screens.texts(materie).containsAll(List.of("Programmazione", "Sistemi distribuiti")));
        // getChildAt indexes only rows already laid out, so this relies on the settle above having
        // laid the list out.
        corsi.getChildAt(0).findViewById(R.id.checkbox_course).performClick();
        materie.findViewById(R.id.button1).performClick();
        Screens.settle();

        Activity push = Screens.next(materie);
        push.findViewById(R.id.button_push_invia).performClick();
        Screens.settle();
        // With both fields empty no toast has been shown at all, so the empty send gives no toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        Accesso.scrivi(push, R.id.edit_push_titolo, "Lezione spostata");
        push.findViewById(R.id.button_push_invia).performClick();
        Screens.settle();
        // With a title but no message the send must still leave the screen open.
        assertFalse(push.isFinishing());
        Accesso.scrivi(push, R.id.edit_push_messaggio, "Martedì il laboratorio inizia alle 10.");
        push.findViewById(R.id.button_push_invia).performClick();
        // With both fields filled the send must finish the screen, and the toast is read only
        // after that.
        assertTrue(Screens.waitFor(push::isFinishing, 20000));
        assertEquals("Notifica inviata", ShadowToast.getTextOfLatestToast());
    }
}
