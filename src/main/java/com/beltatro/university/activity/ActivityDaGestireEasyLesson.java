/*
 * Shows the lessons handed in by the caller and lets the user declare, once per lesson, whether
 * they attended and, when asked, which seat they sat in. GestisciPresenza is the listener callback
 * given to the adapter. It opens a form, and a valid choice goes to RilevaPresenzaAula, which asks
 * for final confirmation and then POSTs the declaration as JSON. On a successful response the
 * matching entries in the shared lezioni list are updated in place and the adapter is rebuilt.
 * Back navigation returns that list to the caller as the result. The RilevaPostoAula flag, read
 * once from the intent, decides everywhere whether a seat number is shown, required and repeated
 * in the messages.
 */
package com.beltatro.university.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.beltatro.university.Adapter.MyEasyLessonGestisciLezioneViewAdapter;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.EasyLessonLezione;
import com.beltatro.university.model.UtenteLoggato;
import com.beltatro.university.store.Store;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivityDaGestireEasyLesson extends AppCompatActivity implements MyEasyLessonGestisciLezioneViewAdapter.GestisciPrenotazioniListener  {

    private RecyclerView mRecyclerView;
    private ProgressDialog progressDialog;
    private MyEasyLessonGestisciLezioneViewAdapter MyAdapter;
    private UtenteLoggato ul;
    private Toolbar myToolbar;
    private SwipeRefreshLayout swipeContainer;
    private RequestQueue requestQueue;
    /**
     * The same list instance is given to every adapter, changed after each successful request and
     * returned on back navigation. Updates therefore modify it in place rather than replacing the
     * reference.
     */
    private ArrayList<EasyLessonLezione> lezioni;
    /**
     * Set from the intent extra of the same name. When true, a "present" declaration shows and
     * requires a seat number.
     */
    boolean RilevaPostoAula;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent k = getIntent();
         // A missing extra gives false, so the seat field never appears.
         RilevaPostoAula = k.getBooleanExtra("RilevaPostoAula",false);
        setContentView(R.layout.activity_gestisci_easylesson);
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        lezioni=new ArrayList<>();
        // The list from the intent replaces the empty one created on the line above. This is the
        // list the adapter shows and the one later returned.
        lezioni = getIntent().getParcelableArrayListExtra("lezioni");

        // The user is taken from the shared Common field first, then from persistent storage. Its
        // tax code goes into every request body and its hash into every request header.
        ul = Common.utenteLoggato;

        if(ul ==null)
        {
            ul = Store.loadUtente(this);
        }
        if(ul ==null)
        {
            // Impossibile contnuare
            finish();
        }

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);

        // Pull-to-refresh does not contact the server; it only filters the local list through
        // Swipe.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Swipe();
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle("Gestisci presenze");
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setHomeActionContentDescription("Back");
        getWindow().setStatusBarColor(getResources().getColor(R.color.main_darker));
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns the possibly modified list under the key "Lezioni" with RESULT_OK, so
                // the caller can pick up declarations made here.
                Intent returnIntent = new Intent();
                returnIntent.putParcelableArrayListExtra("Lezioni", lezioni);
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });

        // The activity is passed both as context and as the GestisciPrenotazioniListener that the
        // adapter reports to.
        MyAdapter = new MyEasyLessonGestisciLezioneViewAdapter(lezioni, this,ActivityDaGestireEasyLesson.this);
        mRecyclerView.setAdapter(MyAdapter);
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Keeps only lessons whose presence value is 2, dropping those set to 1 or 0 by a successful
     * request. For example, values 2, 1, 2, 0 leave the two entries with 2. The survivors are
     * copied out first, then lezioni is cleared and refilled, so the shared instance is kept. A
     * fresh adapter is attached and the refresh spinner is stopped.
     */
    public void Swipe() {

        ArrayList<EasyLessonLezione> lez = new ArrayList<>();
        for (EasyLessonLezione l : lezioni) {
            if (l.getPreseneza_aula()==2) {
                lez.add(l);
            }
        }

        lezioni.clear();
        lezioni.addAll(lez);

        MyAdapter = new MyEasyLessonGestisciLezioneViewAdapter(lezioni, this,ActivityDaGestireEasyLesson.this);
        mRecyclerView.setAdapter(MyAdapter);
        swipeContainer.setRefreshing(false);
    }
    /**
     * Attaches a new adapter over the current list so rows reflect updated presence values. It is
     * called after each successful request.
     */
    public void Reload() {

        MyAdapter = new MyEasyLessonGestisciLezioneViewAdapter(lezioni, this,ActivityDaGestireEasyLesson.this);
        mRecyclerView.setAdapter(MyAdapter);
    }
    /**
     * Shows a dialog with an HTML-formatted message and a green or red title chosen by success.
     * Tapping its content or outside it dismisses it.
     */
    public void PopupFeedback(String text,boolean success)
    {
        final Dialog dialog = new Dialog(ActivityDaGestireEasyLesson.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.feedback_el);
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The width is 90% of the screen width, for example 972 px on a 1080 px wide display; the
        // height wraps the content.
        dialog.getWindow().setLayout((int)(getResources().getDisplayMetrics().widthPixels * 0.9),LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView TextView1 = (TextView)dialog.findViewById(R.id.textView_name);
        // API 24 and later use the fromHtml overload that takes a mode flag; older versions use
        // the single-argument form.
        if(Build.VERSION.SDK_INT>=24){
            TextView1.setText(Html.fromHtml(text,Html.FROM_HTML_MODE_LEGACY));
        }else{
            TextView1.setText(Html.fromHtml(text));
        }
        TextView TextViewTitle = (TextView)dialog.findViewById(R.id.textView_title);
        if(success)
        {
            TextViewTitle.setText("Operazione effettuata");
            TextViewTitle.setTextColor(Color.parseColor("#228B22"));
        }
        else
        {
            TextViewTitle.setText("Operazione non effettuata");
            TextViewTitle.setTextColor(Color.RED);
        }
        LinearLayout rel_layout = (LinearLayout)dialog.findViewById(R.id.rel_layout);
        rel_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Opens the presence form for one lesson: a present/absent radio group, a seat row and
     * confirm/cancel buttons. The label text depends on whether seats are recorded.
     */
    @Override
    public void GestisciPresenza(final EasyLessonLezione entry) {


        final Dialog dialog = new Dialog(ActivityDaGestireEasyLesson.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Rect displayRectangle = new Rect();
        Window window = ActivityDaGestireEasyLesson.this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.form_gestisci_presenza);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.getWindow().setLayout((int)(getResources().getDisplayMetrics().widthPixels * 0.9),LinearLayout.LayoutParams.WRAP_CONTENT);



        TextView label =(TextView)dialog.findViewById(R.id.label);
        final EditText et =(EditText)dialog.findViewById(R.id.editTextPosto);
        final LinearLayout  layout_posto = (LinearLayout)dialog.findViewById(R.id.layout_posto);
        final RadioGroup group = (RadioGroup)dialog.findViewById(R.id.radioButtonGroup);
        // The seat row is visible only while "present" is checked and seat recording is on; any
        // other choice hides it again.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if(checkedId == R.id.radioButtonPresente && RilevaPostoAula) {
                    layout_posto.setVisibility(View.VISIBLE);
                } else {
                    layout_posto.setVisibility(View.GONE);
                }
            }
        });



        if(RilevaPostoAula)
        {
            label.setText("In seguito dovrai indicare se eri presente oppure assente a lezione; nel caso in cui eri presente ti chiediamo gentilmente di indicare anche il numero del posto in cui eri seduto.");
        }
        else
        {
            label.setText("In seguito dovrai indicare se eri presente oppure assente a lezione.");
        }
        Button conferma = (Button)dialog.findViewById(R.id.button_conferma);
        conferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String posto =et.getText().toString();
                // Holds -1 when no button is checked. That value takes the else branch below and
                // is sent with state 0, like an absence.
                final Integer scelta = group.getCheckedRadioButtonId();


                if(scelta == R.id.radioButtonPresente )
                {
                    // With seat recording on, an empty seat text stops submission and an alert
                    // asks for a value, leaving the form open. Only the exact empty string is
                    // rejected, so text made of spaces passes.
                    if(posto.equals("") && RilevaPostoAula)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDaGestireEasyLesson.this);
                        builder.setMessage("Per poter confermare il salvataggio dei dati devi indicare il numero del posto in cui eri seduto (se non ricordi scrivi 'Non ricordo')");
                        builder.setNegativeButton("Ho capito", null);
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    else
                    {
                        // The form closes as soon as the confirmation step opens, whether or not
                        // the user then confirms.
                        RilevaPresenzaAula(entry, scelta,posto);
                        dialog.dismiss();
                    }

                }
                else
                {
                    RilevaPresenzaAula(entry, scelta,posto);
                    dialog.dismiss();
                }



            }
        });
        Button annulla = (Button)dialog.findViewById(R.id.button_annulla);
        annulla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Shows an alert summarising the choice and the lesson. Only its positive button sends the
     * declaration; "Annulla" just closes it without any request.
     */
    private void RilevaPresenzaAula(final EasyLessonLezione lezione, final Integer scelta,final String posto) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDaGestireEasyLesson.this);
        builder.setTitle("La tua scelta non sarà modificabile");

        // The summary is the choice line, then day and time range, room with site in brackets,
        // lesson name, an optional seat line and the closing question.
        String questionAsk = "";
        if (scelta == R.id.radioButtonPresente) {
            questionAsk += "Stai dichiarando di aver partecipato alla lezione" + "\n\n";
        } else {
            questionAsk += "Stai dichiarando di NON aver partecipato alla lezione" + "\n\n";
        }

        questionAsk += lezione.getGiorno() + " " + lezione.getOra_inizio() + " - " + lezione.getOra_fine() + "\n";
        questionAsk += lezione.getAula() + " [" + lezione.getSede() + "]" + "\n";
        questionAsk += lezione.getNome() + "\n\n";

        // The seat appears in the summary only when seat recording is on. The request body below
        // includes it for every "present" choice.
        if (scelta == R.id.radioButtonPresente && RilevaPostoAula) {
            questionAsk += "e di esserti seduto nel posto: " + posto+"\n\n";
        }

        questionAsk += "Sei sicuro di confermare il salvataggio dei dati?";

        TextView questionView = new TextView(ActivityDaGestireEasyLesson.this);
        questionView.setText(questionAsk);
        questionView.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setView(questionView);

        builder.setPositiveButton("Conferma Operazione", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // The progress dialog stays up until either response listener dismisses it.
                progressDialog = new ProgressDialog(ActivityDaGestireEasyLesson.this);
                progressDialog.setMessage("Attendere");
                progressDialog.show();
                // A single Volley request queue is created on first submission and reused.
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(ActivityDaGestireEasyLesson.this);
                }
                RequestQueue queue = requestQueue;
                Map<String, String> params = new HashMap<String, String>();
                final JSONObject obj = new JSONObject();
                try {
                    obj.put("CodiceFiscale", ul.getCodiceFiscale());
                    obj.put("Entry", lezione.getEntry_id());
                    // Present sends Stato 1 plus Posto, which is an empty string if the seat row
                    // was hidden. Any other selection sends Stato 0 with no Posto.
                    if (scelta == R.id.radioButtonPresente ) {
                        obj.put("Stato", 1);
                        obj.put("Posto", posto);
                    } else {
                        obj.put("Stato", 0);
                    }

                } catch (Exception e) {
                }
                final String requestBody = obj.toString();
                Log.d(VolleyLog.TAG, "Volley Body " + obj.toString());
                // The endpoint is the base URL string resource with "rileva_presenza" appended.
                String Url = getResources().getString(R.string.url_easy_lesson) + "rileva_presenza";

                StringRequest stringRequest = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(VolleyLog.TAG, "Volley salva insegnamenti: " + response.toString());

                        // Every entry with the same entry id is updated to mirror what was sent: 1
                        // plus the seat, or 0. The next Swipe therefore drops it from the list.
                        for (EasyLessonLezione l : lezioni) {
                            if (l.getEntry_id() == lezione.getEntry_id()) {
                                if (scelta == R.id.radioButtonPresente ) {
                                    l.setPreseneza_aula(1);
                                    l.setPosto_occupato(posto);
                                } else {
                                    l.setPreseneza_aula(0);
                                }
                            }
                        }
                        // Any response reaching this listener counts as success; its body is only
                        // logged.
                        Reload();
                        if (scelta == R.id.radioButtonPresente) {
                            if(RilevaPostoAula)
                            {
                                PopupFeedback("Hai dichiarato di aver partecipato alla lezione e di esserti seduto nel posto " + posto,true);
                            }
                            else
                            {
                                PopupFeedback("Hai dichiarato di aver partecipato alla lezione",true);
                            }
                        } else {
                            PopupFeedback("Hai dichiarato di NON aver partecipato alla lezione",true);
                        }
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // Network or HTTP errors leave the local list unchanged and show the
                        // failure popup.
                        PopupFeedback("Operazione non riuscita",false);
                        Log.d(VolleyLog.TAG, "Volley salva insegnamenti: " + volleyError.toString());
                        progressDialog.dismiss();
                    }
                }) {
                    @Override
                    public String getBodyContentType() {
                        // Tells the server the body is UTF-8 JSON, matching the bytes produced by
                        // getBody.
                        return "application/json; charset=utf-8";
                    }

                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        try {
                            // The body is the JSON text captured before the request was built,
                            // encoded as UTF-8.
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            Log.d(VolleyLog.TAG, "Unsupported Encoding");
                            return null;
                        }
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<String, String>();
                        // The user's hash is sent in a header named "Authorizations".
                        headers.put("Authorizations", ul.getHash());
                        return headers;
                    }
                };
                // Each attempt waits up to 100000 ms, that is 100 s, using Volley's default retry
                // count and backoff multiplier.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(stringRequest);

            }
        });
        builder.setNegativeButton("Annulla", null);
        AlertDialog alert = builder.create();
        alert.show();

    }

}
