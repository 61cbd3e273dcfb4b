/*
 * Tests BOHSlot parsing and MyBOHViewAdapter binding without the network. Slots are built from
 * JSON literals, and the adapter is driven by hand through createViewHolder and bindViewHolder.
 * The literals use unquoted keys and single quotes, which org.json's lenient parser accepts.
 */
package com.beltatro.university.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import com.beltatro.university.Adapter.MyBOHViewAdapter;
import com.beltatro.university.R;
import com.beltatro.university.model.BOHSlot;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the Badge of Honour list rests on: the activity's JSON and when an activity counts as completed. */
@RunWith(RobolectricTestRunner.class)
public class HonourRulesTest {
    private static BOHSlot slot(String json) throws Exception {
        return new BOHSlot(new JSONObject(json));
    }

    @Test
    public void activityJsonToleratesNullNoteAndMissingParts() throws Exception {
        // A null note becomes an empty string; an event without presente counts as 0, and one
        // without data gets an empty date.
        BOHSlot s = slot("{nome_padre:'Seminario',note:null,peso:2,punti_ricevuti:2,"
                + "eventi:[{nome:'Incontro 1',data:'01/12/2026 16:00',presente:1},{nome:'Incontro 2'}]}");
        assertEquals("", s.getNote());
        assertEquals(2, s.getEventi().size());
        assertEquals(1, s.getEventi().get(0).isPresente());
        assertEquals("01/12/2026 16:00", s.getEventi().get(0).getData());
        assertEquals(0, s.getEventi().get(1).isPresente());
        assertEquals("", s.getEventi().get(1).getData());

        // Only nome_padre is given: the note is empty, peso is 0, and the event list is empty
        // rather than null.
        BOHSlot nuda = slot("{nome_padre:'Laboratorio'}");
        assertEquals("", nuda.getNote());
        assertEquals(0, nuda.getPeso());
        assertTrue(nuda.getEventi().isEmpty());
    }

    @Test
    public void completedOnlyWithWeightAndAllPoints() throws Exception {
        // Three cases: all points on weight 2, part of the points on weight 2, and zero weight
        // with zero points.
        List<BOHSlot> slots = Arrays.asList(slot("{nome_padre:'a',peso:2,punti_ricevuti:2}"),
                slot("{nome_padre:'b',peso:2,punti_ricevuti:1}"), slot("{nome_padre:'c',peso:0,punti_ricevuti:0}"));
        ContextThemeWrapper c = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        MyBOHViewAdapter a = new MyBOHViewAdapter(new ArrayList<>(slots), c, false, new ArrayList<>(slots), false, false, "0");
        // Only the first row shows the qr view; zero weight does not count as completed, even
        // though points equal weight.
        int[] visto = {View.VISIBLE, View.GONE, View.GONE};
        // one card, recycled from row to row as the list does
        MyBOHViewAdapter.ViewHolder h = a.createViewHolder(new FrameLayout(c), 0);
        for (int i = 0; i < 3; i++) {
            a.bindViewHolder(h, i);
            // The slot's name is the assertion message, so a failure names the row.
            assertEquals(slots.get(i).getNome_padre(), visto[i], h.itemView.findViewById(R.id.qr).getVisibility());
        }
    }
}
