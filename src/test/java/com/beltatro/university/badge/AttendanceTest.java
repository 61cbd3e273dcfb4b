/*
 * Tests attendance registration end to end against the stub server. A guest types codes and scans
 * them in the older form. A scanned text that is not a code leaves the code field empty. A
 * logged-in student with a granted location sends codes and sees the attended count change. The
 * expected texts are the server's replies as the feedback dialog shows them. Dates are built from
 * today because those replies name lessons dated today.
 */
package com.beltatro.university.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.activity.ActivityFormRegistrazione;
import com.beltatro.university.activity.ActivityFormRegistrazioneOld;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.activity.ActivityNewRegistrazione;
import com.beltatro.university.activity.FragmentRilevaLoggato;
import com.beltatro.university.model.Lezioni_Presenze;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Random;

/** Attendance by a lesson's code, typed or read from its QR, as a guest and logged in. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    /**
     * Today's date in the dd/MM/yyyy form the feedback message prints; it is computed once, when
     * the class loads.
     */
    private static final String OGGI = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

    /**
     * Builds the QR payload: the code and the current time in milliseconds joined by '-', then
     * Base64-encoded. For example, code B9L4Z at 1000 ms encodes the text B9L4Z-1000.
     */
    private static String qr(String codice) {
        return Base64.getEncoder().encodeToString((codice + "-" + System.currentTimeMillis()).getBytes());
    }

    /**
     * Only sends the code; the server's answer shows up later and is read through App.feedback.
     */
    private static void conferma(View form, String codice) {
        ((EditText) form.findViewById(R.id.form_codice)).setText(codice);
        form.findViewById(R.id.button_conferma).performClick();
    }

    private static String presenze(Activity lezioni) {
        return ((TextView) lezioni.findViewById(R.id.n_lezioni_presenza)).getText().toString();
    }

    /**
     * Lesson starts are compared in yyyy-MM-dd HH:mm:ss form. The test fails when today has no
     * 09:00 lesson in the list.
     */
    private static Lezioni_Presenze oggiAlleNove(Activity lezioni) {
        ListView lista = lezioni.findViewById(R.id.listView_lezioni);
        String inizio = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 09:00:00";
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            if (((Lezioni_Presenze) lista.getAdapter().getItem(i)).inizio.equals(inizio))
                return (Lezioni_Presenze) lista.getAdapter().getItem(i);
        throw new AssertionError("no lesson today at 09:00");
    }

    @Test
    public void guestSendsCodesTypedAndScanned() throws Exception {
        ActivityHome home = App.guest();
        App.drawer(home, R.id.button_badge);
        Fragment form = App.shown(home);
        assertSame(ActivityFormRegistrazioneOld.class, form.getClass());
        View v = form.getView();

        // With the student number still empty, App.alert reads the latest dialog without waiting,
        // so the alert must appear as the click is handled.
        v.findViewById(R.id.button_conferma).performClick();
        assertEquals(home.getString(R.string.codice_fiscale_required), App.alert());

        // a student number of its own, so the server's attendances of other tests stay as they are
        ((EditText) v.findViewById(R.id.form_matricola)).setText("9" + (1000000 + new Random().nextInt(8999999)));
        // The student number set above is '9' followed by a number from 1000000 to 9999998, for
        // example 91000000 when nextInt returns 0. An unknown code gets no success image, so no
        // [ok] suffix.
        conferma(v, "ZZ9ZZ");
        assertEquals("Codice lezione non valido", App.feedback());
        // Expects the lowercase code to register today's 09:00 lesson, with the success image.
        conferma(v, "b9l4z");
        assertEquals("Presenza registrata: Algoritmi e strutture dati del " + OGGI + " ore 09:00 [ok]", App.feedback());

        // The scanner is started for a result from home, so App.scan answers home with the Base64
        // payload.
        v.findViewById(R.id.qrcode).performClick();
        App.scan(home, qr("T6Y2E"));
        assertEquals("Presenza registrata: Basi di dati del " + OGGI + " ore 14:00 [ok]", App.feedback());
    }

    @Test
    public void guestScansQrThatIsNotALessonCode() throws Exception {
        ActivityHome home = App.guest();
        App.drawer(home, R.id.button_badge);
        View v = App.shown(home).getView();
        ((EditText) v.findViewById(R.id.form_matricola)).setText("20009012");
        v.findViewById(R.id.qrcode).performClick();
        // A URL is not in the Base64 code form that qr builds, so the code field must stay empty.
        App.scan(home, "https://www.ateneo.example/aule?id=12");
        assertEquals("", ((EditText) v.findViewById(R.id.form_codice)).getText().toString());
    }

    @Test
    public void studentLogsInFromFormAndSendsCodeWithPosition() throws Exception {
        ActivityHome home = App.guest();
        // the form that openBadge and the logout of ActivityNewRegistrazione show for the builds named "UniCa Easy"
        home.replaceFragment(new ActivityFormRegistrazione());
        // The fragment is swapped in directly; quiet waits for the background tasks it queued.
        App.quiet();
        View login = App.shown(home).getView().findViewById(R.id.btn_login);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        // login goes through the form and check screens and hands their results back to home,
        // which then shows the logged-in attendance screen.
        App.login(home, "matteo.fontana", "Matteo.2024");

        assertTrue(App.shown(home) instanceof ActivityNewRegistrazione);
        ActivityNewRegistrazione rileva = (ActivityNewRegistrazione) App.shown(home);
        // Keeps the last FragmentRilevaLoggato among the child fragments of the logged-in screen.
        Fragment tab = null;
        for (Fragment f : rileva.getChildFragmentManager().getFragments())
            if (f instanceof FragmentRilevaLoggato)
                tab = f;
        View v = tab.getView();
        // The student number comes already filled in from the login.
        assertEquals("20009012", ((TextView) v.findViewById(R.id.form_matricola)).getText().toString());

        // the host's part: the user allows location, the device knows where it is
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location qui = new Location(LocationManager.NETWORK_PROVIDER);
        qui.setLatitude(45.07);
        qui.setLongitude(7.68);
        qui.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(qui);
        // No permission dialog runs here, so the grant result is delivered by hand; the assertions
        // below show the screen stored the simulated fix in Common.
        rileva.onRequestPermissionsResult(12345, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(45.07, Common.latitudine, 1e-9);
        assertEquals(7.68, Common.longitudine, 1e-9);

        conferma(v, "M3X8D");
        // The code belongs to a lesson on another day, so only the start of the reply is fixed;
        // the rest names that date.
        assertTrue(App.feedback().startsWith("Il codice non vale oggi: la lezione è del "));

        // what the server holds first: the lessons of the student's course, today's one at 09:00
        Activity lezioni = App.lessons(home, 0);
        // The server keeps its state across tests, so this reads the attended count before the
        // scan, because the lesson may already be registered for this student.
        int presenze = Integer.parseInt(presenze(lezioni));
        // giaRilevata decides what to expect: a repeat gives the already-registered text and
        // leaves the count unchanged; otherwise the success message appears and the count goes up
        // by one, for example from 3 to 4.
        boolean giaRilevata = oggiAlleNove(lezioni).isPresente();
        lezioni.finish();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(0);

        v.findViewById(R.id.qrcode).performClick();
        // Uppercase code in a new payload; the timestamp makes each payload different.
        App.scan(home, qr("B9L4Z"));
        assertEquals(giaRilevata ? "Presenza già registrata per questa lezione"
                : "Presenza registrata: Algoritmi e strutture dati del " + OGGI + " ore 09:00 [ok]", App.feedback());
        lezioni = App.lessons(home, 0);
        assertEquals(String.valueOf(presenze + (giaRilevata ? 0 : 1)), presenze(lezioni));
        // In either case, the 09:00 lesson must now be marked present.
        assertTrue(oggiAlleNove(lezioni).isPresente());
    }
}
