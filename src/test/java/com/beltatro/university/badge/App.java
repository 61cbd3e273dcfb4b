package com.beltatro.university.badge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.qrCode.BarcodeCaptureActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;

/** The user's steps the badge tests share: start as a guest, log in through the app, tap the drawer. */
final class App {
    static final long WAIT = 60000;

    private App() {
    }

    /** Starts the app as a guest who made the first-run choice and saw the onboarding. */
    static ActivityHome guest() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("Modalita", "Ospite").putBoolean("ShowOnboard", true).commit();
        ActivityHome home = Screens.launch().get();
        quiet();
        return home;
    }

    /** Waits until the app's background tasks queued so far have ended and their results reached the screen. */
    static void quiet() {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        Screens.waitFor(() -> done.getCount() == 0, WAIT);
        ShadowLooper.idleMainLooper();
    }

    /** Fills in and sends the login form that {@code from} opened; each screen's result goes back as the system would pass it. */
    static void login(Activity from, String user, String password) throws Exception {
        Activity form = next(from);
        ((EditText) form.findViewById(R.id.edit_username)).setText(user);
        ((EditText) form.findViewById(R.id.edit_password)).setText(password);
        form.findViewById(R.id.button_login).performClick();
        Activity check = next(form);
        Screens.waitFor(check::isFinishing, WAIT);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        back(check, form);
        back(form, from);
        quiet();
    }

    /** The screen {@code from} starts next, once it has asked for one. */
    static Activity next(Activity from) throws Exception {
        Screens.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, WAIT);
        return Screens.next(from);
    }

    static void back(Activity done, Activity to) {
        ShadowActivity s = shadowOf(done);
        shadowOf(to).receiveResult(done.getIntent(), s.getResultCode(), s.getResultIntent());
    }

    static ActivityHome student(String user, String password) throws Exception {
        ActivityHome home = guest();
        drawer(home, R.id.button_eseguilogin);
        login(home, user, password);
        return home;
    }

    static void drawer(ActivityHome home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Screens.settle();
    }

    static Fragment shown(ActivityHome home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The result dialog the attendance screens show after the server answered: its message, and "ok" when it has the success image. */
    static String feedback() {
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.textView_name) != null, WAIT);
        Dialog d = ShadowDialog.getLatestDialog();
        d.dismiss();
        Drawable image = ((ImageView) d.findViewById(R.id.imageView1)).getDrawable();
        boolean ok = image != null && shadowOf(image).getCreatedFromResId() == R.drawable.ok;
        return ((TextView) d.findViewById(R.id.textView_name)).getText() + (ok ? " [ok]" : "");
    }

    /** The message of the plain alert a screen showed last. */
    static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.dismiss();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** The host's part of a scan: the scanner {@code host} opened returns the code it read. */
    static void scan(Activity host, String read) {
        Intent scanner = shadowOf(host).getNextStartedActivity();
        assertEquals(BarcodeCaptureActivity.class.getName(), scanner.getComponent().getClassName());
        Barcode barcode = new Barcode();
        barcode.displayValue = read;
        shadowOf(host).receiveResult(scanner, CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", barcode));
    }

    /** From the attendance screen: the courses tab, then the lessons of course {@code row}, once loaded. */
    static Activity lessons(ActivityHome home, int row) throws Exception {
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        ListView corsi = home.findViewById(R.id.list_corsi);
        Screens.waitFor(() -> corsi.getAdapter() != null && corsi.getAdapter().getCount() > row, WAIT);
        corsi.performItemClick(null, row, row);
        Activity lezioni = next(home);
        ListView lista = lezioni.findViewById(R.id.listView_lezioni);
        Screens.waitFor(() -> lista.getAdapter() != null, WAIT);
        return lezioni;
    }

    static boolean drawn(Activity a, int image) {
        return ((ImageView) a.findViewById(image)).getDrawable() != null;
    }
}
