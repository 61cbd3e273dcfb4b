/*
 * One Robolectric test walks the guest home's drawer links: one opens the external browser, one
 * loads inside the app's web screen, a login-gated one shows a prompt and loads only after a
 * login, and the submenu leads on to another screen. The loaded helper reads the last URL loaded
 * by the current screen's WebView, so the in-app links are checked by URL rather than by content.
 */
package com.beltatro.university.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.activity.ActivityLettereRubrica;
import com.beltatro.university.activity.FragmentSubmenu;
import com.beltatro.university.activity.FragmentWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    /**
     * Only a FragmentWebView whose root view is itself a WebView counts; anything else gives null,
     * which never equals a link, so waitFor keeps polling.
     */
    private static String loaded(ActivityHome home) {
        Fragment f = Home.screen(home);
        return f instanceof FragmentWebView && f.getView() instanceof WebView ? shadowOf((WebView) f.getView()).getLastLoadedUrl() : null;
    }

    /** Links open in the browser or in the app; a login-gated one opens after logging in; the submenu. */
    @Test
    public void linksAndSubmenu() throws Exception {
        ActivityHome home = Home.start("Ospite");
        Home.loaded(home);
        Home.drawer(home, R.id.button_5);
        // button_5 leaves the app: an ACTION_VIEW intent carrying link5 is queued instead of a new
        // screen.
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(home.getString(R.string.link5), browser.getDataString());

        // button_2 stays in the app, loads link2 and sets its own action bar title.
        Home.drawer(home, R.id.button_2);
        assertEquals(home.getString(R.string.link2), loaded(home));
        assertEquals("Servizi online", home.getSupportActionBar().getTitle().toString());

        Home.drawer(home, R.id.button_1);
        View prompt = Home.screen(home).getView();
        assertTrue(Home.texts(prompt).contains("Devi essere loggato per aprire questa pagina"));
        prompt.findViewById(R.id.btn_login).performClick();
        Activity form = Home.open(home);
        Home.back(form, Home.send(form, "matteo.fontana", "Matteo.2024"));
        Home.back(home, form);
        // After the results travel back from the attempt to the form and from the form to the
        // home, the gated page loads later, so it is polled for up to 15 seconds.
        assertTrue(Screens.waitFor(() -> home.getString(R.string.link1).equals(loaded(home)), 15000));

        Home.drawer(home, R.id.submenu);
        assertTrue(Home.screen(home) instanceof FragmentSubmenu);
        assertEquals("Altro", home.getSupportActionBar().getTitle().toString());
        // The button_agenda_docente entry is GONE for the user logged in above.
        assertEquals(View.GONE, home.findViewById(R.id.button_agenda_docente).getVisibility());
        home.findViewById(R.id.button_lettere_rubrica).performClick();
        Home.idle();
        // ActivityLettereRubrica is checked as the home's current screen, so the click replaces
        // the screen in place instead of starting a new activity.
        assertTrue(Home.screen(home) instanceof ActivityLettereRubrica);
    }
}
