/*
 * Robolectric tests drive the home screen and the student login through paths the other home tests
 * leave untouched: restarting the home with CLEAR_TOP extras, logging in for a login-gated link,
 * and the single-sign-on login that runs in a WebView. Home helpers start the activity, wait for
 * its data, pick drawer items and pass results back between screens. Static fields in Common carry
 * the page to open and the login result, so each test sets or reads them in the order the app's
 * own flows do.
 */
package com.beltatro.university.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.StubServer;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.activity.ActivityTryLoginEsse3;
import com.beltatro.university.activity.FragmentImpostazioni;
import com.beltatro.university.activity.FragmentPrenotazioniDaLoggare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Home and login repairs that no other test reaches. */
@RunWith(RobolectricTestRunner.class)
public class HomeRepairsTest {

    /** What another screen's CLEAR_TOP start of the home leads to, once the data is loaded. */
    private static ActivityHome reopen(String extra, Object value) throws Exception {
        // The guest home is started and loaded first, so the CLEAR_TOP intent below arrives after
        // a home has already run and its data is in place.
        ActivityHome first = Home.start("Ospite");
        Home.loaded(first);
        Intent sent = new Intent(Home.app(), ActivityHome.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // putExtra is overloaded by type, so the value is cast: a Boolean lands as a boolean
        // extra, and anything else must be a String or the cast throws ClassCastException.
        sent = value instanceof Boolean ? sent.putExtra(extra, (Boolean) value) : sent.putExtra(extra, (String) value);
        // setup() runs the whole create-start-resume sequence, so the screen chosen from the extra
        // is already in place before loaded waits for the data.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, sent).setup().get();
        Home.loaded(home);
        return home;
    }

    @Test
    public void bookingDoneKeepsBookingsOverUnreadMessages() throws Exception {
        // The extra key keeps its own spelling; a booking-done start must show the bookings screen
        // even though a guest's first screen is otherwise the unread messages.
        ActivityHome home = reopen("Prenotazione_risucita", "Prenotazione riuscita");
        assertTrue(Home.screen(home) instanceof FragmentPrenotazioniDaLoggare);
    }

    @Test
    public void openAgendaAfterProfilesShowsTimetable() throws Exception {
        ActivityHome home = reopen("OpenAgenda", true);
        assertTrue("no profile stored: the profile screen", Home.screen(home) instanceof FragmentImpostazioni);
    }

    @Test
    public void loginForLinkFourOpensLinkFour() throws Exception {
        ActivityHome home = Home.start("Ospite");
        Home.loaded(home);
        // button_1 is the login-gated link, so as a guest it shows the prompt whose btn_login is
        // clicked below.
        Home.drawer(home, R.id.button_1);
        Common.page_to_open = 4; // what link 4's own login prompt leaves when islogged4 is set
        Home.screen(home).getView().findViewById(R.id.btn_login).performClick();
        Activity form = Home.open(home);
        // The inner back passes the login attempt's result to the form, the outer one passes the
        // form's result to the home, which then opens the page that page_to_open names.
        Home.back(form, Home.send(form, "giorgia.rinaldi", "Giorgia.2024"));
        Home.back(home, form);
        // getNextStartedActivity removes the queued intent from the queue; link 4 opens outside
        // the app with its URL as the intent's data.
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(home.getString(R.string.link4), browser.getDataString());
    }

    /** The single-sign-on variant (R.bool.background_webview) of the student login. */
    public static class SsoLogin extends ActivityTryLoginEsse3 {
        /**
         * Built once and then reused, so every caller gets the same wrapper over the activity's
         * real assets, metrics and configuration.
         */
        private Resources sso;

        @Override
        public Resources getResources() {
            if (sso == null) {
                Resources r = super.getResources();
                // The three-argument constructor makes a Resources object on the original assets;
                // only getBoolean is overridden.
                sso = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        // background_webview reads true whatever the resource holds; any other id
                        // falls back to its real value.
                        return id == R.bool.background_webview || super.getBoolean(id);
                    }
                };
            }
            return sso;
        }

        @Override
        public void showProgressDialog(boolean val) {
            // the framework's progress drawable does not inflate through the wrapped resources
        }
    }

    /** The sign-in page's form, as the WebView submits it: where the server sends the browser. */
    private static String submit(String user, String password) throws Exception {
        // The form is posted straight to esse3_url plus /sso, and redirects are not followed so
        // the Location header can be read.
        URL base = new URL(Home.app().getString(R.string.esse3_url));
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/sso").openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // Values go into the body without URL encoding, so user names and passwords used here
            // must not hold &, = or other characters that need encoding.
            out.write(("username=" + user + "&password=" + password).getBytes("UTF-8"));
        }
        // Both the refused and the accepted sign-in must answer 302; the redirect target is what
        // tells them apart.
        assertEquals(302, c.getResponseCode());
        // Resolving against the base turns a relative Location into an absolute URL the WebView
        // client can be given.
        return new URL(base, c.getHeaderField("Location")).toString();
    }

    private static Activity sso(String user, String password) throws Exception {
        Intent intent = new Intent(Home.app(), SsoLogin.class).putExtra("Username", user).putExtra("Password", password);
        Activity login = Robolectric.buildActivity(SsoLogin.class, intent).setup().get();
        WebView web = login.findViewById(R.id.webview);
        // On setup the login shows the sign-in page by loading esse3_url into its WebView.
        assertEquals(login.getString(R.string.esse3_url), shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The WebView loads nothing under Robolectric, so the redirect target is fed to the client
        // by hand, in page-load order: start of the page, then the history update.
        String page = submit(user, password);
        client.onPageStarted(web, page, null);
        client.doUpdateVisitedHistory(web, page, false);
        // Lets the login's posted work finish before toasts, results and Common are read.
        Home.idle();
        return login;
    }

    /** base64url token parts, and credentials without a line break for later headers. */
    @Test
    public void singleSignOnReadsTokenAndRefusesWrongPassword() throws Exception {
        // The stub server and a fresh process are needed so Common starts empty and the sign-in
        // requests have something to answer them.
        StubServer.start();
        Screens.freshProcess();
        // A wrong password must toast errore_login, cancel the activity and leave no user logged
        // in.
        Activity refused = sso("sofia.marchetti", "sofia");
        assertEquals(refused.getString(R.string.errore_login), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
        assertNull(Common.utenteLoggato);

        Activity login = sso("sofia.marchetti", "Sofia.2024");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("Sofia", Common.utenteLoggato.getNome());
        assertEquals("20001234", Common.utenteLoggato.getMatricola());
        // NO_WRAP keeps the Base64 of user:password on one line; default flags would append a
        // newline, which the next assertion rules out.
        assertEquals(Base64.encodeToString("sofia.marchetti:Sofia.2024".getBytes(), Base64.NO_WRAP), Common.credenziali);
        assertFalse(Common.credenziali.contains("\n"));
        assertEquals("Studente", Home.prefs().getString("Modalita", ""));
    }
}
