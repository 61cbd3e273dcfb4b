/*
 * Shows the student's exam sessions and current bookings in a two-page tab pager, and fills both
 * from the REST service at basic_url. onCreateView and UpdateData each start two independent
 * loads. DownloadPrenotazioni fetches the booking list and then one detail request per booking.
 * DownloadAppelli fetches the course list and then one session request per course. Each load
 * counts its finished requests against its list length and, when they match, calls its End method,
 * which publishes the result to Common and rebuilds the pages. The flags, counters and collections
 * are shared by Volley callbacks, which Volley delivers on the main thread.
 */
package com.beltatro.university.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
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
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Appello;
import com.beltatro.university.model.Corso;
import com.beltatro.university.model.Prenotazione;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host fragment for the two exam pages; it must be attached to an ActivityHome, because
 * onCreateView casts the activity to read its action bar.
 */
public class FragmentCalendarioEsami extends Fragment {
    private ViewPager viewPager;
    private ActionBar toolbar;
    private RequestQueue queue;
    private ProgressDialog progressDialog;
    /**
     * Completion flags: EndLoadingPrenotazione sets finito_p and EndLoadingAppelli sets finito_a.
     * All three are cleared when loading starts, and UpdateData reloads only when finito_p and
     * finito_a are both set. finito_e is cleared at those same points and read in the dismissal
     * checks.
     */
    boolean finito_e, finito_p,finito_a;
    /**
     * Bookings gathered by the current load; each load makes a new list and hands it to
     * Common.prenotazioni when it ends.
     */
    ArrayList<Prenotazione>  prenotazioni;
    /**
     * Exam sessions of the current load, one list per course key; each course gets an empty list
     * before its request is queued, and the whole map goes to Common.mapAppelli when the load
     * ends.
     */
    HashMap<Corso,ArrayList<Appello> > appelli_corso;
    /**
     * Parses every server timestamp as day/month/year hour:minute:second; an unparsable value is
     * caught and the default date stays.
     */
    SimpleDateFormat format ;
    private SimpleFragmentPagerAdapter adapter;
    public int position;
    String basic_url;
    /**
     * Finished requests per load. Successes, failed requests and entries that could not be read
     * all count, so each counter reaches its total once every entry is settled.
     */
    int counter_appelli,counter_prenotazioni;
    /**
     * Entry counts taken from the first list response of each load; they stay zero until that
     * response arrives.
     */
    int total_appelli,total_prenotazioni;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_calendario_esami, container, false);

        // Made before the downloads start, because their callbacks parse dates with it.
        format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        basic_url= getResources().getString(R.string.esse3_url);

        SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        pref.edit();

        // Switches to the alternate service root only when that resource holds some text and the
        // saved "Seconda login" flag is true; otherwise the default root set just above stays.
        if(!getResources().getString(R.string.esse3_url_iulm).equals("") && pref.getBoolean("Seconda login",false)){
            basic_url= getResources().getString(R.string.esse3_url_iulm);
        }
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // Pages come from the child fragment manager, so they live and die with this fragment.
        adapter = new SimpleFragmentPagerAdapter(getActivity(), getChildFragmentManager());

        viewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Throws a ClassCastException unless the host activity is an ActivityHome.
        toolbar = ((ActivityHome)getActivity()).getSupportActionBar();
        toolbar.setTitle(getString(R.string.esami));
        setHasOptionsMenu(true);

        // position is a public field, so a caller can choose the first page by setting it before
        // the view is made; an unset int field is 0, the exam page.
        viewPager.setCurrentItem(position);

        // A new queue for each view; it must exist before the downloads below add their requests.
        queue = Volley.newRequestQueue(getActivity());

        finito_p=false;
        finito_e = false;
        finito_a=false;

        // Because getItemPosition returns POSITION_NONE, each notify makes the pager drop and
        // recreate its pages.
        viewPager.getAdapter().notifyDataSetChanged();

        // Both loads are only queued here. Volley posts their callbacks to the main thread after
        // this method returns, so the dialog made below exists before any End method can dismiss
        // it.
        DownloadPrenotazioni();
        DownloadAppelli();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.attendere));
        progressDialog.show();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The queue is made in onCreateView, so it is stopped with the view.
        queue.stop();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates with the activity's inflater rather than the one passed in; the refresh item
        // comes from menu_calendario.
        MenuInflater menuInflater = getActivity().getMenuInflater();
        menuInflater.inflate(R.menu.menu_calendario, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();
        if(id == R.id.action_update){
            // Starts a reload; the item is still passed on to the superclass, and its result is
            // returned.
            UpdateData();
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Adapter for the two tabs, which builds each page fragment when the pager asks for it.
     */
    public class SimpleFragmentPagerAdapter extends FragmentStatePagerAdapter {
        private Context mContext;

        public SimpleFragmentPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
        }

        @Override
        public int getCount() {
            // Only positions 0 and 1 are requested, so the pager shows two tabs: exam sessions,
            // then bookings.
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged destroy and rebuild all
            // pages, which is how the End methods make new data visible.
            return POSITION_NONE;
        }

        /**
         * Uses the page position as its id.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Position 1 gives the bookings page; position 0 and any unmatched position give the exam
         * page. Each call returns a new fragment.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FragmentAppelliPager();
                case 1:
                    return new FragmentPrenotazioniPager();
                case 2:
                    return new FragmentEsitiPager();
                default:
                    return new FragmentAppelliPager();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.appelli);
                case 1:
                    return getResources().getString(R.string.prenotazioni);
                case 2:
                    return getResources().getString(R.string.esiti);
                default:
                    return null;
            }
        }
    }

    /**
     * While a load is still running the call does nothing. Otherwise it clears the three flags
     * and downloads again, and each such call creates a new progress dialog.
     */
    public void UpdateData(){
        if(!finito_p || !finito_a){
            return;
        }
        // Reaching this point means both loads have ended. Clearing the flags first makes further
        // refresh taps return early until the new loads end.
        finito_p=false;
        finito_e = false;
        finito_a=false;
        DownloadPrenotazioni();
        DownloadAppelli();
        // The new dialog replaces the field, so the End methods dismiss this one.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.attendere));
        progressDialog.show();
    }

    /**
     * Loads bookings in two stages: one list request, then one detail request per booking to fetch
     * its exam session. Both stages send the same Basic credentials, and the load ends in
     * EndLoadingPrenotazione.
     */
    public void DownloadPrenotazioni(){

        final String matricola = Common.matricola;

        // The filter uses yesterday's date, formatted as dd/MM/yyyy without a time, as the lower
        // bound for dataOraTurno.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        Date other = cal.getTime();

        SimpleDateFormat dayFormat=new SimpleDateFormat("dd/MM/yyyy");
        String dataString = dayFormat.format(other);

        // optionalFields asks for adStuDes, posiz and appLogId, which the callback reads from each
        // entry.
        String url =basic_url + "/calesa-service-v1/prenotazioni/" + matricola + "/?optionalFields=desTurno,dataOraTurno,posiz,adStuDes,appLogId&filter=dataOraTurno>"+dataString;

        // Built once here and captured by every header override of this load.
        final String str = "Basic " + Common.credenziali;
        Log.d("VOLLEY", "URL prenotazione: " + url);
        // The counters are reset before the request is queued, so a reload starts from zero.
        counter_prenotazioni=0;
        total_prenotazioni=0;

        // A new list for each load, so the list that an earlier load gave to Common is left as it
        // was.
        prenotazioni = new ArrayList<Prenotazione>();
        prenotazioni.clear();



        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url,
                null,
                new Response.Listener<JSONArray>(){
                    @Override
                    public void onResponse(JSONArray response) {
                        // The total is fixed before any detail request is queued, so a fast
                        // callback cannot reach the total early. An empty array ends loading here.
                        total_prenotazioni=response.length();
                        if (total_prenotazioni == 0) EndLoadingPrenotazione(true);
                        int n = response.length();
                        for (int i = 0; i < n; ++i) {
                            try {
                                Log.d("VOLLEY", "Call prenotazione riuscita");
                                JSONObject temp = response.getJSONObject(i);
                                Log.d("VOLLEY", "Prenotazione trovata: " + temp.getString("appId"));

                                final Corso c = new Corso(temp.getString("adStuDes"),temp.getInt("adId"),temp.getInt("cdsId"));
                                // The detail URL is built from the course ids and the entry's
                                // appId, in the form cdsId/adId/appId/.
                                final String url_dettaglio_app = basic_url+"/calesa-service-v1/appelli/"+c.getCdsId()+"/"+c.getAdId()+"/"+temp.getString("appId")+"/";

                                Log.d("VOLLEY", "Url dettaglio prenotazione: " + url_dettaglio_app);

                                // These defaults cover parse failures. A bad date keeps the
                                // current time. A missing posiz or appLogId throws JSONException,
                                // which the outer catch counts as a finished booking.
                                Date data_prenotazione = new Date();
                                int fase = 0;
                                int app_log_id = 0;
                                try{
                                    fase = temp.getInt("posiz");
                                    // appLogId is read before dataIns is parsed, so a bad date
                                    // keeps the slot id for the lookup below.
                                    app_log_id = temp.getInt("appLogId");
                                    data_prenotazione = format.parse(temp.getString(("dataIns")));
                                }
                                catch(ParseException e){

                                }
                                final Prenotazione pren = new Prenotazione(fase,data_prenotazione,app_log_id);

                                // The request captures c and pren, so each response fills the
                                // booking it was queued for, whatever order the responses arrive
                                // in.
                                JsonObjectRequest req_dettaglio_appello = new JsonObjectRequest(Request.Method.GET, url_dettaglio_app, null,
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                              // Counted before parsing, so a response that fails
                                              // to parse still moves the count toward the total.
                                              counter_prenotazioni++;
                                            try{

                                                JSONObject app = response;
                                                Log.d("VOLLEY", "Dettaglio prenotazione caricato: " + Integer.toString(app.getInt("appId")));
                                                String president = app.getString("presidenteCognome") + " " + app.getString("presidenteNome");
                                                String codice_des_app = app.getString("desApp");
                                                String tipo_esame = "";
                                                // isNull guards against the JSON null value, which
                                                // getJSONObject would reject; in that case the exam
                                                // type stays empty.
                                                if (!app.isNull("tipoEsaCod")) {
                                                    JSONObject appo = app.getJSONObject("tipoEsaCod");
                                                    if(appo!=null){
                                                       tipo_esame = appo.getString("value");

                                                    }
                                                }


                                                Date dataFineIscr = new Date();
                                                Date dataInizioApp = new Date();
                                                Date dataInizioIscr = new Date();
                                                // Each date is parsed on its own, so a failure
                                                // leaves only that date at the current time.
                                                try {
                                                    dataFineIscr = format.parse(app.getString("dataFineIscr"));
                                                } catch (ParseException e) {
                                                }
                                                try {
                                                    dataInizioApp = format.parse(app.getString("dataInizioApp"));
                                                } catch (ParseException e) {
                                                }
                                                try {
                                                    dataInizioIscr = format.parse(app.getString("dataInizioIscr"));
                                                } catch (ParseException e) {

                                                }
                                                Appello appello = new Appello( c, app.getInt("appId"), president, tipo_esame, dataInizioIscr, dataFineIscr, dataInizioApp, app.getInt("numIscritti"),codice_des_app);
                                                String tipo_gestione = app.getString("tipoGestAppCod");
                                                // Only the code PAR marks the session as partial;
                                                // any other code leaves the default.
                                                if(tipo_gestione.equals("PAR")){
                                                    appello.setParziale(true);
                                                }
                                                appello.setDesAppello(app.getString("desApp"));
                                                appello.setNote(app.getString("note"));


                                                // Aggiungo le informazioni relative all' turno
                                                JSONArray turni = app.getJSONArray("turni");
                                                int nn = turni.length();
                                                // Searches the session's turns for the one whose
                                                // appLogId equals the booking's turn id. On a match,
                                                // the room, building, exam time and commission are
                                                // set. With no match, those fields keep what the
                                                // Appello constructor gave.
                                                for(int ii=0;ii<nn;ii++){
                                                    try{
                                                        JSONObject turno = turni.getJSONObject(ii);
                                                        if(pren.getTurno_id()==turno.getInt("appLogId")) {

                                                            appello.setAula(turno.getString("aulaDes"));
                                                            appello.setSede(turno.getString("edificioDes"));
                                                            Date temps = new Date();
                                                            try {
                                                                // The turn's exam time replaces the session start
                                                                // date only if it parses.
                                                                temps = format.parse(turno.getString("dataOraEsa"));
                                                                appello.setDataInizioAppelo(temps);
                                                            }
                                                            catch(ParseException e){}
                                                            // The commission is read from the session object,
                                                            // not from the turn; a member who cannot be read is
                                                            // skipped and the rest are kept.
                                                            JSONArray commissione = app.getJSONArray("commissione");
                                                            ArrayList<String> str_commissione = new ArrayList<String>();
                                                            int j = commissione.length();
                                                            for(int jj = 0;jj<j;jj++){
                                                                try{
                                                                    JSONObject commissario = commissione.getJSONObject(jj);
                                                                    str_commissione.add(commissario.getString("docenteCognome") +" "+ commissario.getString("docenteNome"));

                                                                }
                                                                catch (JSONException e) {

                                                                }
                                                            }

                                                            appello.setCommissione(str_commissione);
                                                        }
                                                    }
                                                    catch (JSONException e) {

                                                    }
                                                }
                                                pren.setA(appello);
                                                // Bookings are added in the order responses arrive,
                                                // not in list order.
                                                prenotazioni.add(pren);
                                                // The last response to arrive ends the load,
                                                // wherever it sits in the list. With three bookings
                                                // the counter reads 1, 2 and 3 across the callbacks,
                                                // and only the third meets total_prenotazioni == 3.
                                                if(counter_prenotazioni==total_prenotazioni){

                                                    EndLoadingPrenotazione(true);
                                                }

                                            }
                                            catch (JSONException e){

                                                // A session that cannot be parsed is left out of the
                                                // list but is still counted, so loading can still
                                                // end.
                                                Log.d("VOLLEY", "Cant parse"+c.getNome());

                                                if(counter_prenotazioni==total_prenotazioni){

                                                    EndLoadingPrenotazione(true);
                                                }
                                            }

                                       
                                    }
                                }, new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.d("VOLLEY", "Fallito dettagli prenotazione " + c.getNome());
                                        // A failed detail request also counts as finished; its
                                        // booking is not added.
                                        counter_prenotazioni++;
                                        if(counter_prenotazioni==total_prenotazioni){

                                            EndLoadingPrenotazione(true);
                                        }
                                    }
                                }){
                                    // Adds the Basic authorization header and a JSON content type
                                    // to every detail request.
                                    @Override
                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                        Map<String, String> params = new HashMap<>();
                                        params.put("Content-Type", "application/json");
                                        params.put("Authorization", str);
                                        return params;
                                    }


                                };
                                // Caching is off, so every reload goes to the server.
                                req_dettaglio_appello.setShouldCache(false);
                                // Under Volley's retry arithmetic, the first try waits 100000 ms
                                // and the single retry waits 100000 + 100000 * 1.0 = 200000 ms. A
                                // request that gets no answer reaches the error listener after
                                // about 300 seconds.
                                req_dettaglio_appello.setRetryPolicy(new DefaultRetryPolicy(
                                        100000,
                                        1,
                                        1.0f));
                        queue.add(req_dettaglio_appello);

                            } catch (JSONException e) {

                                Log.d("VOLLEY", "Cant read ");
                                // An entry that cannot be read queues no request, so it is counted
                                // here in that request's place.
                                counter_prenotazioni++;
                                if(counter_prenotazioni==total_prenotazioni){
                                    EndLoadingPrenotazione(true);
                                }
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("VOLLEY", "Call prenotazione fallita. Errora: " + error.getMessage());
                NetworkResponse response = error.networkResponse;

                // The list request failed: the load ends with no detail stage, and the empty list
                // is still published.
                EndLoadingPrenotazione(false);
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Authorization", str);

                return params;
            }

        };


        jsonArrayRequest.setShouldCache(false);
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                100000,
                1,
                1.0f));
        queue.add(jsonArrayRequest);
    }
    /**
     * Ends the booking load. It marks the load done and may dismiss the dialog. While the fragment
     * is attached, it publishes the list to Common and rebuilds the pages.
     */
    public void EndLoadingPrenotazione(boolean dataAvalilable){
        finito_p=true;
        if(finito_e && finito_a){
            progressDialog.dismiss();
        }

        // A detached fragment has no activity to give the preferences, so publishing and the
        // refresh are skipped; finito_p is set above either way.
        if(getActivity()==null){
            return;
        }
        Date data = new Date(System.currentTimeMillis());
        SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);

        if(dataAvalilable) {

            // Stores the finish time in milliseconds since the epoch; the failure branch leaves
            // the stored time as it was.
            pref.edit().putLong("UpdateTimeAppelli", data.getTime()).apply();
            Common.prenotazioni = prenotazioni;
            viewPager.getAdapter().notifyDataSetChanged();

        }
        else {

            Common.prenotazioni = prenotazioni;
            viewPager.getAdapter().notifyDataSetChanged();
        }


    }

    /**
     * Loads exam sessions in two stages: the course list, then one q=APPELLI_PRENOTABILI request
     * per course for its sessions. The load ends in EndLoadingAppelli.
     */
    public void DownloadAppelli(){
        // This local name refers to the field's queue, so exam requests and booking requests
        // share one queue.
        RequestQueue queue = FragmentCalendarioEsami.this.queue;
        String url = basic_url + "/calesa-service-v1/appelli";
        final String str = "Basic " + Common.credenziali;
        Log.d("VOLLEY", url);
        counter_appelli=0;
        total_appelli=0;

        // A new map for each load, so the map given to Common earlier is left as it was.
        appelli_corso = new HashMap<>();



        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url,
                null,
                new Response.Listener<JSONArray>(){
                    @Override
                    public void onResponse(JSONArray response) {
                        // Fixed before any course request is queued; a list with no courses ends
                        // the load at once.
                        total_appelli=response.length();
                        if (total_appelli == 0) EndLoadingAppelli(true);
                        int n = response.length();
                        for (int i = 0; i < n; ++i) {
                            try {
                                JSONObject temp = response.getJSONObject(i);
                                Log.d("VOLLEY", "Call appelli riuscita " + temp.getString("adDes"));
                                // The course key is built from adDefAppId and cdsDefAppId, which
                                // also form the per-course URL.
                                final Corso c = new Corso(temp.getString("adDes"),temp.getInt("adDefAppId"),temp.getInt("cdsDefAppId"));
                                final String url_appelli_corso = basic_url+"/calesa-service-v1/appelli/"+c.getCdsId()+"/"+c.getAdId()+"/?q=APPELLI_PRENOTABILI";

                                // The empty list is stored before the request is queued, because
                                // the callback adds to it by key. An entry whose Corso key is
                                // equal to an earlier one replaces that list.
                                appelli_corso.put(c,new ArrayList<Appello>());

                                JsonArrayRequest req_app = new JsonArrayRequest(Request.Method.GET, url_appelli_corso, null,
                                        new Response.Listener<JSONArray>() {
                                            @Override
                                            public void onResponse(JSONArray response) {
                                                Log.d("VOLLEY", "Call appelli prenotabili riuscita ");
                                                // Counted once per course response, before its
                                                // sessions are parsed.
                                                counter_appelli++;
                                                int apps = response.length();
                                                for (int ii = 0; ii < apps; ++ii) {
                                                    try {
                                                        JSONObject temp = response.getJSONObject(ii);
                                                        Log.d("VOLLEY", "Call appelli prenotabili riuscita " + c.getNome()+" "+ Integer.toString(temp.getInt("appId")));
                                                        String president = temp.getString("presidenteCognome") + " " + temp.getString("presidenteNome");
                                                        String codice_des_app = temp.getString("desApp");
                                                        String tipo_esame = "";
                                                        if ( ! temp.isNull("tipoEsaCod")) {
                                                            JSONObject app = temp.getJSONObject("tipoEsaCod");
                                                            if(app!=null){
                                                                tipo_esame = app.getString("value");

                                                            }
                                                        }
                                                        Date dataFineIscr = new Date();
                                                        Date dataInizioApp = new Date();
                                                        Date dataInizioIscr = new Date();
                                                        // Same rule as in the booking detail: a failed
                                                        // parse leaves only that date at the current time.
                                                        try {
                                                            dataFineIscr = format.parse(temp.getString("dataFineIscr"));
                                                        } catch (ParseException e) {
                                                        }
                                                        try {
                                                            dataInizioApp = format.parse(temp.getString("dataInizioApp"));
                                                        } catch (ParseException e) {
                                                        }
                                                        try {
                                                            dataInizioIscr = format.parse(temp.getString("dataInizioIscr"));
                                                        } catch (ParseException e) {
                                                        }
                                                        Appello a = new Appello( c, temp.getInt("appId"), president, tipo_esame, dataInizioIscr, dataFineIscr, dataInizioApp, temp.getInt("numIscritti"),codice_des_app);
                                                        String tipo_gestione = temp.getString("tipoGestAppCod");
                                                        if(tipo_gestione.equals("PAR")){
                                                            a.setParziale(true);
                                                        }
                                                        appelli_corso.get(c).add(a);

                                                        // When this is the last course response, this check
                                                        // passes after every session it adds.
                                                        // EndLoadingAppelli then runs once per session of
                                                        // that course. The first run publishes the map
                                                        // before the remaining sessions are added to it, and
                                                        // each later run rebuilds the pages with the same
                                                        // map.
                                                        if(counter_appelli==total_appelli) {
                                                            EndLoadingAppelli(true);
                                                        }
                                                    } catch (JSONException e) {
                                                        Log.d("VOLLEY", "Appeli prenotabili fallita " + c.getNome());
                                                        // A session that cannot be read is skipped, but the
                                                        // same end check runs so that the last course can
                                                        // still end the load.
                                                        if(counter_appelli==total_appelli) {
                                                            EndLoadingAppelli(true);
                                                        }

                                                    }

                                                }
                                                // A course without bookable exams still has to close the loading
                                                if(apps==0 && counter_appelli==total_appelli) {
                                                    EndLoadingAppelli(true);
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.d("VOLLEY", "Cant read" + c.getNome());
                                        // A failed course request leaves that course's list empty
                                        // in the map and counts as finished.
                                        counter_appelli++;
                                        if(counter_appelli==total_appelli) {
                                            EndLoadingAppelli(true);
                                        }
                                    }
                                }){
                                    @Override
                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                        Map<String, String> params = new HashMap<>();
                                        params.put("Content-Type", "application/json");
                                        params.put("Authorization", str);

                                        return params;
                                    }

                                };

                                req_app.setShouldCache(false);
                                req_app.setRetryPolicy(new DefaultRetryPolicy(
                                        100000,
                                        1,
                                        1.0f));

                                queue.add(req_app);

                            } catch (JSONException e) {

                                Log.d("VOLLEY", "Cant read ");
                                // An unreadable course entry queues nothing and is counted here;
                                // if it failed before the put, the course has no key in the map.
                                counter_appelli++;
                                if(counter_appelli==total_appelli) {
                                    EndLoadingAppelli(true);
                                }
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("VOLLEY", "Call appelli fallita. Errore: " + error.getMessage());
                NetworkResponse response = error.networkResponse;

                // The course list failed: the load ends with the empty map, and no time is stored.
                EndLoadingAppelli(false);
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Authorization", str);

                return params;
            }

        };

        jsonArrayRequest.setShouldCache(false);
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                100000,
                1,
                1.0f));
        queue.add(jsonArrayRequest);
    }
    /**
     * Ends the exam-session load. It sets finito_a and closes the dialog. While the fragment is
     * attached, it publishes the map to Common and rebuilds the pages. It can run more than once
     * per load, as the course callback shows.
     */
    public void EndLoadingAppelli(boolean dataAvalilable){

        finito_a=true;
        if(finito_p && finito_e){
            progressDialog.dismiss();
        }

        // This dismissal runs on every call, so the dialog closes when the session load ends even
        // if bookings are still loading.
        progressDialog.dismiss();
        // Once detached, the call stops here, but finito_a is already set and the dialog is
        // already dismissed.
        if(getActivity()==null){
            return;
        }
        Date data = new Date(System.currentTimeMillis());
        SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);

        if(dataAvalilable) {
            // Uses the same UpdateTimeAppelli key as EndLoadingPrenotazione, so the stored time
            // belongs to whichever load last ended successfully.
            pref.edit().putLong("UpdateTimeAppelli", data.getTime()).apply();
            Common.mapAppelli = appelli_corso;
            viewPager.getAdapter().notifyDataSetChanged();
        }
        else {
            Common.mapAppelli = appelli_corso;
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }


}
