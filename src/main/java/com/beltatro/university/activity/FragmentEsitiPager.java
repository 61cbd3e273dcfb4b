/*
 * Shows the list of exam results (esiti) without fetching anything. onCreateView shows the
 * last-update time stored under UpdateTimeAppelli in the app's SharedPreferences. It binds the
 * shared Common.esiti list, when one is set, through MyPrenotazioniRecyclerViewAdapter in Esito
 * mode. The inner class MyAdapter, a type distinct from the field of the same name, binds
 * InsegnamentoLezione items to lesson cards whose extra area of teacher rows can be opened and
 * closed.
 */
package com.beltatro.university.activity;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.Adapter.MyPrenotazioniRecyclerViewAdapter;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Docente;
import com.beltatro.university.model.InsegnamentoLezione;
import com.beltatro.university.model.Prenotazione;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FragmentEsitiPager extends Fragment {
    private RecyclerView mRecyclerView;
    /**
     * Holds a MyPrenotazioniRecyclerViewAdapter; the inner class MyAdapter below is a different
     * type that only shares the name.
     */
    private MyPrenotazioniRecyclerViewAdapter MyAdapter;

    private TextView last_update;
    private ProgressDialog progressDialog;
    private int total;
    private int counter;
    private ArrayList<Prenotazione> esiti;
    private SimpleDateFormat format;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_appelli_pager, container, false);
        // Formats the stored last-update millis for the label.
        format =new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        final ArrayList<Prenotazione>prenotazioni=new ArrayList<Prenotazione>();
        final SharedPreferences sharedPreferences =(getActivity()
                .getSharedPreferences(getActivity()
                        .getApplicationContext()
                        .getPackageName(), Context.MODE_PRIVATE));
        esiti  = new ArrayList<>();
        last_update=rootView.findViewById(R.id.last_update);
        mRecyclerView = rootView.findViewById(R.id.my_recycler_view);

        // The stored value is in milliseconds; the default of 0 is treated as never updated and
        // leaves the label empty.
        long update = sharedPreferences.getLong("UpdateTimeAppelli", 0);
        if (update>0){
            Date data= new Date(update);
            last_update.setText(getString(R.string.last_update)+" "+format.format(data));
        }
        else
            last_update.setText("");


        // The shared list object itself is handed to the adapter, not a copy. When it is null, the
        // empty list made above keeps the adapter from receiving null.
        if (Common.esiti!=null)
            esiti=Common.esiti;
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        MyAdapter = new MyPrenotazioniRecyclerViewAdapter(this.getActivity(),esiti,"Esito");
        mRecyclerView.setAdapter(MyAdapter);

        return rootView;
    }

    /**
     * Binds lessons to card_lezione cards showing title, time range, room and place, plus an extra
     * area of teacher rows that a tap on the card shows or hides.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private List<InsegnamentoLezione> mDataset;
        /**
         * Built from the host activity when the adapter is created and used to inflate the teacher
         * rows.
         */
        private LayoutInflater inflater_main = LayoutInflater.from(getActivity());

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public   class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            public TextView first;
            public TextView second;
            public TextView third;
            public CardView cardView;
            public LinearLayout extra;
            public ImageView expand;
            /**
             * Target height for collapseView; as an int field it starts at 0.
             */
            public int minHeight;
            public ViewHolder(View v) {
                super(v);
                first = v.findViewById(R.id.titolo_text);
                second = v.findViewById(R.id.orario);
                third = v.findViewById(R.id.luogo);

                cardView = v.findViewById(R.id.card_view);
                extra = v.findViewById(R.id.extra_layout);
                expand=v.findViewById(R.id.icon_expand);
                // A tap toggles the extra area between GONE and VISIBLE and swaps the arrow icon
                // to match, without any height animation.
                cardView.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        if (extra.getVisibility()==View.GONE){
                            extra.setVisibility(View.VISIBLE);
                            expand.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.expand_less)) ;
                        }
                        else {
                            //collapse
                            extra.setVisibility(View.GONE);
                            expand.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.expand_more)) ;
                        }
                    }
                });
            }
            //#################   expand animation  ############################

            public void collapseView() {
                int finalHeight = minHeight ;

                // The animation starts from the card's measured height, without state bits.
                ValueAnimator mAnimator = slideAnimator(cardView.getMeasuredHeight(),finalHeight );
                mAnimator.start();

            }

            /**
             * Animates from the card's current measured height to the given height.
             */
            public void expandView(int height) {

                ValueAnimator mAnimator = slideAnimator(cardView.getMeasuredHeight(),height );
                mAnimator.start();

            }



            /**
             * On each frame the animated value is written into the card's layout height, e.g.
             * ofInt(200, 600) grows the card from 200 to 600 px.
             */
            private ValueAnimator slideAnimator(int start, int end) {

                ValueAnimator animator = ValueAnimator.ofInt(start, end);

                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // Update Height
                        int value = (Integer) valueAnimator.getAnimatedValue();

                        ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
                        layoutParams.height = value;
                        cardView.setLayoutParams(layoutParams);
                    }
                });
                return animator;
            }


            @Override
            public void onClick(View v) {

            }}

        // Provide a suitable constructor (depends on the kind of dataset)
        public MyAdapter(List<InsegnamentoLezione> myDataset) {
            mDataset = myDataset;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = (View) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_lezione, parent, false);
            MyAdapter.ViewHolder vh = new MyAdapter.ViewHolder(v);

            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            final InsegnamentoLezione lezione= mDataset.get(position);
            holder.first.setText(lezione.getLezione().getTitolo());
            // The time line is the start and end time in Italian format joined by a dash; the
            // place line puts the room name and the sede on two lines.
            String orario=lezione.getLezione().getStartTimeString( Locale.ITALIAN)+"-"+lezione.getLezione().getEndTimeString(Locale.ITALIAN);
            holder.second.setText(orario);

            String aula=lezione.getLezione().getRoomName()+"\n"+lezione.getLezione().getSede();
            holder.third.setText(aula);


            holder.extra.removeAllViews();
            // The sitting's own users are listed when it has any, unless app_name equals one
            // specific build name. Otherwise the course teachers are listed, except when app_name
            // equals another specific build name, in which case no teacher rows appear.
            if (lezione.getLezione().getUtilizzatori().size()>0 && !getResources().getString(R.string.app_name).equals("UniPR Mobile")){
                for (Docente docente : lezione.getLezione().getUtilizzatori()){
                    // Teacher rows are added on each bind after the old ones are cleared.
                    add_docente(holder.extra,docente);
                }
            }
            else {
                if (!getResources().getString(R.string.app_name).equals("MyHunimed")){
                    for (Docente docente: lezione.getInsegnamento().getDocenti()){
                        add_docente(holder.extra,docente);
                    }
                }
            }

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return mDataset.size();
        }



        private void add_docente(LinearLayout linearLayout, final Docente docente ){
            // Each row reads "Prof." followed by surname and name; the mail and phone icons are
            // hidden when the matching value is null or empty.
            View inflated = inflater_main.inflate(R.layout.cell_docente_agenda, null);
            TextView extra =  inflated.findViewById(R.id.ext);
            extra.setText("Prof. "+docente.getCognome()+" "+docente.getNome());

            linearLayout.addView(inflated);
            ImageView iconCell = inflated.findViewById(R.id.icona_cell);
            ImageView iconMail = inflated.findViewById(R.id.icona_mail);
            if(docente.getMail1()!=null && !docente.getMail1().isEmpty()){
                iconMail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }else{
                iconMail.setVisibility(View.GONE);
            }
            if(docente.getTelefonoFisso()!=null && !docente.getTelefonoFisso().isEmpty()) {

                iconCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }else{
                iconCell.setVisibility(View.GONE);
            }
        }
    }
}
