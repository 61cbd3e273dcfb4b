/*
 * Covers the older timetable activities and the periodic refresh. The first test opens the day tab
 * with and without a stored profile and checks Monday's row, its detail and an export of next
 * week. It then runs each ActivityOrario tab from its TabHost spec's intent, lays out the week
 * grid and all-lessons list, and builds a TodayCalendarView whose expectations depend on today's
 * weekday through AL_GIORNO. The second test checks that a periodic UpdateJobService job is
 * scheduled. It posts "Nessuna modifica" when storage is unchanged and a change notice after a
 * stored lesson moves. misura lays views out at a fixed 2000 by 1600 pixels.
 */
package com.beltatro.university.timetable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.job.*;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.*;
import com.beltatro.university.model.*;
import com.beltatro.university.store.Store;
import com.beltatro.university.synchronization.UpdateJobService;
import com.beltatro.university.views.TodayCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

/** The legacy timetable screens of one profile, and the background refresh. */
@RunWith(RobolectricTestRunner.class)
public class OrarioLegacyTest {
    /** Lessons a day of teachings 101 and 102 in the stub data, Sunday first. */
    private static final int[] AL_GIORNO = {0, 1, 1, 1, 1, 1, 0};

    @Test
    public void schedeGiornoSettimanaETutte() throws Exception {
        // with no profile stored the legacy day view closes
        assertTrue(T.apri(ActivityTabOggi.class, new Intent(T.ospite(), ActivityTabOggi.class)).isFinishing());
        // after a new start it shows the stored profile
        OrarioNew primo = T.profilo("Primo anno", "10", "Informatica", "101", "102");
        ActivityHome home = T.ospite();
        // day tab: Monday, a tap to the detail, next week exported to calendar 1
        CalendarioDispositivo calendario = CalendarioDispositivo.installa();
        // Opened after the calendar provider is registered, so its export finds calendar 1.
        ActivityTabOggi oggi = T.apri(ActivityTabOggi.class, new Intent(home, ActivityTabOggi.class));
        oggi.findViewById(R.id.button_lun).performClick();
        ListView lista = oggi.findViewById(R.id.list);
        // Monday holds one lesson, matching AL_GIORNO[1] = 1 with Sunday at index 0.
        assertEquals(1, lista.getAdapter().getCount());
        String riga = T.joined(lista.getAdapter().getView(0, null, lista));
        assertTrue(riga, riga.matches("Analisi matematica I \\| Dalle 09:00 alle 11:00 \\| Aula A\nPolo scientifico \\| Prof\\. Rossi \\| Lezione"));
        // A null view is passed; the item listener acts on position 0.
        lista.performItemClick(null, 0, 0);
        Activity dettaglio = T.next(oggi, ActivityDettaglioLezione.class);
        assertEquals("09:00 - 11:00", T.testo(dettaglio, R.id.text_ora));
        Calendar prossima = Calendar.getInstance();
        prossima.add(Calendar.DATE, 7);
        // onDateSet moves the day view to a date seven days ahead, so the export below covers next
        // week.
        oggi.onDateSet(prossima.get(Calendar.YEAR), prossima.get(Calendar.MONTH), prossima.get(Calendar.DAY_OF_MONTH));
        oggi.btnAddToCalendarTouch(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        T.attendi(200);
        assertEquals("Eventi aggiunti al calendario del dispositivo.", T.messaggio(ShadowDialog.getLatestDialog()));
        // Five events, the sum of AL_GIORNO over Monday to Friday, each with calendar_id 1 from
        // the provider's calendar query.
        assertEquals("5 1", calendario.eventi.size() + " " + calendario.eventi.get(0).getAsLong("calendar_id"));
        ActivityOrario orario = T.apri(ActivityOrario.class, new Intent(home, ActivityOrario.class));
        assertEquals("Lezioni", T.testo(orario, R.id.textView_title));
        // each tab runs its own screen from the tab's intent, as the TabHost does
        View griglia = T.apri(ActivityTabSettimana.class, scheda(orario, "Settimana")).findViewById(R.id.calendar_week);
        // The week grid is measured and laid out before its block texts are read.
        misura(griglia);
        List<String> blocchi = new ArrayList<>();
        // Lesson blocks are the texts ending in ") \n" (title, then room in brackets); five match
        // the five weekday lessons.
        for (String t : T.texts(griglia)) if (t.endsWith(") \n")) blocchi.add(t);
        assertEquals(blocchi.toString(), 5, blocchi.size());
        assertTrue(blocchi.toString(), blocchi.contains("Analisi matematica I (Aula A) \n") && blocchi.contains("Programmazione (Laboratorio informatico 1) \n"));
        ActivityTabTutte tutte = T.apri(ActivityTabTutte.class, scheda(orario, "Tutte le lezioni"));
        assertEquals("Primo anno", T.testo(tutte, R.id.separator));
        ExpandableListView elenco = tutte.findViewById(R.id.tabTutteList);
        // Two groups plus eight lessons in group 1, checked together as 2 + 8.
        assertEquals(2 + 8, elenco.getExpandableListAdapter().getGroupCount() + elenco.getExpandableListAdapter().getChildrenCount(1));
        // The child is taken from the adapter before the click, so Common.lezione can be checked
        // for the very same object.
        Lezione seconda = (Lezione) elenco.getExpandableListAdapter().getChild(1, 1);
        elenco.expandGroup(1);
        // The flat position of child (1, 1) exists only once group 1 is expanded; the id passed is
        // 1.
        elenco.performItemClick(null, elenco.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 1);
        // The detail is started through home, so home's shadow records the started intent.
        assertEquals(ActivityDettaglioLezione.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Programmazione", Common.insegnamento.getName());
        assertSame(seconda, Common.lezione);
        // the day view: today's lessons as blocks by room; a tap opens the detail
        TodayCalendarView giorno = new TodayCalendarView(home);
        giorno.setStartHour(8);
        giorno.setEndHour(20);
        giorno.setColumnNames(new String[] {"Aula A", "Aula B", "Laboratorio informatico 1"});
        giorno.setClassList(primo.getInsegnamentiDaMostrare());
        ((FrameLayout) home.findViewById(android.R.id.content)).addView(giorno);
        misura(giorno);
        // DAY_OF_WEEK minus one indexes AL_GIORNO from Sunday: on a Wednesday (4) it reads
        // AL_GIORNO[3] = 1 and a block is expected, while on Saturday or Sunday it reads 0.
        int attesi = AL_GIORNO[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
        Button blocco = T.trova(giorno, Button.class);
        if (attesi == 0) {
            assertNull(blocco);
            // With no lesson today there is no button, and the "Nessuna lezione in questa
            // settimana" toast is shown.
            assertEquals("Nessuna lezione in questa settimana", ShadowToast.getTextOfLatestToast());
        } else {
            // The teaching shown depends on the weekday, so either title with its teachers is
            // accepted.
            assertTrue(blocco.getText().toString(), blocco.getText().toString()
                    .matches("Analisi matematica I\n\\(Rossi Mario\\)|Programmazione\n\\(Bianchi Giulia, Ferrari Luca\\)"));
            blocco.performClick();
            assertEquals(ActivityDettaglioLezione.class.getName(), T.avviata(home).getComponent().getClassName());
            // The lesson handed to the detail must be one of today's.
            assertTrue(Common.lezione.isToday());
        }
    }

    @Test
    public void aggiornamentoInBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        T.profilo("Primo anno", "10", "Informatica", "101", "102");
        T.ospite();
        // The job with id 200 must be pending once home has started, periodic, and bound to
        // UpdateJobService.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(200);
        assertTrue(job.isPeriodic() && job.getService().getClassName().equals(UpdateJobService.class.getName()));
        // nothing changed since the download at start
        UpdateJobService servizio = Robolectric.buildService(UpdateJobService.class).create().get();
        // onStartJob returning true means the work continues after the call, so finishing is
        // checked only once the notification has appeared.
        assertTrue(servizio.onStartJob(null));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Screens.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1, 10000));
        // Storage still matches what was fetched at start, so the notification says there is no
        // change.
        assertEquals("Nessuna modifica", testo(nm));
        assertTrue(shadowOf(servizio).getIsJobFinished());
        // a lesson the server has moved since
        ArrayList<OrarioNew> orari = Store.loadOrariNew(app);
        // The first lesson of the second teaching is stored 3600_000 ms, one hour, later than the
        // fetched copy.
        Lezione l = orari.get(0).getInsegnamentiDaMostrare().get(1).getLezioni().get(0);
        l.setStartTime(new Date(l.getStartTime().getTime() + 3600_000));
        Store.storeOrariNew(orari, app);
        // Clearing the notifications lets the next wait count only the new one.
        nm.cancelAll();
        servizio.onStartJob(null);
        assertTrue(Screens.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1, 10000));
        // The big text names Programmazione and starts with a line saying a lesson is no longer
        // there.
        assertTrue(testo(nm), testo(nm).startsWith("Programmazione: \n[Non c'è più la lezione del "));
        // After the run Programmazione is stored with eight lessons.
        assertEquals(8, Store.loadOrariNew(app).get(0).getInsegnamentiDaMostrare().get(1).getLezioni().size());
    }

    /**
     * Finds a tab spec by tag, checks that its indicator label equals the tag, and returns the
     * intent the TabHost would start for that tab.
     */
    private static Intent scheda(ActivityOrario orario, String etichetta) {
        TabHost.TabSpec spec = shadowOf(orario.getTabHost()).getSpecByTag(etichetta);
        assertEquals(etichetta, shadowOf(spec).getIndicatorLabel());
        return shadowOf(spec).getContentAsIntent();
    }

    private static void misura(View v) {
        // Exact 2000 by 1600 measure specs followed by a layout of the same size, so views sized
        // during layout have real dimensions.
        v.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 2000, 1600);
    }

    private static String testo(NotificationManager nm) {
        // Reads EXTRA_BIG_TEXT of the first posted notification; String.valueOf turns a missing
        // text into "null" instead of throwing.
        return String.valueOf(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
    }
}
