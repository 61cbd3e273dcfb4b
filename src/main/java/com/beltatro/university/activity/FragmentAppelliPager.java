/*
 * Downloads the exam sessions that can still be booked for each course from the esse3 service and
 * shows them as a sorted list of Prenotazione items in a RecyclerView. onCreateView fills the list
 * only from the shared Common.mapAppelli cache and shows the last saved update time.
 * DownloadAppelli first fetches the course list, then sends one request per course and gathers the
 * answers into appelli_corso. The fields counter and total track how many per-course requests have
 * answered. EndLoading runs once all have answered, or at once if the course list fails; it
 * publishes the map, rebuilds the list and refreshes the adapter. onCreateView must run before
 * DownloadAppelli, because the download uses the map, format, label and adapter that onCreateView
 * creates.
 */
package com.beltatro.university.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.beltatro.university.Adapter.MyPrenotazioniRecyclerViewAdapter;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Appello;
import com.beltatro.university.model.Corso;
import com.beltatro.university.model.Prenotazione;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAppelliPager extends Fragment {
    /**
     * Flat list that the adapter displays; it is cleared and refilled in place, never replaced,
     * and each refill is followed by notifyDataSetChanged.
     */
    private ArrayList<Prenotazione> appelli_prenotabile;
    private TextView last_update;
    private ProgressDialog progressDialog;
    private MyPrenotazioniRecyclerViewAdapter MyAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Sessions grouped by course; once Common.mapAppelli exists, this is that same map object, so
     * the download adds entries straight into the cache.
     */
    private HashMap<Corso, ArrayList<Appello>> appelli_corso;
    /**
     * Count of per-course requests that have answered so far, successes and errors alike; loading
     * ends when it equals total.
     */
    private int counter;
    /**
     * Number of entries in the course-list response, set before any per-course request is queued.
     */
    private int total;
    /**
     * Pattern used both to parse the service's date strings and to format the last-update label.
     */
    private SimpleDateFormat format;
    private RequestQueue requestQueue;

    /**
     * Builds the view from cached data only; no network request is made here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appelli_pager, container, false);
        format= new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        appelli_prenotabile = new ArrayList<Prenotazione>();
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        appelli_corso = new HashMap<>();
        // Without a cache the list starts empty and stays empty until a download succeeds.
        if (Common.mapAppelli != null) {
            appelli_corso = Common.mapAppelli;
            appelli_prenotabile.clear();
            // Each Appello of every course becomes one Prenotazione; the order comes from
            // Prenotazione's own comparison in the sort below.
            for (Map.Entry<Corso, ArrayList<Appello>> e : appelli_corso.entrySet())
                for (Appello p : e.getValue()) {
                    Prenotazione pre = new Prenotazione(p);
                    appelli_prenotabile.add(pre);
                }
        }
        Collections.sort(appelli_prenotabile);
        last_update = (TextView) view.findViewById(R.id.last_update);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        // The default of 0 means no successful download has been saved yet, so the label is left
        // blank.
        long last_time = sharedpreferences.getLong("UpdateTimeAppelli", 0);
        if (last_time > 0) {
            Date time = new Date(last_time);
            last_update.setText(getString(R.string.last_update)+ " " + format.format(time));
        } else {
            last_update.setText("");
        }
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // EndLoading later refills appelli_prenotabile and then only calls notifyDataSetChanged,
        // so it relies on the adapter reading this same list instance.
        MyAdapter = new MyPrenotazioniRecyclerViewAdapter(getActivity(), (ArrayList<Prenotazione>) appelli_prenotabile,"Appello");
        mRecyclerView.setAdapter(MyAdapter);
        return view;
    }

    /**
     * Two-stage download: a GET for the course list, then one GET per course for its bookable
     * sessions, each carrying a Basic Authorization header built from Common.credenziali.
     * Resetting counter and total here lets a repeated call start a fresh count.
     */
    public void DownloadAppelli() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        RequestQueue queue = requestQueue;
        String url = getResources().getString(R.string.esse3_url) + "/calesa-service-v1/appelli";
        final String basicAuth = "Basic " + Common.credenziali;
        Log.d("VOLLEY", url);
        counter = 0;
        total = 0;
        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Example: 3 courses give total 3, and loading ends when the third
                        // per-course callback, success or error, raises counter to 3.
                        total = response.length();
                        // no courses: nothing else will finish the loading
                        if (total == 0) {
                            EndLoading(true);
                        }
                        for (int i = 0, size = response.length(); i < size; i++) {
                            try {
                                JSONObject corso_json = response.getJSONObject(i);
                                Log.d("VOLLEY", corso_json.getString("adDes"));
                                final Corso c = new Corso(corso_json.getString("adDes"), corso_json.getInt("adDefAppId"), corso_json.getInt("cdsDefAppId"));
                                String url_appelli = getResources().getString(R.string.esse3_url) + "/calesa-service-v1/appelli/" + c.getCdsId() + "/" + c.getAdId() + "/?q=APPELLI_PRENOTABILI";
                                // The empty list is registered before the request is sent, so the
                                // success callback's appelli_corso.get(c) finds it.
                                appelli_corso.put(c, new ArrayList<Appello>());
                                JsonArrayRequest jsonObjectRequest2 = new JsonArrayRequest(Request.Method.GET, url_appelli, null, new Response.Listener<JSONArray>() {
                                    @Override
                                    public void onResponse(JSONArray response) {
                                        // The course is counted as answered before its sessions
                                        // are parsed, so a parse failure further down still counts
                                        // it.
                                        counter++;
                                        for (int j = 0, size = response.length(); j < size; j++) {
                                            try {
                                                JSONObject corso_json = response.getJSONObject(j);
                                                Log.d("VOLLEY", Integer.toString(corso_json.getInt("appId")));
                                                String nomePresidente = corso_json.getString("presidenteCognome") + " " + corso_json.getString("presidenteNome");
                                                String descr_app = corso_json.getString("desApp");
                                                JSONObject tipo_esame_obj = corso_json.getJSONObject("tipoEsaCod");
                                                String tipoEsame = "";
                                                if (tipo_esame_obj != null) {
                                                    tipoEsame = tipo_esame_obj.getString("value");
                                                }
                                                // Each date defaults to now; if a parse throws, the
                                                // dates parsed before it keep their values and the
                                                // others stay at now.
                                                Date dataFine = new Date();
                                                Date data = new Date();
                                                Date dataIscrizione = new Date();
                                                try {
                                                    dataFine = format.parse(corso_json.getString("dataFineIscr"));
                                                    data = format.parse(corso_json.getString("dataInizioApp"));
                                                    dataIscrizione = format.parse(corso_json.getString("dataInizioIscr"));
                                                } catch (ParseException ignored) {
                                                }

                                                Appello a = new Appello(c, corso_json.getInt("appId"), nomePresidente, tipoEsame, dataIscrizione, dataFine, data, corso_json.getInt("numIscritti"), descr_app);
                                                // Sessions whose tipoGestAppCod is PAR are marked
                                                // parziale; all others keep Appello's default.
                                                if (corso_json.getString("tipoGestAppCod").equals("PAR"))
                                                    a.setParziale(true);
                                                appelli_corso.get(c).add(a);
                                            } catch (JSONException e) {
                                                Log.d("VOLLEY", "Cant parse" + c.getNome());
                                            }
                                        }
                                        // all course requests have answered
                                        if (counter == total) {
                                            EndLoading(true);
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.d("VOLLEY", "Cant read" + c.getNome());
                                        counter++;
                                        if (counter == total) {
                                            EndLoading(true);
                                        }
                                    }
                                }) {
                                    // Same headers as the course-list request.
                                    @Override
                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                        Map<String, String> headers = new HashMap<>();
                                        headers.put("Content-Type", "application/json");
                                        headers.put("Authorization", basicAuth);
                                        return headers;
                                    }
                                };
                                // Caching is turned off so every refresh reaches the server
                                // instead of reusing an earlier response.
                                jsonObjectRequest2.setShouldCache(false);
                                // The initial timeout is 100000 ms, with Volley's default retry
                                // count and backoff multiplier.
                                jsonObjectRequest2.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                queue.add(jsonObjectRequest2);
                            } catch (JSONException error) {
                                Log.d("VOLLEY", "Cant read ");
                                total--;
                                if (counter == total) {
                                    EndLoading(true);
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("VOLLEY", "Cant load corsi" + error.getMessage());
                NetworkResponse response = error.networkResponse;
                EndLoading(false);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", basicAuth);
                return headers;
            }
        };
        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
        // The dialog is created after the request is queued. Volley delivers callbacks on the main
        // thread, so none can run before this method returns, and progressDialog is already set
        // when EndLoading dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading Appelli");
        progressDialog.show();

    }

    /**
     * On success, saves the current time under UpdateTimeAppelli, where the next onCreateView
     * reads it, publishes appelli_corso as Common.mapAppelli, and rebuilds and re-sorts the flat
     * list from it. On failure, only the dialog is dismissed and the adapter is notified.
     */
    public void EndLoading(boolean success) {
        if (getActivity() == null) {
            return;
        }
        progressDialog.dismiss();
        Date time = new Date(System.currentTimeMillis());
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        if (success) {
            sharedpreferences.edit().putLong("UpdateTimeAppelli", time.getTime()).apply();
            last_update.setText("Ultimo aggiornamento: " + format.format(time));
            Common.mapAppelli = appelli_corso;
            appelli_prenotabile.clear();
            for (Map.Entry<Corso, ArrayList<Appello>> e : appelli_corso.entrySet())
                for (Appello p : e.getValue()) {
                    Prenotazione pre = new Prenotazione(p);
                    appelli_prenotabile.add(pre);
                }
            Collections.sort(appelli_prenotabile);
        }
        // Runs in both cases; after a failure the list content is unchanged.
        MyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

}
