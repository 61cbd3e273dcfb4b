package com.beltatro.university.exams;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityHome;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** How the tests of this area get in: as a guest, or at the first run as a student or a lecturer. */
public final class Accesso {
    /** The ActivityHome of the last start. */
    public static ActivityHome home;

    private Accesso() {
    }

    public static ActivityHome ospite() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("Modalita", "Ospite").putBoolean("ShowOnboard", true).commit();
        return home = Screens.launch().get();
    }

    /** First run: the choice, then the given button (R.id.button1 Docente, button2 Studente); the login screen. */
    public static Activity scelta(int bottone) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("ShowOnboard", true).commit();
        home = Screens.launch().get();
        Activity login = Screens.next(home);
        login.findViewById(bottone).performClick();
        Screens.settle();
        return login;
    }

    public static void scrivi(Activity a, int id, String testo) {
        ((TextView) a.findViewById(id)).setText(testo);
    }

    /** Student login through the first-run screens; with several careers the one named is chosen. */
    public static ActivityHome studente(String utente, String password, String carriera) throws Exception {
        Activity login = scelta(R.id.button2);
        scrivi(login, R.id.edit_username, utente);
        scrivi(login, R.id.edit_password, password);
        login.findViewById(R.id.button_login).performClick();
        Activity prova = Screens.next(login);
        if (carriera != null) {
            Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
            premi(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), carriera);
        }
        Screens.waitFor(prova::isFinishing, 10000);
        shadowOf(login).receiveResult(prova.getIntent(), shadowOf(prova).getResultCode(), shadowOf(prova).getResultIntent());
        return ritorno(login);
    }

    /** Hands the login screen's result to ActivityHome, as the system does when it finishes. */
    public static ActivityHome ritorno(Activity login) {
        shadowOf(home).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Screens.settle();
        return home;
    }

    /** Taps a drawer item, which must be shown. */
    public static void voce(ActivityHome home, int id) {
        android.view.Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        if (!menu.findItem(id).isVisible())
            throw new AssertionError("drawer item hidden: " + menu.findItem(id).getTitle());
        menu.performIdentifierAction(id, 0);
        Screens.settle();
    }

    /** Visible texts under v (a dialog's window, say). */
    public static java.util.List<String> testi(View v) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0)
                out.add(((TextView) v).getText().toString());
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                    out.addAll(testi(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** Clicks the button with the given text under v. */
    public static boolean premi(View v, String testo) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(testo))
            return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (premi(((ViewGroup) v).getChildAt(i), testo))
                    return true;
        return false;
    }
}
