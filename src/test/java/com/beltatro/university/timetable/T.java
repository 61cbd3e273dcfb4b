package com.beltatro.university.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.model.OrarioNew;
import com.beltatro.university.store.Store;
import com.beltatro.university.synchronization.ThreadDownloadTime;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Steps the timetable tests share: start as a guest, follow a started screen, read a view's texts. */
final class T {
    private T() {
    }

    static ActivityHome ospite() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("Modalita", "Ospite").putBoolean("ShowOnboard", true).commit();
        return Screens.launch().get();
    }

    private static final java.util.Map<Activity, ActivityController<?>> CONTROLLI = new java.util.WeakHashMap<>();

    /** Starts the screen that {@code from} asked for last, as the system would, and checks its type. */
    static <A extends Activity> A next(Activity from, Class<A> type) throws Exception {
        Screens.waitFor(() -> false, 100);
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("nessuna schermata aperta da " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return apri(type, intent);
    }

    /** Starts a screen from its intent, as the system would. */
    static <A extends Activity> A apri(Class<A> type, android.content.Intent intent) {
        ActivityController<A> c = Robolectric.buildActivity(type, intent).setup();
        CONTROLLI.put(c.get(), c);
        Screens.settle();
        return c.get();
    }

    /** Brings a screen opened here back to the front, as when the one above it closes. */
    static void riprendi(Activity a) {
        CONTROLLI.get(a).pause().stop().restart().start().resume();
        Screens.waitFor(() -> false, 300);
    }

    /** Leaves a screen opened here for good (back). */
    static void lascia(Activity a) {
        CONTROLLI.get(a).pause().stop().destroy();
    }

    /** Taps a drawer item. */
    static void drawer(ActivityHome home, int id) {
        ((com.google.android.material.navigation.NavigationView) home.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(id, 0);
        Screens.waitFor(() -> false, 300);
    }

    static Fragment shown(ActivityHome home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    static String joined(View v) {
        return String.join(" | ", texts(v));
    }

    /**
     * Saves a timetable profile as ActivitySceltaInsegnamentoEasyLesson leaves it after a save: the
     * chosen teachings (stub ids) with their lessons downloaded from the agenda server.
     */
    static OrarioNew profilo(String etichetta, String cds, String corso, String... ids) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        OrarioNew o = new OrarioNew();
        o.setEtichetta(etichetta);
        o.setCds_id(cds);
        o.setCds_nome(corso);
        o.setPd_id("1");
        o.setPd_nome("Primo semestre");
        java.util.Calendar oggi = java.util.Calendar.getInstance();
        int anno = oggi.get(java.util.Calendar.YEAR) - (oggi.get(java.util.Calendar.MONTH) < java.util.Calendar.SEPTEMBER ? 1 : 0);
        o.setAnnoAccademico(anno + "/" + (anno + 1));
        o.setIs_lesson(true);
        for (String id : ids) {
            Insegnamento i = new Insegnamento();
            i.setCodice(id);
            i.facolta = "SCI";
            i.nome_file = c.getString(R.string.url_agenda) + "/App/zipped.php?file=orario_" + id + ".xml";
            i.setShow(true);
            new ThreadDownloadTime(c, i).execute();
            o.addInsegnamentoOrario(i);
        }
        ArrayList<OrarioNew> orari = Store.loadOrariNew(c);
        orari.add(o);
        Store.storeOrariNew(orari, c);
        return o;
    }

    /** The view of the agenda's day page at this position (0 = Monday), after showing it. */
    static View giorno(Fragment agenda, int pos) {
        ((androidx.viewpager.widget.ViewPager) agenda.getView().findViewById(R.id.viewpager)).setCurrentItem(pos, false);
        Screens.waitFor(() -> false, 200);
        for (Fragment f : agenda.getChildFragmentManager().getFragments())
            if (f.getArguments() != null && f.getArguments().getInt("position", -1) == pos && f.getView() != null)
                return f.getView();
        throw new AssertionError("pagina " + pos + " non creata");
    }

    /** The texts of every row of a list, each bound as it is when scrolled into view. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<String> righe(androidx.recyclerview.widget.RecyclerView list) {
        androidx.recyclerview.widget.RecyclerView.Adapter a = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.getItemCount(); i++) {
            androidx.recyclerview.widget.RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            out.add(joined(h.itemView));
        }
        return out;
    }

    /** The rows of the agenda's day page at this position (0 = Monday), after showing it. */
    static List<String> lezioni(Fragment agenda, int pos) {
        return righe(giorno(agenda, pos).findViewById(R.id.my_recycler_view));
    }

    /** The first view of this type under root. */
    static <V extends View> V trova(View root, Class<V> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = trova(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        return null;
    }

    /**
     * Answers the permission requests the activity has pending as the system's permission dialog
     * would: every permission asked granted or refused. Returns the permissions asked.
     */
    static List<String> permessi(Activity a, boolean concedi) {
        List<String> chiesti = new ArrayList<>();
        org.robolectric.shadows.ShadowActivity.IntentForResult r;
        while ((r = org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult()) != null) {
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(r.intent.getAction())) continue;
            String[] nomi = r.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            int[] esiti = new int[nomi.length];
            java.util.Arrays.fill(esiti, concedi ? 0 : -1);
            if (concedi) org.robolectric.Shadows.shadowOf(a.getApplication()).grantPermissions(nomi);
            org.robolectric.Shadows.shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new android.content.Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", nomi)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", esiti));
            chiesti.addAll(java.util.Arrays.asList(nomi));
        }
        Screens.waitFor(() -> false, 200);
        return chiesti;
    }

    /** A dialog shown so far whose message holds this text, or null. */
    static android.app.Dialog mostrato(String testo) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (String.valueOf(messaggio(d)).contains(testo)) return d;
        return null;
    }

    /** The message a dialog shows (framework or appcompat alert). */
    static String messaggio(android.app.Dialog d) {
        TextView m = d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    /** Picks the entry with this label, as a tap in the spinner's list does. */
    static void scegli(Spinner s, String label) {
        for (int i = 0; i < s.getCount(); i++)
            if (label.equals(String.valueOf(s.getItemAtPosition(i)))) {
                s.setSelection(i);
                Screens.waitFor(() -> false, 100);
                return;
            }
        throw new AssertionError(label + " non tra le voci di " + s.getCount());
    }
}
