/*
 * Checks the staff directory as a guest. The directory loads six adapter items, whose texts
 * include names, a department and notice counts. The toolbar search then filters them, and the
 * single remaining row opens the teacher's detail. There the phone, page link and mail views are
 * tapped, and the intents they start are inspected. The pager's third page then lists two notices,
 * and the first one opens a notice screen whose link row is hidden. righe looks the recycler view
 * up again on each call.
 */
package com.beltatro.university.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.exams.Accesso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** The staff directory, a teacher's detail and one of the teacher's notices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h1000dp")
public class RubricaTest {

    @Test
    public void rubricaDocenteAvviso() throws Exception {
        ActivityHome home = Accesso.ospite();
        Accesso.voce(home, R.id.button_rubrica);
        // Six items are awaited; the texts checked next mix person rows with group lines such as
        // the department and the notice counts.
        assertTrue(Screens.waitFor(() -> righe(home).getAdapter().getItemCount() == 6, 20000));
        Screens.settle();
        assertTrue(Screens.texts(home).containsAll(List.of("Bianchi Giulia", "Ferrari Luca", "1 avvisi disponibili",
                "Rossi Mario", "Dipartimento di Matematica", "2 avvisi disponibili")));

        SearchView cerca = (SearchView) ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // setQuery with submit false still filters the list: "xyz" leaves no item.
        cerca.setQuery("xyz", false);
        assertEquals(0, righe(home).getAdapter().getItemCount());
        // The upper-case "ROSS" leaves exactly one item, so matching ignores case.
        cerca.setQuery("ROSS", false);
        assertEquals(1, righe(home).getAdapter().getItemCount());
        // findViewHolderForAdapterPosition returns view holders only after layout, hence the
        // settle before the click.
        Screens.settle();
        righe(home).findViewHolderForAdapterPosition(0).itemView.performClick();

        Activity docente = Screens.next(home);
        assertTrue(Screens.texts(docente).containsAll(List.of("Rossi Mario", "mario.rossi@ateneo.example", "011 5550101",
                "Lunedì 14-16, Aula C", "Polo scientifico", "Vai alla pagina del docente")));
        docente.findViewById(R.id.text_telefono).performClick();
        // The dial intent's data is "tel:" followed by a space and the number exactly as
        // displayed.
        assertEquals("tel: 011 5550101", shadowOf(docente).getNextStartedActivity().getDataString());
        docente.findViewById(R.id.text_link).performClick();
        assertEquals("https://personale.unipr.it/it/ugovdocenti/person/1101", shadowOf(docente).getNextStartedActivity().getDataString());
        docente.findViewById(R.id.text_mail).performClick();
        // The mail tap starts a chooser: the real intent sits in its EXTRA_INTENT, and that
        // intent's EXTRA_EMAIL array carries the address.
        Intent mail = shadowOf(docente).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mario.rossi@ateneo.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        ((ViewPager) docente.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Page index 2 is the notices page; the settle lets its list fill before it is counted.
        Screens.settle();
        ListView avvisi = docente.findViewById(R.id.listView_avvisi);
        assertEquals(2, avvisi.getCount());
        Calendar giorno = Calendar.getInstance();
        giorno.add(Calendar.DATE, -2);
        // The expected date is today minus two days, formatted with the default locale, so it
        // matches the shown text only if the app uses the same locale.
        String data = new SimpleDateFormat("dd MMMM yyyy").format(giorno.getTime());
        assertTrue(Screens.texts(docente).contains(data));
        avvisi.performItemClick(avvisi.getChildAt(0), 0, 0);

        Activity avviso = Screens.next(docente);
        assertTrue(Screens.texts(avviso).containsAll(List.of(data, "La lezione di venerdì si terrà in Aula B.")));
        // The notice's URL row must be INVISIBLE, which hides it but keeps its space, and not
        // GONE.
        assertEquals(View.INVISIBLE, avviso.findViewById(R.id.LayoutUrl).getVisibility());
    }

    /**
     * Finds the directory's recycler view on every call instead of keeping a reference.
     */
    private static RecyclerView righe(ActivityHome home) {
        return home.findViewById(R.id.my_recycler_view_sedi);
    }
}
