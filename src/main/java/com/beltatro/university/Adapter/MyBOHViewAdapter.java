/*
 * Shows one card per BOHSlot, each with its parent name, honour weight, optional note, a
 * completion mark and a nested RecyclerView that lists the slot's lessons through
 * MyBOHLectureViewAdapter. The adapter holds two lists: mDataset is what is displayed, and
 * prenotazioni_unfiltered is the full set that filter rebuilds mDataset from. onBindViewHolder
 * fills each recycled card and gives its inner list a new layout manager and adapter every time,
 * so the nested list always matches the slot being bound.
 */
package com.beltatro.university.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.R;
import com.beltatro.university.model.BOHLezione;
import com.beltatro.university.model.BOHSlot;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MyBOHViewAdapter extends RecyclerView.Adapter<MyBOHViewAdapter.ViewHolder>{

    private LayoutInflater inflater_main;
    /**
     * These are the displayed slots; filter clears and refills this list in place, so it must be a
     * different list object from prenotazioni_unfiltered, or clearing it would also empty the
     * source.
     */
    private List<BOHSlot> mDataset;
    private List<BOHSlot> prenotazioni_unfiltered;
    private Context context;
    private boolean isElenco;
    private boolean conPosto;
    private boolean a_slot;
    private String EasylessonPreavvisoCancellazione;

    public MyBOHViewAdapter(List<BOHSlot> mDataset, Context context, boolean isElenco, List<BOHSlot> prenotazioni_unfiltered, boolean conPosto, boolean a_slot, String EasylessonPreavvisoCancellazione) {
        inflater_main = LayoutInflater.from(context);
        this.context = context;
        this.isElenco = isElenco;
        this.mDataset = mDataset;
        this.prenotazioni_unfiltered = prenotazioni_unfiltered;
        this.conPosto = conPosto;
        this.a_slot = a_slot;
        this.EasylessonPreavvisoCancellazione = EasylessonPreavvisoCancellazione;
    }


    // Create new views (invoked by the layout manager)
    @Override
    public MyBOHViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View inflatedView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_slot, parent, false);
        ViewHolder viewHolder = new ViewHolder(inflatedView);
        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // get element from dataset at this position
        // replace the contents of the view with that element

        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.ITALIAN);
        final BOHSlot elem = mDataset.get(position);

        holder.giorno.setText(elem.getNome_padre());
        holder.sede.setText("Peso attività honour: " + elem.getPeso());

        // getNote must not be null; an empty note hides the line with GONE so it takes no space,
        // and any other text is shown.
        if(!elem.getNote().equals("")){
            holder.ora.setVisibility(View.VISIBLE);
            holder.ora.setText(elem.getNote());
        }else{
            holder.ora.setVisibility(View.GONE);
        }

        // Text sizes are set on every bind because the same holder is reused for different slots.
        holder.giorno.setTextSize(18);
        holder.sede.setTextSize(12);
        holder.ora.setTextSize(12);


            // The action button is hidden on every card.
            holder.button.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        holder.lezioni.setLayoutManager(layoutManager);

        // A fresh inner adapter on each bind points the nested list at this slot's lessons and
        // replaces whatever a recycled card was showing.
        MyBOHLectureViewAdapter adapter = new MyBOHLectureViewAdapter(elem.getEventi(), context);
        holder.lezioni.setAdapter(adapter);
        // Decorations pile up on a reused RecyclerView, so the divider is added only the first
        // time this holder is bound.
        if (holder.lezioni.getItemDecorationCount() == 0) {
            holder.lezioni.addItemDecoration(new DividerItemDecoration(context,
                    DividerItemDecoration.VERTICAL));
        }

        // The check mark appears only when every weight point has been earned and the weight is
        // not zero: weight 3 with 3 points shows it, but weight 0 with 0 points does not.
        if(elem.getPunti_ricevuti() == elem.getPeso() && elem.getPeso() != 0){
            holder.qr.setVisibility(View.VISIBLE);
            holder.qr.setImageDrawable(context.getResources().getDrawable(R.drawable.check));
            holder.qr.setColorFilter(Color.GREEN);
            holder.button.setVisibility(View.GONE);
        }else{
            // The mark is hidden explicitly so that a recycled card which showed the check for a
            // completed slot does not keep it.
            holder.qr.setVisibility(View.GONE);
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView giorno, sede, ora, operativita;
        public Button button;
        public ImageView qr;
        public CardView cardView;
        public RecyclerView lezioni;


        public ViewHolder(View v) {
            super(v);
            giorno = (TextView) v.findViewById(R.id.giorno);
            sede = (TextView) v.findViewById(R.id.sede);
            ora = (TextView) v.findViewById(R.id.ora);
            cardView = (CardView) v.findViewById(R.id.card_slot);
            qr = (ImageView) v.findViewById(R.id.qr);
            operativita = (TextView) v.findViewById(R.id.operativita);
            lezioni = (RecyclerView) v.findViewById(R.id.lezioni);
            button = (Button) v.findViewById(R.id.action_button2);
        }

        @Override
        public void onClick(View v) {


        }

    }

    // Keeps only the slots that have a lesson whose name contains the text
    public void filter(String arg) {

        // An empty argument restores every slot; otherwise matching ignores case by lowering both
        // sides with the default locale, so "ana" matches a lesson named "Analisi".
        mDataset.clear();
        if (arg.isEmpty()){
            mDataset.addAll(prenotazioni_unfiltered);
        }
        else{

            String filter = arg.toLowerCase();

            for (BOHSlot l : prenotazioni_unfiltered) {
                for(BOHLezione b : l.getEventi()){
                    if (b.getNome().toLowerCase().contains(filter)) {
                        // break stops at the first matching lesson, so a slot with several matches
                        // is added only once.
                        mDataset.add(l);
                        break;
                    }
                }
            }
        }
        // The whole list is redrawn because rows can be removed and added at any position.
        notifyDataSetChanged();
    }

}
