/*
 * Lists the rooms of the current site with a live occupancy status and opens a detail screen when
 * a room is tapped. Each row asks Common.state for the activity linked to that room id, then picks
 * one of three icons and a matching text. A boolean resource flag changes the labels for free
 * rooms and for one specific activity type. filterList passes a search string to the adapter's
 * filter, which matches room names against the unfiltered list and swaps in the shown list when
 * results are published. The tapped room reaches the detail activity through Common.selectedRoom,
 * not through the intent.
 */
package com.beltatro.university.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Room;
import com.beltatro.university.views.ViewPanelSearch;

import java.util.ArrayList;
import java.util.Locale;

public class FragmentOccupazioneAula extends Fragment{
    /**
     * Public so that filterList and the click listener can reach the filter and the shown list.
     */
    public AdapterLista adapter;
    private ViewPanelSearch panelSearch;
    private ListView list;
    private ProgressDialog progressDialog;
	
	/**
	 * The fragment framework recreates fragments through a public no-argument constructor.
	 */
	public FragmentOccupazioneAula(){
	}
	
	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.occupazione_fragment,container,false);
    	super.onCreate(savedInstanceState);
        panelSearch = (ViewPanelSearch) view.findViewById(R.id.search_panel);
        panelSearch.setActivity(getActivity());
        panelSearch.setText(getString(R.string.cerca));
    	// The adapter starts with both its shown list and its original list pointing at the site's
    	// room list.
    	adapter = new AdapterLista(getActivity(),R.layout.list_item_rooms, Common.sede.getRooms());
    	list = (ListView) view.findViewById(R.id.list);
    	list.setAdapter(adapter);
    	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	    @Override
    	    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
    	    	// getItem reads the filtered list, so the position maps to the room currently
    	    	// shown on screen.
    	    	Common.selectedRoom = adapter.getItem(position);
    	    	Intent intent = new Intent(getActivity(),ActivityDettaglioAula.class);
    	    	startActivity(intent);
    	    }
    	});
        list.setDivider(null);
    	return view;
	}
	
	/**
	 * Filter.filter runs performFiltering on a worker thread and publishResults on the UI thread,
	 * so the list updates after this call returns.
	 */
	public void filterList(CharSequence search){
		adapter.getFilter().filter(search);
	}
	
	/**
	 * getCount and getItem are overridden to read auleToShow, so rows come from the filtered list
	 * rather than the ArrayAdapter's own storage.
	 */
	private class AdapterLista extends ArrayAdapter<Room> {
        private Context context;
        private MyFilter filter;
        private ArrayList<Room> auleToShow;
        /**
         * Never reassigned; every filter pass starts from this full list, so results do not narrow
         * down from one search to the next.
         */
        private ArrayList<Room> auleOriginal;

        /** Constructor of the class */
        public AdapterLista(final Context context, final int resource, final ArrayList<Room> rooms) {
            super(context, resource, rooms);
            this.context = context;
            auleToShow = rooms;
            auleOriginal = rooms;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
        	// Recycled rows are reused, and every branch below sets all three icons and both
        	// status texts, so no state from a previous room carries over.
        	View view = convertView;
             if (view == null) {
                 LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                 view = inflater.inflate(R.layout.list_item_rooms, null);
             }
             // Resource flag that turns a room with no activity into a closed room and makes
             // study-available rooms show as free.
             boolean Aule_Unimi= getResources().getBoolean(R.bool.Aule_unimi);
             Room r = getItem(position);
             com.beltatro.university.model.Class attivitaInAula = Common.state.getAttivitaInAula(r.getId());
             String aula = Common.getNomeAula(r.getName());
        	((TextView) view.findViewById(R.id.list_item_text_aula)).setText(aula);
             // No activity for the room: a green icon with a free label, or a grey icon with a
             // closed label when the flag is set.
             if(attivitaInAula == null){
                 ((ImageView) view.findViewById(R.id.list_item_img_red)).setVisibility(View.GONE);
                 ((ImageView) view.findViewById(R.id.list_item_img_green)).setVisibility(View.VISIBLE);
                 ((ImageView) view.findViewById(R.id.list_item_img_grey)).setVisibility(View.GONE);
                 if(Aule_Unimi){
                     ((TextView) view.findViewById(R.id.list_item_text_tipo)).setText(getString(R.string.Chiusa));
                     ((ImageView) view.findViewById(R.id.list_item_img_red)).setVisibility(View.GONE);
                     ((ImageView) view.findViewById(R.id.list_item_img_green)).setVisibility(View.GONE);
                     ((ImageView) view.findViewById(R.id.list_item_img_grey)).setVisibility(View.VISIBLE);
                 }else{
                     ((TextView) view.findViewById(R.id.list_item_text_tipo)).setText(getString(R.string.libera));
                 }
                 // A capacity of 0 shows the free-room text formatted with the room id and code,
                 // while a non-zero value such as 120 shows the capacity label followed by 120 and
                 // the people label.
                 if(r.getCapacity() == 0){
                     ((TextView) view.findViewById(R.id.list_item_text_lezione)).setText(getString(R.string.aula_libera,r.getId(),r.getCode()));
                 }else{
                     ((TextView) view.findViewById(R.id.list_item_text_lezione)).setText(getString(R.string.capacita)+" "+r.getCapacity()+" "+getString(R.string.persone));
                 }
             }else{
                 // The device locale is used to format the activity's start and end times.
                 Locale selectedLocale = getResources().getConfiguration().locale;
                 // The type must match the literal exactly; only with the flag set does this type
                 // get the green icon, and any other activity gets the red icon.
                 if(Aule_Unimi && attivitaInAula.getType().compareTo("Aula disponibile per studio")==0){
                     ((ImageView) view.findViewById(R.id.list_item_img_red)).setVisibility(View.GONE);
                     ((ImageView) view.findViewById(R.id.list_item_img_green)).setVisibility(View.VISIBLE);
                     ((ImageView) view.findViewById(R.id.list_item_img_grey)).setVisibility(View.GONE);
                     ((TextView) view.findViewById(R.id.list_item_text_lezione)).setText(attivitaInAula.getName());
                     // The type is joined by spaces with the lower-cased "from" string, the start
                     // time, the "to" string and the end time.
                     String tipo = attivitaInAula.getType() +" "+getString(R.string.dalle).toLowerCase()+" "+attivitaInAula.getOraInizioString(selectedLocale)+" "+getString(R.string.alle)+" "+attivitaInAula.getOraFineString(selectedLocale);
                     ((TextView) view.findViewById(R.id.list_item_text_tipo)).setText(tipo);
                     ((TextView) view.findViewById(R.id.list_item_text_lezione)).setText(attivitaInAula.getName());
                 }else{
                     ((ImageView) view.findViewById(R.id.list_item_img_red)).setVisibility(View.VISIBLE);
                     ((ImageView) view.findViewById(R.id.list_item_img_green)).setVisibility(View.GONE);
                     ((ImageView) view.findViewById(R.id.list_item_img_grey)).setVisibility(View.GONE);
                     String tipo = attivitaInAula.getType() +" "+getString(R.string.dalle).toLowerCase()+" "+attivitaInAula.getOraInizioString(selectedLocale)+" "+getString(R.string.alle)+" "+attivitaInAula.getOraFineString(selectedLocale);
                     ((TextView) view.findViewById(R.id.list_item_text_tipo)).setText(tipo);
                     ((TextView) view.findViewById(R.id.list_item_text_lezione)).setText(attivitaInAula.getName());
                 }
             }
             ((ImageView) view.findViewById(R.id.list_item_img2)).setVisibility(View.INVISIBLE);
             // The row view is disabled, but isEnabled below returns true for every position, so
             // the ListView still delivers taps to onItemClick.
             view.setEnabled(false);

            return view;
        }

		@Override
		public int getCount() {
			return auleToShow.size();
		}

		@Override
		public Room getItem(int index) {
			return auleToShow.get(index);
		}

		@Override
		public Filter getFilter() {
	        // Created lazily on first request and reused after that.
	        if (filter == null) {
	            filter = new MyFilter();
	        }
	        return filter;
	    }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        private class MyFilter extends Filter{

        	@Override
        	protected void publishResults(CharSequence constraint, FilterResults results) {
				// Replaces the shown list; an empty result calls notifyDataSetInvalidated instead
				// of notifyDataSetChanged.
				auleToShow = ((ArrayList<Room>)results.values);
	            if (results.count > 0) {
	                notifyDataSetChanged();
	            } else {
	                notifyDataSetInvalidated();
	            }
			}

			@Override
			protected FilterResults performFiltering(CharSequence sequence) {
	            FilterResults results = new FilterResults();
	            // A null or empty query restores a copy of the full list.
	            if (sequence == null || sequence.length() == 0) {
	                ArrayList<Room> filterList = new ArrayList<Room>(auleOriginal);
	                results.values = filterList;
	                results.count = filterList.size();
	             } else {
	            	String query = sequence.toString();
	                final Locale locale = getResources().getConfiguration().locale;
				    // The query is lower-cased with the device locale and then upper-cased
				    // together with each name, so the match ignores case and can occur anywhere in
				    // the name.
				    query = query.toLowerCase(locale);
	                ArrayList<Room> wordList = new ArrayList<Room>(auleOriginal);
	                ArrayList<Room> filteredList = new ArrayList<Room>();
	                for (Room w : wordList) {
	                    if (w.getName().toUpperCase().contains(query.toUpperCase())) {
	                    	filteredList.add(w);
	                    }
	                }
	                results.values = filteredList;
	                results.count = filteredList.size();
	            }
	            return results;
			}

        }
	}
	

}
