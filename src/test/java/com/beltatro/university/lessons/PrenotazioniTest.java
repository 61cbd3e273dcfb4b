/*
 * Follows one student's booked seats from booking to cancellation. A seat booked in the bookable
 * list shows in tab 0 of the booked list, not in tab 1. Tab 1's rows refuse cancellation, and the
 * slot's QR screen shows the booking and a code that decode reads back. The test then cancels that
 * seat and checks that a booked list closed before a cancellation's reply adds no dialog. As a
 * second account, it cancels a seat booked with the companion's. tab fetches a page's view from
 * the pager.
 */
package com.beltatro.university.lessons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityDaGestireEasyLesson;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.activity.ActivityPrenotateEasyLesson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The booked seats in future and past tabs, the slot's check-in QR, and cancellations, one with the companion's seat. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h6000dp")
public class PrenotazioniTest {
    @Test
    public void bookedSeatsQrAndCancel() throws Exception {
        ActivityHome home = Ui.student(R.id.easy_lesson, "sofia.marchetti", "Sofia.2024");
        // a seat booked on the bookable list is then listed among the booked ones
        Activity prenota = Ui.bookable(home);
        View libero = Ui.libero(prenota);
        String giorno = Ui.text(libero, R.id.giorno);
        String ora = Ui.text(libero, R.id.ora);
        String sede = Ui.text(libero, R.id.sede);
        Ui.click(libero.findViewById(R.id.action_button2));
        Screens.waitFor(() -> Ui.dialog() != null && Ui.says(Ui.dialog()).contains("Prenotazione effettuata"), Ui.WAIT);
        Ui.click(Ui.dialog().findViewById(R.id.rel_layout));
        prenota.finish();

        Ui.click(Ui.shown(home).getView().findViewById(R.id.card_view_bottom));
        Activity prenotate = Screens.next(home);
        ViewPager pager = prenotate.findViewById(R.id.viewpager);
        // The new booking must appear in tab 0 and be absent from tab 1.
        Screens.waitFor(() -> Ui.slot(tab(pager, 0), giorno, ora) != null, Ui.WAIT);
        assertNull(Ui.slot(tab(pager, 1), giorno, ora));
        // Opening the booked list shows a toast about presence declarations still pending.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Devi ancora dichiarare la tua presenza in aula per "));
        Menu menu = shadowOf(prenotate).getOptionsMenu();
        assertTrue(menu.findItem(R.id.gestisci_presenza).isVisible());
        shadowOf(prenotate).clickMenuItem(R.id.gestisci_presenza);
        assertEquals(ActivityDaGestireEasyLesson.class.getName(), shadowOf(prenotate).getNextStartedActivity().getComponent().getClassName());

        // started slots: no cancel (the server would refuse it), and no QR before today
        String oggi = new SimpleDateFormat("dd MMMM yyyy", Locale.ITALIAN).format(new Date());
        int prima = 0;
        for (View passata : Ui.rows(tab(pager, 1))) {
            assertEquals(home.getString(R.string.non_annullabile), Ui.text(passata, R.id.action_button2));
            if (!Ui.text(passata, R.id.giorno).equals(oggi)) {
                prima++;
                assertFalse(passata.findViewById(R.id.qr).getVisibility() == View.VISIBLE);
            }
        }
        // At least one earlier row must exist, otherwise the QR check above checked nothing.
        assertTrue(prima > 0);
        int dialoghi = ShadowDialog.getShownDialogs().size();
        Ui.click(Ui.rows(tab(pager, 1)).get(0).findViewById(R.id.action_button2));
        // An unchanged dialog count shows that tapping cancel on a started slot did nothing.
        assertEquals(dialoghi, ShadowDialog.getShownDialogs().size());

        View mia = Ui.slot(tab(pager, 0), giorno, ora);
        Ui.click(mia.findViewById(R.id.qr));
        Activity qr = Screens.next(prenotate);
        View schermo = qr.getWindow().getDecorView();
        assertEquals(giorno, Ui.text(schermo, R.id.giorno));
        assertEquals("Sede: " + sede, Ui.text(schermo, R.id.sede));
        assertEquals("Turno: " + ora, Ui.text(schermo, R.id.turno));
        assertEquals("Matricola: 20001234", Ui.text(schermo, R.id.matricola));
        assertNotNull(Ui.find(schermo, "Posto assegnato: "));
        // Rebuilds the date part of the QR text: the Italian long date on screen, e.g. "21
        // dicembre 2026", becomes "20261221", and the time is cut to its first five characters.
        String data = new SimpleDateFormat("yyyyMMdd", Locale.ITALIAN).format(new SimpleDateFormat("dd MMMM yyyy", Locale.ITALIAN).parse(giorno));
        assertEquals("EL|MRCSFO02A55L219X|" + data + "|" + ora.substring(0, 5), decode(qr.findViewById(R.id.QR)));
        qr.finish();

        Ui.click(mia.findViewById(R.id.action_button2));
        Ui.tap(home.getString(R.string.conferma));
        Screens.waitFor(() -> Ui.dialog() != null && Ui.says(Ui.dialog()).contains("Operazione effettuata"), Ui.WAIT);
        Ui.click(Ui.dialog().findViewById(R.id.rel_layout));
        // After the reply, the slot must leave tab 0 while other bookings stay listed.
        Screens.waitFor(() -> Ui.slot(tab(pager, 0), giorno, ora) == null, Ui.WAIT);
        assertNull(Ui.slot(tab(pager, 0), giorno, ora));
        assertFalse(Ui.rows(tab(pager, 0)).isEmpty());
        prenotate.finish();

        // the booked list closed before a cancellation's answer: no feedback on the closed screen
        Activity ancora = Ui.bookable(home);
        View altro = Ui.libero(ancora);
        String giorno3 = Ui.text(altro, R.id.giorno), ora3 = Ui.text(altro, R.id.ora);
        Ui.click(altro.findViewById(R.id.action_button2));
        Screens.waitFor(() -> Ui.dialog() != null && Ui.says(Ui.dialog()).contains("Prenotazione effettuata"), Ui.WAIT);
        Ui.click(Ui.dialog().findViewById(R.id.rel_layout));
        ancora.finish();
        Ui.click(Ui.shown(home).getView().findViewById(R.id.card_view_bottom));
        // Built from the intent the home started, so the test controls this activity's lifecycle
        // and can destroy it while a cancellation is under way.
        ActivityController<ActivityPrenotateEasyLesson> chiusa = Robolectric.buildActivity(
                ActivityPrenotateEasyLesson.class, shadowOf(home).getNextStartedActivity()).setup();
        ViewPager elenco = chiusa.get().findViewById(R.id.viewpager);
        Screens.waitFor(() -> Ui.slot(tab(elenco, 0), giorno3, ora3) != null, Ui.WAIT);
        Ui.click(Ui.slot(tab(elenco, 0), giorno3, ora3).findViewById(R.id.action_button2));
        Ui.find(Ui.dialog().getWindow().getDecorView(), home.getString(R.string.conferma)).performClick();
        // Only one main-looper task runs after the confirm click before the dialog count is taken.
        shadowOf(Looper.getMainLooper()).runOneTask();
        int mostrati = ShadowDialog.getShownDialogs().size();
        // Destroying the screen and then letting pending work run must not add any dialog.
        chiusa.pause().stop().destroy();
        Screens.settle();
        assertEquals(mostrati, ShadowDialog.getShownDialogs().size());

        // a slot booked with the companion's seat, cancelled from the booked list: both seats go
        shadowOf(home).clickMenuItem(R.id.action_logout);
        Screens.settle();
        Ui.login(home, "matteo.fontana", "Matteo.2024");
        Activity posti = Ui.bookable(home);
        View vuoto = Ui.libero(posti);
        String giorno2 = Ui.text(vuoto, R.id.giorno), ora2 = Ui.text(vuoto, R.id.ora);
        Ui.prenota(vuoto);
        Ui.click(Ui.dialog().findViewById(R.id.rel_layout));
        Ui.tap("Prenota");
        Screens.waitFor(() -> Ui.dialog() != null && Ui.says(Ui.dialog()).contains("Prenotazione effettuata"), Ui.WAIT);
        Ui.click(Ui.dialog().findViewById(R.id.rel_layout));
        posti.finish();
        Ui.click(Ui.shown(home).getView().findViewById(R.id.card_view_bottom));
        ViewPager suoi = Screens.next(home).findViewById(R.id.viewpager);
        Screens.waitFor(() -> Ui.slot(tab(suoi, 0), giorno2, ora2) != null, Ui.WAIT);
        // The leading space lets the suffix match after any lesson name.
        assertNotNull(Ui.find(Ui.slot(tab(suoi, 0), giorno2, ora2), " (Stud. Accompagnato)"));
        Ui.touch(Ui.slot(tab(suoi, 0), giorno2, ora2).findViewById(R.id.action_button2));
        Ui.tap(home.getString(R.string.conferma));
        assertTrue(Screens.waitFor(() -> Ui.dialog() != null && Ui.says(Ui.dialog()).contains("Operazione effettuata"), Ui.WAIT));
        Ui.click(Ui.dialog().findViewById(R.id.rel_layout));
        assertTrue(Screens.waitFor(() -> Ui.slot(tab(suoi, 0), giorno2, ora2) == null, Ui.WAIT));
    }

    /**
     * instantiateItem gives the fragment for that position, and its view is the page's root that
     * rows are searched in.
     */
    private static View tab(ViewPager pager, int position) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static String decode(ImageView view) throws Exception {
        // Pixels are copied row by row with the bitmap's width as stride and turned into luminance
        // and a binary image. MultiFormatReader then reads the code, and it throws
        // NotFoundException if none is found.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}
