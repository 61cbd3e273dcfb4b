/*
 * Follows the digital badge for a guest who signs in from the badge drawer item. It reads the
 * badge fields, opens the entry QR from the badge, builds the badge photo screen directly and puts
 * the QR page in the home's container. A second test checks that a student without a valid badge
 * sees the unavailable label next to their own data.
 */
package com.beltatro.university.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.activity.ActivityQrBadge;
import com.beltatro.university.activity.ActivityShowBadge;
import com.beltatro.university.activity.ActivityShowBadgeFoto;
import com.beltatro.university.activity.FragmentDaLoggare;
import com.beltatro.university.activity.FragmentQRCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The digital badge, its entry QR, the badge photo screen and the entry QR page. */
@RunWith(RobolectricTestRunner.class)
public class ShowBadgeTest {
    @Test
    public void guestLogsInFromBadgeItemAndSeesBadgeAndQr() throws Exception {
        ActivityHome home = App.guest();
        App.drawer(home, R.id.show_badge);
        // A guest who picks the badge item gets the login-required page and its message instead of
        // the badge.
        assertTrue(App.shown(home) instanceof FragmentDaLoggare);
        assertTrue(Screens.texts(home).contains(home.getString(R.string.deviessereloggato_elp)));
        App.shown(home).getView().findViewById(R.id.btn_login).performClick();
        App.login(home, "sofia.marchetti", "Sofia.2024");

        // After the login the home starts the badge screen, which App.next hands back.
        Activity badge = App.next(home);
        assertTrue(badge instanceof ActivityShowBadge);
        // The wait covers both the last field asserted below and the drawn photo, so the field
        // checks do not run ahead of the loading.
        Screens.waitFor(() -> Screens.texts(badge).contains("01/10/2021") && App.drawn(badge, R.id.foto_badge), App.WAIT);
        List<String> texts = Screens.texts(badge);
        for (String t : new String[] {"Sofia", "Marchetti", "20001234", "15/01/2002", "Torino", "01/10/2021"})
            assertTrue(t, texts.contains(t));
        assertFalse(texts.contains(badge.getString(R.string.lbl_badge_non_disponibile)));
        assertTrue(App.drawn(badge, R.id.foto_badge));

        // imageView4 on the badge is what opens the QR screen.
        badge.findViewById(R.id.imageView4).performClick();
        Activity qr = App.next(badge);
        assertTrue(qr instanceof ActivityQrBadge);
        Screens.waitFor(() -> App.drawn(qr, R.id.qr), App.WAIT);
        // This is the same caption the home's QR page is checked for further down, built from
        // first name, surname and matricola.
        assertEquals("Sofia Marchetti - Matricola 20001234", ((TextView) qr.findViewById(R.id.QRText)).getText().toString());

        // nothing in the app starts it: it opens on the user the login left
        Activity foto = Robolectric.buildActivity(ActivityShowBadgeFoto.class).setup().get();
        assertTrue(Screens.waitFor(() -> App.drawn(foto, R.id.foto_badge), App.WAIT));

        // the entry QR page, as the drawer item opens it when show_qr is set
        home.replaceFragment(new FragmentQRCode());
        Screens.waitFor(() -> Screens.texts(home).contains("Sofia Marchetti - Matricola 20001234"), App.WAIT);
        assertTrue(Screens.texts(home).contains("Sofia Marchetti - Matricola 20001234"));
        assertTrue(App.drawn(home, R.id.qr));
    }

    @Test
    public void studentWithoutValidBadgeSeesItUnavailable() throws Exception {
        ActivityHome home = App.student("matteo.fontana", "Matteo.2024");
        App.drawer(home, R.id.show_badge);
        Activity badge = App.next(home);
        // The city field is the one waited for as the sign that the badge data is on screen.
        Screens.waitFor(() -> Screens.texts(badge).contains("Roma"), App.WAIT);
        List<String> texts = Screens.texts(badge);
        assertTrue(texts.contains("Fontana"));
        assertTrue(texts.contains("10/03/2000"));
        // Unlike the first test, here the unavailable label must be present.
        assertTrue(texts.contains(badge.getString(R.string.lbl_badge_non_disponibile)));
    }
}
