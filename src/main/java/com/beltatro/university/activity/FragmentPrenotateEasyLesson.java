/*
 * Shows the list of EasyLessonSlot items passed in the fragment arguments and handles the cancel
 * requests that MyEasyLessonViewAdapter sends back through GestisciPrenotazioniListener.
 * AnnullaEntries shows a progress dialog and POSTs the selected entry ids to the easy-lesson
 * "cancella_prenotazioni" endpoint, asking the server to treat the POST as DELETE. On success it
 * shows a feedback popup and asks the host ActivityPrenotateEasyLesson to refresh its bookings
 * through AggiornaPrenotate. The arguments "slot", "a_slot" and "EasylessonPreavvisoCancellazione"
 * are read once in onCreateView, and the field ul supplies the fiscal code and hashes used by
 * every cancel request.
 */
package com.beltatro.university.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.beltatro.university.Adapter.MyEasyLessonViewAdapter;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.EasyLessonSlot;
import com.beltatro.university.model.UtenteLoggato;
import com.beltatro.university.store.Store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentPrenotateEasyLesson  extends Fragment implements MyEasyLessonViewAdapter.GestisciPrenotazioniListener {

    private ArrayList<EasyLessonSlot> slot_visibili;
    /**
     * Fragment-owned copy of the latest slot list, given to the adapter as its unfiltered source;
     * Reload clears and refills this same object instead of replacing it.
     */
    private ArrayList<EasyLessonSlot> slot_visibili_unfiltered;
    private MyEasyLessonViewAdapter MyAdapter;
    private Toolbar myToolbar;
    private RecyclerView mRecyclerView;
    SearchView searchView;
    private SearchView.OnQueryTextListener queryTextListener;
    MenuItem searchMenuItem;
    private UtenteLoggato ul;
    /**
     * Read from the arguments and passed unchanged to each adapter that Reload builds.
     */
    boolean a_slot;
    String EasylessonPreavvisoCancellazione;

    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(
                R.layout.activity_lista_aule, container, false);

        ArrayList<EasyLessonSlot> slot;
        // The arguments must hold a "slot" list; if the list is null, Reload's addAll throws a
        // NullPointerException.
        slot = getArguments().getParcelableArrayList("slot");
        a_slot = getArguments().getBoolean("a_slot");
        EasylessonPreavvisoCancellazione = getArguments().getString("EasylessonPreavvisoCancellazione");

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        // Must exist before Reload runs, because Reload clears it.
        slot_visibili_unfiltered = new ArrayList<>();

        // must use the LayoutManager otherwise nothing will show up on the RV
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        // assign the layout manager
        mRecyclerView.setLayoutManager(layoutManager);

        // Falls back to the user saved by Store when the in-memory one is absent; AnnullaEntries
        // later reads ul without a null check.
        ul = Common.utenteLoggato;
        if(ul==null) {
            ul = Store.loadUtente(getActivity());
        }

        //prendo l'utente loggato da Store

        Reload(slot);

        // The shared layout has its own toolbar, which this fragment hides.
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
        return rootView;
    }

    /**
     * Rebuilds the adapter on every call rather than notifying the existing one. The caller's list
     * is what gets displayed, and the refreshed copy is passed alongside it.
     */
    public void Reload(ArrayList<EasyLessonSlot> slot) {

        slot_visibili_unfiltered.clear();
        slot_visibili_unfiltered.addAll(slot);

        MyAdapter = new MyEasyLessonViewAdapter(slot, getActivity(), false, this, slot_visibili_unfiltered, false, a_slot, EasylessonPreavvisoCancellazione);

        mRecyclerView.setAdapter(MyAdapter);

    }

    @Override
    public void PrenotaEntries(ArrayList<Integer> entries) {

    }


    /**
     * Sends one cancel request for all the given entry ids. The accompangatore flag switches both
     * the identity in the body and the auth hash in the header. For example, entries [12, 15] with
     * the flag set give {"CodiceFiscale": cf + "-ACC", "entry": [12, 15]}.
     */
    @Override
    public void AnnullaEntries(final ArrayList<Integer> entries, final boolean accompangatore) {

        //mostro la progressDialog
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.attendere));
        progressDialog.show();

        // A new RequestQueue is created on every call.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        Map<String, String> postParam = new HashMap<String, String>();

        JSONArray jsonArray = new JSONArray(entries);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CodiceFiscale", ul.getCodiceFiscale());
            // Same key as the line above, so for an accompanying person the suffixed value
            // replaces the plain one.
            if(accompangatore)
                jsonObject.put("CodiceFiscale", ul.getCodiceFiscale()+"-ACC");

            jsonObject.put("entry", jsonArray);
        } catch (Exception e) {

        }

        Log.d(VolleyLog.TAG, "Volley Body " + jsonObject.toString());

        // The endpoint name is appended directly to the resource string, with no separator added.
        String url = getResources().getString(R.string.url_easy_lesson) + "cancella_prenotazioni";

        // POST con override del metodo in DELETE (vedi header)
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        //nascondo la progrssdialog
                        progressDialog.hide();
                        // The progress dialog is hidden first, and UI work stops if the fragment
                        // has since been detached from its activity.
                        if (getActivity() == null)
                            return;

                        Log.d(VolleyLog.TAG, "Volley lista insegnamenti: " + response.toString());
                        // The flags (true, true) select the "Operazione effettuata" title, and
                        // that branch replaces this text with a fixed cancellation message.
                        PopupFeedback("Cancellazione riuscita", true, true);
                        // Passes control to the host activity to reload the bookings.
                        CancellazioneRiuscita(entries);
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //nascondo la progrssdialog
                        progressDialog.hide();
                        if (getActivity() == null)
                            return;
                        Log.d(VolleyLog.TAG, "Volley lista insegnamenti: " + error.toString());
                        Log.d(VolleyLog.TAG, "Volley lista insegnamenti: " + error.toString());
                        // The flags (false, false) select the "Prenotazione non consentita" title
                        // in red, with this string as the body.
                        PopupFeedback("Cancellazione non riuscita", false, false);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                params.put("Accept", "application/json");
                // The request travels as POST, and this header asks the server to handle it as
                // DELETE.
                params.put("X-HTTP-Method-Override", "DELETE");

                //per il log in
                params.put("Authorizations", ul.getHash());
                //per l'accompagnatore uso il suo hash
                if(accompangatore)
                    params.put("Authorizations", ul.getHashAccompagnatore());
                return params;
            }

        };

        // Add the request to the RequestQueue.
        queue.add(jsObjRequest);
    }

    /**
     * Casts the host activity, so the fragment must be attached to ActivityPrenotateEasyLesson or
     * a ClassCastException follows.
     */
    public void CancellazioneRiuscita( ArrayList<Integer> entries){

        ((ActivityPrenotateEasyLesson)getActivity()).AggiornaPrenotate();
    }

    /**
     * Shows a modal card whose title comes from the two flags: (true, true) "Operazione
     * effettuata" with a fixed body; (true, false) "Prenotazione effettuata" in green; (false,
     * true) "Operazione non effettuata"; and (false, false) "Prenotazione non consentita" in red.
     * In every other case the feedback string is rendered as HTML.
     */
    public void PopupFeedback(String feedback, final boolean aggiornaPrenotate, boolean operation ) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.feedback_el);

        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);


        //setto la dimensione del dialog
        dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.90),
                LinearLayout.LayoutParams.WRAP_CONTENT);

        final TextView tv = (TextView) dialog.findViewById(R.id.textView_name);

        // The two-argument fromHtml exists only from API 24, so older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv.setText(Html.fromHtml(feedback, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tv.setText(Html.fromHtml(feedback));
        }

        TextView textView_title = (TextView) dialog.findViewById(R.id.textView_title);

        if (aggiornaPrenotate) {
            if(operation) {
                textView_title.setText("Operazione effettuata");
                tv.setText("L'operazione che hai appena effettuato è stata completata e la prenotazione del tuo posto in aula a lezione è stata annullata");
            }else{
                textView_title.setText("Prenotazione effettuata\n");
                textView_title.setTextColor(Color.parseColor("#228B22"));
            }
        }else{

            if(operation) {
                textView_title.setText("Operazione non effettuata");
            }else{
                textView_title.setText("Prenotazione non consentita");
                textView_title.setTextColor(Color.RED);
            }

        }

        //Azione del Layout
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.rel_layout);
        // Tapping the card closes it, and so does touching outside it, as set above.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
