/*
 * Opens a lesson's detail from a one-profile agenda and checks its whole text. It then follows the
 * screen's three links. The teacher row opens the teacher's detail, with the Docente passed as an
 * extra. The room row opens the room screen on its map page with Common.selectedRoom set, and the
 * site row opens the site screen. A download broadcast arriving meanwhile must start nothing. A
 * lesson held in a virtual room has no room screen and shows a toast instead.
 */
package com.beltatro.university.timetable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.*;
import com.beltatro.university.model.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A lesson's detail, its teacher looked up in the directory, its room and site. */
@RunWith(RobolectricTestRunner.class)
public class DettaglioLezioneTest {

    @Test
    public void dettaglioDocenteAulaESede() throws Exception {
        T.profilo("Primo anno", "10", "Informatica", "101", "105");
        ActivityHome home = T.ospite();
        ActivityDettaglioLezione dettaglio = T.dettaglio(home, 0, 0);
        String testi = T.joined(dettaglio.getWindow().getDecorView());
        // The screen's texts, separated by " | " as the pattern shows, must match exactly from
        // title through date, time, credits, site, room and teacher.
        assertTrue(testi, testi.matches("Analisi matematica I \\| Dettagli Lezione \\| Data \\| lunedì \\d\\d \\w+ \\d{4} \\| Ora \\| 09:00 - 11:00 \\| "
                + "crediti \\| 9 \\| Sede \\| Polo scientifico \\| Aula \\| Aula A \\| Docenti \\| Titolare \\| Prof. Rossi Mario"));
        // another download finishing (the agenda's refresh) opens nothing here
        dettaglio.sendBroadcast(new Intent("ACTION_DATA_DOWNLOADED").setPackage(dettaglio.getPackageName())
                .putExtra("DOWNLOADED_OK_VALUE", true).putExtra("DOWNLOADED_OBJECT", 2));
        T.attendi(300);
        // A broadcast with DOWNLOADED_OK_VALUE true and DOWNLOADED_OBJECT 2 must not start any
        // activity from the detail.
        assertNull(T.avviata(dettaglio));
        // the teacher, looked up in the directory
        ((LinearLayout) dettaglio.findViewById(R.id.layout)).getChildAt(0).performClick();
        // The start follows the teacher lookup, so it is awaited; the Docente extra must carry the
        // matricola D0101.
        assertTrue(Screens.waitFor(() -> T.avviata(dettaglio) != null, 5000));
        assertEquals("D0101", ((Docente) T.avviata(dettaglio).getSerializableExtra("Docente")).getmatricola());
        ActivityDettaglioDocente rossi = T.next(dettaglio, ActivityDettaglioDocente.class);
        assertTrue(T.texts(rossi.getWindow().getDecorView()).toString().contains("Rossi"));
        // the room, then the site, on the map page of their screens
        ((View) dettaglio.findViewById(R.id.text_aula).getParent()).performClick();
        ActivityDettaglioAula aula = T.next(dettaglio, ActivityDettaglioAula.class);
        // The room screen is told to open on its map page through the Pagina extra, and the room
        // itself is read from the static Common.selectedRoom.
        assertEquals("mappa", aula.getIntent().getStringExtra("Pagina"));
        assertEquals("Aula A", Common.selectedRoom.getName());
        ((View) dettaglio.findViewById(R.id.text_sede).getParent()).performClick();
        ActivityDettaglioSede sede = T.next(dettaglio, ActivityDettaglioSede.class);
        assertTrue(T.texts(sede.getWindow().getDecorView()).toString().contains("Polo scientifico"));
        T.lascia(dettaglio);
        // an online lesson has no room to show
        ActivityDettaglioLezione virtuale = T.dettaglio(home, 1, 0);
        // First lesson of the second list: an online lesson whose room text is "Aula virtuale".
        assertEquals("Aula virtuale", T.testo(virtuale, R.id.text_aula));
        ((View) virtuale.findViewById(R.id.text_aula).getParent()).performClick();
        // Tapping the room row gives the "Aula non trovata" toast, and no activity is started.
        assertTrue(Screens.waitFor(() -> "Aula non trovata".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(T.avviata(virtuale));
        T.lascia(virtuale);
    }
}
