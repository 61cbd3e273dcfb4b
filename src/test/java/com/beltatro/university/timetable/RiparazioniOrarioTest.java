/*
 * Robolectric tests that drive whole screens through the shared steps in T: agenda export to the
 * device calendar, saving a new profile after a modify, the lesson detail and a teacher's lesson
 * list, the lesson card adapter, and the university configuration download. Several tests write
 * the stored timetables through Store and the static fields of Common before the screen that reads
 * them opens. The stub server started through StubServer answers the timetable and configuration
 * downloads, and two tests begin from Screens.freshProcess.
 */
package com.beltatro.university.timetable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.Adapter.MyLecturesRecyclerViewAdapter;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.*;
import com.beltatro.university.model.*;
import com.beltatro.university.store.Store;
import com.beltatro.university.synchronization.ThreadDownloadUni;
import com.beltatro.university.synchronization.XmlManagerTimeTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.*;

/** The timetable and lesson-detail repairs that the other tests do not reach. */
@RunWith(RobolectricTestRunner.class)
public class RiparazioniOrarioTest {

    /** Agenda: the export of a week reaches its Saturday evening and Sunday. */
    @Test
    public void esportazioneFinoADomenica() throws Exception {
        // The chosen day is a week ahead, so the picked week lies in the future.
        Calendar giorno = Calendar.getInstance();
        giorno.add(Calendar.DATE, 7);
        Calendar sab = (Calendar) giorno.clone();
        int dow = giorno.get(Calendar.DAY_OF_WEEK);
        // Moves to that week's Saturday. Calendar counts Sunday as 1 and Saturday as 7, so a
        // Wednesday (4) moves forward 3 days, while a Sunday moves back 1, as the last day of the
        // week that began on Monday.
        sab.add(Calendar.DATE, dow == Calendar.SUNDAY ? -1 : Calendar.SATURDAY - dow);
        SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // g6 is that Saturday; the following add turns sab into the Sunday after it.
        String g6 = f.format(sab.getTime());
        sab.add(Calendar.DATE, 1);
        // kept as saved: no timetable file to refresh from
        Insegnamento corso = XmlManagerTimeTable.parseTimeTable("<Orario><Insegnamento Codice='W1' Nome='Fine settimana'>"
                + "<Giorno Data='" + g6 + "' OraInizio='21:00' OraFine='23:00' Aula='Aula A'/>"
                + "<Giorno Data='" + f.format(sab.getTime()) + "' OraInizio='10:00' OraFine='12:00' Aula='Aula A'/>"
                + "</Insegnamento></Orario>").insegnamenti.get(0);
        // Marked as shown so the agenda lists this teaching.
        corso.setShow(true);
        OrarioNew o = new OrarioNew();
        o.addInsegnamentoOrario(corso);
        // Saved before the home opens, so the agenda loads this timetable.
        Store.storeOrariNew(new ArrayList<>(Arrays.asList(o)), RuntimeEnvironment.getApplication());
        // The device calendar used by the test; its eventi collects what the export writes.
        CalendarioDispositivo calendario = CalendarioDispositivo.installa();
        ActivityHome home = T.ospite();
        T.agenda(home);
        // Permission requests raised so far are denied; the export tapped next asks again, and
        // that request is granted.
        T.permessi(home, false);
        T.settimana(home, giorno);
        shadowOf(home).clickMenuItem(R.id.action_export);
        T.permessi(home, true);
        AgendaTest.esporta();
        // Both the Saturday 21:00 lesson and the Sunday lesson must reach the calendar: two
        // events.
        assertEquals(2, calendario.eventi.size());
    }

    /** After a modify, a new profile is saved with its confirmation. */
    @Test
    public void nuovoProfiloDopoUnaModifica() throws Exception {
        // A stored profile for the profile screen to list and modify.
        T.profilo("Primo anno", "10", "Informatica", "101");
        ActivityHome home = T.ospite();
        ActivityGestioneProfili gestione = T.apri(ActivityGestioneProfili.class, new Intent(home, ActivityGestioneProfili.class));
        // Taps the modify button in the first profile row.
        T.tocca(gestione.findViewById(R.id.my_recycler_view), 0, R.id.modifica);
        T.lascia(T.next(gestione, ActivitySceltaInsegnamentoEasyLesson.class)); // back, nothing changed
        // Resumes the profile screen as though the choice screen above it had closed.
        T.riprendi(gestione);
        // as the course choice sends it for a new profile
        Intent nuovo = new Intent(gestione, ActivitySceltaInsegnamentoEasyLesson.class).putExtra("Page", 1)
                .putExtra("CorsoLaurea", "20").putExtra("PeriodoDidattico", "1").putExtra("Etichetta", "Economia")
                .putExtra("NomeCorsoLaurea", "Economia aziendale").putExtra("NomePeriodoDidattico", "Primo semestre")
                .putStringArrayListExtra("Insegnamenti", new ArrayList<>());
        // Opened directly with the extras above, in place of the course choice screens.
        ActivitySceltaInsegnamentoEasyLesson scelta = T.apri(ActivitySceltaInsegnamentoEasyLesson.class, nuovo);
        View root = scelta.getWindow().getDecorView();
        // The teaching list fills in asynchronously, so this waits up to 5 seconds for the name to
        // appear.
        assertTrue(Screens.waitFor(() -> T.texts(root).contains("Economia aziendale"), 5000));
        T.spunta(root, "Economia aziendale").performClick();
        shadowOf(scelta).clickMenuItem(R.id.action_salva);
        // Saving confirms with this message; the store then holds the first profile and the new
        // one, two in all.
        assertTrue(Screens.waitFor(() -> T.mostrato("Il profilo è stato salvato.") != null, 10000));
        assertEquals(2, Store.loadOrariNew(scelta).size());
    }

    /** Lesson detail: a teacher not in the directory opens it at the tapped one's initial. */
    @Test
    public void docenteNonTrovato() throws Exception {
        // The first shown teaching of a stored profile, with its downloaded lessons.
        Insegnamento ins = T.profilo("Primo anno", "10", "Informatica", "101").getInsegnamentiDaMostrare().get(0);
        Docente verdi = new Docente();
        verdi.setCognome("Verdi");
        verdi.setmatricola("X999");
        // A teacher with a surname and a number, put first so the detail's first child row is this
        // teacher.
        ins.getDocenti().add(0, verdi);
        ActivityHome home = T.ospite();
        // The detail screen reads the teaching and the lesson from Common's static fields, so both
        // are set before it opens.
        Common.insegnamento = ins;
        Common.lezione = ins.getLezioni().get(0);
        ActivityDettaglioLezione dettaglio = T.apri(ActivityDettaglioLezione.class, new Intent(home, ActivityDettaglioLezione.class));
        ((LinearLayout) dettaglio.findViewById(R.id.layout)).getChildAt(0).performClick();
        // Waits for the detail to ask for an app screen; system intents are skipped.
        assertTrue(Screens.waitFor(() -> T.avviata(dettaglio) != null, 5000));
        assertEquals("Docente non trovato", ShadowToast.getTextOfLatestToast());
        Intent rubrica = shadowOf(dettaglio).getNextStartedActivity();
        assertEquals(ActivityRubrica.class.getName(), rubrica.getComponent().getClassName());
        // The directory opens at the lower-case first letter of the tapped teacher's surname, here
        // v.
        assertEquals('v', rubrica.getSerializableExtra("Iniziale"));
    }

    /** A teacher's lesson list opens a lesson with its own teaching. */
    @Test
    public void lezioneDallElencoConIlSuoInsegnamento() throws Exception {
        Screens.freshProcess();
        Insegnamento prog = T.profilo("Primo anno", "10", "Informatica", "102").getInsegnamentiDaMostrare().get(0);
        Common.insegnamento = new Insegnamento(); // left by an earlier screen
        // The list gets the teaching and the teacher's label as extras; the detail it opens must
        // show this teaching, not the stale static one.
        ActivityListLezioniDocente elenco = T.apri(ActivityListLezioniDocente.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityListLezioniDocente.class).putExtra("Insegnamento", prog).putExtra("Docente", "Prof. Bianchi Giulia"));
        ListView lista = elenco.findViewById(R.id.listView_lezioni);
        // Builds row 1's view once, as displaying it would, before the click on position 1.
        lista.getAdapter().getView(1, null, lista);
        lista.performItemClick(null, 1, 1);
        ActivityDettaglioLezione dettaglio = T.next(elenco, ActivityDettaglioLezione.class);
        // The bar shows the teaching's name and the time row shows the lesson's hours.
        assertEquals("Programmazione 14:00 - 16:00", T.testo(dettaglio, R.id.textView_bar) + " " + T.testo(dettaglio, R.id.text_ora));
    }

    /** A lesson card recycled from a cancelled one is not red. */
    @Test
    public void cartaRiciclataNonRestaRossa() throws Exception {
        // Teaching 102's downloaded lessons include both a cancelled and a normal one; the loop
        // keeps the last of each.
        Insegnamento prog = T.profilo("Primo anno", "10", "Informatica", "102").getInsegnamentiDaMostrare().get(0);
        Lezione annullata = null, normale = null;
        for (Lezione l : prog.getLezioni()) if (l.isAnnullata()) annullata = l; else normale = l;
        // The themed context gives the card its normal text colour.
        ContextThemeWrapper ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        MyLecturesRecyclerViewAdapter adapter = new MyLecturesRecyclerViewAdapter(
                Arrays.asList(new InsegnamentoLezione(annullata, prog), new InsegnamentoLezione(normale, prog)), ctx, false);
        RecyclerView parent = new RecyclerView(ctx);
        parent.setLayoutManager(new LinearLayoutManager(ctx));
        // One holder, created once, is bound first to the cancelled lesson and then to the normal
        // one, as a recycled card would be.
        MyLecturesRecyclerViewAdapter.ViewHolder h = adapter.createViewHolder(parent, 0);
        // The colour before any bind is the one a normal card must return to.
        int colore = h.tipologia.getCurrentTextColor();
        adapter.bindViewHolder(h, 0);
        assertEquals("Lezione annullata " + Color.RED, h.tipologia.getText() + " " + h.tipologia.getCurrentTextColor());
        adapter.bindViewHolder(h, 1);
        assertEquals("Lezione " + colore, h.tipologia.getText() + " " + h.tipologia.getCurrentTextColor());
    }

    /** The university configuration asked with the student's number is the one read. */
    @Test
    public void configurazioneChiestaUnaVolta() throws Exception {
        Screens.freshProcess();
        com.beltatro.university.StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // A stored student number, which the download must send as the matricola query parameter.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("Matricola", "100001").commit();
        // A fresh State, so the university read afterwards can only come from this download.
        Common.state = new State();
        List<String> chieste = new ArrayList<>();
        String url = app.getString(R.string.main_url);
        // The subclass records each URL passed to downloadXml and still downloads through the
        // inherited method; execute must report success.
        assertTrue(new ThreadDownloadUni(app, url) {
            @Override
            protected String downloadXml(String u) {
                chieste.add(u);
                return super.downloadXml(u);
            }
        }.execute());
        // Exactly one request, with the number appended as ?matricola=.
        assertEquals(Arrays.asList(url + "?matricola=100001"), chieste);
        // The name parsed from the configuration response ends up in Common.state.
        assertEquals("Università degli Studi di Borgoverde", Common.state.getUniversity().getName());
    }
}
