/*
 * Lists the rooms of one Office in a RecyclerView, favourites first, with a search box that
 * filters the list as text is typed. The office comes from the "Sede" extra or else from
 * Common.sede; favourite ids come from Store under "aule". Tapping a room opens
 * ActivityListaEventiAula with that room's events for today, and the map menu item opens
 * ActivityMappa with the office's link. updateRooms starts ThreadDownloadMap and shows a progress
 * dialog that showProgressDialog(false) closes.
 */
package com.beltatro.university.activity;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.Adapter.MyRoomRecyclerViewAdapter;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Office;
import com.beltatro.university.model.Room;
import com.beltatro.university.store.Store;
import com.beltatro.university.synchronization.ThreadDownloadMap;
import com.beltatro.university.views.ViewPanelSearch;

import java.util.ArrayList;

public class ActivityListaAule extends AppCompatActivity implements MyRoomRecyclerViewAdapter.ListItemClickListener {

    private RecyclerView mRecyclerView;
    public Office sede;
    private ProgressDialog progressDialog;
    private Toolbar myToolbar;

    private ViewPanelSearch panelSearch;
    /**
     * Raw list of favourite room ids; matching is by preferite.contains(r.getId()), so the stored
     * ids must equal what getId returns.
     */
    private ArrayList preferite;
    private MyRoomRecyclerViewAdapter MyAdapter;
    private ArrayList<Room> aule_visibili;
    /**
     * Full ordered list kept apart from aule_visibili; both are handed to the adapter, with
     * aule_visibili passed twice.
     */
    private ArrayList<Room> aule_visibili_unfiltered;

    /**
     * The thread gets this activity and false; the dialog opens right after the thread starts.
     */
    public void updateRooms() {
        ThreadDownloadMap thread = new ThreadDownloadMap(ActivityListaAule.this, false);
        thread.start();
        showProgressDialog(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_aule);

        // The extra "Sede", or else Common.sede (set by the lesson detail, which sends no extra).
        sede = (Office) getIntent().getParcelableExtra("Sede");
        if (sede == null) sede = Common.sede;

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        // A null result means nothing has been stored yet, so it is replaced by an empty list.
        preferite = Store.loadFavortite(this, "aule");

        if(preferite == null){
            preferite = new ArrayList();
        }
        aule_visibili = new ArrayList<>();

        ArrayList<Room> not_preferite = new ArrayList<>();

        ArrayList<Room> rooms = sede.getRooms();

        // Favourite rooms first, then the others
        for(Room r:rooms){
            if(preferite.contains(r.getId()))
                aule_visibili.add(r);
            else{
                not_preferite.add(r);
            }
        }

        aule_visibili.addAll(not_preferite);

        aule_visibili_unfiltered = new ArrayList<Room>();
        aule_visibili_unfiltered.addAll(aule_visibili);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        this.MyAdapter = new MyRoomRecyclerViewAdapter(aule_visibili, preferite,sede, this, this, aule_visibili_unfiltered,aule_visibili);
        mRecyclerView.setAdapter(this.MyAdapter);

        myToolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView buildingDetailsNameTextView = (TextView) myToolbar.findViewById(R.id.product_details_title);
        buildingDetailsNameTextView.setText(sede.getName());

        myToolbar.setTitle(sede.getName());
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setHomeActionContentDescription("Back");
        getWindow().setStatusBarColor(getResources().getColor(R.color.main_darker));
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Each call with true creates a new cancelable dialog and replaces the field, so false closes
     * only the latest one.
     */
    public void showProgressDialog(boolean visible) {
        if (visible) {
            this.progressDialog = ProgressDialog.show(this, "", getString(R.string.attendere));
            this.progressDialog.setCancelable(true);
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    @Override
    public void onItemClick(Room room, TextView buidingNameTextView) {
        // Today's events for the room travel as "VenueArrayList"; the Room is cast to Parcelable
        // for the "Room" extra.
        ArrayList eventi_aula = new ArrayList<>();
        eventi_aula.addAll(sede.getClassesInRoomToday(room.getId()));
        Intent intent = new Intent(ActivityListaAule.this, ActivityListaEventiAula.class);
        intent.putExtra("VenueArrayList", eventi_aula);
        intent.putExtra("Room",(Parcelable) room);
        // The shared element transition uses the name "profile", which the target screen's view
        // must also carry for the animation to match.
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(ActivityListaAule.this, buidingNameTextView, "profile");
        startActivity(intent, options.toBundle());
    }

    MenuItem searchMenuItem;
    SearchView searchView;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.search);
        MenuItem mapMenuItem = menu.findItem(R.id.map);
        mapMenuItem.setVisible(true);

        // The map item is hidden when the office has an empty map link.
        if (sede.getGoogle_link().equals(""))
            mapMenuItem.setVisible(false);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // searchView is set here only when the item exists; the lines after the block fetch it
        // again and enable the submit button.
        if (searchMenuItem != null)
            searchView = (SearchView) searchMenuItem.getActionView();
        if (searchView != null) {

            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.requestFocus();
            searchView.setFocusable(true);
            searchView.setIconified(false);
            ((EditText) searchView.findViewById(R.id.search_src_text)).setHint(R.string.cerca);
            ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(Color.WHITE);

            queryTextListener = new SearchView.OnQueryTextListener() {

                public boolean onQueryTextChange(String newText) {
                    Log.i("onQueryTextChange", newText);
                    // Every keystroke filters the adapter, so no submit is needed to see results.
                    MyAdapter.filter(newText);
                    return true;
                }

                public boolean onQueryTextSubmit(String query) {
                    Log.i("onQueryTextSubmit", query);
                    // Submitting only drops focus, which hides the keyboard; filtering has already
                    // happened on text change.
                    searchView.clearFocus();
                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);
        }
        this.searchMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView) this.searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);

        return true;
    }

    private SearchView.OnQueryTextListener queryTextListener;

    /**
     * The map item opens the map; every item, including that one, is still passed on to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.map) {
            openMap();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClickBack(View v) {
        finish();
    }

    public void openMap() {
        Intent intent = new Intent(ActivityListaAule.this, ActivityMappa.class);
        intent.putExtra("link", sede.getGoogle_link());
        startActivity(intent);
    }
}
