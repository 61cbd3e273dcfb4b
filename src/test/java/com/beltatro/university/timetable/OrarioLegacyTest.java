package com.beltatro.university.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityDettaglioLezione;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.activity.ActivityOrario;
import com.beltatro.university.activity.ActivityTabOggi;
import com.beltatro.university.activity.ActivityTabSettimana;
import com.beltatro.university.activity.ActivityTabTutte;
import com.beltatro.university.model.Lezione;
import com.beltatro.university.model.OrarioNew;
import com.beltatro.university.store.Store;
import com.beltatro.university.synchronization.UpdateJobService;
import com.beltatro.university.views.TodayCalendarView;
import com.beltatro.university.views.WeekCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Job 16: the legacy timetable screens of one profile, and the background refresh. */
@RunWith(RobolectricTestRunner.class)
public class OrarioLegacyTest {
    /** Lessons a day of Analisi matematica I and Programmazione in the stub data, Sunday first. */
    private static final int[] AL_GIORNO = {0, 1, 1, 1, 1, 1, 0};

    @Test
    public void schedeGiornoSettimanaETutte() throws Exception {
        OrarioNew primo = T.profilo("Primo anno", "10", "Informatica", "101", "102");
        ActivityHome home = T.ospite();
        Common.currentOrario = primo;
        Common.showLezioni = true;
        Common.all = false;
        Common.course = true;
        Application app = RuntimeEnvironment.getApplication();

        ActivityOrario orario = T.apri(ActivityOrario.class, new Intent(home, ActivityOrario.class));
        assertEquals("Lezioni", ((TextView) orario.findViewById(R.id.textView_title)).getText().toString());
        // each tab runs its own screen from the tab's intent, as the TabHost does
        ActivityTabSettimana settimana = T.apri(ActivityTabSettimana.class, scheda(orario, "Settimana"));
        WeekCalendarView griglia = settimana.findViewById(R.id.calendar_week);
        griglia.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        griglia.layout(0, 0, 2000, 1600);
        List<String> blocchi = new ArrayList<>();
        for (String t : T.texts(griglia)) if (t.endsWith(") \n")) blocchi.add(t);
        assertEquals(blocchi.toString(), 5, blocchi.size());
        assertTrue(blocchi.toString(), blocchi.contains("Analisi matematica I (Aula A) \n") && blocchi.contains("Programmazione (Laboratorio informatico 1) \n"));

        ActivityTabTutte tutte = T.apri(ActivityTabTutte.class, scheda(orario, "Tutte le lezioni"));
        assertEquals("Primo anno", ((TextView) tutte.findViewById(R.id.separator)).getText().toString());
        ExpandableListView elenco = tutte.findViewById(R.id.tabTutteList);
        assertEquals(2, elenco.getExpandableListAdapter().getGroupCount());
        assertEquals(8, elenco.getExpandableListAdapter().getChildrenCount(1));
        Lezione seconda = (Lezione) elenco.getExpandableListAdapter().getChild(1, 1);
        elenco.expandGroup(1);
        elenco.performItemClick(null, elenco.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 1);
        assertEquals(ActivityDettaglioLezione.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Programmazione", Common.insegnamento.getName());
        assertTrue(seconda == Common.lezione);

        // the day tab: Monday's lessons, a tap opens the detail; next week exported to calendar 1
        CalendarioDispositivo calendario = CalendarioDispositivo.installa();
        ActivityTabOggi oggi = T.apri(ActivityTabOggi.class, new Intent(home, ActivityTabOggi.class));
        oggi.findViewById(R.id.button_lun).performClick();
        ListView lista = oggi.findViewById(R.id.list);
        assertEquals(1, lista.getAdapter().getCount());
        String riga = T.joined(lista.getAdapter().getView(0, null, lista));
        assertTrue(riga, riga.matches("Analisi matematica I \\| Dalle 09:00 alle 11:00 \\| Aula A\nPolo scientifico \\| Prof\\. Rossi \\| Lezione"));
        lista.performItemClick(null, 0, 0);
        ActivityDettaglioLezione dettaglio = T.next(oggi, ActivityDettaglioLezione.class);
        assertEquals("09:00 - 11:00", ((TextView) dettaglio.findViewById(R.id.text_ora)).getText().toString());
        oggi.findViewById(R.id.button_sab).performClick();
        assertEquals(View.VISIBLE, oggi.findViewById(R.id.text).getVisibility());
        Calendar prossima = Calendar.getInstance();
        prossima.add(Calendar.DATE, 7);
        ((ActivityTabOggi) oggi).onDateSet(prossima.get(Calendar.YEAR), prossima.get(Calendar.MONTH), prossima.get(Calendar.DAY_OF_MONTH));
        oggi.btnAddToCalendarTouch(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> false, 200);
        assertEquals("Eventi aggiunti al calendario del dispositivo.", T.messaggio(ShadowDialog.getLatestDialog()));
        assertEquals(5, calendario.eventi.size());
        assertEquals(1L, (long) calendario.eventi.get(0).getAsLong("calendar_id"));

        // the day view: today's lessons as blocks by room; a tap opens the detail
        TodayCalendarView giorno = new TodayCalendarView(home);
        giorno.setStartHour(8);
        giorno.setEndHour(20);
        giorno.setColumnNames(new String[] {"Aula A", "Aula B", "Laboratorio informatico 1"});
        giorno.setClassList(primo.getInsegnamentiDaMostrare());
        ((FrameLayout) home.findViewById(android.R.id.content)).addView(giorno);
        giorno.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        giorno.layout(0, 0, 1000, 1600);
        List<Button> blocchiOggi = new ArrayList<>();
        raccogli(giorno, blocchiOggi);
        int attesi = AL_GIORNO[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
        assertEquals(attesi, blocchiOggi.size());
        if (attesi == 0) {
            assertEquals("Nessuna lezione in questa settimana", ShadowToast.getTextOfLatestToast());
        } else {
            blocchiOggi.get(0).performClick();
            assertEquals(ActivityDettaglioLezione.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(Common.lezione.isToday());
        }
    }

    @Test
    public void aggiornamentoInBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        T.profilo("Primo anno", "10", "Informatica", "101", "102");
        ActivityHome home = T.ospite();
        JobScheduler js = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(UpdateJobService.class.getName(), js.getPendingJob(200).getService().getClassName());
        assertTrue(js.getPendingJob(200).isPeriodic());

        // nothing changed since the download at start
        UpdateJobService servizio = Robolectric.buildService(UpdateJobService.class).create().get();
        assertTrue(servizio.onStartJob(null));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Screens.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1, 10000));
        assertEquals("Nessuna modifica", testo(shadowOf(nm).getAllNotifications().get(0)));

        // a lesson the server has moved since
        ArrayList<OrarioNew> orari = Store.loadOrariNew(app);
        Lezione l = orari.get(0).getInsegnamentiDaMostrare().get(1).getLezioni().get(0);
        l.setStartTime(new Date(l.getStartTime().getTime() + 3600_000));
        Store.storeOrariNew(orari, app);
        nm.cancelAll();
        servizio.onStartJob(null);
        assertTrue(Screens.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1, 10000));
        String testo = testo(shadowOf(nm).getAllNotifications().get(0));
        assertTrue(testo, testo.startsWith("Programmazione: \n[Non c'è più la lezione del "));
        assertEquals(8, Store.loadOrariNew(app).get(0).getInsegnamentiDaMostrare().get(1).getLezioni().size());
    }

    private static Intent scheda(ActivityOrario orario, String etichetta) {
        TabHost.TabSpec spec = shadowOf(orario.getTabHost()).getSpecByTag(etichetta);
        assertEquals(etichetta, shadowOf(spec).getIndicatorLabel());
        return shadowOf(spec).getContentAsIntent();
    }

    private static String testo(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
    }

    private static void raccogli(View v, List<Button> out) {
        if (v instanceof Button) out.add((Button) v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) raccogli(((android.view.ViewGroup) v).getChildAt(i), out);
    }
}
