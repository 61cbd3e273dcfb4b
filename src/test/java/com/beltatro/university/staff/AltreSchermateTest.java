/*
 * Robolectric test that opens the student access panel, the privacy screen and the university
 * detail screen in turn. A guest reaches the panel from the drawer submenu, after which a
 * 36-character id is stored under ID_unico. Logging in as a student through the login activity and
 * its follow-on activity must keep that id, and the panel's login button then shows the
 * registration fragment instead. The privacy and detail screens are built directly and checked for
 * button behaviour, the stored privacy flag and finishing.
 */
package com.beltatro.university.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityDettagliUniversita;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.activity.ActivityNewRegistrazione;
import com.beltatro.university.activity.ActivityPrivacy;
import com.beltatro.university.exams.Accesso;
import com.beltatro.university.store.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The other screens of the first commit, each opened as it is started. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h1000dp")
public class AltreSchermateTest {

    @Test
    public void accessoStudentiPrivacyDettagliUniversita() throws Exception {
        ActivityHome home = Accesso.ospite();
        Accesso.voce(home, R.id.submenu);
        home.findViewById(R.id.button_student_login).performClick();
        Screens.settle();
        assertTrue(Screens.texts(home).contains("Accesso studenti"));
        String id = home.getSharedPreferences(home.getPackageName(), Context.MODE_PRIVATE).getString("ID_unico", "");
        // The id must already exist, 36 characters long, once the panel has been shown.
        assertEquals(36, id.length());
        // Accedi: a guest goes to the student login, a logged-in student on to the attendance screen
        home.findViewById(R.id.button_login).performClick();
        Activity login = Screens.next(home);
        // The login screen learns it is in student mode from the Modalita extra.
        assertEquals("Studente", login.getIntent().getStringExtra("Modalita"));
        Accesso.scrivi(login, R.id.edit_username, "sofia.marchetti");
        Accesso.scrivi(login, R.id.edit_password, "Sofia.2024");
        login.findViewById(R.id.button_login).performClick();
        Activity esse3 = Screens.next(login);
        // The follow-on activity finishes by itself when the login completes; the test waits up to
        // thirty seconds.
        assertTrue(Screens.waitFor(esse3::isFinishing, 30000));
        // Robolectric does not return results between activities by itself, so the finished
        // activity's result code and intent are handed to the login activity here.
        shadowOf(login).receiveResult(esse3.getIntent(), shadowOf(esse3).getResultCode(), shadowOf(esse3).getResultIntent());
        Accesso.ritorno(login);
        Accesso.voce(home, R.id.submenu);
        home.findViewById(R.id.button_student_login).performClick();
        Screens.settle();
        // The stored id must be unchanged by the login.
        assertEquals(id, home.getSharedPreferences(home.getPackageName(), Context.MODE_PRIVATE).getString("ID_unico", ""));
        home.findViewById(R.id.button_login).performClick();
        Screens.settle();
        // Once logged in, the same button puts the registration fragment in the home container
        // instead of starting the login screen.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ActivityNewRegistrazione);

        Activity privacy = Robolectric.buildActivity(ActivityPrivacy.class).setup().get();
        View avanti = privacy.findViewById(R.id.button_privacy_avanti);
        CheckBox accetto = privacy.findViewById(R.id.checkBox_privacy);
        // The forward button stays invisible until the box is ticked, and hides again when it is
        // unticked.
        assertEquals(View.INVISIBLE, avanti.getVisibility());
        accetto.performClick();
        assertEquals(View.VISIBLE, avanti.getVisibility());
        accetto.performClick();
        assertEquals(View.INVISIBLE, avanti.getVisibility());
        accetto.performClick();
        avanti.performClick();
        assertTrue(privacy.isFinishing());
        // Accepting sets the flag both in the in-memory Common.state and in the status
        // Store.loadStatus reads back.
        assertTrue(Common.state.isPrivacyChecked() && Store.loadStatus(privacy).isPrivacyChecked());

        Activity uni = Robolectric.buildActivity(ActivityDettagliUniversita.class).setup().get();
        assertTrue(Screens.texts(uni).contains(uni.getString(R.string.app_name)));
        uni.findViewById(R.id.buttonback).performClick();
        assertTrue(uni.isFinishing());
        // The detail screen's back button finishes only that screen, and home stays alive.
        assertFalse(home.isFinishing());
    }
}
