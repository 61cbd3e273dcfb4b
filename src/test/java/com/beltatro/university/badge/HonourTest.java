/*
 * Checks the Badge of Honour screen for two accounts. For the first, it reads the score line and
 * both activity cards field by field. For the second, which has no honour activities, it checks
 * that the screen finishes itself.
 */
package com.beltatro.university.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityBadgeOfHonour;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The Badge of Honour activities and score. Nothing in the app starts the screen: it opens on the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class HonourTest {
    /** Row {@code i} as the list draws it. */
    @SuppressWarnings("unchecked")
    private static View card(RecyclerView list, int i) {
        // Binds row i into a new holder straight from the adapter, so a row can be read whether or
        // not the list has laid it out. The same helper also reads the list nested inside a card.
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = list.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
        a.bindViewHolder(h, i);
        return h.itemView;
    }

    @Test
    public void studentSeesActivitiesAndScore() throws Exception {
        App.student("sofia.marchetti", "Sofia.2024");
        Activity boh = Robolectric.buildActivity(ActivityBadgeOfHonour.class).setup().get();
        RecyclerView cards = boh.findViewById(R.id.my_recycler_view);
        // getAdapter returns null until the list is attached, so counts and texts are read only
        // after this wait.
        Screens.waitFor(() -> cards.getAdapter() != null, App.WAIT);
        Screens.settle();
        List<String> texts = Screens.texts(boh);
        assertTrue(texts.contains("Ad oggi hai completato 1/3 attività honour"));
        assertEquals(2, cards.getAdapter().getItemCount());
        View seminario = card(cards, 0), laboratorio = card(cards, 1);
        assertEquals("Seminario di orientamento", ((TextView) seminario.findViewById(R.id.giorno)).getText().toString());
        assertEquals("Peso attività honour: 1", ((TextView) seminario.findViewById(R.id.sede)).getText().toString());
        // The two cards use different layouts: the first shows the QR view and hides the ora text,
        // and the second shows the ora text and hides the QR.
        assertEquals(View.VISIBLE, seminario.findViewById(R.id.qr).getVisibility());
        assertEquals(View.GONE, seminario.findViewById(R.id.ora).getVisibility());
        assertEquals("Laboratorio di scrittura", ((TextView) laboratorio.findViewById(R.id.giorno)).getText().toString());
        assertEquals("Servono due incontri", ((TextView) laboratorio.findViewById(R.id.ora)).getText().toString());
        assertEquals(View.GONE, laboratorio.findViewById(R.id.qr).getVisibility());
        // The second card holds its own list under R.id.lezioni, and its first row is read here.
        View incontro = card(laboratorio.findViewById(R.id.lezioni), 0);
        assertEquals("Laboratorio di scrittura", ((TextView) incontro.findViewById(R.id.nome)).getText().toString());
        // Any date passes; only the dd/dd/dddd shape and the 17:00 time are fixed.
        assertTrue(((TextView) incontro.findViewById(R.id.data)).getText().toString().matches("\\d\\d/\\d\\d/\\d{4} 17:00"));
    }

    @Test
    public void studentWithoutHonourActivitiesIsSentBack() throws Exception {
        App.student("matteo.fontana", "Matteo.2024");
        Activity boh = Robolectric.buildActivity(ActivityBadgeOfHonour.class).setup().get();
        // The result of waitFor is asserted, so the test fails if the screen has not finished
        // within App.WAIT.
        assertTrue(Screens.waitFor(boh::isFinishing, App.WAIT));
    }
}
