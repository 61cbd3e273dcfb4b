/*
 * Exercises the weekly agenda with two stored profiles. Before home starts, one stored lesson is
 * moved an hour earlier, so the refresh at start must report a change for Analisi matematica I.
 * The test reads the lists for two day indexes, moves to next week with the week picker and checks
 * that week's Monday date. It then exports the week to the in-memory calendar from
 * CalendarioDispositivo: first refused, then granted. esporta accepts the confirmation and closes
 * the result dialog. A second export must leave the event count at eight.
 */
package com.beltatro.university.timetable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.activity.FragmentAgendaOggi;
import com.beltatro.university.model.*;
import com.beltatro.university.store.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.*;

/** The weekly agenda, the week picker, the export to the device calendar. */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    @Test
    public void settimanaSceltaEdEsportata() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        T.profilo("Primo anno", "10", "Informatica", "101", "102");
        T.profilo("Economia", "20", "Economia aziendale", "201");
        // one lesson was moved on the server since the last download
        ArrayList<OrarioNew> orari = Store.loadOrariNew(app);
        // The first lesson of the first teaching of the first profile is stored 3600_000 ms, one
        // hour, earlier than the copy the refresh fetches.
        Lezione spostata = orari.get(0).getInsegnamentiDaMostrare().get(0).getLezioni().get(0);
        spostata.setStartTime(new Date(spostata.getStartTime().getTime() - 3600_000));
        Store.storeOrariNew(orari, app);
        // The calendar provider is registered before home starts, so it is in place when the
        // export queries it.
        CalendarioDispositivo calendario = CalendarioDispositivo.installa();
        ActivityHome home = T.ospite();
        assertTrue(Screens.waitFor(() -> T.mostrato("modifiche:\n\t- Analisi matematica I") != null, 10000));
        Fragment agenda = T.agenda(home);
        assertTrue(agenda instanceof FragmentAgendaOggi);
        List<String> lunedi = T.lezioni(agenda, 0);
        assertEquals(2, lunedi.size());
        // The pattern fixes the row layout: title | kind | date, then time | room, then site |
        // profile label.
        assertTrue(lunedi.get(0), lunedi.get(0).matches("Analisi matematica I \\| Lezione \\| \\d\\d \\w+ \\d{4}\n09:00-11:00 \\| Aula A\nPolo scientifico \\| Primo anno.*"));
        assertTrue(lunedi.get(1), lunedi.get(1).matches("(?s)Economia aziendale \\| .*11:00-13:00 \\| Aula Magna\nPalazzo dell'Economia \\| Economia .*"));
        List<String> sabato = T.lezioni(agenda, 5);
        assertEquals(1, sabato.size());
        assertTrue(sabato.get(0), sabato.get(0).matches("(?s)Economia aziendale .*09:00-12:00 \\| Aula 2\n.*"));
        // week picker: a day of next week
        Calendar giorno = Calendar.getInstance();
        giorno.add(Calendar.DATE, 7);
        T.settimana(home, giorno);
        int dow = giorno.get(Calendar.DAY_OF_WEEK);
        // Moves giorno back to its week's Monday. DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7
        // with MONDAY=2, so a Thursday (5) moves 2-5=-3 days. A Sunday moves -6 days, since weeks
        // here start on Monday.
        giorno.add(Calendar.DATE, dow == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dow);
        // Italian month names, matching the text the agenda shows.
        String data = new SimpleDateFormat("dd MMMM yyyy", Locale.ITALIAN).format(giorno.getTime());
        assertTrue(T.lezioni(agenda, 0).get(0).contains(data + "\n09:00-11:00"));
        String giovedi = T.lezioni(agenda, 3).toString();
        // In next week the Thursday list must contain a cancelled Programmazione lesson.
        assertTrue(giovedi, giovedi.contains("Programmazione | Lezione annullata"));
        // export: notifications refused, calendar refused, then granted
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS), T.permessi(home, false));
        shadowOf(home).clickMenuItem(R.id.action_export);
        // After the first export click the calendar write permission is involved; with it refused,
        // no event may be written.
        assertTrue(T.permessi(home, false).contains(Manifest.permission.WRITE_CALENDAR));
        assertEquals(0, calendario.eventi.size());
        shadowOf(home).clickMenuItem(R.id.action_export);
        // The second click, with the permission granted, leads to the confirmation dialog that
        // esporta accepts.
        assertTrue(T.permessi(home, true).contains(Manifest.permission.WRITE_CALENDAR));
        esporta();
        // Eight events are written for the week that the picker selected.
        assertEquals(8, calendario.eventi.size());
        // giorno is still next week's Monday, so adding five days gives its Saturday, whose 09:00
        // Economia aziendale lesson must be exported.
        giorno.add(Calendar.DATE, 5);
        String sab = new SimpleDateFormat("dd MMMM yyyy", Locale.ITALIAN).format(giorno.getTime()) + " 09:00 Economia aziendale";
        List<String> esportati = new ArrayList<>();
        for (ContentValues e : calendario.eventi)
            esportati.add(new SimpleDateFormat("dd MMMM yyyy HH:mm", Locale.ITALIAN).format(e.getAsLong("dtstart")) + " " + e.getAsString("title"));
        assertTrue(esportati.toString(), esportati.contains(sab));
        // a second export replaces the week's events
        shadowOf(home).clickMenuItem(R.id.action_export);
        esporta();
        // The count stays at eight after a second export, so the week's events are replaced rather
        // than added again.
        assertEquals(8, calendario.eventi.size());
    }

    /**
     * Accepts the export confirmation, checks the result dialog's text and dismisses it. The
     * result dialog is read only after the pause that follows the click.
     */
    static void esporta() {
        AlertDialog conferma = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Vuoi aggiungere al calendario del dispositivo gli eventi della settimana?", T.messaggio(conferma));
        conferma.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        T.attendi(200);
        Dialog fatto = ShadowDialog.getLatestDialog();
        assertEquals("Eventi aggiunti al calendario del dispositivo.", T.messaggio(fatto));
        fatto.dismiss();
    }
}
