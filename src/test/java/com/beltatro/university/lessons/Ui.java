package com.beltatro.university.lessons;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.activity.FragmentEasyLesson;
import com.beltatro.university.activity.FragmentEasyLessonPresenze;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The user's steps the lesson tests share: start as a guest, open a drawer item, log in, read and tap the screen. */
final class Ui {
    /** How long to wait for the server's answer on a busy machine. */
    static final long WAIT = 60000;

    /** The launched home's controller, to pause and resume it as the system would around another screen. */
    static ActivityController<ActivityHome> controller;

    private Ui() {
    }

    /** Starts as a guest who made the first-run choice and opens the drawer item once the home has loaded. */
    static ActivityHome guest(int item) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("Modalita", "Ospite").putBoolean("ShowOnboard", true).commit();
        controller = Screens.launch();
        ActivityHome home = controller.get();
        Screens.waitFor(() -> menu(home).findItem(item).isVisible(), WAIT);
        menu(home).performIdentifierAction(item, 0);
        Screens.settle();
        return home;
    }

    static ActivityHome student(int item, String user, String password) throws Exception {
        ActivityHome home = guest(item);
        login(home, user, password);
        return home;
    }

    /** Taps the login prompt's button, fills in the form (taking the first career if asked) and hands the results back. */
    static void login(ActivityHome home, String user, String password) throws Exception {
        shown(home).getView().findViewById(R.id.btn_login).performClick();
        Activity form = Screens.next(home);
        ((EditText) form.findViewById(R.id.edit_username)).setText(user);
        ((EditText) form.findViewById(R.id.edit_password)).setText(password);
        form.findViewById(R.id.button_login).performClick();
        Activity check = Screens.next(form);
        Screens.waitFor(() -> check.isFinishing() || chooser() != null, WAIT);
        if (!check.isFinishing()) {
            first(chooser().getWindow().getDecorView(), Button.class).performClick();
        }
        back(check, form);
        back(form, home);
        lessons(home);
    }

    /** Waits for the home to show a lesson screen (booking or attendance) with its view. */
    static void lessons(ActivityHome home) {
        Screens.waitFor(() -> (shown(home) instanceof FragmentEasyLesson || shown(home) instanceof FragmentEasyLessonPresenze)
                && shown(home).getView() != null, WAIT);
        Screens.settle();
    }

    /** The career chooser the login shows to a student with more than one career. */
    private static Dialog chooser() {
        Dialog d = dialog();
        return d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog) ? d : null;
    }

    static void back(Activity done, Activity to) {
        ShadowActivity s = shadowOf(done);
        shadowOf(to).receiveResult(done.getIntent(), s.getResultCode(), s.getResultIntent());
    }

    static Menu menu(ActivityHome home) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
    }

    static Fragment shown(ActivityHome home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The first visible view under root whose text contains the given one, or null. */
    static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the screen's list (my_recycler_view) that shows the text, or null. */
    static View row(View root, String text) {
        View v = find(root, text);
        while (v != null && !(v.getParent() instanceof RecyclerView && ((View) v.getParent()).getId() == R.id.my_recycler_view)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    /** The rows of the screen's list (my_recycler_view), all laid out on the tall test screen. */
    static List<View> rows(View root) {
        RecyclerView list = root.findViewById(R.id.my_recycler_view);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    /** The slot card showing the day and the time, or null. */
    static View slot(View root, String giorno, String ora) {
        for (View card : rows(root)) {
            List<String> t = texts(card);
            if (t.contains(giorno) && t.contains(ora)) {
                return card;
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The last shown dialog still on screen (a hidden ProgressDialog still counts as showing). */
    static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.getWindow().getDecorView().getVisibility() == View.VISIBLE) {
                return d;
            }
        }
        return null;
    }

    static String says(Dialog d) {
        return String.join("\n", texts(d.getWindow().getDecorView()));
    }

    /** Taps the button or text of the showing dialog, then lets the app answer. */
    static void tap(String label) {
        find(dialog().getWindow().getDecorView(), label).performClick();
        Screens.settle();
    }

    static void click(View view) {
        view.performClick();
        Screens.settle();
    }

    /** A finger's tap on the middle of the view, delivered to its window as the screen does. */
    static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Screens.settle();
    }

    /** Opens the bookable seats from the lesson home's top card and waits for the list. */
    static Activity bookable(ActivityHome home) throws Exception {
        click(shown(home).getView().findViewById(R.id.card_view_top));
        Activity prenota = Screens.next(home);
        Screens.waitFor(() -> !rows(prenota.getWindow().getDecorView()).isEmpty(), WAIT);
        return prenota;
    }

    /** The last slot of the bookable seats whose button offers to book. */
    static View libero(Activity prenota) {
        View libero = null;
        for (View card : rows(prenota.getWindow().getDecorView())) {
            if (text(card, R.id.action_button2).equals(prenota.getString(R.string.prenota))) {
                libero = card;
            }
        }
        return libero;
    }

    /** Taps the slot's button, confirming first when the slot is today's. */
    static void prenota(View card) {
        touch(card.findViewById(R.id.action_button2));
        if (dialog() != null && says(dialog()).contains(card.getContext().getString(R.string.prenota_oggi))) {
            tap(card.getContext().getString(R.string.conferma));
        }
        Screens.waitFor(() -> dialog() != null && dialog().findViewById(R.id.textView_title) != null, WAIT);
    }
}
