/*
 * Shows the student's lesson-booking home screen: two cards open the activities for bookable and
 * booked items, and a banner counts the lessons that still need an attendance declaration.
 * onCreateView takes the logged-in user from Common, or from Store as a fallback. It then queues
 * two separate Volley GETs: a JSON config whose flags fill the fields later copied into intents,
 * and a count request authenticated with the user's hash. onResume repeats the count request to
 * refresh the banner. The options menu handles login, logout and the teaching list, and swaps in
 * FragmentDaLoggare whenever no user is logged in.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.AulaStudio;
import com.beltatro.university.model.ServiceMessage;
import com.beltatro.university.model.UtenteLoggato;
import com.beltatro.university.store.Store;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentEasyLesson extends Fragment {
    RequestQueue queue;
    private ProgressDialog progressDialog;
    TextView nome;
    TextView sede;
    TextView orario_settimanale;
    Button occupa_libera;
    ImageView image_up;
    TextView text_up;
    TextView text_down;
    CardView card_view_top;
    CardView card_view_bottom;
    String id_unico;
    AulaStudio aula_occupata;
    /**
     * The config-driven flags below start as false, 0 or "" in onCreateView and change only when
     * easylesson_config.json is parsed. A card clicked before that response arrives passes these
     * defaults.
     */
    Boolean a_slot;
    UtenteLoggato ul;
    TextView text_occupata_up;
    TextView d_g;
    /**
     * Holds the last count parsed from the autocertificazioni_presenti response.
     */
    int lezioni_da_gestire;
    /**
     * EasylessonPreavvisoCancellazione is "0" and InsegnamentiExtracurricolari 0 until the config
     * is parsed.
     */
    Boolean RilevaPresenzaAula;
    Boolean RilevaPostoAula;
    int ScadenzaDichiarazionePresenza;
    int InsegnamentiExtracurricolari;
    String MessaggioAppAgenda;
    String MessaggioAppAgendaDataUpdate;
    String EasylessonPreavvisoCancellazione;
    Boolean EventiOnly;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // One queue per created view. Both initial requests, the onResume refresh and salvaProfilo
        // all post to it.
        queue = Volley.newRequestQueue(getActivity());

        View view = inflater.inflate(R.layout.fragment_easy_lesson, container, false);
        super.onCreate(savedInstanceState);

        Map<String, String> params = new HashMap<String, String>();

        card_view_top=(CardView) view.findViewById(R.id.card_view_top);
        card_view_bottom=(CardView) view.findViewById(R.id.card_view_bottom);

        a_slot=false;
        RilevaPresenzaAula=false;
        RilevaPostoAula=false;
        EventiOnly=false;
        ScadenzaDichiarazionePresenza=0;
        MessaggioAppAgenda="";
        MessaggioAppAgendaDataUpdate="";
        EasylessonPreavvisoCancellazione="0";

        // ul provides the path segment and the auth header of every request here, so all of them
        // depend on this lookup.
        ul = Common.utenteLoggato;
        if (ul == null) {
            ul = Store.loadUtente(getActivity());
        }

        d_g = (TextView) view.findViewById(R.id.textView12);
        ImageView image_up = (ImageView) view.findViewById(R.id.image_up);
        ImageView image_down = (ImageView) view.findViewById(R.id.image_down);

        ActivityHome activityHome = (ActivityHome) getActivity();
        ActionBar ab= activityHome.getSupportActionBar();
        ab.setTitle(getResources().getString(R.string.Prenota_il_tuo_posto));

        setHasOptionsMenu(true);

        // The intent extra is read at click time, so it carries whatever a_slot holds at that
        // moment.
        card_view_top.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityPrenotabiliEasyStudy.class);
                intent.putExtra("a_slot",a_slot);
                startActivity(intent);
            }
        });

        // Passes the four config values the booked-items screen needs, together with a_slot.
        card_view_bottom.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityPrenotateEasyLesson.class);
                intent.putExtra("a_slot",a_slot);
                intent.putExtra("RilevaPresenzaAula",RilevaPresenzaAula);
                intent.putExtra("RilevaPostoAula",RilevaPostoAula);
                intent.putExtra("ScadenzaDichiarazionePresenza",ScadenzaDichiarazionePresenza);
                intent.putExtra("EasylessonPreavvisoCancellazione",EasylessonPreavvisoCancellazione);
                startActivity(intent);
            }
        });

        // Only the count request and salvaProfilo hide this dialog. The config request never
        // touches it.
        progressDialog=new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.attendere));
        progressDialog.show();

        String url3=getResources().getString(R.string.url_agenda)+"App/easylesson_config.json";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url3, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any missing key makes getString throw, and the catch below only logs it.
                        // Fields after the failing key keep their previous values. For example, if
                        // MessaggioAppAgenda is absent, the message dialog and EventiOnly are both
                        // skipped.
                        try {
                            // Only the exact string "1" turns a flag on, so "0", "true" or "yes"
                            // all give false.
                            a_slot=response.getString("PrenotazioneSlot").equals("1");
                            RilevaPresenzaAula=response.getString("RilevaPresenzaAula").equals("1");
                            if(lezioni_da_gestire!=0&&RilevaPresenzaAula) {
                                String text = "<b>ATTENZIONE</b>: devi ancora dichiarare la tua presenza in aula per "+ lezioni_da_gestire + " lezioni";
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    d_g.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                                } else {
                                    d_g.setText(Html.fromHtml(text));
                                }
                                d_g.setVisibility(View.VISIBLE);
                            }
                            RilevaPostoAula=response.getString("RilevaPostoAula").equals("1");
                            // A non-numeric value throws NumberFormatException, which the catch
                            // also handles, leaving the remaining keys unparsed.
                            ScadenzaDichiarazionePresenza=Integer.parseInt(response.getString("ScadenzaDichiarazionePresenza"));
                            InsegnamentiExtracurricolari=Integer.parseInt(response.getString("InsegnamentiExtracurricolari"));
                            MessaggioAppAgenda=response.getString("MessaggioAppAgenda");
                            MessaggioAppAgendaDataUpdate=response.getString("MessaggioAppAgendaDataUpdate");
                            EasylessonPreavvisoCancellazione=response.getString("EasylessonPreavvisoCancellazione");

                            // The server message is shown only when it is non-empty and newer than
                            // the copy kept by Store.
                            if(!MessaggioAppAgenda.equals("")) {
                                ServiceMessage serviceMessage = Store.loadELMessage(getActivity());

                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                Date date = sdf.parse(MessaggioAppAgendaDataUpdate+" 00:00");
                                // Seconds since the epoch at local midnight of the update date,
                                // narrowed to int. Two updates on the same day produce the same
                                // value.
                                int timestamp= (int) (date.getTime() / 1000);

                                // The comparison is strict. If the stored timestamp equals the new
                                // one, nothing is shown. If the config carries a later date, the
                                // dialog appears once and that timestamp is saved.
                                if (serviceMessage==null||serviceMessage.getServiceTimestamp() < timestamp) {
                                    serviceMessage = new ServiceMessage();
                                    serviceMessage.setServiceMessage(MessaggioAppAgenda);
                                    serviceMessage.setServiceTimestamp(timestamp);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        builder.setMessage(Html.fromHtml(MessaggioAppAgenda, Html.FROM_HTML_MODE_COMPACT));
                                    }else{
                                        builder.setMessage(Html.fromHtml(MessaggioAppAgenda));
                                    }
                                    builder.setCancelable(true);
                                    builder.setPositiveButton(getString(R.string.ok), null);
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                    // The message is saved after show(), so the next parse
                                    // compares against this timestamp and the same message is not
                                    // shown again.
                                    serviceMessage.setShown(true);
                                    Store.storeELMessage(serviceMessage, getActivity());
                                }
                            }

                            // EventiOnly is optional. When the key is absent, the false set in
                            // onCreateView stays.
                            if(response.has("EventiOnly")){
                                EventiOnly=response.getBoolean("EventiOnly");
                            }
                        } catch (Exception e) {
                            Log.d(VolleyLog.TAG, "Exception: "+e.toString());
                        }


                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(VolleyLog.TAG, "Exception: "+error.toString());
                    }
                });

        queue.add(jsonObjectRequest);


        if (ul == null) {
            progressDialog.hide();
            return view;
        }
        // The user's codice fiscale is appended as the last path segment.
        String getAul = getResources().getString(R.string.url_easy_lesson)+"autocertificazioni_presenti/"+ul.getCodiceFiscale();
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, getAul,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The body is expected to be a bare integer. For example, "3" gives a
                            // banner about 3 lessons, and a non-numeric body lands in the catch
                            // below.
                            lezioni_da_gestire=Integer.parseInt(response);

                            // RilevaPresenzaAula is read when this response is handled. Both
                            // requests run in parallel; if the config response is processed
                            // later, it shows the banner itself.
                            if(lezioni_da_gestire!=0&&RilevaPresenzaAula) {
                                String text;
                                text = "<b>ATTENZIONE</b>: devi ancora dichiarare la tua presenza in aula per "+ response + " lezioni";
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    d_g.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                                } else {
                                    d_g.setText(Html.fromHtml(text));
                                }
                                d_g.setVisibility(View.VISIBLE);
                            }

                            // The dialog is hidden on success, on a parse failure and in the error
                            // listener, so each outcome of this request closes it.
                            progressDialog.hide();
                        }
                        catch (NumberFormatException e){
                            e.printStackTrace();
                            progressDialog.hide();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
            }
        }
        ) {

            // Sends the user's hash under the header name "Authorizations".
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();

                params.put("Authorizations", ul.getHash());

                return params;
            }
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                // Volley calls parseNetworkResponse on its network thread before delivery. A 201
                // status queues the salvaProfilo POST, and the count is still parsed normally.
                if (response.statusCode ==201)
                {
                    salvaProfilo(queue,ul);
                }
                return super.parseNetworkResponse(response);
            }
        };
        // 100000 ms timeout, one retry, backoff multiplier 1.0. The retry's timeout becomes 100000
        // + 100000 × 1.0 = 200000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(100000,
                1, 1.0f));

        queue.add(stringRequest);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ul == null) {
            return;
        }

        // onResume also runs right after the first onCreateView, so on first display the count is
        // requested twice.
        String getAul = getResources().getString(R.string.url_easy_lesson)+"autocertificazioni_presenti/"+ul.getCodiceFiscale();
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, getAul,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            lezioni_da_gestire=Integer.parseInt(response);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            progressDialog.hide();
                            return;
                        }

                        if(lezioni_da_gestire!=0&&RilevaPresenzaAula) {
                            String text;
                            text = "<b>ATTENZIONE</b>: devi ancora dichiarare la tua presenza in aula per "+ response + " lezioni";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                d_g.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                            } else {
                                d_g.setText(Html.fromHtml(text));
                            }
                            d_g.setVisibility(View.VISIBLE);
                        }
                        else{
                            d_g.setVisibility(View.GONE);
                        }
                        progressDialog.hide();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
            }
        }
        ) {

            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();

                params.put("Authorizations", ul.getHash());

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(100000,
                1, 1.0f));

        queue.add(stringRequest);


    }

    @Override
    public void onDestroyView() {
        queue.stop();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Uses the activity's inflater and shows exactly one of login or logout, depending on
        // Common.utenteLoggato.
        getActivity().getMenuInflater().inflate(R.menu.menu_easy_lesson, menu);
        if (Common.utenteLoggato!=null){
            menu.findItem(R.id.action_login).setVisible(false);
            menu.findItem(R.id.action_logout).setVisible(true);
        }else {
            menu.findItem(R.id.action_login).setVisible(true);
            menu.findItem(R.id.action_logout).setVisible(false);

            // With no user, the whole back stack is popped inclusively and this fragment is
            // replaced by FragmentDaLoggare with its default tipo "EL", so Back cannot return
            // here.
            FragmentDaLoggare fragmentDaLoggare= new FragmentDaLoggare();
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.replace(R.id.fragment_container, fragmentDaLoggare).commit();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemSelected = item.getItemId();

        // Handled items return true. Anything else falls through to the superclass.
        switch (itemSelected) {
            case R.id.action_login:
                doLogin();
                return true;
            case R.id.action_logout:
                Logout();
                return true;
            case R.id.action_insegnamenti:
                OpenInsegnamenti();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The login result goes to the activity under request code 101, and the method always returns
     * null.
     */
    public Bundle doLogin() {
        Intent intent = new Intent(getActivity(), ActivityLoginAll.class);
        intent.putExtra("Modalita", "Studente");
        getActivity().startActivityForResult(intent, 101); // STO AVVIANDO L'ACTIVITY DI LOGIN
        Common.openLibretto = false; // VARIABILE "GLOBALE" SETTATA PER SAPERE QUALORA DOPO IL LOGIN BISOGNI APRIRE UN DETERMINATO FRAGMENT
        Common.openRilevazione = false;
        Common.openLesson = true;
        return null;
    }

    /**
     * Clears the in-memory user, the persisted user, the web cache, the cookies and the login
     * preferences, in that order. Then it rebuilds the menu and swaps in the login placeholder.
     */
    public void Logout() {
        Common.userId = null;
        Common.matricola = null;
        Common.utenteLoggato = null;
        Store.storeUtente(null, getActivity());
        Common.credenziali = null;

        // A throwaway WebView is created only to call clearCache(true), which also removes the
        // disk cache files.
        android.webkit.WebView internalWebView = new WebView(getActivity());
        internalWebView.clearCache(true);

        // Cookie removal is asynchronous and its callback is empty, so the fragment swap below
        // does not wait for it.
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {

            }
        });

        // The preferences file is named after the package. Modalita goes back to "Ospite" and
        // MatricolaBadge is set to empty rather than removed.
        SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("Modalita", "Ospite");
        editor.remove("Credenziali");
        editor.remove("UserId");
        editor.putString("MatricolaBadge", "");
        editor.apply();

        // Invalidating the menu makes the activity rebuild it, which calls onCreateOptionsMenu
        // again.
        getActivity().invalidateOptionsMenu();
        FragmentDaLoggare fragmentDaLoggare= new FragmentDaLoggare();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.fragment_container, fragmentDaLoggare).commit();
    }

    /**
     * Passes InsegnamentiExtracurricolari, which is still 0 if the config was never parsed.
     */
    public void OpenInsegnamenti() {
        Intent i = new Intent(getActivity(), ActivityInsegnamentiEasyLesson.class);
        i.putExtra("InsegnamentiExtracurricolari",InsegnamentiExtracurricolari);
        startActivity(i);
    }

    /**
     * Posts the user's profile fields as JSON to salva_utente, using the same "Authorizations"
     * header and retry policy as the count request. It is called only from parseNetworkResponse on
     * a 201 status. Both of its outcomes hide the progress dialog.
     */
    private void salvaProfilo(RequestQueue queue, final UtenteLoggato ul)
    {

        Map<String, String> params = null;
        JSONArray jArray = null;
        params = new HashMap<String, String>();
        params = null;
        jArray = new JSONArray();
        JSONObject jObject = new JSONObject();
        // Exceptions from put are swallowed, so the POST is sent with whatever fields were added
        // before a failure.
        try {
            jObject.put("matricola", ul.getMatricola());
            jObject.put("NomeStudente", ul.getNome());
            jObject.put("CognomeStudente", ul.getCognome());
            jObject.put("EmailStudente", ul.getMail());
            jObject.put("CodiceFiscale", ul.getCodiceFiscale());
        } catch (Exception e) {

        }
        String url2 = getResources().getString(R.string.url_easy_lesson) + "salva_utente";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, url2, jObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // display response
                        Log.d(VolleyLog.TAG, "Volley salva insegnamenti: " + response.toString());
                        progressDialog.hide();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(VolleyLog.TAG, "Volley salva insegnamenti: " + error.toString());
                        progressDialog.hide();
                    }
                }) {

            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();

                params.put("Authorizations", ul.getHash());

                return params;
            }
        };
        // Same policy as the count request: 100000 ms, one retry, and the retry waits up to 200000
        // ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(100000,
                1, 1.0f));
        queue.add(jsonObjectRequest);
    }
}
