/*
 * Robolectric tests cover the student login form and both ways of logging out. The first goes from
 * a home started with no mode through an empty submit, a refused password and a two-career choice,
 * then checks the saved mode and the drawer items; the second logs in and out from the drawer and
 * from the attendance screen. Login results travel back by Home.back, first from the attempt to
 * the form, then from the form to the home, and are then read from Common, Store and the shared
 * preferences.
 */
package com.beltatro.university.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityFormRegistrazioneOld;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.activity.ActivityNewRegistrazione;
import com.beltatro.university.activity.FragmentListaNotifiche;
import com.beltatro.university.activity.FragmentSedi;
import com.beltatro.university.store.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** A wrong password is told; a student with two careers picks one. */
    @Test
    public void studentLoginWithCareerChoice() throws Exception {
        // With no mode given, the home starts the login form itself, which Home.open then takes.
        ActivityHome home = Home.start(null);
        Activity form = Home.open(home);
        form.findViewById(R.id.button2).performClick();
        Home.idle();
        form.findViewById(R.id.button_login).performClick();
        // peek leaves the queue as it is; an empty user name must start no login attempt at all.
        assertNull("nothing is sent without a user name", shadowOf(form).peekNextStartedActivity());

        Activity attempt = Home.send(form, "lorenzo.barbieri", "Lorenzo.2023");
        // The refused attempt toasts errore_login, and once its result is passed back the form
        // also shows the error text.
        assertEquals(form.getString(R.string.errore_login), ShadowToast.getTextOfLatestToast());
        Home.back(form, attempt);
        assertTrue(Screens.texts(form).contains("Nome utente o password errati"));

        attempt = Home.send(form, "lorenzo.barbieri", "Lorenzo.2024");
        // Two careers open a chooser dialog listing each career with its state in brackets.
        Dialog chooser = Home.chooser();
        assertTrue(Home.texts(chooser.getWindow().getDecorView()).contains("Informatica(Attivo)"));
        Home.withText(chooser.getWindow().getDecorView(), "Matematica(Rinuncia)").performClick();
        // Picking a career sets Common.matricola to it while the stored user keeps a different
        // matricola, so the two are held apart.
        assertEquals("240077", Common.matricola);
        assertEquals("10004567", Store.loadUtente(Home.app()).getMatricola());
        Home.back(form, attempt);
        Home.back(home, form);
        // Only once both results reach the home is the mode saved as Studente and the drawer
        // switched: logout shown, login hidden, student items shown.
        assertEquals("Studente", Home.prefs().getString("Modalita", ""));
        assertTrue(Home.item(home, R.id.button_eseguilogout).isVisible());
        assertFalse(Home.item(home, R.id.button_eseguilogin).isVisible());
        assertTrue(Home.item(home, R.id.libretto).isVisible());
        assertTrue(Home.item(home, R.id.button_esse3).isVisible());
    }

    /** Logout from the drawer leads to the guest's first screen; from the attendance screen to the form. */
    @Test
    public void logoutFromDrawerAndFromAttendance() throws Exception {
        ActivityHome home = Home.start("Ospite");
        // Home.login runs the whole form round trip for the given user on this home.
        Home.login(home, "sofia.marchetti", "Sofia.2024");
        assertEquals("Sofia", Common.utenteLoggato.getNome());
        Home.drawer(home, R.id.button_logistica);
        assertTrue(Home.screen(home) instanceof FragmentSedi);

        // Logout from the drawer works from any screen, here FragmentSedi, and clears the user in
        // memory and in Store and sets the mode back to Ospite.
        Home.drawer(home, R.id.button_eseguilogout);
        assertNull(Common.utenteLoggato);
        assertNull(Store.loadUtente(Home.app()));
        assertEquals("Ospite", Home.prefs().getString("Modalita", ""));
        assertTrue(Home.item(home, R.id.button_eseguilogin).isVisible());
        assertTrue("unread messages come first for a guest", Home.screen(home) instanceof FragmentListaNotifiche);

        Home.login(home, "sofia.marchetti", "Sofia.2024");
        Home.drawer(home, R.id.button_badge);
        assertTrue(Home.screen(home) instanceof ActivityNewRegistrazione);
        // The attendance screen has its own logout in the toolbar menu; it clears the user but
        // keeps the attendance slot, now with the older registration form.
        Home.menu(home, R.id.action_logout);
        assertNull(Common.utenteLoggato);
        assertTrue(Home.screen(home) instanceof ActivityFormRegistrazioneOld);
    }
}
