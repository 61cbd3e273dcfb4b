/*
 * Lists the user's bookings (Entries), showing each booking's status, date with start and end
 * time, and room with area. The remove icon opens a confirmation dialog, and confirming calls
 * AnnullaIscrizione. That method POSTs the user's number, group and entry id as JSON to the
 * booking service's delete endpoint. On a "success" result, it asks ActivityHome to reload with
 * the server message. All instances share one static Volley queue. The progress dialog is created
 * by the view holders and shown while the request runs.
 */
package com.beltatro.university.Adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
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
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.model.Entries;
import com.beltatro.university.store.Store;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class  MyEntriesRecyclerViewAdapter extends RecyclerView.Adapter<MyEntriesRecyclerViewAdapter.ViewHolder> {

    public String tag_tipo;

    private List<Entries> mDataset;
    private Context context;
    /**
     * Created lazily from the application context on the first cancellation and then reused by
     * every adapter instance.
     */
    private static RequestQueue requestQueue;
    public MyEntriesRecyclerViewAdapter(Context context, List<Entries> objects) {
        mDataset = objects;
        this.context=context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_entry, parent, false);
        return new ViewHolder(view);
    }



    // binds the data to the textView in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Entries entry = mDataset.get(position);
        SimpleDateFormat simpl = new SimpleDateFormat("HH:mm");
        SimpleDateFormat simpl2 = new SimpleDateFormat("dd/MM/yyyy");

        // The times are in seconds and Date expects milliseconds; 3600 becomes 3,600,000 ms. They
        // are formatted with the default locale and time zone.
        Date data_start = new Date(entry.start_time* 1000L);
        Date data_end = new Date(entry.end_time * 1000L);


        holder.des.setVisibility(View.GONE);
        // Any other status string is shown as received. Only the two known codes are replaced by
        // localized labels.
        holder.titolo.setText(entry.status);
        if(entry.status.equals("DA_CONFERMARE")){
            holder.titolo.setText(R.string.da_confermare);
        }
        else if(entry.status.equals("CONFERMATA")){
            holder.titolo.setText(R.string.confermata);
        }

        holder.orario.setText(simpl2.format(data_start)+ " " + simpl.format(data_start)+"-"+simpl.format(data_end));

        holder.luogo.setText(entry.room_name +" - "+ entry.area_name);

        holder.cancella_prenotazione.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setMessage(R.string.cancellazione_conferma);
                builder.setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                AnnullaIscrizione(entry);
                            }
                        });
                builder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        });
    }

    /**
     * Each ViewHolder constructor assigns this field, so the last holder created wins. It is
     * non-null by the time a row's remove icon can be clicked.
     */
    ProgressDialog progressDialog;
    public void AnnullaIscrizione(Entries entries) {
        progressDialog.setMessage(context.getResources().getString(R.string.cancellazione_in_corso)); // Setting Message
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        // Loads the stored user only when none is in memory. It is used only as a fallback when
        // the preferences have no Matricola.
        if(Common.utenteLoggato==null){
            Common.utenteLoggato = Store.loadUtente(context);
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy");
        SimpleDateFormat localTimeFormat = new SimpleDateFormat("HH:mm:ss");
        SharedPreferences preferences = context.getSharedPreferences(context.getApplicationContext().getPackageName(),Context.MODE_PRIVATE);
        // Read from the preferences file named after the package. If neither source has a value,
        // an empty string is sent.
        String telefono = preferences.getString("Matricola","");
        if(telefono.equals("") && Common.utenteLoggato!=null){
            telefono = Common.utenteLoggato.getMatricola();
        }

        try {

            // A JSONException here is only printed, and the request is still sent with whatever
            // fields were set.
            jsonObject.put("matricola",telefono );
            jsonObject.put("gruppo",Common.active_directory);
            jsonObject.put("entry_id",entries.entry_id);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String requestBody = jsonObject.toString();
        // NO_WRAP keeps the Base64 output on one line, since a line break would corrupt the
        // Authorization header.
        String base6444 = new String(Base64.encodeToString("USERNAME:PASSWORD".getBytes(), Base64.NO_WRAP));
        String auth = "Basic "
                + base6444;
        String url = context.getString(R.string.url_booking) + "/aule/Demo/ws_app_elimina_prenotazione.php";
        final String finalAuth = auth;


        // The JSON body argument is null here, so getBody below supplies the encoded requestBody
        // instead.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Both listeners dismiss the dialog first so it closes whether the call succeeds
                // or fails.
                progressDialog.dismiss();
                Log.i("Response", String.valueOf(response));
                Log.i("Response", String.valueOf(response));
                try {
                    // A reply without "message" or "result" throws, and the exception is
                    // swallowed, so no reload happens. Only the "success" result triggers a
                    // reload, and only when the adapter's context is ActivityHome.
                    String message=response.getString("message");
                    String result = response.getString("result");
                    if(result.equals("success")) {
                        if (context instanceof ActivityHome) {
                           ((ActivityHome)context).ReloadEntries(message);
                        }
                    }

                } catch (JSONException e) {

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                VolleyLog.e("Error: ", error.getMessage());
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", finalAuth);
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
        Log.d("VOLLEY",url);
        // The timeout is 100000 ms with one retry and a backoff multiplier of 1.0. A slow server
        // therefore gets at most two attempts of about 100 seconds each.
        req.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1.0f));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        requestQueue.add(req);
    }

    public void filter(String query) {

    }


    // total number of rows
    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder  {
        public TextView titolo;
        public TextView des;
        public TextView orario;
        public TextView luogo;
        public CardView card;
        public ImageView cancella_prenotazione;

        public ViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card_view);
            titolo=itemView.findViewById(R.id.titolo_text);
            des=itemView.findViewById(R.id.des_text);
            orario=itemView.findViewById(R.id.orario);
            luogo=itemView.findViewById(R.id.luogo);
            cancella_prenotazione = itemView.findViewById(R.id.icon_remove);
            progressDialog = new ProgressDialog(context);

        }


    }



}
