/*
 * Shows the logged-in user's university badge screen. It fills name, surname and matricola from
 * the cached user, then asks the badge service for the badges tied to the user's codice fiscale
 * and loads the front image of the first entry not flagged. After that check, RefreshBadge runs a
 * chain of requests that fills in what the stored user still lacks: first the persId from the
 * login endpoint, then the registry record with birth place and dates, then the photo, saving the
 * user through Store before each next step. All requests share one Volley queue, one progress
 * dialog and the tried_refresh flag, so the first failing request triggers one token refresh, and
 * a successful refresh restarts CheckBadge and RefreshBadge.
 */
package com.beltatro.university.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.UtenteLoggato;
import com.beltatro.university.store.Store;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityShowBadge extends AppCompatActivity {

    /**
     * Id of the badge blob picked by CheckBadge; it stays null until an entry with both flags at 0
     * is found.
     */
    Integer blob_id;
    UtenteLoggato ul;
    TextView nome,cognome,matricola,data_nascita,luogo_nascita,data_rilascio,badge_non_disponibile;
    ImageView foto, back, qr;
    RequestQueue queue;
    Bitmap foto_utente;
    ProgressDialog progressDialog;
    /**
     * Set by the first failed request so that RefreshToken runs at most once per activity
     * instance; it is never reset, so failures after a refresh only hide the dialog.
     */
    private boolean tried_refresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_badge);

        // Prefers the user held in memory and falls back to the copy saved by Store.
        ul = Common.utenteLoggato;
        if(ul ==null){
            ul = Store.loadUtente(ActivityShowBadge.this);
        }
        // logout() does not finish the activity, so the screen is closed here and no request is
        // sent.
        if(ul.token==null && ul.matID==null){
            logout();
            finish();
            return;
        }
        badge_non_disponibile =(TextView)findViewById(R.id.badgeNonVisibile);
        // The queue belongs to this activity and is stopped in onDestroy.
        queue = Volley.newRequestQueue(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.attendere));
        // A photo stored earlier is shown at once, and while it is non-null RefreshBadge and
        // AggiornaUtente skip LoadFoto.
        foto_utente = Store.loadFoto(this);

        nome = findViewById(R.id.nome);
        cognome = findViewById(R.id.cognome);
        matricola = findViewById(R.id.matricola);
        data_nascita = findViewById(R.id.data_nascita);
        luogo_nascita = findViewById(R.id.luogo_nascita);
        data_rilascio = findViewById(R.id.data_rilascio);

        foto = findViewById(R.id.foto_badge);
        qr = findViewById(R.id.imageView4);
        // The QR icon is tinted white; tapping it opens ActivityQrBadge.
        qr.setColorFilter(Color.WHITE);
        back = findViewById(R.id.imageView6);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(),ActivityQrBadge.class);
                startActivity(intent);

            }
        });

        if(foto_utente!=null)
            foto.setImageBitmap(foto_utente);

        nome.setText(ul.getNome());
        cognome.setText(ul.getCognome());
        matricola.setText(ul.getMatricola());

        // Starts the request chain: CheckBadge's reply handler calls RefreshBadge, so the
        // remaining fields load only after the badge check answers.
        CheckBadge(ul.getCodiceFiscale());

    }

    @Override
    protected void onDestroy() {
        // The queue is null when onCreate returned early after logout, so it is only stopped when
        // it was created.
        if(queue!=null)
            queue.stop();
        if(progressDialog!=null)
            progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Loads the first missing piece of the profile. A missing persId leads to LoadPersID, which
     * goes on to LoadAnagrafica. A missing enrolment date leads to LoadAnagrafica. Otherwise the
     * cached values are shown and only the photo may be fetched. CheckBadge sets
     * data_immatricolazione from the badge's dataIni before calling here, so a valid badge plus a
     * known persId skips LoadAnagrafica.
     */
    public void RefreshBadge(){


        if(ul.persId==null || ul.persId.equals("")){
            LoadPersID();
        }
        else if(ul.data_immatricolazione==null || ul.data_immatricolazione.equals("")){
            LoadAnagrafica();
        }
        else {
            luogo_nascita.setText(ul.luogo_nascita);
            data_nascita.setText(ul.data_nascita);
            data_rilascio.setText(ul.data_immatricolazione);

            if(foto_utente==null)
                LoadFoto();
        }
    }

    /**
     * Fetches the logged-in account from the login endpoint; the persId in the reply's "user"
     * object goes to AggiornaPersId, which continues the chain.
     */
    public void LoadPersID(){
        progressDialog.show();
        // With a token "abc" the header is "Bearer abc"; with no token it falls back to Basic with
        // the shared credentials.
        String auth = ul.getToken() == null ? "Basic " + Common.credenziali : "Bearer " + ul.getToken();

        String url = getResources().getString(R.string.esse3_url)+"/login";
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url,null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        progressDialog.hide();
                        try {
                            // The shared matricola is emptied before parsing; a reply without
                            // "user" leaves it empty and ends the chain here.
                            Common.matricola = "";
                            Map<String, String> mapDati = new HashMap<>();
                            try {
                                if(response.has("user")) {
                                    JSONObject dati_utente = response.getJSONObject("user");
                                    AggiornaPersId(dati_utente);

                                }

                            }
                            catch (Exception e){
                                progressDialog.hide();
                            }

                        }
                        catch (Exception e){
                            progressDialog.hide();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError response) {
                progressDialog.hide();

                // Only the first failure across all requests asks for a new token; later failures
                // just close the dialog.
                if(tried_refresh==false) {
                    RefreshToken(ul);
                    tried_refresh = true;
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type","application/json");
                headers.put("Accept","application/json");
                headers.put("Authorization",auth);

                return headers;
            }
        };

        // Each attempt gets a 100000 ms (100 s) timeout, with Volley's default retry count and
        // backoff; no other request here changes the timeout.
        req.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(req);
    }

    /**
     * Fetches the person record for ul.persId, so persId must already be set; the reply goes to
     * AggiornaUtente, which fills the birth and enrolment fields.
     */
    public void LoadAnagrafica(){

        progressDialog.show();
        String auth = ul.getToken() == null ? "Basic " + Common.credenziali : "Bearer " + ul.getToken();

        String url = getResources().getString(R.string.esse3_url)+"/anagrafica-service-v2/persone/"+ul.persId;
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url,null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        AggiornaUtente(response);
                        progressDialog.hide();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError response) {
                if(tried_refresh==false) {
                    RefreshToken(ul);
                    tried_refresh = true;
                }
                progressDialog.hide();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type","application/json");
                headers.put("Accept","application/json");
                headers.put("Authorization",auth);

                return headers;
            }
        };

        queue.add(req);

    }

    /**
     * Downloads the front image of badge blob blob_id. The image is scaled to the foto view's
     * current size; when the view has not been laid out yet both sizes are 0, and Volley then
     * decodes the image at full size.
     */
    public void LoadBadge(int blob_id){

        progressDialog.show();

        String auth = ul.getToken() == null ? "Basic " + Common.credenziali : "Bearer " + ul.getToken();
        String url = getResources().getString(R.string.esse3_url)+"/badge-service-v1/badges/blobs/"+blob_id+"/front";

        ImageRequest ir = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // The badge front is placed in the same foto view and saved with Store.storeFoto,
                // so on later openings foto_utente is non-null and LoadFoto is skipped.
                AggiornaImmagine(response);
                progressDialog.hide();
            }
        }, foto.getWidth(), foto.getHeight(), null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(tried_refresh==false) {
                    RefreshToken(ul);
                    tried_refresh = true;
                }
                progressDialog.hide();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept","*/*");
                headers.put("Authorization",auth);

                return headers;
            }
        };

        // With caching off, each opening fetches the image from the server.
        ir.setShouldCache(false);
        queue.add(ir);

    }

    /**
     * Downloads the person's photo for ul.persId into the foto view through AggiornaImmagine,
     * which also saves it.
     */
    public void LoadFoto(){

        progressDialog.show();

        String auth = ul.getToken() == null ? "Basic " + Common.credenziali : "Bearer " + ul.getToken();
        String url = getResources().getString(R.string.esse3_url)+"/anagrafica-service-v2/persone/"+ul.persId+"/foto";

        ImageRequest ir = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                AggiornaImmagine(response);
                progressDialog.hide();
            }
        }, foto.getWidth(), foto.getHeight(), null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(tried_refresh==false) {
                    RefreshToken(ul);
                    tried_refresh = true;
                }
                progressDialog.hide();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept","*/*");
                headers.put("Authorization",auth);

                return headers;
            }
        };

        ir.setShouldCache(false);
        queue.add(ir);

    }

    /**
     * Stores the persId from the login reply, saves the user and continues with LoadAnagrafica. If
     * "persId" is missing, getString throws, the exception is swallowed and the chain stops.
     */
    public void AggiornaPersId(JSONObject dati_utente){
        try {
            ul.persId = dati_utente.getString("persId");
            SharedPreferences sharedPref = getSharedPreferences(getApplicationContext().getPackageName(), Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            Store.storeUtente(ul, this);
            editor.apply();
            LoadAnagrafica();
        }
        catch (Exception e){

        }
    }

    /**
     * Reads comuNascDes, dataNascita and dataIns in that order; if a key is missing, getString
     * throws, so the later fields stay unset and the user is not saved.
     */
    public  void AggiornaUtente(JSONObject dati_utente){
        try {
            ul.luogo_nascita = dati_utente.getString("comuNascDes");
            luogo_nascita.setText(ul.luogo_nascita);
            String data_nasc = dati_utente.getString("dataNascita");
            // Keeps only the part before the first space: for example, "12/05/1999 00:00:00"
            // becomes "12/05/1999"; a value without a space is kept whole.
            if(data_nasc.contains(" ")){
                data_nasc = data_nasc.substring(0,data_nasc.indexOf(" "));
                System.out.println(data_nasc);
            }
            ul.data_nascita = data_nasc;
            data_nascita.setText(ul.data_nascita);

            String data_ins = dati_utente.getString("dataIns");
            if(data_ins.contains(" ")){
                data_ins = data_ins.substring(0,data_ins.indexOf(" "));
                System.out.println(data_ins);
            }
            ul.data_immatricolazione = data_ins;
            data_rilascio.setText(ul.data_immatricolazione);

            SharedPreferences sharedPref =  getSharedPreferences(getApplicationContext().getPackageName(), Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            Store.storeUtente(ul, this);
            editor.apply();
            // The photo is requested only when none was stored, which ends the chain.
            if(foto_utente==null)
                LoadFoto();
        }
        catch (Exception e){

        }
    }

    /**
     * Asks the login_new.php service for new tokens, passing the refresh token in the query
     * string. On success it saves both tokens and reruns CheckBadge and RefreshBadge. When
     * CheckBadge's reply arrives, its handler calls RefreshBadge once more.
     */
    public void RefreshToken(UtenteLoggato ul){

        // Built before the request is queued, so the header carries the token as it was before the
        // refresh.
        String managedToken = "Bearer " + ul.getToken();

        Context context = getApplicationContext();
        // Volley Request
        String url =getString(R.string.url_aule_ateneo)+"/EasyAcademy/ServiziApp/login_new.php?refresh_token="+ul.refresh_token;
        Log.d(VolleyLog.TAG,"Refresh token request");

        JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {

                        Map<String, String> mapDati = new HashMap<>();
                        try {
                            ul.setToken(response.getString("access_token"));
                            ul.refresh_token = response.getString("refresh_token");
                            // Saves through the application context captured above rather than the
                            // activity.
                            Store.storeUtente(ul, context);
                            CheckBadge(ul.getCodiceFiscale());
                            RefreshBadge();

                        } catch (JSONException e) {
                            // A reply missing either token logs the user out and then closes
                            // the screen.
                            logout();
                            finish();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed refresh is only logged; the screen keeps whatever has loaded so
                        // far.
                        Log.d(VolleyLog.TAG, "Refresh Errore:"+error.toString());
                    }
                }){
            // Passing some request headers
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type","application/json");
                headers.put("Accept","application/json");
                headers.put("Authorization",managedToken);

                return headers;
            }

        };

        myReq.setShouldCache(false);
        queue.add(myReq);

    }

    /**
     * Shows the bitmap and then stores it, so a failure in storing still leaves it on screen.
     */
    public void AggiornaImmagine(Bitmap immagine){
        try {
            foto.setImageBitmap(immagine);
            Store.storeFoto(immagine, this);
        }
        catch (Exception e){

        }
    }

    /**
     * Clears the shared login state and the stored user, empties the WebView cache and all
     * cookies, removes the saved credentials and user id, and sets the preferences to guest mode
     * "Ospite".
     */
    public void logout(){
        Log.d(VolleyLog.TAG,"Logut badge");
        Common.userId = null;
        Common.matricola = null;

        Common.utenteLoggato = null;
        Store.storeUtente(null,ActivityShowBadge.this);

        Common.credenziali = null;

        // A throwaway WebView is created only to call clearCache(true), which clears the resource
        // cache shared by all of the app's WebViews.
        WebView webview = new WebView(this);
        webview.clearCache(true);


        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {

            }
        });

        SharedPreferences sharedPref = getSharedPreferences(getApplicationContext().getPackageName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("Modalita","Ospite");
        editor.remove("Credenziali");
        editor.remove("UserId");
        editor.putString("MatricolaBadge","");
        editor.apply();
    }

    /**
     * The "not available" label stays shown unless an entry with both flags at 0 is found. For a
     * flagged entry, no badge image is loaded. If the array is empty, the label stays shown
     * and only RefreshBadge runs.
     */
    public void CheckBadge(String codice_fiscale){

        progressDialog.show();

        String auth = ul.getToken() == null ? "Basic " + Common.credenziali : "Bearer " + ul.getToken();

        // Asks for every badge registered to the codice fiscale; the reply is a JSON array that is
        // scanned in order.
        String url = getResources().getString(R.string.esse3_url)+"/badge-service-v1/badges?codFis="+codice_fiscale;

        JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, url,null,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // Shown before the loop so that a reply with no valid entry leaves the
                        // label visible.
                        badge_non_disponibile.setVisibility(View.VISIBLE);
                        Log.d(VolleyLog.TAG,"Funziona");
                        int size = response.length();
                        for (int i=0; i<size;i++){
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                // annFlg: cancelled, restFlg: returned
                                if(obj.getInt("annFlg")!=0 || obj.getInt("restFlg")!=0){
                                    continue;
                                }
                                else{
                                    badge_non_disponibile.setVisibility(View.GONE);
                                    // Assigned through the outer instance because LoadBadge's
                                    // parameter has the same name.
                                    ActivityShowBadge.this.blob_id = obj.getInt("badgeBlbId");
                                    LoadBadge(blob_id);
                                    String data_ins = obj.getString("dataIni");
                                    if(data_ins.contains(" ")){
                                        data_ins = data_ins.substring(0,data_ins.indexOf(" "));
                                        System.out.println(data_ins);
                                    }
                                    ul.data_immatricolazione = data_ins;
                                    // Stops at the first valid entry, so only one badge image is
                                    // requested.
                                    break;
                                }
                            }
                            catch (Exception e){
                                // A malformed entry shows the label again and the loop moves on to
                                // the next entry. If dataIni fails after LoadBadge was already
                                // called, the image still loads while the label is visible.
                                progressDialog.hide();
                                Log.d(VolleyLog.TAG, "Exception:"+e.toString());
                                badge_non_disponibile.setVisibility(View.VISIBLE);
                            }
                        }
                        progressDialog.hide();
                        // Runs after every successful reply, whether or not a badge was found, so
                        // the rest of the profile loads in both cases.
                        RefreshBadge();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError response) {
                badge_non_disponibile.setVisibility(View.VISIBLE);
                Log.d(VolleyLog.TAG, "Exception:"+response.toString());
                if(tried_refresh==false) {
                    RefreshToken(ul);
                    tried_refresh = true;
                }
                progressDialog.hide();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type","application/json");
                headers.put("Accept","application/json");
                headers.put("Authorization",auth);

                return headers;
            }
        };

        req.setShouldCache(false);

        queue.add(req);

    }

}
