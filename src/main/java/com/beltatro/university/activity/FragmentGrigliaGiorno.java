package com.beltatro.university.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import com.beltatro.university.Adapter.MyLecturesRecyclerViewAdapter;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Entries;
import com.beltatro.university.model.Room;
import com.beltatro.university.model.UtenteLoggato;
import com.beltatro.university.store.Store;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for one day's booking grid of a room: time labels on the left, tappable empty cells,
 * grey cards for busy periods and semi-transparent green cards for stored bookings of that room.
 */
public class FragmentGrigliaGiorno extends Fragment {

    private RecyclerView mRecyclerView ;
    private MyLecturesRecyclerViewAdapter MyAdapter;
    private static RequestQueue requestQueue;

    private ArrayList<Entries> eventi_giorno;
    private Date d;
    private Room room;
    private UtenteLoggato ul;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_griglia_giorno,
                container, false);

        //ottengo la data dal bundle portato dalla ActivityGrigliaER
        d = new Date();
        // With no "date" argument the time falls back to -1 ms, one millisecond before the epoch,
        // so the caller must always supply it.
        d.setTime(getArguments().getLong("date", -1));

        //stampo la data in cima
        DateFormat formatFullDate = new SimpleDateFormat("dd MMMM yyyy", Locale.ITALIAN);
        ((TextView) rootView.findViewById(R.id.separator)).setText(formatFullDate.format(d));

        ul = Common.utenteLoggato;

        Date d_inizio = new Date();
        Date d_fine   = new Date();

        ActivityGrigliaER activity = (ActivityGrigliaER)getActivity();

        // The position argument selects the day's list of already-occupied entries from the
        // hosting activity; 0 is used when it is missing.
        eventi_giorno = activity.getEventi(getArguments().getInt("position",0));
        this.room = activity.room;

        //minuti rappresentati da ogni riga della griglia
        int righe_griglia = Integer.parseInt(activity.risoluzione)/60;

        //formtta le ore aggiunte alle celle
        SimpleDateFormat sdf_ore = new SimpleDateFormat("HH:mm");
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy/HH:mm:ss");


        //formatto i dati in data utilizzabili per i confronti, si calcola ogni volta perchè l'ora di inizio e fine può cambiare
        try {


            // The grid start is the day formatted by the activity plus its start time, parsed with
            // the "dd/MM/yyyy/HH:mm:ss" pattern, so the start time must carry seconds.
            d_inizio = formatter.parse(activity.soloGiornata.format(d) + "/" + activity.girglia_inizio);

            String ora_fine = activity.griglia_fine;
            // "24:00:00" is parsed as 23:59:00 of the same day, then moved on to midnight so the
            // last slot before it stays in the grid.
            if (activity.griglia_fine.equals("24:00:00"))
                ora_fine="23:59:00";

            d_fine =  formatter.parse(activity.soloGiornata.format(d) + "/" + ora_fine);
            if (activity.griglia_fine.equals("24:00:00"))
                d_fine = new Date(d_fine.getTime() + 60 * 1000L);

        }catch(Exception e){
            //se non riesco a fare la griglia ripiego sulle 23
            try{
                // If either parse fails, the end is set to 23:00 of the same day, but d_inizio
                // keeps whatever value it had, which can be the current instant.
                d_fine =  formatter.parse(activity.soloGiornata.format(d)  + "/23:00:00");
            }catch(Exception e1){}
        }

        //ottengo il delta e il delta in minuti
        long delta_tmp = d_fine.getTime()-d_inizio.getTime();
        // The grid span in whole minutes. For example, 08:00 to 20:00 gives 720 minutes, which
        // with 30-minute rows makes 24 rows.
        long delta = delta_tmp/(60*1000);

        //inizializzo l'inizio della griglia
        long inizio = d_inizio.getTime();

        //prendo il riferimento al layout che contiene la griglia: basilare sterning a sinistra
        LinearLayout layout_griglia = ((LinearLayout)rootView.findViewById(R.id.layout_grid));


        //CREAZIONE RIGHE GRIGLIA
        //aggiungo lo sterning a sinistra
        for(int i=0; i<=((int)delta/righe_griglia);i++)
        {
            //aggiungo le nuove righe
            View newRow = getLayoutInflater().inflate(R.layout.left_grid_cell,  null);
            TextView hour_text = (TextView) newRow.findViewById(R.id.hour_text);
            TextView hour_text2 = (TextView) newRow.findViewById(R.id.hour_text2);


            //stringa che rappresenta l'orario
            String orario_string = sdf_ore.format(new Date(inizio+((i*righe_griglia)*60*1000L)));

            //Aggiungo l'orario a riga
            hour_text.setText(orario_string);
            hour_text2.setText(orario_string);

            //siccome l'orario è a righe, se non è rappresentata ora intera non lo visualizzo
            if(!orario_string.contains(":00")){
                // Only labels for whole hours stay visible. INVISIBLE rather than GONE keeps the
                // row height, so the rows stay aligned with the bookable cells.
                hour_text.setVisibility(View.INVISIBLE);
                hour_text2.setVisibility(View.INVISIBLE);
            }



            //aggiungo la nuova riga al layout della griglia
            layout_griglia.addView(newRow);

        }

        //prendo la larghezza del field orario a sinistra (cella)
        int cell_width = Math.round(getResources().getDimension(R.dimen.left_cell_width));
        int cell_height = Math.round(getResources().getDimension(R.dimen.left_cell_heigth));

        //rilevo il reference al relaive layout che rappresenta la griglia
        RelativeLayout relative_layout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout);

        //inserisco la prima e ultima riga.. l'ultima e la penultima sommata al margine di mezza ora
        View riga1 = new View(getActivity());
        View riga2 = new View(getActivity());

        // Top border strip, half a cell high, drawn before everything else so the bookable cells
        // start half a cell lower, level with the hour labels.
        RelativeLayout.LayoutParams layoutParams1 =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams1.topMargin=0;
        layoutParams1.leftMargin=cell_width+1;
        layoutParams1.rightMargin=cell_width+1;
        layoutParams1.height = (cell_height/2);
        riga1.setLayoutParams(layoutParams1);
        riga1.setBackgroundColor(Color.parseColor("#CCCCCC"));
        relative_layout.addView(riga1);



        //CREAZIONE GRIGLIA PRENOTABILE CON LE RIGHE
        for(int i=0; i<((int)delta/righe_griglia);i++)
        {
            //aggiungo le nuove righe
            View button_add_entry = new View(getActivity());

            button_add_entry.setBackgroundColor(0); //initial 0

            RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // The offset of half a cell lines the cell up with the middle of its hour label.
            layoutParams.topMargin=cell_height*i+(cell_height/2); //l'offset e' di mezza cella in più perchè c'è bisogno di allineare orario e griglia
            layoutParams.leftMargin=cell_width;
            layoutParams.rightMargin=cell_width;
            layoutParams.height = cell_height;
            button_add_entry.setLayoutParams(layoutParams);



            //stringa che rappresenta l'orario
            String orario_string = sdf_ore.format(new Date(inizio+((i*righe_griglia)*60*1000L)));

            // Each cell captures its own start time string, which the dialog then parses back
            // against the fragment's day.
            ViewMakeRichiesta alert = new ViewMakeRichiesta();

            button_add_entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    alert.showDialog(getActivity(),orario_string);

                }
            });

            relative_layout.addView(button_add_entry);
        }

        //AGGIUNTA EVENTI GIA' PRENOTATI IN ALTRI SYSTEM (viene inserito come periodo di non disponibilità)
        for(Entries e:eventi_giorno){

            // start_time and end_time are in seconds. The duration is multiplied by 1000 and then
            // divided by 60,000, which gives minutes. For example, 3600 s gives 60 minutes, which
            // is 2 rows at 30 minutes per row.
            long minuti_evento_tot =   e.end_time-e.start_time;
            int righe_librese_evento = (int)(minuti_evento_tot*1000/(60*1000));

            //divido le righe libere per quelle usate per ottenere int
            int int_righe_utilizzate = (righe_librese_evento + righe_griglia - 1)/righe_griglia;

            //ottengo il delata in minuti
            long minuti_liberi_da_inizio = e.start_time*1000L-inizio; //altezza dalla parte superiore
            // The offset from the grid start is truncated down to whole rows, so an event starting
            // partway through a row is drawn from the start of that row.
            int int_righe_da_inizio = (int)(minuti_liberi_da_inizio/(60*1000))/righe_griglia;

            RelativeLayout.LayoutParams layoutParams2 =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // The extra 3 px at the top and the 6 px taken from the height leave a visible gap
            // between stacked cards.
            layoutParams2.topMargin=cell_height*int_righe_da_inizio + (cell_height /2) + 3;
            layoutParams2.leftMargin=cell_width+2;
            layoutParams2.rightMargin=cell_width+2;
            // A partial row is rounded up to a whole row.
            layoutParams2.height = (int_righe_utilizzate*cell_height)-6;

            View card_da_inserire = getLayoutInflater().inflate(R.layout.card_grid,  null);

            card_da_inserire.setLayoutParams(layoutParams2);
            card_da_inserire.setPadding(8,8,8, 8);

            card_da_inserire.setClickable(true);


            card_da_inserire.findViewById(R.id.card_view).setBackgroundColor(Color.GRAY);
            TextView textViewTitolo = (TextView)card_da_inserire.findViewById(R.id.titolo_text);
            textViewTitolo.setVisibility(View.GONE);

            relative_layout.addView(card_da_inserire);
        }

        //AGGIUNTA DEGLI EVENTI IN PRATICA
        ArrayList<Entries> se = Store.loadEntries(getActivity());

        //ciclo gli eventi e vedo quali sono da rappresentare nel giorno ed aula in questione
        for(Entries e_card:se){

            //dura quanto dura l'evento
            long minuti_evento_tot =   e_card.end_time-e_card.start_time;
            int righe_card = (int)(minuti_evento_tot*1000/(60*1000));

            //divido le righe libere per quelle usate per ottenere int
            int int_righe_card = righe_card/righe_griglia;

            //istante di inizio dell'evento in millisecondi
            long e_date = e_card.start_time*1000L;

            long delta_minuti = e_date-inizio;
            // Only entries for this room that start within the grid are drawn.
            if(delta_minuti>=0 && delta_minuti<=delta_tmp && e_card.room_id==room.getId())// se non supera la fine della griglia ed è dell'aula si aggiunge
            {

                //adesso ho il delta, lo converto in minuti
                int int_minuti_inizio = (int)(delta_minuti/(60*1000));

                //calcolo il numero di riche a cui corrispone

                int riga_card=(int_minuti_inizio/righe_griglia);

                //adesso ho la riga in cui inserire la card

                RelativeLayout.LayoutParams layoutParams2 =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams2.topMargin=cell_height*riga_card + (cell_height /2) + 3;
                layoutParams2.leftMargin=cell_width+2;
                layoutParams2.rightMargin=cell_width+2;
                layoutParams2.height = (int_righe_card*cell_height)-6;

                View card_da_inserire = getLayoutInflater().inflate(R.layout.card_grid,  null);

                card_da_inserire.setLayoutParams(layoutParams2);
                card_da_inserire.setPadding(8,8,8, 8);

                card_da_inserire.findViewById(R.id.card_view).setBackgroundColor(Color.GREEN);
                //rendo la vista semitrasparente
                card_da_inserire.findViewById(R.id.card_view).setAlpha((float) 0.5);

                card_da_inserire.setClickable(true);
                //aggiungo la nota all'evento
                TextView tv = ((TextView)card_da_inserire.findViewById(R.id.titolo_text));
                // The raw status is shown unless it is one of the two known values, which are
                // replaced by localized strings.
                tv.setText(e_card.status);

                // visualizzo il dettaglio dello stato della prenotazione
                if(e_card.status.equals("DA_CONFERMARE"))
                    tv.setText(R.string.da_confermare);
                else if(e_card.status.equals("CONFERMATA"))
                    tv.setText(R.string.confermata);


                relative_layout.addView(card_da_inserire);

            }

        }


        //inserisco l'ultima riga
        RelativeLayout.LayoutParams layoutParams2 =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The bottom border strip sits just after the last bookable row.
        layoutParams2.topMargin=cell_height*((int)delta/righe_griglia) + (cell_height /2);
        layoutParams2.leftMargin=cell_width+1;
        layoutParams2.rightMargin=cell_width+1;
        layoutParams2.height = (cell_height /2);
        riga2.setLayoutParams(layoutParams2);
        riga2.setLayoutParams(layoutParams2);
        riga2.setBackgroundColor(Color.parseColor("#CCCCCC"));


        relative_layout.addView(riga2);

        return rootView;
    }

    @Override
    public void onResume() {

       //nel caso il common lo abbia rimosso
        if (Common.state == null) {
            // Shared state is rebuilt by recreating the activity whenever Common.state has been
            // cleared.
            getActivity().recreate();
        }

        super.onResume();
    }

    /**
     * Uses the device's default time zone and calendar, so hours are added in local time.
     */
    public Date addHoursToJavaUtilDate(Date date, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar.getTime();
    }

    /**
     * Sends a booking as a JSON POST. On success it resets Common.timestamp_entries so stored
     * entries are reloaded, then goes to the home screen. On failure it shows an alert.
     */
    public void CallAddPrenotazione(final Date inizio, final Date fine, final Room room, final int tipo, final String nome, final String admin_notes)
    {

        JSONObject jsonBodyObj = new JSONObject();

        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), 0);
        String matricola = settings.getString("Matricola", "");

        //LOGGATO DA VERO
        if(matricola.equals(""))
            matricola = ul.getMatricola();

        //formatta giorno e ore per la richiesta
        SimpleDateFormat sdf_ore = new SimpleDateFormat("dd-MM-yy");
        SimpleDateFormat sdf_ore_2 = new SimpleDateFormat("HH:mm:ss");

        try {
            jsonBodyObj.put("matricola", matricola);
            jsonBodyObj.put("gruppo",Common.active_directory);
            jsonBodyObj.put("giorno",sdf_ore.format(inizio));
            jsonBodyObj.put("tipo", tipo);
            jsonBodyObj.put("nome", nome);
            jsonBodyObj.put("aula", room.getId());
            jsonBodyObj.put("ora_inizio", sdf_ore_2.format(inizio));
            jsonBodyObj.put("ora_fine", sdf_ore_2.format(fine));
            jsonBodyObj.put("admin_notes", admin_notes);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        final String requestBody = jsonBodyObj.toString();

        final String credentials = "YOUR_USERNAME" + ":" + "YOUR_PASSWORD";
        final String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);


        Log.d("VOLLEY", getString(R.string.url_booking) + "/aule/Demo/ws_app_nuova_prenotazione.php");

        JsonObjectRequest sr = new JsonObjectRequest(Request.Method.POST, getString(R.string.url_booking) + "/aule/Demo/ws_app_nuova_prenotazione.php", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("Response", String.valueOf(response));
                Log.i("Response", String.valueOf(response));
                Intent intentEffettuaPrenotazione = new Intent(getActivity(), ActivityHome.class);
                try {
                    if (response.getString("result").equals("success")) {

                        //avendo inserito una prenotazione ho bisogno di fare un reset del timestamp così da aggiornare la memorizzazione dei corsi
                        Common.timestamp_entries = 0;

                        intentEffettuaPrenotazione.putExtra("Prenotazione_risucita", "Prenotazione riuscita");
                        startActivity(intentEffettuaPrenotazione);


                    } else if (response.getString("result").equals("error")) {

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                        alertDialog.setTitle(R.string.errore);
                        // ERRORI - prendi la stringa da json
                        alertDialog.setMessage(response.getString("error_type"));
                        alertDialog.show();


                    }
                } catch (JSONException e) {

                    VolleyLog.e("Error: ", e.getMessage());
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                    alertDialog.setTitle(R.string.errore);
                    alertDialog.setMessage(R.string.erroreDati);
                    alertDialog.show();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                alertDialog.setTitle(R.string.errore);
                alertDialog.setMessage(R.string.erroreConnessione);
                alertDialog.show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", auth);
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


        // Timeout of 100,000 ms, one retry, and a backoff multiplier of 1.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                100000,
                1,
                1));

        // All calls share one request queue.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        requestQueue.add(sr);
    }

    /**
     * Dialog for confirming a one-hour booking that starts at the chosen cell.
     */
    public class ViewMakeRichiesta {
        public void showDialog(Activity activity, String messageOra) {
            final Dialog dialog = new Dialog(activity);

            //formatta le ore aggiunte alle celle
            SimpleDateFormat sdf_ore = new SimpleDateFormat("HH:mm");
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy HH:mm");


            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.form_add_entry);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);



            final Date d_inizio;
            final Date d_fine;
            try {
                DateFormat formatFullDate = new SimpleDateFormat("dd MMMM yyyy");

                // The start date is rebuilt from the fragment's day plus the "HH:mm" label, using
                // the default locale for month names. Any parse failure skips all the wiring
                // inside the try block, including the confirm button.
                d_inizio = formatter.parse(formatFullDate.format(d) + " " + messageOra);
                long delta_tmp = d_inizio.getTime();

                // Every booking lasts exactly one hour. For example, 10:30 gives an end of 11:30.
                d_fine = addHoursToJavaUtilDate(d_inizio,1);

                long date_fine = d_fine.getTime();


                TextView giorno = ((TextView) dialog.findViewById(R.id.giorno));
                TextView ora_inizio = ((TextView) dialog.findViewById(R.id.ora_inizio));
                TextView ora_fine = ((TextView) dialog.findViewById(R.id.ora_fine));


                giorno.setText("Giorno: " + formatFullDate.format(d));
                ora_inizio.setText("Ora inizio: " + messageOra);

                //apro il regiamento
                Button accetta = (Button)dialog.findViewById(R.id.accetta1);
                accetta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://university.example/wp-content/uploads/2019/10/Regolamento-campo-calcio-1.pdf"));
                        startActivity(browserIntent);
                    }
                });

                ora_fine.setText("Ora fine: " + sdf_ore.format(d_fine));


                Button button_conferma = ((Button) dialog.findViewById(R.id.button_conferma));
                button_conferma.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox check_regolamento = (CheckBox)dialog.findViewById(R.id.check_1);
                        CheckBox check_responzabilita = (CheckBox)dialog.findViewById(R.id.check_2);

                        // Both checkboxes must be ticked before the request is sent.
                        if(!check_regolamento.isChecked()||!check_responzabilita.isChecked())
                        {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                            alertDialog.setTitle(R.string.alert_title);

                            alertDialog.setMessage("");
                            alertDialog.create().show();
                        }
                        else {
                            // The booking type is always 14.
                            CallAddPrenotazione(d_inizio, d_fine, room, 14, "Prenotazione da app", "Prenotazione di " + Common.nome_completo);
                            dialog.dismiss();
                        }
                    }
                });


            } catch (Exception e) {
            }

            Button button_annulla = ((Button) dialog.findViewById(R.id.button_annulla));
            button_annulla.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }





}
