/*
 * Shows study rooms as a searchable list, filled from the shared Common.aule_studio list when the
 * view is created. The fragment's aule_studio list is the adapter's dataset, not a copy of it, so
 * filter() clearing and refilling that list changes what the RecyclerView shows.
 * aule_studio_unfiltered keeps every row so that filter() can rebuild the list. The search box in
 * the options menu calls filter() on each text change. Tapping a row opens
 * ActivityDettaglioAulaStudio for that AulaStudio.
 */
package com.beltatro.university.activity;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.AulaStudio;

import java.math.BigDecimal;
import java.util.ArrayList;

public class FragmentListaAS extends Fragment  {
    private RecyclerView mRecyclerView;
    private MyAdapterAS MyAdapter;
    private ProgressDialog progressDialog;
    /**
     * The list object that is handed to MyAdapterAS as mDataset, so any change to this field's
     * contents is what the RecyclerView displays.
     */
    private ArrayList<AulaStudio> aule_studio = null;
    /**
     * Every row ever loaded, filled only in onCreateView; filter() reads from it and never changes
     * it.
     */
    private ArrayList<AulaStudio> aule_studio_unfiltered = null;
    private boolean updated = false;


    private SearchView searchView = null;
    private SearchView.OnQueryTextListener queryTextListener;

    public FragmentListaAS() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sedi,
                container, false);


        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view_sedi);

        aule_studio = new ArrayList<>();
        aule_studio_unfiltered = new ArrayList<>();

        // specify an adapter
        MyAdapter = new MyAdapterAS(aule_studio);


        mRecyclerView.setAdapter(MyAdapter);


        setHasOptionsMenu(true);




// use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(mLayoutManager);

        aule_studio.clear();
        aule_studio_unfiltered.clear();
        // With no shared data in Common, both lists stay empty and no rows appear. Otherwise the
        // unfiltered copy takes the same items, so an empty query can restore all of them.
        if (Common.aule_studio != null) {
            aule_studio.addAll(Common.aule_studio);
            aule_studio_unfiltered.addAll(aule_studio);
            MyAdapter.notifyDataSetChanged();
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_search, menu);


        final MenuItem item = menu.findItem(R.id.search);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        if (item != null) {
            searchView = (SearchView) item.getActionView();
        }
        // The search widget is wired only when the menu item has an action view.
        // setIconified(false) opens it already expanded, and its hint and white text colour are
        // set on the inner EditText.
        if (searchView != null) {
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(getActivity().getComponentName()));

            searchView.requestFocus();
            searchView.setFocusable(true);

            searchView.setIconified(false);

            EditText editText = searchView.findViewById(R.id.search_src_text);
            editText.setHint(R.string.cerca);
            editText.setTextColor(Color.WHITE);

            // search as typing
            queryTextListener = new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String newText) {
                    Log.i("onQueryTextChange", newText);

                    // Runs on every keystroke, so the list narrows while typing. Clearing the
                    // field passes an empty string, which brings back all rows.
                    MyAdapter.filter(newText);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {

                    Log.i("onQueryTextSubmit", query);

                    // hide keyboard
                    searchView.clearFocus();
                    // Returning true marks the submit as handled; the filtering has already run in
                    // onQueryTextChange.
                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Binds each AulaStudio to a list_cell_sedi row, using the fragment's own aule_studio list as
     * mDataset.
     */
    public class MyAdapterAS extends RecyclerView.Adapter<MyAdapterAS.ViewHolder> {
        private ArrayList<AulaStudio> mDataset;

        public MyAdapterAS(ArrayList<AulaStudio> myDataset) {
            mDataset = myDataset;
        }


        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView first, second, third;
            public ImageView left, rigth;
            public ImageView qr;

            public ViewHolder(View itemView) {
                super(itemView);
                first = (TextView) itemView.findViewById(R.id.textView_name);
                second = (TextView) itemView.findViewById(R.id.textView_address);
                third = (TextView) itemView.findViewById(R.id.textView_num);
                left = (ImageView) itemView.findViewById(R.id.imageView1);
                qr = (ImageView) itemView.findViewById(R.id.qr);

                itemView.setOnClickListener(this);


            }

            @Override
            public void onClick(View v) {
                // The adapter position indexes mDataset directly, so after a search the click
                // opens the filtered item. The whole AulaStudio goes in the "AulaStudio" extra.
                int itemPosition = getAdapterPosition();
                AulaStudio aulaStudio = mDataset.get(itemPosition);

                Intent i = new Intent(getActivity(), ActivityDettaglioAulaStudio.class);
                i.putExtra("AulaStudio", aulaStudio);
                startActivity(i);
            }
        }


        @Override
        public MyAdapterAS.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_cell_sedi, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            AulaStudio aulaStudio = mDataset.get(position);
            holder.first.setText(aulaStudio.getName() + ", " +aulaStudio.getSede());
            holder.first.setMaxLines(2);

            // Going through String.valueOf keeps the decimal text of the value. ROUND_FLOOR at
            // scale 2 truncates instead of rounding, so 1.239 shows as 1.23 km and 0.999 as 0.99
            // km.
            BigDecimal bd = new BigDecimal(String.valueOf(aulaStudio.getDistanza()));
            bd = bd.setScale(2, BigDecimal.ROUND_FLOOR);

            holder.second.setText("Distanza: " + bd.toString() + " km");
            // A mutated copy, so each row's circle keeps its own colour.
            GradientDrawable bgShape = (GradientDrawable) getResources().getDrawable(R.drawable.letter_background).mutate();

            // For aula_studio entries the seat count picks the colour of both the text and the
            // circle: 50 of 50 seats taken gives #e1090e, while 49 of 50 gives #00a651.
            if(aulaStudio.aula_studio) {
                holder.third.setText("Occupazione attuale: " +aulaStudio.getPosti_occupati() + "/" + aulaStudio.getCapienza());
                if(aulaStudio.getPosti_occupati() >= aulaStudio.getCapienza()){

                    bgShape.setColor(Color.parseColor("#e1090e"));
                    holder.third.setTextColor(Color.parseColor("#e1090e"));
                }else{
                    bgShape.setColor(Color.parseColor("#00a651"));
                    holder.third.setTextColor(Color.parseColor("#00a651"));

                }
                // A status containing "Chiusa" or "Occupata" replaces the seat-count text and
                // forces #e1090e, even when seats are free.
                if(aulaStudio.getOccupazione().contains("Chiusa") || aulaStudio.getOccupazione().contains("Occupata")){
                    holder.third.setText(aulaStudio.getOccupazione());
                    bgShape.setColor(Color.parseColor("#e1090e"));
                    holder.third.setTextColor(Color.parseColor("#e1090e"));
                }
            }else{
                // Other entries show the capacity followed by the status text. Only a status
                // containing "Occupata" switches to #e1090e; any other status is shown in #00a651.
                String text_capienza = "Capienza: " + aulaStudio.getCapienza() + " posti - ";
                holder.third.setText(aulaStudio.getOccupazione());
                if(aulaStudio.getOccupazione().contains("Occupata")){
                    holder.third.setText(text_capienza + aulaStudio.getOccupazione());
                    holder.third.setTextColor(Color.parseColor("#e1090e"));
                    bgShape.setColor(Color.parseColor("#e1090e"));
                }else{
                    holder.third.setText(text_capienza + aulaStudio.getOccupazione());
                    holder.third.setTextColor(Color.parseColor("#00a651"));
                    bgShape.setColor(Color.parseColor("#00a651"));
                }
            }

            // The else branch has to reset the icon to GONE because holders are recycled: a row
            // that once showed an aula_studio entry would otherwise keep its qr icon.
            if(aulaStudio.aula_studio) {
                holder.qr.setVisibility(View.VISIBLE);
            }else{
                holder.qr.setVisibility(View.GONE);
            }


            holder.left.setImageDrawable(bgShape);

        }

        /**
         * Rebuilds aule_studio from aule_studio_unfiltered, matching case-insensitively on the
         * name only; sede is not searched. For example, query "AB" becomes "ab" and keeps a row
         * named "Lab 1". notifyDataSetChanged then redraws, because mDataset is the same list.
         */
        public void filter(String query) {
            // Clear the filterlist and add the items from the complete list.
            aule_studio.clear();
            if (query.isEmpty()) {
                aule_studio.addAll(aule_studio_unfiltered);
            } else {
                query = query.toLowerCase();

                for (AulaStudio aulaStudio : aule_studio_unfiltered) {
                    if (aulaStudio.getName().toLowerCase().contains(query)) {
                        aule_studio.add(aulaStudio);
                    }
                }
            }
            notifyDataSetChanged();
        }
        @Override
        public int getItemCount() {
            // Counts mDataset, which after a search holds only the matching rows.
            return mDataset.size();
        }
    }
}
