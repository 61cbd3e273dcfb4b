/*
 * Binds a list of Insegnamento items into RecyclerView rows inflated from three_row_cell, and
 * filters them by name. The adapter holds two lists: mDataset is what is displayed and is
 * rewritten in place by filter, while insegnamenti_unfiltered is the source that filter rebuilds
 * it from. onBindViewHolder fills the title, then a second line of extra faculty text or professor
 * names, then a third line whose text, color and visibility depend on the item type and the
 * twoline flag. A tap on a row reports its item to the ListItemClickListener, and in twoline mode
 * a tap on the third line opens a dialog with the full warning text.
 */
package com.beltatro.university.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.R;
import com.beltatro.university.model.Docente;
import com.beltatro.university.model.Insegnamento;

import java.util.ArrayList;

public class MyCoursesRecyclerViewAdapter extends RecyclerView.Adapter<MyCoursesRecyclerViewAdapter.ViewHolder> {

    /**
     * Source for filter. mDataset is cleared and then refilled from this list, so the two must be
     * different list objects, or clearing would also empty the source.
     */
    private ArrayList<Insegnamento> insegnamenti_unfiltered;
    private ArrayList<Insegnamento> mDataset;
    private final ListItemClickListener mOnClickListener;
    /**
     * When true, rows show booking warnings on the third line, and extracurricular items get a red
     * trash icon instead of the lecture icon.
     */
    private boolean twoline;
    private Context context;

    public MyCoursesRecyclerViewAdapter(ArrayList<Insegnamento> items, ListItemClickListener listener,Context context,ArrayList<Insegnamento> iten_full, boolean twoLine) {
        mDataset = items;
        mOnClickListener = listener;
        insegnamenti_unfiltered = iten_full;
        this.context = context;
        twoline = twoLine;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.three_row_cell, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Insegnamento ins = mDataset.get(position);
        holder.first.setText(ins.getName());
        String second = "";
        // Extra faculty text, when present, replaces the professor list. Otherwise each professor
        // is prefixed with the R.string.prof text and joined with ", ": two professors give
        // "<prof> A, <prof> B", and no professors leave the line empty.
        if(ins.getExtraFacolta()!=null){
            second = ins.getExtraFacolta();
        }else {
            //costruisci la stringa della seconda riga
            for (int i = 0; i < ins.getDocenti().size(); i++) {

                Docente docente = (Docente) ins.getDocenti().get(i);
                second += context.getString(R.string.prof) + " " + docente.getNomeCompleto();
                if (i != ins.getDocenti().size() - 1) {
                    second += ", ";
                }
            }
        }
        holder.second.setText(second);
        // The lecture icon is set on every bind, so a recycled holder that showed the tinted trash
        // icon gets it back.
        holder.left.setImageDrawable(context.getResources().getDrawable(R.drawable.icons8_lecture));
        holder.third.setText(ins.getLabel_profilo());
        // A DIFFERITA item replaces the profile label with a red notice. Other items copy the
        // second line's color, so a third line left red by an earlier bind is restored.
        if(ins.getTipo().equals("DIFFERITA")){
            holder.third.setText("L\'insegnamento si svole in modalità differita");
            holder.third.setTextColor(Color.RED);
        }else{
            holder.third.setTextColor(holder.second.getCurrentTextColor());
        }
        // Extracurricular items in twoline mode get the trash drawable, wrapped and tinted red, as
        // the left icon.
        if(twoline && ins.isExtracurricolare()){
            Drawable unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.trash);
            Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
            DrawableCompat.setTint(wrappedDrawable, Color.RED);
            holder.left.setImageDrawable(wrappedDrawable);

        }
        // The anonymous listener captures this bind's item and row layout and passes both back on
        // tap.
        holder.all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnClickListener.onItemClick(ins, holder.all);
            }
        });
        if (twoline){

            // Only a bookable, note-free, curricular item hides the third line and gets the taller
            // two_cell minimum height. Every other item shows a red one-line summary instead.
            if(ins.isPrenotabile() && ins.getNote().equals("") && !ins.isExtracurricolare()){
                //alzo la cella
                holder.all.setMinimumHeight((int)context.getResources().getDimension(R.dimen.two_cell));
                holder.third.setVisibility(View.GONE);
            }else{
                holder.third.setVisibility(View.VISIBLE);
                holder.third.setTextColor(Color.RED);
                // The warning text is built by concatenation. A non-bookable extracurricular item
                // with note N yields "<non_prenotabile> <extracurriculare> N". Because the line is
                // cut to one row with an ellipsis, the click shows the full text in a dialog.
                String popup = "";
                if (!ins.isPrenotabile()){
                    popup+= context.getResources().getString(R.string.non_prenotabile)+" ";
                }
                if(ins.isExtracurricolare()){
                    popup+= context.getResources().getString(R.string.extracurriculare)+" ";
                }
                if(!ins.getNote().equals("")){
                    popup+= ins.getNote();
                }
                holder.third.setText(popup);
                holder.third.setMaxLines(1);
                holder.third.setEllipsize(TextUtils.TruncateAt.END);
                // A final copy, so the anonymous click listener can capture this bind's text.
                final String finalPopup = popup;
                holder.third.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                        builder.setTitle(null);
                        builder.setMessage(finalPopup);


                        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                            }
                        });
                        builder.show();
                    }
                });
            }

        }


    }
    public void filter(String text) {

        // Rebuilds the list in place. Empty text restores every source item; otherwise only items
        // whose lower-cased name contains the lower-cased text are kept, so "ana" matches
        // "Analisi". notifyDataSetChanged then redraws all rows.
        mDataset.clear();
        if(text.isEmpty()){
            mDataset.addAll(insegnamenti_unfiltered);
        } else{
            text = text.toLowerCase();
            for(Insegnamento i: insegnamenti_unfiltered){
                if(i.getName().toLowerCase().contains(text)){
                    mDataset.add(i);
                }
            }
        }
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface ListItemClickListener {
        void onItemClick(Insegnamento i, View v);
    }

    /**
     * Looks up the row's views once for each inflated layout, so that binding does not repeat
     * findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView first;
        public TextView second;
        public TextView third;
        public ImageView left;
        public ImageView rigth;
        public RelativeLayout all;

        public ViewHolder(View itemView) {
            super(itemView);
            first = (TextView) itemView.findViewById(R.id.first_text_view);
            second = (TextView) itemView.findViewById(R.id.second_text_view);
            third = (TextView) itemView.findViewById(R.id.third_text_view);
            left = (ImageView) itemView.findViewById(R.id.primary_action);
            rigth = (ImageView) itemView.findViewById(R.id.secondary_action);
            all = (RelativeLayout) itemView.findViewById(R.id.RelativeLayout1);
        }

    }
}
