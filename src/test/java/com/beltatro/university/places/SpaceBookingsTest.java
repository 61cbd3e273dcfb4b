/*
 * Tests space bookings for logged-in students. It covers the list of one's own bookings and its
 * cancel dialog, refreshing the list twice without duplicates, and making a booking: from the
 * spaces list through the week-long grid to the confirmation form. The new booking is then
 * cancelled. It also checks the half-hour grid's labels and how a booking is placed in it. day
 * builds expected date strings relative to today, and page moves the ViewPager to a day and
 * returns that day's fragment view. myBookings only declines a cancel; the accepting path runs in
 * newBooking.
 */
package com.beltatro.university.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityGrigliaER;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.activity.FragmentGrigliaGiorno;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpaceBookingsTest {
    /**
     * For example, day(1, "dd/MM/yyyy") gives tomorrow's date. SimpleDateFormat uses the default
     * locale, which the "dd MMMM yyyy" month name depends on.
     */
    static String day(int fromToday, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    /**
     * Logs in, opens the bookings item in the drawer and lets the loading finish.
     */
    static ActivityHome bookings(String user, String password) throws Exception {
        ActivityHome home = Places.student(user, password);
        Places.drawer(home, R.id.prenotazioni);
        Screens.settle();
        return home;
    }

    /**
     * Opens the remove dialog for a row, checks that its first text is the question, and presses
     * the given button: NEGATIVE keeps the booking, POSITIVE confirms the cancel.
     */
    static void cancel(ActivityHome home, int row, int button) {
        ((ViewGroup) home.findViewById(R.id.my_recycler_view)).getChildAt(row).findViewById(R.id.icon_remove).performClick();
        // subList(0, 1) ignores the dialog's other texts, such as its button labels.
        assertEquals(Collections.singletonList("Vuoi cancellare questa prenotazione?"), Places.dialog().subList(0, 1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void myBookings() throws Exception {
        ActivityHome home = bookings("sofia.marchetti", "Sofia.2024");
        List<String> mine = Arrays.asList(
                "Confermata | " + day(1, "dd/MM/yyyy") + " 10:00-11:00 | Sala gruppi 1 - Biblioteca centrale",
                "Da confermare | " + day(3, "dd/MM/yyyy") + " 18:00-19:00 | Campo da calcio - Impianti sportivi");
        // Rows are ordered by date: the confirmed booking tomorrow, then the one pending three
        // days ahead.
        assertEquals(mine, Places.rows(home, R.id.my_recycler_view, 2));
        // the cancel itself runs at the end of newBooking, on the booking that test makes
        cancel(home, 1, DialogInterface.BUTTON_NEGATIVE);
        ((androidx.appcompat.widget.Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_update, 0);
        Screens.settle();
        // After declining and refreshing, both bookings are still listed.
        assertEquals(mine, Places.rows(home, R.id.my_recycler_view, 2));
    }

    @Test
    public void updateTwiceListsEachBookingOnce() throws Exception {
        ActivityHome home = bookings("sofia.marchetti", "Sofia.2024");
        List<String> mine = Places.rows(home, R.id.my_recycler_view, 2);
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        // Two refreshes in a row must not list any booking twice.
        menu.performIdentifierAction(R.id.action_update, 0);
        menu.performIdentifierAction(R.id.action_update, 0);
        Screens.settle();
        assertEquals(mine, Places.rows(home, R.id.my_recycler_view, 2));
    }

    /**
     * The pager keeps neighbouring pages alive, so the fragment is picked by its position argument
     * rather than by being the only one. settle lets the page be created first.
     */
    static View page(FragmentActivity grid, int day) {
        ((ViewPager) grid.findViewById(R.id.viewpager)).setCurrentItem(day);
        Screens.settle();
        for (Fragment f : grid.getSupportFragmentManager().getFragments())
            if (f instanceof FragmentGrigliaGiorno && f.getArguments().getInt("position") == day)
                return f.getView();
        throw new AssertionError("no page " + day);
    }

    @Test
    public void newBooking() throws Exception {
        ActivityHome home = bookings("giorgia.rinaldi", "Giorgia.2024");
        // This student starts with no bookings.
        assertEquals(Collections.emptyList(), Places.rows(home, R.id.my_recycler_view, 0));
        home.findViewById(R.id.add_prenotazione).performClick();
        Activity spaces = Screens.next(home);
        ExpandableListView lista = spaces.findViewById(R.id.lista_spazi);
        // The list shows each place followed by its spaces, so position 4 is the football pitch.
        assertEquals(Arrays.asList("Biblioteca centrale", "Sala gruppi 1", "Sala gruppi 2", "Impianti sportivi", "Campo da calcio", "Campo da tennis"),
                Places.rows(lista));
        lista.performItemClick(lista.getChildAt(4), 4, lista.getItemIdAtPosition(4));
        FragmentActivity grid = (FragmentActivity) Screens.next(spaces);
        assertEquals(ActivityGrigliaER.class, grid.getClass());
        Screens.waitFor(() -> ((ViewPager) grid.findViewById(R.id.viewpager)).getAdapter() != null, 10000);
        // The grid has seven pages, one for each day.
        assertEquals(7, ((ViewPager) grid.findViewById(R.id.viewpager)).getAdapter().getCount());

        // open 09:00-24:00 by the hour: fifteen slots up to midnight, sofia's 18:00 booking greyed on day 3
        View day3 = page(grid, 3);
        List<String> hours = new ArrayList<>();
        ViewGroup labels = day3.findViewById(R.id.layout_grid);
        for (int i = 0; i < labels.getChildCount(); i++)
            hours.add(((TextView) labels.getChildAt(i).findViewById(R.id.hour_text)).getText().toString());
        // Sixteen labels mark the edges of fifteen one-hour slots, the last one being 00:00.
        assertEquals(Arrays.asList("09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00",
                "19:00", "20:00", "21:00", "22:00", "23:00", "00:00"), hours);
        ViewGroup cells = day3.findViewById(R.id.relativeLayout);
        // h is the cell height in pixels. A card's slot index is (topMargin - 3 - h/2) / h. The
        // 18:00 card is at 9h + h/2 + 3, which gives 9, the tenth hour from 09:00.
        int h = Math.round(grid.getResources().getDimension(R.dimen.left_cell_heigth)), busy = -1, slots = 0;
        for (int i = 0; i < cells.getChildCount(); i++) {
            // Children with a click listener are counted as bookable slots.
            if (cells.getChildAt(i).hasOnClickListeners())
                slots++;
            View card = cells.getChildAt(i).findViewById(R.id.card_view);
            if (card != null && ((ColorDrawable) card.getBackground()).getColor() == Color.GRAY)
                busy = (((RelativeLayout.LayoutParams) cells.getChildAt(i).getLayoutParams()).topMargin - 3 - h / 2) / h;
        }
        assertEquals(9, busy);
        assertEquals(15, slots);

        // tomorrow 10:00, one hour
        ViewGroup tomorrow = page(grid, 1).findViewById(R.id.relativeLayout);
        tomorrow.getChildAt(2).performClick();
        // The form is kept, because the warning dialog below becomes the latest dialog.
        android.app.Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(Places.dialog().containsAll(Arrays.asList("Giorno: " + day(1, "dd MMMM yyyy"), "Ora inizio: 10:00", "Ora fine: 11:00")));
        form.findViewById(R.id.button_conferma).performClick();
        // Confirming without ticking the two checkboxes shows only a warning titled Attenzione.
        // Dismissing it returns to the form.
        assertEquals(Collections.singletonList("Attenzione"), Places.dialog());
        ShadowDialog.getLatestDialog().dismiss();
        ((CheckBox) form.findViewById(R.id.check_1)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.check_2)).setChecked(true);
        form.findViewById(R.id.button_conferma).performClick();
        // With both boxes ticked, confirming makes the grid start the next screen. The test waits
        // until it has.
        Screens.waitFor(() -> org.robolectric.Shadows.shadowOf(grid).peekNextStartedActivity() != null, 10000);

        ActivityHome back = (ActivityHome) Screens.next(grid);
        String booked = "Da confermare | " + day(1, "dd/MM/yyyy") + " 10:00-11:00 | Campo da calcio - Impianti sportivi";
        // The new booking is listed as pending, "Da confermare", for tomorrow 10:00-11:00.
        assertEquals(Collections.singletonList(booked), Places.rows(back, R.id.my_recycler_view, 1));
        assertTrue(Screens.texts(back).contains("Prenotazione riuscita"));

        // Accepting the cancel removes the only booking. The wait covers both the list emptying
        // and the deletion message.
        cancel(back, 0, DialogInterface.BUTTON_POSITIVE);
        Screens.waitFor(() -> ((ViewGroup) back.findViewById(R.id.my_recycler_view)).getChildCount() == 0
                && Screens.texts(back).contains("Prenotazione eliminata"), 10000);
        assertEquals(Collections.emptyList(), Places.rows(back, R.id.my_recycler_view, 0));
    }

    @Test
    public void gridByHalfHoursMarksMyBooking() throws Exception {
        ActivityHome home = bookings("sofia.marchetti", "Sofia.2024");
        Places.rows(home, R.id.my_recycler_view, 2);
        home.findViewById(R.id.add_prenotazione).performClick();
        Activity spaces = Screens.next(home);
        ExpandableListView lista = spaces.findViewById(R.id.lista_spazi);
        Places.rows(lista);
        // Position 1 is the first group room under the first place.
        lista.performItemClick(lista.getChildAt(1), 1, lista.getItemIdAtPosition(1));
        FragmentActivity grid = (FragmentActivity) Screens.next(spaces);
        Screens.waitFor(() -> ((ViewPager) grid.findViewById(R.id.viewpager)).getAdapter() != null, 10000);

        // 08:30-19:30 by half hours: only whole hours are labelled; my 10:00-11:00 booking covers rows 3 and 4
        View tomorrow = page(grid, 1);
        List<String> hours = new ArrayList<>();
        ViewGroup labels = tomorrow.findViewById(R.id.layout_grid);
        for (int i = 0; i < labels.getChildCount(); i++) {
            TextView label = labels.getChildAt(i).findViewById(R.id.hour_text);
            if (label.getVisibility() == View.VISIBLE)
                hours.add(label.getText().toString());
        }
        // 08:30 to 19:30 in half hours is 22 slots, so there are 23 labels. Only the 11 whole
        // hours are visible.
        assertEquals(23, labels.getChildCount());
        assertEquals(Arrays.asList("09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00"), hours);
        ViewGroup cells = tomorrow.findViewById(R.id.relativeLayout);
        int h = Math.round(grid.getResources().getDimension(R.dimen.left_cell_heigth));
        RelativeLayout.LayoutParams mine = null;
        for (int i = 0; i < cells.getChildCount(); i++) {
            TextView title = cells.getChildAt(i).findViewById(R.id.titolo_text);
            // The visible card titled Confermata is this student's 10:00-11:00 booking.
            if (title != null && title.getVisibility() == View.VISIBLE && title.getText().toString().equals("Confermata"))
                mine = (RelativeLayout.LayoutParams) cells.getChildAt(i).getLayoutParams();
        }
        // 10:00 is three half-hour rows after 08:30: 3h, plus h/2 for the label offset, plus a
        // 3-pixel inset. The formula from the hourly grid gives back row 3.
        assertEquals(3 * h + h / 2 + 3, mine.topMargin);
        // One hour covers two half-hour rows, minus a 3-pixel inset at the top and at the bottom.
        assertEquals(2 * h - 6, mine.height);
    }
}
