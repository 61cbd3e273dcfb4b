/*
 * Shows a filterable list of Docente entries. onStart registers DataBroadcastReceiver for
 * "ACTION_DATA_DOWNLOADED" and, while no adapter exists yet, starts ThreadDownloadDocenti under a
 * progress dialog. When the broadcast arrives, a failure shows its error as a toast. On success,
 * downloadFinished picks entries from Common.list_docenti using the "Stringa" or "Iniziale" intent
 * extras and installs an AdapterDocente. Text typed in ViewPanelSearch reaches filterList, which
 * runs the adapter's filter over that selection. The receiver is unregistered in onStop, so a
 * broadcast sent while the activity is stopped is not handled.
 */
package com.beltatro.university.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Docente;
import com.beltatro.university.synchronization.ThreadDownloadDocenti;
import com.beltatro.university.views.IFilterList;
import com.beltatro.university.views.ViewPanelSearch;

import java.util.ArrayList;

public class ActivityRubrica extends Activity implements IFilterList
{
	private ViewPanelSearch panelSearch;
	/**
	 * Initial letter used when no search string was passed; it defaults to 'a'. It is compared
	 * with the lower-cased full name, so an upper-case extra matches no entry.
	 */
	private char iniziale;
	/**
	 * An empty string means selecting by initial; any other value selects by
	 * Docente.contieneStringa on its lower-cased form.
	 */
	private String stringa_da_cercare;
	private ArrayAdapter<Docente> listAdapter;	
	private ListView listDocenti;
	private DataBroadcastReceiver dataReceiver;
	private ProgressDialog progressDialog;
	private TextView text_missing;
	private boolean updated = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		dataReceiver = new DataBroadcastReceiver();

		setContentView(R.layout.activity_rubrica);
        
        iniziale = getIntent().getCharExtra("Iniziale", 'a');
        if (getIntent().hasExtra("Stringa"))
        	stringa_da_cercare = getIntent().getStringExtra("Stringa");
        else
        	stringa_da_cercare = "";
        
        listDocenti = (ListView) findViewById(R.id.listView_docenti);
        panelSearch = (ViewPanelSearch) findViewById(R.id.search_panel);
        panelSearch.setActivity(this);
        
        text_missing = (TextView) findViewById(R.id.textView_no_result);
		
		// A height of 0 collapses the "no results" text until downloadFinished gives it
		// WRAP_CONTENT.
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT, 0);
		text_missing.setLayoutParams(params);		
	}
	
	@Override
    public void filterList(CharSequence text)
    {
    	// This is null until the first successful download, so text typed earlier filters nothing.
    	if (listAdapter != null)
    		listAdapter.getFilter().filter(text);
    }
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();

		// The flag argument of registerReceiver exists only from API 33 (TIRAMISU);
		// RECEIVER_NOT_EXPORTED stops other apps' broadcasts from reaching this receiver.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(this.dataReceiver,
					new IntentFilter("ACTION_DATA_DOWNLOADED"),
							RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(dataReceiver,
					new IntentFilter("ACTION_DATA_DOWNLOADED"));
		}
		// The download starts once per activity, when the receiver listens, so a quick answer is
		// not lost; recreating the activity downloads the list again.
		if (listAdapter == null)
			updateRooms();
    }

	@Override
    public void onStop()
	{
		super.onStop();

		// Matches the registerReceiver in onStart, so each start/stop cycle registers and
		// unregisters once.
		unregisterReceiver(dataReceiver);
    }
	
	public void updateRooms()
	{
		String url = getResources().getString(R.string.Rubrica_url);
		
		// Nothing comes back from this call; the result is handled only when DataBroadcastReceiver
		// gets "ACTION_DATA_DOWNLOADED".
		new ThreadDownloadDocenti(this, url).start();

		// The dialog is non-cancelable, so it stays until showProgressDialog(false) is called from
		// the receiver or downloadFinished.
		showProgressDialog(true);
    }
    
    private class DataBroadcastReceiver extends BroadcastReceiver
    {
    	@Override
		public void onReceive(Context context, Intent intent)
    	{	
    		// A missing "DOWNLOADED_OK_VALUE" extra counts as failure, and the toast then shows
    		// whatever "ACTION_CONNECTION_ERROR_VALUE" carries.
    		if (!intent.getBooleanExtra("DOWNLOADED_OK_VALUE", false))
    		{
				CharSequence error = intent.getCharSequenceExtra("ACTION_CONNECTION_ERROR_VALUE");
				
				Toast.makeText(ActivityRubrica.this,
						error,
						Toast.LENGTH_LONG)
						.show();
			}
			else
				ActivityRubrica.this.downloadFinished();
    		
			// Runs on both branches. After success, downloadFinished has already dismissed the
			// dialog, and dismissing a dialog that is not showing does nothing.
			showProgressDialog(false);
		}    	
    }
    
    /**
     * Chiamato al termine del download degli aggiornamenti
     */
    private void downloadFinished()
    {
    	// The adapter is rebuilt on every successful download from the teachers of
    	// Common.list_docenti matching "Stringa" or, without it, whose surname starts with
    	// "Iniziale". Later changes to that list are not seen until the next download.
    	ArrayList<Docente> trovati = new ArrayList<Docente>();
    	// Example: with no "Stringa" and 'r' as iniziale, an entry whose lower-cased
    	// getNomeCompleto begins with "r" is kept. With "Stringa" set to "Ros", contieneStringa
    	// receives "ros".
    	for (Docente d : Common.list_docenti)
    		if (stringa_da_cercare.equals("") ? d.getNomeCompleto().toLowerCase().startsWith(String.valueOf(iniziale)) : d.contieneStringa(stringa_da_cercare.toLowerCase()))
    			trovati.add(d);
    	// A new adapter replaces the old one, so filter text typed before the download is not
    	// reapplied to the new list.
    	listAdapter = new AdapterDocente(this, R.layout.list_cell_docente, trovati);
    	listDocenti.setAdapter(listAdapter);
    	
    	// The "no results" text is shown only when the search itself finds nothing. An empty
    	// result of the search panel's filter does not show it.
    	if (trovati.size() == 0) {
    		TableRow.LayoutParams params = new TableRow.LayoutParams(
    				TableRow.LayoutParams.MATCH_PARENT,
    				TableRow.LayoutParams.WRAP_CONTENT);
    		text_missing.setLayoutParams(params);
    	}
    	
    	showProgressDialog(false);
    }
    
    public void showProgressDialog(boolean show)
	{
		if (show)
		{
			// Each call with true closes any earlier dialog, then creates a new one and keeps it in
			// progressDialog.
			if (progressDialog != null)
				progressDialog.dismiss();
			progressDialog = ProgressDialog.show(this, "", getString(R.string.attendere_ricerca));
			progressDialog.setCancelable(false);
		}
		else if (progressDialog != null)
				progressDialog.dismiss();
	}    
	
    /**
     * Keeps two copies of the selection. listOriginal is only read after construction and is the
     * source for every filter pass. listToShow is what getCount and getItem expose, so the list
     * given to super is not what rows are drawn from.
     */
    private class AdapterDocente extends ArrayAdapter<Docente>
    {
    	private ArrayList<Docente> listToShow;
    	private ArrayList<Docente> listOriginal;
    	
    	private MyFilter filter;

    	public AdapterDocente(Context context, int textViewResourceId, ArrayList<Docente> objects)
    	{
    		super(context, textViewResourceId, objects);
    		
    		listOriginal = new ArrayList<Docente>(objects);
    		listToShow = new ArrayList<Docente>(objects);
    	}
    	
    	@Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;

            // first check to see if the view is null. if so, we have to inflate it.
            // to inflate it basically means to render, or show, the view.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) ActivityRubrica.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.list_cell_docente, null);
            }

            // This reads listAdapter rather than this adapter; both refer to the same object once
            // downloadFinished has assigned it.
            Docente item = listAdapter.getItem(position);

            TextView nominativo = (TextView) v.findViewById(R.id.textView_cell);
            
            nominativo.setText(item.getCognome() + " " + item.getNome());
            
            TextView c = (TextView) v.findViewById(R.id.dip);
            c.setText(item.getdipartimento());

    		// The click listener is set on the whole ListView again for each row drawn. It reads
    		// listAdapter at click time, so it opens ActivityDettaglioDocente with the item
    		// currently shown at the clicked position.
    		listDocenti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			Intent intent;
    		 	intent = new Intent(ActivityRubrica.this, ActivityDettaglioDocente.class);
    		 	intent.putExtra("Docente", listAdapter.getItem(position));
    			startActivity(intent);
    			}
    		});   

            return v;
        }
    	
    	@Override
    	public int getCount() {
    		// Returns the size of the filtered view, not of the list passed to super.
    		return listToShow.size();
    	}
    	
    	@Override
    	public Docente getItem(int pos) {
    		return listToShow.get(pos);
    	}
    	
    	@Override
    	public Filter getFilter() {
    		// The filter is created lazily and reused, so every filterList call goes through the
    		// same Filter.
    		if (filter == null)
    			filter = new MyFilter();
    		
    		return filter;
    	}
    	
    	private class MyFilter extends Filter
    	{
    		@Override
    		protected void publishResults(CharSequence constraint, FilterResults results)
    		{
    			// Replaces the visible list with the filter output; results.values always holds
    			// the ArrayList<Docente> built in performFiltering.
    			listToShow = (ArrayList<Docente>) results.values;

    			// An empty result invalidates the data set instead of reporting a change.
    			if(results.count>0)
    				notifyDataSetChanged();
    			else
    				notifyDataSetInvalidated();
    		}

    		@Override
    		protected FilterResults performFiltering(CharSequence constraint)
    		{
    			// Filter runs this on a background thread; it reads only listOriginal, which is
    			// not modified after construction.
    			final FilterResults oReturn = new FilterResults();
    			final ArrayList<Docente> results;

    			// Null or empty text restores a fresh copy of the whole selection.
    			if (constraint == null || constraint.length() == 0) {
    				results = new ArrayList<Docente>(listOriginal);

        			oReturn.values = results;
        			oReturn.count = results.size();
        			
    				return oReturn;
    			}
    			
    			// Lower-cased with the configuration locale, matching the lower-cased text
    			// downloadFinished passes to contieneStringa.
    			final String stringa = constraint.toString().toLowerCase(getResources().getConfiguration().locale);

    			results = new ArrayList<Docente>(listOriginal);
    				
    			final ArrayList<Docente> o = new ArrayList<Docente>();
    			
                for (Docente d : results)
                    if (d.contieneStringa(stringa))
                        o.add(d);
                
                oReturn.values = o;
                oReturn.count = o.size();
                
    			return oReturn;    		
    		}
    	}
    }
    
    public void onClickBack(View v)
    {
    	// finish() closes the activity; onStop then unregisters the receiver.
    	finish();
    }

}
