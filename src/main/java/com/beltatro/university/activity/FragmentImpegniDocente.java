/*
 * Finds, among the saved orari loaded from the Store, every Insegnamento that lists the current
 * Common.docente among its Docente entries by matching matricola, and shows those in a
 * RecyclerView. The "missing" text stays visible only when nothing matched.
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

import com.beltatro.university.Adapter.MyCoursesRecyclerViewAdapter;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Docente;
import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.model.OrarioNew;
import com.beltatro.university.store.Store;

import java.util.ArrayList;

public class FragmentImpegniDocente extends Fragment {

    private RecyclerView mRecyclerView ;
    private MyCoursesRecyclerViewAdapter MyAdapter;
    private ArrayList<Insegnamento> insegnamenti ;
    Docente docente;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.impegni_docente,
                container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);

        insegnamenti = new ArrayList<>();

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // SetDataDocente reads docente.getmatricola(), so docente must be set before that call.
        docente =  Common.docente;

        text_missing = (TextView) rootView.findViewById(R.id.textView_missing);
        // The list must be filled before the size check below, which decides whether the
        // empty-state text is hidden.
        SetDataDocente();
        if(insegnamenti.size()!=0)
        {
            text_missing.setVisibility(View.GONE);
        }

        // The host activity is cast to ActivityDettaglioDocente, so this fragment only works
        // inside that activity.
        MyAdapter = new MyCoursesRecyclerViewAdapter(insegnamenti,(ActivityDettaglioDocente)getActivity(),getActivity(),insegnamenti, false);
        mRecyclerView.setAdapter(MyAdapter);
        return rootView;
    }

    private void SetDataDocente()
    {
        ArrayList<OrarioNew> orariSalvati = Store.loadOrariNew(getActivity());

        // An Insegnamento is added once for each matching Docente, in each saved orario where it
        // appears, so the list can hold the same entry more than once.
        for(OrarioNew orario : orariSalvati)
            for(Insegnamento ins :orario.getInsegnamentiDaMostrare())
                for(Docente d: ins.getDocenti()) {
                    // A Docente with a null matricola is skipped rather than compared.
                    if(d.getmatricola()!=null)
                        if (d.getmatricola().equals(docente.getmatricola()))
                            insegnamenti.add(ins);
                }
    }

    TextView text_missing;
}
