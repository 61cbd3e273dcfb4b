/*
 * Lets a student choose courses for one degree course and teaching period from a list fetched from
 * the server, grouped by year, and then saves that choice. onCreate reads the intent extras and
 * downloads a JSON array with Volley. It groups the entries by their "anno" field into the
 * parallel label and item lists, pre-ticks the codes passed in "Insegnamenti", and hands the
 * groups to the expandable list adapter. Checkbox clicks in the adapter edit the shared
 * checkedSubj list and flip the enalbled flag, which onPrepareOptionsMenu reads to enable the save
 * action. On save, page 0 posts the selection (or, in extra mode, single extracurricular courses)
 * to the url_easy_lesson service, while page 1 fills an OrarioNew timetable, stores it and starts
 * per-course downloads on a background thread.
 */
package com.beltatro.university.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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
import com.beltatro.university.model.Docente;
import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.model.OrarioNew;
import com.beltatro.university.model.UtenteLoggato;
import com.beltatro.university.store.Store;
import com.beltatro.university.synchronization.ThreadDownloadTime;
import com.beltatro.university.synchronization.ThreadUploadProfile;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySceltaInsegnamentoEasyLesson extends AppCompatActivity{

    private Toolbar myToolbar;

    /**
     * Ids of the degree course and teaching period from the intent. They are appended to the list
     * URL and passed to Integer.parseInt in the save bodies, so those requests expect numeric
     * strings.
     */
    private String cdl,pd;

    private ExpandableListView expandable_view;
    private AdapterList listAdapter;
    /**
     * Distinct "anno" values in order of first appearance. Entry i names group i of the item list
     * given to the adapter, so the two lists must stay index-aligned.
     */
    private ArrayList<String>label;
    /**
     * Created on the main thread in onCreate, so the background thread in
     * CallSalvaProfiloInsegnamenti can post UI work back through it.
     */
    public Handler new_handler;

    /**
     * Backs the enabled state and icon alpha of the save menu item. It starts false, is set true
     * when extra is above zero, and is recomputed on every checkbox click.
     */
    private boolean enalbled;

    /**
     * Filled with metadata when page is 1; a new profile save installs it as Common.currentOrario.
     */
    private OrarioNew orario;

    private UtenteLoggato ul;

    /**
     * Flat list of every parsed course across all year groups; the page 1 save scans it for
     * checked codes.
     */
    private ArrayList<Insegnamento> insegnamenti;

    /**
     * Codes of the ticked courses, kept in sync by the checkbox listener and sent as a JSON array
     * by CallSalvaInsegnamenti.
     */
    private ArrayList<String> checkedSubj=new ArrayList<>();
    /**
     * Codes already in the profile, taken from the "Insegnamenti" extra; it stays an empty list
     * when that extra is absent.
     */
    private ArrayList<String> presenti=new ArrayList<>();

    /**
     * Mode selector: 0 means lesson booking through the easy lesson service, 1 means building a
     * local timetable profile.
     */
    private Integer page;

    private String NomeCDL,NomePD,AnnoAccademico,etichetta;

    /**
     * True when an existing profile is being edited. Page 0 then asks for confirmation before the
     * mail dialog, and page 1 skips adding a new timetable.
     */
    private Boolean modifica;

    /**
     * extra is the limit on extracurricular courses (0 when the extra is missing). counter is
     * compared against it, starting from the number of courses already present.
     */
    private Integer extra,counter;
    /**
     * Mail shown in the save dialog; the logged user's mail takes precedence over the "Mail"
     * extra.
     */
    private String saved_mail;

    /**
     * Reassigned by the save methods, while AggiungiExtra reuses whichever instance is current.
     */
    private ProgressDialog progressDialog;

    private RequestQueue sharedQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.beltatro.university.R.layout.activity_add_profile);

        new_handler=new Handler();

        // May be null; the mail lookup below checks it before use.
        ul= Common.utenteLoggato;

        modifica=false;
        if(getIntent().hasExtra("Modifica"))
            modifica=getIntent().getBooleanExtra("Modifica",false);

        cdl=getIntent().getStringExtra("CorsoLaurea");

        pd=getIntent().getStringExtra("PeriodoDidattico");

        // Missing "Page" defaults to 0, the booking mode.
        page=getIntent().getIntExtra("Page",0);


        orario=new OrarioNew();

        // Saved timetables are loaded from Store when the shared state's list is null or empty, so
        // later saves append to the persisted set rather than replacing it.
        if(Common.state.getOrariSalvati()==null || Common.state.getOrariSalvati().size()==0){
            Common.state.setOrariSalvati(Store.loadOrariNew(ActivitySceltaInsegnamentoEasyLesson.this));
        }


        etichetta="";
        NomeCDL="";
        NomePD="";

        // Page 1 copies the display names and label from the extras into the timetable. The
        // academic year comes from the in-memory university when available, otherwise from the one
        // stored by Store.loadUni.
        if(page==1){
            NomeCDL=getIntent().getStringExtra("NomeCorsoLaurea");
            NomePD=getIntent().getStringExtra("NomePeriodoDidattico");
            etichetta=getIntent().getStringExtra("Etichetta");
            if(Common.state!=null && Common.state.getUniversity()!=null) {
                AnnoAccademico = Common.state.getUniversity().getAnno_accademico();
            }else
                AnnoAccademico= Store.loadUni(this).getAnno_accademico();
            orario.setEtichetta(etichetta);
            orario.setAnnoAccademico(AnnoAccademico);
            orario.setPd_id(pd);
            orario.setCds_id(cdl);
            orario.setCds_nome(NomeCDL);
            orario.setPd_nome(NomePD);
            orario.setIs_lesson(true);
        }



        if(getIntent().hasExtra("Insegnamenti"))
            presenti=getIntent().getStringArrayListExtra("Insegnamenti");


        if(getIntent().hasExtra("Mail"))
            saved_mail=getIntent().getStringExtra("Mail");
        else
            saved_mail="";

        // A non-empty mail of the logged user overrides the "Mail" extra.
        if(ul!=null && ul.getMail()!=null && !ul.getMail().equals(""))
            saved_mail=ul.getMail();

        extra=getIntent().getIntExtra("Extra",0);

        // Courses already in the profile count toward the extracurricular limit. For example, with
        // extra 3 and two codes present, AggiungiExtra allows one more.
        counter=presenti.size();

        expandable_view = (ExpandableListView)findViewById(com.beltatro.university.R.id.expandableListView_uni);
        // A divider height of zero makes the list draw no separators between rows.
        expandable_view.setDividerHeight(0);


        myToolbar=findViewById(com.beltatro.university.R.id.toolbar);

        myToolbar.setTitle(getResources().getString(com.beltatro.university.R.string.configurazione_profilo));

        // A positive extra switches to extracurricular-add mode. Save is enabled from the start
        // because in this mode it just navigates home.
        if(extra>0){
            myToolbar.setTitle("Scegli Insegnamento");
            enalbled=true;
        }

        setSupportActionBar(myToolbar);

        myToolbar.setNavigationIcon(com.beltatro.university.R.drawable.ic_arrow_back_white_24dp);

        getSupportActionBar().setHomeActionContentDescription("Back");

        getWindow().setStatusBarColor(getResources().getColor(com.beltatro.university.R.color.main_darker));

        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Stays visible until the list request's response or error listener hides it.
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(com.beltatro.university.R.string.attendere));
        progressDialog.show();


        RequestQueue queue = Volley.newRequestQueue(this);

        // One inner list per year, parallel to label; the response listener fills it before
        // manageList builds the adapter.
        final ArrayList<ArrayList<Insegnamento>>items=new ArrayList<>();
        label=new ArrayList<>();

        insegnamenti=new ArrayList<>();

        String url="";

        // Page 1 asks the profile list endpoint, and any other page asks the plain course list
        // endpoint. Both pass cdl and pd as query parameters.
        if(page==1){
            url=(getResources().getString(com.beltatro.university.R.string.url_agenda))+"api_profilo_lista_insegnamenti.php?cdl="+cdl+"&periodo_didattico="+pd;
        }else
            url=(getResources().getString(com.beltatro.university.R.string.url_agenda))+"api_lista_insegnamenti.php?cdl="+cdl+"&periodo_didattico="+pd;


        Log.d(VolleyLog.TAG,"url"+url);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                Log.d(VolleyLog.TAG, "Volley lista insegnamenti: " + response.toString());

                try{

                    // Each entry needs "anno", "docente", "nome" and "id", plus mode-specific
                    // keys. A missing key throws, and the catch then hides the dialog without
                    // calling manageList, so no list is shown.
                    for(int i=0,l=response.length();i<l;i++){
                        JSONObject js=response.getJSONObject(i);
                        String anno=js.getString("anno");

                        Insegnamento ins=new Insegnamento();
                        ins.anno=anno;

                        Docente docente=new Docente();

                        // An empty "docente" string leaves the course with no teacher, so its
                        // second text line stays blank.
                        if(!js.getString("docente").equals(""))
                        {
                            docente.setCognome(js.getString("docente"));
                            ins.addDocente(docente);
                        }


                        ins.setName(js.getString("nome"));

                        ins.setCodice(js.getString("id"));

                        // Page 0 takes bookability and note from the server. Page 1 forces
                        // bookable with a null note, builds a zip download URL from "file", and
                        // prefixes the app code with "EC".
                        if(page==0){
                            ins.setPrenotabile(js.getBoolean("prenotabile"));
                            ins.setNote(js.getString("nota"));
                        }else if(page==1){
                            ins.setCrediti(js.getString("crediti"));
                            ins.setPrenotabile(true);
                            ins.setNote(null);
                            // Every entry overwrites this field, so the timetable keeps the
                            // "codice_cdl" of the last entry.
                            orario.setCds_codice(js.getString("codice_cdl"));
                            ins.nome_file=(getResources().getString(com.beltatro.university.R.string.url_agenda))+"/App/zipped.php?file="+js.getString("file");
                            ins.facolta=js.getString("codice_facolta");
                            ins.setCodice_app("EC"+js.getString("codice"));
                        }

                        // terza_riga is optional and is left unset when the key is absent.
                        if(js.has("terza_riga"))
                            ins.terza_riga=js.getString("terza_riga");


                        // Groups by year in arrival order. For entries with anno "1", "2", "1" (a,
                        // b, c), label becomes ["1","2"] and items becomes [[a,c],[b]].
                        if(label.contains(anno)){
                            int pos=label.indexOf(anno);
                            items.get(pos).add(ins);
                        }else{
                            label.add(anno);
                            ArrayList<Insegnamento>new_ins=new ArrayList<>();
                            new_ins.add(ins);
                            items.add(new_ins);
                        }

                        // Pre-ticks courses already in the profile; codes from presenti that the
                        // server no longer lists are not carried into checkedSubj.
                        if(presenti.contains(ins.getCodice()))
                            checkedSubj.add(ins.getCodice());


                        insegnamenti.add(ins);



                    }

                    progressDialog.hide();
                    // Runs on the main thread as a Volley callback, so the adapter can be set
                    // directly.
                    manageList(items);

                }catch (Exception e){
                    progressDialog.hide();}

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request just hides the dialog, which leaves the screen with no list and
                // no message.
                progressDialog.hide();
            }
        });
        queue.add(jsonArrayRequest);


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(sharedQueue!=null) sharedQueue.stop();
    }

    private RequestQueue getSharedQueue(){
        if(sharedQueue==null) sharedQueue=Volley.newRequestQueue(getApplicationContext());
        return sharedQueue;
    }

    private void manageList(ArrayList<ArrayList<Insegnamento>> items) {

        TextView textView=findViewById(com.beltatro.university.R.id.text);


        // An empty response shows the "timetable not published" text instead of the list. The
        // adapter is still attached so the list view stays consistent.
        if(items.size()==0){
            textView.setVisibility(View.VISIBLE);
            textView.setText(getResources().getString(com.beltatro.university.R.string.orario_non_pubblicato));
            expandable_view.setVisibility(View.GONE);
        }else {
            expandable_view.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        }

        listAdapter = new AdapterList(items,com.beltatro.university.R.layout.three_row_cell_checkbox,com.beltatro.university.R.layout.list_cell_group,ActivitySceltaInsegnamentoEasyLesson.this);
        expandable_view.setAdapter(listAdapter);

        // Returning false lets the default child-click handling run; selection itself happens
        // through each row's checkbox listener.
        expandable_view.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return false;
            }
        });

    }

    public void onClickBack(View view){
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.beltatro.university.R.menu.menu_materie, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case com.beltatro.university.R.id.action_salva:

                // Page 0 with extra mode just returns home, because extracurricular courses are
                // saved one by one in AggiungiExtra. Otherwise a new profile goes straight to the
                // mail dialog, and an edit first passes through ConfermaModifica.
                if(page==0){
                    if(extra>0){
                        BackHome();
                    }else {
                        if (!modifica)
                            onClickSalva();
                        else
                            ConfermaModifica();
                    }
                }else if(page==1){
                    // Page 1 saves the timetable locally with no mail step.
                    CallSalvaProfiloInsegnamenti();
                }


                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu from the checkbox listener. An alpha of 100 out of
        // 255 dims the icon while the action is disabled.
        menu.findItem(com.beltatro.university.R.id.action_salva).setEnabled(enalbled);
        if(enalbled) menu.findItem(com.beltatro.university.R.id.action_salva).getIcon().setAlpha(255);
        else menu.findItem(com.beltatro.university.R.id.action_salva).getIcon().setAlpha(100);
        return true;
    }


    /**
     * Shows the mail dialog before the booking save. The width is 90% of the screen, for example
     * 972 px on a 1080 px wide display.
     */
    public void onClickSalva(){

        final Dialog dialog = new Dialog(ActivitySceltaInsegnamentoEasyLesson.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        dialog.setCancelable(false);
        dialog.setContentView(com.beltatro.university.R.layout.form_inserisci_mail);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels* 0.9), WindowManager.LayoutParams.WRAP_CONTENT);

        final EditText editText=(EditText)dialog.findViewById(com.beltatro.university.R.id.editText);

        SharedPreferences sharedPref=getSharedPreferences(getApplicationContext().getPackageName(),Context.MODE_PRIVATE);

        // A local flag, separate from the field of the same name. When the "ModificaMail"
        // preference is true (its default), the mail is shown read-only; when false it is editable
        // and prefilled with saved_mail.
        final boolean modifica= sharedPref.getBoolean("ModificaMail",true);

        final boolean mail_editabile=!modifica;

        TextView filtro=(TextView)dialog.findViewById(com.beltatro.university.R.id.label);

        if(!modifica){
            filtro.setText("Inserisci l'indirizzo mail in cui vuoi ricevere gli aggiornamenti sulle tue prenotazioni");
            editText.setText(saved_mail);
            TextView textView=(TextView)dialog.findViewById(com.beltatro.university.R.id.mail);
            textView.setVisibility(View.GONE);
        }else{
            editText.setVisibility(View.GONE);
            TextView textView=(TextView)dialog.findViewById(com.beltatro.university.R.id.mail);
            textView.setVisibility(View.VISIBLE);
            textView.setText(saved_mail);
            filtro.setText("Indirizzo mail in cui riceverai gli aggiornamenti sulle tue prenotazioni");
        }



        Button ok= (Button)dialog.findViewById(com.beltatro.university.R.id.button_conferma);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String mail;

                if(mail_editabile)
                    mail=editText.getText().toString();
                else
                    mail=saved_mail;

                // Validation requires a non-empty mail containing "@". "a@b" passes and sends the
                // request; "ab" shows an alert and leaves the mail dialog open.
                if(!mail.equals("") && mail.contains("@")){
                    CallSalvaInsegnamenti(mail);
                    dialog.dismiss();
                }else {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivitySceltaInsegnamentoEasyLesson.this);
                    alertDialog.setTitle("Inserisci indirizzo mail valido");
                    alertDialog.setMessage("");

                    alertDialog.create().show();

                }


            }
        });
        Button annulla= (Button)dialog.findViewById(com.beltatro.university.R.id.button_annulla);
        annulla.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }

        });

        dialog.show();



    }

    /**
     * Posts the student's identity, mail, numeric period and course ids and the checked codes as
     * one JSON object. On success it leads to RedirectHome; on failure it shows an error dialog.
     */
    public void CallSalvaInsegnamenti(String mail){

        progressDialog=new ProgressDialog(ActivitySceltaInsegnamentoEasyLesson.this);
        progressDialog.setMessage(getResources().getString(com.beltatro.university.R.string.attendere));
        progressDialog.show();

        RequestQueue queue = Volley.newRequestQueue(this);

        final Map<String, String> params=new HashMap<String, String>();

        JSONArray js_inses=new JSONArray(checkedSubj);

        JSONObject js=new JSONObject();

        // If a parseInt call throws, the empty catch leaves only the keys put before it, and the
        // request is still sent with that partial body.
        try {
            js.put("matricola",ul.getMatricola());
            js.put("NomeStudente",ul.getNome());
            js.put("CognomeStudente",ul.getCognome());
            js.put("CodiceFiscale",ul.getCodiceFiscale());
            js.put("EmailStudente",mail);
            js.put("id_periodo_didattico",Integer.parseInt(pd));
            js.put("id_corso_laurea",Integer.parseInt(cdl));
            js.put("insegnamenti",js_inses);

        }catch (Exception e){}

        Log.d(VolleyLog.TAG,"Volley Body "+js.toString());

        String url=(getResources().getString(com.beltatro.university.R.string.url_easy_lesson))+"salva_insegnamenti" ;
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, js, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(VolleyLog.TAG, "Volley salva insegnamenti: " + response.toString());
                progressDialog.hide();
                RedirectHome();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(VolleyLog.TAG, "Volley salva insegnamenti: " + error.toString());
                progressDialog.hide();

                AlertDialog.Builder alertDialog=new AlertDialog.Builder(ActivitySceltaInsegnamentoEasyLesson.this);
                alertDialog.setTitle(com.beltatro.university.R.string.errore);
                alertDialog.setMessage(com.beltatro.university.R.string.non_riuscita);

                String json = null;

                // A JSON error body with a "Messaggio" field replaces the generic failure text; an
                // unparseable body keeps the generic message.
                if(error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        json = new String(error.networkResponse.data,
                                "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        alertDialog.setMessage(jsonObject.getString("Messaggio"));
                    }catch (Exception e){}
                }

                alertDialog.show();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Sends the logged user's hash under the "Authorizations" header, dereferencing
                // ul, so a logged user is required here.
                headers.put("Authorizations", ul.getHash());
                return headers;
            }
        };

        // 100000 ms gives each attempt up to 100 seconds, combined with Volley's default retry
        // count and backoff multiplier.
        int socketTimeout = 100000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonRequest.setRetryPolicy(policy);

        queue.add(jsonRequest);
    }


    /**
     * Warns that future seat bookings for deselected courses will be removed, and opens the mail
     * dialog only on confirmation.
     */
    public void ConfermaModifica(){

        AlertDialog.Builder alertDialog=new AlertDialog.Builder(ActivitySceltaInsegnamentoEasyLesson.this);
        alertDialog.setTitle("Sei sicuro di modificare il tuo profilo?");
        alertDialog.setMessage("Cliccando sul pulsante CONFERMA saranno eliminate tutte le prenotazioni del posto in aula a lezione che hai effettuato da oggi in poi per gli insegnamenti deselezionati.");
        alertDialog.setPositiveButton("Conferma",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dion, int which) {
                dion.cancel();
                onClickSalva();
            }
        });
        alertDialog.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dion, int which) {
                dion.cancel();
            }
        });

        alertDialog.show();

    }


    /**
     * Shown after a successful booking save; Ok leads to BackHome.
     */
    public void RedirectHome(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivitySceltaInsegnamentoEasyLesson.this);
        alertDialog.setTitle(getResources().getString(com.beltatro.university.R.string.profilo_salvato));
        alertDialog.setMessage("Ora potrai prenotare il posto a lezione per gli insegnamenti che hai selezionato nel tuo profilo");
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.cancel();
                BackHome();
            }
        });
        alertDialog.show();
    }

    /**
     * If an ActivityHome is already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes the activities
     * above it, this one included. The "OpenLesson" extra is then delivered to it.
     */
    public void BackHome(){
        Intent i=new Intent(ActivitySceltaInsegnamentoEasyLesson.this, ActivityHome.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("OpenLesson",true);
        startActivity(i);
    }

    /**
     * Adapts the year groups to the expandable list. Child rows read and write the activity's
     * checkedSubj, enalbled, page and extra directly, so it only works as an inner class of this
     * activity.
     */
    private class AdapterList extends BaseExpandableListAdapter {

        private Context context;
        private ArrayList<ArrayList<Insegnamento>> insegnamenti;

        private int layoutId_item,layoutId_group;


        public AdapterList(ArrayList<ArrayList<Insegnamento>> isegnamenti,int layoutId_item,int layoutId_group,Context context) {
            super();
            this.layoutId_item=layoutId_item;
            this.layoutId_group=layoutId_group;
            this.insegnamenti = isegnamenti;
            this.context=context;
        }

        public Insegnamento getChild(int groupPosition, int childPosition) {
            return this.insegnamenti.get(groupPosition).get(childPosition);
        }

        /**
         * Ids are plain positions within the group and group index.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }



        public ArrayList<Insegnamento>getGroup(int groupPosition) {
            return this.insegnamenti.get(groupPosition);
        }

        public int getChildrenCount(int groupPosition) {
            return this.insegnamenti.get(groupPosition).size();
        }

        public int getGroupCount() {
            return this.insegnamenti.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Recycled rows keep the previous course's checkbox state and third-line settings, so
         * every row resets them from checkedSubj and the current course before returning.
         */
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,View convertView, ViewGroup parent)
        {
            View v = convertView;

            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater)ActivitySceltaInsegnamentoEasyLesson.this.getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(this.layoutId_item, null);
                TextView third=(TextView)v.findViewById(com.beltatro.university.R.id.third_text_view);
                third.setTag(third.getTextColors());
            }
            v.setPadding(0, 8, 0, 8);

            final Insegnamento currentItem = this.getChild(groupPosition, childPosition);

            final ImageView image=(ImageView)v.findViewById(com.beltatro.university.R.id.primary_action);
            ImageView image2=(ImageView)v.findViewById(com.beltatro.university.R.id.secondary_action);

            image.setImageDrawable(getResources().getDrawable(com.beltatro.university.R.drawable.icons8_lecture));


            TextView first_text_view =(TextView) v.findViewById(com.beltatro.university.R.id.first_text_view);
            TextView second_text_view =(TextView) v.findViewById(com.beltatro.university.R.id.second_text_view);
            final TextView third_text_view=(TextView)v.findViewById(com.beltatro.university.R.id.third_text_view);
            first_text_view.setText(currentItem.getName());

            RelativeLayout relativeLayout= (RelativeLayout) v.findViewById(com.beltatro.university.R.id.two_line_item);
            relativeLayout.setMinimumHeight((int) context.getResources().getDimension(com.beltatro.university.R.dimen.two_cell));

            String docenti="";

            // Joins the teachers with ", " after each prof prefix. For two teachers A and B this
            // gives prefix A, prefix B, with no trailing separator.
            for(int i=0;i<currentItem.getDocenti().size();i++){
                Docente d=currentItem.getDocenti().get(i);
                docenti=docenti+context.getString(com.beltatro.university.R.string.prof)+" "+d.getNomeCompleto();
                if(i!=currentItem.getDocenti().size()-1)
                    docenti=docenti+", ";
            }
            second_text_view.setText(docenti);
            third_text_view.setText("");
            third_text_view.setTextColor((ColorStateList)third_text_view.getTag());
            third_text_view.setMaxLines(Integer.MAX_VALUE);
            third_text_view.setEllipsize(null);
            third_text_view.setOnClickListener(null);
            third_text_view.setClickable(false);

            final AppCompatCheckBox checkBox=(AppCompatCheckBox)v.findViewById(com.beltatro.university.R.id.checkbox_2);

            // On API 23 and lower the checkbox gets its text style through the older
            // setTextAppearance(Context, int) overload.
            if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) {
                checkBox.setTextAppearance(context, com.beltatro.university.R.style.MyCheckBox);
            }

            final String id=currentItem.getCodice();

            if(checkedSubj.contains(id))checkBox.setChecked(true);
            else checkBox.setChecked(false);

            checkBox.setClickable(true);
            checkBox.setContentDescription("Checkbox "+currentItem.getName());

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds the code when the box becomes checked and is not yet listed; any other
                    // click removes it, and removing an absent code changes nothing.
                    if (checkBox.isChecked() && !checkedSubj.contains(id)) {
                        checkedSubj.add(id);
                    } else
                        checkedSubj.remove(id);

                    // Save is disabled once nothing is ticked. invalidateOptionsMenu makes
                    // onPrepareOptionsMenu apply the new state.
                    if(checkedSubj.isEmpty()){
                        enalbled = false;
                        invalidateOptionsMenu();
                    }else {
                        enalbled = true;
                        invalidateOptionsMenu();
                    }
                }
            });

            if(page==0){

                // In extra mode, courses already in the profile show a locked, checked box. The
                // others hide the box and show an add icon that calls AggiungiExtra.
                if(extra>0){
                    if(checkedSubj.contains(id)){
                        checkBox.setChecked(true);
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setOnClickListener(null);
                        checkBox.setClickable(false);
                        image.setOnClickListener(null);
                    }else {
                        checkBox.setVisibility(View.GONE);
                        image.setImageDrawable(getResources().getDrawable(com.beltatro.university.R.drawable.add_black_24));
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AggiungiExtra(currentItem);
                            }
                        });
                    }
                }



                // On page 0 the note was always read from "nota", so it is non-null here. Page 1
                // sets it to null, which is why this check sits inside the page 0 branch.
                if(!currentItem.isPrenotabile() || !currentItem.getNote().equals("")) {
                    third_text_view.setVisibility(View.VISIBLE);
                    third_text_view.setTextColor(Color.RED);

                    String text="";

                    if(!currentItem.isPrenotabile())
                        text="Non prenotabile ";

                    if(!currentItem.getNote().equals(""))
                        text=text+currentItem.getNote();

                    // For a non-bookable course with note "Sospeso" and terza_riga "Aula 3", the
                    // text becomes "Non prenotabile Sospeso - Aula 3".
                    if(currentItem.terza_riga!=null)
                        text=text+" - "+currentItem.terza_riga;

                    final String popup=text;



                    third_text_view.setText(text);
                    // The red line is cut to one ellipsized line, and tapping it opens the full
                    // text in a dialog.
                    third_text_view.setMaxLines(1);
                    third_text_view.setEllipsize(TextUtils.TruncateAt.END);
                    third_text_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(null);
                            builder.setMessage(popup);
                            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int arg1) {
                                    dialog.cancel();
                                }
                            });
                            builder.show();
                        }
                    });

                }else{
                    third_text_view.setVisibility(View.VISIBLE);
                    third_text_view.setText(currentItem.terza_riga);
                }
            }else{
                third_text_view.setVisibility(View.VISIBLE);
                third_text_view.setText(currentItem.terza_riga);
            }



            return v;
        }


        /**
         * Group rows show the year label followed by the anno string in bold, with the expand
         * indicator hidden.
         */
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View v = convertView;

            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater)ActivitySceltaInsegnamentoEasyLesson.this.getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(this.layoutId_group, null);
            }


            ImageView image = (ImageView) v.findViewById(com.beltatro.university.R.id.image);
            ((ExpandableListView) parent).expandGroup(groupPosition);

            // Each group is expanded as it is drawn, so all years stay open and the indicator
            // would always show the expanded state.
            if(isExpanded)image.setImageDrawable(getResources().getDrawable(com.beltatro.university.R.drawable.expand_less));
            else image.setImageDrawable(getResources().getDrawable(com.beltatro.university.R.drawable.expand_more));

            image.setVisibility(View.GONE);

            TextView textView = (TextView) v.findViewById(com.beltatro.university.R.id.textView_cell_group);
            textView.setTypeface(Typeface.DEFAULT_BOLD);

            textView.setText(label.get(groupPosition)+" "+getResources().getString(com.beltatro.university.R.string.anno));

            return v;
        }

        public boolean hasStableIds() {
            return true;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Adds one extracurricular course through its own POST, after a limit check and a confirmation
     * dialog.
     */
    public void AggiungiExtra(final Insegnamento ins){

        AlertDialog.Builder alertDialog=new AlertDialog.Builder(ActivitySceltaInsegnamentoEasyLesson.this);

        // Checked before any request. With extra 2 and counter 2, the dialog refuses straight
        // away.
        if(counter>=extra){
            alertDialog.setMessage("Non è possibile aggiungere altri insegnamenti extracurriculari");
            alertDialog.show();
            return;
        }

        alertDialog.setTitle("Confermi di aggiungere l'insegnemaneto "+ins.getName()+" al tuo profilo?");
        alertDialog.setMessage("Se aggiungi l'insegnamento al tuo profilo questo sarà visualizzabile all'interno della sezione di gestione del profilo");

        final Context context=this;

        alertDialog.setPositiveButton("Conferma",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dion, int which) {
                dion.cancel();

                progressDialog.setMessage("Attendere");
                progressDialog.show();

                RequestQueue queue = getSharedQueue();

                final Map<String, String> params=new HashMap<String, String>();

                JSONArray js_inses=new JSONArray(checkedSubj);

                JSONObject js=new JSONObject();

                try {
                    js.put("CodiceFiscale",ul.getCodiceFiscale());
                    js.put("id_periodo_didattico",Integer.parseInt(pd));
                    js.put("id_corso_laurea",Integer.parseInt(cdl));
                    js.put("Corso",ins.getCodice());

                }catch (Exception e){}

                Log.d(VolleyLog.TAG,"Volley Body "+js.toString());

                // The body is serialized once and handed to getBody as UTF-8 bytes, because a
                // StringRequest sends no JSON body by itself.
                final String requestBody=js.toString();

                String url=(getResources().getString(com.beltatro.university.R.string.url_easy_lesson))+"salva_insegnamento_extracurricolare" ;
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(VolleyLog.TAG, "Volley salva insegnamenti: " +response.toString());
                        progressDialog.hide();

                        // On success the code joins checkedSubj and counter grows by one.
                        // notifyDataSetChanged then redraws the row as a locked, checked course.
                        checkedSubj.add(ins.getCodice());

                        counter++;
                        listAdapter.notifyDataSetChanged();

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setTitle("Operazione effettuata");
                        alertDialog.setMessage("L'insegnamento è stato aggiunto al tuo profilo");
                        alertDialog.setPositiveButton("Ritorna alla pagina iniziale", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                BackHome();
                            }
                        });
                        alertDialog.setNegativeButton("Rimani nella pagina", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alertDialog.show();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.hide();

                        // 301 means the limit of extracurricular courses has been reached
                        if(error.networkResponse != null && error.networkResponse.statusCode==301) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                            alertDialog.setMessage("Non è possibile aggiungere altri insegnamenti extracurriculari");
                            alertDialog.show();
                            // Setting counter to extra makes every later attempt stop at the local
                            // limit check, without another request.
                            counter=extra;
                        }else{
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                            alertDialog.setTitle(com.beltatro.university.R.string.errore);
                            alertDialog.setMessage(com.beltatro.university.R.string.non_riuscita);
                            alertDialog.show();
                        }

                        Log.d(VolleyLog.TAG, "Volley salva insegnamenti: " + error.toString());

                    }
                })  {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Authorizations", ul.getHash());
                        // The explicit Content-Type header tells the server the string body is
                        // JSON.
                        headers.put("Content-Type", "application/json");
                        return headers;
                    }

                    @Override
                    public byte[] getBody() {
                        try {
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                            return null;
                        }
                    }

                };

                int socketTimeout = 100000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                stringRequest.setRetryPolicy(policy);

                queue.add(stringRequest);

            }
        });
        alertDialog.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dion, int which) {
                dion.cancel();
            }
        });

        alertDialog.show();



    }

    /**
     * Builds the page 1 timetable. A new profile installs orario as the current timetable and adds
     * it to the saved set, while an edit reuses Common.currentOrario. Its courses are then rebuilt
     * from the checked codes on a background thread.
     */
    public void CallSalvaProfiloInsegnamenti(){


        RequestQueue queue = getSharedQueue();

        final Map<String, String> params=new HashMap<String, String>();


        final AlertDialog.Builder alertDialog=new AlertDialog.Builder(ActivitySceltaInsegnamentoEasyLesson.this);
        alertDialog.setMessage(getResources().getString(com.beltatro.university.R.string.porfilo_salvato_con_successo));
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.cancel();

                Intent i=new Intent(ActivitySceltaInsegnamentoEasyLesson.this, ActivityHome.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("OpenAgenda", true);
                startActivity(i);
            }
        });

        if(!modifica) {
            Common.currentOrario = orario;
            Common.state.addOrario(Common.currentOrario);
        }

        final ProgressDialog progDialog=ProgressDialog.show(ActivitySceltaInsegnamentoEasyLesson.this,"",getString(com.beltatro.university.R.string.attendere3));
        progDialog.setCancelable(false);
        progDialog.show();

        // Clears the current timetable's courses before the loop re-adds the checked ones, so
        // deselected courses drop out of an edited profile.
        Common.currentOrario.EraseInsegnamentiOrario();

        Thread t=new Thread(){
            public void run(){

                // Matches every parsed course against every checked code. Each match is marked
                // shown, gets a ThreadDownloadTime started, and is added to the timetable; a
                // failure starting the download is ignored and the course is still added.
                for(Insegnamento ins:insegnamenti){
                    for(String corso:checkedSubj){
                        if(ins.getCodice().equals(corso)) {
                            ins.setShow(true);
                            try {
                                ThreadDownloadTime threadDownloadTime = new ThreadDownloadTime(getApplicationContext(), ins);
                                threadDownloadTime.execute();
                            } catch (Exception e) {}
                            Common.currentOrario.addInsegnamentoOrario(ins);
                        }

                    }
                }

                // Writes all saved timetables, including the updated current one, to local storage
                // before the optional profile upload.
                Store.storeOrariNew(Common.state.getOrariSalvati(), ActivitySceltaInsegnamentoEasyLesson.this);

                  // The profile is posted to the server when the university has push enabled.
                  if(Common.state.getUniversity()!=null ? Common.state.getUniversity().isPushEnabled() : Store.loadUni(ActivitySceltaInsegnamentoEasyLesson.this).isPushEnabled()) {
                      ThreadUploadProfile.postProfile(ActivitySceltaInsegnamentoEasyLesson.this);
                  }

                progDialog.dismiss();
                // When Common.settingsModify is set the activity just finishes. Otherwise the
                // success dialog is posted through new_handler so it is shown on the main thread,
                // and its Ok button opens ActivityHome with "OpenAgenda".
                if(Common.settingsModify) {
                    finish();
                }else
                new_handler.post(new Runnable(){
                    @Override
                    public void run() {
                        alertDialog.show();
                    }
                });
            }
        };
        t.start();

    }



}
