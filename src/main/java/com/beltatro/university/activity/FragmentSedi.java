/*
 * Lists the offices in Common.state, favourites first, with a search box, a favourite star per row
 * and a tap that opens ActivityListaAule for the chosen office. show_sedi is both the adapter's
 * dataset and the list that search and reloads rewrite in place, while show_sedi_unfiltered keeps
 * the full ordered copy that filter reads from. The first onResume starts ThreadDownloadMap and
 * shows a progress dialog. The receiver, registered between onStart and onStop, gets the
 * "ACTION_DATA_DOWNLOADED" broadcast, rebuilds the list on success and always closes the dialog.
 * Favourite names are loaded and saved through Store under the key "sede".
 */
package com.beltatro.university.activity;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.beltatro.university.model.Office;
import com.beltatro.university.store.Store;
import com.beltatro.university.synchronization.ThreadDownloadMap;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Fragment che mostra l'elenco delle sedi, con le preferite in cima
 * e ricerca per nome.
 */

public class FragmentSedi extends Fragment {

    private RecyclerView mRecyclerView;
    private MyAdapterSedi MyAdapter;
    /**
     * Names of the favourite offices, matched against Office.getName() with contains; a star tap
     * changes this list and saves it at once.
     */
    private ArrayList preferite;

    private ProgressDialog progressDialog;
    private DataBroadcastReceiver dataReceiver;
    /**
     * Set only by downloadFinished, so a failed or missed download leaves it false and the next
     * onResume starts another one.
     */
    private boolean updated = false;

    private SearchView searchView = null;
    private SearchView.OnQueryTextListener queryTextListener;


    /**
     * struttura dati per effettuare la ricerca globale.
     */
    private ArrayList<Office> show_sedi;
    /**
     * Must be refilled every time show_sedi is rebuilt from Common.state, or a later search would
     * bring back the old entries.
     */
    private ArrayList<Office> show_sedi_unfiltered;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once, but registered in onStart and unregistered in onStop, so a broadcast sent
        // while the fragment is stopped is not delivered.
        dataReceiver = new DataBroadcastReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_sedi, container, false);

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
            // Opens the search field expanded instead of as an icon.
            searchView.setIconified(false);
            // Get the EditText and change its properties
            ((EditText)searchView.findViewById(R.id.search_src_text)).setHint(R.string.cerca);
            ((EditText)searchView.findViewById(R.id.search_src_text)).setTextColor(Color.WHITE);
            ((EditText)searchView.findViewById(R.id.search_src_text)).setMinHeight(48);

            queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    Log.i("onQueryTextChange", newText);
                    
                    // Filters on every keystroke, so the list follows the typed text; clearing the
                    // text restores every office.
                    MyAdapter.filter(newText);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    Log.i("onQueryTextSubmit", query);
                    // Filtering has already happened on each change, so submit only drops focus
                    // from the search field.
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
        // Store can return null when nothing is saved under "sede"; an empty list keeps the
        // contains checks below from failing.
        preferite = Store.loadFavortite(getContext(), "sede");
        if (preferite == null) {
            preferite = new ArrayList();

        }
        // Created here, not in onCreateView, and onResume and filter use them without null checks,
        // so this method must run first.
        show_sedi = new ArrayList<>();
        show_sedi_unfiltered = new ArrayList<>();

        ArrayList<Office> non_pref = new ArrayList<>();
        
        // Keeps the Common.state order within each group, e.g. offices A, B, C with C a favourite
        // give C, A, B.
        for (Office o : Common.state.getAllOffices()) {
            if (preferite.contains(o.getName())) {
                // se nome acrrisposnde alla lista preferiti... mettila davanti
                show_sedi.add(o);
            }else{
                non_pref.add(o);
            }
        }
        show_sedi.addAll(non_pref);
        show_sedi_unfiltered.addAll(show_sedi);
        // The adapter keeps a reference to show_sedi itself, so clearing and refilling that list
        // and calling notifyDataSetChanged is enough to update the view.
        MyAdapter = new MyAdapterSedi(show_sedi);
        mRecyclerView.setAdapter(MyAdapter);
        
        ((ActivityHome) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.sedi));
        // The menu is requested only after MyAdapter is assigned, because the search listener
        // calls it.
        setHasOptionsMenu(true);

    }


    @Override
    public void onStart() {
        super.onStart();
        // From API 33 a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED takes only broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(dataReceiver, new IntentFilter("ACTION_DATA_DOWNLOADED"), Context.RECEIVER_NOT_EXPORTED);

        }
        else
        {
            getActivity().registerReceiver(dataReceiver, new IntentFilter("ACTION_DATA_DOWNLOADED"));

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors the registration in onStart; removing either call unbalances the pair.
        getActivity().unregisterReceiver(dataReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume so favourite changes show up in the ordering; the rebuilt list
        // does not apply any search text still in the box.
        show_sedi.clear();
        ArrayList<Office> non_pref = new ArrayList<>();
        for (Office o : Common.state.getAllOffices()) {
            if (preferite.contains(o.getName())) {

                show_sedi.add(o);
            }else{
                non_pref.add(o);
            }
        }
        show_sedi.addAll(non_pref);
        show_sedi_unfiltered.clear();
        show_sedi_unfiltered.addAll(show_sedi);
        MyAdapter.notifyDataSetChanged();
        // Downloads only until one succeeds.
        if (!updated) {
            updateRooms();
        }
    }

    public void updateRooms() {
        // The result comes back asynchronously through the "ACTION_DATA_DOWNLOADED" broadcast, not
        // as a return value.
        ThreadDownloadMap thread = new ThreadDownloadMap(getActivity(), false);
        thread.start();
        // The dialog is cancelable, and the receiver closes it on both success and error.
        showProgressDialog(true);
    }

    private void downloadFinished() {
        updated = true;

        // Same favourites-first ordering as onActivityCreated, applied to the freshly downloaded
        // offices.
        show_sedi.clear();
        ArrayList<Office> non_pref = new ArrayList<>();
        for (Office o : Common.state.getAllOffices()) {
            if (preferite.contains(o.getName())) {

                show_sedi.add(o);
            }else{
                non_pref.add(o);
            }
        }
        show_sedi.addAll(non_pref);

        show_sedi_unfiltered.clear();
        show_sedi_unfiltered.addAll(show_sedi);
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
                // Closes any earlier dialog first so that two are never stacked.
                progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.attendere));
            progressDialog.setCancelable(true);
        } else {
            // dismiss
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }


    /**
     * Adapter che lavora direttamente sulla lista show_sedi.
     */
    public class MyAdapterSedi extends RecyclerView.Adapter<MyAdapterSedi.ViewHolder> {
        /**
         * The same object as the fragment's show_sedi, so changes made by filter or the reloads
         * show up here through getItemCount and onBindViewHolder.
         */
        private ArrayList<Office> mDataset;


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
                // Can be NO_POSITION (-1) while the list is being updated; the tap is then
                // ignored.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Office o =  mDataset.get(position);
                
                // passo alla prossima activity
                Intent i = new Intent(getActivity(), ActivityListaAule.class);
                // Office is passed as a Parcelable under the key "Sede" for the next activity to
                // read.
                i.putExtra("Sede", (Parcelable) o);
                startActivity(i);

            }
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        public MyAdapterSedi(ArrayList<Office> myDataset) {
            mDataset = myDataset;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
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

            final Office o = mDataset.get(position);

            holder.first.setText(o.getName());

            String address = o.getAddress();
            String num = "";

            holder.second.setText(address);

            // The number of rooms followed by a singular or plural word: 1 room gives "1 " plus
            // the lowercased aula string, 3 give "3 " plus aule2.
            num = o.getRooms().size() + " ";

            if(o.getRooms().size()==1)
                num = num + getString(R.string.aula).toLowerCase(Locale.getDefault());
            else
                num = num + getString(R.string.aule2);

            holder.third.setText(num);

            // agggiungo al imageview left una stella (preferito)
            final ImageView star = (ImageView) holder.left;
            final Drawable mDrawable = (Drawable) getResources().getDrawable(R.drawable.star_full);
            LightingColorFilter mColorFilter = new LightingColorFilter(Color.parseColor("#FF000000"), getResources().getColor(R.color.main));

            // The icon and the accessibility description both follow the current favourite state
            // of this office's name.
            if (preferite.contains(o.getName())) {
                star.setImageResource(R.drawable.star_full);
                star.setContentDescription("Preferita "+o.getName());
            } else {
                star.setContentDescription("Non Preferita "+o.getName());
                star.setImageResource(R.drawable.star_empty);
            }

            mDrawable.setColorFilter(mColorFilter);

            // Set again on each bind because holders are reused; the captured office is the one
            // bound now. The star and the stored list change at once, but the row moves to or from
            // the top only at the next rebuild.
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (preferite.contains(o.getName())) {
                        star.setImageResource(R.drawable.star_empty);
                        preferite.remove(o.getName());
                        Store.storeFavortite(preferite, getContext(), "sede");
                    } else {
                        star.setImageResource(R.drawable.star_full);
                        preferite.add(o.getName());
                        Store.storeFavortite(preferite, getContext(), "sede");
                    }
                }
            });
        }



        /**
         * Filtra le sedi per nome, senza distinguere maiuscole e minuscole.
         *
         * @param text testo cercato; se vuoto mostra tutte le sedi
         */
        public void filter(String text) {
            // Rebuilds from the unfiltered copy, so each query starts from all offices and not
            // from the previous result.
            show_sedi.clear();
            if(text.isEmpty()){
                show_sedi.addAll(show_sedi_unfiltered);
            } else{
                // Query and names are both lowercased with the default locale, e.g. "via" matches
                // "Sede Via Roma".
                text = text.toLowerCase();

                for(Office item: show_sedi_unfiltered) {
                    if (item.getName().toLowerCase().contains(text) )
                        show_sedi.add(item);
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
            // A missing flag counts as a failure; a missing object code becomes -1 and matches no
            // case.
            boolean check = intent.getBooleanExtra("DOWNLOADED_OK_VALUE", false);
            int what = intent.getIntExtra("DOWNLOADED_OBJECT", -1);

            if (!check) {
                // si è verificato un errore CONNESSIONE
                CharSequence text = intent.getCharSequenceExtra("ACTION_CONNECTION_ERROR_VALUE");
                Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
                toast.show();

            } else{
                // download terminato correttamente
                switch (what) {
                    // Only code 0 refreshes the list; any other successful code only closes the
                    // dialog.
                    case 0: {
                        downloadFinished();
                        break;
                    }
                }
            }
            // Runs after both branches, so the dialog opened by updateRooms is closed whatever the
            // outcome.
            showProgressDialog(false);
        }
    }
}
