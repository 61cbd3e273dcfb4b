/*
 * Collects the teachings of every saved timetable profile from Store.loadOrariNew and stamps each
 * with its profile's label. It then sorts them by name, ignoring case, and hands them to
 * MyCoursesRecyclerViewAdapter. The search view in the options menu passes every text change to
 * the adapter's filter. This activity is also the adapter's click listener, and opens
 * ActivityListaInsegnamentiLezioni with a shared-element transition.
 */
package com.beltatro.university.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.Adapter.MyCoursesRecyclerViewAdapter;
import com.beltatro.university.R;
import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.model.OrarioNew;
import com.beltatro.university.store.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists every shown teaching of the saved profiles, each labelled with its profile, with a search
 * filter; a tap opens the teaching's lessons.
 */
public class ActivityListaInsegnamenti extends AppCompatActivity implements MyCoursesRecyclerViewAdapter.ListItemClickListener {

    /**
     * Kept as a field so that the search listener created in onCreateOptionsMenu filters this same
     * adapter. It is assigned in onCreate, which runs before the menu is built.
     */
    private MyCoursesRecyclerViewAdapter MyAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_aule);

        ArrayList<Insegnamento> insegnamenti = new ArrayList<>();
        for (OrarioNew orario : Store.loadOrariNew(this)) {
            for (Insegnamento i : orario.getInsegnamentiDaMostrare()) {
                // The label is stored on the teaching object itself, so it travels with it through
                // the list and into the extra passed on a tap.
                i.setLabel_profilo(orario.getEtichetta());
                insegnamenti.add(i);
            }
        }
        Collections.sort(insegnamenti, new Comparator<Insegnamento>() {
            @Override
            public int compare(Insegnamento o1, Insegnamento o2) {
                // Ignoring case keeps "analisi" and "Analisi II" next to each other. Teachings
                // with equal names keep their load order, because Collections.sort is stable.
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter filters the shown list in place, so it gets a separate full copy.
        MyAdapter = new MyCoursesRecyclerViewAdapter(insegnamenti, this, this, new ArrayList<>(insegnamenti), false);
        mRecyclerView.setAdapter(MyAdapter);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle(getString(R.string.tutti_insegnamenti));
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.cerca));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke rather than waiting for a submit.
                MyAdapter.filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only hides the keyboard, since the list has already been filtered as
                // the user typed.
                searchView.clearFocus();
                return true;
            }
        });
        return true;
    }

    @Override
    public void onItemClick(Insegnamento insegnamento, View view) {
        Intent intent = new Intent(this, ActivityListaInsegnamentiLezioni.class);
        // The tapped row is the shared element, and "profile" must match the transition name set
        // on the target screen's toolbar.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "profile");
        // The teaching goes out as a Serializable extra, which is why the receiving activity reads
        // it with getSerializableExtra.
        intent.putExtra("Insegnamento", insegnamento);
        startActivity(intent, options.toBundle());
    }
}
