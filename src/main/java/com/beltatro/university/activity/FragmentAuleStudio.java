/*
 * Lets a user claim and release a seat in a study room by scanning a QR code, and opens the list
 * of rooms. On creation, it asks the service which room this device already occupies, identified
 * by a persisted random token plus the matricola when logged in. If a room comes back, ChangeView
 * switches the top card to release mode. A scan runs BarcodeCaptureActivity with request code 98,
 * and onActivityResult posts the scanned code to occupa_aula. When that succeeds, a
 * ReminderAulaStudio job with id 10000 is scheduled, and LiberaAula cancels it after libera_aula
 * succeeds. ChangeView and AulaLiberata swap the top card's click action between scanning and
 * releasing, and the options menu switches between login and logout.
 */
package com.beltatro.university.activity;

import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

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
import com.beltatro.university.model.UtenteLoggato;
import com.beltatro.university.qrCode.BarcodeCaptureActivity;
import com.beltatro.university.store.Store;
import com.beltatro.university.synchronization.ReminderAulaStudio;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAuleStudio extends Fragment {
    UtenteLoggato ul;
    /**
     * Room from the latest aula_occupata or occupa_aula response; LiberaAula reads its id, and the
     * release action only becomes reachable through ChangeView after this field is set.
     */
    AulaStudio aula_occupata;
    Button occupa_libera;
    /**
     * One queue is created per view creation and shared by every request this fragment sends.
     */
    RequestQueue queue;
    TextView nome, sede, orario_settimanale, text_down, text_up, text_occupata_up;
    CardView card_view_top, card_view_bottom;
    ImageView image_up;
    /**
     * Device token sent as Token on every request and passed on to the reminder job.
     */
    String id_unico;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        queue = Volley.newRequestQueue(getActivity());
        View view = inflater.inflate(R.layout.fragment_aula_studio, container, false);
        super.onCreate(savedInstanceState);
        ul = Common.utenteLoggato;
        String url = getActivity().getResources().getString(R.string.url_aule_studio)+"aula_occupata";
        Map<String, String> params = new HashMap();
        card_view_top = (CardView) view.findViewById(R.id.card_view_top);
        card_view_bottom = (CardView) view.findViewById(R.id.card_view_bottom);
        SharedPreferences sharedpreferences;
        sharedpreferences  = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        // A fresh UUID is generated on every call but used only when no token is stored; writing
        // it back makes the first generated value permanent, so later launches send the same
        // token.
        id_unico = sharedpreferences.getString("ID_unico", UUID.randomUUID().toString());
        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.putString("ID_unico", id_unico);
        edit.apply();
        params.put("Token",id_unico);
        // Guests send no Matricola, so the service sees only the device token.
        if(Common.utenteLoggato != null)
            params.put("Matricola",Common.utenteLoggato.getMatricola());
        JSONObject parameters = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, parameters, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(VolleyLog.TAG, "Barcode read: " + response.toString());
                try {
                    // A missing or malformed aula object throws JSONException, which leaves the
                    // default claim-mode view in place.
                    aula_occupata= new AulaStudio(response.getJSONObject("aula"));
                    ChangeView(aula_occupata);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        queue.add(jsonObjectRequest);

        text_up = (TextView) view.findViewById(R.id.text_up);
        text_up.setText(getText(R.string.occupa_aula));
        text_down = (TextView) view.findViewById(R.id.text_down_2);
        text_down.setText(getText(R.string.cerca_aula));
        text_occupata_up = (TextView) view.findViewById(R.id.sei_registrato);
        ((ActivityHome)getActivity()).getSupportActionBar().setTitle(R.string.dove_studiare);
        setHasOptionsMenu(true);

        // The status response is delivered on the main thread after this method returns, so
        // ChangeView's listener always replaces this scan listener rather than being overwritten
        // by it.
        card_view_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickQRCode();
            }
        });
        image_up = (ImageView) view.findViewById(R.id.image_up);
        card_view_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenLista();
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Only code 98, the scan started by onClickQRCode, is handled here; other codes go to
        // super, and a result code other than SUCCESS is ignored.
        if (requestCode == 98) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (resultData != null) {
                    Barcode barcode = resultData.getParcelableExtra("Barcode");
                    String url = getActivity().getResources().getString(R.string.url_aule_studio)+"occupa_aula";
                    final Context app = getActivity().getApplicationContext();
                    Map<String, String> params = new HashMap();
                    params.put("Token",id_unico);
                    if(Common.utenteLoggato != null)
                        params.put("Matricola",Common.utenteLoggato.getMatricola());
                    // The scanned text is sent as Codice, together with the same Token and
                    // Matricola as the status request.
                    params.put("Codice",barcode.displayValue);
                    JSONObject parameters = new JSONObject(params);
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, parameters, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(VolleyLog.TAG, "Barcode read: " + response.toString());
                            try {
                                aula_occupata= new AulaStudio(response.getJSONObject("aula"));
                                // aula and minuti_notifica are read before error_code is checked,
                                // so a response that lacks either one ends in the JSONException
                                // branch, even when the service reports its own error.
                                int minuti_notifica = response.getInt("minuti_notifica");
                                // error_code is compared as the string "0"; any other value shows
                                // the service's message without the success icon.
                                if(response.getString("error_code").equals("0")) {
                                    Popup(response.getString("message"), true);
                                    ChangeView(aula_occupata);
                                    JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                                    ComponentName thisComponent = new ComponentName(app, ReminderAulaStudio.class);
                                    PersistableBundle bundle = new PersistableBundle();
                                    bundle.putString("Token", id_unico);
                                    if(Common.utenteLoggato != null)
                                        bundle.putString("matricola", Common.utenteLoggato.getMatricola());
                                    bundle.putInt("minuti", minuti_notifica);
                                    JobInfo job;
                                    // The fixed id 10000 means a new schedule replaces any pending
                                    // reminder, and LiberaAula can cancel it by the same id. The
                                    // job runs no sooner than minuti_notifica minutes from now and
                                    // gets Token, matricola when logged in, and minuti in its extras.
                                    job = new JobInfo.Builder(10000, thisComponent).setMinimumLatency(minuti_notifica * 60_000L).setExtras(bundle).build();
                                    scheduler.schedule(job);
                                }else Popup(response.getString("message"),false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Popup("Errore nel servizio",false);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Popup("Errore nel servizio",false);
                        }
                    });
                    queue.add(jsonObjectRequest);
                    Log.d(VolleyLog.TAG, "Barcode read: " + barcode.displayValue);
                }
                else Log.d(VolleyLog.TAG, "No barcode captured, intent data is null");
            }
        } else super.onActivityResult(requestCode, resultCode, resultData);
    }
    /**
     * Guests get a message dialog instead of the scanner; the request code 98 must match the one
     * checked in onActivityResult.
     */
    public void onClickQRCode(){
        if(Common.utenteLoggato == null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.devi_essere_loggato_es);
            builder.show();
        }else {
            Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
            intent.putExtra("AutoFocus", true);
            intent.putExtra("UseFlash", false);
            startActivityForResult(intent, 98);
        }
    }
    /**
     * Puts the top card in release mode: new label, icon and room description, and a click now
     * calls LiberaAula instead of scanning.
     */
    private void ChangeView(AulaStudio aula){
        if (getActivity() == null)
            return;
        text_up.setText(getText(R.string.libera_posto));
        text_occupata_up.setVisibility(View.VISIBLE);
        image_up.setImageResource(R.drawable.libera_aula);
        text_occupata_up.setText("Stai occupando un posto in Aula \""+aula.getName()+"\" della sede di "+aula.getSede());
        card_view_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              LiberaAula();
            }
        });
    }

    /**
     * Reverses ChangeView: restores the claim label and QR icon, hides the room text, and makes
     * the click start a scan again.
     */
    private void AulaLiberata(){
        if (getActivity() == null)
            return;
        text_up.setText(getText(R.string.occupa_aula));
        text_occupata_up.setVisibility(View.GONE);
        image_up.setImageResource(R.drawable.insert_qr_code);
        card_view_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickQRCode();
            }
        });
    }
    /**
     * Sends the room id of aula_occupata as IdAula, so it needs a room set by an earlier response.
     * On error_code "0", it restores claim mode and cancels reminder job 10000; otherwise it shows
     * the service's message.
     */
    public void LiberaAula() {
        String url = getActivity().getResources().getString(R.string.url_aule_studio) + "libera_aula";
        final Context app = getActivity().getApplicationContext();
        Map<String, String> params = new HashMap();
        params.put("Token", id_unico);
        if (Common.utenteLoggato != null)
            params.put("Matricola", Common.utenteLoggato.getMatricola());
        params.put("IdAula", String.valueOf(aula_occupata.getId()));
        JSONObject parameters = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, parameters, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("error_code").equals("0")) {
                        Log.d(VolleyLog.TAG, "Barcode read: " + response.toString());
                        AulaLiberata();
                        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                        scheduler.cancel(10000);
                    } else Popup(response.getString("message"), false);
                }catch (JSONException e){
                    e.printStackTrace();
                    Popup("Errore nel servizio",false);
                 }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Popup("Errore nel servizio",false);
            }
        });
        queue.add(jsonObjectRequest);
    }

    public void OpenLista(){
        Intent intent = new Intent(getActivity(), ActivityListaAuleStudio.class);
        startActivity(intent);
    }

    /**
     * With icon true, the dialog shows the ok drawable; with false, it keeps the layout's own
     * image. Tapping anywhere on the layout closes it.
     */
    public void Popup(String message, Boolean icon){
        if (getActivity() == null)
            return;
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.custom_dialog);

        TextView text = (TextView) dialog.findViewById(R.id.textView_name);
        text.setText(message);

        ImageView image = (ImageView) dialog.findViewById(R.id.imageView1);
        if(icon)
            image.setImageResource(R.drawable.ok);
        RelativeLayout rel_layout = (RelativeLayout) dialog.findViewById(R.id.rel_layout);
        rel_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Exactly one of login and logout is visible, chosen by whether Common.utenteLoggato is set.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_login, menu);
        if(Common.utenteLoggato!=null){
            menu.findItem(R.id.action_login).setVisible(false);
            menu.findItem(R.id.action_logout).setVisible(true);
        }else {
            menu.findItem(R.id.action_login).setVisible(true);
            menu.findItem(R.id.action_logout).setVisible(false);

        }
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_login:
                doLogin();
                return true;
            case R.id.action_logout:
                Logout();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Starts ActivityLoginAll in Studente mode from the host activity with request code 101, so
     * the result goes to the activity and not to this fragment. It sets Common.openAulaStudio and
     * clears the other two open flags. It always returns null.
     */
    public Bundle doLogin(){
        Intent intent = new Intent(getActivity(), ActivityLoginAll.class);
        intent.putExtra("Modalita","Studente");
        getActivity().startActivityForResult(intent,101);
        Common.openLibretto=false;
        Common.openRilevazione=false;
        Common.openAulaStudio=true;
        return null;
    }
    /**
     * Clears the in-memory user fields in Common and the stored user, wipes the WebView cache and
     * all cookies, and resets the saved preferences to guest mode. It then invalidates the menu so
     * onCreateOptionsMenu shows login again.
     */
    public void Logout(){
        Common.userId=null;
        Common.matricola=null;
        Common.utenteLoggato=null;
        Store.storeUtente(null,getActivity());
        Common.credenziali=null;
        // This WebView is created only to call clearCache(true), which clears the cache the app's
        // WebViews share.
        final WebView webView = new WebView(getActivity());
        webView.clearCache(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
            }
        });
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.putString("Modalita","Ospite");
        edit.remove("Credenziali");
        edit.remove("UserId");
        // MatricolaBadge is set to an empty string rather than removed, unlike Credenziali and
        // UserId.
        edit.putString("MatricolaBadge", "");
        edit.apply();
        getActivity().invalidateOptionsMenu();
    }


}
