package com.beltatro.university.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityHome;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The user's and the system's part for the home area's tests. */
final class Home {
    private static final Map<Activity, Intent> ASKED = new HashMap<>();
    private static final Map<Activity, ActivityController<? extends Activity>> OPEN = new HashMap<>();

    private Home() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE);
    }

    /** Starts the app; with a mode, the first-run choice and the onboarding are behind the user. */
    static ActivityHome start(String modalita) throws Exception {
        if (modalita != null)
            prefs().edit().putString("Modalita", modalita).putBoolean("ShowOnboard", true).commit();
        return Screens.launch().get();
    }

    /** Waits until the home has its data and has picked its first screen (it then shows the submenu item). */
    static void loaded(ActivityHome home) {
        if (!Screens.waitFor(() -> item(home, R.id.submenu).isVisible(), 15000))
            throw new AssertionError("the home's data did not load");
    }

    static Fragment screen(ActivityHome home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    static MenuItem item(ActivityHome home, int id) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    static void drawer(ActivityHome home, int id) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Taps an item of the screen's toolbar menu. */
    static void menu(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Starts the screen {@code from} asked for last, as the system would, keeping the request for {@link #back}. */
    static Activity open(Activity from) throws Exception {
        Screens.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 15000);
        Intent asked = shadowOf(from).getNextStartedActivity();
        ActivityController<? extends Activity> child = Robolectric.buildActivity(
                Class.forName(asked.getComponent().getClassName()).asSubclass(Activity.class), asked).setup();
        Screens.settle();
        ASKED.put(child.get(), asked);
        OPEN.put(child.get(), child);
        return child.get();
    }

    /** Hands what the finished {@code child} set as its result to {@code parent}; the system then destroys the child. */
    static void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(ASKED.remove(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        OPEN.remove(child).pause().stop().destroy();
        Screens.settle();
    }

    /** Types the credentials on the student form and sends them; returns the login attempt. */
    static Activity send(Activity form, String user, String password) throws Exception {
        ((EditText) form.findViewById(R.id.edit_username)).setText(user);
        ((EditText) form.findViewById(R.id.edit_password)).setText(password);
        form.findViewById(R.id.button_login).performClick();
        Activity attempt = open(form);
        Screens.waitFor(() -> attempt.isFinishing() || chooser() != null, 15000);
        return attempt;
    }

    /** The career chooser, once shown. */
    static Dialog chooser() {
        Dialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || d instanceof ProgressDialog || !d.isShowing() ? null : d;
    }

    /** Logs in from the drawer through the app's screens (one career). */
    static void login(ActivityHome home, String user, String password) throws Exception {
        drawer(home, R.id.button_eseguilogin);
        Activity form = open(home);
        back(form, send(form, user, password));
        back(home, form);
    }

    /** How many dialogs shown so far hold the text. */
    static int dialogs(String text) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (texts(d.getWindow().getDecorView()).contains(text))
                n++;
        return n;
    }

    /** The texts of the rows of a list, in order. */
    static List<String> rows(View root, int listId) {
        RecyclerView list = root.findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            out.add(String.join("|", texts(list.getChildAt(i))));
        return out;
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString().trim());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null)
                    return v;
            }
        return null;
    }
}
