/*
 * Shows the signed-in student's booking profile. On every resume it fetches the courses stored for
 * the student's fiscal code from the easy-lesson service, turns each JSON record into an
 * Insegnamento, sorts them by name and hands them to a filterable RecyclerView adapter. The
 * options menu is rebuilt after loading, so its items follow the fetched state: whether only event
 * records came back, and how many extracurricular courses are allowed. Menu actions open the
 * course or teaching selection screens, add extracurricular courses up to a limit, post an emptied
 * profile, or show a dialog of web links. Tapping a course posts it to the removal endpoint and
 * rebuilds the lists locally.
 */
package com.beltatro.university.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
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
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.beltatro.university.Adapter.MyCoursesRecyclerViewAdapter;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Docente;
import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.model.UtenteLoggato;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the adapter's click listener, so a tapped course comes back through onItemClick. The
 * lists and ids below are filled by onResume and read by the menu actions, so those actions depend
 * on a finished load.
 */
public class ActivityInsegnamentiEasyLesson extends AppCompatActivity implements MyCoursesRecyclerViewAdapter.ListItemClickListener {

    private RecyclerView mRecyclerView;
    private MyCoursesRecyclerViewAdapter MyAdapter;
    /**
     * Codes of every loaded course, passed to the teaching selection screen; onResume clears and
     * refills this list.
     */
    private ArrayList<String> id_insegnamenti=new ArrayList<String>();
    /**
     * Codes of the extracurricular courses only; its size is compared with extra to enforce the
     * limit.
     */
    private ArrayList<String> id_insegnamenti_extra=new ArrayList<String>();
    /**
     * List shown and sorted by name; insegnamenti_unfiltered holds the same objects in server
     * order and is handed to the adapter too.
     */
    private ArrayList<Insegnamento> insegnamenti;
    private ArrayList<Insegnamento> insegnamenti_unfiltered;




    /**
     * Teaching period and degree-course ids, taken from the last non-extracurricular record; they
     * stay null if there is none.
     */
    private String pd;
    private String cdl;
    private String mail;
    /**
     * True after a load only when every record had Evento set to 1; it hides the editing menu
     * items and switches DestroyProfilo to the events endpoint.
     */
    private boolean EventoOnly;
    private ProgressDialog progressDialog;
    private UtenteLoggato ul;
    private Toolbar myToolbar;
    private SearchView.OnQueryTextListener queryTextListener;
    SearchView searchView;
    MenuItem searchMenuItem;
    /**
     * Maximum number of extracurricular courses from the launching intent; 0 when absent, which
     * also hides the add-extra menu item.
     */
    private Integer extra;
    private RequestQueue requestQueue;

    /**
     * Sets up the list, the toolbar and the progress dialog only; no data is fetched here, because
     * onResume reloads it each time the screen returns.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ul= Common.utenteLoggato;
        EventoOnly=false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_aule);

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // Read once here and reused by onCreateOptionsMenu and AggiungiExtra.
        extra=getIntent().getIntExtra("InsegnamentiExtracurricolari",0);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);


        myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        myToolbar.setTitle("Tutti gli eventi");
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setHomeActionContentDescription("Back");
        this.getWindow().setStatusBarColor(getResources().getColor(R.color.main_darker));

        // Back arrow first collapses an open search view; only a second press, with the search
        // iconified, closes the activity.
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {




                        if(!searchView.isIconified()){
                            searchView.setIconified(true);
                        }
                        else {
                            finish();
                        }



            }
        });


        insegnamenti=new ArrayList<Insegnamento>();
        insegnamenti_unfiltered =new ArrayList<Insegnamento>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.attendere));



    }

    /**
     * Any tapped course goes straight to the removal confirmation in EliminaExtra.
     */
    @Override
    public void onItemClick(Insegnamento ins,View v) {
        EliminaExtra(ins);
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null)
            requestQueue.stop();
        progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Reloads on every resume, so changes made on the selection screens show up when the user
     * comes back.
     */
    @Override
    public void onResume(){
        super.onResume();
        progressDialog.setMessage(getResources().getString(R.string.attendere));
        progressDialog.show();

        // The four lists are cleared so repeated resumes do not duplicate entries.
        insegnamenti.clear();
        insegnamenti_unfiltered.clear();
        id_insegnamenti_extra.clear();
        id_insegnamenti.clear();


        RequestQueue requestQueue = getRequestQueue();

        // The fiscal code is appended as the last path segment of the read endpoint.
        String url_richiesta=getResources().getString(R.string.url_easy_lesson) + "leggi_insegnamenti/" + ul.getCodiceFiscale();



        JsonArrayRequest Jsonrequest = new JsonArrayRequest(Request.Method.GET, url_richiesta, null, new Response.Listener<JSONArray>() {


            @Override
            public void onResponse(JSONArray response) {


                Log.d(VolleyLog.TAG, "Volley lista insegnamenti: " + response.toString());
                // With an empty array the student has no profile yet, so the course choice screen
                // is opened and this one finishes. The code after this block still runs, with the
                // loop skipped and empty lists.
                if(response.length()==0){
                    progressDialog.hide();
                    creaProfilo();
                    finish();
                }
                // Starts true and drops to false at the first record without Evento set to 1.
                // Event records that come after that point are skipped. For example, records
                // [event, course, event] keep the first event and the course, drop the last event,
                // and end with EventoOnly false.
                EventoOnly=true;
                for(int i = 0; i < response.length(); i++) {
                    try {

                        JSONObject rec = response.getJSONObject(i);
                        // Period and degree ids come only from curricular records
                        // (Extracurricolare 0), and a later record overwrites an earlier one;
                        // Email is taken from every record, so the last record's value is kept.
                        if(rec.getInt("Extracurricolare")==0) {
                            pd=rec.getString("IdPeriodoDidattico");
                            cdl=rec.getString("IdCorsoLaurea");
                        }
                        mail=rec.getString("Email");
                        Insegnamento ins=new Insegnamento();
                        ins.setName(rec.getString("Nome"));
                        ins.setNote(rec.getString("Nota"));
                        if(rec.getInt("Extracurricolare")==0)
                            ins.setExtracurricolare(false);
                        else
                            ins.setExtracurricolare(true);
                        // optInt yields 0 when Evento is missing, so such a record counts as a
                        // normal course.
                        if(rec.optInt("Evento") ==1){
                            if(!EventoOnly){
                                continue;
                            }
                        }
                        else {
                            EventoOnly=false;
                        }
                        if(rec.getInt("Prenotabile")==0)
                            ins.setPrenotabile(false);
                        else
                            ins.setPrenotabile(true);

                        // Every entry of the Docente array is added as a teacher with surname and
                        // first name.
                        JSONArray dip = rec.getJSONArray("Docente");
                        for(int k=0;k<dip.length();k++) {
                            JSONObject curr = dip.getJSONObject(k);
                            Docente d=new Docente();
                            d.setCognome(curr.getString("Cognome"));
                            d.setNome(curr.getString("Nome"));
                            ins.addDocente(d);

                        }
                        // Extracurricular codes are also collected separately for the limit check
                        // in AggiungiExtra.
                        ins.setCodice(rec.getString("IdInsegnamento"));
                        if(ins.isExtracurricolare())
                            id_insegnamenti_extra.add(ins.getCodice());
                        id_insegnamenti.add(rec.getString("IdInsegnamento"));
                        insegnamenti.add(ins);
                        insegnamenti_unfiltered.add(ins);
                        // Rebuilds the menu after each record so the visibility rules see the
                        // current EventoOnly value.
                        invalidateOptionsMenu();



                    } catch (Exception e){}

                }
                // A record missing a required key throws inside the try and is silently skipped,
                // so a partial list can still be shown.
                progressDialog.hide();
                // Only the displayed list is sorted. String.compareTo is case-sensitive, so
                // "Zoologia" comes before "algebra" because 'Z' (90) is lower than 'a' (97).
                Collections.sort(insegnamenti,new InsegnamentiComparator());
                Reload();



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A failed load only hides the progress dialog, leaving the lists empty.
                progressDialog.hide();


            }
        }){
            // The user's hash goes in a custom "Authorizations" header; all three requests in this
            // class send it the same way.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorizations",ul.getHash());
                return headers;
            }};
        // A 100-second timeout, one retry and a backoff multiplier of 1.0 allow at most two
        // attempts, each with the same 100-second timeout.
        Jsonrequest.setRetryPolicy(new DefaultRetryPolicy(
                100000,
                1,
                1.0f));
        requestQueue.add(Jsonrequest);




    }

    /**
     * A new adapter is created on every call instead of notifying the old one, so search filtering
     * always works on the latest lists.
     */
    public void Reload(){

        MyAdapter = new MyCoursesRecyclerViewAdapter(insegnamenti, this, this,insegnamenti_unfiltered,true);
        mRecyclerView.setAdapter(MyAdapter);

        invalidateOptionsMenu();
    }

    /**
     * Runs again after every invalidateOptionsMenu, so visibility is recomputed from extra and
     * EventoOnly each time data changes.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_insegnamenti_el, menu);

        final MenuItem item = menu.findItem(R.id.search);
        final MenuItem model= menu.findItem(R.id.action_scegli_corso);
        final MenuItem extra_b= menu.findItem(R.id.action_add_extra);
        // With extra 0 (no intent value) the add-extra item is hidden; with extra 2 it shows.
        if(extra>0)
            extra_b.setVisible(true);
        else
            extra_b.setVisible(false);

        // The change-course item is always hidden here, so ConfirmModifica("Corso") is not reached
        // from this menu.
        model.setVisible(false);


        // When only event records were loaded, every editing item is hidden regardless of extra.
        if(EventoOnly)
        {
            extra_b.setVisible(false);
            model.setVisible(false);
           final MenuItem modificaInsegnamenti= menu.findItem(R.id.action_scegli_insegnamenti);
           modificaInsegnamenti.setVisible(false);
        }



        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Clears focus on collapse so the keyboard does not stay open.
                searchView.clearFocus();
                return true;  // Return true to collapse action view
            }
        });



        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if(item!=null){
            // The search widget is the action view of the search menu item; the later lines fetch
            // the same item again and set up the submit button.
            searchView = (SearchView)item.getActionView();
        }
        if(searchView != null){
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.requestFocus();
            searchView.setFocusable(true);
            searchView.setIconified(true);
            ((EditText) searchView.findViewById(R.id.search_src_text)).setHint(R.string.cerca);
            ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(Color.WHITE);

            queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    Log.i("onQueryTextChange", newText);
                    // Each keystroke filters through the adapter built by Reload.
                    MyAdapter.filter(newText);


                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    Log.i("onQueryTextSubmit", query);

                    // Submitting only drops focus; the filtering has already been done by
                    // onQueryTextChange.
                    searchView.clearFocus();


                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);
        }
        searchMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
        searchView.setSubmitButtonEnabled(true);


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The action chosen depends on the clicked item id; every case then falls through to the
     * superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_scegli_corso:
                ConfirmModifica("Corso");
                break;
            case R.id.action_scegli_insegnamenti:
                ConfirmModifica("Insegnamenti");
                break;
            case R.id.action_add_extra:
                AggiungiExtra();
                break;
            case R.id.elimina_profilo:
                EliminaProfilo();
                break;
            // Reuses the e-mail form layout as an information dialog by hiding its title, input
            // field and confirm button, leaving the HTML message and the cancel button.
            case R.id.verione_web: {
                final Dialog dialog = new Dialog(ActivityInsegnamentiEasyLesson.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Rect displayRectangle = new Rect();
                final Window window = this.getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.form_inserisci_mail);
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Dialog width is 90% of the screen width, for example 972 px on a 1080 px wide
                // screen; the height wraps the content.
                dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.90), WindowManager.LayoutParams.WRAP_CONTENT);

                EditText mail = (EditText) dialog.findViewById(R.id.editText);
                TextView title = (TextView) dialog.findViewById(R.id.title);
                title.setVisibility(View.GONE);
                TextView message = (TextView) dialog.findViewById(R.id.label);
                // Both links are built from the url_agenda_links resource with fixed path
                // suffixes.
                final String linkDesc = "<p>Per informazioni sul funzionamento del livello \"Prenota il posto\" <a href=\"" + getResources().getString(R.string.url_agenda_links) + "guida_easylesson.php" + "\">clicca qui</a></p>"+"<br>" +
                        "<p>In caso di eventuali problemi con il livello \"Prenota il posto\" tramite questa App puoi accedere alla versione web  <a href=\"" + getResources().getString(R.string.url_agenda_links) + "index.php?view=prenotalezione&include=prenotalezione_home&_lang=it"+ "\">cliccando qui</a></p>";
                // On API 24 and later, Html.fromHtml needs a mode flag; older versions only have
                // the one-argument overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    message.setText(Html.fromHtml(linkDesc, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    message.setText(Html.fromHtml(linkDesc));
                }
                try {
                    // LinkMovementMethod makes the anchor tags in the message clickable.
                    message.setMovementMethod(LinkMovementMethod.getInstance());
                } catch (Exception e) {
                }


                mail.setVisibility(View.GONE);

                getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
                Button button_conferma = (Button) dialog.findViewById(R.id.button_conferma);
                button_conferma.setVisibility(View.GONE);

                Button button_annulla = (Button) dialog.findViewById(R.id.button_annulla);
                button_annulla.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();


                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Orders courses by name in natural String order, which is case-sensitive.
     */
    public class InsegnamentiComparator implements Comparator<Insegnamento> {


        @Override
        public int compare(Insegnamento i1, Insegnamento i2) {
            return i1.getName().compareTo(i2.getName());
        }
    }

    /**
     * Opens the course choice screen with no extras; callers finish this activity themselves where
     * needed.
     */
    public void creaProfilo() {

        Intent intent = new Intent(this,ActivitySceltaCorsoEasyLesson.class);
        startActivity(intent);



    }
    /**
     * Passes the loaded course codes, period, degree course and e-mail with Modifica set to true.
     * pd, cdl and mail are only set after a successful load.
     */
    public void modificaInsegnamenti() {

        Intent intent = new Intent(this,ActivitySceltaInsegnamentoEasyLesson.class);
        intent.putStringArrayListExtra("Insegnamenti", id_insegnamenti);
        intent.putExtra("PeriodoDidattico",pd);
        intent.putExtra("CorsoLaurea",cdl);
        intent.putExtra("Mail",mail);
        intent.putExtra("Modifica",true);
        startActivity(intent);

    }
    /**
     * Any tipo other than "Corso" leads to modificaInsegnamenti.
     */
    public void ConfirmModifica(final String tipo) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.modifica_easylesson_titolo);
        builder.setMessage(getString(R.string.modifica_easylesson_label));
        builder.setPositiveButton("Conferma", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
               if(tipo.equals("Corso"))
                   creaProfilo();
               else
                   modificaInsegnamenti();
            }
        });
        builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

            }
        });
        builder.show();

    }
    /**
     * Blocks the add when the extracurricular count has reached the limit; for example, with extra
     * 2 and two extra codes loaded, 2 >= 2 shows the limit message and returns.
     */
    public void AggiungiExtra(){

        if(id_insegnamenti_extra.size()>=extra) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);

            builder1.setMessage(getResources().getString(R.string.numero_massimo_extra_raggiunto));


            builder1.show();
            return;
        }

        // The course choice screen receives the current extra codes, period, degree course and
        // limit.
        Intent intent = new Intent(this, ActivitySceltaCorsoEasyLesson.class);
        intent.putStringArrayListExtra("Insegnamenti", id_insegnamenti_extra);
        intent.putExtra("PeriodoDidattico",pd);
        intent.putExtra("CorsoLaurea",cdl);
        intent.putExtra("Extra",extra);


        startActivity(intent);

    }

    /**
     * Only asks for confirmation; the request itself is sent by DestroyProfilo.
     */
    public void EliminaProfilo() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.elimina_easylesson_titolo);
        builder.setMessage(getString(R.string.elimina_easylesson_nome));
        builder.setPositiveButton(getResources().getString(R.string.Confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
                DestroyProfilo();

            }
        });
        builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();


    }

    /**
     * Posts the student's identity with an empty course array to the save endpoint, then on
     * success opens the course choice screen and finishes.
     */
    public void DestroyProfilo() {
        // Replaces the shared progress dialog with a new one, which later callbacks then hide.
        progressDialog.dismiss();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Attendere");
        progressDialog.show();

        RequestQueue queue = getRequestQueue();
        final HashMap<String, String> params = new HashMap<String, String>();
        // This local empty array shadows the field of the same name and is what gets sent as the
        // course list.
        JSONArray insegnamenti = new JSONArray();
        JSONObject prenotazione = new JSONObject();
        try {
            prenotazione.put("matricola",ul.getMatricola());
            prenotazione.put("NomeStudente",ul.getNome());
            prenotazione.put("CognomeStudente", ul.getCognome());
            prenotazione.put("EmailStudente",mail);
            prenotazione.put("CodiceFiscale",ul.getCodiceFiscale());
            prenotazione.put("insegnamenti",insegnamenti);
            // If pd or cdl is null or not numeric, parseInt throws, the catch swallows it, and the
            // ids are left out.
            prenotazione.put("id_periodo_didattico",Integer.parseInt(pd));
            prenotazione.put("id_corso_laurea",Integer.parseInt(cdl));

        } catch (Exception e) {
        }
        String url_richiesta = getResources().getString(R.string.url_easy_lesson) + "salva_insegnamenti";

        // For an events-only profile, a different endpoint and body are used, with empty struttura
        // and cdl values.
        if(EventoOnly){
            url_richiesta = getResources().getString(R.string.url_easy_lesson) + "salva_insegnamenti_eventi_prenotazione";
            prenotazione=new JSONObject();
            try {
                prenotazione.put("CodiceFiscale", ul.getCodiceFiscale());
                prenotazione.put("Matricola", ul.getMatricola());
                prenotazione.put("NomeStudente", ul.getNome());
                prenotazione.put("CognomeStudente", ul.getCognome());
                prenotazione.put("EmailStudente", mail);
                prenotazione.put("struttura", "");
                prenotazione.put("cdl", "");
            }
            catch (Exception e){}
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url_richiesta, prenotazione, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(VolleyLog.TAG, "Volley salva insegnamenti: " + response.toString());
                        progressDialog.hide();
                        // On success the user goes back to the course choice screen, and this
                        // activity is finished.
                        Intent intent = new Intent(ActivityInsegnamentiEasyLesson.this,ActivitySceltaCorsoEasyLesson.class);
                        startActivity(intent);
                        finish();


                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(VolleyLog.TAG, "Volley salva insegnamenti: " + error.toString());
                        progressDialog.hide();
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityInsegnamentiEasyLesson.this);
                        builder.setTitle(R.string.errore);
                        builder.setMessage(R.string.non_riuscita);

                        // When the server returned a body, it is decoded as UTF-8. A JSON
                        // "Messaggio" field replaces the generic message; otherwise the generic
                        // message stays.
                        if(error.networkResponse!=null && error.networkResponse.data!=null) {
                            String jsonError = "";
                            try {
                            jsonError = new String(error.networkResponse.data,"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            try {
                                JSONObject jObject = new JSONObject(jsonError);
                                builder.setMessage(jObject.getString("Messaggio"));
                            }
                            catch (Exception e) {

                            }

                        }

                        builder.show();


                    }
                }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorizations", ul.getHash());
                return headers;
            }};
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                100000,
                1,
                1.0f));
        queue.add(jsObjRequest);

    }
    /**
     * Asks for confirmation, then posts the fiscal code and the course code to the extracurricular
     * removal endpoint.
     */
    public void EliminaExtra(final Insegnamento ins) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.elimina_extra_titolo,ins.getName()));
        builder.setMessage(getResources().getString(R.string.elimina_extra_message));
        // Captured because, inside the listeners, this refers to the anonymous class rather than
        // the activity.
        final ActivityInsegnamentiEasyLesson context=this;
        builder.setPositiveButton("Conferma", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();



                progressDialog.setMessage("Attendere");
                progressDialog.show();



                // The activity's shared request queue is used for each removal.
                RequestQueue queue = getRequestQueue();
                final HashMap<String, String> params = new HashMap<String, String>();

                // A field that fails to be set is logged and left out; the body is still sent.
                JSONObject body= new JSONObject();
                try {
                    body.put("CodiceFiscale",ul.getCodiceFiscale());
                    body.put("Corso",ins.getCodice());
                } catch (Exception e) {
                    Log.d(VolleyLog.TAG,e.getMessage());
                }

                Log.d(VolleyLog.TAG,"Volley Body "+ body.toString());

                final String requestBody = body.toString();
                String url_richiesta = getResources().getString(R.string.url_easy_lesson) + "rimuovi_insegnamento_extracurricolare";

                // StringRequest would normally send form parameters, so getHeaders and getBody
                // below replace them with the JSON body.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url_richiesta, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(VolleyLog.TAG, "Volley salva insegnamenti: " + response.toString());
                        progressDialog.hide();
                        // The extracurricular codes are rebuilt from the courses kept by the loop
                        // below.
                        id_insegnamenti_extra.clear();

                        // The loop compares each course code with the removed course's code; kept
                        // courses are gathered here and both lists are refilled from them.
                        ArrayList<Insegnamento> to_del=new ArrayList<Insegnamento>();
                        for(Insegnamento i: insegnamenti_unfiltered){

                            if(!ins.getCodice().equals(i.getCodice())) {
                                to_del.add(i);

                                if(i.isExtracurricolare())
                                    id_insegnamenti_extra.add(i.getCodice());
                            }
                        }
                        insegnamenti.clear();
                        insegnamenti_unfiltered.clear();

                        insegnamenti.addAll(to_del);
                        insegnamenti_unfiltered.addAll(to_del);
                        // Re-sorted by name and reloaded so the list and the menu match the new
                        // data.
                        Collections.sort(insegnamenti,new InsegnamentiComparator());
                        Reload();


                        AlertDialog.Builder builder5 = new AlertDialog.Builder(context);
                        builder5.setTitle(getResources().getString(R.string.operazione_effettuata));

                        builder5.setMessage(getResources().getString(R.string.insegnamento_rimosso_dal_profilo));
                        builder5.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();

                            }
                        });
                        builder5.show();

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(VolleyLog.TAG, "Volley salva insegnamenti: " + error.toString());
                        progressDialog.hide();


                    }

                }){
                    // Sets the JSON content type along with the auth header, since the body below
                    // is raw JSON.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();

                        headers.put("Authorizations", ul.getHash());
                        headers.put("Content-Type", "application/json");
                        return headers;
                    }

                    @Override
                    public byte[] getBody() {
                        try {
                            // Sends the JSON text as UTF-8 bytes; if encoding fails, null is
                            // returned and the request has no body.
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                            return null;
                        }
                    }


                };
                // Same policy as the other requests: at most two attempts, each with a 100-second
                // timeout.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        100000,
                        1,
                        1.0f));
                queue.add(stringRequest);
            }
        });
        builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();


    }


}
