/*
 * Binds a list of BOHLezione items to recycled RecyclerView cells, one cell per lesson, showing
 * its date, its name and an icon chosen by the attendance flag. The layout manager calls
 * onCreateViewHolder to inflate cells, onBindViewHolder to fill them by position, and getItemCount
 * for the size of the list given at construction. The ViewHolder looks up its child views once per
 * inflated cell, so binding does not search the view tree again.
 */
package com.beltatro.university.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.R;
import com.beltatro.university.model.BOHLezione;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MyBOHLectureViewAdapter extends RecyclerView.Adapter<MyBOHLectureViewAdapter.ViewHolder>{

    private LayoutInflater inflater_main;
    /**
     * The list passed to the constructor is kept by reference, so changes the caller makes to it
     * appear after a notify call.
     */
    private List<BOHLezione> mDataset;
    private Context context;

    public MyBOHLectureViewAdapter(List<BOHLezione> mDataset, Context context) {
        inflater_main = LayoutInflater.from(context);
        this.context = context;
        this.mDataset = mDataset;
    }


    // Create new views (invoked by the layout manager)
    @Override
    public MyBOHLectureViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View inflatedView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_lezione_boh, parent, false);
        return new ViewHolder(inflatedView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // get element from dataset at this position
        // replace the contents of the view with that element

        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.ITALIAN);
        final BOHLezione elem = mDataset.get(position);

        holder.data.setText(elem.getData());
        holder.nome.setText(elem.getNome());

        // Only the value 1 counts as present and selects the booked-event icon; any other value,
        // such as 0 or 2, shows the plain event icon.
        if(elem.isPresente() == 1){
            holder.left_image.setImageDrawable(context.getResources().getDrawable(R.drawable.evento_prenotato));
        }else{
            holder.left_image.setImageDrawable(context.getResources().getDrawable(R.drawable.evento));
        }

        // Clearing the listener on every bind means a recycled cell keeps no click handler from
        // the lesson it showed before.
        holder.cellview.setOnClickListener(null);

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView nome, data, aula, posti, boh;
        public Button button;
        public ImageView left_image, note;
        public ConstraintLayout cellview;


        /**
         * The holder expects views inflated from cell_lezione_boh; any id missing from that layout
         * leaves the matching field null.
         */
        public ViewHolder(View v) {
            super(v);
            nome = (TextView) v.findViewById(R.id.nome);
            data = (TextView) v.findViewById(R.id.data);
            aula = (TextView) v.findViewById(R.id.aula);
            button = (Button) v.findViewById(R.id.action_button);
            cellview = (ConstraintLayout) v.findViewById(R.id.cl);
            posti = (TextView) v.findViewById(R.id.posti);
            boh = (TextView) v.findViewById(R.id.textView16);
            left_image = (ImageView) v.findViewById(R.id.primary_action);
            note = (ImageView) v.findViewById(R.id.note);
        }

        @Override
        public void onClick(View v) {


        }




    }

}
