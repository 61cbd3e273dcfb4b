/*
 * Helpers that the timetable tests use to act as the user and as the system, and to read what the
 * screen shows under Robolectric. Screens open through apri, which keeps each ActivityController
 * in CONTROLLI so that riprendi and lascia can later drive that activity's lifecycle. next follows
 * the intent a screen started, skipping system ones through avviata, and opens it the same way.
 * Most steps end with attendi, a fixed wait through Screens.waitFor, and the reading helpers turn
 * views and dialogs into strings for comparison.
 */
package com.beltatro.university.timetable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.beltatro.university.R;
import com.beltatro.university.Screens;
import com.beltatro.university.activity.ActivityDettaglioLezione;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.activity.ActivityOrario;
import com.beltatro.university.activity.ActivityTabTutte;
import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.model.OrarioNew;
import com.beltatro.university.store.Store;
import com.beltatro.university.synchronization.ThreadDownloadTime;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

/** Steps the timetable tests share: the user's taps, the system's part, reading what is shown. */
public final class T {
    /**
     * Controller of each activity opened by apri, kept so it can later be paused, stopped,
     * restarted or destroyed; weak keys let closed activities be collected. Only activities opened
     * through apri are in the map, so riprendi and lascia need one of those.
     */
    private static final Map<Activity, ActivityController<?>> CONTROLLI = new WeakHashMap<>();

    /** After a new start: the legacy timetable by its intent, its tab of all lessons, a tap on a lesson; its detail. */
    public static ActivityDettaglioLezione dettaglio(Activity home, int gruppo, int figlio) {
        // Opens the timetable screen, takes the intent behind its tab tagged with the all-lessons
        // label, and opens that tab's activity itself.
        ActivityOrario orario = apri(ActivityOrario.class, new Intent(home, ActivityOrario.class));
        Intent scheda = shadowOf(shadowOf(orario.getTabHost()).getSpecByTag(home.getString(R.string.tutteLezioni))).getContentAsIntent();
        ExpandableListView elenco = apri(ActivityTabTutte.class, scheda).findViewById(R.id.tabTutteList);
        elenco.expandGroup(gruppo);
        // The flat position is computed after expanding, because a collapsed group's children have
        // no place in the flat list.
        elenco.performItemClick(null, elenco.getFlatListPosition(ExpandableListView.getPackedPositionForChild(gruppo, figlio)), figlio);
        return next(home, ActivityDettaglioLezione.class);
    }

    static void attendi(long ms) {
        // Waits the full ms, because a condition that is always false never ends waitFor early.
        Screens.waitFor(() -> false, ms);
    }

    static ActivityHome ospite() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Guest mode and the onboarding flag are committed before launch, so the home reads them
        // at start.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("Modalita", "Ospite").putBoolean("ShowOnboard", true).commit();
        ActivityHome home = Screens.launch().get();
        // Waits up to 10 seconds for a fragment to appear in the container.
        Screens.waitFor(() -> shown(home) != null, 10000); // the first screen
        return home;
    }

    /** The agenda from the drawer, once its refresh is over. */
    static Fragment agenda(ActivityHome home) {
        drawer(home, R.id.button_didattica);
        // The swipe container is looked up in the fragment the drawer action has just shown.
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout s = shown(home).getView().findViewById(R.id.swipeContainer);
        // Waits for the refresh to end, so callers see the loaded lessons.
        assertTrue(Screens.waitFor(() -> !s.isRefreshing(), 10000));
        return shown(home);
    }

    /** Starts the screen {@code from} asked for last, as the system would. */
    public static <A extends Activity> A next(Activity from, Class<A> type) {
        // Waits up to 5 seconds for an app screen, then consumes that intent, checks that it
        // targets type and opens it.
        assertTrue(Screens.waitFor(() -> avviata(from) != null, 5000));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return apri(type, intent);
    }

    /** The app screen asked for next, past system ones (the permission dialog); null if none. */
    static Intent avviata(Activity from) {
        // Intents with no component, such as the permission request, are consumed and dropped;
        // peek leaves the first app intent queued for next.
        while (shadowOf(from).peekNextStartedActivity() != null && shadowOf(from).peekNextStartedActivity().getComponent() == null)
            shadowOf(from).getNextStartedActivity();
        return shadowOf(from).peekNextStartedActivity();
    }

    static <A extends Activity> A apri(Class<A> type, Intent intent) {
        // setup takes the activity through create, start, post-create and resume.
        ActivityController<A> c = Robolectric.buildActivity(type, intent).setup();
        CONTROLLI.put(c.get(), c);
        // A 1.5-second wait gives the screen's first loading time to run.
        T.attendi(1500);
        return c.get();
    }

    /** Back to a screen, as when the one above it closes. */
    static void riprendi(Activity a) {
        // Pause, stop, restart, start, resume: the order an activity goes through when it becomes
        // visible again.
        CONTROLLI.get(a).pause().stop().restart().start().resume();
        attendi(300);
    }

    static void lascia(Activity a) {
        // Closes the activity as going back would.
        CONTROLLI.get(a).pause().stop().destroy();
    }

    static void drawer(ActivityHome home, int id) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        attendi(300);
    }

    static Fragment shown(ActivityHome home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // An invisible or gone view yields nothing and hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return out;
        // Buttons and check boxes are TextView subclasses, so their labels are collected too;
        // empty texts are skipped.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    static String testo(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String joined(View v) {
        // Two texts A and B give A | B.
        return String.join(" | ", texts(v));
    }

    /** A profile as the teaching choice saves it: teachings (stub ids) with their lessons downloaded. */
    public static OrarioNew profilo(String etichetta, String cds, String corso, String... ids) throws Exception {
        com.beltatro.university.StubServer.start();
        Context c = RuntimeEnvironment.getApplication();
        OrarioNew o = new OrarioNew();
        o.setEtichetta(etichetta);
        o.setCds_id(cds);
        o.setCds_nome(corso);
        o.setPd_id("1");
        o.setPd_nome("Primo semestre");
        // The academic year starts in September: in any month before it, the year began in the
        // previous calendar year. In March of year N that gives N-1/N; in October, N/N+1.
        int anno = Calendar.getInstance().get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.MONTH) < Calendar.SEPTEMBER ? 1 : 0);
        o.setAnnoAccademico(anno + "/" + (anno + 1));
        for (String id : ids) {
            Insegnamento i = new Insegnamento();
            i.setCodice(id);
            i.facolta = "SCI";
            // Each teaching's timetable file is named by its id under the agenda URL, which the
            // stub server answers.
            i.nome_file = c.getString(R.string.url_agenda) + "/App/zipped.php?file=orario_" + id + ".xml";
            i.setShow(true);
            // execute is called on this thread, so the lessons fill the teaching before it is
            // saved.
            new ThreadDownloadTime(c, i).execute();
            o.addInsegnamentoOrario(i);
        }
        // Appended to the stored profiles rather than replacing them, so each call in a test adds
        // one more profile.
        ArrayList<OrarioNew> orari = Store.loadOrariNew(c);
        orari.add(o);
        Store.storeOrariNew(orari, c);
        return o;
    }

    /** The rows of the agenda's day page (0 = Monday). */
    static List<String> lezioni(Fragment agenda, int pos) {
        ((ViewPager) agenda.getView().findViewById(R.id.viewpager)).setCurrentItem(pos, false);
        attendi(200);
        for (Fragment f : agenda.getChildFragmentManager().getFragments())
            if (f.getArguments() != null && f.getArguments().getInt("position", -1) == pos && f.getView() != null)
                return righe(f.getView().findViewById(R.id.my_recycler_view));
        // Fails the test when that page has not been created.
        throw new AssertionError("pagina " + pos + " non creata");
    }

    /** Picks a day in the agenda's week picker (menu, calendar tap, OK). */
    static void settimana(ActivityHome home, Calendar giorno) {
        shadowOf(home).clickMenuItem(R.id.action_calendar);
        // The dialog opened by the calendar menu item is the latest one shown.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        CalendarView cv = trova(picker.getWindow().getDecorView(), CalendarView.class);
        // The listener is read from CalendarView's private mDelegate field and called directly, as
        // a tap on a day would; the month is zero-based, as Calendar gives it.
        CalendarView.OnDateChangeListener tap = ReflectionHelpers.getField(ReflectionHelpers.getField(cv, "mDelegate"), "mOnDateChangeListener");
        tap.onSelectedDayChange(cv, giorno.get(Calendar.YEAR), giorno.get(Calendar.MONTH), giorno.get(Calendar.DAY_OF_MONTH));
        // OK applies the picked day to the agenda.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        attendi(300);
    }

    /** Every row of a list, as scrolled into view. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<String> righe(RecyclerView list) {
        RecyclerView.Adapter a = list.getAdapter();
        List<String> out = new ArrayList<>();
        // A list with no adapter gives an empty result.
        for (int i = 0; a != null && i < a.getItemCount(); i++) {
            // Each row gets a fresh holder for its own view type, so rows off screen are read too
            // and no holder carries state from an earlier row.
            RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            out.add(joined(h.itemView));
        }
        return out;
    }

    static void tocca(RecyclerView lista, int pos, int id) {
        // Measures and lays the list out at 1080 by 4000 pixels so holders exist for the rows in
        // that area; a row outside it has no holder and the click fails.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 4000);
        lista.findViewHolderForAdapterPosition(pos).itemView.findViewById(id).performClick();
        attendi(100);
    }

    static View spunta(View root, String insegnamento) {
        ArrayList<View> found = new ArrayList<>();
        // Matches on content description, Checkbox followed by the name; the match is a
        // case-insensitive substring, so a name contained in another gives two matches and the
        // assertion, labelled with the name, fails.
        root.findViewsWithText(found, "Checkbox " + insegnamento, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(insegnamento, 1, found.size());
        return found.get(0);
    }

    static <V extends View> V trova(View root, Class<V> type) {
        // Depth-first, the root included, returning the first match in child order, or null when
        // there is none.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = trova(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        return null;
    }

    /** Answers the pending permission requests as the system's dialog would. */
    static List<String> permessi(Activity a, boolean concedi) {
        List<String> chiesti = new ArrayList<>();
        ShadowActivity.IntentForResult r;
        // Drains every intent started for a result; intents that are not permission requests are
        // consumed and skipped.
        while ((r = shadowOf(a).getNextStartedActivityForResult()) != null) {
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(r.intent.getAction())) continue;
            String[] nomi = r.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            int[] esiti = new int[nomi.length];
            // 0 and -1 are the values of PackageManager's PERMISSION_GRANTED and
            // PERMISSION_DENIED, one per requested name.
            Arrays.fill(esiti, concedi ? 0 : -1);
            // Granting also updates the application's permission state, so later permission checks
            // see the permissions as held.
            if (concedi) shadowOf(a.getApplication()).grantPermissions(nomi);
            // Delivers the answer as the system's request screen does: the names and one result
            // for each.
            shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", nomi)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", esiti));
            chiesti.addAll(Arrays.asList(nomi));
        }
        attendi(200);
        return chiesti;
    }

    /** A dialog shown whose message holds this text, or null. */
    static Dialog mostrato(String testo) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (String.valueOf(messaggio(d)).contains(testo)) return d;
        return null;
    }

    static String messaggio(Dialog d) {
        // The dialog's standard message view, absent in a dialog without a message.
        TextView m = d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    /** Course choice: Scienze, Informatica, this period, Avanti; the name dialog. */
    static Dialog corso(Activity corso, String periodo) {
        Spinner scuola = corso.findViewById(R.id.spinner_scuola);
        // Waits for the schools to load, more than one entry, before choosing.
        assertTrue(Screens.waitFor(() -> scuola.getCount() > 1, 10000));
        scegli(scuola, "Scuola di Scienze");
        scegli(corso.findViewById(R.id.spinner_laureatipo), "Laurea triennale");
        scegli(corso.findViewById(R.id.spinner_corso), "Informatica");
        scegli(corso.findViewById(R.id.spinner_curriculum), periodo);
        shadowOf(corso).clickMenuItem(R.id.action_avanti);
        // The latest dialog shown after Avanti, expected to be the name dialog.
        return ShadowDialog.getLatestDialog();
    }

    /** Picks an entry, as a tap in the spinner's list does. */
    static void scegli(Spinner s, String label) {
        for (int i = 0; i < s.getCount(); i++)
            if (label.equals(String.valueOf(s.getItemAtPosition(i)))) {
                // setSelection stands for the tap; the wait after it gives work started by the
                // selection time to run.
                s.setSelection(i);
                attendi(100);
                return;
            }
        // Fails with the label and the number of entries when no entry matches.
        throw new AssertionError(label + " non tra le voci di " + s.getCount());
    }
}
