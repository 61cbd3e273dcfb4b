/*
 * Shows a signed-in student how many Easy Lesson lessons still need their attendance declared, and
 * lets them open a screen to manage those lessons. On creation it reads the logged user (from
 * Common or Store), then queues two Volley requests: a JSON config that fills the configuration
 * fields and may pop up a service message once per update, and a count of pending
 * self-certifications that decides whether the button is shown. onResume repeats the count request
 * so the label refreshes after returning from the management screen. Pressing the button fetches
 * booked slots, keeps the lessons inside the declaration window and passes them to
 * ActivityDaGestireEasyLesson. A shared progressDialog field is shown when a load starts and is
 * hidden by the count and slot-error callbacks.
 */
package com.beltatro.university.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.EasyLessonLezione;
import com.beltatro.university.model.EasyLessonSlot;
import com.beltatro.university.model.ServiceMessage;
import com.beltatro.university.model.UtenteLoggato;
import com.beltatro.university.store.Store;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosted by ActivityHome, whose support action bar title is set on creation, and swaps itself for
 * FragmentDaLoggare when no user is logged in or on logout.
 */
public class FragmentEasyLessonPresenze  extends Fragment {
    Button button;
    TextView textView;

    // Lista lezioni da visualizzare
    private ArrayList<EasyLessonLezione> lezioni;

    String id_unico;

    private ProgressDialog progressDialog;

    // Configurazione app
    Boolean a_slot;
    Boolean RilevaPresenzaAula;
    // Indica se va rilevato il posto occupato in aula
    Boolean RilevaPostoAula;
    /**
     * Number of days back from now in which a started lesson can still be declared; it stays 0
     * until the config response arrives.
     */
    int ScadenzaDichiarazionePresenza;
    int InsegnamentiExtracurricolari;
    String MessaggioAppAgenda;
    String MessaggioAppAgendaDataUpdate;
    /**
     * Last count parsed from the self-certification endpoint; a value above zero is what makes the
     * button visible.
     */
    int lezioni_da_gestire;
    /**
     * Single queue created in onCreateView and reused by onResume, so onResume relies on
     * onCreateView having run first.
     */
    RequestQueue queue;

    /**
     * Source of the fiscal code used in every URL and of the hash sent as the auth header.
     */
    UtenteLoggato utenteLoggato;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        queue = Volley.newRequestQueue(getActivity());

        View rootView = inflater.inflate(R.layout.fragment_libretto_da_loggare, container, false);

        super.onCreate(savedInstanceState);

        HashMap<String, String> credenziali = new HashMap<>();

        // Configurazione app
        a_slot = false;
        RilevaPresenzaAula = false;
        RilevaPostoAula = false;
        ScadenzaDichiarazionePresenza = 0;
        MessaggioAppAgenda = "";
        MessaggioAppAgendaDataUpdate = "";

        // Prefers the in-memory user and falls back to the one persisted by Store.
        if (Common.utenteLoggato != null)
            utenteLoggato = Common.utenteLoggato;
        else
            utenteLoggato = Store.loadUtente(getActivity());

        textView = rootView.findViewById(R.id.textView);
        button = rootView.findViewById(R.id.btn_login);

        textView.setTextSize(24);

        button.setText(getResources().getString(R.string.gestisci_lezioni));

        // Hidden until the count request reports at least one lesson to manage.
        button.setVisibility(View.GONE);

        textView.setText(getResources().getString(R.string.no_lezioni_da_gestire));

        lezioni = new ArrayList<>();

        ((ActivityHome) getActivity()).getSupportActionBar().setTitle(R.string.conferma_presenza_assenza);
        setHasOptionsMenu(true);

        // Loads booked slots on demand rather than up front, so the list reflects the server at
        // the moment of the press.
        button.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {

                progressDialog = new ProgressDialog(getActivity());

                progressDialog.setMessage(getResources().getString(R.string.attendere));

                progressDialog.show();

                RequestQueue queue = FragmentEasyLessonPresenze.this.queue;

                // Booked lessons are looked up by the user's fiscal code appended to the Easy
                // Lesson base URL.
                String url = getResources().getString(R.string.url_easy_lesson) + "lezioni_prenotate/" + utenteLoggato.getCodiceFiscale();

                JsonArrayRequest jsArrayRequest = new JsonArrayRequest ( Request.Method.GET, url, null,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {

                                Log.d(VolleyLog.TAG, "Volley lista insegnamenti: "+response.toString());

                                List<EasyLessonSlot> tempLezioni;
                                List<EasyLessonLezione> lezioniSlot;
                                int len;

                                tempLezioni = new ArrayList<>();
                                len = response.length();
                                // A slot that fails to build is logged and dropped; the others are
                                // still kept.
                                for (int i = 0; i < len; i++) {
                                    try {
                                        tempLezioni.add(new EasyLessonSlot(response.getJSONObject(i)));
                                    } catch (Exception e) {
                                        Log.d(VolleyLog.TAG, "Exception: "+response.toString());
                                    }
                                }

                                Date oggi = Calendar.getInstance().getTime();

                                // Limite inferiore: oggi meno i giorni concessi per dichiarare la presenza
                                Calendar cal = Calendar.getInstance();
                                // Example: with ScadenzaDichiarazionePresenza = 7 and now Thursday
                                // 10:00, the bound is the previous Thursday 10:00; with the
                                // default 0 the bound is now itself, so no lesson passes the check
                                // below.
                                cal.add(Calendar.DATE, -1*ScadenzaDichiarazionePresenza);

                                Date ieri = cal.getTime();

                                // Day and start time are joined with no separator, so this pattern
                                // must read the lesson's date string immediately followed by its
                                // start time, e.g. day text then "09:30".
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyyHH:mm");
                                SimpleDateFormat dateFormatAng = new SimpleDateFormat("dd/MM/yyyy");

                                Date data;

                                // Cleared first so repeated presses do not stack duplicates from
                                // earlier responses.
                                lezioni.clear();

                                for (EasyLessonSlot l : tempLezioni) {
                                    try {
                                        lezioniSlot = l.getPrenotazioni();
                                        for (EasyLessonLezione ll : lezioniSlot) {
                                            // Builds the start instant from the slot's date and
                                            // the lesson's own start time, because a slot carries
                                            // the day and each reservation carries the hour.
                                            data = dateFormat.parse( dateFormatAng.format(l.getData()) + ll.getOra_inizio());

                                            // Both comparisons are strict: a lesson must already
                                            // have started and must have started after the lower
                                            // bound.
                                            if (data.before(oggi) && ieri.before(data)) {
                                                // Copies slot-level venue and formatted day onto the
                                                // lesson so the next screen needs only the lesson
                                                // objects.
                                                ll.setSede(l.getSede());
                                                SimpleDateFormat dFormat = new SimpleDateFormat("dd/MM/yyyy",  Locale.ITALIAN);
                                                ll.setGiorno(dFormat.format(l.getData()));
                                                // Solo le lezioni con presenza ancora da dichiarare
                                                if (ll.getPreseneza_aula()==2)
                                                    lezioni.add(ll);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // An exception inside a slot skips the rest of that slot's
                                        // reservations; lessons from it that were already added
                                        // stay in the list.
                                        continue;
                                    }
                                }

                                Intent intent = new Intent(getActivity(), ActivityDaGestireEasyLesson.class);
                                intent.putExtra("lezioni", lezioni);
                                intent.putExtra("RilevaPostoAula", RilevaPostoAula);
                                // The result of this request code reaches onActivityResult below,
                                // which only delegates to super.
                                startActivityForResult(intent, 123);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On failure the dialog is hidden and no screen is opened.
                                progressDialog.hide();
                            }
                        }) {
                    /** Passing some request headers* */
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Every Easy Lesson call sends the user's hash under the "Authorizations"
                        // header.
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Authorizations", utenteLoggato.getHash());
                        return headers;
                    }

                    @Override
                    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                        return super.parseNetworkResponse(response);
                    }
                };

                // 100000 ms per attempt, with Volley's default retry count and backoff multiplier.
                int socketTimeout = 100000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                jsArrayRequest.setRetryPolicy(policy);
                // Add the request to the RequestQueue.
                queue.add(jsArrayRequest);


            }
        });

        // Shown while the initial config and count load; only the count request's callbacks hide
        // it.
        progressDialog = new ProgressDialog(getActivity());

        progressDialog.setMessage(getResources().getString(R.string.attendere));

        progressDialog.show();

        String url = getResources().getString(R.string.url_agenda) + "App/easylesson_config.json";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Flags arrive as strings, and only the exact value "1" counts as
                            // true.
                            a_slot = response.getString("PrenotazioneSlot").equals("1");
                            RilevaPresenzaAula = response.getString("RilevaPresenzaAula").equals("1");
                            RilevaPostoAula = response.getString("RilevaPostoAula").equals("1");
                            // A non-numeric value throws here, so this and the later fields keep
                            // their defaults and no message is shown.
                            ScadenzaDichiarazionePresenza = Integer.parseInt(response.getString("ScadenzaDichiarazionePresenza"));
                            InsegnamentiExtracurricolari = Integer.parseInt(response.getString("InsegnamentiExtracurricolari"));
                            MessaggioAppAgenda = response.getString("MessaggioAppAgenda");
                            MessaggioAppAgendaDataUpdate = response.getString("MessaggioAppAgendaDataUpdate");

                            // An empty message skips the popup entirely.
                            if (!MessaggioAppAgenda.equals("")) {
                                ServiceMessage serviceMessage = Store.loadELMessage(getActivity());

                                // The update date gets a midnight time appended so it matches the
                                // pattern; the instant is then taken as seconds since the epoch.
                                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(MessaggioAppAgendaDataUpdate + " 00:00");

                                int ELTimestamp = (int)(date.getTime() / 1000);

                                // Shows the message only when none is stored or the stored one is
                                // older, so each server update appears once per device.
                                if (serviceMessage == null || serviceMessage.getServiceTimestamp() < ELTimestamp) {

                                    ServiceMessage msg = new ServiceMessage();

                                    msg.setServiceMessage(MessaggioAppAgenda);
                                    msg.setServiceTimestamp(ELTimestamp);

                                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

                                    // API 24 and above use the flagged fromHtml; older devices use
                                    // the single-argument form.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        dialog.setMessage(Html.fromHtml(MessaggioAppAgenda, Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        dialog.setMessage(Html.fromHtml(MessaggioAppAgenda));
                                    }

                                    dialog.setCancelable(true);
                                    dialog.setPositiveButton(getString(R.string.ok), null);
                                    dialog.create().show();

                                    msg.setShown(true);

                                    // Saving the new timestamp is what suppresses the popup on
                                    // later visits until the date changes again.
                                    Store.storeELMessage(msg, getActivity());
                                }
                            }
                        }
                        catch (Exception e) {
                            Log.d(VolleyLog.TAG, "Exception: "+e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Config failures are only logged; the screen still works with default
                // configuration.
                Log.d(VolleyLog.TAG, "Exception: "+error.toString());
            }
        });


        queue.add(jsObjRequest);


        // Asks how many self-certifications are pending for this user; the body is expected to be
        // a plain integer.
        if (utenteLoggato == null) {
            progressDialog.hide();
            return rootView;
        }
        url = getResources().getString(R.string.url_easy_lesson) + "autocertificazioni_presenti/"+utenteLoggato.getCodiceFiscale();

        // Request a string response from the provided URL.
        StringRequest jsonObjectRequest = new StringRequest( Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            lezioni_da_gestire=Integer.parseInt(response);
                            // A positive count shows the button and puts the number in the label;
                            // zero or a negative value hides the button.
                            if (lezioni_da_gestire>0) {
                                button.setVisibility(View.VISIBLE);
                                textView.setText(textView.getResources().getString(R.string.da_gestire_lezioni, lezioni_da_gestire));
                            }
                            else {
                                button.setVisibility(View.GONE);
                                textView.setText(textView.getResources().getString(R.string.no_lezioni_da_gestire));
                            }
                            progressDialog.hide();
                        } catch(NumberFormatException nfe) {
                            // A non-integer body leaves the label and button as they were and
                            // still hides the dialog.
                            nfe.printStackTrace();
                            progressDialog.hide();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
            }
        }) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorizations", utenteLoggato.getHash());
                return headers;
            }
        };

        int socketTimeout = 100000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        // Add the request to the RequestQueue.
        queue.add(jsonObjectRequest);

        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();

        if (utenteLoggato == null)
            return;

        String url = getResources().getString(R.string.url_easy_lesson) + "autocertificazioni_presenti/" + utenteLoggato.getCodiceFiscale();

        // Request a string response from the provided URL.
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            lezioni_da_gestire = Integer.parseInt(response);
                            if (lezioni_da_gestire > 0) {
                                button.setVisibility(View.VISIBLE);
                                textView.setText(textView.getResources().getString(R.string.da_gestire_lezioni, lezioni_da_gestire));
                            } else {
                                button.setVisibility(View.GONE);
                                textView.setText(textView.getResources().getString(R.string.no_lezioni_da_gestire));
                            }
                            progressDialog.hide();
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                            progressDialog.hide();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides the shared dialog even if it belongs to a load started elsewhere.
                progressDialog.hide();
            }
        }) {
            /**
             * Passing some request headers*
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorizations", utenteLoggato.getHash());
                return headers;
            }
        };

        int socketTimeout = 100000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);
        // Add the request to the RequestQueue.
        queue.add(jsonObjectRequest);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates through the host activity's inflater rather than the one passed in, then hides
        // the course list action.
        getActivity().getMenuInflater().inflate(R.menu.menu_easy_lesson, menu);
        menu.findItem(R.id.action_insegnamenti).setVisible(false);
        // Checks only the in-memory user, so a user restored from Store in onCreateView still
        // causes the redirect below when Common holds none.
        if ( Common.utenteLoggato != null ) {
            menu.findItem(R.id.action_login).setVisible(false);
            menu.findItem(R.id.action_logout).setVisible(true);
        } else {
            menu.findItem(R.id.action_login).setVisible(true);
            menu.findItem(R.id.action_logout).setVisible(false);

            FragmentDaLoggare fragment = new FragmentDaLoggare();
            fragment.tipo = "ELP";
            FragmentManager fragmentManager = getFragmentManager();
            // Popping the whole back stack inclusively keeps Back from returning to this screen.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, fragment).commit();
        }
        // Called after the menu is filled so the superclass sees the inflated items.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.action_login:
                doLogin();
                return true;
            case R.id.action_logout:
                Logout();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Starts login in student mode from the host activity, so the login result is delivered to the
     * activity rather than to this fragment; it always returns null.
     */
    public Bundle doLogin() {
        Intent intent = new Intent(getActivity(),  ActivityLoginAll.class);
        intent.putExtra("Modalita", "Studente");
        getActivity().startActivityForResult(intent, 101);

        // Sets global open flags so the rest of the app can tell which section to open after
        // login.
        Common.openLibretto = false;
        Common.openRilevazione = false;
        Common.openLessonPresenze = true;

        return null;
    }

    /**
     * Clears the session everywhere it is kept: Common fields, the persisted user, WebView cache,
     * cookies and shared preferences.
     */
    public void Logout() {
        Common.userId = null;
        Common.matricola = null;
        Common.utenteLoggato = null;

        Store.storeUtente(null, getActivity());

        Common.credenziali=null;

        // A throwaway WebView exists only to reach clearCache, which also wipes the shared disk
        // cache.
        WebView wv = new WebView(getActivity());
        wv.clearCache(true);

        // Cookie removal runs asynchronously and its result is ignored.
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {

            }
        });


        // Preferences file is named after the package, in private mode.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();


        // Switches the stored mode to guest and removes the saved credentials and user id; the
        // badge number is set empty rather than removed.
        editor.putString("Modalita", "Ospite");
        editor.remove("Credenziali");
        editor.remove("UserId");
        editor.putString("MatricolaBadge", "");

        editor.apply();

        // Rebuilding the menu swaps the login and logout items to match the cleared state.
        getActivity().invalidateOptionsMenu();


        // Same reset as in onCreateOptionsMenu: the back stack is emptied and the login prompt
        // fragment replaces this one.
        FragmentDaLoggare fragment = new FragmentDaLoggare();
        fragment.tipo = "ELP";
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

}
