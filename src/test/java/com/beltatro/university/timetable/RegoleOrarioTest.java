package com.beltatro.university.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.beltatro.university.R;
import com.beltatro.university.model.Docente;
import com.beltatro.university.views.DialogContact;

import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.model.Lezione;
import com.beltatro.university.model.OrarioNew;
import com.beltatro.university.model.State;
import com.beltatro.university.synchronization.ThreadDownloadTime;
import com.beltatro.university.synchronization.XmlManagerTimeTable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Rules the timetable jobs rest on: the timetable XML, the change report, the day filter, the profile upload body. */
@RunWith(RobolectricTestRunner.class)
public class RegoleOrarioTest {
    private static final SimpleDateFormat F = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);

    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Orario FacoltaCodice=\"SCI\">"
            + " <Insegnamento Codice=\"EC1\" Nome=\"Uno\" Crediti=\"6\" CodiceCombinato=\"C1\" Tipologia=\"MISTA\" Link=\"\">"
            + "  <Curriculum Codice=\"GEN\" LaureaCodice=\"L31\" LaureaNome=\"Informatica\" Nome=\"Generale\" LaureaTipo=\"T\" AnnoCorso=\"1\"/>"
            + "  <NoteOrario>Nota del corso</NoteOrario>"
            + "  <DocenteTitolare Nome=\"Mario\" Cognome=\"Rossi\" Mail1=\"m@ateneo\" Matricola=\"D1\"/>"
            + "  <DocenteAusiliario Nome=\"Luca\" Cognome=\"Ferrari\" Matricola=\"D2\"/>"
            + "  <Giorno Data=\"02-03-2026\" OraInizio=\"09:00\" OraFine=\"11:00\" Aula=\"Aula A\" AulaID=\"101\" Sede=\"Polo\" Titolo=\"\""
            + "   Tipo=\"Lezione\" Standard=\"1\" Annullato=\"1\" Notes=\"n1\" NoteSettimanali=\"n2\">"
            + "   <Utilizzatore Nome=\"Anna\" Cognome=\"Blu\"/> <Utilizzatore Nome=\"Carlo\" Cognome=\"Neri\"/> <Link url=\"http://x\" nome=\"Diretta\"/>"
            + "  </Giorno>"
            + "  <Giorno Data=\"03-03-2026\" OraInizio=\"\" OraFine=\"12:30\" Aula=\"\" AulaID=\"x\" Sede=\"\" Tipo=\"Lezione\" Standard=\"1\" Annullato=\"0\"/>"
            + " </Insegnamento>"
            + " <Insegnamento Codice=\"EC2\" Nome=\"Due\" NumeroAppelli=\"2\">"
            + "  <Giorno Data=\"04-03-2026\" OraInizio=\"14:00\" OraFine=\"16:00\" Aula=\"Aula B\" AulaID=\"102\" Sede=\"Polo\" Appello=\"1\" TipoEsame=\"Scritto\"/>"
            + " </Insegnamento>"
            + "</Orario>";

    @Test
    public void orarioXml() throws Exception {
        XmlManagerTimeTable.TimeTableParseData d = XmlManagerTimeTable.parseTimeTable(XML);
        assertEquals("SCI", d.facoltaId);
        assertEquals(2, d.insegnamenti.size());
        Insegnamento uno = d.insegnamenti.get(0);
        assertEquals("Nota del corso", uno.getNote());
        assertEquals("Mista", uno.getTipologia());
        assertTrue(uno.isCoursePeriod());
        assertEquals(2, uno.getDocenti().size());
        assertTrue(uno.getDocenti().get(0).isTitolare());
        assertFalse(uno.getDocenti().get(1).isTitolare());
        assertEquals("L31", uno.getAllCurriculum().get(0).getLaureaCodice());
        assertEquals(2, uno.getLezioni().size());

        Lezione prima = uno.getLezioni().get(0);
        assertEquals(F.parse("02-03-2026 09:00"), prima.getStartTime());
        assertEquals(F.parse("02-03-2026 11:00"), prima.getEndTime());
        assertEquals("Aula A", prima.getRoomName());
        assertEquals(101, prima.getRoom().getId());
        assertTrue(prima.isAnnullata());
        assertEquals("n1\nn2\n", prima.getNote_evento());
        assertEquals(2, prima.getUtilizzatori().size());
        assertEquals("Neri", prima.getUtilizzatori().get(1).getCognome());
        assertEquals("http://x", prima.getLink());
        assertEquals("Diretta", prima.getLinkNome());

        Lezione seconda = uno.getLezioni().get(1);
        assertEquals(F.parse("03-03-2026 00:00"), seconda.getStartTime());
        assertEquals(F.parse("03-03-2026 12:30"), seconda.getEndTime());
        assertEquals(-1, seconda.getRoom().getId());
        assertFalse(seconda.isAnnullata());
        assertNull(seconda.getNote_evento());
        assertEquals(0, seconda.getUtilizzatori().size());

        Insegnamento due = d.insegnamenti.get(1);
        assertTrue(due.isTestPeriod());
        assertEquals(1, due.getLezioni().size());
        assertEquals("Scritto", due.getLezioni().get(0).getTipoEsame());
        assertEquals("1", due.getLezioni().get(0).getNumeroAppello());
    }

    /** Two timetables downloaded at once (the start's refresh and the agenda's) each keep their own lessons. */
    @Test
    public void orariLettiInsieme() throws Exception {
        String altro = XML.replace("EC1", "EC9").replace("Nome=\"Uno\"", "Nome=\"Nove\"").replace("02-03-2026", "09-03-2026");
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            for (int giro = 0; giro < 200; giro++) {
                Future<XmlManagerTimeTable.TimeTableParseData> a = pool.submit(() -> XmlManagerTimeTable.parseTimeTable(XML));
                Future<XmlManagerTimeTable.TimeTableParseData> b = pool.submit(() -> XmlManagerTimeTable.parseTimeTable(altro));
                assertEquals(F.parse("02-03-2026 09:00"), a.get().insegnamenti.get(0).getLezioni().get(0).getStartTime());
                assertEquals(2, a.get().insegnamenti.get(0).getLezioni().size());
                assertEquals(F.parse("09-03-2026 09:00"), b.get().insegnamenti.get(0).getLezioni().get(0).getStartTime());
                assertEquals(2, b.get().insegnamenti.get(0).getLezioni().size());
            }
        } finally {
            pool.shutdown();
        }
    }

    @Test
    public void modificheDellOrario() throws Exception {
        ThreadDownloadTime t = new ThreadDownloadTime(RuntimeEnvironment.getApplication(), new Insegnamento());
        ArrayList<Lezione> prima = new ArrayList<>(Arrays.asList(lezione("02-03-2026 09:00", "11:00", "Aula A"), lezione("04-03-2026 14:00", "16:00", "Aula B")));
        ArrayList<Lezione> dopo = new ArrayList<>(Arrays.asList(lezione("02-03-2026 09:00", "11:00", "Aula A"), lezione("04-03-2026 14:00", "16:00", "Aula C")));
        assertEquals(Arrays.asList("Non c'è più la lezione del 04/03/2026 alle 14:00 in aula Aula B",
                "é stata aggiunta una lezione il 04/03/2026 alle 14:00 in aula Aula C"), t.Compare(prima, dopo));
        assertEquals(0, t.Compare(prima, new ArrayList<>(prima)).size());
        // the first download of a teaching reports nothing
        assertEquals(0, t.Compare(new ArrayList<>(), dopo).size());
    }

    @Test
    public void lezioniDelGiorno() throws Exception {
        Insegnamento ins = new Insegnamento();
        ins.addLezione(lezione("02-03-2026 09:30", "11:00", "Aula A"));
        ins.addLezione(lezione("02-03-2026 18:00", "19:00", "Aula A"));
        ins.addLezione(lezione("03-03-2026 00:00", "01:00", "Aula A"));
        ins.addLezione(new Lezione());
        assertEquals(2, ins.getLezioniGiorno(F.parse("02-03-2026 23:59")).size());
        assertEquals(1, ins.getLezioniGiorno(F.parse("03-03-2026 12:00")).size());
        Lezione l = ins.getLezioni().get(0);
        assertEquals(9 * 60 + 30 - 1, l.getMinuteStart());
        assertEquals(90, l.getMinuteLength());
    }

    /** The profile list sent to the push server: only teachings with an app code and a faculty. */
    @Test
    public void profiliInviati() throws Exception {
        OrarioNew o = new OrarioNew();
        o.setAnnoAccademico("2026/2027");
        o.setCds_codice("L31-INF");
        o.setPd_id("1");
        o.addInsegnamentoOrario(insegnamento("EC101", "SCI", "1"));
        o.addInsegnamentoOrario(insegnamento(null, "SCI", "1"));
        o.addInsegnamentoOrario(insegnamento("EC102", "0", "1"));
        State s = new State();
        s.setOrariSalvati(new ArrayList<>(Arrays.asList(o)));
        JSONArray profili = s.getNotificationsProfile();
        assertEquals(1, profili.length());
        JSONObject p = profili.getJSONObject(0);
        assertEquals("EC101", p.getString("insegnamento"));
        assertEquals("L31-INF", p.getString("corso_di_laurea"));
        assertEquals("2026/2027", p.getString("anno_accademico"));
        assertEquals("SCI", p.getString("facolta"));
        assertEquals("1", p.getString("anno_corso"));
        assertEquals("1", p.getString("periodo_didattico"));
    }

    /** The teacher's contacts when there is no directory: only the ones the teacher has. */
    @Test
    public void contattiDelDocente() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Docente d = new Docente();
        d.setMail1("mario.rossi@ateneo.example");
        d.setTelefonoFisso("011 5550101");
        android.app.AlertDialog dialog = new DialogContact(a).createDialog(d);
        dialog.show();
        assertEquals("Scegli come contattare il docente", T.messaggio(dialog));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.mail1).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.mail2).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.mobile).getVisibility());
        dialog.findViewById(R.id.phone).performClick();
        Intent tel = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, tel.getAction());
        assertTrue(tel.getData().toString().contains("5550101"));
        android.app.AlertDialog nessuno = new DialogContact(a).createDialog(new Docente());
        nessuno.show();
        assertEquals("Nessun contatto disponibile per questo docente", T.messaggio(nessuno));
    }

    private static Insegnamento insegnamento(String app, String facolta, String anno) {
        Insegnamento i = new Insegnamento();
        i.setCodice_app(app);
        i.facolta = facolta;
        i.anno = anno;
        return i;
    }

    private static Lezione lezione(String inizio, String fine, String aula) throws Exception {
        Lezione l = new Lezione();
        Date d = F.parse(inizio);
        l.setStartTime(d);
        l.setEndTime(F.parse(inizio.substring(0, 11) + fine));
        l.setRoom(aula, 1);
        return l;
    }
}
