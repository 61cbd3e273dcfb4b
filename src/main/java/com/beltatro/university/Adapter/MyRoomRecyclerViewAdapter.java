/*
 * Binds each Room from mDataset to a three-line cell with a favourite star on the left and a
 * coloured status badge on the right. Favourites are a shared list of room ids that a star click
 * edits in place and saves at once through Store.storeFavortite under the key "aule". A room's
 * status comes from asking the Office which class is in that room now: none means free (or the
 * closed label when the Aule_unimi flag is set), otherwise the class type and time range go on a
 * red badge. filter rebuilds aule_visibili from aule_visibili_unfiltered with a case-insensitive
 * name match and then tells the RecyclerView to rebind.
 */
package com.beltatro.university.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.R;
import com.beltatro.university.model.Office;
import com.beltatro.university.model.Room;
import com.beltatro.university.store.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * All'interno di questa classe è presente la logica che si occupa di riempiere le varie voci delle liste di aule
 * Inoltre ci sono dei metodi per aggiornare le aule visialibili in caso di rucerche
 */

public class MyRoomRecyclerViewAdapter extends RecyclerView.Adapter<MyRoomRecyclerViewAdapter.ViewHolder> {

    /**
     * Track item click events.
     */
    final private ListItemClickListener mOnClickListener;
    /**
     * lista di tutte le aule di unimi
     */
    private List<Room> mDataset;
    /**
     * lista degli id delle aule preferite
     */
    private ArrayList preferite;
    /**
     * la sede di cui si sta vedendo la lista di aule
     */
    private Office sede;
    /**
     * lista di tutte le aule senza filtro di ricerca
     */
    private ArrayList<Room> aule_visibili_unfiltered;
    /**
     * lista delle aule correntemente visibili
     */
    private ArrayList<Room> aule_visibili;
    /**
     * context della classe che contiene il recycle view
     */
    private Context context;

    /**
     * costruttore della classe
     *
     * @param myDataset                  lista di tutte le aule
     * @param preferi                    lista id delle preferite
     * @param v                          la sede di cui si sta visualizzando la lista
     * @param listener                   interfaccia chiamata al click su una voce
     * @param c                          Context della classe che contiene il recycle
     * @param temp                       lista delle aule senza filtro
     * @param temp2                      lista delle aule visibili
     */
    public MyRoomRecyclerViewAdapter(List<Room> myDataset, ArrayList preferi, Office v,ListItemClickListener listener, Context c,ArrayList temp,ArrayList temp2) {
        // The constructor keeps the given list references as they are, so later edits to preferite
        // and aule_visibili are seen by the caller that passed them in.
        mDataset = myDataset;
        mOnClickListener = listener;
        preferite=preferi;
        sede=v;
        aule_visibili_unfiltered=temp;
        aule_visibili=temp2;
        context=c;
    }


    @Override     //crea una nuova voce della lista
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // crea un nuova vista
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.three_row_cell, parent, false);

        // The ViewHolder looks up the child views once, so later binds that reuse this cell do not
        // search the layout again.
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final Room room = mDataset.get(position);

        // All three rows start with the room name, but the code below overwrites the second and
        // third rows on every path, so only the first row keeps it.
        viewHolder.first.setText(room.getName());
        viewHolder.second.setText(room.getName());
        viewHolder.third.setText(room.getName());
        ImageView star = viewHolder.left;
        //se verrà fatto click sulla voce verrà chiamata l'interfaccia
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the Room captured for this bind and the first text view. A
                // recycled holder gets a new listener on its next bind, so a click always reports
                // the room shown at that moment.
                mOnClickListener.onItemClick(room, viewHolder.first);
            }
        });

        //schema di cresazione della stella
        Drawable drawable = context.getResources().getDrawable(R.drawable.star_full);
        LightingColorFilter lightingColorFilter = new LightingColorFilter(Color.parseColor("#FF000000"), context.getResources().getColor(R.color.main));

        // The raw list holds boxed values, and contains autoboxes the int id to an Integer, so it
        // matches only Integer entries with the same value.
        if(preferite.contains(room.getId())){            //se il preferiti contine l'id dell'aula allora la stella piena
            star.setImageResource(R.drawable.star_full);
            star.setContentDescription("Preferita "+room.getName());
        }
        else {                                           //se il preferiti non contiene l'id dell'aula allora la stella vuota
            star.setImageResource(R.drawable.star_empty);
            star.setContentDescription("Non Preferita "+room.getName());
        }

        drawable.setColorFilter(lightingColorFilter);


        star.setOnClickListener(new View.OnClickListener() {       // quando e si clicca sulla stellina
            @Override
            public void onClick(View view) {                            // se c'è prima era piena ora deve deve diventare vuota

                    if (preferite.contains(room.getId())) {          //se il preferiti contine l'id dell'aula allora la stella vuota
                        star.setImageResource(R.drawable.star_empty);
                        // The id is boxed on purpose so that List.remove(Object) deletes the
                        // matching id. Passing the plain int would call remove(int index) and drop
                        // whatever element sits at that position.
                        preferite.remove(new Integer(room.getId()));
                        // Every toggle writes the whole list back right away, so the stored
                        // favourites match the in-memory list that all rows share.
                        Store.storeFavortite(preferite,context,"aule");
                    } else {                                        //se il preferiti non contine l'id dell'aula allora la stella piena
                        star.setImageResource(R.drawable.star_full);
                        preferite.add(room.getId());
                        Store.storeFavortite(preferite,context,"aule");
                    }

            }
        });
        // This boolean resource only changes the label shown for an empty room.
        boolean Aule_unimi= context.getResources().getBoolean(R.bool.Aule_unimi);
        // The Office returns the class held in this room at the current time, or null; null sends
        // the bind into the free-room branch.
        com.beltatro.university.model.Class classe= sede.getClassInRoomNow(room.getId());
        // The badge is made visible and reset to green on every bind, because a reused holder may
        // still show the red colour of a room it showed before.
        viewHolder.rigth.setVisibility(View.VISIBLE);
        // The cast requires the background of secondary_action to be a GradientDrawable; any other
        // drawable type throws ClassCastException here. mutate() keeps the colour to this row: the
        // badges share one drawable state otherwise.
        GradientDrawable gradientDrawable = (GradientDrawable) viewHolder.rigth.getBackground().mutate();
        gradientDrawable.setColor(context.getResources().getColor(R.color.green_libretto));      //il green è il colore dell 'aula libera
        if(classe==null){ // l'aula e vuota e potrebbe esere chiusa in questo caso
            if(Aule_unimi)
            {
                viewHolder.second.setText(context.getString(R.string.Chiusa));
                gradientDrawable.setColor(context.getResources().getColor(R.color.green_libretto));      //il green è il colore dell 'aula libera
            }
            else{
                viewHolder.second.setText(context.getString(R.string.libera));
                gradientDrawable.setColor(context.getResources().getColor(R.color.green_libretto));      //il green è il colore dell 'aula libera
            }

            // A capacity of zero makes the third row show the room id and code through the
            // aula_libera format. A capacity of 120 instead gives the capacita text, a space, 120,
            // a space and the posti text.
            if(room.getCapacity()==0 )                                                                  //   se la capacita e zero vengono mostrati id e codice dell'aula
                viewHolder.third.setText(context.getString(R.string.aula_libera,room.getId(),room.getCode()));
            else{
                viewHolder.third.setText(context.getString(R.string.capacita)+" "+room.getCapacity()+" "+ context.getString(R.string.posti));
            }
        }
        else {                                          //l'aula non è libera in questo caso sarà occupata quindi tocca prendere le info della classe

            Locale current;
            // The device locale is passed to the class so that the start and end times are
            // formatted for it.
            current= context.getResources().getConfiguration().locale;  ///lingua del dipositivo



            String temp;
            // compareTo(...)==0 is an exact, case-sensitive equality test on the class type
            // string.
            if(Aule_unimi&&classe.getType().compareTo("Aula disponibile per studio")==0){           //evento che indica che l'aula è disponibile per lo studio
                // The label is the type, the lowercased "dalle" string, the start time, the "alle"
                // string and the end time, joined by single spaces.
                temp=""+classe.getType()+" "+context.getString(R.string.dalle).toLowerCase()+" "+ classe.getOraInizioString(current)+" "+context.getString(R.string.alle)+" "+ classe.getOraFineString(current);
                viewHolder.second.setText(temp);
                gradientDrawable.setColor(context.getResources().getColor(R.color.green_libretto));      //aperta per lo studio: verde come l'aula libera
                viewHolder.third.setText(classe.getName());
            }
            else {
                temp=""+classe.getType()+" "+context.getString(R.string.dalle).toLowerCase()+" "+ classe.getOraInizioString(current)+" "+context.getString(R.string.alle)+" "+ classe.getOraFineString(current);
                viewHolder.second.setText(temp);
                gradientDrawable.setColor(context.getResources().getColor(R.color.red_libretto));      //il red è il colore dell 'aula occupatat
                viewHolder.third.setText(classe.getName());
            }

        }
    }

    /**
     * metodo che permette di andare ad aggiornare l'adatatatore in base al testo in input nella barra di ricerca
     * Viene implementato il filto siccome recyclerView non permette questo tipo di meccanismo
     *
     * @param charText lastringa inseria nella barra di ricerca
     */
    public void filter(String charText) {

        // The visible list is cleared and refilled in place, so every holder of this list
        // reference sees the new contents.
        aule_visibili.clear();
        if (charText.isEmpty()) {       //nel caso sia vuota saranno visibili tutte le aule

            aule_visibili.addAll(aule_visibili_unfiltered);
        } else {
            // Both the query and each name are lowercased with the default locale, which makes the
            // test a case-insensitive substring match; for example "lab" matches "Laboratorio 2".
            charText = charText.toLowerCase();
            for (Room partito : aule_visibili_unfiltered) {            //se invece c'è qualcosa scritto aggiungi solo le aule il cui nome contiene il testo
                if (partito.getName().toLowerCase().contains(charText)){
                    aule_visibili.add(partito);
                }
            }
        }
        // notifyDataSetChanged rebinds every row, because the filter does not track which items
        // changed.
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // The row count is always the size of mDataset, so the rows shown follow that list.
        return mDataset.size();
    }

    /**
     * DEfinizione dell'interfaccia
     */
    public interface ListItemClickListener {
        /**
         * Receives the clicked Room and the TextView of its first line.
         */
        void onItemClick(Room position, TextView image);

    }

    /**
     * Holds the five views of a three_row_cell; left is the star and rigth is the status badge.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView left;
        public ImageView rigth;
        public TextView  first;
        public TextView  second;
        public TextView  third;
        public RelativeLayout view;
        public ViewHolder(View v) {
            super(v);
            first =  v.findViewById(R.id.first_text_view);
            second =  v.findViewById(R.id.second_text_view);
            third =  v.findViewById(R.id.third_text_view);
            left = v.findViewById(R.id.primary_action);
            rigth = v.findViewById(R.id.secondary_action);
            view = v.findViewById(R.id.RelativeLayout1);
        }
    }

}
