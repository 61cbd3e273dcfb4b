/*
 * Lists the lessons or exams of one day in a Monday-to-Saturday week, lets the user change day
 * with buttons, horizontal flings or a date picker, and copies the week's future events into the
 * device calendar. onCreate builds the row adapter and the six-entry dates array for the current
 * week. Every day change goes through loadLessons, which checks the day's button, records
 * day_selected and refills the adapter from getLezioniPerGiorno. The swipe handlers and selectDate
 * read day_selected, so they rely on loadLessons having run once. Data come from static state in
 * Common: the current schedule, or every saved schedule when Common.all is set.
 */
package com.beltatro.university.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Docente;
import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.model.InsegnamentoLezione;
import com.beltatro.university.model.Lezione;
import com.beltatro.university.model.OrarioNew;
import com.beltatro.university.store.Store;
import com.beltatro.university.views.CalendarDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityTabOggi extends Activity implements
		CalendarDialogBuilder.OnDateSetListener {

 
	/**
	 * Six days, Monday to Saturday; this is the length of both dates and btnDays.
	 */
	private final int MAX_DAYS = 6;
	/**
	 * Equals Calendar.MONDAY, so subtracting it turns a DAY_OF_WEEK value into an index of dates
	 * and btnDays: Monday 2 becomes 0, Saturday 7 becomes 5.
	 */
	private final int DIFF = 2;

	private ListView list;
	/**
	 * Dates of the shown week, Monday first; each keeps the time of day at which the week was
	 * computed, not midnight.
	 */
	private Date[] dates;
	/**
	 * Calendar DAY_OF_WEEK of the day on screen (2 to 7), set by selectDayButton.
	 */
	private int day_selected;
	private TextView textDay, textMsg;
	private CheckBox btnDays[];

	private GestureDetector mDetector;
	/**
	 * Fling limits in touch-event pixels, velocity in pixels per second: at least 120 px
	 * horizontally at over 200 px/s, with no more than 250 px of vertical drift.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private ArrayAdapter<InsegnamentoLezione> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no profile chosen in this run, the first stored one is shown (all of them with
		// Common.all); with none stored, the screen closes.
		if (Common.currentOrario == null) {
			if (Common.state.getOrariSalvati().isEmpty()) {
				finish();
				return;
			}
			Common.currentOrario = Common.state.getOrariSalvati().get(0);
		}
		setContentView(R.layout.activity_tab_oggi);

		textDay = (TextView) findViewById(R.id.textView_day);
		textMsg = (TextView) findViewById(R.id.text);
		mDetector = new GestureDetector(this, new MyGestureListener());

		TextView tt = (TextView) findViewById(R.id.textView1);
		if (Common.all)
			tt.setText(getString(R.string.eventiSettimana));
		else if (Common.course)
			tt.setText(getString(R.string.lezioniSettimana));
		else
			tt.setText(getString(R.string.appelliSettimana));

		list = (ListView) findViewById(R.id.list);
		adapter = new ArrayAdapter<InsegnamentoLezione>(this,
				R.layout.list_cell_day_lesson, new ArrayList<InsegnamentoLezione>()) {
			 
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so every view whose content varies is set on each call,
				// visibility included, to clear what a previous item left.
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					// The resource flag picks a layout with an extra teacher line, and the same
					// flag decides further down whether that line is filled.
					if (getResources().getBoolean(R.bool.docente_in_eventi_settimana))
						convertView = inflater.inflate(R.layout.list_cell_day_lesson_docente, null);
					else
						convertView = inflater.inflate(R.layout.list_cell_day_lesson, null);
				}

				InsegnamentoLezione e = getItem(position);
				final Lezione lezione = e.getLezione();
				Locale mLocal = getResources().getConfiguration().locale;
 
				TextView tvLezione = (TextView) convertView.findViewById(R.id.textView_lezione);
				String s = getString(R.string.lezioneDi);
				if (!lezione.getTitolo().equals(""))
					tvLezione.setText(lezione.getTitolo());
				else {
					// An untitled event gets a built title: in the all-schedules view a
					// course-period lesson reads as the lezioneDi text plus the course name, while
					// an exam capitalises its type, e.g. type orale becomes "Orale di " plus the
					// name; otherwise the course name alone is shown.
					if (Common.all) {
						if (e.getInsegnamento().isCoursePeriod()) {
							s += " " + e.getInsegnamento().getName();
						} else {
							s = lezione.getTipoEsame().substring(0, 1).toUpperCase()
									+ lezione.getTipoEsame().substring(1);;
							s += " di " + e.getInsegnamento().getName();
						}
					} else {
						s = e.getInsegnamento().getName();
					}

					tvLezione.setText(s);
				}

				String dalle = getString(R.string.dalle);
				String alle = getString(R.string.alle);

			 
				String ore = dalle + " "+lezione.getStartTimeString(mLocal)+" " + alle + " "
								+ lezione.getEndTimeString(mLocal);
				 
				TextView tv = (TextView) convertView.findViewById(R.id.textView_ore);

				
				// Exam periods show the sitting number in the time line and move the time range
				// into the room line further down.
				if(e.getInsegnamento().isTestPeriod())
				{
					String appello=getString(R.string.appelloUp);
					String ua=""+lezione.getNumeroAppello();
					
					tv.setText(appello+" "+ua);
				}
				else
					tv.setText(ore);

				ImageView ii = ((ImageView) convertView.findViewById(R.id.arrow));
				int color = getResources().getColor(R.color.main);
				ii.setColorFilter(color); 

				ii = (ImageView) convertView.findViewById(R.id.icon_note);
				String note = e.getInsegnamento().getNote();
				// Hidden first so a recycled row drops an old icon; a course note that is not null
				// or a non-empty event note shows it again.
				ii.setVisibility(View.GONE);
				if (note != null)
					ii.setVisibility(View.VISIBLE);
				if (lezione.getNote_evento() != null
						&& !lezione.getNote_evento().equals(""))
					ii.setVisibility(View.VISIBLE);

				getResources().getDrawable(R.drawable.check);
				ii = (ImageView) convertView.findViewById(R.id.checkBox1);
				ii.setColorFilter(getResources().getColor(R.color.main));
				boolean isPassed = false;

				// A start time that cannot be compared leaves the row unmarked; the check icon
				// appears only for events that have already started.
				try {
					isPassed = (lezione.getStartTime().before(new GregorianCalendar()
							.getTime()));

				} catch (Exception e1) {
				}

				if (isPassed) {
					ii.setVisibility(View.VISIBLE);
				} else {
					ii.setVisibility(View.INVISIBLE);
				}

				tv = (TextView) convertView.findViewById(R.id.textView_docente);
				String docente ="";
				char nl =(char)10;
 
				// Room and site on two lines, joined by a newline character; an empty room name
				// replaces both with the aula_definire text.
				docente=Common.getNomeAula(lezione.getRoomName())+nl+lezione.getSede();
				if(lezione.getRoomName().length()==0)
					docente=getString(R.string.aula_definire);
				
				if (e.getInsegnamento().isTestPeriod() ) {
					docente = ore+", "+docente;
				}
				tv.setText(docente);

				if (getResources().getBoolean(R.bool.docente_in_eventi_settimana)) {
					tv = (TextView) convertView.findViewById(R.id.textView_doc);
					String uu = "";

					// Teachers come from the lesson's own users when it has any, else from the
					// course's teachers, except in the app named MyHunimed where the line is
					// hidden; names read as the prof text plus surname, separated by commas.
					if (lezione.getUtilizzatori().size() > 0) {
						String delimiter = "";
						tv.setVisibility(View.VISIBLE);

						for (int i = 0; i < lezione.getUtilizzatori().size(); i++) {
							Docente d0 = (Docente) lezione.getUtilizzatori().get(i);
							uu += delimiter;
							uu += getString(R.string.prof) + " "
									+ d0.getCognome();
							if (i != lezione.getUtilizzatori().size() - 1)
								uu += ", ";

						}
					} else if(!getResources().getString(R.string.app_name).equals("MyHunimed")){
						tv.setVisibility(View.VISIBLE);
						for (int i = 0; i < e.getInsegnamento().getDocenti()
								.size(); i++) {
							Docente d1 = (Docente) e.getInsegnamento()
									.getDocenti().get(i);
							uu += getString(R.string.prof) + " "
									+ d1.getCognome();
							if (i != e.getInsegnamento().getDocenti().size() - 1)
								uu += ", ";

						}

					} else {
						tv.setVisibility(View.GONE);
					}

					tv.setText(uu);

				}

				tv = (TextView) convertView.findViewById(R.id.textView_tipologia);
				// An empty type hides the view; any other type shows it again on a recycled row.
				if (!lezione.getTipologia().equals("")) {
					tv.setVisibility(View.VISIBLE);
					tv.setText(lezione.getTipologia());
					
					// A cancelled lesson appends the annullata text in red; the else branch resets
					// black so recycled rows do not stay red.
					if(lezione.isAnnullata())
					{
					tv.setText(lezione.getTipologia()+ " " +getString(R.string.annullata));
					tv.setTextColor(Color.RED);	
					}
					else
					tv.setTextColor(Color.BLACK);
					
				} else
					tv.setVisibility(View.GONE);

				ImageView img = (ImageView) convertView.findViewById(R.id.arrow);
				// The arrow is made square, both sides taken from the arrow_heigth dimension.
				img.getLayoutParams().height = (int) getResources().getDimension(R.dimen.arrow_heigth);
				img.getLayoutParams().width = (int) getResources().getDimension(R.dimen.arrow_heigth);

				 

				return convertView;
			}

		};

		list.setAdapter(adapter);		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The tapped event is handed to the detail screen through Common's static fields
				// rather than Intent extras, and both are set before the activity starts.
				Common.insegnamento = adapter.getItem(position).getInsegnamento();
				Common.lezione = adapter.getItem(position).getLezione();
				Intent i = new Intent(ActivityTabOggi.this,ActivityDettaglioLezione.class);
				startActivity(i);		
				
			}
		});

		btnDays = new CheckBox[MAX_DAYS];
		btnDays[0] = (CheckBox) findViewById(R.id.button_lun);
		btnDays[1] = (CheckBox) findViewById(R.id.button_mar);
		btnDays[2] = (CheckBox) findViewById(R.id.button_mer);
		btnDays[3] = (CheckBox) findViewById(R.id.button_gio);
		btnDays[4] = (CheckBox) findViewById(R.id.button_ven);
		btnDays[5] = (CheckBox) findViewById(R.id.button_sab);

		// Finds the Monday of the week: Calendar counts Sunday as 1, so on Thursday (5)
		// day_of_week is 3 and going back 3 days reaches Monday; on Sunday it moves forward one
		// day to the next Monday instead.
		dates = new Date[MAX_DAYS];
		Calendar c = Calendar.getInstance();
		int day_week = c.get(Calendar.DAY_OF_WEEK);
		int day_of_week = day_week;

		day_of_week -= DIFF;

		if (day_week == 1)
			c.add(Calendar.DAY_OF_MONTH, 1);
		else
			c.add(Calendar.DAY_OF_MONTH, -day_of_week);

		for (int i = 0; i < dates.length; i++) {
			dates[i] = c.getTime();
			c.add(Calendar.DAY_OF_MONTH, 1);
		}

		// Today's entry is shown; on Sunday day_of_week is -1, so Monday is shown.
		if (day_of_week >= 0)
			loadLessons(dates[day_of_week], Common.all);
		else
			loadLessons(dates[0], Common.all);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		getCurrentFocus();
		mDetector.onTouchEvent(e);
		return super.dispatchTouchEvent(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		mDetector.onTouchEvent(me);
		return super.onTouchEvent(me);
	}

	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			try {
				// A fling drifting more than SWIPE_MAX_OFF_PATH vertically counts as a scroll and
				// is ignored; returning false leaves every event to normal handling.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;

				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// Finger moving left goes to the next day, moving right to the previous one.
					onLeftSwipe();
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					onRightSwipe();
				}

			} catch (Exception e) {
				// nothing
			}

			return false;
		}
	}

	private void onRightSwipe() {

		// On Monday this index is -1, and on Saturday the left swipe's index is 6; the
		// ArrayIndexOutOfBoundsException is swallowed in onFling before loadLessons runs, so the
		// day simply stays.
		loadLessons(dates[day_selected - DIFF - 1], Common.all);
	}

	private void onLeftSwipe() {

		loadLessons(dates[day_selected - DIFF + 1], Common.all);
	}

	// Carica gli insegnamenti di un determinato giorno e li mostra nella
	// lista
	private void loadLessons(Date date, boolean all) {
		// Runs first so day_selected matches the new date before anything else reads it.
		selectDayButton(date);

		adapter.clear();		 
		for (InsegnamentoLezione insLezione : getLezioniPerGiorno(date, all))
			adapter.add(insLezione);
		adapter.notifyDataSetChanged();
		// An empty day hides the list and shows textMsg instead; for exam views its text becomes
		// esami_nessuno, otherwise the layout's own text stays.
		list.setVisibility(adapter.getCount() == 0 ? View.INVISIBLE : View.VISIBLE);
		
		if(!Common.course)
			textMsg.setText(getString(R.string.esami_nessuno));
		
		textMsg.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
	}

	// Estrae le lezioni di un determinato giorno
	private ArrayList<InsegnamentoLezione> getLezioniPerGiorno(Date date, boolean all) {
		ArrayList<Insegnamento> insegnamenti = null;
		// With all set, courses of every saved schedule are merged; a course present in two
		// schedules contributes its lessons twice, since nothing removes duplicates.
		if (!all)
			insegnamenti = Common.currentOrario.getInsegnamentiDaMostrare();
		else {
			insegnamenti = new ArrayList<Insegnamento>();
			for ( OrarioNew or : Common.state.getOrariSalvati())
				insegnamenti.addAll(or.getInsegnamentiDaMostrare());
		}

		ArrayList<InsegnamentoLezione> lezioni = new ArrayList<InsegnamentoLezione>();
		for (Insegnamento insegnamento : insegnamenti) {
			for (Lezione lezione : insegnamento.getLezioniGiorno(date)) {
				lezioni.add(new InsegnamentoLezione(lezione, insegnamento));
			}
		}

		// Events of all courses are interleaved by start time, earliest first.
		Collections.sort(lezioni, new Comparator<InsegnamentoLezione>() {
			@Override
			public int compare(InsegnamentoLezione s1, InsegnamentoLezione s2) {
				return s1.getLezione().getStartTime().compareTo(s2.getLezione().getStartTime());
			}
		});

		return lezioni;
	}

	// Seleziona il button del giorno passato
	private void selectDayButton(Date date) {
		for (CheckBox b : btnDays)
			b.setChecked(false);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// The date must fall Monday to Saturday; the dates array never holds a Sunday, so the
		// index stays within 0 to 5.
		day_selected = c.get(Calendar.DAY_OF_WEEK);
		btnDays[day_selected - DIFF].setChecked(true);
		// The header shows the full weekday and date in the device locale.
		SimpleDateFormat formatter = new SimpleDateFormat("EEEE dd MMMM yyyy",
				getResources().getConfiguration().locale);
		textDay.setText(formatter.format(date));
	}

	public void onClickButtonsDay(View v) { // 0 -> lunedi
		// Positions use Calendar day numbers, Monday 2 to Saturday 7; an unrecognised view id
		// falls back to Monday.
		int position = 2; // lunedi

		if (v.getId() == R.id.button_lun)
			position = 2;
		if (v.getId() == R.id.button_mar)
			position = 3;
		if (v.getId() == R.id.button_mer)
			position = 4;
		if (v.getId() == R.id.button_gio)
			position = 5;
		if (v.getId() == R.id.button_ven)
			position = 6;
		if (v.getId() == R.id.button_sab)
			position = 7;

		loadLessons(dates[position - DIFF], Common.all);
	}

 
	public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
		// A zero year is ignored and leaves the current week as it is.
		if (year == 0)
			return;

		dates = new Date[MAX_DAYS];
		Calendar c = Calendar.getInstance();
		// The month is zero-based as Calendar.MONTH expects; the time of day stays the current
		// one, and the week is rebuilt with the same Monday rule as onCreate, so picking a Sunday
		// shows the following week's Monday.
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, monthOfYear);
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		int day_week = c.get(Calendar.DAY_OF_WEEK);
		int day_of_week = day_week;

		day_of_week -= DIFF;

		if (day_week == 1)
			c.add(Calendar.DAY_OF_MONTH, 1);
		else
			c.add(Calendar.DAY_OF_MONTH, -day_of_week);

		for (int i = 0; i < dates.length; i++) {
			dates[i] = c.getTime();
			c.add(Calendar.DAY_OF_MONTH, 1);
		}

		if (day_of_week >= 0)
			loadLessons(dates[day_of_week], Common.all);
		else
			loadLessons(dates[0], Common.all);
	}

	public void selectDate(View v) {

		CalendarDialogBuilder calendar=null;
		// The picker opens on the day currently shown.
		Date d = dates[day_selected - DIFF];
		if(d!=null)
			calendar = new CalendarDialogBuilder(this, this,d.getTime());
		else
			calendar = new CalendarDialogBuilder(this, this);
		calendar.showCalendar();

	}

	public void btnAddToCalendarTouch(View v) {
		final ActivityTabOggi thisActivity = this;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder
				.setMessage(getString(R.string.confermacalendariosettimana))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
								// For all schedules the courses are reloaded through
								// Store.loadOrariNew, not taken from Common.state as the day list
								// does.
								ArrayList<Insegnamento> insegnamentiSettimana = getInsegnamenti(Common.all);
								ContentResolver cr = getContentResolver();

								for (Insegnamento insegnamento : insegnamentiSettimana) {
									// cancella dal calendario gli eventi
									// con il nome dell'insegnamento

									String nomecorso = insegnamento.getName()
											.replace("'", "''");

									ContentResolver resolver = getContentResolver();
									Cursor c = null;
									Uri uri = Uri
											.parse("content://com.android.calendar/events");

									final String[] EVENT_PROJECTION = new String[] {
											Events.CALENDAR_ID,
											Events.TITLE,
											Events.DTSTART, Events._ID

									};

									// The indices for the projection array
									final int PROJECTION_TITLE_INDEX = 1;
									final int PROJECTION_ID_INDEX = 3;
									// Only future events of the shown week are replaced; the
									// week ends at the end of Saturday.
									Calendar wcal = Calendar.getInstance();
									// The lower bound is the Sunday before dates[0], at the time
									// of day stored in it, or now if later; e.g. with dates[0]
									// Monday 10:30 and now Wednesday, weekStart is now. The upper
									// bound is midnight at the start of the Sunday after Saturday.
									wcal.setTime(dates[0]);
									wcal.add(Calendar.DAY_OF_MONTH, -1);
									long weekStart = Math.max(wcal.getTimeInMillis(),
											System.currentTimeMillis());
									wcal.setTime(dates[5]);
									wcal.add(Calendar.DAY_OF_MONTH, 1);
									wcal.set(Calendar.HOUR_OF_DAY, 0);
									wcal.set(Calendar.MINUTE, 0);
									wcal.set(Calendar.SECOND, 0);
									wcal.set(Calendar.MILLISECOND, 0);
									Date weekEnd = wcal.getTime();
									// Only calendar id 1 is searched; LIKE ignores letter case and
									// treats % and _ as wildcards, so each title is compared
									// exactly again before deleting.
									String selection = "((calendar_id = 1) AND (title LIKE '"
											+ nomecorso + "') AND (dtstart > " + weekStart
											+ ") AND (dtstart < " + weekEnd.getTime() + ") )";

									c = getContentResolver().query(
											uri,
											EVENT_PROJECTION,
											selection,
											null,
											null);

									Uri DELETE_URI = null;

									if (c != null && (c.moveToFirst())) {
										do {
											// Get the field values
											String title = c
													.getString(PROJECTION_TITLE_INDEX);

											if (title.equals(
													insegnamento.getName())) {

												long id1 = Long.valueOf(c
														.getString(PROJECTION_ID_INDEX));
												// delete appointment and its reminders
												DELETE_URI = ContentUris
														.withAppendedId(uri,
																id1);
												// The event's reminders are removed first, then the
												// event itself through its row id appended to the
												// events URI.
												resolver.delete(
														Uri.parse("content://com.android.calendar/reminders"),
														"event_id="
																+ c.getString(PROJECTION_ID_INDEX),
														null);

												resolver.delete(DELETE_URI,
														null, null);
											}

										} while (c.moveToNext());

									}

									if (c != null)
										c.close();

									// Every lesson of the course is checked against the same week
									// window, so lessons outside the shown week are skipped.
									ArrayList<Lezione> lezioniInsegnamento = insegnamento
											.getLezioni();

									for (Lezione lez : lezioniInsegnamento) {

										// The window runs from the day before Monday up to
										// the end of Saturday.
										Date d = dates[0];
										Calendar calc = Calendar.getInstance();
										calc.setTime(d);
										calc.add(Calendar.DAY_OF_MONTH, -1);
										Date dups = calc.getTime();
										Date dupe = weekEnd;
										boolean lppass = false;
										
										try {
											lppass = (lez.getStartTime().before(new GregorianCalendar()
													.getTime()));

										} catch (Exception e) {
											// A lesson whose start time cannot be compared is
											// skipped entirely.
											continue;
										}

										if ((lez.getStartTime().getTime()) > dups.getTime()
												&& (lez.getStartTime()
														.getTime()) < dupe
														.getTime()) {

											// Only future lessons are added, matching the future
											// events of the week deleted above.
											if (!lppass) {
												// add to calendar
												ContentValues values = new ContentValues();
												// Start and end go in as epoch milliseconds with the
												// default time zone, and the title is the course
												// name so the delete step above finds these events
												// on a later run.
												values.put(
														Events.DTSTART,
														lez.getStartTime()
																.getTime());
												values.put(
														Events.DTEND,
														lez.getEndTime()
																.getTime());

												values.put(Events.TITLE,
														insegnamento.getName());
												values.put(
														Events.CALENDAR_ID,
														1);
												String timeZone = TimeZone
														.getDefault()
														.getID();
												values.put(
														CalendarContract.Events.EVENT_TIMEZONE,
														timeZone);
												cr.insert(Events.CONTENT_URI,
														values);

											}
										}
									}
								}


								// notifica utente del salvataggio calendario
								AlertDialog.Builder builder = new AlertDialog.Builder(
										thisActivity);
								// The confirmation appears after all courses are processed; its OK
								// button only closes it.
								builder.setTitle(getString(R.string.calendario));
								builder.setMessage(getString(R.string.calendarioaggiuntoconferma));
								builder.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										});

								AlertDialog alert = builder.create();
								alert.show();

							}
						})
				.setNegativeButton(getString(R.string.annulla),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	private ArrayList<Insegnamento> getInsegnamenti(boolean all) {
		if (!all)
			return Common.currentOrario.getInsegnamentiDaMostrare();
		else {
			ArrayList<Insegnamento> insegnamenti = new ArrayList<Insegnamento>();
			for (OrarioNew or : Store.loadOrariNew(this))
				insegnamenti.addAll(or.getInsegnamentiDaMostrare());
			return insegnamenti;
		}

	}

	public void onClickBack(View v) {
		this.finish();

	}
}
