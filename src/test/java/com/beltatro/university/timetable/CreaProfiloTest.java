package com.beltatro.university.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityGestioneProfili;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.activity.ActivitySceltaCorsoEasyLesson;
import com.beltatro.university.activity.ActivitySceltaInsegnamentoEasyLesson;
import com.beltatro.university.activity.FragmentAgendaOggi;
import com.beltatro.university.activity.FragmentImpostazioni;
import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.model.OrarioNew;
import com.beltatro.university.store.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 11: a guest creates a timetable profile from the settings screen; the agenda then opens. */
@RunWith(RobolectricTestRunner.class)
public class CreaProfiloTest {

    @Test
    public void profiloLezioniDalleImpostazioni() throws Exception {
        ActivityHome home = T.ospite();
        T.drawer(home, R.id.button_didattica);
        assertTrue(T.shown(home) instanceof FragmentImpostazioni);
        home.findViewById(R.id.button_crea_profilo).performClick();
        ActivityGestioneProfili gestione = T.next(home, ActivityGestioneProfili.class);
        assertTrue(T.joined(gestione.getWindow().getDecorView()).contains("Nessun profilo orario"));

        gestione.findViewById(R.id.fab).performClick();
        ActivitySceltaCorsoEasyLesson corso = T.next(gestione, ActivitySceltaCorsoEasyLesson.class);
        Spinner scuola = corso.findViewById(R.id.spinner_scuola);
        assertTrue(Screens.waitFor(() -> scuola.getCount() > 1, 10000));
        T.scegli(scuola, "Scuola di Scienze");
        T.scegli(corso.findViewById(R.id.spinner_laureatipo), "Laurea triennale");
        T.scegli(corso.findViewById(R.id.spinner_corso), "Informatica");
        T.scegli(corso.findViewById(R.id.spinner_curriculum), "Primo semestre");

        shadowOf(corso).clickMenuItem(R.id.action_avanti);
        Dialog nome = ShadowDialog.getLatestDialog();
        nome.findViewById(R.id.button_conferma).performClick(); // no name yet: the dialog stays
        assertTrue(nome.isShowing());
        ((EditText) nome.findViewById(R.id.editText)).setText("Primo anno");
        nome.findViewById(R.id.button_conferma).performClick();

        ActivitySceltaInsegnamentoEasyLesson scelta = T.next(corso, ActivitySceltaInsegnamentoEasyLesson.class);
        View root = scelta.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> T.texts(root).contains("Programmazione"), 5000));
        assertTrue(T.texts(root).contains("Analisi matematica I"));
        spunta(root, "Analisi matematica I");
        spunta(root, "Programmazione");
        shadowOf(scelta).clickMenuItem(R.id.action_salva);

        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        AlertDialog ok = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Il profilo è stato salvato.", T.messaggio(ok));

        // saved with each teaching's lessons downloaded
        ArrayList<OrarioNew> orari = Store.loadOrariNew(scelta);
        assertEquals(1, orari.size());
        assertEquals("Primo anno", orari.get(0).getEtichetta());
        List<String> nomi = new ArrayList<>();
        for (Insegnamento i : orari.get(0).getInsegnamentiDaMostrare()) {
            nomi.add(i.getName());
            assertTrue(i.getName(), i.getLezioni().size() >= 8);
        }
        assertEquals(2, nomi.size());

        ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ActivityHome agenda = T.next(scelta, ActivityHome.class);
        assertTrue(Screens.waitFor(() -> T.shown(agenda) instanceof FragmentAgendaOggi, 10000));
        String lunedi = T.lezioni(T.shown(agenda), 0).toString();
        assertTrue(lunedi, lunedi.contains("Analisi matematica I | Lezione") && lunedi.contains("Primo anno"));
    }

    private static void spunta(View root, String insegnamento) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, "Checkbox " + insegnamento, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(insegnamento, 1, found.size());
        found.get(0).performClick();
    }
}
