/*
 * Works through the profile list opened from the agenda's menu, with two stored profiles. The
 * first profile is renamed through a dialog, and the new label must reach storage and then the
 * list. It is then modified by unticking Programmazione, which leaves one teaching and its
 * lessons. The second profile's delete is cancelled once and then confirmed. Deleting the last
 * profile hands over to home, which shows the settings fragment with storage empty.
 */
package com.beltatro.university.timetable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.*;
import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.store.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Rename, modify and delete timetable profiles from the agenda's profile screen. */
@RunWith(RobolectricTestRunner.class)
public class GestioneProfiliTest {

    @Test
    public void rinominaModificaElimina() throws Exception {
        T.profilo("Primo anno", "10", "Informatica", "101", "102");
        T.profilo("Economia", "20", "Economia aziendale", "201");
        ActivityHome home = T.ospite();
        T.agenda(home);
        shadowOf(home).clickMenuItem(R.id.action_profilo);
        ActivityGestioneProfili gestione = T.next(home, ActivityGestioneProfili.class);
        RecyclerView lista = gestione.findViewById(R.id.my_recycler_view);
        List<String> righe = T.righe(lista);
        assertEquals(2, righe.size());
        // Row shape: label, then two four-digit years with the teaching period, then the course.
        assertTrue(righe.get(0), righe.get(0).matches("Primo anno \\| \\d{4}/\\d{4} Primo semestre \\| Informatica.*"));
        T.tocca(lista, 0, R.id.rinomina);
        AlertDialog nome = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText testo = nome.findViewById(R.id.etichetta);
        // The rename dialog starts with the current label filled in.
        assertEquals("Primo anno", testo.getText().toString());
        testo.setText("Informatica 1");
        nome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Storage is polled until the new label is saved; the empty check keeps get(0) from
        // failing on an empty list.
        assertTrue(Screens.waitFor(() -> !Store.loadOrariNew(gestione).isEmpty() && "Informatica 1".equals(Store.loadOrariNew(gestione).get(0).getEtichetta()), 5000));
        T.attendi(300);
        // The list row must show the new label too, checked after storage holds it.
        assertTrue(T.righe(lista).get(0).startsWith("Informatica 1 |"));
        // modify: Programmazione dropped
        T.tocca(lista, 0, R.id.modifica);
        ActivitySceltaInsegnamentoEasyLesson scelta = T.next(gestione, ActivitySceltaInsegnamentoEasyLesson.class);
        View root = scelta.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> T.texts(root).contains("Programmazione"), 5000));
        View prog = T.spunta(root, "Programmazione");
        // Programmazione starts ticked because it is part of the profile being modified.
        assertTrue(((CheckBox) prog).isChecked());
        prog.performClick();
        shadowOf(scelta).clickMenuItem(R.id.action_salva);
        // The chooser finishes itself once the save is done.
        assertTrue(Screens.waitFor(scelta::isFinishing, 10000));
        T.riprendi(gestione);
        List<Insegnamento> rimasti = Store.loadOrariNew(gestione).get(0).getInsegnamentiDaMostrare();
        assertEquals(1, rimasti.size());
        assertEquals("Analisi matematica I", rimasti.get(0).getName());
        assertEquals(12, rimasti.get(0).getLezioni().size());
        // delete: cancelled once, then confirmed
        T.tocca(lista, 1, R.id.elimina);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancelling the delete leaves both rows in place.
        assertEquals(2, T.righe(lista).size());
        T.tocca(lista, 1, R.id.elimina);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> Store.loadOrariNew(gestione).size() == 1, 5000));
        T.attendi(300);
        // After the confirmed delete, storage holds one profile and the list one row.
        assertEquals(1, T.righe(lista).size());
        // the last one deleted: home asks for a new profile
        T.tocca(lista, 0, R.id.elimina);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With no profile left the list screen moves on to ActivityHome, which must settle on
        // FragmentImpostazioni with storage empty.
        ActivityHome dopo = T.next(gestione, ActivityHome.class);
        assertTrue(Screens.waitFor(() -> T.shown(dopo) instanceof FragmentImpostazioni, 10000));
        assertEquals(0, Store.loadOrariNew(dopo).size());
    }
}
