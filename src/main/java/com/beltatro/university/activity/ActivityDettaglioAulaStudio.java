/*
 * Shows a study room passed as the "AulaStudio" parcelable extra and lets a logged-in user claim a
 * seat by scanning a QR code. onCreate fills the toolbar and texts. A room flagged aula_studio
 * shows its weekly hours and next openings. Any other room shows an HTML list of its events
 * grouped by day. onClickQR opens BarcodeCaptureActivity with request code 98. onActivityResult
 * then posts the scanned code, a persistent device token and the user's matricola to the
 * occupa_aula endpoint, and on success schedules a ReminderAulaStudio job. Results and failures
 * are reported through Popup.
 */
package com.beltatro.university.activity;

import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.AulaStudio;
import com.beltatro.university.model.EventoAulaStudio;
import com.beltatro.university.model.UtenteLoggato;
import com.beltatro.university.qrCode.BarcodeCaptureActivity;
import com.beltatro.university.synchronization.ReminderAulaStudio;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDettaglioAulaStudio extends AppCompatActivity{

    private Toolbar myToolbar;
    private TextView orario_settimanale;
    private TextView titolo_orario_settimanale;
    private TextView prossime_aperture,descrizione;
    private TextView titolo_prossime_aperture,sede;
    AulaStudio aulaStudio;
    RequestQueue queue;
    private UtenteLoggato ul;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dettaglio_aula_studio);

        // The logged-in user is read once here. Both onClickQR and the booking request use this
        // copy.
        ul = Common.utenteLoggato;

        myToolbar = findViewById(R.id.toolbar);
        TextView titolo_aula = (TextView) myToolbar.findViewById(R.id.product_details_title);

        // The room extra must be present, because every line below dereferences it.
        aulaStudio = getIntent().getParcelableExtra("AulaStudio");

        sede = findViewById(R.id.sede);
        descrizione = findViewById(R.id.descrizione);
        orario_settimanale = findViewById(R.id.orario_settimanale);
        titolo_orario_settimanale = findViewById(R.id.titolo_orario_settimanale);
        titolo_prossime_aperture = findViewById(R.id.titolo_prossime_aperture);
        prossime_aperture = findViewById(R.id.prossime_aperture);

        titolo_aula.setText(aulaStudio.getName());
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setHomeActionContentDescription("Back");

        sede.setText(aulaStudio.getSede());
        // A description that is null or the literal text "null" hides the view instead of showing
        // it.
        if (aulaStudio.getDescrizione() != null && !aulaStudio.getDescrizione().equals("null")){
            descrizione.setText(aulaStudio.getDescrizione());
        } else {
            descrizione.setVisibility(View.GONE);
        }

        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.main_darker));

        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The aula_studio flag picks between fixed opening hours and the per-event listing below.
        if (aulaStudio.aula_studio) {

            titolo_prossime_aperture.setVisibility(View.VISIBLE);
            prossime_aperture.setVisibility(View.VISIBLE);
            prossime_aperture.setText(aulaStudio.getProssime_aperture());
            titolo_orario_settimanale.setText("Orario Settimanale");
            orario_settimanale.setText(aulaStudio.getOrario_settimanale());
        } else {

            // Groups the events by calendar day. A day heading is only emitted when the formatted
            // date changes, so events must already be in date order for one heading per day. An
            // event whose day could not be read has no heading of its own.
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            String giorno = "";
            String settimanale = "";

            for (EventoAulaStudio ev : aulaStudio.getEventi()) {
                // An event without a day reuses the current heading value, so it never opens a new
                // heading.
                String datastring = ev.getGiorno() != null ? df.format(ev.getGiorno()) : giorno;

                if (!datastring.equals(giorno)) {
                    // As an example, two events on the same day give one h2 heading followed by
                    // two paragraphs. A third event on a new day adds a second heading.
                    settimanale += "<h2>" + datastring + "</h2><br>";
                    giorno = datastring;
                }

                // Each event becomes a bold "start-end" range followed by its name.
                settimanale += "<p><b>" + ev.getOra_inizio() + "-" + ev.getOra_fine() + "</b> " + ev.getNome() + "<p><br>";
            }
            titolo_orario_settimanale.setText("Prossimi Eventi");
            // From API 24, the flag-taking fromHtml overload is used. Older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                orario_settimanale.setText(Html.fromHtml(settimanale, Html.FROM_HTML_MODE_LEGACY | Html.FROM_HTML_MODE_COMPACT));
            } else {
                orario_settimanale.setText(Html.fromHtml(settimanale));
            }
        }

    }

    public void onClickQR(View v){
        // As in FragmentAuleStudio, only a logged-in user may claim a seat.
        if(ul == null) {
            Popup(getString(R.string.devi_essere_loggato_es), false);
            return;
        }
        Intent intent = new Intent(this, BarcodeCaptureActivity.class);
        intent.putExtra("AutoFocus",true);
        intent.putExtra("UseFlash",false);

        // Request code 98 is the value onActivityResult checks before handling the scan.
        startActivityForResult(intent,98);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A new request queue is created on each result delivered to this activity, whatever its
        // request code.
        queue = Volley.newRequestQueue(this);

        if (requestCode == 98) {
            // The code is compared with CommonStatusCodes.SUCCESS. Any other result ends silently,
            // with no popup.
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");

                    // Posts the device token (as FragmentAuleStudio), the logged-in user's
                    // matricola and the scanned code to the service's occupa_aula endpoint.
                    String url_qr = getResources().getString(R.string.url_aule_studio)+"occupa_aula";
                    SharedPreferences prefs = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
                    // The stored "ID_unico" is reused when present. Otherwise a random UUID is
                    // made and saved, so later bookings send the same token.
                    final String token = prefs.getString("ID_unico", UUID.randomUUID().toString());
                    prefs.edit().putString("ID_unico", token).apply();
                    Map<String,String> MapPrenotazione = new HashMap<>();
                    MapPrenotazione.put("Token",token);
                    // ul is not null here, because onClickQR returns before launching the scanner
                    // when no user is logged in.
                    MapPrenotazione.put("Matricola",ul.getMatricola());
                    MapPrenotazione.put("Codice",barcode.displayValue);

                    JSONObject prenotazione = new JSONObject(MapPrenotazione);

                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url_qr, prenotazione, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(VolleyLog.TAG, "Barcode read: " + response.toString());
                            try {
                                // The server's error_code is compared as the string "0". A missing
                                // field throws JSONException and falls into the generic error
                                // popup below.
                                if (response.getString("error_code").equals("0")) {

                                    JobScheduler jobScheduler = (JobScheduler) getApplicationContext().getSystemService(JOB_SCHEDULER_SERVICE);
                                    ComponentName componentName = new ComponentName(ActivityDettaglioAulaStudio.this.getApplication(), ReminderAulaStudio.class);
                                    PersistableBundle extras = new PersistableBundle();
                                    extras.putString("matricola",ul.getMatricola());
                                    extras.putString("Token",token);
                                    // minuti_notifica is in minutes and is converted to
                                    // milliseconds as a long. For example, 15 gives 900,000 ms,
                                    // and the long keeps large values from overflowing an int.
                                    int minuti = response.getInt("minuti_notifica");
                                    extras.putInt("minuti",minuti);

                                    // Same job id and extras as FragmentAuleStudio, so the release
                                    // cancels it; it runs after the server's minuti_notifica.
                                    jobScheduler.schedule(new JobInfo.Builder(10000, componentName).setMinimumLatency(minuti * 60_000L).setExtras(extras).build());
                                    // The popup shows the server's own message, with the success
                                    // image.
                                    Popup(response.getString("message"), true);

                                } else {
                                    Popup(response.getString("message"),false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Popup("Errore nel servizio",false);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network or HTTP failures never reach onResponse, and they get this
                            // generic message.
                            Popup("Errore nel servizio",false);
                        }
                    });

                    // The request runs asynchronously. The log line below is written before any
                    // response arrives.
                    queue.add(jsonObjectRequest);
                    Log.d(VolleyLog.TAG, "Barcode read: " + barcode.displayValue);
                } else
                    Log.d(VolleyLog.TAG, "No barcode captured, intent data is null");
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a one-button custom dialog with the given text. A true check swaps in the ok image,
     * and false keeps the layout's default image. check is unboxed, so it must not be null.
     */
    public void Popup(String s,Boolean check){
        // Volley responses can arrive after the user has left, and showing a Dialog on a finishing
        // or destroyed activity would fail.
        if (isFinishing() || isDestroyed())
            return;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);

        TextView text = (TextView) dialog.findViewById(R.id.textView_name);
        text.setText(s);

        ImageView image = (ImageView) dialog.findViewById(R.id.imageView1);
        if(check)
            image.setImageResource(R.drawable.ok);

        // The whole relative layout acts as the close button.
        RelativeLayout button = (RelativeLayout) dialog.findViewById(R.id.rel_layout);
        // if button is clicked, close the custom dialog
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
