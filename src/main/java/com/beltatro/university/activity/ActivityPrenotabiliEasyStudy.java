/*
 * Shows the lesson slots the user can book, loaded as JSON from a remote booking service, and lets
 * the user book or cancel entries in them. AggiornaPrenotabili fills the slots list, sorts it and
 * hands it to a new adapter through Reload. The adapter calls back into PrenotaEntries and
 * AnnullaEntries with entry ids. After the server answers, those methods patch the in-memory slots
 * and call Reload again, so the screen changes without a new fetch. A successful booking can also
 * queue a second booking for a companion, which is offered only once the feedback popup is closed.
 */
package com.beltatro.university.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.beltatro.university.Adapter.MyEasyLessonViewAdapter;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.EasyLessonLezione;
import com.beltatro.university.model.EasyLessonSlot;
import com.beltatro.university.model.UtenteLoggato;
import com.beltatro.university.store.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the adapter's listener interface, so every adapter built in Reload sends its book and
 * cancel actions back to this activity.
 */
public class ActivityPrenotabiliEasyStudy extends AppCompatActivity implements MyEasyLessonViewAdapter.GestisciPrenotazioniListener  {

    private RecyclerView mRecyclerView;
    /**
     * Master list of slots and their lessons, filled only by AggiornaPrenotabili and changed in
     * place by the Definisci methods, which then call Reload.
     */
    private ArrayList<EasyLessonSlot> slots;
    private UtenteLoggato ul;
    private MyEasyLessonViewAdapter MyAdapter;
    /**
     * Copy of slots taken on every Reload and passed to the adapter beside the live list.
     */
    private ArrayList<EasyLessonSlot> slot_visibili_unfiltered;
    /**
     * Holds only the most recent progress dialog, because each request method creates a new one
     * and overwrites this field.
     */
    private ProgressDialog progressDialog;
    private RequestQueue requestQueue;
    private SearchView.OnQueryTextListener queryTextListener;
    SearchView searchView;
    MenuItem searchMenuItem;
    private Toolbar myToolbar;
    /**
     * Pending companion booking body; it stays non-null only between a successful booking whose
     * response allows a companion and the moment the feedback popup is closed.
     */
    JSONObject prenota_accompagnatore;
    /**
     * Comes from the launching intent and is forwarded unchanged to every adapter that Reload
     * creates.
     */
    boolean a_slot;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_aule);

        mRecyclerView = findViewById(R.id.my_recycler_view);

        slots = new ArrayList<EasyLessonSlot>();
        slot_visibili_unfiltered = new ArrayList<EasyLessonSlot>();

        // Takes the object from Common first and falls back to Store.loadUtente, so the screen
        // still works when the shared static value is empty.
        ul = Common.utenteLoggato;
        if (ul == null) {
            ul = Store.loadUtente(this);
        }

        // Every request reads ul for the path, the body or the Authorizations header, so the
        // activity closes before any of them can be built without it.
        if (ul == null) {
            finish();
            return;
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Defaults to false when the launching intent has no "a_slot" extra.
        a_slot=getIntent().getBooleanExtra("a_slot",false);

        myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle("Prenota il tuo posto");
        setSupportActionBar(myToolbar);

        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        getSupportActionBar().setHomeActionContentDescription("Back");

        getWindow().setStatusBarColor(getResources().getColor(R.color.main_darker));
        // The back arrow closes the activity directly instead of going through the menu handling
        // in onOptionsItemSelected.
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The first load runs only after the layout manager is set, because the success callback
        // ends in Reload, which attaches an adapter to the recycler view.
        AggiornaPrenotabili();

    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private RequestQueue getQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }


    /**
     * Refreshes the snapshot from slots and builds a new adapter from it, so every change made to
     * slots becomes visible only when this method is called.
     */
    public void Reload(){

        slot_visibili_unfiltered.clear();
        slot_visibili_unfiltered.addAll(slots);
        // This activity is passed twice, once as the context and once as the listener that
        // receives PrenotaEntries and AnnullaEntries.
        MyAdapter = new MyEasyLessonViewAdapter(slots, this,false,this,slot_visibili_unfiltered,false,a_slot,"0");
        mRecyclerView.setAdapter(MyAdapter);

    }


    @Override
    public void AnnullaEntries(ArrayList<Integer> entry_id_list, final boolean massive) {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.attendere));
        progressDialog.show();

        RequestQueue queue = getQueue();
        Map<String, String> params = new HashMap();

        // The ids are serialized in list order, so for example [12, 15] is sent as the "entry"
        // array.
        JSONArray lista = new JSONArray(entry_id_list);

        JSONObject prenotazione = new JSONObject();
        try{
            prenotazione.put("CodiceFiscale", ul.getCodiceFiscale());
            prenotazione.put("entry", lista);

        }catch(Exception ignored){}

        Log.d(VolleyLog.TAG, "Volley Body " +  prenotazione.toString());

        // The endpoint is the configured base URL with the action name appended, so the base
        // string must end in a path separator.
        String url= getResources().getString(R.string.url_easy_lesson)+"cancella_prenotazioni";

        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url, prenotazione,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        Log.d(VolleyLog.TAG, "Volley lista insegnamenti: " + response.toString());
                        // The popup is shown before DefinisciAnnullata runs, but both run on the
                        // response callback, so the list is already rebuilt by the time the user
                        // can dismiss the popup.
                        PopupFeedback(getResources().getString(R.string.cancellazione_riuscita1), true,true);
                        DefinisciAnnullata(entry_id_list);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                progressDialog.dismiss();
                Log.d(VolleyLog.TAG, "Volley lista insegnamenti: " + e.toString());


                Log.d(VolleyLog.TAG, "Volley lista insegnamenti: " + e.toString());
                // A failed cancellation shows the generic failure popup and keeps the entries
                // marked as booked.
                PopupFeedback(getResources().getString(R.string.Cancellazione_non_riuscita), false,true);



            }
        })

        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("Accept", "application/json");
                params.put("X-HTTP-Method-Override", "DELETE");
                params.put("Authorizations", ul.getHash());
                return params;
            }
        };

        // The first attempt times out after 100000 ms. One retry is allowed, and with a multiplier
        // of 1 its timeout grows to 200000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1f));
        queue.add(stringRequest);
    }


    @Override
    public void PrenotaEntries(ArrayList<Integer> entry_id_list) {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.attendere));
        progressDialog.show();

        // Cleared first so that a companion body left over from an earlier booking cannot be
        // offered for this one.
        prenota_accompagnatore=null;


        RequestQueue queue = getQueue();
        Map<String, String> params = new HashMap();

        JSONArray lista = new JSONArray(entry_id_list);

        JSONObject prenotazione = new JSONObject();
        try{
            prenotazione.put("CodiceFiscale", ul.getCodiceFiscale());
            prenotazione.put("entry", lista);
            // Only the booking body carries this version field; the cancellation body is sent
            // without it.
            prenotazione.put("version", 1);

        }catch(Exception ignored){}

        Log.d(VolleyLog.TAG, "Volley Body " +  prenotazione.toString());

        String url= getResources().getString(R.string.url_easy_lesson)+"salva_prenotazioni";

        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url, prenotazione,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();

                        try {

                            // A response missing "result" or "message" makes getString throw, and
                            // the catch below then shows the generic failure popup without
                            // changing any slot.
                            String result= response.getString("result");
                            String message = response.getString("message");

                            // Any result other than "Success" shows the server's message and marks
                            // the entries as not bookable, so the user cannot retry them until the
                            // next full reload.
                            if (!result.equals("Success")){

                                PopupFeedback(message,false,false);
                                DefinisciNonPrenotabile(entry_id_list);
                                return;

                            }else{
                                PopupFeedback(message, true,false);
                                DefinisciPrenotata(entry_id_list);

                                // The companion body is created only when the response has this
                                // flag set to true; otherwise the method returns with no pending
                                // companion booking.
                                if (response.has("studenteConPossibilitaDiAccompagnatore") && response.getBoolean("studenteConPossibilitaDiAccompagnatore")){
                                    prenota_accompagnatore = new JSONObject();
                                }else{

                                    return;
                                }
                            }

                        }catch (Exception e){

                            PopupFeedback(getResources().getString(R.string.Prenotazione_non_riuscita), false,false);
                            return;

                        }

                        // This runs after PopupFeedback was already shown. It still works because
                        // the popup reads prenota_accompagnatore only when it is closed, and by
                        // then the body is filled. For example, a tax code X is sent as "X-ACC"
                        // with the same entry array.
                        try {
                            prenota_accompagnatore.put("CodiceFiscale", prenotazione.get("CodiceFiscale") + "-ACC");
                            prenota_accompagnatore.put("entry", prenotazione.get("entry"));
                        }catch(Exception e){}


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                progressDialog.dismiss();

                PopupFeedback(getResources().getString(R.string.Prenotazione_non_riuscita), false, false);



            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("Authorizations",ul.getHash());
                return params;
            }
        };


        stringRequest.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1f));
        queue.add(stringRequest);
    }


    /**
     * Marks every lesson whose entry id is in the list as not bookable, across all slots, and then
     * rebuilds the adapter. Ids that match no lesson are ignored.
     */
    private void DefinisciNonPrenotabile(ArrayList<Integer> entry_id_list){

        for (EasyLessonSlot elsl: slots
        ) {
            for (EasyLessonLezione ell:elsl.getPrenotazioni()) {

                for (Integer i : entry_id_list
                ) {

                    if (i == ell.getEntry_id()) {
                        ell.setPrenotabile(false);

                    }
                }

            }
        }

        Reload();

    }


    /**
     * Marks the matching lessons as booked and counts the user in. For example, with capacity 30
     * and 29 present, the count becomes 30 and the lesson stops being bookable.
     */
    private void DefinisciPrenotata(ArrayList<Integer> entry_id_list){

        for (EasyLessonSlot elsl: slots
             ) {
            for (EasyLessonLezione ell:elsl.getPrenotazioni()) {

                for (Integer i : entry_id_list
                     ) {

                    if (i == ell.getEntry_id()) {
                        ell.setPrenotata(true);
                        ell.setPresenti(ell.getPresenti()+1); //incrementa il numero di presenze
                        if (ell.getPresenti()>=ell.getCapacita()){
                            ell.setPrenotabile(false);
                        }
                    }
                }

            }
        }

        Reload();

    }

    /**
     * Reverses a booking locally for every lesson whose entry id is in the list, then rebuilds the
     * adapter.
     */
    private void DefinisciAnnullata(ArrayList<Integer> entry_id_list){

        for (EasyLessonSlot elsl: slots
        ) {
            for (EasyLessonLezione ell:elsl.getPrenotazioni()) {

                for (Integer i : entry_id_list
                ) {

                    if (i == ell.getEntry_id()) {
                        ell.setPrenotata(false);
                        // The check runs before the decrement on purpose. With capacity 30 and 30
                        // present, the lesson becomes bookable again and the count then drops to
                        // 29; checking after the decrement would see 29 against 30 and miss that
                        // the lesson had been full.
                        if (ell.getPresenti()>=ell.getCapacita()){ //si è liberato un posto
                            ell.setPrenotabile(true);
                        }
                        ell.setPresenti(ell.getPresenti()-1);
                    }
                }

            }
        }

        Reload();

    }

    /**
     * Fetches the bookable slots for ul's tax code, replaces the contents of slots with them,
     * sorts them and rebuilds the adapter. A 201 status sends the user to profile creation, and a
     * 301 error shows a suspension notice.
     */
    public void AggiornaPrenotabili(){

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.attendere));
        progressDialog.show();

        // The list is cleared before the request is sent, so if the request fails the screen keeps
        // the old adapter, which now refers to an empty list.
        slots.clear();

        RequestQueue queue = getQueue();
        final FragmentActivity context= this;

        // The tax code is appended as the last path segment of the URL.
        String url= getResources().getString(R.string.url_easy_lesson)+"lezioni_prenotabili/"+ul.getCodiceFiscale();
        JsonArrayRequest stringRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d(VolleyLog.TAG, "Volley lista insegnamenti: " + response.toString());

                        int i,l= response.length();

                        for (i=0;i<l;i++){
                            try{
                                // An array element whose EasyLessonSlot constructor throws is
                                // skipped, and the remaining elements are still loaded.
                                EasyLessonSlot els = new EasyLessonSlot(response.getJSONObject(i));
                                slots.add(els);

                            }catch (Exception e){
                            }
                        }



                        progressDialog.dismiss();
                        // Orders slots by date and, when the dates are equal, by start time, using
                        // the compareTo of the values the getters return.
                        Collections.sort(slots, new Comparator<EasyLessonSlot>() {
                            @Override
                            public int compare(EasyLessonSlot elsl1, EasyLessonSlot elsl2)
                            {

                                int data = elsl1.getData().compareTo(elsl2.getData());
                                if (data == 0){
                                    return elsl1.getOra_inizio().compareTo(elsl2.getOra_inizio());
                                }
                                return elsl1.getData().compareTo(elsl2.getData());


                            }
                        });


                        // The notice depends on the raw array length, so if every element fails to
                        // parse, no notice appears and the list is simply empty.
                        if (response.length()==0){
                            androidx.appcompat.app.AlertDialog.Builder builder;
                            builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                            builder.setTitle("Nessuna lezione prenotabile");
                            builder.setMessage("Nella giornata odierna e nei giorni a seguire non sono previste lezioni degli insegnamenti del tuo profilo");
                            builder.show();
                        }

                        // Reload runs after the sort so that the adapter receives the slots
                        // already in order.
                        Reload();


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                progressDialog.dismiss();

                androidx.appcompat.app.AlertDialog.Builder builder;

                if (e.networkResponse!=null){

                    // Only a 301 status with a network response produces a message; any other
                    // error only closes the progress dialog.
                    if (e.networkResponse.statusCode==301) {

                        builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                        builder.setMessage("Il tuo account è stato momentaneamente sospeso. Non potrai effettuare prenotazioni fino a quando il tuo utente non verrà nuovamente abilitato");
                        builder.show();
                    }
                }



            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorizations", ul.getHash());
                return params;
            }

            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                if (response.statusCode==201){

                    creaProfilo();
                    finish();


                }
                return super.parseNetworkResponse(response);
            }

        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1f));
        queue.add(stringRequest);
    }



    /**
     * Shows a feedback dialog chosen by esito, which marks success, and annullamento, which marks
     * a cancellation rather than a booking. Closing it by either path is the point where a pending
     * companion booking is offered.
     */
    public void PopupFeedback(String feedback,boolean esito,boolean annullamento){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.feedback_el);


        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);


        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The dialog takes 90 percent of the screen width, so a 1080 px wide display gives a 972
        // px wide dialog.
        dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);

        TextView name= (TextView) dialog.findViewById(R.id.textView_name);
        // The feedback text is rendered as HTML, so server messages can contain markup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Use the new way to obtain the HTML code
            name.setText(Html.fromHtml(feedback, Html.FROM_HTML_MODE_LEGACY));
        } else {
            // Use the older deprecated method
            name.setText(Html.fromHtml(feedback));
        }

        TextView title= (TextView) dialog.findViewById(R.id.textView_title);

        // A successful cancellation replaces the message text with a fixed sentence. The other
        // three cases keep the given text and change only the title, in green for a successful
        // booking and in red for a refused one.
        if (esito){

            if (annullamento){
                title.setText("Operazione effettuata");
                name.setText("L'operazione che hai appena effettuato è stata completata e la prenotazione del tuo posto in aula a lezione è stata annullata");

            }else {

                title.setText("Prenotazione effettuata\n");
                title.setTextColor(Color.parseColor("#228B22"));
            }
        }else{

            if (annullamento){
                title.setText("Operazione non effettuata");

            }else {
                title.setText("Prenotazione non consentita");
                title.setTextColor(Color.RED);
            }
        }

        LinearLayout rel_layout= (LinearLayout) dialog.findViewById(R.id.rel_layout);

        // Tapping the layout calls dismiss(), which does not fire the cancel listener below, so
        // the companion prompt is offered once on this path.
        rel_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (prenota_accompagnatore!=null){
                    PrenotaAccompagnatore(prenota_accompagnatore);
                    // The field is cleared after the prompt is offered, so the popup that
                    // PrenotaAccompagnatore later shows finds no pending body and does not offer
                    // the companion again.
                    prenota_accompagnatore=null;
                }
            }
        });

        // Covers closing the dialog by an outside tap or the back key, which cancel the dialog
        // instead of dismissing it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (prenota_accompagnatore!=null){
                    PrenotaAccompagnatore(prenota_accompagnatore);
                    prenota_accompagnatore=null;
                }
            }
        });
        dialog.show();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_url_agenda, menu);
        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.external_link) {

            final Dialog dialog;
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            Rect displayRectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

            dialog.setCancelable(false);
            dialog.setContentView(R.layout.form_inserisci_mail);
            // This call comes after setCancelable(false) and makes the dialog cancelable again, so
            // an outside tap still closes it.
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);

            final EditText mail = dialog.findViewById(R.id.editText);
            TextView title = dialog.findViewById(R.id.title);
            title.setVisibility(View.GONE);
            TextView label = dialog.findViewById(R.id.label);

            // Both links are built on the configured url_agenda_links base, which must end in a
            // path separator.
            String html="<p>Per informazioni sul funzionamento del livello \"Prenota il posto\" <a href=\""+getResources().getString(R.string.url_agenda_links)+"guida_easylesson.php\">clicca qui</a></p><br><p>In caso di eventuali problemi con il livello \"Prenota il posto\" tramite questa App puoi accedere alla versione web  <a href=\""+getResources().getString(R.string.url_agenda_links)+"index.php?view=prenotalezione&include=prenotalezione_home&_lang=it\">cliccando qui</a></p>";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Use the new way to obtain the HTML code
                label.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
            } else {
                // Use the older deprecated method
                label.setText(Html.fromHtml(html));
            }

            try{
                // Without this movement method the anchors in the label would be drawn but could
                // not be tapped.
                label.setMovementMethod(LinkMovementMethod.getInstance());
            }catch(Exception ignored){

            }





            // The email field and the confirm button from the shared form layout are hidden,
            // leaving only the links and the cancel button.
            mail.setVisibility(View.GONE);
            SharedPreferences settings = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);

            Button bc= dialog.findViewById(R.id.button_conferma);
            bc.setVisibility(View.GONE);


            Button ba= dialog.findViewById(R.id.button_annulla);
            ba.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });




            dialog.show();
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Opens the course-selection activity. It is called from parseNetworkResponse when the server
     * answers with status 201.
     */
    public void creaProfilo(){

        Intent i = new Intent(this, ActivitySceltaCorsoEasyLesson.class);
        startActivity(i);

    }


    /**
     * Asks whether to book the same entries for the companion. Only the positive button sends the
     * body, which PrenotaEntries built earlier, to the same booking endpoint. The outcome is shown
     * through PopupFeedback, and no progress dialog and no local slot update are involved.
     */
    public void PrenotaAccompagnatore(JSONObject accompagnatore) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(null);
        builder.setMessage("Vuoi prenotare il posto anche per il tuo accompagnatore?");

        builder.setPositiveButton("Prenota", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The shared queue is built on the application context, so it does not depend on
                // "this", which here is the alert's click listener and not the activity.
                RequestQueue queue = getQueue();
                Map<String, String> params = new HashMap();

                JSONObject prenotazione = accompagnatore;

                Log.d(VolleyLog.TAG, "Volley Body " +  prenotazione.toString());

                String url= getResources().getString(R.string.url_easy_lesson)+"salva_prenotazioni";

                JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url, prenotazione,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                try{
                                    String result = response.getString("result");
                                    String message = response.getString("message");

                                    if (result.equals("Success")) {

                                        PopupFeedback(message, true, false);

                                    }else{

                                        PopupFeedback(message, false, false);
                                    }
                                }catch (Exception e){

                                    PopupFeedback(getResources().getString(R.string.Prenotazione_non_riuscita), false, false);

                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {

                        PopupFeedback(getResources().getString(R.string.Prenotazione_non_riuscita), false,false);

                    }
                })

                {
                    @Override
                    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                        HashMap<String, String> params = new HashMap<String, String>();
                        // The companion request is authorized with ul's companion hash instead of
                        // the hash that the user's own requests send.
                        params.put("Authorizations", ul.getHashAccompagnatore());
                        return params;
                    }
                };

                stringRequest.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1f));
                queue.add(stringRequest);
                // The prompt closes as soon as the request is queued, without waiting for the
                // response.
                dialog.cancel();
            }
        });
        // Declining only closes the prompt; prenota_accompagnatore has already been cleared by the
        // caller, so the companion booking is dropped.
        builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();




    }
}
