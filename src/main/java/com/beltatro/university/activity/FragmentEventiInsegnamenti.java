/*
 * Shows the lessons of the course held in the shared Common.insegnamento as a vertical list of
 * cards, with the course name set on a separator view above the list. onCreateView pairs every
 * lesson with that course as an InsegnamentoLezione and hands the list to MyAdapter, which
 * inflates one card_lezione card per row and fills in its title. Tapping a card shows or hides its
 * extra section, and each rebind hides it again. ViewHolder can also animate the card's height to
 * a given value.
 */
package com.beltatro.university.activity;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.model.InsegnamentoLezione;
import com.beltatro.university.model.Lezione;
import com.beltatro.university.model.OrarioNew;
import com.beltatro.university.store.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FragmentEventiInsegnamenti extends Fragment {
    private RecyclerView mRecyclerView;
    private MyAdapter MyAdapter;

    public FragmentEventiInsegnamenti(){}

    @Override
    public View onCreateView(LayoutInflater inflater_, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater_.inflate(R.layout.fragment_lezioni_pager, container, false);

        ArrayList<InsegnamentoLezione> lista_lezioni = new ArrayList<>();
        // Common.insegnamento must be set before this view is created; its lessons are read only
        // here, so later changes show only once the view is rebuilt.
        Insegnamento insegnamento = Common.insegnamento;
        // Lessons keep the order returned by getLezioni; nothing here sorts them.
        for(Lezione lezione : insegnamento.getLezioni()) lista_lezioni.add(new InsegnamentoLezione(lezione, insegnamento));
        mRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter keeps this list object itself, so the row count is simply its size.
        MyAdapter = new MyAdapter(lista_lezioni);
        mRecyclerView.setAdapter(MyAdapter);
        TextView separator = view.findViewById(R.id.separator);
        // The separator acts as a header that names the course for every row below it.
        separator.setText(insegnamento.getName());
        return view;
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private List<InsegnamentoLezione> mDataset;

        /**
         * Holds the card, its title and its extra section, looked up once when the row is inflated
         * so rebinding does no findViewById calls.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            public TextView first;
            public CardView cardView;
            public LinearLayout extra;
            /**
             * minHeight is an int field, so it is 0 unless a caller sets it; collapseView then
             * animates the card down to height 0.
             */
            public int minHeight;
            public ViewHolder(View itemView) {
                super(itemView);
                first = (TextView) itemView.findViewById(R.id.titolo_text);
                cardView = (CardView) itemView.findViewById(R.id.card_view);
                extra = (LinearLayout) itemView.findViewById(R.id.extra_layout);
                // The open or closed state lives only in the extra view's visibility: the first
                // tap makes it VISIBLE, the next makes it GONE again.
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(extra.getVisibility() == View.GONE) extra.setVisibility(View.VISIBLE);
                        else extra.setVisibility(View.GONE);
                    }
                });
            }
            @Override
            public void onClick(View v) {

            }
            public void collapseView() {
                // Starts from the card's current measured height and moves toward minHeight.
                ValueAnimator heightAnimator = ValueAnimator.ofInt(cardView.getMeasuredHeightAndState(), minHeight);

                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val_ = (Integer) valueAnimator.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
                        // Writing the new height and setting the params again makes the card lay
                        // out at that height on every frame; the final value stays after the
                        // animation ends, so the card keeps a fixed height.
                        layoutParams.height = val_;
                        cardView.setLayoutParams(layoutParams);
                    }
                });

                heightAnimator.start();
            }

            /**
             * Works like collapseView but grows or shrinks the card toward the caller's maxHeight.
             */
            public void expandView(int maxHeight) {
                ValueAnimator heightAnimator = ValueAnimator.ofInt(cardView.getMeasuredHeightAndState(), maxHeight);

                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val_ = (Integer) valueAnimator.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
                        layoutParams.height = val_;
                        cardView.setLayoutParams(layoutParams);
                    }
                });

                heightAnimator.start();
            }
        }
        public MyAdapter(List<InsegnamentoLezione> myDataset) {
            mDataset = myDataset;
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself; passing the
            // parent still gives the row layout params that suit the parent.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_lezione, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final InsegnamentoLezione data = mDataset.get(position);
            // A lesson without a title (the usual case) is shown by its date and time.
            Lezione l = data.getLezione();
            holder.first.setText(l.getTitolo().equals("") ? l.getDate2(Locale.ITALIAN) + " " + l.getTimeString(Locale.ITALIAN) : l.getTitolo());
            // A recycled holder may have been opened for another row, so binding always starts
            // with the extra section hidden.
            holder.extra.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }

    }

    private ArrayList<Insegnamento> getInsegnamenti(boolean isAlreadySeated) {
        ArrayList<Insegnamento> ret = new ArrayList<>();

        if(!isAlreadySeated) return Common.currentOrario.getInsegnamentiDaMostrare();

        ArrayList<OrarioNew> orari = Store.loadOrariNew(getActivity());
        for(OrarioNew orario : orari) ret.addAll(orario.getInsegnamentiDaMostrare());
        return ret;
    }

    private ArrayList<InsegnamentoLezione> getLezioniPerGiorno(Date data, boolean isAlreadySeated) {
        ArrayList<Insegnamento> insegnamenti_da_mostrare;
        if(!isAlreadySeated) insegnamenti_da_mostrare = Common.currentOrario.getInsegnamentiDaMostrare();
        else {
            insegnamenti_da_mostrare = new ArrayList<>();
            ArrayList<OrarioNew> orari = Store.loadOrariNew(getActivity());
            for(OrarioNew orario : orari) insegnamenti_da_mostrare.addAll(orario.getInsegnamentiDaMostrare());
        }

        ArrayList<InsegnamentoLezione> ret = new ArrayList<>();
        for(Insegnamento insegnamento : insegnamenti_da_mostrare) {
            ArrayList<Lezione> lezioni = insegnamento.getLezioniGiorno(data);
            for(Lezione lezione : lezioni) ret.add(new InsegnamentoLezione(lezione, insegnamento));
        }
        Collections.sort(ret, new Comparator<InsegnamentoLezione>() {
            @Override
            public int compare(InsegnamentoLezione o1, InsegnamentoLezione o2) {
                return o1.getLezione().getStartTime().compareTo(o2.getLezione().getStartTime());
            }
        });
        return ret;
    }
}
