/*
 * Shows the notices list of the Docente held in Common.docente as a ListView, with one row per
 * notice showing its reformatted date. onCreateView inflates the layout and finds the list and the
 * "missing" message, then SetDataDocente attaches an AdapterAvvisi built from that list. Each row
 * tap opens ActivityDettaglioAvviso with the tapped Avviso passed as the "Avviso" extra.
 */
package com.beltatro.university.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Avviso;
import com.beltatro.university.model.Docente;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FragmentAvvisiDocente extends Fragment {

    Docente docente;
    ListView tab_avvisi;
    ArrayAdapter<Avviso> avvisoArrayAdapter;

    TextView text_missing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.avvisi_docente, container, false);

        // Common.docente must be set before this view is created, since SetDataDocente calls a
        // method on it without a null check.
        docente = Common.docente;

        tab_avvisi = (ListView) view.findViewById(R.id.listView_avvisi);

        text_missing = (TextView) view.findViewById(R.id.textView_missing);

        SetDataDocente();

        return view;
    }

    private void SetDataDocente() {
        // With a null list no adapter is attached at all, so the list stays blank and the missing
        // message keeps its layout size.
        if(docente.getList_avvisi() != null){
            ArrayList<Avviso> list_avvisi = docente.getList_avvisi();
            // An empty list still gets an adapter, but the message is collapsed only when at least
            // one notice exists.
            if(list_avvisi.size() > 0) {
                // Collapse the "no notices" message when there is something to show
                TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 0);
                text_missing.setLayoutParams(params);
            }
            avvisoArrayAdapter = new AdapterAvvisi(getActivity(), R.layout.list_cell_avvisi,list_avvisi);
            tab_avvisi.setAdapter(avvisoArrayAdapter);
        }
    }

    private class AdapterAvvisi extends ArrayAdapter<Avviso>{

        private ArrayList<Avviso> listToShow;

        public AdapterAvvisi(Context context, int resource, ArrayList<Avviso> list) {
            super(context, resource, list);

            // getCount and getItem read this copy, so later changes to the Docente's list are not
            // reflected in the rows.
            listToShow = new ArrayList<>(list);
        }

        @Override
        public int getCount() {
            return listToShow.size();
        }

        @Override
        public Avviso getItem(int i) {
            return listToShow.get(i);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if(v == null){
                // A new cell is inflated only when the ListView has no recycled view to reuse.
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_cell_avvisi,null);
            }

            // avvisoArrayAdapter is this same adapter, so this resolves through the overridden
            // getItem to listToShow.
            Avviso avviso = avvisoArrayAdapter.getItem(position);

            String data = avviso.getData_avviso();

            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            DateFormat formatter1 = new SimpleDateFormat("dd MMMM yyyy");
            String dateToShow = data;
            // If the stored text does not match the input pattern, dateToShow keeps the raw
            // string, so the cell still shows something.
            try {
                dateToShow = formatter1.format(formatter.parse(data));
                System.out.println(dateToShow);
            } catch (ParseException exception) {
                exception.printStackTrace();
            }



            TextView txtData = (TextView) v.findViewById(R.id.textView_cell);
            txtData.setText(dateToShow);

            // The listener is set on the whole ListView each time a row is drawn, replacing the
            // previous one. It looks up the tapped notice by the clicked position i.
            tab_avvisi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(getActivity(), ActivityDettaglioAvviso.class);
                    intent.putExtra("Avviso", avvisoArrayAdapter.getItem(i));
                    startActivity(intent);
                }
            });

            return v;
        }
    }
}
