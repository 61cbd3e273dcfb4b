/*
 * Lists lessons in the group timetable cell layout, each row showing date, time range and room
 * with its site. If Common.userId is non-empty it shows Common.impegni_docente; otherwise it shows
 * the lessons of the Insegnamento extra, writes the "Docente" extra and the teaching's name into
 * the header, and makes rows clickable. A click stores the teaching and the chosen lesson in
 * Common and opens ActivityDettaglioLezione.
 */
package com.beltatro.university.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.model.Lezione;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityListLezioniDocente extends Activity {


	Insegnamento ins;
	
	ListView tab_lezioni;
	ArrayAdapter<Lezione> lezioneArrayAdapter;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_list_lezioni);

		ArrayList<String> moduli = new ArrayList<String>();
		moduli.add("ABILITA' LINGUISTICHE E INFORMATICHE II");
		moduli.add("ANATOMIA II");
		moduli.add("BIOCHIMICA DINAMICA E SISTEMATICA UMANA");
		
		tab_lezioni = (ListView) findViewById(R.id.listView_lezioni);
				
		ins = (Insegnamento) getIntent().getSerializableExtra("Insegnamento");
		String docente = getIntent().getStringExtra("Docente");

		// The list is chosen by whether Common.userId is empty; in the non-empty case ins is not
		// used and the title and bar keep their layout text.
		if(Common.userId.length()>0){
			lezioneArrayAdapter = new AdapterLezioni(this, R.layout.list_cell_group_timetable,
					Common.impegni_docente);
		}else{
			lezioneArrayAdapter = new AdapterLezioni(this, R.layout.list_cell_group_timetable,
					this.ins.getLezioni());			
		}
		tab_lezioni.setAdapter(lezioneArrayAdapter);

		TextView tv_title = (TextView) findViewById(R.id.textView_title);
		if(Common.userId.length()==0)
			tv_title.setText(docente);
		
		TextView tv_bar = (TextView) findViewById(R.id.textView_bar);
		if(Common.userId.length()==0)
			tv_bar.setText(this.ins.getName());
	}

	private class AdapterLezioni extends ArrayAdapter<Lezione> {

		private ArrayList<Lezione> listToShow;

		public AdapterLezioni(Context context, int textViewResourceId,
				ArrayList<Lezione> objects) {
			super(context, textViewResourceId, objects);
			// Private copy used by getCount and getItem, so later changes to the passed list are
			// not shown.
			listToShow = new ArrayList<Lezione>(objects);
		}

		@Override
		public int getCount() {
			return listToShow.size();
		}

		@Override
		public Lezione getItem(int position) {
			return listToShow.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_cell_group_timetable, null);
			}

			final Lezione lezione = lezioneArrayAdapter.getItem(position);
			// The configuration locale drives both the time strings and the date line.
			Locale locale = getResources().getConfiguration().locale;
			String dalle_alle = getString(R.string.dalle)+" "+
					lezione.getStartTimeString(locale)+" "+getString(R.string.alle)+" "+
					lezione.getEndTimeString(locale);
			TextView txtName = (TextView) v.findViewById(R.id.textView_group_name);
			txtName.setText(lezione.getDate2(locale));

			TextView textViewTeacher = (TextView) v
					.findViewById(R.id.textView_group_teacher);
			textViewTeacher.setText(dalle_alle);
			
			RelativeLayout relativeLayout = (RelativeLayout) v
					.findViewById(R.id.layout_cell);
			// Padding values are raw pixels, not dp.
			relativeLayout.setPadding(10, 10, 5, 10);
			ImageView imageView = (ImageView) v.findViewById(R.id.icon_note);
			imageView.setVisibility(View.GONE);
			
			TextView textViewDetail = (TextView) v
					.findViewById(R.id.textView_group_detail);
			
			// Room line is the display name from Common.getNomeAula plus the site on a new line;
			// an empty room name swaps it for the "aula" and "aula_definire" strings.
			String aula = Common.getNomeAula(lezione.getRoomName())+"\n"+lezione.getSede();
			if(lezione.getRoomName().length()==0)
				aula = getString(R.string.aula)+" "+getString(R.string.aula_definire);
			textViewDetail.setText(aula);
			
	        // Rows become clickable only in the Insegnamento mode; with a non-empty Common.userId
	        // no listener is set.
	        if(Common.userId.length()==0){
				tab_lezioni.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						Intent intent = new Intent(ActivityListLezioniDocente.this, ActivityDettaglioLezione.class);
						// The detail screen reads the chosen lesson and its teaching from Common
						// instead of from intent extras.
						Common.insegnamento = ins;
						Common.lezione = lezioneArrayAdapter.getItem(position);
						startActivity(intent);
					}
				});
	        }
			return v;
		}
	}
}
