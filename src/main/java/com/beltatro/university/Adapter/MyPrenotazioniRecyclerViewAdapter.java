/*
 * Binds a list of Prenotazione objects to booking cards in a RecyclerView, and runs the enrol and
 * cancel calls behind each card's action icon. The tag passed to the constructor picks one of
 * three layouts: "Appello" cards offer enrolment, "Esito" cards show a grade with no action, and
 * any other tag shows a booking that can be cancelled. Enrolment goes through IscrizioneEsameLoad,
 * which fills Common.elementi_libretto from the libretto rows service when it is still null and
 * then calls IscrizioneEsame to POST one request per matching row. Cancellation sends a single
 * DELETE. All requests carry Basic credentials from Common and share one static Volley queue. On
 * success they report back to ActivityHome or ActivityDettaglioLibretto through FinitaIscrizione.
 */
package com.beltatro.university.Adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.activity.ActivityDettaglioLibretto;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.model.ElementoLibretto;
import com.beltatro.university.model.Prenotazione;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Items come straight from the List passed in, which is stored without a copy, so changes the
 * caller makes to that list show up on the next bind.
 */
public class MyPrenotazioniRecyclerViewAdapter extends RecyclerView.Adapter<MyPrenotazioniRecyclerViewAdapter.ViewHolder> {
    private List<Prenotazione> mDataset;
    private Context context;
    /**
     * Display mode tag, compared against "Appello" and "Esito". Any other value is handled as a
     * booking that can be cancelled.
     */
    public String tag_tipo;
    /**
     * Assigned inside each ViewHolder constructor rather than here, so it holds the dialog of the
     * most recently created holder. The request methods show and dismiss it, so at least one
     * holder must have been built before they run.
     */
    ProgressDialog progressDialog;
    /**
     * Static, so one Volley queue serves every adapter instance in the process. getRequestQueue
     * builds it lazily.
     */
    private static RequestQueue requestQueue;

    /**
     * The context is used to read resources, build dialogs and call back into the hosting activity
     * when a request finishes.
     */
    public MyPrenotazioniRecyclerViewAdapter(Context context, List<Prenotazione> myDataset, String tipo) {
        mDataset = myDataset;
        tag_tipo = tipo;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyPrenotazioniRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                           int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v =
                inflater.inflate(R.layout.card_prenotazione, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final Prenotazione prenotazione = mDataset.get(position);
        // Two patterns: date with time for booked exams, and date only for open appelli and their
        // registration window.
        final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
        final SimpleDateFormat format2 = new SimpleDateFormat("dd/MM/yyyy");
        holder.titolo.setText(prenotazione.getA().getCorso().getNome());
        String descrizione = prenotazione.getA().getDesAppello();

        if (descrizione != null && !descrizione.isEmpty()) {
            holder.des.setText(descrizione);
            holder.des.setVisibility(View.VISIBLE);
        } else {
            // Views are recycled, so visibility is set again in both branches.
            holder.des.setVisibility(View.GONE);
        }
        // In Appello mode the time line shows only the exam's start date, and the place line is
        // replaced by the registration window, built as "Dal " + opening date + " al " + closing
        // date.
        if (tag_tipo == "Appello") {
            // ITEM APPELLO
            holder.orario.setText(format2.format(prenotazione.getA().getDataInizioAppelo()));

            String luogo = "Dal " + format2.format(prenotazione.getA().getDataInizioIscrizione()) + " al " + format2.format(prenotazione.getA().getDataFineIscrizione());
            holder.luogo.setText(luogo);
            ImageView icona_luogo = holder.card.findViewById(R.id.icona_luogo);

            // The place icon becomes a calendar because this line now holds dates instead of a
            // room.
            icona_luogo.setImageDrawable(context.getResources().getDrawable(R.drawable.baseline_calendar_today_black_48dp));
        } else {
            // ISCRIZIONE ESAMI
            holder.orario.setText(formatter.format(prenotazione.getA().getDataInizioAppelo()));
            // Booking mode shows the room and the site joined by " - ".
            String luogo = prenotazione.getA().getAula() + " - " + prenotazione.getA().getSede();
            holder.luogo.setText(luogo);
            // The layout_luogo row is hidden in booking mode.
            holder.layout_spazio.setVisibility(View.GONE);
        }
        String text_iscritti = "";
        // Appello mode shows the total enrolled, so 12 gives "12 iscritti". Other modes show the
        // student's place in the list, so position 3 of 20 gives "3 di 20".
        if (tag_tipo == "Appello")
            text_iscritti = Integer.toString(prenotazione.getA().getIscritti()) + " iscritti";
        else
            text_iscritti = prenotazione.getPosizione() + " di " + prenotazione.getA().getIscritti();

        holder.iscritti.setText(text_iscritti);
        String text_commissione = "";

        // Appello mode shows the single teacher. Other modes list the commission members one per
        // line.
        if (tag_tipo == "Appello") {
            text_commissione = prenotazione.getA().getDocente();

        } else {
            ArrayList<String> new_commissione = prenotazione.getA().getCommissione();

            // A null commission leaves the text empty.
            if (new_commissione != null) {
                int i = 0;
                for (String s : prenotazione.getA().getCommissione()) {
                    // The counter adds a newline after every member but the last, so ["A", "B",
                    // "C"] becomes "A\nB\nC" with no trailing break.
                    i++;
                    text_commissione += s;
                    if (i < prenotazione.getA().getCommissione().size())
                        text_commissione += "\n";
                }

            }
        }
        // Both views are reset before the mode checks, so a recycled holder does not keep the
        // grade or the hidden icon from an earlier "Esito" item. Only the "Esito" branch changes
        // them again.
        holder.voto.setVisibility(View.GONE);
        holder.cancella_iscrizione.setVisibility(View.VISIBLE);
        holder.commissione.setText(text_commissione);

        // Appello mode turns the icon into an edit button that enrols. Esito mode makes it
        // unclickable and INVISIBLE, which still keeps its space in the layout, unlike GONE.
        if (tag_tipo == "Appello")
            holder.cancella_iscrizione.setImageDrawable(context.getResources().getDrawable(R.drawable.baseline_edit_black_48dp));
        else if (tag_tipo == "Esito") {
            holder.voto.setVisibility(View.VISIBLE);
            holder.voto.setText(prenotazione.getVoto());
            holder.cancella_iscrizione.setClickable(false);
            holder.cancella_iscrizione.setVisibility(View.INVISIBLE);

        }
        // Every tap asks for confirmation first. The listener captures the Prenotazione bound now,
        // and a later bind replaces it with a listener for the new item.
        holder.cancella_iscrizione.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                // In Appello mode the dialog confirms an enrolment. In any other mode it confirms
                // a cancellation.
                if (tag_tipo == "Appello") {
                    builder.setMessage(R.string.vuoi_iscriverti);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The confirmation is dismissed before the request starts, because the
                            // request shows its own progress dialog.
                            IscrizioneEsameLoad(prenotazione);
                        }
                    });
                    builder.setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    builder.setMessage(R.string.vuoi_disiscriverti);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AnnullaIscrizione(prenotazione);
                        }
                    });
                    builder.setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }


                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        // The partial-result section is hidden for every item.
        holder.parziale.setVisibility(View.GONE);

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Creates the shared queue on first use. It uses the application context, so the static queue
     * does not keep the activity referenced.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }


    /**
     * Shows the progress dialog, then makes sure the student's libretto rows are cached in
     * Common.elementi_libretto before enrolling. If they are already cached, IscrizioneEsame runs
     * at once. Otherwise it runs from the success callback of the GET below.
     */
    public void IscrizioneEsameLoad(final Prenotazione appello) {
        progressDialog.setMessage(context.getResources().getString(R.string.iscrizione_in_corso));
        progressDialog.show();

        if (Common.elementi_libretto == null) {
            String matricola = Common.matricola;
            // The rows endpoint is built from the esse3_url base plus the student's matricola.
            String volley_url = context.getResources().getString(R.string.esse3_url) + "/libretto-service-v1/libretti/" + matricola + "/righe";
            final String credenziali = "Basic " + Common.credenziali;
            Log.d("VOLLEY", volley_url);
            // Rows are collected here and published to Common only after the whole response has
            // been walked.
            ArrayList<ElementoLibretto> array_libretto = new ArrayList<>();
            JsonArrayRequest jsonRequest2 = new JsonArrayRequest(Request.Method.GET, volley_url, null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // Each array element is mapped onto an ElementoLibretto. Its
                    // chiaveADContestualizzata object supplies the adId and cdsId that
                    // IscrizioneEsame later matches against the exam's course.
                    int response_size = response.length();
                    for (int i = 0; i < response_size; i++) {

                        ElementoLibretto elemento = new ElementoLibretto();
                        try {
                            JSONObject obj = response.getJSONObject(i);
                            elemento.setNome(obj.getString("adDes"));
                            elemento.setStatoDes(obj.getString("statoDes"));
                            elemento.setTipoEsame(obj.getString("tipoEsaDes"));
                            elemento.setCrediti(obj.getInt("peso"));
                            elemento.setAnnoCorso(obj.getInt("annoCorso"));
                            elemento.setNome(obj.getString("adDes"));
                            elemento.setAdsceId(String.valueOf(obj.getInt("adsceId")));
                            if (obj.has("chiaveADContestualizzata")) {
                                JSONObject obj_json = obj.getJSONObject("chiaveADContestualizzata");
                                elemento.setCdS(obj_json.getString("cdsDes"));
                                elemento.setAdId(obj_json.getInt("adId"));
                                elemento.setCdsId(obj_json.getInt("cdsId"));
                                // The code joins three fields with "^" and appends "N0", so parts
                                // "P", "Q" and "R" give "P^Q^R^N0".
                                String codiceCombinato = obj_json.getString("aaOrdCod") + "^" + obj_json.getString("pdsCod") + "^" + obj_json.getString("adCod") + "^" + "N0";
                                elemento.setCodiceCombinato(codiceCombinato);

                            }
                            // Only rows whose statoDes is "Superata" get grade and date fields.
                            // Every other row is marked not passed.
                            if (elemento.getStatoDes().equals("Superata")) {
                                elemento.setSuperato(true);
                                if (obj.has("esito")) {
                                    JSONObject obj_esito = obj.getJSONObject("esito");
                                    if (obj_esito.has("modValCod")) {
                                        JSONObject valoreObj = obj_esito.getJSONObject("modValCod");
                                        elemento.setModalita(valoreObj.getString("value"));
                                    }
                                    // Mode "V" stores the numeric grade and appends "L" when
                                    // lodeFlg is 1, so 30 with lodeFlg 1 becomes "30L". Mode "G"
                                    // stores the judgement text instead.
                                    if (!obj_esito.isNull("voto") && elemento.getModalita().equals("V")) {
                                        elemento.setVoto(String.valueOf(obj_esito.getInt("voto")));
                                        if (obj_esito.getInt("lodeFlg") == 1)
                                            elemento.setVoto(elemento.getVoto() + "L");
                                    } else if (!obj_esito.isNull("tipoGiudDes") && elemento.getModalita().equals("G")) {
                                        elemento.setVoto(obj_esito.getString("tipoGiudDes"));
                                    }

                                    if (!obj_esito.isNull("dataEsa")) {
                                        // Only the text before the first space of dataEsa is kept
                                        // as the pass date.
                                        String[] elementi_superamento = obj_esito.getString("dataEsa").split(" ");
                                        elemento.setDataSuperamento(elementi_superamento[0]);
                                    }

                                }
                                elemento.setSuperato(true);
                            } else elemento.setSuperato(false);
                            array_libretto.add(elemento);
                        } catch (Exception e) {
                            progressDialog.dismiss();
                        }
                    }
                    // The rows are cached on Common, so later enrolments skip this GET. An empty
                    // array caches an empty list, and the enrolment then finds no match and shows
                    // the error.
                    Common.elementi_libretto = array_libretto;
                    // The enrolment runs from this callback, so it never starts before the cache
                    // is filled.
                    IscrizioneEsame(appello);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("VOLLEY", "Cant load corsi" + error.getMessage());

                    NetworkResponse response = error.networkResponse;
                    progressDialog.dismiss();
                    // On a failed GET nothing is cached, so the next attempt fetches the rows
                    // again.
                    new AlertDialog.Builder(context).setTitle(R.string.errore).setMessage(R.string.non_riuscita).show();
                }
            }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Each request carries a JSON content type and the Basic authorization built
                    // from Common.credenziali.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", credenziali);
                    return headers;
                }
            };
            // 100 * 1000 gives an initial timeout of 100000 ms, with Volley's default retry count
            // and backoff multiplier. All three requests use the same policy.
            jsonRequest2.setRetryPolicy(new DefaultRetryPolicy(100 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // A single RequestQueue is shared across requests.
            RequestQueue queue2 = getRequestQueue();
            queue2.add(jsonRequest2);
        } else {
            // Already cached, so the enrolment runs synchronously, still under the progress dialog
            // shown above.
            IscrizioneEsame(appello);
        }
    }

    public void IscrizioneEsame(Prenotazione appello) {
        // One POST is sent for every libretto row whose adId and cdsId both match the exam's
        // course. If none match, nothing is sent, the progress dialog shown by the caller is
        // dismissed and an error is shown.
        boolean trovato = false;
        // Common.elementi_libretto must be non-null here. IscrizioneEsameLoad guarantees this
        // before it calls in.
        for (ElementoLibretto el : Common.elementi_libretto) {
            if (el.getAdId() == appello.getA().getCorso().getAdId() && el.getCdsId() == appello.getA().getCorso().getCdsId()) {
                trovato = true;

                JSONObject params = new JSONObject();
                try {
                    // The request body is a JSON object holding the matched row's adsceId.
                    params.put("adsceId", el.getAdsceId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final String requestBody = params.toString();
                // The path takes cdsId and adId from the libretto row, not from the course, and
                // then the appello id.
                String volley_url = context.getString(R.string.esse3_url) + "/calesa-service-v1/appelli/" + el.getCdsId() + "/" + el.getAdId() + "/" + appello.getA().getId() + "/iscritti";
                final String credenziali = "Basic " + Common.credenziali;
                Log.d("VOLLEY", volley_url);

                StringRequest stringRequest = new StringRequest(Request.Method.POST, volley_url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Response", String.valueOf(response));
                        Log.i("Response", String.valueOf(response));
                        progressDialog.dismiss();
                        // On success the hosting activity is notified with true (an enrolment).
                        // Any other context receives no callback.
                        if (context instanceof ActivityHome)
                            ((ActivityHome) context).FinitaIscrizione(true);
                        else if (context instanceof ActivityDettaglioLibretto)
                            ((ActivityDettaglioLibretto) context).FinitaIscrizione(true);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.e("Error: ", error.getMessage());
                        progressDialog.dismiss();

                        NetworkResponse response = error.networkResponse;
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.errore);
                        builder.setMessage(R.string.non_riuscita);
                        // The generic message is replaced by the server's retErrMsg when the error
                        // body is JSON containing that key. Otherwise the default message stays.
                        if (response != null && response.data != null) {
                            String utf8String = "";
                            try {
                                utf8String = new String(response.data, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            try {


                                // If the body is not JSON or has no retErrMsg, the exception is
                                // swallowed and the generic message is kept.
                                JSONObject ret_response = new JSONObject(utf8String);
                                String messaggio_errore = ret_response.getString("retErrMsg");
                                builder.setMessage(messaggio_errore);
                            } catch (Exception e) {

                            }

                        }
                        builder.show();
                    }
                }
                ) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", credenziali);
                        return headers;
                    }

                    @Override
                    public byte[] getBody() {
                        try {
                            // The body is sent as the UTF-8 bytes of the JSON string built before
                            // the request.
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                            return null;
                        }
                    }
                };
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(100 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                RequestQueue queue2 = getRequestQueue();
                queue2.add(stringRequest);
            }
        }
        if (!trovato) {
            progressDialog.dismiss();
            new AlertDialog.Builder(context).setTitle(R.string.errore).setMessage(R.string.non_riuscita).show();
        }
    }
    public void AnnullaIscrizione(Prenotazione appello) {
        progressDialog.setMessage(context.getResources().getString(R.string.cancellazione_in_corso));
        progressDialog.show();
        // The DELETE path uses the course's cdsId and adId plus the appello id, followed by the
        // student's career id.
        String volley_url = context.getString(R.string.esse3_url) + "/calesa-service-v1/appelli/"+appello.getA().getCorso().getCdsId()+"/"+appello.getA().getCorso().getAdId()+"/"+appello.getA().getId()+"/iscritti/"+Common.matricola;
        final String credenziali = "Basic " + Common.credenziali;
        Log.d("VOLLEY", volley_url);


        // Unlike enrolment, cancellation needs no libretto rows. The DELETE has no body, and its
        // ids come straight from the course on the Prenotazione.
        StringRequest postreq = new StringRequest(Request.Method.DELETE, volley_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Response", String.valueOf(response));
                // On success the hosting activity is notified with false (a cancellation). An
                // error shows the failure dialog.
                if(context instanceof ActivityHome)
                    ((ActivityHome)context).FinitaIscrizione(false);
                else if(context instanceof ActivityDettaglioLibretto)
                    ((ActivityDettaglioLibretto)context).FinitaIscrizione(false);
                // The activity is notified first, then the progress dialog is dismissed.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                progressDialog.dismiss();
                new AlertDialog.Builder(context).setTitle(R.string.errore).setMessage(R.string.non_riuscita).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", credenziali);
                return headers;
            }
        };

        postreq.setRetryPolicy(new DefaultRetryPolicy(100 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = getRequestQueue();
        requestQueue.add(postreq);
    }

    /**
     * Finds each card's child views once per inflated card, so binding can reuse them without
     * further lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public TextView titolo, des, orario, luogo, iscritti, commissione, voto;
        public ImageView cancella_iscrizione;
        public LinearLayout parziale, layout_spazio;

        public ViewHolder(View v) {
            super(v);
            card = (CardView) v.findViewById(R.id.card_view);
            titolo = (TextView) v.findViewById(R.id.titolo_text);
            des = (TextView) v.findViewById(R.id.des_text);
            orario = (TextView) v.findViewById(R.id.orario);
            luogo = (TextView) v.findViewById(R.id.luogo);
            layout_spazio = (LinearLayout) v.findViewById(R.id.layout_luogo);
            iscritti = (TextView) v.findViewById(R.id.iscrizione);
            voto = (TextView) v.findViewById(R.id.voto_text);
            commissione = (TextView) v.findViewById(R.id.commissione);
            cancella_iscrizione = (ImageView) v.findViewById(R.id.icon_remove);
            parziale = (LinearLayout) v.findViewById(R.id.layout_parziale);
            // Each holder built also creates a new progress dialog for the whole adapter,
            // replacing the previous one.
            progressDialog = new ProgressDialog(context);
        }
    }

    /**
     * The body is empty, so calling this leaves the list and the display unchanged.
     */
    public void filter(String query) {
    }
}
