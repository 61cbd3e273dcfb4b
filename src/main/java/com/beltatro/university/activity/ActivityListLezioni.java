/*
 * Shows one course's lessons for a student, marking for each lesson whether it was held and
 * whether the student attended, under header totals passed in through the intent. onCreate reads
 * the extras and fills the header labels, then calls UpdateLezioni, which shows a blocking
 * progress dialog and starts LoadLezioniTask. The task runs ThreadDownloadPresenzeBadge in the
 * background; onPostExecute then reads this matricola's lessons from Common.lezioni, counts held
 * and attended lessons and installs a new AdapterLezioni. Swipe-to-refresh and AggiornaDati repeat
 * the same load, and onDestroy cancels the latest task and closes its dialog.
 */
package com.beltatro.university.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Lezioni_Presenze;
import com.beltatro.university.synchronization.ThreadDownloadPresenzeBadge;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityListLezioni extends AppCompatActivity {

    /**
     * Course codes from the "Corso_Codice" extra; the whole list goes to the download, while only
     * the first entry is kept in codice_corso.
     */
    ArrayList<String> corsi;
    String codice_corso;
    String nome_corso;
    String matricola;
    ArrayList<Lezioni_Presenze> lezioni;
    ListView tab_lezioni;
    ArrayAdapter<Lezioni_Presenze> lezioneArrayAdapter;
    /**
     * Counts of attended and held lessons, reset to zero and rebuilt on every onPostExecute.
     */
    int presenze;
    int svolte;
    /**
     * Only the most recent task is kept: each UpdateLezioni overwrites it, so onDestroy can cancel
     * only that one.
     */
    LoadLezioniTask task;
    private SwipeRefreshLayout swipeContainer;
    private ProgressDialog loadingDialog;
    /**
     * Header values read once from extras in onCreate; the keys are spelled "precentuale" and
     * "precentuale_conseguimento" exactly as here.
     */
    private Double precentuale_conseguimento;
    private Double percentuale;
    private Integer ore_frequentate;
    private Integer ore_fatte;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_lezioni);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);

        // The unchecked cast needs the extra to be an ArrayList of strings, and get(0) needs it to
        // hold at least one code.
        corsi = (ArrayList<String>) getIntent().getSerializableExtra("Corso_Codice");
        codice_corso = corsi.get(0);
        nome_corso = (String) getIntent().getSerializableExtra("Corso_Nome");
        matricola = (String) getIntent().getSerializableExtra("Matricola");

        // Minute totals: "fatte" feeds the ore_svolte label and "frequentate" feeds the ore_fatte
        // label.
        ore_fatte = (Integer) getIntent().getSerializableExtra("fatte");
        ore_frequentate = (Integer) getIntent().getSerializableExtra("frequentate");
        percentuale = (Double) getIntent().getSerializableExtra("precentuale");
        precentuale_conseguimento = (Double) getIntent().getSerializableExtra("precentuale_conseguimento");

        TextView presenze_corso = (TextView) findViewById(R.id.percentuale_frequenza);
        TextView percentuale_conseguimento = (TextView) findViewById(R.id.percentuale_conseguimento_label);
        TextView tot_ore_svolte = (TextView) findViewById(R.id.ore_svolte);
        TextView tot_ore_fatte = (TextView) findViewById(R.id.ore_fatte);

        // The value is appended to the label text already set by the layout, so calling this twice
        // would repeat it.
        tot_ore_fatte.setText(tot_ore_fatte.getText() + " " + StringFromMinutes(ore_frequentate));
        tot_ore_svolte.setText(tot_ore_svolte.getText() + " " + StringFromMinutes(ore_fatte));

        // The Double is printed as is, so 75 arrives as "75.0%".
        presenze_corso.setText(presenze_corso.getText() + " " + percentuale + "%");
        percentuale_conseguimento.setText(percentuale_conseguimento.getText() + " " + precentuale_conseguimento + "%");

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        // Each of the three header cells gets a third of the screen width; on a 1080 px wide
        // display that is 360 px each.
        TableRow.LayoutParams param =
                new TableRow.LayoutParams(width / 3, TableRow.LayoutParams.MATCH_PARENT);
        TextView nome = (TextView) findViewById(R.id.nome_corso);
        LinearLayout svolte = (LinearLayout) findViewById(R.id.Layout_svolte);
        LinearLayout presenza = (LinearLayout) findViewById(R.id.Layout_presenze);
        nome.setLayoutParams(param);
        svolte.setLayoutParams(param);
        presenza.setLayoutParams(param);
        nome.setVisibility(View.GONE);

        RelativeLayout iniziali = (RelativeLayout) findViewById(R.id.layout_nome_colonne);
        // The column header row stays hidden until onPostExecute finds at least one lesson.
        iniziali.setVisibility(View.GONE);

        tab_lezioni = (ListView) findViewById(R.id.listView_lezioni);
        lezioni = new ArrayList<>();
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeLezioni);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                UpdateLezioni();
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright);
        // The first load starts here, before the toolbar is set up; the dialog opens immediately.
        UpdateLezioni();
        myToolbar.setTitle(nome_corso);
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // getSupportActionBar returns the toolbar only because setSupportActionBar ran just above.
        getSupportActionBar().setHomeActionContentDescription("Back");
        getWindow().setStatusBarColor(getResources().getColor(R.color.main_darker));
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void onClickBack(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // AsyncTask.cancel(true) interrupts the background work, and a cancelled task gets
        // onCancelled instead of onPostExecute, so no views of this finished activity are touched
        // afterwards.
        if (task != null) {
            task.cancel(true);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Returns null for a null source, and also when parsing fails, because parse with a
     * ParsePosition reports failure by returning null rather than throwing.
     */
    private Date stringToDate(String source, String format) {
        if (source == null)
            return null;

        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);

        return simpleDateFormat.parse(source, pos);
    }

    public void UpdateLezioni() {
        // The dialog cannot be dismissed by the user; it closes only in onPostExecute or
        // onDestroy. Each call creates a new dialog and replaces the field.
        this.loadingDialog = ProgressDialog.show(this, "", getString(R.string.attendere2));
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.show();
        task = new LoadLezioniTask();
        task.execute((Void[]) null);
    }

    public void AggiornaDati(View v) {
        UpdateLezioni();
    }

    /**
     * Whole hours are printed alone, otherwise hours and remaining minutes: 120 gives "2 ore", 135
     * gives "2 ore e 15 minuti".
     */
    private String StringFromMinutes(Integer minuti) {
        if ((minuti % 60) == 0)
            return String.valueOf(minuti / 60) + " ore";
        else
            return String.valueOf(minuti / 60) + " ore e " + String.valueOf(minuti % 60) + " minuti";
    }

    private class LoadLezioniTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * True only while doInBackground runs; onPostExecute resets it and isWorking exposes it.
         */
        private boolean working = false;

        @Override
        protected Boolean doInBackground(Void... params) {
            working = true;
            ThreadDownloadPresenzeBadge thread = new ThreadDownloadPresenzeBadge(getApplicationContext(), matricola,corsi);
            try {
                // Any exception from the download is mapped to false; onPostExecute then reads
                // Common.lezioni whatever the result.
                return thread.execute();
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            working = false;
            swipeContainer.setRefreshing(false);
            // Counters and list are reset before parsing, so a refresh replaces the lessons
            // instead of appending to them.
            presenze = 0;
            svolte = 0;
            lezioni.clear();
            try {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // If Common.lezioni has no entry for this matricola, or a row lacks a field, the
                // catch returns early. The adapter and counters then stay as they were.
                JSONArray lezioni_json = Common.lezioni.getJSONArray(matricola);
                for (int i = 0; i < lezioni_json.length(); i++) {
                    JSONObject file = lezioni_json.getJSONObject(i);
                    boolean tmp_svolta = false;
                    boolean tmp_presenza = false;
                        // Only the exact string "1" counts as held or attended; any other value
                        // counts as false, and a missing key throws into the catch below.
                        if (file.getString("svolta").equals("1")) {
                        svolte += 1;
                        tmp_svolta = true;
                    }
                    if (file.getString("Presenza").equals("1")) {
                        presenze += 1;
                        tmp_presenza = true;
                    }
                    // Constructor order: start, end, attended, held, then the "Timestamp" and
                    // "Modulo" strings.
                    Lezioni_Presenze lez = new Lezioni_Presenze(file.getString("inizio"),
                            file.getString("fine"),tmp_presenza,tmp_svolta,file.getString("Timestamp"),file.getString("Modulo"));
                    lezioni.add(lez);
                }

            } catch (Exception e) {
                return;
            }

            // A new adapter is built on every load; it copies the list in its constructor, so
            // clearing lezioni on a later refresh does not change the rows shown.
            lezioneArrayAdapter = new AdapterLezioni(getApplicationContext(), R.layout.list_cell_presenza_lezione, lezioni);
            tab_lezioni.setAdapter(lezioneArrayAdapter);
            TextView n_lez_pre = (TextView) findViewById(R.id.n_lezioni_presenza);
            TextView n_lez_svo = (TextView) findViewById(R.id.n_lezioni_svolte);
            n_lez_pre.setText(Integer.toString(presenze));
            n_lez_svo.setText(Integer.toString(svolte));
            RelativeLayout Layout_nomi = (RelativeLayout) findViewById(R.id.layout_nome_colonne);
            // With no lessons the column header is hidden and both counters are written as "0".
            if (lezioni.size() > 0) {
                Layout_nomi.setVisibility(View.VISIBLE);

            } else {
                Layout_nomi.setVisibility(View.GONE);
                n_lez_pre.setText("0");
                n_lez_svo.setText("0");

            }
        }

        protected boolean isWorking() {
            return working;
        }
    }



    /**
     * Row adapter for Lezioni_Presenze; getCount and getItem read the private copy made in the
     * constructor rather than the list held by the superclass.
     */
    private class AdapterLezioni extends ArrayAdapter<Lezioni_Presenze> {
        private ArrayList<Lezioni_Presenze> listToShow;

        public AdapterLezioni(Context context, int textViewResourceId, ArrayList<Lezioni_Presenze> objects) {
            super(context, textViewResourceId, objects);
            // Snapshot of the lessons at the time of this load.
            listToShow = new ArrayList<>(objects);
        }

        @Override
        public int getCount() {
            return listToShow.size();
        }

        @Override
        public Lezioni_Presenze getItem(int i) {
            return listToShow.get(i);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses the recycled row when there is one, otherwise inflates the cell layout with
            // no parent.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_cell_presenza_lezione, null);
            }

            final Lezioni_Presenze lezioni_presenze = lezioneArrayAdapter.getItem(position);
            // Both times use the same pattern; a null start or end date makes the formatting below
            // throw.
            Date inizio_lezione = stringToDate(lezioni_presenze.inizio,"yyyy-MM-dd HH:mm:ss");
            Date fine_lezioni = stringToDate(lezioni_presenze.fine,"yyyy-MM-dd HH:mm:ss");
            DateFormat formatter = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMMM yyyy");
            String dateStr = sdf.format(inizio_lezione)+ " " + sdf2.format(inizio_lezione);
            // Day name and "dd MMMM yyyy" follow the default locale; a lesson from 09:30 to 11:00
            // gives "Dalle 09:30 alle 11:00".
            String orario = "Dalle " + formatter.format(inizio_lezione) + " alle " + formatter.format(fine_lezioni);


            TextView txtName = (TextView) v.findViewById(R.id.textView_lezione);
            txtName.setText(dateStr);

            TextView txtOrario = (TextView) v.findViewById(R.id.textView_orario);
            txtOrario.setText(orario);

            //PRESENZA 1
            if (lezioni_presenze.isSvolta())
                ((ImageView) v.findViewById(R.id.immagine_presenza_1)).setImageResource(R.drawable.checkmark);
            else
                ((ImageView) v.findViewById(R.id.immagine_presenza_1)).setImageResource(R.drawable.delete);

            //PRESENZA 2
            if (lezioni_presenze.isPresente())
                ((ImageView) v.findViewById(R.id.immagine_presenza_2)).setImageResource(R.drawable.checkmark);
            else
                ((ImageView) v.findViewById(R.id.immagine_presenza_2)).setImageResource(R.drawable.delete);



            // Opens the lesson detail
            tab_lezioni.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                // The listener belongs to the whole ListView and is replaced each time a row is
                // drawn; every copy does the same thing.
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    Intent intent = new Intent(ActivityListLezioni.this, ActivityDettaglioLezioneBadge.class);
                    // The clicked position indexes the current adapter, and the chosen
                    // Lezioni_Presenze travels as the "Presenza" extra, so it must be Serializable
                    // or Parcelable.
                    intent.putExtra("Presenza",lezioneArrayAdapter.getItem(position));
                    startActivity(intent);
                }
            });
            return v;
        }
    }
}
