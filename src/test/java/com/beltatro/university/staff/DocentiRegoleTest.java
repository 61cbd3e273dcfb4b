/*
 * Robolectric tests of how XmlManagerDocente parses the staff directory XML, and of the
 * single-teacher lookup done by ThreadDownloadSingoloDocente. The fixture holds two teachers. The
 * first has few fields and an empty Avvisi element. The second has every field and three notices,
 * written with a Testo child, as an empty tag pair and as a self-closing tag. Parse results are
 * read from the returned objects' fields docenti, doc and lettere. The download thread writes its
 * result to the shared Common.docente, which the last test checks after a success and again after
 * a failed download.
 */
package com.beltatro.university.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.StubServer;
import com.beltatro.university.model.Avviso;
import com.beltatro.university.model.Docente;
import com.beltatro.university.synchronization.ThreadDownloadSingoloDocente;
import com.beltatro.university.synchronization.XmlManagerDocente;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The staff directory's XML rules (fields, Id_Url, notices in their three forms, letters) and the teacher lookup. */
@RunWith(RobolectricTestRunner.class)
public class DocentiRegoleTest {
    /**
     * Each of the three notice forms must still produce a notice whose date is taken from its
     * titolo attribute.
     */
    private static final String XML = "<Rubrica> <Docente Nome=\"Anna\" Cognome=\"Bianchi\" Matricola=\"002\" Ricevimento=\"\">"
            + " <Dipartimento>Chimica</Dipartimento> <Id_Url>77</Id_Url> <Avvisi> </Avvisi> </Docente>"
            + " <Docente Nome=\"Mario\" Cognome=\"Rossi\" Matricola=\"001\" Ricevimento=\"Lun 10-12\">"
            + " <Dipartimento>Fisica</Dipartimento> <Sede>Plesso A</Sede> <Telefono>0521 000000</Telefono>"
            + " <Mail>mario.rossi@example.org</Mail> <Id_Url>12345</Id_Url> <Avvisi>"
            + " <Avviso titolo=\"2024-03-05 10:00:00\" url=\"http://x/y\" testo=\"Lezione sospesa\" modifica=\"\" inizio=\"i\"> <Testo>Lezione sospesa</Testo> </Avviso>"
            + " <Avviso titolo=\"2024-03-06 10:00:00\" url=\"\" testo=\"Aula cambiata\" modifica=\"\" inizio=\"i\"></Avviso>"
            + " <Avviso titolo=\"2024-03-07 10:00:00\" url=\"\" testo=\"Esercitazione\" modifica=\"\" inizio=\"i\"/>"
            + " </Avvisi> </Docente> </Rubrica>";

    @Test
    public void elencoDocenteELettere() throws Exception {
        List<Docente> docenti = XmlManagerDocente.getNomiDocenti(XML).docenti;
        assertEquals(2, docenti.size());
        Docente rossi = docenti.get(1);
        // The full name is surname then first name. The link is a fixed prefix followed by the
        // Id_Url value, here 12345.
        assertEquals(List.of("Rossi Mario", "Fisica", "Plesso A", "0521 000000", "mario.rossi@example.org", "Lun 10-12",
                "https://personale.unipr.it/it/ugovdocenti/person/12345"), List.of(rossi.getNomeCompleto(), rossi.getdipartimento(),
                rossi.getSede(), rossi.getTelefonoFisso(), rossi.getMail1(), rossi.getricevimento(), rossi.getLink()));
        // Notice dates come from titolo, in document order, for all three element forms.
        assertEquals(List.of("2024-03-05 10:00:00", "2024-03-06 10:00:00", "2024-03-07 10:00:00"), date(rossi));
        assertEquals("Lezione sospesa", rossi.getList_avvisi().get(0).getTesto());
        // A teacher with an empty Avvisi element may have a null or an empty list; both count as
        // zero notices.
        assertEquals(0, docenti.get(0).getList_avvisi() == null ? 0 : docenti.get(0).getList_avvisi().size());

        // getDocente selects by Matricola and returns the same link and notices as the full
        // listing.
        Docente trovato = XmlManagerDocente.getDocente(XML, "001").doc;
        assertEquals("https://personale.unipr.it/it/ugovdocenti/person/12345", trovato.getLink());
        assertEquals(date(rossi), date(trovato));
        // An unknown Matricola yields a null doc rather than an exception.
        assertNull(XmlManagerDocente.getDocente(XML, "999").doc);

        // getLettere returns the Iniziale values in document order.
        assertEquals(List.of("A", "B"), XmlManagerDocente.getLettere("<Lettere> <Iniziale>A</Iniziale> <Iniziale>B</Iniziale> </Lettere>").lettere);
    }

    /** A teacher without Avvisi ends at its own end tag and does not take the next teacher's fields. */
    @Test
    public void docenteSenzaAvvisi() throws Exception {
        String xml = "<Rubrica> <Docente Nome=\"Anna\" Cognome=\"Bianchi\" Matricola=\"002\" Ricevimento=\"\"> <Dipartimento>Chimica</Dipartimento> </Docente>"
                + " <Docente Nome=\"Mario\" Cognome=\"Rossi\" Matricola=\"001\" Ricevimento=\"\"> <Dipartimento>Fisica</Dipartimento> <Avvisi> </Avvisi> </Docente> </Rubrica>";
        List<Docente> docenti = XmlManagerDocente.getNomiDocenti(xml).docenti;
        assertEquals(2, docenti.size());
        assertEquals("Chimica", docenti.get(0).getdipartimento());
        // The lookup for "002" also must not pick up fields from the following teacher when the
        // first has no Avvisi.
        assertEquals("Chimica", XmlManagerDocente.getDocente(xml, "002").doc.getdipartimento());
    }

    /** A lookup whose download fails leaves no teacher behind from an earlier one. */
    @Test
    public void ricercaDocenteFallita() throws Exception {
        // StubServer serves the directory locally. The result of the first lookup is already in
        // Common.docente when execute returns.
        StubServer.start();
        String url = RuntimeEnvironment.getApplication().getString(R.string.Rubrica_url);
        new ThreadDownloadSingoloDocente(RuntimeEnvironment.getApplication(), "D0101", url).execute();
        assertEquals("Rossi", Common.docente.getCognome());
        // A file the server does not serve makes the download fail, and Common.docente must then
        // be null rather than still holding the earlier teacher.
        new ThreadDownloadSingoloDocente(RuntimeEnvironment.getApplication(), "D0102", url.replace("rubrica.xml", "assente.xml")).execute();
        assertNull(Common.docente);
    }

    private static List<String> date(Docente d) {
        // Notice dates in list order, used to compare two parses of the same teacher.
        return d.getList_avvisi().stream().map(Avviso::getData_avviso).collect(java.util.stream.Collectors.toList());
    }
}
