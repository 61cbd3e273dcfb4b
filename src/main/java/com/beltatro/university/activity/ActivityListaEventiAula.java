/*
 * Lists the events held in one room. onCreate takes the event list and the Room from the launching
 * intent, shows the room name in the separator and the toolbar title, and binds the events to a
 * vertical RecyclerView through MyAdapterEventi. Each row shows the event name, its start and end
 * times in the app locale, the teacher when there is one, and a check mark once the event has
 * started. The back arrow and onClickBack both leave through supportFinishAfterTransition.
 */
package com.beltatro.university.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.R;
import com.beltatro.university.model.Class;
import com.beltatro.university.model.Room;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivityListaEventiAula extends AppCompatActivity {

    private ListView list;   
    private Room room;
    private ArrayList<Class> eventiAula;
    /**
     * Binds each Class in the given list to a three_row_cell row. The item count is the list's
     * current size.
     */
    public class MyAdapterEventi extends RecyclerView.Adapter<MyAdapterEventi.ViewHolder> {
        private List<Class> mDataset;

        // Provide a reference to the views for each data item
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView first, second, third;
            public ImageView rigth, left;
            public ViewHolder(View v) {
                super(v);
                first = (TextView) v.findViewById(R.id.first_text_view);
                second = (TextView) v.findViewById(R.id.second_text_view);
                third = (TextView) v.findViewById(R.id.third_text_view);
                left = (ImageView) v.findViewById(R.id.primary_action);
                rigth = (ImageView) v.findViewById(R.id.secondary_action);
            }
        }



        // Provide a suitable constructor (depends on the kind of dataset)
        public MyAdapterEventi(List<Class> myDataset) {
            mDataset = myDataset;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public MyAdapterEventi.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                                   .inflate(R.layout.three_row_cell, parent, false);
            MyAdapterEventi.ViewHolder vh = new MyAdapterEventi.ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(MyAdapterEventi.ViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            Class event = mDataset.get(position);
            holder.first.setText(event.getName());
            // Times follow the app configuration's locale. The second line is the lowercased dalle
            // string, the start time, the alle string and the end time, joined with spaces.
            Locale appLocale = getResources().getConfiguration().locale;
            String myIntervallo =  getString(R.string.dalle).toLowerCase() + " " +event.getOraInizioString(appLocale) + " " + getString(R.string.alle) + " " + event.getOraFineString(appLocale);
            holder.second.setText(myIntervallo);
            // The third line is cleared when the teacher is empty, so a recycled row does not keep
            // the previous teacher. getTeacher must not return null here.
            if (!event.getTeacher().isEmpty()) {
                holder.third.setText(getString(R.string.prof) + " " + event.getTeacher());
            } else {
                holder.third.setText(null);
            }
            // The right icon is always hidden. The left icon shows a check when the start time is
            // before the moment of binding, and is INVISIBLE otherwise so the row keeps its
            // spacing.
            holder.rigth.setVisibility(View.GONE);
            Date myDate = new Date();
            if(event.getOraInizio().before(myDate)){
                holder.left.setVisibility(View.VISIBLE);
                holder.left.setImageDrawable(getResources().getDrawable(R.drawable.baseline_check_black_48dp));
            } else {
                holder.left.setVisibility(View.INVISIBLE);
            }

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_eventi_aula);
        // The intent must carry the event list under VenueArrayList and the Room under Room, both
        // as Parcelables.
        eventiAula = getIntent().getExtras().getParcelableArrayList("VenueArrayList");

        room = getIntent().getParcelableExtra("Room");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        MyAdapterEventi adapter = new MyAdapterEventi(eventiAula);
        recyclerView.setAdapter(adapter);
        TextView separator = (TextView) findViewById(R.id.separator);
        separator.setText(room.getName());

        final Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);

        myToolbar.setTitle(room.getName());
            setSupportActionBar(myToolbar);
            myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

            getSupportActionBar().setHomeActionContentDescription("Back");
            getWindow().setStatusBarColor(getResources().getColor(R.color.main_darker));
        // The toolbar turns white and the activity then finishes, playing any shared-element
        // return transition.
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myToolbar.setBackgroundColor(Color.WHITE);
                ActivityListaEventiAula.this.supportFinishAfterTransition();
            }
        });
    }

    /**
     * Public with a View parameter so a layout can call it through android:onClick. It exits like
     * the back arrow but leaves the toolbar colour unchanged.
     */
    public void onClickBack(View v){
        ActivityListaEventiAula.this.supportFinishAfterTransition();
    }

}
