/*
 * Shows the courses of one timetable, or of every saved timetable, as an expandable list with one
 * group per course and one row per lesson or exam session, and can copy the upcoming sessions into
 * the device calendar. Static fields of Common drive it: Common.all picks the source,
 * Common.currentOrario supplies the single timetable and its header label, and tapping a row
 * writes the chosen course and lesson into Common before the detail screen opens. The adapter and
 * the calendar export both build their lists through getInsegnamenti, but each calls it at a
 * different moment.
 */
package com.beltatro.university.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Docente;
import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.model.Lezione;
import com.beltatro.university.model.OrarioNew;
import com.beltatro.university.store.Store;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityTabTutte extends Activity {

	private ExpandableListView list;
	/**
	 * Kept as a field so the child-click listener can turn list positions back into the course and
	 * lesson objects.
	 */
	private AdapterList listAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_tutte);

		this.list = (ExpandableListView) findViewById(R.id.tabTutteList);

		// getInsegnamenti is called once here and the adapter keeps the list it returns; nothing
		// in this class reloads it.
		this.listAdapter = new AdapterList(getInsegnamenti(Common.all), R.layout.list_cell_child_timetable,
				R.layout.list_cell_group_timetable);
		this.list.setAdapter(listAdapter);
		this.list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView elv, final View v,
					int groupPosition, int childPosition, long id) {
				// The detail activity gets the selection through these static fields, not Intent
				// extras, so both must be set before startActivity. Returning false reports the
				// click as not consumed.
				Common.insegnamento = listAdapter.getGroup(groupPosition);
				Common.lezione = listAdapter.getChild(groupPosition, childPosition);
				Intent intent = new Intent(ActivityTabTutte.this, ActivityDettaglioLezione.class);
				startActivity(intent);
				return false;
			}
		});
		// The header label and caption are set only for a single timetable; when every timetable
		// is listed, the layout's own text stays.
		if(!Common.all) {
			TextView txtLab = (TextView) findViewById(R.id.separator);
			txtLab.setText(Common.currentOrario.getEtichetta());
			
			TextView textlab = (TextView) findViewById(R.id.textView1);
			if (Common.course)
				textlab.setText(R.string.tutteLezioni);
			else
				textlab.setText(R.string.tuttiAppelli);
		}
	}

	/**
	 * The View argument is unused. All provider queries, deletes and inserts below run inside the
	 * dialog's OK callback, on the UI thread.
	 */
	public void btnAddToCalendarTouch(View view){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Captured because inside the anonymous listeners `this` is the listener, not the
		// activity.
		Activity activity = this;
        builder.setMessage(getString(R.string.confermacalendariotutti))
            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The list is rebuilt when OK is pressed, so it reflects Common.all and the
					// stored timetables at that moment.
					ArrayList<Insegnamento> insegnamenti = getInsegnamenti(Common.all);
			        ContentResolver cr = getContentResolver();
			        
			        for(Insegnamento insegnamento : insegnamenti) {
			        	// A course's old events are deleted before its lessons are inserted, so
			        	// pressing the button twice replaces the events instead of doubling them.
			        	Uri uri = Uri.parse("content://com.android.calendar/events");
			        	//cancellazione eventi già presenti con lo stesso titolo
			        	String[] projection = new String[] { "calendar_id", "title", "dtstart", "_id"};
			        	// Single quotes in the name are doubled so the name cannot
			        	// close the SQL string literal. The LIKE filter may still match loosely,
			        	// so line 96 re-checks the exact
			        	// title.
			        	String where = "((calendar_id = 1) AND (title LIKE '" + insegnamento.getName().replace("'", "''") + "') )" ;
			        	// Only calendar id 1 is searched, matching the id used on insert, so
			        	// events this screen creates can be found again by title.
			        	Cursor cur = cr.query(uri, projection, where, null, null);
			        	if (cur != null && cur.moveToFirst())
			            {
			                do
			                {
			                	// SQLite's LIKE ignores ASCII case and treats % and _ as
			                	// wildcards, so the query can return other titles; only an exact,
			                	// case-sensitive match is deleted.
			                	if(cur.getString(1).equals(insegnamento.getName()))
			                	{
			                		//cancellazione evento e relativi promemoria
			                		Uri deleteUri = ContentUris.withAppendedId(uri, Long.valueOf(cur.getString(3)));
			                		Uri reminderUri = Uri.parse("content://com.android.calendar/reminders");
			    		            // Reminders are removed by event id before the event itself,
			    		            // so none are left pointing at the deleted event.
			    		            cr.delete(reminderUri, "event_id=" + cur.getString(3), null);
			    		            cr.delete(deleteUri, null, null);
			                	}
			                }
			                while (cur.moveToNext());
			            }
			        	// Closed whether or not any row matched.
			        	if (cur != null)
			        		cur.close();
			        	//aggiunta eventi
			        	for(Lezione lezione : insegnamento.getLezioni()) {
			        		// A lesson whose start time cannot be read counts as ended, so
			        		// it is not added to the calendar.
			        		boolean hasEnded = false;
			        		try {
			        			// The start time is compared, not the end: a lesson from 9:00 to
			        			// 11:00 checked at 10:00 has started, so it is skipped even though
			        			// it is still running.
			        			hasEnded = lezione.getStartTime().before(new GregorianCalendar().getTime());
			        		}
			        		catch(Exception e) { hasEnded = true; }
			        		if(hasEnded == false) {
			        			ContentValues event = new ContentValues();
			        			event.put(CalendarContract.Events.DTSTART, lezione.getStartTime().getTime());
			        			event.put(CalendarContract.Events.DTEND, lezione.getEndTime().getTime());
			        			event.put(CalendarContract.Events.TITLE, insegnamento.getName());
			        			event.put(CalendarContract.Events.CALENDAR_ID, 1);
			        			// The calendar provider requires a time zone for events with a
			        			// start and end time; the device default is used.
			        			event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			        			cr.insert(CalendarContract.Events.CONTENT_URI, event);
			        		}
			        	}
			        }
			        
			        AlertDialog dialog2;
					// 1. Instantiate an AlertDialog.Builder with its constructor
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);

					// 2. Chain together various setter methods to set the dialog characteristics
					builder.setTitle(getString(R.string.calendario));
					builder.setMessage(getString(R.string.calendarioaggiuntoconferma));
					// The OK button only closes the confirmation.
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});

					// 3. Get the AlertDialog from create()
					dialog2 = builder.create();
					dialog2.show();
				}
			})
            .setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener() {
                @Override
				public void onClick(DialogInterface dialog, int which) {}
            });
        // Create the AlertDialog object and show it
        builder.create();
        builder.show();
		
	}
	
	/**
	 * With all false the current timetable's list is returned directly. Otherwise every stored
	 * timetable's list is appended in turn: timetables with 3 and 2 visible courses give 5 groups,
	 * and a course found in both appears twice.
	 */
	private ArrayList<Insegnamento> getInsegnamenti(boolean all) {
		if(!all)
			return Common.currentOrario.getInsegnamentiDaMostrare();
		else {
			ArrayList<Insegnamento> toReturn = new ArrayList<Insegnamento>();
			for(OrarioNew o : Store.loadOrariNew(this))
				toReturn.addAll(o.getInsegnamentiDaMostrare());
			
			return toReturn;
		}
	}
	
	public void onClickBack(View v) {
		finish();
	}

	/**
	 * Groups are the course list and children are each course's getLezioni list; getChild and
	 * getChildrenCount must index the same list or positions go out of range.
	 */
	private class AdapterList extends BaseExpandableListAdapter {

		private ArrayList<Insegnamento> insegnamenti;
		private int layoutId_item;
		private int layoutId_group;

		public AdapterList(ArrayList<Insegnamento> insegnamenti, int childViewId, int groupViewId) {
			this.layoutId_item = childViewId;
			this.layoutId_group = groupViewId;
			this.insegnamenti = insegnamenti;
		}

		@Override
		public Lezione getChild(int groupPosition, int childPosition) {
			return this.insegnamenti.get(groupPosition).getLezioni().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return insegnamenti.get(groupPosition).getLezioni().size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// Rows are recycled, so every view below is set on each call, both shown and hidden,
			// to clear values left by an earlier row.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(layoutId_item, null);
			}

			Lezione lezione = getChild(groupPosition, childPosition);

			// Impostazione del titolo
			TextView textView_titolo = (TextView) convertView.findViewById(R.id.titolo);
			// Empty titles hide the view so it takes no space.
			if (!lezione.getTitolo().equals("")) {
				textView_titolo.setVisibility(View.VISIBLE);
				textView_titolo.setText(lezione.getTitolo());
			} else {
				textView_titolo.setVisibility(View.GONE);
			}

			//Impostazione docenti
			TextView TeacherView = (TextView) convertView.findViewById(R.id.utilizzatori);
			// A boolean resource turns teacher names in lesson rows on or off.
			if(ActivityTabTutte.this.getResources().getBoolean(R.bool.docente_in_eventi_settimana)) {
				String TeacherName = "";
				if (lezione.getUtilizzatori().size() > 0) {
					TeacherView.setVisibility(View.VISIBLE);
					for (int i = 0; i < lezione.getUtilizzatori().size(); i++) {
						Docente d = lezione.getUtilizzatori().get(i);
						// Surnames are joined with commas and no trailing separator: teachers A
						// and B give "prof A, prof B" (using the prof string).
						TeacherName += getString(R.string.prof) + " " + d.getCognome();
						if (i != lezione.getUtilizzatori().size() - 1)
							TeacherName += ", ";
					}
				}else
					TeacherView.setVisibility(View.GONE);

				TeacherView.setText(TeacherName);
			}else
				TeacherView.setVisibility(View.GONE);

			// Impostazione data
			Locale locale = getResources().getConfiguration().locale;
			TextView textView_data = (TextView) convertView.findViewById(R.id.textView_data);
			String data = lezione.getDate2(locale);
			// Only the first character is upper-cased; the rest of the localized date stays as
			// returned.
			data = data.substring(0, 1).toUpperCase() + data.substring(1);
			if (this.getGroup(groupPosition).isTestPeriod())
				data += " (" + lezione.getTipoEsame() + ")";
			textView_data.setText(data);

			// Impostazione ore
			String oreString = getString(R.string.dalle) + " "
					+ lezione.getStartTimeString(locale) + " "
					+ getString(R.string.alle) + " "
					+ lezione.getEndTimeString(locale);

			TextView textView_ore = (TextView) convertView.findViewById(R.id.textView_ore);
			// Course lessons show their time range here; exam sessions show the session number
			// instead.
			if (this.getGroup(groupPosition).isCoursePeriod())
				textView_ore.setText(oreString);
			else
				textView_ore.setText(getString(R.string.appelloUp) + " " + lezione.getNumeroAppello());

			// Impostazione aula
			String aulaString = Common.getNomeAula(lezione.getRoomName()) + "\n" + lezione.getSede();
			// An empty room name replaces the whole text, the site line included, with the "to be
			// defined" message.
			if(lezione.getRoomName().length() == 0)
				aulaString = getString(R.string.aula) + " " + getString(R.string.aula_definire);
			TextView textView_aula = (TextView) convertView.findViewById(R.id.textView_aula);
			// For exams the time range moves to the front of the room line, because the time line
			// holds the session number.
			if (this.getGroup(groupPosition).isTestPeriod())
				aulaString = oreString + ", " + aulaString;
			textView_aula.setText(aulaString);

			// Impostazione tipologia
			TextView textView_tipologia = (TextView) convertView.findViewById(R.id.textView_tipologia);

			if (!lezione.getTipologia().equals("")) {
				textView_tipologia.setText(lezione.getTipologia());
				// The color is set in both branches because a recycled view may still be red from
				// a cancelled lesson.
				if(lezione.isAnnullata()) {
					textView_tipologia.setTextColor(Color.RED);
					textView_tipologia.setText(lezione.getTipologia()+" "+getString(R.string.annullata));
				} else
					textView_tipologia.setTextColor(Color.BLACK);
				textView_tipologia.setVisibility(View.VISIBLE);
			} else
				textView_tipologia.setVisibility(View.GONE);

			ImageView flag = (ImageView) convertView.findViewById(R.id.checkBox1);
			flag.setColorFilter(getResources().getColor(R.color.main));

			// Impostazione della bandierina
			boolean hasEnded = false;
			try {
				// An exception leaves hasEnded false, so a lesson whose end time cannot be read
				// shows no flag, unlike the calendar export, which treats such lessons as ended.
				hasEnded = lezione.getEndTime().before(new GregorianCalendar().getTime());
			} catch (Exception e) {

			}
			if(hasEnded == true)
				flag.setVisibility(View.VISIBLE);
			else
				flag.setVisibility(View.INVISIBLE);


			return convertView;
		}

		@Override
		public Insegnamento getGroup(int groupPosition) {
			return insegnamenti.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return this.insegnamenti.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(layoutId_group, null);
			}

			Insegnamento insegnamento = getGroup(groupPosition);

			// Impostazione nome
			TextView textView_nome = (TextView) convertView.findViewById(R.id.textView_group_name);
			String nome = insegnamento.getName();
			// When every timetable is listed, the name gets a lesson or exam prefix, since courses
			// from several timetables are mixed.
			if (Common.all)
				nome = getString(insegnamento.isCoursePeriod() ? R.string.lezioneDi : R.string.esamiDi) + " " + nome;
			textView_nome.setText(nome);

			// Impostazione docenti
			TextView textView_docenti = (TextView) convertView.findViewById(R.id.textView_group_teacher);
			String docenti = "";
			// A non-null getExtraFacolta value replaces the teacher list entirely.
			if (insegnamento.getExtraFacolta() != null)
				docenti = insegnamento.getExtraFacolta();
			else
			{
				for (int i = 0; i < insegnamento.getDocenti().size(); i++) {
					Docente d = insegnamento.getDocenti().get(i);
					docenti += getString(R.string.prof) + " " + d.getNomeCompleto();
					if (i != insegnamento.getDocenti().size() - 1)
						docenti += ", ";
				}
			}
			textView_docenti.setText(docenti);

			// Impostazione dettaglio
			TextView textView_dettaglio = (TextView) convertView.findViewById(R.id.textView_group_detail);
			String dettaglio;

			if (insegnamento.isCoursePeriod()) {
				// A course period with no lessons and an getExtraFacolta value gets a fixed
				// message instead of a lesson count of zero.
				if(insegnamento.getLezioni().size() == 0 && insegnamento.getExtraFacolta() != null)
					dettaglio = insegnamento.getCrediti() + " " + getString(R.string.crediti) + ", nessuna lezione presente in questo profilo";
				else
					dettaglio = insegnamento.getCrediti() + " " + getString(R.string.crediti)
							+ ", " + insegnamento.getLezioni().size()  + " " + getString(R.string.lezioni2);
			} else {
				dettaglio = insegnamento.getTipoEsame() + ", " + insegnamento.getNumeroAppelli() + " " + getString(R.string.appelli);
				// The first letter of the exam type is capitalized, as with the row date.
				dettaglio = dettaglio.substring(0, 1).toUpperCase()
						+ dettaglio.substring(1);
			}
			textView_dettaglio.setText(dettaglio);

			// Impostazione dell'icona per la presenza di note
			ImageView icona_note = (ImageView) convertView.findViewById(R.id.icon_note);
			String note = insegnamento.getNote();
			// Hidden first, so a recycled view never keeps the icon from another course.
			icona_note.setVisibility(View.GONE);
			if (note != null)
				icona_note.setVisibility(View.VISIBLE);

			return convertView;
		}

		/**
		 * Group and child ids are only their positions, so they stay stable only while the list is
		 * not reordered.
		 */
		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

	}

}
