/*
 * Shows only the front image of the user's badge. It asks the badge service for the badges of the
 * user's codice fiscale, filtered with staStuCod=A, and takes the first entry with both flags at
 * 0. It then downloads that blob's front image into the foto view and saves it through Store. Both
 * requests authenticate with Basic and the shared Common.credenziali, and no token refresh is
 * attempted, so failures are logged and the dialog is hidden.
 */
package com.beltatro.university.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.UtenteLoggato;
import com.beltatro.university.store.Store;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityShowBadgeFoto extends AppCompatActivity {

    /**
     * Null until CheckBadge finds a valid entry; the reply handler checks it to decide who hides
     * the progress dialog.
     */
    Integer blob_id;
    UtenteLoggato ul;
    ImageView foto;
    RequestQueue queue;
    Bitmap foto_utente;
    ProgressDialog progressDialog;
    private boolean tried_refresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_badge_foto);

        // Uses the user held in memory first and falls back to the copy saved by Store.
        ul = Common.utenteLoggato;
        if(ul ==null){
            ul = Store.loadUtente(this);
        }
        // logout() sets Common.credenziali to null, so the activity is closed here
        // before CheckBadge below can run.
        if(ul.token==null && ul.matID==null){
            logout();
            finish();
            return;
        }

        queue = Volley.newRequestQueue(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.attendere));
        foto_utente = Store.loadFoto(this);

        foto = findViewById(R.id.foto_badge);

        // The codice fiscale of the loaded user drives the only lookup this screen makes.
        CheckBadge(ul.getCodiceFiscale());

    }


    @Override
    protected void onDestroy() {
        if(progressDialog!=null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Downloads the front image of the given badge blob, scaled to the foto view's current size;
     * with both sizes at 0 before layout, Volley decodes the image at full size.
     */
    public void LoadBadge(int blob_id){

        progressDialog.show();

        Log.d(VolleyLog.TAG,"blob_id: "+blob_id);

        String auth = "Basic " + Common.credenziali;
        String url = getResources().getString(R.string.esse3_url)+"/badge-service-v1/badges/blobs/"+blob_id+"/front";

        ImageRequest ir = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // The loaded image is displayed, stored through Store, and only then is the dialog
                // hidden.
                AggiornaImmagine(response);
                progressDialog.hide();
            }
        }, foto.getWidth(), foto.getHeight(), null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(tried_refresh==false) {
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

        // Caching is on, so Volley may answer a repeated request from its cache instead of the
        // server.
        ir.setShouldCache(true);
        queue.add(ir);

    }

    /**
     * Sets the image before storing it, so a failure inside Store.storeFoto still leaves it
     * displayed.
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
     * Carries out the same clean-up steps as the logout of ActivityShowBadge: shared state, stored
     * user, WebView cache, cookies and guest-mode preferences.
     */
    public void logout(){
        Log.d(VolleyLog.TAG,"Logut badge");
        Common.userId = null;
        Common.matricola = null;

        Common.utenteLoggato = null;
        Store.storeUtente(null,ActivityShowBadgeFoto.this);

        Common.credenziali = null;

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
     * Looks up the user's badges and loads the image of the first entry that is neither cancelled
     * nor returned; later entries are ignored.
     */
    public void CheckBadge(String codice_fiscale){

        progressDialog.show();

        String auth = "Basic " + Common.credenziali;

        // For a codice fiscale X the query becomes "badges?codFis=X&staStuCod=A".
        String url = getResources().getString(R.string.esse3_url)+"/badge-service-v1/badges?codFis="+codice_fiscale+"&staStuCod=A";

        JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, url,null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(VolleyLog.TAG,"Funziona "+response.length());
                        int size = response.length();
                        for (int i=0; i<size;i++){
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                // annFlg: cancelled, restFlg: returned
                                if(obj.getInt("annFlg")==0 && obj.getInt("restFlg")==0){
                                    String data_ins = obj.getString("dataIni");
                                    if(data_ins.contains(" ")){
                                        data_ins = data_ins.substring(0,data_ins.indexOf(" "));
                                        System.out.println(data_ins);
                                    }
                                    // The trimmed start date is kept only in memory; this screen
                                    // does not save the user.
                                    ul.data_immatricolazione = data_ins;
                                    ActivityShowBadgeFoto.this.blob_id = obj.getInt("badgeBlbId");
                                    LoadBadge(blob_id);
                                    break;
                                }
                            }
                            catch (Exception e){
                                progressDialog.hide();
                                Log.d(VolleyLog.TAG, "Exception:"+e.toString());
                            }
                        }
                        // When a badge was found, the dialog stays up until LoadBadge's callback
                        // hides it; otherwise it is hidden here.
                        if(ActivityShowBadgeFoto.this.blob_id==null) {
                            progressDialog.hide();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError response) {
                Log.d(VolleyLog.TAG, "Exception:"+response.toString());
                if(tried_refresh==false) {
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

        req.setShouldCache(true);
        // Each attempt gets a 60000 ms (60 s) timeout, with Volley's default retry count and
        // backoff.
        req.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(req);

    }

}
