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

/** Rules the timetable jobs rest on: the timetable XML, the profile upload body, the teacher's contacts. */
@RunWith(RobolectricTestRunner.class)
public class RegoleOrarioTest {
    private static final SimpleDateFormat F = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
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
        assertEquals("SCI", d.facoltaId);
        Insegnamento uno = d.insegnamenti.get(0);
        assertEquals("Nota del corso", uno.getNote());
        assertEquals("Mista", uno.getTipologia());
        assertTrue(uno.getDocenti().get(0).isTitolare());
        assertFalse(uno.getDocenti().get(1).isTitolare());
        assertEquals(2, uno.getLezioni().size());
        Lezione prima = uno.getLezioni().get(0);
        assertEquals(F.parse("02-03-2026 09:00"), prima.getStartTime());
        assertEquals(101, prima.getRoom().getId());
        assertTrue(prima.isAnnullata());
        assertEquals("n1\nn2\n", prima.getNote_evento());
        assertEquals("Neri", prima.getUtilizzatori().get(1).getCognome());
        assertEquals("http://x Diretta", prima.getLink() + " " + prima.getLinkNome());
        Lezione seconda = uno.getLezioni().get(1);
        assertEquals(F.parse("03-03-2026 00:00"), seconda.getStartTime());
        assertEquals(F.parse("03-03-2026 12:30"), seconda.getEndTime());
        assertEquals(-1, seconda.getRoom().getId());
        assertFalse(seconda.isAnnullata());
        assertNull(seconda.getNote_evento());
        assertEquals(0, seconda.getUtilizzatori().size());
        Insegnamento due = d.insegnamenti.get(1);
        assertTrue(due.isTestPeriod());
        assertEquals("Scritto 1", due.getLezioni().get(0).getTipoEsame() + " " + due.getLezioni().get(0).getNumeroAppello());
    }

    /** Two timetables read at once (the start's refresh and the agenda's) each keep their own lessons. */
    @Test
    public void orariLettiInsieme() throws Exception {
        String altro = XML.replace("02-03-2026", "09-03-2026");
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            for (int giro = 0; giro < 200; giro++) {
                Future<XmlManagerTimeTable.TimeTableParseData> a = pool.submit(() -> XmlManagerTimeTable.parseTimeTable(XML));
                Future<XmlManagerTimeTable.TimeTableParseData> b = pool.submit(() -> XmlManagerTimeTable.parseTimeTable(altro));
                assertEquals(F.parse("02-03-2026 09:00"), a.get().insegnamenti.get(0).getLezioni().get(0).getStartTime());
                assertEquals(F.parse("09-03-2026 09:00"), b.get().insegnamenti.get(0).getLezioni().get(0).getStartTime());
                assertEquals(2, a.get().insegnamenti.get(0).getLezioni().size());
                assertEquals(1, b.get().insegnamenti.get(1).getLezioni().size());
            }
        } finally {
            pool.shutdown();
        }
    }

    /** The profile list sent to the push server: only teachings with an app code and a faculty. */
    @Test
    public void profiliInviati() throws Exception {
        OrarioNew o = new OrarioNew();
        o.setAnnoAccademico("2026/2027");
        o.setCds_codice("L31-INF");
        o.setPd_id("1");
        o.addInsegnamentoOrario(insegnamento("EC101", "SCI"));
        o.addInsegnamentoOrario(insegnamento(null, "SCI"));
        o.addInsegnamentoOrario(insegnamento("EC102", "0"));
        State s = new State();
        s.setOrariSalvati(new ArrayList<>(Arrays.asList(o)));
        JSONArray profili = s.getNotificationsProfile();
        assertEquals(1, profili.length());
        JSONObject p = profili.getJSONObject(0);
        assertEquals("EC101 L31-INF 2026/2027 SCI 1 1", p.getString("insegnamento") + " " + p.getString("corso_di_laurea") + " "
                + p.getString("anno_accademico") + " " + p.getString("facolta") + " " + p.getString("anno_corso") + " " + p.getString("periodo_didattico"));
    }

    /** The teacher's contacts when there is no directory: only the ones the teacher has. */
    @Test
    public void contattiDelDocente() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Docente d = new Docente();
        d.setMail1("mario.rossi@ateneo.example");
        d.setTelefonoFisso("011 5550101");
        AlertDialog dialog = new DialogContact(a).createDialog(d);
        dialog.show();
        assertEquals("Scegli come contattare il docente", T.messaggio(dialog));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.mail1).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.mail2).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.mobile).getVisibility());
        dialog.findViewById(R.id.phone).performClick();
        Intent tel = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, tel.getAction());
        assertTrue(tel.getData().toString().contains("5550101"));
        AlertDialog nessuno = new DialogContact(a).createDialog(new Docente());
        nessuno.show();
        assertEquals("Nessun contatto disponibile per questo docente", T.messaggio(nessuno));
    }

    private static Insegnamento insegnamento(String app, String facolta) {
        Insegnamento i = new Insegnamento();
        i.setCodice_app(app);
        i.facolta = facolta;
        i.anno = "1";
        return i;
    }
}
