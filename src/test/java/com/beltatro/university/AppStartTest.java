/*
 * Starts the app from the launcher with the same preferences App.guest writes, then checks that
 * the stub server's message appears on the home screen.
 */
package com.beltatro.university;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void guestStartShowsTheServersMessages() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("Modalita", "Ospite").putBoolean("ShowOnboard", true).commit();
        Activity home = Screens.launch().get();
        // The text comes from a network reply, so this polls for up to 5000 ms and runs the main
        // looper between checks, rather than reading the screen once.
        assertTrue(Screens.waitFor(() -> Screens.texts(home).contains("Benvenuti nel nuovo anno accademico"), 5000));
    }
}
