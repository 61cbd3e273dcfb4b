package com.beltatro.university.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.Adapter.MyLecturesRecyclerViewAdapter;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityDettaglioLezione;
import com.beltatro.university.activity.ActivityGestioneProfili;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.activity.ActivityListLezioniDocente;
import com.beltatro.university.activity.ActivityListaAule;
import com.beltatro.university.activity.ActivityRubrica;
import com.beltatro.university.activity.ActivitySceltaInsegnamentoEasyLesson;
import com.beltatro.university.model.Docente;
import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.model.InsegnamentoLezione;
import com.beltatro.university.model.Lezione;
import com.beltatro.university.model.OrarioNew;
import com.beltatro.university.model.State;
import com.beltatro.university.store.Store;
import com.beltatro.university.synchronization.ThreadDownloadUni;
import com.beltatro.university.synchronization.XmlManagerTimeTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The timetable and lesson-detail mends of issue 10 that the job tests do not reach. */
@RunWith(RobolectricTestRunner.class)
public class RiparazioniOrarioTest {

    /** FragmentAgendaOggi: the export of a chosen week reaches its Sunday and its Saturday evening. */
    @Test
    public void esportazioneFinoADomenica() throws Exception {
        Calendar lunedi = Calendar.getInstance();
        lunedi.add(Calendar.DATE, 7);
        Calendar giorno = (Calendar) lunedi.clone();
        int dow = lunedi.get(Calendar.DAY_OF_WEEK);
        lunedi.add(Calendar.DATE, dow == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dow);
        SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Calendar sab = (Calendar) lunedi.clone();
        sab.add(Calendar.DATE, 5);
        Calendar dom = (Calendar) lunedi.clone();
        dom.add(Calendar.DATE, 6);
        // a weekend course kept as saved (it has no timetable file to refresh from)
        Insegnamento corso = XmlManagerTimeTable.parseTimeTable("<Orario><Insegnamento Codice='W1' Nome='Corso del fine settimana'>"
                + "<Giorno Data='" + f.format(sab.getTime()) + "' OraInizio='21:00' OraFine='23:00' Aula='Aula A' AulaID='101' Sede='Polo scientifico'/>"
                + "<Giorno Data='" + f.format(dom.getTime()) + "' OraInizio='10:00' OraFine='12:00' Aula='Aula A' AulaID='101' Sede='Polo scientifico'/>"
                + "</Insegnamento></Orario>").insegnamenti.get(0);
        corso.setShow(true);
        OrarioNew o = new OrarioNew();
        o.setEtichetta("Weekend");
        o.addInsegnamentoOrario(corso);
        Store.storeOrariNew(new ArrayList<>(Arrays.asList(o)), RuntimeEnvironment.getApplication());
        CalendarioDispositivo calendario = CalendarioDispositivo.installa();

        ActivityHome home = T.ospite();
        T.drawer(home, R.id.button_didattica);
        T.permessi(home, false);
        shadowOf(home).clickMenuItem(R.id.action_calendar);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        CalendarView cv = T.trova(picker.getWindow().getDecorView(), CalendarView.class);
        CalendarView.OnDateChangeListener tap = ReflectionHelpers.getField(ReflectionHelpers.getField(cv, "mDelegate"), "mOnDateChangeListener");
        tap.onSelectedDayChange(cv, giorno.get(Calendar.YEAR), giorno.get(Calendar.MONTH), giorno.get(Calendar.DAY_OF_MONTH));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(home).clickMenuItem(R.id.action_export);
        T.permessi(home, true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> false, 200);
        assertEquals(2, calendario.eventi.size());
        for (ContentValues e : calendario.eventi) assertEquals("Corso del fine settimana", e.getAsString("title"));
    }

    /** ActivityGestioneProfili: after a modify, a new profile is saved with its confirmation again. */
    @Test
    public void nuovoProfiloDopoUnaModifica() throws Exception {
        T.profilo("Primo anno", "10", "Informatica", "101");
        ActivityHome home = T.ospite();
        ActivityGestioneProfili gestione = T.apri(ActivityGestioneProfili.class, new Intent(home, ActivityGestioneProfili.class));
        RecyclerView lista = gestione.findViewById(R.id.my_recycler_view);
        lista.measure(1080, 2000);
        lista.layout(0, 0, 1080, 2000);
        lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.modifica).performClick();
        T.lascia(T.next(gestione, ActivitySceltaInsegnamentoEasyLesson.class)); // back, nothing changed
        T.riprendi(gestione);

        Intent nuovo = new Intent(gestione, ActivitySceltaInsegnamentoEasyLesson.class).putExtra("Page", 1)
                .putExtra("CorsoLaurea", "20").putExtra("PeriodoDidattico", "1").putExtra("Etichetta", "Economia")
                .putExtra("NomeCorsoLaurea", "Economia aziendale").putExtra("NomePeriodoDidattico", "Primo semestre")
                .putStringArrayListExtra("Insegnamenti", new ArrayList<>());
        ActivitySceltaInsegnamentoEasyLesson scelta = T.apri(ActivitySceltaInsegnamentoEasyLesson.class, nuovo);
        View root = scelta.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> T.texts(root).contains("Economia aziendale"), 5000));
        GestioneProfiliTest.spunta(root, "Economia aziendale").performClick();
        shadowOf(scelta).clickMenuItem(R.id.action_salva);
        assertTrue(Screens.waitFor(() -> T.mostrato("Il profilo è stato salvato.") != null, 10000));
        assertEquals(2, Store.loadOrariNew(scelta).size());
    }

    /**
     * ActivityDettaglioLezione: a teacher the directory lacks opens it at the tapped teacher's
     * initial; a site with no map opens its room list (ActivityListaAule from Common.sede).
     */
    @Test
    public void docenteNonTrovatoESedeSenzaMappa() throws Exception {
        Insegnamento ins = T.profilo("Primo anno", "10", "Informatica", "101").getInsegnamentiDaMostrare().get(0);
        Docente verdi = new Docente();
        verdi.setNome("Carla");
        verdi.setCognome("Verdi");
        verdi.setmatricola("X999");
        ins.getDocenti().add(0, verdi);
        Lezione studio = new Lezione();
        studio.setStartTime(ins.getLezioni().get(0).getStartTime());
        studio.setEndTime(ins.getLezioni().get(0).getEndTime());
        studio.setRoom("Sala lettura H24", 201);
        studio.setSede("Biblioteca centrale");
        ActivityHome home = T.ospite();
        Common.insegnamento = ins;
        Common.lezione = studio;
        ActivityDettaglioLezione dettaglio = T.apri(ActivityDettaglioLezione.class, new Intent(home, ActivityDettaglioLezione.class));

        ((LinearLayout) dettaglio.findViewById(R.id.layout)).getChildAt(0).performClick();
        assertTrue(Screens.waitFor(() -> shadowOf(dettaglio).peekNextStartedActivity() != null, 5000));
        assertEquals("Docente non trovato", ShadowToast.getTextOfLatestToast());
        Intent rubrica = shadowOf(dettaglio).getNextStartedActivity();
        assertEquals(ActivityRubrica.class.getName(), rubrica.getComponent().getClassName());
        assertEquals('v', rubrica.getSerializableExtra("Iniziale"));

        ((View) dettaglio.findViewById(R.id.text_sede).getParent()).performClick();
        assertTrue(Screens.waitFor(() -> shadowOf(dettaglio).peekNextStartedActivity() != null, 5000));
        ActivityListaAule aule = T.next(dettaglio, ActivityListaAule.class);
        String righe = T.righe(aule.findViewById(R.id.my_recycler_view)).toString();
        assertTrue(righe, righe.contains("Sala lettura H24") && righe.contains("Sala consultazione"));
        T.lascia(dettaglio);
    }

    /** ActivityListLezioniDocente: a tapped lesson opens with its own teaching. */
    @Test
    public void lezioneDallElencoConIlSuoInsegnamento() throws Exception {
        Screens.freshProcess();
        Insegnamento prog = T.profilo("Primo anno", "10", "Informatica", "102").getInsegnamentiDaMostrare().get(0);
        Common.insegnamento = new Insegnamento(); // left by an earlier screen
        Application app = RuntimeEnvironment.getApplication();
        ActivityListLezioniDocente elenco = T.apri(ActivityListLezioniDocente.class, new Intent(app, ActivityListLezioniDocente.class)
                .putExtra("Insegnamento", prog).putExtra("Docente", "Prof. Bianchi Giulia"));
        ListView lista = elenco.findViewById(R.id.listView_lezioni);
        lista.getAdapter().getView(1, null, lista);
        lista.performItemClick(null, 1, 1);
        ActivityDettaglioLezione dettaglio = T.next(elenco, ActivityDettaglioLezione.class);
        assertEquals("Programmazione", ((TextView) dettaglio.findViewById(R.id.textView_bar)).getText().toString());
        assertEquals("14:00 - 16:00", ((TextView) dettaglio.findViewById(R.id.text_ora)).getText().toString());
    }

    /** MyLecturesRecyclerViewAdapter: a card recycled from a cancelled lesson loses the red type. */
    @Test
    public void cartaRiciclataNonRestaRossa() throws Exception {
        Insegnamento prog = T.profilo("Primo anno", "10", "Informatica", "102").getInsegnamentiDaMostrare().get(0);
        Lezione annullata = null, normale = null;
        for (Lezione l : prog.getLezioni()) if (l.isAnnullata()) annullata = l; else normale = l;
        List<InsegnamentoLezione> righe = Arrays.asList(new InsegnamentoLezione(annullata, prog), new InsegnamentoLezione(normale, prog));
        ContextThemeWrapper ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        MyLecturesRecyclerViewAdapter adapter = new MyLecturesRecyclerViewAdapter(righe, ctx, false);
        RecyclerView parent = new RecyclerView(ctx);
        parent.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(ctx));
        MyLecturesRecyclerViewAdapter.ViewHolder h = adapter.createViewHolder(parent, 0);
        int colore = h.tipologia.getCurrentTextColor();
        adapter.bindViewHolder(h, 0);
        assertEquals("Lezione annullata", h.tipologia.getText().toString());
        assertEquals(Color.RED, h.tipologia.getCurrentTextColor());
        adapter.bindViewHolder(h, 1);
        assertEquals("Lezione", h.tipologia.getText().toString());
        assertNotEquals(Color.RED, h.tipologia.getCurrentTextColor());
        assertEquals(colore, h.tipologia.getCurrentTextColor());
    }

    /** ThreadDownloadUni: the configuration asked with the student's number is the one read. */
    @Test
    public void configurazioneChiestaUnaVolta() throws Exception {
        Screens.freshProcess();
        com.beltatro.university.StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("Matricola", "100001").commit();
        Common.state = new State();
        List<String> chieste = new ArrayList<>();
        String url = app.getString(R.string.main_url);
        boolean ok = new ThreadDownloadUni(app, url) {
            @Override
            protected String downloadXml(String u) {
                chieste.add(u);
                return super.downloadXml(u);
            }
        }.execute();
        assertTrue(ok);
        assertEquals(Arrays.asList(url + "?matricola=100001"), chieste);
        assertEquals("Università degli Studi di Borgoverde", Common.state.getUniversity().getName());
    }
}
