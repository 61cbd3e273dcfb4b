/*
 * Logs in as a student, opens the badge section and follows the first course to its lessons. It
 * checks the totals and two lesson details that the stub server's data produces. The App helpers
 * reach each screen and wait for results instead of reading them at once. A final check builds the
 * course list activity on its own.
 */
package com.beltatro.university.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityDettaglioLezioneBadge;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.activity.ActivityListLezioni;
import com.beltatro.university.activity.ActivityListaCorsiBadge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The student's courses with attendance, the lessons of a course, a lesson's detail. */
@RunWith(RobolectricTestRunner.class)
public class CourseAttendanceTest {
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void studentFollowsCourseToLessons() throws Exception {
        ActivityHome home = App.student("sofia.marchetti", "Sofia.2024");
        App.drawer(home, R.id.button_badge);
        // lessons switches to the courses tab, taps row 0 and waits for the lesson adapter, so the
        // course list below is already loaded.
        Activity lezioni = App.lessons(home, 0);
        ListView corsi = home.findViewById(R.id.list_corsi);
        assertEquals(2, corsi.getAdapter().getCount());
        assertEquals("Informatica - secondo anno", corsi.getAdapter().getItem(0));
        assertEquals("Corsi trasversali", corsi.getAdapter().getItem(1));
        assertTrue(lezioni instanceof ActivityListLezioni);
        ListView lista = lezioni.findViewById(R.id.listView_lezioni);
        // both teachings under the title: 8 lessons, 7 held up to today, 3 of them attended
        assertEquals(8, lista.getAdapter().getCount());
        assertEquals("7", text(lezioni, R.id.n_lezioni_svolte));
        assertEquals("3", text(lezioni, R.id.n_lezioni_presenza));
        assertTrue(text(lezioni, R.id.ore_svolte).endsWith(" 6 ore"));
        assertTrue(text(lezioni, R.id.ore_fatte).endsWith(" 2 ore"));
        // The percentage follows the hours, not the lesson counts: 2 of 6 hours is 33.3%, while 3
        // of 7 lessons would be 42.9%.
        assertTrue(text(lezioni, R.id.percentuale_frequenza).endsWith(" 33.3%"));

        // Lays out the list's rows so that getChildAt returns real views for the clicks below.
        shadowOf(lista).populateItems();
        // Row 0 is the 09:00 to 11:00 lesson, attended at 09:05 and already held.
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        Activity prima = App.next(lezioni);
        assertTrue(prima instanceof ActivityDettaglioLezioneBadge);
        assertTrue(text(prima, R.id.primo_paragrafo).startsWith("Teoria\nLezione di "));
        assertTrue(text(prima, R.id.primo_paragrafo).endsWith("\nDalle 09:00 alle 11:00"));
        assertTrue(text(prima, R.id.secondo_paragrafo).startsWith("Presenza rilevata il:\n"));
        assertTrue(text(prima, R.id.secondo_paragrafo).endsWith(" 09:05"));
        assertEquals(prima.getString(R.string.ImpostaSvolta), text(prima, R.id.terzo_paragrafo));

        // Row 7 is the last of the 8 lessons and the one not yet held, so it shows no attendance
        // and no held status.
        lista.performItemClick(lista.getChildAt(7), 7, 7);
        Activity ultima = App.next(lezioni);
        assertEquals(ultima.getString(R.string.RilevazioneNonEffettuata), text(ultima, R.id.secondo_paragrafo));
        assertEquals(ultima.getString(R.string.NoImpostaSvolta), text(ultima, R.id.terzo_paragrafo));

        // nothing starts it; it opens as an empty screen
        assertFalse(Robolectric.buildActivity(ActivityListaCorsiBadge.class).setup().get().isFinishing());
    }
}
