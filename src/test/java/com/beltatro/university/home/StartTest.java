/*
 * Robolectric tests of the home screen's start-up. Each test starts ActivityHome through the Home
 * and Screens helpers and waits on the main looper until the screen has content. It then checks
 * the drawer items, the dialogs Robolectric recorded, the next started activity and the stored
 * "Modalita" preference. A second start within one test shares that preference and the recorded
 * dialogs, so it can check that a message or a choice screen does not appear again. Waits are
 * bounded at 15000 milliseconds.
 */
package com.beltatro.university.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.activity.ActivityLoginAll;
import com.beltatro.university.activity.ActivityOnBoard;
import com.beltatro.university.activity.FragmentListaNotifiche;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The config from main_url fills the drawer; its service message shows once. */
    @Test
    public void startLoadsConfigAndShowsServiceMessageOnce() throws Exception {
        ActivityHome home = Home.start("Ospite");
        String message = "Giovedì dalle 20 alle 22 i servizi online saranno sospesi per manutenzione.";
        // The wait passes only when exactly one dialog holding the message has been recorded, so a
        // message shown twice would make it time out.
        assertTrue(Screens.waitFor(() -> Home.dialogs(message) == 1, 15000));
        // the badge item follows the config's EasyBadge ws; a guest sees Accedi, not Esci
        assertTrue(Home.item(home, R.id.button_badge).isVisible());
        assertTrue(Home.item(home, R.id.button_eseguilogin).isVisible());
        assertFalse(Home.item(home, R.id.button_eseguilogout).isVisible());
        assertTrue(Home.item(home, R.id.button_rubrica).isVisible());

        // A second start in the same test; the count is read only after Home.loaded(again)
        // returns, so a second dialog raised while the new home loads would be counted.
        ActivityHome again = Home.start(null);
        Home.loaded(again);
        assertEquals(1, Home.dialogs(message));
    }

    /** The first run asks how to use the app; the guest's first screen lists the server's messages. */
    @Test
    public void firstRunGuestChoiceIsKeptAndListsServerMessages() throws Exception {
        // Null is passed here, unlike "Ospite" in the first test, and the first activity the home
        // opens is the choice screen with three roles.
        ActivityHome home = Home.start(null);
        Activity choice = Home.open(home);
        assertEquals(ActivityLoginAll.class, choice.getClass());
        List<String> texts = Screens.texts(choice);
        assertTrue(texts.toString(), texts.containsAll(List.of("Docente", "Studente", "Ospite")));

        // button3 is the choice whose effects are checked below: the screen finishes and "Ospite"
        // is stored as Modalita.
        choice.findViewById(R.id.button3).performClick();
        assertTrue(choice.isFinishing());
        Home.back(home, choice);
        // The result of this wait is not asserted; if no row appears, the row check below fails
        // instead.
        Screens.waitFor(() -> !Home.rows(home.getWindow().getDecorView(), R.id.my_recycler_view).isEmpty(), 15000);
        assertTrue(Home.screen(home) instanceof FragmentListaNotifiche);
        // The first row's text must hold the title and the kind joined by "|".
        assertTrue(Home.rows(home.getWindow().getDecorView(), R.id.my_recycler_view).get(0)
                .contains("Benvenuti nel nuovo anno accademico|Avviso"));
        assertEquals("Ospite", Home.prefs().getString("Modalita", ""));
        // getNextStartedActivity removes the intent it returns from the shadow's queue.
        assertEquals("then the onboarding", ActivityOnBoard.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // the choice is kept: a new start does not ask again
        ActivityHome next = Home.start(null);
        Home.loaded(next);
        // peekNextStartedActivity leaves the queue untouched and gives null here, so neither the
        // choice screen nor the onboarding opened.
        assertNull(shadowOf(next).peekNextStartedActivity());
    }

    /** The onboarding's pages come once by themselves, then from the drawer's info. */
    @Test
    public void onboardingOnceThenFromInfo() throws Exception {
        // The mode is stored with commit() before launch, so the choice screen is skipped and the
        // home opens the onboarding first.
        Home.prefs().edit().putString("Modalita", "Ospite").commit();
        ActivityHome home = Screens.launch().get();
        Activity board = Home.open(home);
        assertEquals(ActivityOnBoard.class, board.getClass());
        ViewPager pager = board.findViewById(R.id.slider);
        // Nine pages, so the pager's index runs from 0 to 8.
        assertEquals("page_onboard's 8 pages and the last", 9, pager.getAdapter().getCount());
        View screen = board.getWindow().getDecorView();
        assertTrue(Home.texts(screen).contains("Lezioni"));
        View start = board.findViewById(R.id.get_started_btn);
        assertEquals(View.INVISIBLE, start.getVisibility());
        // Each tap on the Avanti label moves one page, and Home.idle runs between taps; eight taps
        // take the pager from 0 to 8.
        for (int i = 0; i < 8; i++) {
            Home.withText(screen, board.getString(R.string.lbl_avanti)).performClick();
            Home.idle();
        }
        assertEquals(8, pager.getCurrentItem());
        assertTrue(Home.texts(screen).contains("Grazie per l'attenzione!"));
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertTrue(board.isFinishing());

        // A second launch reads the same preferences: the onboarding must not open by itself, only
        // from the drawer's info item.
        ActivityHome again = Screens.launch().get();
        Home.loaded(again);
        assertNull(shadowOf(again).peekNextStartedActivity());
        Home.drawer(again, R.id.info);
        assertEquals(ActivityOnBoard.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
