/*
 * Covers record-book paths that no other test takes: grades and ids as shown, statistics with
 * missing averages, enrolling and cancelling from a course detail, an empty calendar, and the
 * record book with an empty stored user. The tests read and write the static state in Common
 * directly and reach FragmentLibretto's private dataLoaded through reflection. They also reuse the
 * dialog helpers of CalendarioEsamiTest and the row and menu helpers of LibrettoTest.
 */
package com.beltatro.university.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.activity.FragmentLibretto;
import com.beltatro.university.activity.FragmentLibrettoDaLoggare;
import com.beltatro.university.model.ElementoLibretto;
import com.beltatro.university.model.UtenteLoggato;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.List;

/** Rules of the record book and its exam sections, and the repairs no other test reaches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h1000dp")
public class LibrettoRegoleTest {

    /** Grades, ids from chiaveADContestualizzata, averages that never came; enrolment and cancel from a detail. */
    @Test
    public void votiIdMedieEDettaglio() throws Exception {
        ActivityHome home = Accesso.studente("sofia.marchetti", "Sofia.2024", null);
        Accesso.voce(home, R.id.button_esse3);
        // The calendar is loaded first, so Common holds three sessions and the bookings before the
        // record book's session and booking counts are checked below.
        assertTrue(Screens.waitFor(() -> Common.mapAppelli != null && Common.prenotazioni != null && Common.mapAppelli.size() == 3, 20000));
        Accesso.voce(home, R.id.libretto);
        assertTrue(Screens.waitFor(() -> LibrettoTest.righe(home) == 7, 20000));
        Screens.settle();
        assertTrue(Screens.texts(home).containsAll(List.of("27", "30L", "24", "I", "?", "1 appello / 1 prenotazione", "1 appello")));
        ElementoLibretto analisi = Common.elementi_libretto.get(0);
        // A mixed list: the two ids compare as boxed integers and the combined code as a string,
        // all taken from the first record-book element.
        assertEquals(List.of(5101, 1011, "2021^GEN^INF0001^N0"), List.of(analisi.getAdId(), analisi.getCdsId(), analisi.getCodiceCombinato()));

        // Both averages are nulled and the private dataLoaded is run again through reflection, so
        // the fragment redraws as if the averages had never come.
        Common.media_ponderata30 = null;
        Common.media_ponderata110 = null;
        Fragment libretto = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        Method dataLoaded = FragmentLibretto.class.getDeclaredMethod("dataLoaded");
        dataLoaded.setAccessible(true);
        dataLoaded.invoke(libretto);
        LibrettoTest.menu(home, R.id.action_statistiche);
        // The statistics dialog still counts 4 passed out of 7 and shows 0 where an average would
        // be.
        assertTrue(Accesso.testi(ShadowDialog.getLatestDialog().getWindow().getDecorView()).containsAll(List.of("Esami superati: 4 su 7", "0")));
        ShadowDialog.getLatestDialog().findViewById(R.id.close_button).performClick();
        assertEquals(7, LibrettoTest.righe(home));

        Activity dettaglio = dettaglio(home, "Sistemi operativi");
        assertTrue(Screens.texts(dettaglio).contains("Appelli (1)"));
        // Opens the sessions section and enrols from its first card.
        sezione(dettaglio, R.id.title_appelli, R.id.rw_appelli);
        assertEquals("Prenotazione all'appello riuscita", CalendarioEsamiTest.messaggio());
        dettaglio.finish();

        // The calendar is visited again so that Common.prenotazioni holds the new booking, two in
        // all, before the detail is reopened.
        Accesso.voce(home, R.id.button_esse3);
        assertTrue(Screens.waitFor(() -> Common.prenotazioni != null && Common.prenotazioni.size() == 2, 20000));
        Accesso.voce(home, R.id.libretto);
        assertTrue(Screens.waitFor(() -> LibrettoTest.righe(home) == 7, 20000));
        dettaglio = dettaglio(home, "Sistemi operativi");
        assertTrue(Screens.texts(dettaglio).contains("Prenotazioni (1)"));
        sezione(dettaglio, R.id.title_prenotazioni, R.id.rw_prenotazioni);
        assertEquals("Prenotazione all'appello cancellata", CalendarioEsamiTest.messaggio());
        ShadowDialog.getLatestDialog().dismiss();
        // Title 0 leaves the section as it is. The same first card is tapped again after its
        // booking was cancelled, and this time the failure message comes back.
        sezione(dettaglio, 0, R.id.rw_prenotazioni);
        assertEquals("Operazione non riuscita, riprova più tardi.", CalendarioEsamiTest.messaggio());
    }

    /** The exam calendar of a student with no sessions and no bookings ends its loading. */
    @Test
    public void calendarioSenzaAppelliNePrenotazioni() throws Exception {
        ActivityHome home = Accesso.studente("giorgia.rinaldi", "Giorgia.2024", null);
        Accesso.voce(home, R.id.button_esse3);
        assertTrue(Screens.waitFor(() -> Common.mapAppelli != null && Common.prenotazioni != null, 20000));
        Screens.settle();
        Dialog attesa = ShadowDialog.getLatestDialog();
        // The latest dialog, the loading one, must be closed even though both collections came
        // back empty.
        assertFalse(attesa.isShowing());
        assertTrue(Common.mapAppelli.isEmpty() && Common.prenotazioni.isEmpty());
    }

    /** A stored user with neither token nor career is logged out, and nothing is asked of the server. */
    @Test
    public void librettoSenzaSessione() throws Exception {
        ActivityHome home = Accesso.ospite();
        // The stored user is replaced by an UtenteLoggato with nothing set before the record book
        // is asked for.
        Common.utenteLoggato = new UtenteLoggato();
        Accesso.voce(home, R.id.libretto);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentLibrettoDaLoggare);
        assertEquals(null, Common.utenteLoggato);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d == null || !d.isShowing());
    }

    private static Activity dettaglio(ActivityHome home, String nome) throws Exception {
        ListView lista = home.findViewById(android.R.id.list);
        for (int i = 0; i < lista.getCount(); i++)
            if (((ElementoLibretto) lista.getItemAtPosition(i)).getNome().equals(nome))
                lista.performItemClick(lista.getChildAt(i), i, i);
        return Screens.next(home);
    }

    /** Opens a section (title 0: already open) and taps the first card's icon, then confirms. */
    private static void sezione(Activity dettaglio, int titolo, int lista) {
        if (titolo != 0)
            dettaglio.findViewById(titolo).performClick();
        Screens.settle();
        RecyclerView r = dettaglio.findViewById(lista);
        r.getChildAt(0).findViewById(R.id.icon_remove).performClick();
        CalendarioEsamiTest.conferma();
        // The wait ends once the latest dialog's message no longer starts with "Vuoi", so callers
        // read the outcome rather than the question just confirmed. Its result is not asserted
        // here.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && !CalendarioEsamiTest.messaggio().startsWith("Vuoi"), 20000);
    }
}
