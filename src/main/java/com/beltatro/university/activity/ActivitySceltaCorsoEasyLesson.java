/*
 * Lets the user pick a school, degree type, degree course and teaching period from cascading
 * spinners that are filled by one JSON download, then turns that choice into a profile. onCreate
 * queues a GET whose endpoint depends on the "Page" extra. Its callback builds nested maps from
 * labels to IDs and fills the school spinner. OnSelectionListener then refills each lower spinner
 * from those maps whenever a higher one changes. The Avanti menu item leads to onClickAvanti,
 * which for pages 1 and 2 first asks for a profile name; CreaProfilo then saves an exam profile
 * locally, forwards the IDs to the teaching-selection screen, or, for courses flagged for event
 * booking, asks for a mail address and POSTs the student's data.
 */
package com.beltatro.university.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.OrarioNew;
import com.beltatro.university.model.UtenteLoggato;
import com.beltatro.university.store.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySceltaCorsoEasyLesson extends AppCompatActivity {
    // Corsi di laurea con relativi periodi didattici, letti dall'API
    HashMap<String, HashMap<String, HashMap<String, HashMap<String, String>>>> albero_label;
    /**
     * Maps school label, then degree type, then course label to the course ID ("valore").
     * albero_label has the same three levels, but its innermost level maps period label to period
     * ID, so the same spinner labels walk both maps.
     */
    HashMap<String, HashMap<String, HashMap<String, String>>> cdl_id;

    // ID delle strutture e flag di prenotazione eventi per corso di laurea
    HashMap<String, String> struttura_id;
    /**
     * struttura_id maps each school label, as shown in the school spinner, to its "valore".
     * prenotazione_eventi maps course ID to the raw "prenotazione_eventi" string, and only the
     * exact text "true" switches a course to the mail-booking path.
     */
    HashMap<String, String> prenotazione_eventi;

    // Strutture accessibili
    // Tipi di laurea disponibili per la struttura
    // Corsi di laurea disponibili per tipo di laurea
    // Periodi disponibili per il corso di laurea
    private AppCompatSpinner spinnerScuola, spinnerLaureaTipo, spinnerCorso, spinnerCurriculum;
    // Adapter per le liste che appaiono quando si tocca una voce degli spinner
    private ArrayAdapter<String>
            adapterLaureaTipo,
            adapterCorso,
            adapterCurriculum;
    /**
     * Built with hidden index 0, so the "Seleziona" placeholder shows as the initial value but
     * never appears in the drop-down list.
     */
    private CustomArrayAdapter adapterScuola;

    // Nome del profilo creato dall'utente (etichetta)
    private String etichetta;

    // Coda delle richieste e utente loggato
    RequestQueue queue;
    private UtenteLoggato ul;

    // Riferimenti all'interfaccia
    private ProgressDialog progressDialog;
    private AppCompatEditText textEtichetta;

    // Righe della tabella dell'interfaccia
    private TableRow rowLaureaTipo, rowPeriodoDidattico, rowScuola;

    /**
     * Course IDs from the "Insegnamenti" extra, passed unchanged to the next activity; stays an
     * empty list when the extra is absent.
     */
    private ArrayList<String> id_insegnamenti_extra = new ArrayList<String>();
    /**
     * Value of the "Extra" extra, forwarded to the next activity; a positive value blanks the
     * toolbar title.
     */
    private int extra = 0;
    /**
     * Counts JSON entries that carried "elenco_lauree", not distinct labels; when it is 1, the
     * only school is selected automatically and its row is hidden.
     */
    public int scuole = 0;
    /**
     * Mode from the "Page" extra: 1 for a lessons profile, 2 for an exams profile, anything else
     * for the default periods download; it picks the endpoint, the titles and the path CreaProfilo
     * takes.
     */
    public int page = 0;

    private Toolbar myToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every request in this activity, including the later mail POST, goes through this one
        // queue.
        queue = Volley.newRequestQueue(this);

        // Se utenteLoggato non esiste, lo carica dalla memoria
        ul = Common.utenteLoggato;
        // Falls back to the stored user when the shared one is null; ul is later read for the
        // default mail, the POST body and the header.
        if (ul == null) ul = Store.loadUtente(this);

        // Imposta il layout tipico delle activity e associa ogni elemento grafico
        // con una variabile globale
        super.onCreate(savedInstanceState);
        // Lets content draw under the system bars, which is why the toolbar listener below adds
        // the status bar height as top padding.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        setContentView(R.layout.activity_scelta_corso_el);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // Set toolbar
        myToolbar = findViewById(R.id.toolbar);
        ViewCompat.setOnApplyWindowInsetsListener(myToolbar, (v, insets) -> {
            // Example: with a 24-pixel top system-bar inset, the toolbar keeps its side and bottom
            // padding and gets 24 pixels of top padding.
            int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
            v.setPadding(v.getPaddingLeft(), statusBarHeight, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });

        // Read before the request is built, because page decides the endpoint below.
        if (getIntent().hasExtra("Page"))
            page = getIntent().getIntExtra("Page", 0);

        // One listener instance serves the first three spinners and tells them apart by the parent
        // view; the period spinner gets none, since nothing depends on it.
        OnSelectionListener onSelectionListener = new OnSelectionListener();

        // Crea un adapter per il primo spinner
        // (Analogo per gli altri spinner)
        //    - SetOnItemSelectedListener indica al programma di invocare il listener
        //      definito prima ogni volta che si seleziona un elemento nella lista
        //      che appare toccando lo spinner
        extra = getIntent().getIntExtra("Extra", 0);
        // Replaces the default empty list only when the extra exists.
        if (getIntent().hasExtra("Insegnamenti"))
            id_insegnamenti_extra = getIntent().getStringArrayListExtra("Insegnamenti");

        spinnerScuola = (AppCompatSpinner) findViewById(R.id.spinner_scuola);
        // Starts empty; the response callback adds "Seleziona" first, so it sits at the hidden
        // index 0.
        adapterScuola = new CustomArrayAdapter(this, android.R.layout.simple_spinner_item, new ArrayList<String>(), 0);
        adapterScuola.setDropDownViewResource(R.layout.cell_spinner);
        spinnerScuola.setAdapter(adapterScuola);
        spinnerScuola.setOnItemSelectedListener(onSelectionListener);
        spinnerScuola.setSelected(false);

        spinnerLaureaTipo = (AppCompatSpinner) findViewById(R.id.spinner_laureatipo);
        adapterLaureaTipo = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapterLaureaTipo.setDropDownViewResource(R.layout.cell_spinner);
        spinnerLaureaTipo.setAdapter(adapterLaureaTipo);
        spinnerLaureaTipo.setOnItemSelectedListener(onSelectionListener);

        spinnerCorso = (AppCompatSpinner) findViewById(R.id.spinner_corso);
        adapterCorso = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapterCorso.setDropDownViewResource(R.layout.cell_spinner);
        spinnerCorso.setAdapter(adapterCorso);
        spinnerCorso.setOnItemSelectedListener(onSelectionListener);

        spinnerCurriculum = (AppCompatSpinner) findViewById(R.id.spinner_curriculum);
        adapterCurriculum = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapterCurriculum.setDropDownViewResource(R.layout.cell_spinner);
        spinnerCurriculum.setAdapter(adapterCurriculum);

        // Stays up until the response or error callback dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.attendere));
        progressDialog.show();

        // Richiesta all'API che restituisce l'elenco di corsi di laurea e periodi
        // Callback che viene eseguita una volta ricevuta la riposta
        String url = getResources().getString(R.string.url_agenda);
        // The endpoint is chosen by page; the default one carries a fixed academic-year query
        // parameter.
        if (page == 1)
            url += "api_profilo_aa_scuola_tipo_cdl_pd.php";
        else if (page == 2)
            url += "api_profilo_esami_scuola_tipo_cdl.php";
        else
            url += "api_cdl_periodi_didattici.php?aa=2020";

        // Inizializza albero dati letti
        albero_label = new HashMap<String, HashMap<String, HashMap<String, HashMap<String, String>>>>();
        // The maps are created before the request is queued, so they exist before any callback or
        // spinner listener can run.
        cdl_id = new HashMap<String, HashMap<String, HashMap<String, String>>>();
        struttura_id = new HashMap<String, String>();
        prenotazione_eventi = new HashMap<>();

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONArray>() {

            // Callback chiamata dopo aver ricevuto la risposta all'API
            @Override
            public void onResponse(JSONArray response) {
                // A parse failure, such as a missing "label" or "tipo", ends the loop; entries
                // stored before it remain, and the spinner is still filled below.
                try {
                    // response contiene l'insieme di corsi di laurea e periodi
                    // Per ogni corso di laurea si hanno il nome e un altro insieme per
                    // ogni periodo didattico
                    // Di ogni periodo didattico si hanno il nome del periodo e l'ID
                    // Costruisce una struttura contenente i dati letti

                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = response.getJSONObject(i);

                        // Entries without "elenco_lauree", or whose value is not an array, are
                        // skipped and not counted in scuole.
                        if (!jsonObject.has("elenco_lauree")) continue;
                        JSONArray elencoLauree = jsonObject.optJSONArray("elenco_lauree");

                        if (elencoLauree == null) continue;

                        // Albero dei parametri
                        HashMap<String, HashMap<String, HashMap<String, String>>> tmp_albero =
                                new HashMap<String, HashMap<String, HashMap<String, String>>>();
                        // For each school, tmp_albero holds degree type to course to period map,
                        // and tmp_albero_cdl holds degree type to course label to course ID.
                        HashMap<String, HashMap<String, String>> tmp_albero_cdl =
                                new HashMap<String, HashMap<String, String>>();

                        for (int l = 0; l < elencoLauree.length(); l++) {
                            JSONObject laurea = elencoLauree.getJSONObject(l);
                            // A degree type without "elenco_cdl" is left out of both maps.
                            if (!laurea.has("elenco_cdl")) continue;

                            JSONArray elencoCorsiDiLaurea = laurea.optJSONArray("elenco_cdl");

                            // Albero periodi
                            HashMap<String, HashMap<String, String>> cdl_pd =
                                    new HashMap<String, HashMap<String, String>>();
                            HashMap<String, String> tmp_cdl_id =
                                    new HashMap<String, String>();

                            for (int c = 0; c < elencoCorsiDiLaurea.length(); c++) {
                                JSONObject cds = elencoCorsiDiLaurea.getJSONObject(c);
                                // Every course is recorded with its ID and booking flag even when
                                // it has no periods. optString yields an empty string for a
                                // missing flag, and that never equals "true".
                                tmp_cdl_id.put(cds.getString("label"), cds.getString("valore"));
                                prenotazione_eventi.put(cds.getString("valore"),
                                        cds.optString("prenotazione_eventi"));

                                // Courses without "pub_periodi" are absent from albero_label, so
                                // the course spinner, which is filled from albero_label, does not
                                // list them.
                                if (!cds.has("pub_periodi")) continue;
                                HashMap<String, String> periodi =
                                        new HashMap<String, String>();

                                JSONArray elencoPeriodiDidattici = cds.optJSONArray("pub_periodi");
                                // Crea un albero che contiene gli ID di ogni corso di laurea e
                                // periodo didattico
                                // Permette di ottenere l'ID di un periodo didattico specificando
                                // nome del corso di laurea e nome del periodo
                                for (int p = 0; p < elencoPeriodiDidattici.length(); p++) {
                                    JSONObject periodo = elencoPeriodiDidattici.getJSONObject(p);
                                    // A repeated period label overwrites the earlier ID. Example:
                                    // two periods both labelled "Primo" keep only the second one's
                                    // id.
                                    periodi.put(periodo.getString("label"), periodo.getString("id"));
                                }

                                // Keyed by course label, the same key tmp_cdl_id uses, so one
                                // spinner label looks up both maps.
                                cdl_pd.put(cds.getString("label"), periodi);
                            }

                            // A repeated "tipo" within one school replaces the earlier course
                            // maps.
                            tmp_albero.put(laurea.getString("tipo"), cdl_pd);
                            tmp_albero_cdl.put(laurea.getString("tipo"), tmp_cdl_id);
                        }
                        String label = jsonObject.getString("label");
                        String valore = jsonObject.getString("valore");
                        // Blank or "--" labels are grouped under "Altri corsi". If several such
                        // entries exist, the last one's tree wins in albero_label and cdl_id,
                        // while scuole still counts each entry.
                        if (label.equals("--") || label.equals("")) label = "Altri corsi";
                        // Filled after the rename, so struttura_id uses the same label as the
                        // school spinner.
                        struttura_id.put(label, valore);
                        albero_label.put(label, tmp_albero);
                        scuole++;
                        cdl_id.put(label, tmp_albero_cdl);
                    }
                } catch (Exception e) {}

                progressDialog.dismiss();

                // Ordina elenco corsi di laurea
                List<String> lista_scuole = new ArrayList<String>(albero_label.keySet());
                // Example: keys {"Scienze", "Altri corsi", "Economia"} give the list Seleziona,
                // Economia, Scienze, Altri corsi, because the loop below holds back "Altri corsi"
                // and appends it last.
                Collections.sort(lista_scuole);

                boolean usciAltriCorsi = false;
                // Added first so it lands on index 0, the position CustomArrayAdapter hides in the
                // drop-down.
                adapterScuola.add("Seleziona");
                for (String scuola : lista_scuole) {
                    if(scuola.equals("Altri corsi"))
                        usciAltriCorsi = true;
                    else
                        adapterScuola.add(scuola);
                }
                if(usciAltriCorsi)
                    adapterScuola.add("Altri corsi");

                // Empty trees for the placeholder let doSelectScuola run on the initial
                // "Seleziona" selection: the degree-type list comes out empty and the cascade
                // stops there.
                albero_label.put("Seleziona", new HashMap<String, HashMap<String, HashMap<String, String>>>());
                cdl_id.put("Seleziona", new HashMap<String, HashMap<String, String>>());

                // With one school, index 1 is that school, because index 0 is the placeholder.
                // rowScuola is assigned later in onCreate but is already set here, since Volley
                // delivers this callback on the main thread after onCreate returns.
                if(scuole == 1){
                    spinnerScuola.setSelection(1);
                    rowScuola.setVisibility(View.INVISIBLE);
                }
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {

            // Eseguita se si verifica un errore durante la connessione all'API
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the progress dialog is dismissed; the school spinner stays empty.
                progressDialog.dismiss();
            }
        });
        queue.add(jsonArrayRequest);

        // Imposta la toolbar
        myToolbar.setTitle(getResources().getString(R.string.configurazione_profili));
        // For pages 1 and 2 the title is set again at the end of onCreate.
        if (extra > 0)
            myToolbar.setTitle("");
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setHomeActionContentDescription("Back");
        // The back arrow just closes the activity.
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The response callback and the listeners use rowScuola and rowPeriodoDidattico, so these
        // lookups must stay in onCreate.
        rowPeriodoDidattico = (TableRow) findViewById(R.id.row_pd);
        rowScuola = (TableRow) findViewById(R.id.row_scuola);
        TextView label_scuola = (TextView) findViewById(R.id.label_scuola);
        TextView text_vuoto = (TextView) findViewById(R.id.textView8);

        // The name row is hidden because onClickAvanti asks for the profile name later in a
        // dialog.
        findViewById(R.id.row_etichetta).setVisibility(View.GONE);
        label_scuola.setText(getResources().getString(R.string.struttura_lezioni));
        text_vuoto.setText("");

        if (page == 1) {
            myToolbar.setTitle(getResources().getString(R.string.profilo_lezioni));
        } else if (page == 2) {
            // For exam profiles the period row is relabelled, but its spinner is still filled from
            // the same period map.
            myToolbar.setTitle(getResources().getString(R.string.profilo_esami));
            ((TextView) findViewById(R.id.Periodo_didattico_label)).setText("Anno di corso");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Handles the Avanti menu item. For pages 1 and 2, CreaProfilo runs only from the dialog's
     * confirm button, after a non-empty name has been stored in etichetta; for other pages it runs
     * at once, with etichetta still unset.
     */
    public void onClickAvanti() {
        // Per i profili lezioni ed esami chiede il nome del profilo (etichetta)
        // prima di crearlo, altrimenti crea subito il profilo
        if (page == 1 || page == 2) {

            final Dialog dialog = new Dialog(ActivitySceltaCorsoEasyLesson.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Ottiene le dimensioni dello schermo
            final Rect displayRectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

            dialog.setCancelable(false);
            dialog.setContentView(R.layout.form_inserisci_mail);

            // Android makes the dialog cancelable again when touch-outside cancelling is enabled,
            // so tapping outside closes it despite the call above.
            dialog.setCanceledOnTouchOutside(true);

            // The transparent window background lets the layout's own shape show. The width set
            // next is 90% of the screen: a 1080-pixel-wide display gives 972.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            // Imposta la larghezza della finestra al 90% dello schermo
            dialog.getWindow().setLayout(
                    (int) (getResources().getDisplayMetrics().widthPixels * 0.90),
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // The mail form layout is reused as a name prompt: its mail text is hidden and its
            // label is replaced.
            final EditText editText = (EditText) dialog.findViewById(R.id.editText);
            getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
            TextView label = (TextView) dialog.findViewById(R.id.label);
            label.setText(getResources().getString(R.string.inserisci_nome_profilo));
            TextView mail = (TextView) dialog.findViewById(R.id.mail);
            mail.setVisibility(View.GONE);
            // Definisce la funzione chiamata quando si pigia il pulsante "Applica..."
            final Button buttonConferma = (Button) dialog.findViewById(R.id.button_conferma);
            buttonConferma.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Ottiene il testo inserito nel campo nome del profilo
                    // Se il campo è vuoto non fa nulla
                    String etichetta = editText.getText().toString();
                    // An empty name leaves the dialog open; any other text, even spaces only, is
                    // accepted.
                    if (etichetta.equals("")) {
                        return;
                    }

                    // Salva l'etichetta, chiude la finestra di dialogo e crea il profilo
                    ActivitySceltaCorsoEasyLesson.this.etichetta = etichetta;
                    dialog.dismiss(); // É un equivalente di OK o CANCEL
                    // Runs only after the name has been copied to the field, because CreaProfilo
                    // reads etichetta.
                    CreaProfilo();
                }
            });

            // Se si pigia il pulsante "Annulla", la finestra di dialogo viene chiusa
            Button buttonAnnulla = (Button) dialog.findViewById(R.id.button_annulla);
            buttonAnnulla.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        else
            CreaProfilo();
    }

    /**
     * Page 2 builds and saves an exam profile. Other pages either start the mail-booking flow or
     * pass the selection to ActivitySceltaInsegnamentoEasyLesson. Both paths map the spinner
     * labels to IDs through albero_label and cdl_id.
     */
    public void CreaProfilo(){
        Intent intent = new Intent(this, ActivitySceltaInsegnamentoEasyLesson.class);

        if (page == 2) {
            // Salva il profilo esami e torna alla home
            if (spinnerLaureaTipo.getSelectedItem() == null) return;
            OrarioNew esame = new OrarioNew();

            String scuola = spinnerScuola.getSelectedItem().toString();
            String laureaTipo = spinnerLaureaTipo.getSelectedItem().toString();
            String nomeCorsoLaurea = spinnerCorso.getSelectedItem().toString();
            String nomePeriodoDidattico = spinnerCurriculum.getSelectedItem().toString();

            // Example: selections "Economia", "Magistrale", "Finanza", "Primo" read
            // albero_label.get("Economia").get("Magistrale").get("Finanza").get("Primo") for the
            // period ID, and the same first three keys in cdl_id give the course ID.
            String periodoDidattico =
                    albero_label.get(scuola)
                            .get(laureaTipo).get(nomeCorsoLaurea).get(nomePeriodoDidattico);
            String corsoLaurea = cdl_id.get(scuola).get(laureaTipo).get(nomeCorsoLaurea);

            esame.setEtichetta(etichetta);
            esame.setPd_id(periodoDidattico);
            esame.setCds_id(corsoLaurea);
            esame.setCds_nome(nomeCorsoLaurea);
            esame.setPd_nome(nomePeriodoDidattico);
            // Marks the entry as an exam profile rather than a lesson one.
            esame.setIs_lesson(false);

            // Anno accademico
            String anno = "";
            // The academic year comes from the in-memory state when present, otherwise from the
            // stored university.
            if (Common.state != null && Common.state.getUniversity() != null)
                anno = Common.state.getUniversity().getAnno_accademico();
            else
                anno = Store.loadUni(this).getAnno_accademico();

            esame.setEtichetta(etichetta);
            esame.setAnnoAccademico(anno);

            // Appends to the stored list and writes it back, so each confirmation adds another
            // entry, even for an identical selection.
            ArrayList<OrarioNew> esami = Store.loadEsami(this);
            esami.add(esame);
            Store.storeEsami(esami, this);

            // Apre la home sulla sezione esami
            Intent intentEccomi = new Intent(this, ActivityHome.class);
            // CLEAR_TOP removes activities above an existing home instance, and the extra asks
            // home to open its exams section.
            intentEccomi.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentEccomi.putExtra("OpenEsami", true);
            startActivity(intentEccomi);
        }
        else {
            // Any exception here, such as a missing map entry, ends the method without changing
            // screen.
            try {
                // Passa la selezione all'activity di scelta degli insegnamenti
                String scuola_str = spinnerScuola.getSelectedItem().toString();
                String laureaTipo_str = spinnerLaureaTipo.getSelectedItem().toString();
                String nomeCorsoLaurea_str = spinnerCorso.getSelectedItem().toString();

                String corsoLaurea = cdl_id.get(scuola_str).get(laureaTipo_str).get(nomeCorsoLaurea_str);
                // Courses flagged "true" skip the period and teaching choice: their period row is
                // already hidden, and the flow goes to the mail dialog instead of the next
                // activity.
                if (prenotazione_eventi.get(corsoLaurea).equals("true")){
                    ModificaMail();
                }
                else{
                    // Imposta il nome e l'ID del periodo
                    String nomePeriodoDidattico_str = spinnerCurriculum.getSelectedItem().toString();
                    // Same label-to-ID walk as the exam branch, ending at the period ID.
                    String periodoDidattico = albero_label.get(scuola_str).get(laureaTipo_str).get(nomeCorsoLaurea_str).get(nomePeriodoDidattico_str);

                    // Invia parametri all'activity successiva
                    intent.putExtra("NomePeriodoDidattico", nomePeriodoDidattico_str);
                    intent.putExtra("NomeCorsoLaurea", nomeCorsoLaurea_str);
                    intent.putExtra("PeriodoDidattico", periodoDidattico);
                    intent.putExtra("CorsoLaurea", corsoLaurea);
                    // Forwards the incoming Extra, Page and Insegnamenti values, so the next
                    // screen keeps the caller's context.
                    intent.putExtra("Extra", extra);
                    // Holds the name from the dialog for pages 1 and 2 and is unset otherwise.
                    intent.putExtra("Etichetta", etichetta);
                    intent.putExtra("Page", page);
                    intent.putStringArrayListExtra("Insegnamenti", id_insegnamenti_extra);
                    startActivity(intent);
                }
            }catch (Exception e){}
        }
    }

    /**
     * Closes the activity, the same effect as the toolbar back arrow.
     */
    public void onClickBack(View view){
        finish();
    }

    // Crea il menu della toolbar
    @Override
    public boolean
    onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_curriculum, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // Funzione chiamata quando l'utente seleziona un elemento dal menu
    // Se l'utente tocca l'elemento "Avanti", viene invocato il metodo che porta
    // alla creazione di un nuovo profilo
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the Avanti item is handled here; every item still goes on to the superclass.
        if (id == R.id.action_avanti)
            onClickAvanti();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for the address that receives booking updates, prefilled with the logged-in user's
     * mail; a valid entry is sent by CallSalvaMail.
     */
    private void ModificaMail() {

        final Dialog dialog = new Dialog(ActivitySceltaCorsoEasyLesson.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Ottiene le dimensioni dello schermo
        final Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        dialog.setCancelable(false);
        dialog.setContentView(R.layout.form_inserisci_mail);

        String mail_default = "";
        // A null user, a null mail and an empty mail all leave the field blank.
        if (ul!=null && ul.getMail()!=null && !ul.getMail().equals(""))
            mail_default = ul.getMail();

        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Imposta la larghezza della finestra al 90% dello schermo
        dialog.getWindow().setLayout(
                (int) (getResources().getDisplayMetrics().widthPixels * 0.90),
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Inizializza il campo con la mail dell'utente loggato
        final EditText editMail = (EditText) dialog.findViewById(R.id.editText);
        getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        TextView label = (TextView) dialog.findViewById(R.id.label);
        label.setText("Inserisci l'indirizzo mail in cui vuoi ricevere gli aggiornamenti sulle tue prenotazioni");
        editMail.setText(mail_default);
        TextView mail = (TextView) dialog.findViewById(R.id.mail);
        mail.setVisibility(View.GONE);

        // Definisce la funzione chiamata quando si pigia il pulsante "Applica..."
        final Button buttonConferma = (Button) dialog.findViewById(R.id.button_conferma);
        buttonConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ottiene la mail inserita
                // Se il campo è vuoto o non contiene "@", mostra un messaggio di errore
                String tutor_new = editMail.getText().toString();
                // The check only needs a non-empty string containing "@". Example: "a@b" passes,
                // while "ab" opens the error alert and the mail dialog stays open.
                if (!tutor_new.equals("") && tutor_new.contains("@")){
                    // The request is only started here; its result arrives later through
                    // CallSalvaMail's callbacks.
                    CallSalvaMail(tutor_new, ul);
                    dialog.dismiss(); // É un equivalente di OK o CANCEL
                }
                else{
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivitySceltaCorsoEasyLesson.this);
                    alertDialog.setTitle("Inserisci indirizzo mail valido");
                    alertDialog.setMessage("");
                    alertDialog.create().show();
                }
            }
        });

        // Se si pigia il pulsante "Annulla", la finestra di dialogo viene chiusa
        Button buttonAnnulla = (Button) dialog.findViewById(R.id.button_annulla);
        buttonAnnulla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Posts the student's details with the chosen school and course IDs. On success, the
     * confirmation dialog leads back home; on error, only the progress dialog closes.
     */
    private void CallSalvaMail(String mail, UtenteLoggato ul) {

        // Replaces the progressDialog field, so the callbacks below dismiss this new dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Attendere");
        progressDialog.show();

        HashMap<String, String> map_eventi = new HashMap<String, String>();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        String scuola = spinnerScuola.getSelectedItem().toString();
        String laureaTipo = spinnerLaureaTipo.getSelectedItem().toString();
        String nomeCorsoLaurea = spinnerCorso.getSelectedItem().toString();

        // Same label walk as CreaProfilo for the course ID; the school ID is looked up in
        // struttura_id by the spinner label.
        String corsoLaurea = cdl_id.get(scuola).get(laureaTipo).get(nomeCorsoLaurea);
        String struttura = struttura_id.get(scuola);

        // If a put fails, the body is sent with only the fields added before it.
        try {
            jsonObject.put("EmailStudente", mail);
            jsonObject.put("CodiceFiscale", ul.getCodiceFiscale());
            jsonObject.put("Matricola", ul.getMatricola());
            jsonObject.put("NomeStudente", ul.getNome());
            jsonObject.put("CognomeStudente", ul.getCognome());
            jsonObject.put("struttura", struttura);
            jsonObject.put("cdl", corsoLaurea);
        }catch (Exception e){}

        String url2 = getResources().getString(R.string.url_easy_lesson) + "salva_insegnamenti_eventi_prenotazione";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url2, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(VolleyLog.TAG, "Volley salva insegnamenti: " + response.toString());
                progressDialog.dismiss();
                RedirectHome();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(VolleyLog.TAG, "Volley salva insegnamenti: " + error.toString());
                progressDialog.dismiss();
            }
        }) {
            // Adds the user's hash as a header on every attempt, including the retry.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorizations", ul.getHash());
                return headers;
            }
        };
        // Timeout 100000 ms, one retry, multiplier 1. Volley grows the timeout by timeout ×
        // multiplier, so the retry waits up to 200000 ms.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1));
        queue.add(jsonObjReq);

    }

    /**
     * Shown only after a successful POST; confirming it cancels the alert and opens home.
     */
    public void RedirectHome(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.profilo_salvato));
        dialog.setMessage("Ora potrai prenotare il posto a lezione per gli insegnamenti che hai selezionato nel tuo profilo");
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                BackHome();
            }
        });
        dialog.show();
    }

    public void BackHome(){
        Intent intentEccomi = new Intent(this, ActivityHome.class);
        // CLEAR_TOP with the OpenLesson extra returns to an existing home and asks it to open its
        // lesson section.
        intentEccomi.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentEccomi.putExtra("OpenLesson", true);
        startActivity(intentEccomi);
    }

    /**
     * Each do... method reads the current selections from the spinners rather than from its
     * argument. It rebuilds the next adapter and calls the next level directly, so choosing a
     * school refreshes types, courses and periods in one pass.
     */
    private class OnSelectionListener implements AdapterView.OnItemSelectedListener {
        // Gestore degli eventi di selezione degli spinner
        // É invocato dopo che si sceglie un elemento di uno spinner
        // Aggiorna le voci degli spinner successivi a quello selezionato
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // The school check is separate from the chain below, but a parent matches only one
            // spinner, so at most one branch runs.
            if (parent.equals(spinnerScuola))
                doSelectScuola(parent.getSelectedItem().toString());

            if (parent.equals(spinnerLaureaTipo))
                doSelectLaureaTipo(parent.getSelectedItem().toString());
            else if (parent.equals(spinnerCorso))
                doSelectCorso(parent.getSelectedItem().toString());
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
        private void doSelectScuola(String scuola_str) {
            String scuola_selezionata = spinnerScuola.getSelectedItem().toString();
            adapterLaureaTipo.clear();
            // Every label in adapterScuola, "Seleziona" included, is a key of albero_label, so
            // this lookup finds a map.
            List<String> lista_laurea = new ArrayList<String>(albero_label.get(scuola_selezionata).keySet());
            Collections.sort(lista_laurea);
            int size = 0;
            for (String elem : lista_laurea) {
                size++;
                adapterLaureaTipo.add(elem);
            }

            // With an empty type list, as for "Seleziona", the course and period spinners are not
            // refreshed.
            if(size > 0) {
                spinnerLaureaTipo.setSelection(0, true);
                doSelectLaureaTipo("");
            }

            // GONE also removes the row's space, unlike the INVISIBLE set in the response
            // callback.
            if(scuole == 1)
                rowScuola.setVisibility(View.GONE);
        }

        private void doSelectLaureaTipo(String laureaTipo_str) {
            String scuola_selezionata = spinnerScuola.getSelectedItem().toString();
            String laureaTipo_selezionata = spinnerLaureaTipo.getSelectedItem().toString();

            List<String> lista_corsidilaurea = new ArrayList<String>(
                    albero_label.get(scuola_selezionata).get(laureaTipo_selezionata).keySet());
            Collections.sort(lista_corsidilaurea);

            adapterCorso.clear();
            for (String elem : lista_corsidilaurea)
                adapterCorso.add(elem);

            // Aggiorna la lista dei corsi in funzione del tipo di laurea selezionato
            adapterCorso.notifyDataSetChanged();
            // Selects the first course and refreshes the periods directly, without waiting for the
            // listener.
            spinnerCorso.setSelection(0, true);
            doSelectCorso("");
        }

        private void doSelectCorso(String corsoLaurea_str) {
            if (spinnerCorso.getSelectedItem() == null) {
                adapterCurriculum.clear();
                return;
            }
            String scuola_selezionata = spinnerScuola.getSelectedItem().toString();
            String laureaTipo_selezionata = spinnerLaureaTipo.getSelectedItem().toString();
            String corsoLaurea_selezionata = spinnerCorso.getSelectedItem().toString();

            List<String> lista_curricula = new ArrayList<String>(
                    albero_label.get(scuola_selezionata).get(laureaTipo_selezionata).get(corsoLaurea_selezionata).keySet());
            Collections.sort(lista_curricula);

            // Hides the period row for booking-flag courses, which CreaProfilo sends to the mail
            // dialog without reading a period.
            String corso_laurea = cdl_id.get(scuola_selezionata).get(laureaTipo_selezionata).get(corsoLaurea_selezionata);
            if (prenotazione_eventi.get(corso_laurea).equals("true"))
                rowPeriodoDidattico.setVisibility(View.GONE);
            else
                rowPeriodoDidattico.setVisibility(View.VISIBLE);

            // Aggiorna la lista dei periodi in funzione del corso di laurea selezionato
            adapterCurriculum.clear();
            List<String> periodi = new ArrayList<String>(
                    albero_label.get(scuola_selezionata).get(laureaTipo_selezionata).get(corsoLaurea_selezionata).keySet());

            for (String elem : lista_curricula)
                adapterCurriculum.add(elem);
            adapterCurriculum.notifyDataSetChanged();
            // Preselects the first period, so CreaProfilo has a selected item to read.
            spinnerCurriculum.setSelection(0, true);
        }
    }

    /**
     * Hides one position in the drop-down list only; the spinner's closed view still shows that
     * item when it is selected.
     */
    public class CustomArrayAdapter
            extends ArrayAdapter<String> {
        private int hidingItemIndex;

        public CustomArrayAdapter(Context context, int textViewResourceId,
                                  ArrayList<String> objects, int hidingItemIndex) {
            super(context, textViewResourceId, objects);
            this.hidingItemIndex = hidingItemIndex;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Returns a fresh TextView set to GONE for the hidden index, so that row takes no
            // space. With index 0, "Seleziona" stays as the closed label, but the list starts at
            // the first school.
            if (position == hidingItemIndex) {
                TextView tv = new TextView(getContext());
                tv.setVisibility(View.GONE);
                return tv;
            } else {

                // Passes null instead of convertView, forcing a new view each time, so the GONE
                // TextView from the hidden position is never recycled into a visible row.
                return super.getDropDownView(position, null, parent);
            }
        }
    }

    // Struttura dati accessoria che contiene i campi label e valore
    private class Coppia {
        public String label, valore;

        public Coppia(String label, String valore) {
            this.label = label;
            this.valore = valore;
        }
    }
}
