/*
 * Lists the logged-in user's booked lesson slots from a remote service, split into a future tab
 * and a past tab. onCreate reads the settings passed in the Intent, resolves the user and starts
 * AggiornaPrenotate, whose response handler clears and refills the shared lists slot_new,
 * slot_old, lezioni_da_gestire and id_con_accompagnatore, then notifies the pager. AdapterPager
 * hands the current lists to a fresh fragment for each page. The options menu shows an attendance
 * entry only when presence detection is on and pending lessons exist, and the result of that
 * screen rebuilds the pending list.
 */
package com.beltatro.university.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.EasyLessonLezione;
import com.beltatro.university.model.EasyLessonSlot;
import com.beltatro.university.model.UtenteLoggato;
import com.beltatro.university.store.Store;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class ActivityPrenotateEasyLesson extends AppCompatActivity {

    private ViewPager viewPager;
    private AdapterPager adapter;
    private Toolbar myToolbar;
    private UtenteLoggato ul;
    private TabLayout tabLayout;
    /**
     * slot_old holds slots with at least one booking that has already started, or whose date could
     * not be parsed; slot_new holds the rest. Both are rebuilt on every response and read by
     * AdapterPager.getItem.
     */
    private ArrayList<EasyLessonSlot> slot_old;
    private ArrayList<EasyLessonSlot> slot_new;
    private ProgressDialog progressDialog;
    private static RequestQueue sQueue;
    /**
     * RilevaPresenzaAula gates the pending-attendance toast and menu entry; RilevaPostoAula is
     * only forwarded to the attendance screen.
     */
    boolean RilevaPresenzaAula, RilevaPostoAula;
    /**
     * Number of days back from now within which a past lesson still counts for declaring presence.
     */
    int ScadenzaDichiarazionePresenza;
    String EasylessonPreavvisoCancellazione;
    /**
     * Past bookings inside the declaration window whose presence value is 2; sent to
     * ActivityDaGestireEasyLesson.
     */
    private ArrayList<EasyLessonLezione> lezioni_da_gestire;
    boolean a_slot;
    /**
     * Entry ids of bookings flagged as companion bookings, used to mark the matching main booking.
     */
    ArrayList<Integer> id_con_accompagnatore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dettaglio_docente);
        slot_old = new ArrayList<>();
        slot_new = new ArrayList<>();

        RilevaPresenzaAula = getIntent().getBooleanExtra("RilevaPresenzaAula", false);
        RilevaPostoAula = getIntent().getBooleanExtra("RilevaPostoAula", false);
        // Defaults to 365 days when the caller sets no value.
        ScadenzaDichiarazionePresenza = getIntent().getIntExtra("ScadenzaDichiarazionePresenza", 365);
        EasylessonPreavvisoCancellazione = getIntent().getStringExtra("EasylessonPreavvisoCancellazione");
        lezioni_da_gestire = new ArrayList<>();
        id_con_accompagnatore = new ArrayList<>();
        ul = Common.utenteLoggato;
        // Falls back to the stored user; with none, the screen closes, because the request URL and
        // header both need the user.
        if (ul==null)
            ul = Store.loadUtente(this);
        if (ul==null) {
            finish();
            return;
        }

        // The request starts before the pager exists; Volley delivers the response on the main
        // thread after onCreate returns, so the adapter is set by the time the handler uses it.
        AggiornaPrenotate();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle("");
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setHomeActionContentDescription("Back");
        ActivityPrenotateEasyLesson.this.getWindow().setStatusBarColor(getResources().getColor(R.color.main_darker));

        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle the back button event
                finish();
            }
        });
        viewPager.setCurrentItem(0);

        adapter =  new AdapterPager(this,getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setBackgroundColor(Color.WHITE);
        tabLayout.setSelectedTabIndicatorColor(this.getResources().getColor(R.color.main));
        tabLayout.setTabTextColors(Color.GRAY, this.getResources().getColor(R.color.main));

        // TabLayout builds its tabs from the adapter, two pages here, and getPageTitle returns
        // null, so the labels are set by hand.
        tabLayout.getTabAt(0).setText(getResources().getString(R.string.prenotazioni_future));
        tabLayout.getTabAt(1).setText(getResources().getString(R.string.prenotazioni_passate));
        // Read after the adapter is created but before the pager asks it for fragments, so the
        // fragments still receive it.
        a_slot = getIntent().getBooleanExtra("a_slot", false);

    }
    @SuppressWarnings("deprecation")
    public void AggiornaPrenotate() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.attendere));
        progressDialog.show();
        if (sQueue == null)
            sQueue = Volley.newRequestQueue(getApplicationContext());
        RequestQueue queue = sQueue;
        String url = getResources().getString(R.string.url_easy_lesson)+"lezioni_prenotate/"+ul.getCodiceFiscale();

        JsonArrayRequest jsonObjReq = new JsonArrayRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(VolleyLog.TAG, "Volley lista insegnamenti: " + response.toString());

                        // Entries that fail to build an EasyLessonSlot are logged and skipped, so
                        // one bad object doesn't drop the whole list.
                        ArrayList<EasyLessonSlot> slot = new ArrayList<>();
                        int s = response.length();
                        for (int i = 0; i < s; i++) {
                            try {
                                slot.add(new EasyLessonSlot(response.getJSONObject(i)));
                            } catch (Exception e) {
                                Log.d(VolleyLog.TAG, "Exception: " + response.toString());
                            }
                        }
                        Collections.sort(slot, new Comparator<EasyLessonSlot>() {
                            public int compare(EasyLessonSlot e1, EasyLessonSlot e2) {
                                if (e1.getData().compareTo(e2.getData())==0) {
                                    return (e1.getOra_inizio().compareTo(e2.getOra_inizio()));
                                }
                                else {
                                    return (e1.getData().compareTo(e2.getData()));
                                }
                            }
                        });
                        Date adesso = Calendar.getInstance().getTime();
                        Calendar c = Calendar.getInstance();
                        // lastDate is now minus ScadenzaDichiarazionePresenza days; with the
                        // default 365, only lessons that started within the last year can become
                        // pending.
                        c.add(Calendar.DATE, - ScadenzaDichiarazionePresenza);
                        Date lastDate = c.getTime();
                        // The lesson moment is parsed from the slot date in dd/MM/yyyy followed
                        // directly by the booking's start time in HH:mm, with no separator, which
                        // is why the pattern has none.
                        SimpleDateFormat dayFormat = new SimpleDateFormat("dd/MM/yyyyHH:mm");
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        // Cleared before refilling so a repeated call doesn't duplicate entries.
                        slot_new.clear();
                        slot_old.clear();
                        lezioni_da_gestire.clear();
                        id_con_accompagnatore.clear();
                        for (EasyLessonSlot l :slot)
                        {
                            // A slot counts as past as soon as any of its bookings has started
                            // before now.
                            boolean passata = false;

                            try {
                                for (EasyLessonLezione le: l.getPrenotazioni() ) {

                                    // A parse failure here jumps to the catch, which files the
                                    // whole slot under past.
                                    Date data_lezione = dayFormat.parse(dateFormat.format(l.getData())+le.getOra_inizio());
                                    if (data_lezione.before(adesso)){
                                        passata = true;
                                        if (lastDate.before(data_lezione)) {
                                            // leaux is the same object as le, so the sede and day
                                            // set here also change the booking inside the slot
                                            // shown in the tab.
                                            EasyLessonLezione leaux = le;
                                            leaux.setSede(l.getSede());
                                            leaux.setGiorno(new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN).format(l.getData()));
                                            // Only presence value 2 marks a lesson as still to be
                                            // declared.
                                            if (le.getPreseneza_aula()==2 ) {
                                                lezioni_da_gestire.add(leaux);
                                            }
                                        }
                                    }
                                    // Companion ids are collected from all bookings, past and
                                    // future.
                                    if (le.isAccompagnatore())
                                        id_con_accompagnatore.add(le.getEntry_id());
                                }
                                if (passata)
                                    slot_old.add(l);
                                else
                                    slot_new.add(l);
                            }
                            catch (Exception ex){
                                slot_old.add(l);
                            }
                        }

                        // Second pass: a non-companion booking whose entry id matches a companion
                        // booking is marked as having one, in both lists.
                        if (id_con_accompagnatore.size()>0) {
                            for (EasyLessonSlot l : slot_old) {
                                for (EasyLessonLezione le : l.getPrenotazioni()) {
                                    if (!le.isAccompagnatore() && id_con_accompagnatore.contains(le.getEntry_id()))
                                        le.setHasAccompagnatore(true);
                                }
                            }
                            for (EasyLessonSlot l : slot_new) {
                                for (EasyLessonLezione le : l.getPrenotazioni()) {
                                    if (!le.isAccompagnatore() && id_con_accompagnatore.contains(le.getEntry_id()))
                                        le.setHasAccompagnatore(true);
                                }
                            }
                        }
                        // invalidateOptionsMenu makes onCreateOptionsMenu run again, which now
                        // reveals the attendance entry.
                        if(RilevaPresenzaAula && lezioni_da_gestire.size()>0) {
                            Toast.makeText(getApplicationContext(), "Devi ancora dichiarare la tua presenza in aula per " + lezioni_da_gestire.size() + " lezioni. Clicca sull'icona in alto a destra per dichiarare la tua presenza alle lezioni a cui hai partecipato", Toast.LENGTH_SHORT).show();
                            ActivityPrenotateEasyLesson.this.invalidateOptionsMenu();
                        }

                        progressDialog.dismiss();

                        // getItemPosition returns POSITION_NONE, so this rebuilds both fragments,
                        // and each picks up the refilled list in its arguments.
                        viewPager.getAdapter().notifyDataSetChanged();
                        tabLayout.setBackgroundColor(Color.WHITE);
                        tabLayout.setSelectedTabIndicatorColor(ActivityPrenotateEasyLesson.this.getResources().getColor(R.color.main));
                        tabLayout.setTabTextColors(Color.GRAY, ActivityPrenotateEasyLesson.this.getResources().getColor(R.color.main));
                        // Labels are set again because the data change rebuilds the tabs, and the
                        // adapter supplies no titles.
                        tabLayout.getTabAt(0).setText(getResources().getString(R.string.prenotazioni_future));
                        tabLayout.getTabAt(1).setText(getResources().getString(R.string.prenotazioni_passate));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure the dialog is closed and a message is shown; the lists keep their
                // previous content.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Impossibile caricare le prenotazioni. Riprova più tardi.", Toast.LENGTH_SHORT).show();

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The header name is Authorizations, and its value is the logged-in user's hash.
                headers.put("Authorizations", ul.getHash());
                return headers;
            }

            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                // A 201 status opens the course-choice screen and closes this one; the body is
                // still parsed and passed on as usual.
                if(response.statusCode==201)
                {
                    creaProfilo();
                    finish();
                }
                return super.parseNetworkResponse(response);
            }

        };
        // Timeout of 100000 ms, one retry, backoff multiplier 1.0, so the timeout does not grow on
        // the retry.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1.0f));
        queue.add(jsonObjReq);

    }
    /**
     * Two pages: position 0 shows slot_new (future), position 1 shows slot_old (past), each in a
     * new FragmentPrenotateEasyLesson.
     */
    public class AdapterPager extends FragmentStatePagerAdapter {
        private Context mContext;

        public AdapterPager(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
        }

        // This determines the fragment for each tab
        @Override
        public Fragment getItem(int position) {
            switch (position) {

                case 0:
                    Bundle b = new Bundle();
                    // Each fragment also gets a_slot and the cancellation notice text under the
                    // same keys.
                    b.putParcelableArrayList("slot",slot_new);
                    b.putBoolean("a_slot", a_slot);
                    b.putString("EasylessonPreavvisoCancellazione", EasylessonPreavvisoCancellazione);

                    FragmentPrenotateEasyLesson fr_postazioni1 = new FragmentPrenotateEasyLesson();
                    fr_postazioni1.setArguments(b);
                    return fr_postazioni1;
                case 1:
                    Bundle c = new Bundle();
                    c.putParcelableArrayList("slot", slot_old);
                    c.putBoolean("a_slot", a_slot);
                    c.putString("EasylessonPreavvisoCancellazione", EasylessonPreavvisoCancellazione);

                    FragmentPrenotateEasyLesson fr_postazioni2 = new FragmentPrenotateEasyLesson();
                    fr_postazioni2.setArguments(c);
                    return fr_postazioni2;
                default:
                    // getCount is 2, so only positions 0 and 1 are requested; this fallback has no
                    // arguments.
                    return new FragmentPrenotateEasyLesson();

            }
        }

        @Override
        public int getItemPosition(Object item) {
            // Forces the pager to drop and recreate every fragment on notifyDataSetChanged, so new
            // data reaches it.
            return POSITION_NONE;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }


        @Override
        public int getCount() {
            return 2;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_url_agenda, menu);
        // The attendance entry is made visible only while presence detection is on and lessons
        // remain pending.
        if (RilevaPresenzaAula && lezioni_da_gestire.size() > 0)
            menu.findItem(R.id.gestisci_presenza).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.external_link) {

            // Info dialog reusing the mail-entry layout: title, input and confirm button are
            // hidden, and the label shows two links built from url_agenda_links.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Rect displayRectangle = new Rect();
            Window window = this.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.form_inserisci_mail);
            dialog.setCanceledOnTouchOutside(true);

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Width is 90% of the screen width; height wraps the content.
            dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);

            final EditText mail = (EditText) dialog.findViewById(R.id.editText);
            TextView titolo = (TextView) dialog.findViewById(R.id.title);
            titolo.setVisibility(View.GONE);

            TextView immagine = (TextView) dialog.findViewById(R.id.label);
            String text = "<p>Per informazioni sul funzionamento del livello \"Prenota il posto\" <a href=\"" + getResources().getString(R.string.url_agenda_links) + "guida_easylesson.php\">clicca qui</a></p><br><p>In caso di eventuali problemi con il livello \"Prenota il posto\" tramite questa App puoi accedere alla versione web  <a href=\"" + getResources().getString(R.string.url_agenda_links) + "index.php?view=prenotalezione&include=prenotalezione_home&_lang=it\">cliccando qui</a></p>";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                immagine.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
            else
                immagine.setText(Html.fromHtml(text));
            try {
                // Makes the anchors in the HTML text open when tapped.
                immagine.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception e) {
            }
            mail.setVisibility(View.GONE);
            getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);

            (dialog.findViewById(R.id.button_conferma)).setVisibility(View.GONE);
            (dialog.findViewById(R.id.button_annulla)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        else if (id == R.id.gestisci_presenza) {
            Intent intent = new Intent(ActivityPrenotateEasyLesson.this, ActivityDaGestireEasyLesson.class);
            // Request code 123 is what onActivityResult checks for.
            intent.putExtra("lezioni", lezioni_da_gestire);
            intent.putExtra("RilevaPostoAula", RilevaPostoAula);

            startActivityForResult(intent, 123);
        }
        return super.onOptionsItemSelected(item);

    }
    /**
     * Opens the course-choice screen; called when the server answers 201.
     */
    public void creaProfilo() {
        Intent intent = new Intent(ActivityPrenotateEasyLesson.this, ActivitySceltaCorsoEasyLesson.class);
        startActivity(intent);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // check that it is the ActivityDaGestireEasyLesson with an OK result
        if (requestCode == 123) {
            if (resultCode == Activity.RESULT_OK) {
                // The pending list is rebuilt from the returned Lezioni, keeping only those still
                // at presence value 2; when none remain, the menu no longer reveals the attendance
                // entry.
                lezioni_da_gestire.clear();
                ArrayList<EasyLessonLezione> lezioni = data.getParcelableArrayListExtra("Lezioni");
                invalidateOptionsMenu();

                for (EasyLessonLezione le : lezioni) {

                    if (le.getPreseneza_aula() == 2) {
                        lezioni_da_gestire.add(le);
                    }
                }

            }
        }
    }
}
