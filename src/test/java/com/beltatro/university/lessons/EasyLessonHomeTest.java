/*
 * Drives the lesson-booking screen from a guest to a logged-in student and back. A guest sees a
 * login prompt. After login, the fragment shows the server's message in a dialog and a banner
 * counting lessons still to declare, and its two cards start the booking screens with extras taken
 * from the config. The messages helper counts recorded dialogs holding MESSAGGIO, which proves the
 * message appears once across two openings. Logging out clears Common.utenteLoggato and brings the
 * prompt fragment back.
 */
package com.beltatro.university.lessons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.activity.ActivityPrenotabiliEasyStudy;
import com.beltatro.university.activity.ActivityPrenotateEasyLesson;
import com.beltatro.university.activity.FragmentDaLoggare;
import com.beltatro.university.activity.FragmentEasyLesson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The lesson-booking home, its config and the lessons still to declare. */
@RunWith(RobolectricTestRunner.class)
public class EasyLessonHomeTest {
    /**
     * Matched with contains against each dialog's whole text.
     */
    private static final String MESSAGGIO = "Da questa settimana puoi prenotare il posto a lezione";

    @Test
    public void homeWithConfigAndPendingDeclarations() throws Exception {
        ActivityHome home = Ui.guest(R.id.easy_lesson);
        View prompt = Ui.shown(home).getView();
        assertTrue(Ui.texts(prompt).contains(home.getString(R.string.deviessereloggato_el)));

        Ui.login(home, "sofia.marchetti", "Sofia.2024");
        FragmentEasyLesson fragment = (FragmentEasyLesson) Ui.shown(home);
        TextView banner = fragment.getView().findViewById(R.id.textView12);
        // Both conditions are awaited together, and the dialog is dismissed with OK before the
        // banner's text is read.
        Screens.waitFor(() -> banner.getVisibility() == View.VISIBLE && Ui.dialog() != null, Ui.WAIT);
        assertTrue(Ui.says(Ui.dialog()).contains(MESSAGGIO));
        Ui.tap(home.getString(R.string.ok));
        String text = banner.getText().toString();
        // The count must be a positive integer with no leading zero: 3 or 12 match, while 0 or 03
        // do not.
        assertTrue(text, text.matches("ATTENZIONE: devi ancora dichiarare la tua presenza in aula per [1-9]\\d* lezioni"));
        Spanned html = (Spanned) banner.getText();
        // The banner text is styled: exactly one bold span, ending at 10, the length of
        // "ATTENZIONE".
        StyleSpan[] bold = html.getSpans(0, html.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals("ATTENZIONE".length(), html.getSpanEnd(bold[0]));

        Ui.click(fragment.getView().findViewById(R.id.card_view_top));
        Intent prenota = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityPrenotabiliEasyStudy.class.getName(), prenota.getComponent().getClassName());
        // The top card opens the bookable list with a_slot set to true.
        assertTrue(prenota.getBooleanExtra("a_slot", false));
        Ui.click(fragment.getView().findViewById(R.id.card_view_bottom));
        Intent prenotate = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityPrenotateEasyLesson.class.getName(), prenotate.getComponent().getClassName());
        // The config reaches the booked list as extras: the notice "60" as a string, the deadline
        // 2 as an int, and both presence flags set to true.
        assertEquals("60", prenotate.getStringExtra("EasylessonPreavvisoCancellazione"));
        assertEquals(2, prenotate.getIntExtra("ScadenzaDichiarazionePresenza", 0));
        assertTrue(prenotate.getBooleanExtra("RilevaPresenzaAula", false) && prenotate.getBooleanExtra("RilevaPostoAula", false));

        // opened again: a card tapped before the config arrives passes the default notice "0";
        // and the message, shown once, is not shown again
        long shown = messages();
        // Reopening through the drawer item replaces the fragment. The loop runs one main-looper
        // task at a time until a new fragment has a view, and the card tap below then still sees
        // the default notice.
        Ui.menu(home).performIdentifierAction(R.id.easy_lesson, 0);
        while (Ui.shown(home) == fragment || Ui.shown(home).getView() == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Ui.shown(home).getView().findViewById(R.id.card_view_bottom).performClick();
        assertEquals("0", shadowOf(home).getNextStartedActivity().getStringExtra("EasylessonPreavvisoCancellazione"));
        // The test waits until the new fragment's banner is visible, that is, until its config has
        // been handled, before it compares dialog counts.
        Screens.waitFor(() -> Ui.shown(home) != fragment && Ui.shown(home).getView() != null
                && ((TextView) Ui.shown(home).getView().findViewById(R.id.textView12)).getVisibility() == View.VISIBLE, Ui.WAIT);
        // shown was taken before reopening; 1 both before and after means the message was not
        // shown a second time.
        assertEquals(1, shown);
        assertEquals(shown, messages());

        shadowOf(home).clickMenuItem(R.id.action_logout);
        Screens.settle();
        assertNull(Common.utenteLoggato);
        assertTrue(Ui.shown(home) instanceof FragmentDaLoggare);
        assertTrue(Ui.texts(Ui.shown(home).getView()).contains(home.getString(R.string.deviessereloggato_el)));
    }

    /**
     * Counts every dialog Robolectric recorded as shown during the test whose text holds
     * MESSAGGIO, including dialogs already dismissed.
     */
    private static long messages() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> Ui.says(d).contains(MESSAGGIO)).count();
    }
}
