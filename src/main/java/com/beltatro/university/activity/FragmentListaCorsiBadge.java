/*
 * Lists the logged-in student's courses, which are downloaded in the background and then read from
 * Common.corsi under the student's matricola. Each key of that JSON object is a group title that
 * maps to an array of course objects. One entry per group goes into a set of parallel lists, while
 * corsiJSONObject holds every course flattened in group order. The resource flag eb_percentuale
 * chooses between one row per group and one row per course; titleIndex maps a course row back to
 * its group when a row is clicked. Both view creation and swipe-to-refresh go through UpdateCorsi,
 * which shows a blocking dialog and starts LoadCorsiTask.
 */
package com.beltatro.university.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.UtenteLoggato;
import com.beltatro.university.store.Store;
import com.beltatro.university.synchronization.ThreadDownloadCorsiBadge;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentListaCorsiBadge extends Fragment {
	

	/**
	 * Replaced by a new task on every UpdateCorsi call.
	 */
	private LoadCorsiTask load_corsi;
	private UtenteLoggato ul;



	private String codice;
	private String matricola;
	private ListView list_corsi;

	private ProgressDialog loadingDialog;
	
	/**
	 * These six lists run in parallel: index k in each of Titolo, Codice, Percentuale,
	 * Percentuale_Conseguimento, Ore_Frequentate and Ore_Svolte describes the k-th group key of
	 * the downloaded object.
	 */
	ArrayList<String> Titolo;
	ArrayList<ArrayList<String>> Codice;
	/**
	 * Every course object of every group, flattened in the order the groups were read; the
	 * per-course adapter lists these.
	 */
	ArrayList<JSONObject> corsiJSONObject;
	ArrayList<Double> Percentuale;
	ArrayList<Double> Percentuale_Conseguimento;
	ArrayList<Integer> Ore_Frequentate;
	ArrayList<Integer> Ore_Svolte;

	ArrayAdapter<JSONObject> corsiArrayAdapterJSONObject;
	ArrayAdapter<String> corsiArrayAdapter;
	private SwipeRefreshLayout swipeContainer;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), 0);
		// Takes the user from Common if one is set, otherwise loads it from Store. Its matricola
		// is the key later used to read Common.corsi.
		if(Common.utenteLoggato !=null){
			ul = Common.utenteLoggato;			
		}else{			
			ul=Store.loadUtente(getActivity());					
		}
		
		matricola = ul.getMatricola();
		Titolo = new ArrayList<String>();
		Codice = new ArrayList<ArrayList<String>>();
		Percentuale = new ArrayList<Double>();
		Percentuale_Conseguimento = new ArrayList<Double>();
		Ore_Svolte = new ArrayList<Integer>();
		Ore_Frequentate = new ArrayList<Integer>();
		corsiJSONObject = new ArrayList<>();
		
		View view = inflater.inflate(R.layout.view_corsi_studenti, container, false);

		list_corsi =  view.findViewById(R.id.list_corsi);
        list_corsi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The click is turned into a group index first, so the extras always describe a
                // whole group: its title, its list of codice--@--nome strings and the group's
                // statistics.
                position = titleIndex(position);
                Intent i = new Intent(getActivity(),
                        ActivityListLezioni.class);
                i.putExtra("Matricola", matricola);
                i.putExtra("Corso_Codice", Codice.get(position));
                i.putExtra("Corso_Nome", Titolo.get(position));
                i.putExtra("frequentate", Ore_Frequentate.get(position));
                i.putExtra("fatte", Ore_Svolte.get(position));
                i.putExtra("precentuale", Percentuale.get(position));
                i.putExtra("precentuale_conseguimento", Percentuale_Conseguimento.get(position));

                startActivity(i);
            }
        });
		
		swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		    @Override
		    public void onRefresh() {
		        UpdateCorsi();
		    }
		});
		swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright);
		
		UpdateCorsi();
		
		return view;
	}


	public void UpdateCorsi(){
		// Reads the user only from Common. If that user or its matricola is null, the previous
		// matricola is kept.
		ul = Common.utenteLoggato;
		if(ul !=null){
			if(ul.getMatricola()!=null){
				matricola = ul.getMatricola();
			}
		}
		load_corsi = new LoadCorsiTask();
		loadingDialog = ProgressDialog.show(getActivity(), "",
				getString(R.string.attendere2));
		// The user cannot cancel the dialog; onPostExecute dismisses it and stops the swipe
		// spinner.
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		load_corsi.execute((Void[]) null);
	}

	/**
	 * When eb_percentuale is false, rows are groups and the position comes back unchanged.
	 * Otherwise rows are single courses, and group sizes are subtracted in order. For example,
	 * with Codice sizes 2 and 3, position 3 minus 2 leaves 1, which is below 3, so group 1 is
	 * returned.
	 */
	private int titleIndex(int position){
		if(!getActivity().getResources().getBoolean(R.bool.eb_percentuale)) return position;
		int t = 0;
		while(position >= Codice.get(t).size()){ position -= Codice.get(t).size(); t++; }
		return t;
	}
	


	private class LoadCorsiTask extends AsyncTask<Void, Void, Boolean> {
		private boolean working=false;

		@Override
				// The code to be executed in a background thread.
		protected Boolean doInBackground(Void... params) {

			// Saves the matricola under "Matricola" in the package-named preferences before
			// downloading; apply() writes asynchronously.
			Context c = getActivity();
			SharedPreferences prefs = c.getSharedPreferences(c.getApplicationContext().getPackageName(), 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("Matricola", matricola);
			editor.apply();
			working = true;
			
			
			ThreadDownloadCorsiBadge downloadCorsi = new ThreadDownloadCorsiBadge(getActivity().getApplicationContext(),matricola);
			boolean result=false;
			// Any exception thrown by the download is treated as a false result.
			try{
				result= downloadCorsi.execute();
			}catch(Exception e){
				
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			working = false;		
			
			// Every list is cleared first, so a refresh replaces the previous data instead of
			// appending to it.
			Titolo.clear();
			Codice.clear();
			Ore_Svolte.clear();
			Ore_Frequentate.clear();
			Percentuale.clear();
			Percentuale_Conseguimento.clear();
			corsiJSONObject.clear();
			
			
			// The dialog and the refresh spinner are stopped before parsing starts, so they end
			// even when parsing throws.
			try{
				if(loadingDialog!=null)
					loadingDialog.dismiss();
				swipeContainer.setRefreshing(false);
			
			JSONObject objectFiles = Common.corsi.getJSONObject(matricola);

			
			
			Iterator<String> keys = objectFiles.keys();
			
			while(keys.hasNext()){
				 Object key = keys.next();
				 JSONArray corsiArray = objectFiles.getJSONArray(key.toString());
				 ArrayList<JSONObject> entries = new ArrayList<JSONObject>();
				 ArrayList<String> codici_coso = new ArrayList<String>();
				 codici_coso.clear();
                 // These values are overwritten for each course in the loop, so each group keeps
                 // the values of its last course, or zeros when its array is empty.
                 Double percentuale = 0.0;
                 Double perc_cons = 0.0;
                 Integer ore_fatte = 0;
                 Integer freq = 0;

                 for(int i=0; i<corsiArray.length(); i++) {
					 JSONObject JSONcurCorso = corsiArray.getJSONObject(i);
					 entries.add(JSONcurCorso);
					 // Each code entry joins the course's codice and nome with "--@--".
					 codici_coso.add(JSONcurCorso.getString("codice")+"--@--"+JSONcurCorso.getString("nome"));
					  percentuale = JSONcurCorso.getDouble("Percentuale");
					  freq = JSONcurCorso.getInt("Frequentate");
					  ore_fatte = JSONcurCorso.getInt("OreFatte");
					  perc_cons =JSONcurCorso.getDouble("percentuale_conseguimento");
				 }
                 // All per-group adds run after the course loop and none of them throws. A JSON
                 // error inside a group therefore skips that group in every list, so the lists
                 // stay aligned; parsing stops at the first error, keeping the groups read before
                 // it.
                 Percentuale.add(percentuale);
                 Ore_Svolte.add(ore_fatte);
                 Ore_Frequentate.add(freq);
                 // percentuale_conseguimento is stored multiplied by 100, so 0.75 becomes 75.0.
                 Percentuale_Conseguimento.add(perc_cons*100);
				 Titolo.add(key.toString());
				 corsiJSONObject.addAll(entries);
				 Codice.add(codici_coso);

				 System.out.print(key+" ");
				 
			}
			}catch(Exception exception){
				System.out.print(exception.getMessage());
			}
			
			// If the fragment was detached while loading, no adapter is set.
			if(getActivity()==null) return;
			// Both adapters are built on every load. eb_percentuale decides whether the list shows
			// group titles or single courses.
			corsiArrayAdapter =	new AdapterCorsi(getActivity(), R.layout.list_cell_badge, Titolo);
			corsiArrayAdapterJSONObject =	new AdapterCorsiJSONObject(getActivity(), R.layout.list_cell_badge, corsiJSONObject);

			if(!getActivity().getResources().getBoolean(R.bool.eb_percentuale)){
				list_corsi.setAdapter(corsiArrayAdapter);
			}else {

				list_corsi.setAdapter(corsiArrayAdapterJSONObject);
			}
		};
		
		/**
		 * True from the start of doInBackground until onPostExecute runs.
		 */
		protected boolean isWorking() {
			return working;
		}
	}
	/**
	 * Copies the titles when it is constructed; because a new adapter is built on every load, that
	 * copy matches the latest data.
	 */
	private class AdapterCorsi extends ArrayAdapter<String>{
		private ArrayList<String> listToShow = new ArrayList<String>();
		
		public AdapterCorsi(Context context, int textViewResourceId,
				ArrayList<String> objects) {
			super(context, textViewResourceId, objects);
			listToShow = new ArrayList<String>(objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if(convertView ==null){
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_cell_badge, null);
			}


			// Reads through the fragment's corsiArrayAdapter field, which holds this adapter when
			// it is the one attached to the list.
			String cur_data = corsiArrayAdapter.getItem(position);
			// Group rows hide the percentage area and show only the title.
			convertView.findViewById(R.id.layout_percentuale).setVisibility(View.GONE);
			
			((TextView)convertView.findViewById(R.id.textView_group_name)).setText(cur_data);

			return convertView;
		}
		
		@Override
		public int getCount() {
			return listToShow.size();
		}

		@Override
		public String getItem(int position) {
			return listToShow.get(position);
		}

		
	}

    /**
     * Shows one row per course object, using its own copy of corsiJSONObject taken when it is
     * constructed.
     */
    private class AdapterCorsiJSONObject extends ArrayAdapter<JSONObject>{
        private ArrayList<JSONObject> listToShow = new ArrayList<JSONObject>();

        public AdapterCorsiJSONObject(Context context, int textViewResourceId,
                                      ArrayList<JSONObject> objects) {
            super(context, textViewResourceId, objects);
            listToShow = new ArrayList<JSONObject>(objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if(convertView ==null){
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_cell_badge, null);
            }

            JSONObject cur_data = corsiArrayAdapterJSONObject.getItem(position);

            // A missing key stops binding at that point; the error is only logged and the row is
            // still returned.
            try {
                Double perc = cur_data.getDouble("Percentuale");
                int freq = cur_data.getInt("Frequentate");
                int fatte = cur_data.getInt("OreFatte");
                String stato_frequenza = cur_data.getString("Stato");
                String codice = cur_data.getString("codice");
                String nome = cur_data.getString("nome");
                String corso = cur_data.getString("nome");

                ((TextView) convertView.findViewById(R.id.percentuale)).setText(perc + "%");
                ((TextView) convertView.findViewById(R.id.textView_group_name)).setText(cur_data.getString("nome"));

                ImageView iv = ((ImageView) convertView.findViewById(R.id.stato_frequenza));
                // The indicator defaults to red_libretto. "frequentante" gives green_libretto,
                // "in_frequenza" gives #ffdb00, and any other Stato keeps the default.
                iv.setColorFilter(getContext().getResources().getColor(R.color.red_libretto));
                if(stato_frequenza.equals("frequentante")){
                    iv.setColorFilter(getContext().getResources().getColor(R.color.green_libretto));
                }else if(stato_frequenza.equals("in_frequenza")){
                    iv.setColorFilter(Color.parseColor("#ffdb00"));
                }
                // With eb_con_pallino_colorato false, the indicator is hidden whatever the state.
                if(!getActivity().getResources().getBoolean(R.bool.eb_con_pallino_colorato))
                    iv.setVisibility(View.GONE);
            }catch (Exception e){
                Log.d("JSONCorsi", e.getMessage());
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return listToShow.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return listToShow.get(position);
        }


    }
}
