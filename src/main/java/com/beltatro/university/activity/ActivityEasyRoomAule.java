/*
 * Turns the Office list from the intent into the two parallel structures that
 * SimpleExpandableListAdapter expects. There is one single-key map per office for the group rows
 * and, at the same index, a list of maps for that office's rooms. Because of this, the group and
 * child positions from a click index straight back into sedi and its rooms to pick the Room sent
 * to ActivityGrigliaER. The toolbar back arrow closes the activity.
 */
package com.beltatro.university.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.beltatro.university.R;
import com.beltatro.university.model.Office;
import com.beltatro.university.model.Room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the bookable spaces passed as the "Sedi" extra, grouped by area; tapping a room opens its
 * booking grid.
 */
public class ActivityEasyRoomAule extends AppCompatActivity {

    private ArrayList<Office> sedi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easyroom_aule);

        sedi = getIntent().getParcelableArrayListExtra("Sedi");

        List<Map<String, String>> aree = new ArrayList<>();
        List<List<Map<String, String>>> aule = new ArrayList<>();
        // An empty list leaves both structures empty, so the nessuno_spazio empty view is shown
        // instead.
        for (Office o : sedi) {
            aree.add(riga(o.getName()));
            List<Map<String, String>> righe = new ArrayList<>();
            for (Room r : o.getRooms())
                righe.add(riga(r.getName()));
            aule.add(righe);
        }

        ExpandableListView lista = (ExpandableListView) findViewById(R.id.lista_spazi);
        lista.setEmptyView(findViewById(R.id.nessuno_spazio));
        // At both levels, the single "nome" key of each map is bound to text1 in the stock row
        // layouts.
        lista.setAdapter(new SimpleExpandableListAdapter(this,
                aree, android.R.layout.simple_expandable_list_item_1, new String[]{"nome"}, new int[]{android.R.id.text1},
                aule, android.R.layout.simple_list_item_1, new String[]{"nome"}, new int[]{android.R.id.text1}));
        // Every group starts expanded, so the rooms show without tapping each area.
        for (int i = 0; i < aree.size(); i++)
            lista.expandGroup(i);
        lista.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int area, int aula, long id) {
                Intent intent = new Intent(ActivityEasyRoomAule.this, ActivityGrigliaER.class);
                // The cast selects the Parcelable putExtra overload. area and aula are valid
                // indexes into sedi because aree and aule were built in the same order.
                intent.putExtra("Room", (Parcelable) sedi.get(area).getRooms().get(aula));
                startActivity(intent);
                return true;
            }
        });

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle(getString(R.string.prenota_spazio));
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
     * Wraps one name in the single-entry map that a row needs, under the "nome" key that the
     * adapter reads.
     */
    private static Map<String, String> riga(String nome) {
        Map<String, String> m = new HashMap<>();
        m.put("nome", nome);
        return m;
    }
}
