/*
 * Shows, for one day passed in the fragment arguments, the lessons of every saved orario as a
 * single list sorted by start time. The saved orari come from Common.state when it has them,
 * otherwise from the Store, and are then cached back into Common.state. The date header is drawn
 * once in onCreateView, but the list is rebuilt in every onResume, which is why the date and the
 * orari are kept in fields.
 */
package com.beltatro.university.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatro.university.Adapter.MyLecturesRecyclerViewAdapter;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.model.InsegnamentoLezione;
import com.beltatro.university.model.Lezione;
import com.beltatro.university.model.OrarioNew;
import com.beltatro.university.store.Store;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class FragmentLezioniPager extends Fragment {




    private RecyclerView mRecyclerView ;
    private MyLecturesRecyclerViewAdapter MyAdapter;
    private ArrayList<OrarioNew> profilo;

    private Date d;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lezioni_pager,
                container, false);

        // Falls back to the Store when Common.state is null or holds an empty list.
        profilo = Common.state != null ? Common.state.getOrariSalvati() : null;
        if(profilo == null || profilo.size() == 0)
        {
            profilo = Store.loadOrariNew(getActivity());

            // The loaded list is cached only when a state object exists to hold it.
            if (Common.state != null)
                Common.state.setOrariSalvati(profilo);
        }

        d = new Date();
        // The date arrives as epoch milliseconds; a missing key gives -1, one millisecond before
        // the epoch.
        d.setTime(getArguments().getLong("date", -1));


        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);


        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        DateFormat formatFullDate = new SimpleDateFormat("dd MMMM yyyy", Locale.ITALIAN);

        ((TextView) rootView.findViewById(R.id.separator)).setText(formatFullDate.format(d));
        return rootView;
    }

    @Override
    public void onResume() {


        //nel caso il common lo abbia rimosso
        if (Common.state == null) {
            // Execution continues after recreate(), so the list below is still built in this call.
            getActivity().recreate();
        }

        ArrayList<InsegnamentoLezione> lista = getLezioniPerGiorno(d, true);

        MyAdapter = new MyLecturesRecyclerViewAdapter(lista, getActivity(), false);
        mRecyclerView.setAdapter(MyAdapter);

        super.onResume();
    }


    /**
     * Return the list of insegnamenti, eventually concatenating the list of insegnamenti of each
     * orario salvato if the parameter is true
     * @param orari_profili if true, returns the concatenated arraylist of courses of the saved orari
     */
    private ArrayList<Insegnamento> getInsegnamenti(boolean orari_profili) {

        // With false, only the current orario is used and the saved profile list is ignored.
        if(!orari_profili)
            return Common.currentOrario.getInsegnamentiDaMostrare();
        else{
            ArrayList<Insegnamento> result = new ArrayList<>();

            for(OrarioNew orario: profilo)
                result.addAll(orario.getInsegnamentiDaMostrare());

            return result;
        }
    }

    /**
     * The profilo parameter hides the field of the same name, so the field is reached through
     * this.profilo.
     */
    private ArrayList<InsegnamentoLezione> getLezioniPerGiorno(Date d, boolean profilo) {
        ArrayList<Insegnamento> insegnamenti;

        if(profilo){

            insegnamenti = new ArrayList<>();
            for(OrarioNew orario: this.profilo){

                for(Insegnamento insegnamento: orario.getInsegnamentiDaMostrare()){

                    // Uses the equals of Insegnamento. On the first occurrence the label is
                    // overwritten with the orario's etichetta, so labels left over from an earlier
                    // call do not pile up. Each later orario that contains the same course appends
                    // its etichetta, giving for example "A" and then "A, B".
                    if(!insegnamenti.contains(insegnamento)){
                        insegnamento.setLabel_profilo(orario.getEtichetta());
                        insegnamenti.add(insegnamento);
                    }else{
                        insegnamento.setLabel_profilo(insegnamento.getLabel_profilo() + ", " + orario.getEtichetta());
                    }

                }
            }


        } else {
            insegnamenti = Common.currentOrario.getInsegnamentiDaMostrare();
        }

        ArrayList<InsegnamentoLezione> result = new ArrayList<>();

        for(Insegnamento insegnamento : insegnamenti) {
            // Each lesson of the day is paired with its course, so one course can contribute
            // several rows.
            for (Lezione lezione : insegnamento.getLezioniGiorno(d)) {
                InsegnamentoLezione insegnamentoLezione = new InsegnamentoLezione(lezione, insegnamento);
                result.add(insegnamentoLezione);
            }
        }

        // Collections.sort is stable, so lessons with equal start times keep the order of the
        // orari and courses above.
        Collections.sort(result, new Comparator<InsegnamentoLezione>() {
            @Override
            public int compare(InsegnamentoLezione lhs, InsegnamentoLezione rhs) {
                return lhs.getLezione().getStartTime().compareTo(rhs.getLezione().getStartTime());
            }
        });

        return result;
    }
}
