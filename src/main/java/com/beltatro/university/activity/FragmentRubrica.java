package com.beltatro.university.activity;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Docente;
import com.beltatro.university.store.Store;
import com.beltatro.university.synchronization.ThreadDownloadDocenti;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Fragment che mostra l'elenco dei docenti (rubrica) con ricerca per nome.
 */

public class FragmentRubrica extends Fragment {

    private RecyclerView mRecyclerView;
    private MyAdapterRubrica MyAdapter;
    private ArrayList preferite;

    private ProgressDialog progressDialog;
    private DataBroadcastReceiver dataReceiver;
    private boolean updated = false;

    private SearchView searchView = null;
    private SearchView.OnQueryTextListener queryTextListener;

    private ArrayList<Docente> show_docente;

    /**
     * Full copy of the teacher list, kept so filter() can rebuild show_docente after each query;
     * it must be refilled whenever show_docente is reloaded, or an empty query restores stale
     * data.
     */
    private ArrayList<Docente> show_docente_unfiltered;



    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataReceiver = new DataBroadcastReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a flag is required when registering a receiver for a non-system action;
            // without it registration throws.
            getActivity().registerReceiver(dataReceiver, new IntentFilter("ACTION_DATA_DOWNLOADED"), Context.RECEIVER_NOT_EXPORTED);

        }
        else
        {
            getActivity().registerReceiver(dataReceiver, new IntentFilter("ACTION_DATA_DOWNLOADED"));

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_rubrica, container, false);
        show_docente = new ArrayList<>();
        show_docente_unfiltered = new ArrayList<>();
        // Resets the shared list until a download has succeeded, so the first load shows an empty
        // list until the download fills it; a recreated view keeps the downloaded list.
        if (!updated) {
            Common.list_docenti = new ArrayList<>();
        }
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view_sedi);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getActivity().getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        final SearchManager searchManager = (SearchManager)getActivity().getSystemService(Context.SEARCH_SERVICE);

        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.requestFocus();
            searchView.setFocusable(true);
            searchView.setIconified(false);
            // Get the EditText and change its properties
            ((EditText)searchView.findViewById(R.id.search_src_text)).setHint(R.string.cerca);
            ((EditText)searchView.findViewById(R.id.search_src_text)).setTextColor(Color.WHITE);


            queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    Log.i("onQueryTextChange", newText);
                    
                    // Filtering runs on every keystroke; MyAdapter must already exist, which holds
                    // because setHasOptionsMenu is only called after the adapter is set in
                    // onActivityCreated.
                    MyAdapter.filter(newText);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    Log.i("onQueryTextSubmit", query);
                    // Submit only hides the keyboard; the list was already filtered by
                    // onQueryTextChange.
                    searchView.clearFocus();
                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);
        }
        super.onCreateOptionsMenu(menu, inflater);

    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaded but never read in this fragment; a null result becomes an empty list so later
        // contains() calls cannot throw.
        preferite = Store.loadFavortite(getContext(), "sede");
        if (preferite == null) {
            preferite = new ArrayList();

        }
        show_docente.clear();
        // Copies the shared list instead of wrapping it, so filtering removes rows from
        // show_docente without touching Common.list_docenti.
        for (Docente s : Common.list_docenti ) {
            show_docente.add(s);
        }
        show_docente_unfiltered.clear();
        show_docente_unfiltered.addAll(show_docente);
        // The index map is built only here, from the list as it is at this moment; reloads in
        // onResume or downloadFinished do not rebuild it.
        HashMap<String, Integer> mapIndex = calculateIndexesForName(show_docente);
        // The adapter keeps a reference to show_docente itself, so clearing and refilling that
        // list plus notifyDataSetChanged is enough to refresh it.
        MyAdapter = new MyAdapterRubrica(show_docente, mapIndex);
        mRecyclerView.setAdapter(MyAdapter);
        
        ((ActivityHome) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.rubrica));
        // Called last so the search menu is created only after MyAdapter exists.
        setHasOptionsMenu(true);

    }



    /**
     * Associa ogni iniziale (maiuscola) del cognome alla posizione
     * del primo docente della lista che la usa.
     */
    private HashMap<String, Integer> calculateIndexesForName(ArrayList<Docente> data) {
        // LinkedHashMap keeps the letters in list order; with a list sorted by surname this gives
        // A, B, C... each mapped to its first row.
        HashMap<String, Integer> mapIndex = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < data.size(); i++) {
            String name = data.get(i).getCognome();
            // Throws on an empty surname, because substring(0, 1) needs at least one character.
            String index = name.substring(0, 1);
            index = index.toUpperCase();

            // Only the first row per letter is stored: for surnames Bianchi, Bruni, Conti the map
            // is B=0, C=2.
            if (mapIndex.get(index) == null)
                mapIndex.put(index, i);
        }
        return mapIndex;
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
        // Paired with onCreate, so the receiver stays active while the fragment exists and a
        // download finishing in the background still gets its callback.
        getActivity().unregisterReceiver(dataReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        show_docente.clear();
        for (Docente s : Common.list_docenti ) {
            show_docente.add(s);
        }
        show_docente_unfiltered.clear();
        show_docente_unfiltered.addAll(show_docente);
        MyAdapter.notifyDataSetChanged();
        // updated becomes true only after a successful download, so a failed one is retried on
        // every resume.
        if (!updated) {
            updateRooms();
        }
        MyAdapter.notifyDataSetChanged();
    }

    public void updateRooms() {
        String Username = getResources().getString(R.string.Rubrica_url);

        ThreadDownloadDocenti thread = new ThreadDownloadDocenti(getContext(),  Username);
        thread.start();
        // The dialog is shown after the thread starts; the receiver dismisses it on success or on
        // error.
        showProgressDialog(true);
    }

    private void downloadFinished() {
        // Set first so the next onResume does not start another download.
        updated = true;
        show_docente.clear();
        for (Docente s : Common.list_docenti ) {
            show_docente.add(s);
        }
        show_docente_unfiltered.clear();
        show_docente_unfiltered.addAll(show_docente);
        MyAdapter.notifyDataSetChanged();
    }


    /**
     * Mostra il ProgressDialog
     *
     * @param show true per visualizzare, false altrimenti
     */
    public void showProgressDialog(boolean show) {
        if (show) {
            // show
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.attendere));
            // Cancelable, so the user can close it without waiting for the broadcast; the download
            // keeps running.
            progressDialog.setCancelable(true);
        } else {
            // dismiss
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }


    public class MyAdapterRubrica extends RecyclerView.Adapter<MyAdapterRubrica.ViewHolder>  {
        private ArrayList<Docente> mDataset;
        private HashMap<String, Integer> mMapIndex;

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView first;
            public TextView second;
            public TextView third;
            public ImageView left;
            public ImageView rigth;

            public ViewHolder(View itemView) {
                super(itemView);
                first = (TextView) itemView.findViewById(R.id.textView_name);
                second = (TextView) itemView.findViewById(R.id.textView_address);
                third = (TextView) itemView.findViewById(R.id.textView_num);
                left = (ImageView) itemView.findViewById(R.id.imageView1);



                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition() can be NO_POSITION (-1) during a layout change; such a
                // click is ignored.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Docente d = mDataset.get(position);

                 // passo alla prossima activity
                Intent i = new Intent(getActivity(), ActivityDettaglioDocente.class);
                // Docente goes into the Intent as an extra, so it must be Serializable or
                // Parcelable.
                i.putExtra("Docente", d);
                startActivity(i);

            }
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        public MyAdapterRubrica(ArrayList<Docente> myDataset, HashMap<String, Integer> mapIndex) {
            mDataset = myDataset;
            mMapIndex = mapIndex;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public MyAdapterRubrica.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
            // create a new view


            View v =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_cell_sedi, parent, false);

            ViewHolder vh = new ViewHolder(v);

            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            Docente s = mDataset.get(position);

            holder.first.setText(s.getNomeCompleto());
            holder.second.setText(s.getdipartimento());

            // qualore fossero disponibili degli avvisi .. 
            if (s.getList_avvisi() != null &&  (s.getList_avvisi().size() > 0 ) )
            {
                // Color and bold are set only in this branch, and a recycled row may keep them
                // after it shows an empty text.
                holder.third.setText(s.getList_avvisi().size() + " avvisi disponibili");
                holder.third.setTextColor(getResources().getColor(R.color.main_darker));
                holder.third.setTypeface(null, Typeface.BOLD);
            }
            else
            {
                holder.third.setText("");
            }

            holder.left.setImageDrawable(getResources().getDrawable(R.drawable.person_outline_black ));
            holder.left.setColorFilter( getResources().getColor(R.color.main) , PorterDuff.Mode.SRC_ATOP);


        }




        /**
         * Filtra i docenti per nome completo, senza distinguere maiuscole e minuscole.
         *
         * @param text testo cercato; se vuoto mostra tutti i docenti
         */
        public void filter(String text) {
            // Rebuilds show_docente from show_docente_unfiltered; mDataset is the same list
            // object, so this changes what the adapter shows.
            show_docente.clear();
            if(text.isEmpty()){
                show_docente.addAll(show_docente_unfiltered);
            } else{
                // Both sides are lowercased with the default locale, so "ROSSI" matches a query of
                // "ross".
                text = text.toLowerCase();

                for(Docente item: show_docente_unfiltered) {
                    if (item.getNomeCompleto().toLowerCase().contains(text) )
                        show_docente.add(item);
                }
            }
            notifyDataSetChanged();
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }


    /**
     * BROADCAST RECEIVER che riceve i messaggi mandati dai Thread
     */
    private class DataBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean check = intent.getBooleanExtra("DOWNLOADED_OK_VALUE", false);
            // Only object code 0 triggers a reload; other codes just close the progress dialog.
            int what = intent.getIntExtra("DOWNLOADED_OBJECT", -1);

            if (!check) {
                // si è verificato un errore CONNESSIONE
                CharSequence text = intent.getCharSequenceExtra("ACTION_CONNECTION_ERROR_VALUE");
                // The error text comes from the sending thread; if the extra is missing, text is
                // null.
                Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
                toast.show();

            } else{
                // download terminato correttamente
                switch (what) {
                    case 0: {
                        downloadFinished();
                        break;
                    }
                }
            }
            // Runs on both success and failure, so the dialog started in updateRooms is always
            // closed.
            showProgressDialog(false);
        }
    }
}
