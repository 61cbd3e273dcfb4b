/*
 * Loads the student's exam bookings from a remote service and shows them in a list. onCreateView
 * shows the last update time stored in shared preferences and binds the adapter to a list, which
 * is the same object as Common.prenotazioni when that is set. DownloadPrenotazioni clears that
 * list and fetches the array of bookings. For each booking it then queues a second request for the
 * exam session details, builds a Prenotazione with its Appello, and appends it as each reply
 * arrives. The counter and total fields track these replies so that EndLoading runs once they have
 * all finished; EndLoading saves the time, updates the label and publishes the list to Common.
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
import com.android.volley.toolbox.JsonObjectRequest;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPrenotazioniPager extends Fragment {
    private TextView last_update;
    private ArrayList<Prenotazione> prenotazioni;
    private RecyclerView mRecyclerView;
    private MyPrenotazioniRecyclerViewAdapter MyAdapter;
    private ProgressDialog progressDialog;
    /**
     * counter counts finished detail requests (success, parse failure or network error), and total
     * is the number of detail requests queued. Loading ends only when they are equal.
     */
    private int counter,total;
    private RequestQueue requestQueue;

    private SimpleDateFormat format;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View v = inflater.inflate(R.layout.fragment_appelli_pager, container, false);
        // The same pattern (day/month/year hours:minutes:seconds) is used to show the last update
        // time and to parse every date the service returns.
        format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);

        last_update = (TextView) v.findViewById(R.id.last_update);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);
        // The key is written only by EndLoading after a successful download, so 0 means no
        // download has completed yet.
        long update_time = sharedPreferences.getLong("UpdateTimeAppelli",0);
        if(update_time>0){
            Date date = new Date(update_time);
            last_update.setText(getString(R.string.last_update)+" "+format.format(date));
        }
        else{
            last_update.setText("");
        }

        // When Common.prenotazioni is set, the fragment works on that same list, so clearing or
        // adding here changes the shared list too.
        prenotazioni = new ArrayList<>();
        if(Common.prenotazioni != null){
            prenotazioni = Common.prenotazioni;
        }


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter keeps a reference to prenotazioni, so later add and clear calls on the list
        // only show after the notify calls that follow them.
        MyAdapter = new MyPrenotazioniRecyclerViewAdapter(getActivity(),prenotazioni,"prenotazioni");
        mRecyclerView.setAdapter(MyAdapter);
        return v;
    }
    /**
     * Must run after onCreateView, because it uses MyAdapter and prenotazioni, and while the
     * fragment is attached, because it calls getActivity and getResources. The queue is created on
     * first use and reused until onDestroy sets it to null.
     */
    public void DownloadPrenotazioni(){
        if(requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());

        String matricola = Common.matricola;

        // Basic auth headers come from Common.credenziali and the path from Common.matricola, so
        // both must be set before this call. The optionalFields list asks for the fields read
        // below.
        String url = getResources().getString(R.string.esse3_url)+"/calesa-service-v1/prenotazioni/"+matricola+"/?optionalFields=desTurno,dataOraTurno,posiz,adStuDes,appLogId&filter=dataOraTurno>24/11/2018" ;
        String auth = "Basic "+ Common.credenziali;

        Log.d("VOLLEY",url);
        // Both counters are reset here because a new download starts a new set of detail requests.
        counter = 0;
        total = 0;

        // The adapter holds this same list. It is cleared and the adapter is notified right away.
        prenotazioni.clear();
        MyAdapter.notifyDataSetChanged();
        final String finalAuth = auth;
        JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET,url,null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // total must be set before any detail request is queued, so the
                        // counter==total check compares against the full count. Entries that throw
                        // JSONException below never queue a request, so they are taken off total
                        // again.
                        total =  response.length();

                        // Each entry gives the course, the session ids and the booking's own
                        // position, turno id and insertion date.
                        int num_corsi = response.length();
                        for(int i=0;i<num_corsi;i++){
                            try{

                                JSONObject index = response.getJSONObject(i);

                                Log.d("VOLLEY",index.getString("appId"));

                                // c is captured by the detail callbacks, which use it for log
                                // messages and to build the Appello.
                                final Corso c = new Corso(index.getString("adStuDes"),index.getInt("adId"),index.getInt("cdsId"));

                                // The detail URL takes the form appelli/cdsId/adId/appId, built
                                // from this booking entry.
                                String url_appello =getResources().getString(R.string.esse3_url)+"/calesa-service-v1/appelli/"+c.getCdsId()+"/"+c.getAdId()+"/"+index.getString("appId")+"/";
                                Log.d("VOLLEY",url_appello);
                                // posiz, appLogId and dataIns are read in one try block. A bad
                                // date keeps the position and turno id already read and replaces
                                // the date with the current time. A missing key throws
                                // JSONException to the outer catch and skips the booking.
                                Date ins;
                                int turno_id = 0;
                                int  posizione = 0;
                                try{
                                    posizione = index.getInt("posiz");
                                    turno_id = index.getInt("appLogId");
                                    ins = format.parse(index.getString("dataIns"));
                                }
                                catch (ParseException e){
                                    ins = new Date();
                                }

                                // p is final so the detail callback can complete it later.
                                // Bookings therefore enter the list in the order their detail
                                // replies arrive, which need not match the order of the array.
                                final Prenotazione p = new Prenotazione(posizione,ins,turno_id);


                                JsonObjectRequest appello_req = new JsonObjectRequest(Request.Method.GET, url_appello, null, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // counter goes up before parsing, so a reply that later
                                        // fails to parse still counts toward total.
                                        counter++;

                                        try{

                                            Log.d("VOLLEY",Integer.toString(response.getInt("appId")));

                                            String presidente = response.getString("presidenteCognome") + " " + response.getString("presidenteNome");
                                            String tipo_esame = response.getString("desApp");
                                            // A missing tipoEsaCod makes getJSONObject throw
                                            // JSONException, which reaches the outer catch below
                                            // and drops this booking.
                                            JSONObject tipoAppelloObject = response.getJSONObject("tipoEsaCod");

                                            String tipo_appello;
                                            if (tipoAppelloObject != null)
                                                tipo_appello = tipoAppelloObject.getString("value");
                                            else
                                                tipo_appello = "";


                                            // The dates default to now. Each is parsed on its own,
                                            // so a failure leaves only that date at now.
                                            Date scadenza_iscrizione, inizio_iscrizione, inizio_appello;
                                            scadenza_iscrizione = new Date();
                                            inizio_iscrizione = new Date();
                                            inizio_appello = new Date();
                                            try{
                                                scadenza_iscrizione = format.parse(response.getString("dataFineIscr"));
                                            }catch(ParseException e){
                                            }
                                            try{
                                                inizio_appello = format.parse(response.getString("dataInizioApp"));
                                            }catch(ParseException e){
                                            }
                                            try{
                                                inizio_iscrizione = format.parse(response.getString("dataInizioIscr"));
                                            }catch(ParseException e){

                                            }

                                            // numIscritti, appId and the other keys read with getX
                                            // throw JSONException when missing. The booking is
                                            // then dropped, but it has already been counted.
                                            Appello a = new Appello(c, response.getInt("appId"), presidente, tipo_appello, inizio_iscrizione, scadenza_iscrizione, inizio_appello, response.getInt("numIscritti"), tipo_esame);
                                            // The code PAR marks a partial exam. Any other code
                                            // leaves the flag untouched.
                                            if(response.getString("tipoGestAppCod").equals("PAR")){
                                                a.setParziale(true);
                                            }

                                            a.setDesAppello(response.getString("desApp"));
                                            a.setNote(response.getString("note"));
                                            JSONArray turni = response.getJSONArray("turni");
                                            // Inside this loop c is the int index and hides the
                                            // Corso c. The catch at the end of the method uses the
                                            // Corso again.
                                            for(int c = 0;c<turni.length();c++){
                                                try{
                                                    JSONObject index_turni = turni.getJSONObject(c);
                                                    // Only the turno whose appLogId equals the booking's
                                                    // turno id sets the room, building, time and board.
                                                    // For example, with a booking turno id of 3 and
                                                    // turni with ids 1 and 3, only the second is used.
                                                    // With no match, this loop sets none of them.
                                                    if(p.getTurno_id() == index_turni.getInt("appLogId")){
                                                        a.setAula(index_turni.getString("aulaDes"));
                                                        a.setSede(index_turni.getString("edificioDes"));
                                                        Date ora = new Date();
                                                        try{
                                                            // dataOraEsa replaces the start date only if it
                                                            // parses. On a ParseException the date from
                                                            // dataInizioApp stays, and ora is discarded.
                                                            ora = format.parse(index_turni.getString("dataOraEsa"));
                                                            a.setDataInizioAppelo(ora);
                                                        }catch(ParseException e){

                                                        }
                                                        // The board comes from the top-level response, not
                                                        // from the turno. A member missing a name is skipped
                                                        // on its own, without affecting the others.
                                                        JSONArray commissione_array = response.getJSONArray("commissione");
                                                        ArrayList<String> commissione = new ArrayList<String>();

                                                        for(int i =0;i<commissione_array.length();i++){
                                                            try{

                                                                JSONObject index2 = commissione_array.getJSONObject(i);
                                                                commissione.add(index2.getString("docenteCognome") + " " + index2.getString("docenteNome"));

                                                            }
                                                            catch(JSONException e){

                                                            }
                                                        }
                                                        a.setCommissione(commissione);
                                                    }
                                                }
                                                catch(JSONException e){

                                                }
                                            }
                                            p.setA(a);

                                            prenotazioni.add(p);
                                            // Notifying only the last position makes the list
                                            // animate in one row at a time while the replies
                                            // arrive.
                                            MyAdapter.notifyItemInserted(prenotazioni.size()-1);
                                            // The check comes after the add, so the last booking
                                            // is already in the list when EndLoading refreshes the
                                            // adapter.
                                            if(counter==total)
                                                EndLoading(true);
                                        }
                                        catch(JSONException e){
                                            // Parse failures still end loading as successful, so
                                            // the update time is saved even if some bookings are
                                            // missing.
                                            Log.d("VOLLEY","Cant parse"+c.getNome());
                                            if(counter==total)
                                                EndLoading(true);
                                        }


                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.d("VOLLEY","Cant read"+c.getNome());

                                        // Network failures of a detail request count like replies.
                                        // Only a failure of the list request reports loading as
                                        // unsuccessful.
                                        counter++;
                                        if(counter==total)
                                            EndLoading(true);
                                    }
                                }) {
                                    @Override
                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                        // Both requests send the same headers: a JSON content type
                                        // and the Basic Authorization value.
                                        HashMap<String, String> headers = new HashMap<String, String>();
                                        headers.put("Content-Type","application/json");
                                        headers.put("Authorization",finalAuth);
                                        return headers;
                                    }
                                };



                                // 100000 ms timeout with one retry and a backoff multiplier of
                                // 1.0, so the retry also waits up to 100 seconds, about 200
                                // seconds at worst.
                                appello_req.setRetryPolicy(new DefaultRetryPolicy(100000,1,1.0f));
                                requestQueue.add(appello_req);

                            }
                            catch(JSONException e){
                                Log.d("VOLLEY","Cant read ");
                                // This entry queued no request, so lowering total stops the
                                // counter==total check from waiting for a reply that never comes.
                                total--;
                            }

                        }
                        // Nessuna prenotazione: nessuna richiesta di dettaglio chiuderà il caricamento
                        if(total==0)
                            EndLoading(true);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("VOLLEY","Cant load corsi"+error.getMessage());
                NetworkResponse resp = error.networkResponse;

                // On failure the list stays empty, because it was cleared before the request, and
                // the stored update time and Common are left as they were.
                EndLoading(false);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type","application/json");
                headers.put("Authorization",finalAuth);
                return headers;
            }
        };


        // Same retry settings as the detail requests.
        req.setRetryPolicy(new DefaultRetryPolicy(100000,1,1.0f));
        requestQueue.add(req);


        // Volley delivers callbacks on the main thread, so none can run before this method
        // returns. That is why the dialog can be created after the request is queued and still be
        // set when EndLoading dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading Prenotazioni");
        progressDialog.show();

    }
        /**
         * Dismisses the dialog in every case, then returns early if the fragment is detached,
         * because the preferences below need an activity. Only success saves the time, updates the
         * label and publishes the list.
         */
        public void EndLoading(boolean success){
            progressDialog.dismiss();
            if(getActivity() == null)
                return;

            Date date = new Date(System.currentTimeMillis());
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
            if(success){
                sharedPreferences.edit().putLong("UpdateTimeAppelli",date.getTime()).apply();

                // Uses the same format as the label built in onCreateView, matching the value just
                // saved under UpdateTimeAppelli.
                last_update.setText("Ultimo aggiornamento: " + format.format(date));
                // Publishing the list lets a later onCreateView show these bookings without
                // downloading again.
                Common.prenotazioni = prenotazioni;

                MyAdapter.notifyDataSetChanged();
            }
    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            // Stopping the queue and setting it to null makes a later DownloadPrenotazioni call
            // create a new queue.
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

}
