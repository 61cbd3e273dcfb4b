/*
 * Checks, under Robolectric, three timetable jobs: parsing the timetable XML into teachings and
 * lessons, building the JSON notification profiles from the timetables saved in a State, and the
 * contact dialog that DialogContact builds for a teacher. Each test builds its own input, so the
 * tests share only the constant XML and the formatter F and need no order between them. Expected
 * values are joined into one space-separated string, so a single assertEquals shows every
 * mismatching field at once.
 */
package com.beltatro.university.timetable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.beltatro.university.R;
import com.beltatro.university.model.*;
import com.beltatro.university.synchronization.XmlManagerTimeTable;
import com.beltatro.university.views.DialogContact;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;

/** Rules of the timetable jobs: the timetable XML, the profile upload body, the teacher's contacts. */
@RunWith(RobolectricTestRunner.class)
public class RegoleOrarioTest {
    /**
     * Used to print parsed start times and, in orariLettiInsieme, to parse the expected ones;
     * Locale.US fixes the digits whatever the JVM default. It is one shared SimpleDateFormat, and
     * it is only used on the test thread, never inside the pool tasks.
     */
    private static final SimpleDateFormat F = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
    /**
     * Two teachings. The first has a note, a mixed type, a lead and an auxiliary teacher, and two
     * days; its second day has an empty start time, an empty room and a room id that is not a
     * number. The second teaching has exam sittings and a single day marked as sitting 1.
     */
    private static final String XML = "<Orario FacoltaCodice='SCI'> <Insegnamento Codice='EC1' Nome='Uno' Tipologia='MISTA'>"
            + " <NoteOrario>Nota del corso</NoteOrario> <DocenteTitolare Nome='Mario' Cognome='Rossi'/> <DocenteAusiliario Nome='Luca' Cognome='Ferrari'/>"
            + " <Giorno Data='02-03-2026' OraInizio='09:00' OraFine='11:00' Aula='Aula A' AulaID='101' Annullato='1' Notes='n1' NoteSettimanali='n2'>"
            + "  <Utilizzatore Nome='Anna' Cognome='Blu'/> <Utilizzatore Nome='Carlo' Cognome='Neri'/> <Link url='http://x' nome='Diretta'/> </Giorno>"
            + " <Giorno Data='03-03-2026' OraInizio='' OraFine='12:30' Aula='' AulaID='x' Annullato='0'/> </Insegnamento>"
            + " <Insegnamento Codice='EC2' Nome='Due' NumeroAppelli='2'>"
            + " <Giorno Data='04-03-2026' OraInizio='14:00' OraFine='16:00' Aula='Aula B' AulaID='102' Appello='1' TipoEsame='Scritto'/> </Insegnamento></Orario>";

    @Test
    public void orarioXml() throws Exception {
        XmlManagerTimeTable.TimeTableParseData d = XmlManagerTimeTable.parseTimeTable(XML);
        Insegnamento uno = d.insegnamenti.get(0);
        // Expected tokens in order: the faculty attribute, the course note text, the Tipologia
        // value as getTipologia returns it (MISTA comes back as Mista), true for the lead teacher,
        // false for the auxiliary one, and two lessons.
        assertEquals("SCI Nota del corso Mista true false 2", d.facoltaId + " " + uno.getNote() + " " + uno.getTipologia() + " "
                + uno.getDocenti().get(0).isTitolare() + " " + uno.getDocenti().get(1).isTitolare() + " " + uno.getLezioni().size());
        Lezione l = uno.getLezioni().get(0);
        // Start and end combine the day's date with OraInizio and OraFine; 101 comes from AulaID;
        // Annullato='1' reads as cancelled. The event note joins Notes and NoteSettimanali, each
        // followed by a newline. Then come two users, the second one's surname, and the link's url
        // and name.
        assertEquals("02-03-2026 09:00-11:00 101 true n1\nn2\n 2 Neri http://x Diretta", F.format(l.getStartTime()) + "-" + l.getEndTimeString(Locale.US)
                + " " + l.getRoom().getId() + " " + l.isAnnullata() + " " + l.getNote_evento() + " " + l.getUtilizzatori().size() + " "
                + l.getUtilizzatori().get(1).getCognome() + " " + l.getLink() + " " + l.getLinkNome());
        l = uno.getLezioni().get(1); // empty start, bad room id, nothing else
        // An empty OraInizio gives midnight of that date (00:00) and a non-numeric AulaID gives
        // room id -1. Annullato='0' is not cancelled, and with no Notes attributes the note is
        // null rather than empty.
        assertEquals("03-03-2026 00:00-12:30 -1 false null 0", F.format(l.getStartTime()) + "-" + l.getEndTimeString(Locale.US)
                + " " + l.getRoom().getId() + " " + l.isAnnullata() + " " + l.getNote_evento() + " " + l.getUtilizzatori().size());
        Insegnamento due = d.insegnamenti.get(1);
        // The second teaching, which carries NumeroAppelli, must count as an exam period.
        assertTrue(due.isTestPeriod());
        // TipoEsame and Appello on its day become the lesson's exam type and sitting number.
        assertEquals("Scritto 1", due.getLezioni().get(0).getTipoEsame() + " " + due.getLezioni().get(0).getNumeroAppello());
    }

    /** A day without start and end time attributes is read like an empty one, and the rest of the timetable is kept. */
    @Test
    public void giornoSenzaOrari() throws Exception {
        // Removing both attributes leaves the first teaching's second day with neither OraInizio
        // nor OraFine.
        XmlManagerTimeTable.TimeTableParseData d = XmlManagerTimeTable.parseTimeTable(XML.replace("OraInizio='' OraFine='12:30' ", ""));
        // Expected: the same midnight start as with an empty attribute, still two lessons in the
        // first teaching and one in the second, so parsing went on past that day.
        assertEquals("03-03-2026 00:00 2 1", F.format(d.insegnamenti.get(0).getLezioni().get(1).getStartTime()) + " "
                + d.insegnamenti.get(0).getLezioni().size() + " " + d.insegnamenti.get(1).getLezioni().size());
    }

    /** Timetables read at once (start and agenda refresh) keep their own lessons. */
    @Test
    public void orariLettiInsieme() throws Exception {
        // Differs only in the first lesson's date, so each result can be told apart by its first
        // start.
        String altro = XML.replace("02-03-2026", "09-03-2026");
        // Two threads let both parses run at the same time; 200 rounds give any state shared
        // between parses many chances to mix one document's lessons into the other.
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            for (int giro = 0; giro < 200; giro++) {
                Future<XmlManagerTimeTable.TimeTableParseData> a = pool.submit(() -> XmlManagerTimeTable.parseTimeTable(XML));
                Future<XmlManagerTimeTable.TimeTableParseData> b = pool.submit(() -> XmlManagerTimeTable.parseTimeTable(altro));
                // Each future must hold its own document's start time and lesson counts; a mix-up
                // between the concurrent parses shows here as a wrong date, a wrong size or an
                // exception from get.
                assertEquals(F.parse("02-03-2026 09:00"), a.get().insegnamenti.get(0).getLezioni().get(0).getStartTime());
                assertEquals(F.parse("09-03-2026 09:00"), b.get().insegnamenti.get(0).getLezioni().get(0).getStartTime());
                assertEquals(2, a.get().insegnamenti.get(0).getLezioni().size());
                assertEquals(1, b.get().insegnamenti.get(1).getLezioni().size());
            }
        } finally {
            // In finally, so the pool's threads are released even when an assertion fails
            // mid-loop.
            pool.shutdown();
        }
    }

    /** Profiles sent to the push server: teachings with an app code and a faculty. */
    @Test
    public void profiliInviati() throws Exception {
        // One saved timetable with three teachings: a valid one, one with no app code, and one
        // whose faculty is the string 0. Only the first is expected among the profiles.
        OrarioNew o = new OrarioNew();
        o.setAnnoAccademico("2026/2027");
        o.setCds_codice("L31-INF");
        o.setPd_id("1");
        o.addInsegnamentoOrario(insegnamento("EC101", "SCI"));
        o.addInsegnamentoOrario(insegnamento(null, "SCI"));
        o.addInsegnamentoOrario(insegnamento("EC102", "0"));
        // getNotificationsProfile reads the timetables set on this State, so setOrariSalvati has
        // to come first.
        State s = new State();
        s.setOrariSalvati(new ArrayList<>(Arrays.asList(o)));
        JSONArray profili = s.getNotificationsProfile();
        assertEquals(1, profili.length());
        JSONObject p = profili.getJSONObject(0);
        // Teaching code, faculty and course year come from the teaching; course code, academic
        // year and period come from the timetable. So the two 1s are the teaching's anno and the
        // timetable's Pd_id.
        assertEquals("EC101 L31-INF 2026/2027 SCI 1 1", p.getString("insegnamento") + " " + p.getString("corso_di_laurea") + " "
                + p.getString("anno_accademico") + " " + p.getString("facolta") + " " + p.getString("anno_corso") + " " + p.getString("periodo_didattico"));
    }

    /** The teacher's contacts without a directory: only those the teacher has. */
    @Test
    public void contattiDelDocente() {
        // A real activity is needed: the dialog is built on its context, and the phone tap starts
        // an activity that shadowOf(a) records.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Docente d = new Docente();
        d.setMail1("mario.rossi@ateneo.example");
        d.setTelefonoFisso("011 5550101");
        // The teacher has only a first mail and a landline.
        AlertDialog dialog = new DialogContact(a).createDialog(d);
        dialog.show();
        assertEquals("Scegli come contattare il docente", T.messaggio(dialog));
        // The bitwise AND equals GONE (8) only when both views are GONE; VISIBLE is 0 and
        // INVISIBLE is 4, so either one would clear that bit.
        assertEquals(View.GONE, dialog.findViewById(R.id.mail2).getVisibility() & dialog.findViewById(R.id.mobile).getVisibility());
        dialog.findViewById(R.id.phone).performClick();
        // The data is tel: followed by a space and the stored number as it is.
        assertEquals(Intent.ACTION_DIAL + " tel: 011 5550101", shadowOf(a).peekNextStartedActivity().getAction() + " " + shadowOf(a).peekNextStartedActivity().getData());
        // A teacher with no contact at all gets a different message instead of the choice.
        AlertDialog nessuno = new DialogContact(a).createDialog(new Docente());
        nessuno.show();
        assertEquals("Nessun contatto disponibile per questo docente", T.messaggio(nessuno));
    }

    /**
     * Builds a teaching for profiliInviati: the app code and faculty vary, the course year is
     * always 1, and the faculty field is set directly.
     */
    private static Insegnamento insegnamento(String app, String facolta) {
        Insegnamento i = new Insegnamento();
        i.setCodice_app(app);
        i.facolta = facolta;
        i.anno = "1";
        return i;
    }
}
