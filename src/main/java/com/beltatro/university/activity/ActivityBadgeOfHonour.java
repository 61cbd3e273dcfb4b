/*
 * Shows the logged-in user's Badge of Honour activities and their progress toward a target score.
 * onCreate takes the user from Common or, failing that, from Store, and closes the screen if there
 * is none. It then sets up the list and the toolbar and starts AggiornaPrenotabili. That method
 * runs a GET keyed by the user's codice fiscale, sending the user's hash in a header. On success
 * it fills the progress text and slots, then calls Reload, which copies slots into the unfiltered
 * list and attaches a new MyBOHViewAdapter that shares both lists.
 */
package com.beltatro.university.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.beltatro.university.Adapter.MyBOHViewAdapter;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.BOHSlot;
import com.beltatro.university.model.UtenteLoggato;
import com.beltatro.university.store.Store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe in cui si visualizzano le attività Badge of Honour svolte dall'utente
 */


public class ActivityBadgeOfHonour extends AppCompatActivity {
    /**
     Progress DIalog che si occupa di comunicara che qualcosa sta ahcendo
     */
    private ProgressDialog progressDialog;
    /**
     * Eventi della prenotabilia dell'utente
     */
    private ArrayList<BOHSlot> slots;
    /**
     * copia non filtrata degli slot
     */
    private ArrayList<BOHSlot> slot_visibili_unfiltered;

    /**
     Utente loggato
     */
    private UtenteLoggato ul;
    /**
     * Passed to the adapter in Reload; onCreate sets it to false and nothing here changes it
     * afterwards.
     */
    boolean a_slot;
   /**
     * lista degli eventi
     */
    private RecyclerView mRecyclerView;
    /**
     * toolbar dell'activity
     */
    private Toolbar myToolbar;
    /**
     * gestione delle chiamate alle righe del recycleview
     */
    private MyBOHViewAdapter MyAdapter;
    /**
     * scritta che comunica il numero delle attività svolte
     */
    private TextView attivita_svolte;
    /**

     n attivita svolte

     */
    int totale_punti=0;
    /**

     n attivita da raggiungere

     */
    int punteggio_target=0;

    /**
     * Creazione e settaggio di tutti gli oggetti
     *
     * @param savedInstanceState bundle che contiene le informazioni salvate
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boh);

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

       attivita_svolte= findViewById(R.id.attivita_svolte);
       attivita_svolte.setVisibility(View.GONE);
        slots=new ArrayList<BOHSlot>();
        slot_visibili_unfiltered=new ArrayList<BOHSlot>();
        // The in-memory user is used first and the stored one is the fallback. If both are null,
        // finish plus return stops before AggiornaPrenotabili, which needs ul for the URL and the
        // header.
        ul=Common.utenteLoggato;
        if(ul==null)
            ul= Store.loadUtente(this);


        if(ul==null){
            finish();
            return;
        }

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        a_slot=false;


        myToolbar =   findViewById(R.id.toolbar);

        myToolbar.setTitle("Badge of Honour");
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setHomeActionContentDescription("Back");
        getWindow().setStatusBarColor(getResources().getColor(R.color.main_darker));
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The request starts only after the RecyclerView has its layout manager and the toolbar is
        // ready, because the response handler calls Reload.
        AggiornaPrenotabili();
    }
    /**
     * ricarica la lista con gli slot ottenuti
     */
    public void Reload(){
        // The unfiltered copy is refilled from slots so it matches the latest download, while
        // slots itself is passed as the visible list.
        slot_visibili_unfiltered.clear();
        slot_visibili_unfiltered.addAll(slots);
        // A new adapter is created on each reload instead of notifying the old one; the remaining
        // arguments are literals as written.
        MyAdapter = new MyBOHViewAdapter(slots,this,false,slot_visibili_unfiltered,false,a_slot,"0");

        mRecyclerView.setAdapter(MyAdapter);


    }


    /**
     * scarica i punteggi e la lista degli eventi Badge of Honour dell'utente
     */
    public void AggiornaPrenotabili(){
        progressDialog = new ProgressDialog(this);
        String testo=getResources().getString(R.string.attendere);
        progressDialog.setMessage(testo);
        progressDialog.show();
        // slots is emptied before the request is sent, so the list has no events while the request
        // is in progress.
        slots.clear();
        // A new Volley queue is created on each call.
        RequestQueue queue = Volley.newRequestQueue(this);
        String url =getResources().getString(R.string.url_easy_lesson);
        // The endpoint is the base URL string resource followed by the path and the raw codice
        // fiscale, with no URL encoding.
        url+="get-punteggi-boh/"+ul.getCodiceFiscale();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(VolleyLog.TAG, "Volley lista insegnamenti: " + response.toString());
                        try {
                            // getInt throws JSONException if a field is missing. That exception is
                            // logged, and the dialog is still dismissed and Reload still runs.
                            totale_punti=response.getInt("totale_punti");
                            punteggio_target=response.getInt("punteggio_target");

                            // With totale_punti 3 and punteggio_target 5, this reads "Ad oggi hai
                            // completato 3/5 attività honour".
                            attivita_svolte.setText("Ad oggi hai completato "+totale_punti+"/"+punteggio_target+" attività honour");
                            attivita_svolte.setVisibility(View.VISIBLE);


                            JSONArray prenotabili=response.getJSONArray("lista_eventi");
                            int n=  prenotabili.length();


                            for(int i=0;i<n;i++)
                            {
                                // Each element of lista_eventi is parsed into one BOHSlot, and the
                                // slots keep the server's order.
                                BOHSlot er=new BOHSlot(prenotabili.getJSONObject(i));

                                slots.add(er);
                            }

                        } catch (JSONException e) {
                            Log.e(VolleyLog.TAG, "Risposta non valida", e);
                        }
                        // The dialog is dismissed before the list is rebuilt from the filled slots.
                        progressDialog.dismiss();
                        Reload();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the dialog is dismissed and a message is shown; the
                        // list stays empty and the progress text stays hidden.
                        progressDialog.dismiss();
                        Toast.makeText(ActivityBadgeOfHonour.this, "Impossibile caricare le attività", Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The user's hash is sent in a header named "Authorizations", spelled exactly as
                // written here.
                params.put("Authorizations", ul.getHash());

                return params;
            }
            @Override
            protected Response<JSONObject> parseNetworkResponse(com.android.volley.NetworkResponse response) {
                // Volley calls this on a worker thread before delivering the result. A 201 status
                // closes the activity, but parsing still continues, so onResponse may still run
                // afterwards.
                if(response.statusCode==201)
                    ActivityBadgeOfHonour.this.finish();
                return super.parseNetworkResponse(response);

            }
        };


        // The policy sets a 100-second initial timeout and one retry. A backoff multiplier of 1
        // means the retry keeps the same timeout.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1));
        // Adding request to request queue
        queue.add(jsObjRequest);

    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The options menu comes from the menu_url_agenda resource.
        menuInflater.inflate(R.menu.menu_url_agenda, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected item is passed on to the default implementation.
        item.getItemId();


        return super.onOptionsItemSelected(item);
    }

}
