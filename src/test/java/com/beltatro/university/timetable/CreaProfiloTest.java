/*
 * Follows a guest from the settings fragment through creating a timetable profile. The steps are
 * the empty profile list, the course choice, the naming dialog, ticking two teachings and the
 * save. The saved profile is read back from storage to check its label, its two teachings and that
 * each has at least eight lessons. Accepting the saved dialog must then open home on the agenda
 * fragment, where the first day list shows the new lesson and label.
 */
package com.beltatro.university.timetable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.*;
import com.beltatro.university.model.*;
import com.beltatro.university.store.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** A guest creates a timetable profile from the settings screen; the agenda then opens. */
@RunWith(RobolectricTestRunner.class)
public class CreaProfiloTest {

    @Test
    public void profiloLezioniDalleImpostazioni() throws Exception {
        ActivityHome home = T.ospite();
        T.drawer(home, R.id.button_didattica);
        // With no profile stored yet, this drawer entry is expected to show the settings fragment.
        assertTrue(T.shown(home) instanceof FragmentImpostazioni);
        home.findViewById(R.id.button_crea_profilo).performClick();
        ActivityGestioneProfili gestione = T.next(home, ActivityGestioneProfili.class);
        // The empty list screen shows its hint text in place of any profile.
        assertTrue(T.texts(gestione.getWindow().getDecorView()).contains("Nessun profilo orario: aggiungine uno con il pulsante +"));
        gestione.findViewById(R.id.fab).performClick();
        ActivitySceltaCorsoEasyLesson corso = T.next(gestione, ActivitySceltaCorsoEasyLesson.class);
        Dialog nome = T.corso(corso, "Primo semestre");
        nome.findViewById(R.id.button_conferma).performClick(); // no name yet: the dialog stays
        assertTrue(nome.isShowing());
        ((EditText) nome.findViewById(R.id.editText)).setText("Primo anno");
        nome.findViewById(R.id.button_conferma).performClick();
        ActivitySceltaInsegnamentoEasyLesson scelta = T.next(corso, ActivitySceltaInsegnamentoEasyLesson.class);
        View root = scelta.getWindow().getDecorView();
        // The teaching list fills asynchronously; waiting for Programmazione makes sure the check
        // boxes exist before they are looked up and ticked.
        assertTrue(Screens.waitFor(() -> T.texts(root).contains("Programmazione"), 5000));
        T.spunta(root, "Analisi matematica I").performClick();
        T.spunta(root, "Programmazione").performClick();
        shadowOf(scelta).clickMenuItem(R.id.action_salva);
        // The save confirmation can come well after the click, hence the longer wait.
        assertTrue(Screens.waitFor(() -> T.mostrato("Il profilo è stato salvato.") != null, 10000));
        // saved with each teaching's lessons downloaded
        ArrayList<OrarioNew> orari = Store.loadOrariNew(scelta);
        assertEquals(1, orari.size());
        assertEquals("Primo anno", orari.get(0).getEtichetta());
        assertEquals(2, orari.get(0).getInsegnamentiDaMostrare().size());
        // At least eight lessons per teaching, not an exact count; the teaching name is the
        // failure message.
        for (Insegnamento i : orari.get(0).getInsegnamentiDaMostrare()) assertTrue(i.getName(), i.getLezioni().size() >= 8);
        ((AlertDialog) T.mostrato("Il profilo è stato salvato.")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting the dialog leads to ActivityHome, which must settle on FragmentAgendaOggi.
        ActivityHome agenda = T.next(scelta, ActivityHome.class);
        assertTrue(Screens.waitFor(() -> T.shown(agenda) instanceof FragmentAgendaOggi, 10000));
        String lunedi = T.lezioni(T.shown(agenda), 0).toString();
        // The first day list must name both the lesson and the new profile's label.
        assertTrue(lunedi, lunedi.contains("Analisi matematica I | Lezione") && lunedi.contains("Primo anno"));
    }
}
