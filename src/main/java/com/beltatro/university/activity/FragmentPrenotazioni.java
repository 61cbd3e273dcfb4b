/*
 * Downloads the user's room bookings and the available offices and rooms from a booking web
 * service and lists the bookings in a RecyclerView. DownloadData POSTs the student number and
 * group with Basic authentication, then parses "prenotazioni" into Entries and "spazi" into Office
 * objects that each hold Room lists. It binds a fresh adapter, records the download time in Common
 * and saves the entries through Store. The floating button opens ActivityEasyRoomAule with
 * whatever offices have been loaded so far, and the menu's update item repeats the download. One
 * RequestQueue is created lazily, reused, and stopped in onDestroy.
 */
package com.beltatro.university.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.beltatro.university.Adapter.MyEntriesRecyclerViewAdapter;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Entries;
import com.beltatro.university.model.Office;
import com.beltatro.university.model.Room;
import com.beltatro.university.model.UtenteLoggato;
import com.beltatro.university.store.Store;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPrenotazioni  extends Fragment  {

    public RecyclerView mRecyclerView; // Layout's RecyclerView
    /**
     * Both lists are created in onCreateView and refilled in place by each successful response.
     */
    public ArrayList<Entries> entries;
    public ArrayList<Office> offices;
    public MyEntriesRecyclerViewAdapter MyAdapter;
    private UtenteLoggato ul;
    private ProgressDialog progressDialog;
    /**
     * Created on the first download and reused afterwards; onDestroy stops it and sets it to null.
     */
    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_prenotazioni, container, false);

        ((ActivityHome)getActivity()).ChangeTitleToolbar(getString(R.string.prenotazioni));

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);

        FloatingActionButton myButton = (FloatingActionButton) view.findViewById(R.id.add_prenotazione);
        myButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                Intent intent = new Intent(getActivity(), ActivityEasyRoomAule.class);
                // Passes the offices as they are when tapped, which is an empty list if no
                // response has arrived yet.
                intent.putParcelableArrayListExtra("Sedi", offices );
                startActivity(intent);

            }
        });

        entries = new ArrayList<>();
        offices = new ArrayList<>();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);

        // Unlike the easy-lesson fragment, this one has no Store fallback; DownloadData
        // dereferences ul directly.
        ul = Common.utenteLoggato;

        setHasOptionsMenu(true);

        // must use the LayoutManager otherwise nothing will show up on the RV
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        // assign the layout manager
        mRecyclerView.setLayoutManager(layoutManager);

        // The download runs each time the view is created.
        DownloadData();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Each show call creates a new dialog and replaces the reference, and a hide call dismisses
     * only the latest one. Cancelable lets the user close it with back.
     */
    public void showProgressDialog(boolean show) {
        if(show){
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.attendere));
            progressDialog.setCancelable(true);
        }else{
            if(progressDialog!=null)
                progressDialog.dismiss();
        }
    }








    public void DownloadData() {

        JSONObject jsonObject = new JSONObject();
        final String url = getString(R.string.url_booking) + "/aule/Demo/ws_app_prenotazioni_spazi.php";

        showProgressDialog(true);
        // Preferences file named after the package. A missing or empty "Matricola" value falls
        // back to the user object's matricola.
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        String m = prefs.getString("Matricola", "");

        if(m.equals("")){
            m = ul.getMatricola();
        }

        try {
            jsonObject.put("matricola", m);
            jsonObject.put("gruppo", ul.getActive_directory());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Serialized once here. The request below is built with a null JSON body, so getBody must
        // supply these bytes.
        final String requestBody = jsonObject.toString();
        final String token = "<USERNAME>:<PASSWORD>";
        // NO_WRAP keeps the Base64 output on a single line, as a header value needs.
        final String basicAuth = "Basic " + Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);

        Log.d("VOLLEY", url);

        JsonObjectRequest jsobjectrequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // If the fragment has been detached, only the dialog is dismissed.
                if (getContext() == null) {
                    showProgressDialog(false);
                    return;
                }
                try {
                    // Both arrays are required; if either is missing, the JSONException path runs
                    // before the lists are cleared, so the previous data stays.
                    JSONArray jsonpren = response.getJSONArray("prenotazioni");
                    JSONArray jsonsede = response.getJSONArray("spazi");

                    // The lists are emptied when a response arrives, so the screen data reflects
                    // only the latest response.
                    offices.clear();
                    entries.clear();

                    for(int i=0 ; i<jsonpren.length(); i++)
                        entries.add(new Entries(jsonpren.getJSONObject(i)));

                    // Each office needs "area_name" and an "aule" array whose items carry
                    // "room_id" and "room_name"; a failure partway leaves the lists partly filled.
                    for(int i=0 ; i<jsonsede.length(); i++) {
                        JSONObject obj = jsonsede.getJSONObject(i);
                        Office office = new Office();
                        office.setName(obj.getString("area_name"));
                        ArrayList<Room> rooms= new ArrayList<>();
                        JSONArray jsonaule = obj.getJSONArray("aule");

                        for(int j=0; j<jsonaule.length(); j++){
                            JSONObject oa = jsonaule.getJSONObject(j);
                            Room a = new Room();
                            a.setId(oa.getInt("room_id"));
                            a.setName(oa.getString("room_name"));
                            rooms.add(a);
                        }

                        office.setRooms(rooms);
                        offices.add(office);
                    }

                    // A new adapter is bound on every response.
                    MyAdapter = new MyEntriesRecyclerViewAdapter(getContext(), entries);
                    mRecyclerView.setAdapter(MyAdapter);

                    //Salvo il timestamp locale dell'ultimo download

                    Common.timestamp_entries = System.currentTimeMillis();

                    //confronto gli entries salvati con quelli nuovi
                    CompareEntries(Store.loadEntries(getContext()), entries);

                    Store.storeEntries(entries, getContext());

                    showProgressDialog(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Refreshes only if an adapter from an earlier response exists.
                    if (mRecyclerView.getAdapter() != null)
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    showProgressDialog(false);
                }


                Log.i("Response", String.valueOf(response));

                Log.i("Response", String.valueOf(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only the dialog is dismissed; the lists and the adapter keep their
                // previous contents.
                showProgressDialog(false);
                VolleyLog.e("Error: ", error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", basicAuth);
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

        // A 100 s initial timeout with one retry; with multiplier 1.0 the retry's timeout doubles
        // to 200 s, so a request can take about 300 s in total.
        jsobjectrequest.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1.0f));
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(jsobjectrequest);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatchers, so pending responses are not delivered after
        // destruction.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        /** Instantiating the Options menu from xml */
        getActivity().getMenuInflater().inflate(R.menu.menu_calendario, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_update:

                // The refresh action repeats the full download, including a new progress dialog.
                reloadData();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void reloadData() {
        DownloadData();
    }

    public void CompareEntries(ArrayList<Entries> entries_old, ArrayList<Entries> entries_new){


    }

}
