/*
 * Checks the model and adapter rules the lesson screens build on. The lezione and slot helpers
 * build the JSON an EasyLessonSlot parses, and the listener records each cancellation an adapter
 * reports and fails on any booking. One test parses a slot and copies it through a Parcel. Another
 * shifts the default time zone so that a 12:30 lesson today can be cancelled while one 30 minutes
 * away cannot, and it runs checkCancel on both adapters. The last test saves a timetable profile
 * and checks that no progress dialog is left showing; restoreZone puts the default zone back after
 * each test.
 */
package com.beltatro.university.lessons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.Adapter.MyEasyLessonLectureViewAdapter;
import com.beltatro.university.Adapter.MyEasyLessonViewAdapter;
import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.activity.ActivitySceltaInsegnamentoEasyLesson;
import com.beltatro.university.model.EasyLessonLezione;
import com.beltatro.university.model.EasyLessonSlot;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** Rules the lesson jobs rest on: slots and lessons from JSON and through a Parcel, and when a booking can be cancelled. */
@RunWith(RobolectricTestRunner.class)
public class EasyLessonRulesTest {
    /**
     * Default zone captured when the test instance is built, so that restoreZone can undo the
     * setDefault in the cancellation test.
     */
    private final TimeZone zona = TimeZone.getDefault();
    /**
     * Each AnnullaEntries call appends its list of entry ids.
     */
    private final List<List<Integer>> annullate = new ArrayList<>();
    private final MyEasyLessonViewAdapter.GestisciPrenotazioniListener listener = new MyEasyLessonViewAdapter.GestisciPrenotazioniListener() {
        @Override
        public void PrenotaEntries(ArrayList<Integer> entries) {
            // No test here books, so any booking call fails the test and reports the ids it
            // received.
            throw new AssertionError("booked " + entries);
        }

        @Override
        public void AnnullaEntries(ArrayList<Integer> entries, boolean accompagnatore) {
            annullate.add(entries);
        }
    };

    @After
    public void restoreZone() {
        TimeZone.setDefault(zona);
    }

    /**
     * A booked, non-bookable lesson ending at 19:00 with capacity 30, 7 present, seat 4 and a JSON
     * null note. Callers add or override keys with put on the returned object.
     */
    private static JSONObject lezione(int id, String inizio) throws Exception {
        return new JSONObject().put("nome", "Lezione " + id).put("ora_inizio", inizio).put("ora_fine", "19:00").put("aula", "Aula A")
                .put("last_minute", false).put("prenotata", true).put("prenotabile", false).put("entry_id", id)
                .put("capacita", 30).put("presenti", 7).put("note", JSONObject.NULL).put("posto", 4);
    }

    /**
     * Slot JSON holding the given lessons under "prenotazioni"; the qr text is built from the
     * start time, e.g. "09:00" gives "EL|X|09:00".
     */
    private static EasyLessonSlot slot(String data, String inizio, JSONObject... lezioni) throws Exception {
        return new EasyLessonSlot(new JSONObject().put("sede", "Polo scientifico").put("ora_inizio", inizio).put("ora_fine", "19:00")
                .put("qr", "EL|X|" + inizio).put("data", data).put("prenotazioni", new org.json.JSONArray(lezioni)));
    }

    @Test
    public void slotFromJsonAndThroughParcel() throws Exception {
        // Four lessons: 11 with presence true, a seat and an event; 12 with null presence and a
        // companion; 13 with the non-numeric capacity "molti"; 14 with presence false at 10:00.
        EasyLessonSlot slot = slot("21/12/2026", "09:00",
                lezione(11, "09:00").put("PresenzaAula", true).put("PostoOccupato", "12").put("EventoPrenotazione", 1),
                lezione(12, "09:00").put("PresenzaAula", JSONObject.NULL).put("Accompagnatore", 1),
                lezione(13, "09:00").put("PresenzaAula", false).put("capacita", "molti"),
                lezione(14, "10:00").put("PresenzaAula", false));
        assertEquals("21/12/2026", new SimpleDateFormat("dd/MM/yyyy").format(slot.getData()));
        List<EasyLessonLezione> l = slot.getPrenotazioni();
        // a lesson that does not parse is left out; presence: 1 declared, 0 absent, 2 still to declare
        assertEquals(3, l.size());
        assertEquals(1, l.get(0).getPreseneza_aula());
        assertEquals(2, l.get(1).getPreseneza_aula());
        assertEquals(0, l.get(2).getPreseneza_aula());
        assertTrue(l.get(1).isAccompagnatore() && !l.get(0).isAccompagnatore());
        // A JSON null note comes back as the string "null", not as Java null.
        assertEquals("null", l.get(0).getNote());
        // These setters run before parceling so that the copy can be checked for the same values.
        l.get(0).setHasAccompagnatore(true);
        l.get(0).setSede("Polo scientifico");
        l.get(0).setGiorno("21/12/2026");

        Parcel parcel = Parcel.obtain();
        slot.writeToParcel(parcel, 0);
        // Rewinds to the start; otherwise createFromParcel would read from the end of what was
        // written.
        parcel.setDataPosition(0);
        EasyLessonSlot copia = EasyLessonSlot.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(slot.getData(), copia.getData());
        assertEquals("EL|X|09:00", copia.getQr());
        EasyLessonLezione a = copia.getPrenotazioni().get(0);
        EasyLessonLezione b = copia.getPrenotazioni().get(1);
        assertEquals(Integer.valueOf(11), a.getEntry_id());
        assertEquals(Integer.valueOf(30), a.getCapacita());
        assertEquals(Integer.valueOf(7), a.getPresenti());
        assertEquals(Integer.valueOf(4), a.getPosto());
        assertEquals(1, a.getEventoPrenotazione());
        assertEquals("12", a.getPosto_occupato());
        assertEquals(1, a.getPreseneza_aula());
        assertEquals("Polo scientifico", a.getSede());
        assertEquals("21/12/2026", a.getGiorno());
        // The two companion flags travel separately: lesson 11 had hasAccompagnatore set by hand,
        // and lesson 12 got accompagnatore from its JSON.
        assertTrue(a.isHasAccompagnatore() && !a.isAccompagnatore());
        assertTrue(b.isAccompagnatore() && !b.isHasAccompagnatore());
        assertEquals(2, b.getPreseneza_aula());
    }

    /** Today's bookings can be cancelled only more than EasylessonPreavvisoCancellazione (60) minutes before they start. */
    @Test
    public void cancellationNoticeOnTodaysLessonsAndSlots() throws Exception {
        // a zone where it is now 10:mm, so that today's 12:30 lesson is 1.5-2.5 hours away
        int ore = 10 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // ore is the hour offset that makes local time 10:mm, folded into the range -12 to 12. For
        // example, at UTC 23 the offset is 10 - 23 = -13, which becomes 11.
        ore = ore > 12 ? ore - 24 : ore < -12 ? ore + 24 : ore;
        // %+03d gives a sign and two digits, e.g. "GMT+11:00" or "GMT-05:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", ore)));
        // Now plus 30 minutes gives today's date and the near lesson's start; at 10:mm this cannot
        // cross midnight.
        Calendar tra30 = Calendar.getInstance();
        tra30.add(Calendar.MINUTE, 30);
        String oggi = new SimpleDateFormat("dd/MM/yyyy").format(tra30.getTime());
        String presto = new SimpleDateFormat("HH:mm").format(tra30.getTime());
        EasyLessonSlot mezzogiorno = slot(oggi, "12:30", lezione(1, "12:30"));
        EasyLessonSlot subito = slot(oggi, presto, lezione(2, presto));

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView lista = new RecyclerView(activity);
        lista.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(lista);
        List<EasyLessonLezione> lezioni = List.of(mezzogiorno.getPrenotazioni().get(0), subito.getPrenotazioni().get(0));
        // The last argument is the notice in minutes as a string, the same "60" the home passes as
        // EasylessonPreavvisoCancellazione.
        lista.setAdapter(new MyEasyLessonLectureViewAdapter(lezioni, activity, listener, true, false, false, "60"));
        // In this adapter the row's cl view takes the tap and action_button shows the label.
        checkCancel(lista, R.id.cl, R.id.action_button);

        List<EasyLessonSlot> slots = new ArrayList<>(List.of(mezzogiorno, subito));
        // The slot adapter gets the list and a separate copy of it; here one button both shows the
        // label and takes the tap.
        lista.setAdapter(new MyEasyLessonViewAdapter(slots, activity, false, listener, new ArrayList<>(slots), false, true, "60"));
        checkCancel(lista, R.id.action_button2, R.id.action_button2);
        // Each adapter reports lesson 1's entry id once; lesson 2 never reaches the listener.
        assertEquals(List.of(List.of(1), List.of(1)), annullate);
    }

    /** Row 0 (12:30) reads Annulla and asks to confirm; row 1 (in 30 minutes) reads Non annullabile and ignores taps. */
    private void checkCancel(RecyclerView lista, int tap, int label) {
        Screens.settle();
        View vicina = lista.getChildAt(1);
        assertEquals(lista.getContext().getString(R.string.non_annullabile), Ui.text(vicina, label));
        // The dialog count is unchanged after the tap, and that is how the test sees that the near
        // row ignored it.
        int dialoghi = ShadowDialog.getShownDialogs().size();
        Ui.click(vicina.findViewById(tap));
        assertEquals(dialoghi, ShadowDialog.getShownDialogs().size());
        View lontana = lista.getChildAt(0);
        assertEquals(lista.getContext().getString(R.string.annulla), Ui.text(lontana, label));
        Ui.click(lontana.findViewById(tap));
        assertTrue(Ui.says(Ui.dialog()).contains(lista.getContext().getString(R.string.conferma_annulamento_el)));
        // Confirming reports the cancellation to the listener, which adds one entry to annullate.
        Ui.tap(lista.getContext().getString(R.string.conferma));
    }

    /** Saving a timetable profile (page 1) ends on its success message with no spinner left under it. */
    @Test
    public void timetableProfileSaveLeavesNoSpinner() throws Exception {
        ActivityHome home = Ui.guest(R.id.easy_lesson);
        // The activity is built directly from this intent with the extras it reads for page 1, not
        // started from the home.
        Intent intent = new Intent(home, ActivitySceltaInsegnamentoEasyLesson.class).putExtra("Page", 1)
                .putExtra("CorsoLaurea", "10").putExtra("PeriodoDidattico", "1").putExtra("NomeCorsoLaurea", "Informatica")
                .putExtra("NomePeriodoDidattico", "Primo semestre").putExtra("Etichetta", "Primo anno");
        Activity scelta = Robolectric.buildActivity(ActivitySceltaInsegnamentoEasyLesson.class, intent).setup().get();
        Screens.waitFor(() -> Ui.find(scelta.getWindow().getDecorView(), "Programmazione") != null, Ui.WAIT);
        View riga = Ui.find(scelta.getWindow().getDecorView(), "Programmazione");
        // Climbs from the matched text to the direct child of the ExpandableListView, so that the
        // checkbox found belongs to that row.
        while (!(riga.getParent() instanceof ExpandableListView)) {
            riga = (View) riga.getParent();
        }
        Ui.click(riga.findViewById(R.id.checkbox_2));
        shadowOf(scelta).clickMenuItem(R.id.action_salva);
        String ok = scelta.getString(R.string.porfilo_salvato_con_successo);
        Screens.waitFor(() -> Ui.dialog() != null && Ui.says(Ui.dialog()).contains(ok), Ui.WAIT);
        // All recorded dialogs are scanned, since spinners shown earlier stay in the list. The
        // test fails only on a ProgressDialog that is still showing with a visible window.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing() && d.getWindow().getDecorView().getVisibility() == View.VISIBLE);
        }
    }
}
