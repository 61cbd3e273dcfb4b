package com.beltatro.university.places;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityHome;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** What the place tests share: the app started as a guest or a student, and rows read off lists. */
final class Places {
    private Places() {
    }

    static ActivityController<ActivityHome> controller;

    /** The app as a returning guest: the first-run choice and the onboarding already made. */
    static ActivityHome guest() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("Modalita", "Ospite").putBoolean("ShowOnboard", true).commit();
        controller = Screens.launch();
        ActivityHome home = controller.get();
        // as a user would, wait for the first screen: the start's data load is over
        Screens.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null, 30000);
        return home;
    }

    /** Logs in through the drawer's "Accedi" and the login screens, as the user would. */
    static ActivityHome student(String user, String password) throws Exception {
        ActivityHome home = guest();
        ((com.google.android.material.navigation.NavigationView) home.findViewById(R.id.nav_view))
                .getMenu().performIdentifierAction(R.id.button_eseguilogin, 0);
        login(home, user, password);
        return home;
    }

    /** Fills the login screen that {@code from} opened and brings its result back to {@code from}. */
    static void login(Activity from, String user, String password) throws Exception {
        Activity login = Screens.next(from);
        ((EditText) login.findViewById(R.id.edit_username)).setText(user);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        Activity esse3 = Screens.next(login);
        Screens.waitFor(esse3::isFinishing, 30000);
        shadowOf(login).receiveResult(esse3.getIntent(), shadowOf(esse3).getResultCode(), shadowOf(esse3).getResultIntent());
        shadowOf(from).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Screens.settle();
    }

    static void drawer(ActivityHome home, int item) {
        ((com.google.android.material.navigation.NavigationView) home.findViewById(R.id.nav_view))
                .getMenu().performIdentifierAction(item, 0);
    }

    /** The texts of the dialog shown last. */
    static List<String> dialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        List<String> out = new ArrayList<>();
        if (d != null && d.isShowing())
            collect(d.getWindow().getDecorView(), out);
        return out;
    }

    /** Waits for a new dialog to show and gives its texts. */
    static List<String> nextDialog(android.app.Dialog before) {
        Screens.waitFor(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d != before && d.isShowing();
        }, 10000);
        return dialog();
    }

    /** The camera's part: the scanner that {@code host} started reads {@code code}. */
    static void scan(Activity host, String code) {
        Intent scanner;
        do {
            scanner = shadowOf(host).getNextStartedActivityForResult().intent;
        } while (!scanner.getComponent().getClassName().endsWith("BarcodeCaptureActivity"));
        Barcode barcode = new Barcode();
        barcode.displayValue = code;
        shadowOf(host).receiveResult(scanner, CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", barcode));
    }

    /** The rows of the list {@code id} once it shows at least {@code min} of them. */
    static List<String> rows(Activity activity, int id, int min) {
        Screens.waitFor(() -> {
            View list = activity.findViewById(id);
            return list != null && (list instanceof RecyclerView
                    ? ((RecyclerView) list).getAdapter() != null && ((RecyclerView) list).getAdapter().getItemCount() >= min
                    : ((android.widget.AdapterView<?>) list).getCount() >= min);
        }, 20000);
        return rows((ViewGroup) activity.findViewById(id));
    }

    /** The texts of each row a list shows, one string per row joined by " | ". */
    static List<String> rows(ViewGroup list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            out.add(String.join(" | ", texts));
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
