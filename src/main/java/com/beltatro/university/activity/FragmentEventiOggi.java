/*
 * Lists the events held today in the room stored in Common.selectedRoom, taken from Common.sede,
 * as rows that show the name, the time range and, when known, the teacher. When there are no
 * events the list is hidden. The adapter keeps a full list and a shown list. Its filter matches
 * names by case-insensitive substring and swaps in a new shown list, so the full list is left
 * unchanged.
 */
package com.beltatro.university.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Class;
import com.beltatro.university.views.ViewPanelSearch;

import java.util.ArrayList;
import java.util.Locale;

public class FragmentEventiOggi extends Fragment {

	private ListView list;
	private AdapterListaEventiAulaF adapter;
	private ViewPanelSearch search_panel;

	public FragmentEventiOggi() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.occupazione_fragment, container, false);
		super.onCreate(savedInstanceState);

		search_panel = (ViewPanelSearch) view.findViewById(R.id.search_panel);
		search_panel.setVisibility(View.GONE);
		// list
		ArrayList<Class> classes = Common.sede.getClassesInRoomToday(Common.selectedRoom.getId());

		adapter = new AdapterListaEventiAulaF(getActivity(), R.layout.list_cell_period, classes);
		list = (ListView) view.findViewById(R.id.list);
		list.setAdapter(adapter);
		// An empty day hides the ListView entirely.
		if (classes.size() == 0) {
			list.setVisibility(View.GONE);
		} else {
			list.setVisibility(View.VISIBLE);
		}
		return view;
	}

	private class AdapterListaEventiAulaF extends ArrayAdapter<Class> {

		private Context context;
		private ArrayList<Class> eventiToShow;
		private ArrayList<Class> eventiOriginal;
		private MyFilter filter;

		public AdapterListaEventiAulaF(Context context, int listCellPeriod, ArrayList<Class> classes) {
			super(context, listCellPeriod, classes);
			this.context = context;
			// Both fields start as the same list. Filtering only points eventiToShow at a new
			// list, so eventiOriginal keeps the whole day.
			eventiToShow = classes;
			eventiOriginal = classes;
		}

		@Override
		public int getCount() {
			// Count and items come from eventiToShow rather than from ArrayAdapter's own list, so
			// filter results decide which rows appear.
			return eventiToShow.size();
		}

		@Override
		public Class getItem(int position) {
			return eventiToShow.get(position);
		}

		@Override
		public boolean isEnabled(int position) {	return false;	}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled convertView is reused; a new row is inflated only when none is given.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_cell_period, null);
			}
			Class evento = getItem(position);
			TextView title = (TextView) view.findViewById(R.id.textView_name);
			title.setText(evento.getName());
			Locale loc = getResources().getConfiguration().locale;
			// Builds the lowercased "dalle" string, then the start time, the "alle" string and the
			// end time, with times formatted in the device locale.
			String info = getString(R.string.dalle).toLowerCase() +
					" " + evento.getOraInizioString(loc) + " "
					+ getString(R.string.alle) + " " + evento.getOraFineString(loc);
			TextView infoView = (TextView) view.findViewById(R.id.textView_year);
			infoView.setText(info);

			if (!evento.getTeacher().isEmpty()) {
				TextView localView = (TextView) view.findViewById(R.id.textView_course);
				localView.setText(getString(R.string.prof) + " " + evento.getTeacher());
			} else {
				TextView localView = (TextView) view.findViewById(R.id.textView_course);
				localView.setText(null);
			}
			return view;
		}

		@Override
		public Filter getFilter() {
			// Created on first request, and the same filter is returned after that.
			if (filter == null)
				filter = new MyFilter();

			return filter;
		}

		private class MyFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();

				// A null or empty query returns a copy of the full list, so every event shows
				// again.
				if (constraint == null || constraint.length() == 0) {
					ArrayList<Class> list = new ArrayList<Class>(eventiOriginal);
					results.values = list;
					results.count = list.size();
				} else {
					Locale loc = getResources().getConfiguration().locale;
					// The query and each name are lowercased in the same locale, so the query
					// "ana" matches a name such as "Analisi" anywhere in the text.
					String valore = constraint.toString().toLowerCase(loc);
					ArrayList<Class> list = new ArrayList<Class>(eventiOriginal);
					ArrayList<Class> newList = new ArrayList<Class>();
					for (Class evento : list) {
						if (evento.getName().toLowerCase(loc).contains(valore))
							newList.add(evento);
					}
					results.values = newList;
					results.count = newList.size();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				eventiToShow = (ArrayList<Class>) results.values;
				// If nothing matches, the list is marked invalidated instead of just changed.
				if (results.count > 0)
					notifyDataSetChanged();
				else
					notifyDataSetInvalidated();
			}
		}

	}

}
