/*
 * Shows one week of lessons as seven swipeable day pages, lets the user jump to another week,
 * refresh the schedules, or copy the week's lessons into the device calendar. The week is computed
 * in onCreateView and again in onDateSet. The inner adapter reads the same dates array to build
 * each day page, so any change to that array must be followed by a data-set change on the pager.
 * Refresh runs on a background thread and returns to the main thread through new_handler. Calendar
 * export goes through a permission check, then a confirmation dialog, then a delete-and-reinsert
 * of each teaching's events.
 */
package com.beltatro.university.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyLog;
import com.google.android.material.tabs.TabLayout;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.model.Lezione;
import com.beltatro.university.model.OrarioNew;
import com.beltatro.university.store.Store;
import com.beltatro.university.synchronization.ThreadUpdateAll;
import com.beltatro.university.views.CalendarDialogBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;

public class FragmentAgendaOggi extends Fragment implements CalendarDialogBuilder.OnDateSetListener {
	//Dichiarazione variabili
	private Date[] dates;

	/**
	 * Created in onCreateView on the main thread, so runnables posted to it from the refresh
	 * thread run on the UI thread, where views may be touched.
	 */
	public Handler new_handler;
	private SwipeRefreshLayout swipeContainer;
	private ActionBar toolbar;
	private int position;
	private SimpleFragmentPagerAdapter adapter;
	private final int MAX_DAYS = 7;


	private ViewPager viewPager;


	@Override
	// CREAZIONE DEL FRAGMENT AGENDA
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_agenda_oggi, container, false);

		int currentPage = 0;

		this.dates = new Date[MAX_DAYS];

		//prendo la data odierna
		Calendar c = Calendar.getInstance();
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK); //1 domenica 2 lunedì...
		int difference = dayOfWeek - 2; // ottengo l'occorrente per sottrarre o sommare
		// Monday to Saturday step back to that week's Monday, while Sunday jumps forward to the
		// next Monday. Example: Wednesday gives 4, difference 2, two days back, and page 2 opens;
		// Sunday gives difference -1, one day forward, and page 0 stays selected.
		if (dayOfWeek == 1) //domenica
		    c.add(Calendar.DATE, 1);
		else
			c.add(Calendar.DATE, -difference);

		for (int i = 0; i < this.dates.length; i++) {
			this.dates[i] = c.getTime();
			c.add(Calendar.DATE, 1);
		}

		if (difference >= 0)
			currentPage = difference; // setto la pagina nel fragment lezioni pager
		// altrimenti sarà visualizzato lunedì

		viewPager = rootView.findViewById(R.id.viewpager);

		// The child fragment manager ties the day pages to this fragment's lifecycle rather than
		// the activity's.
		FragmentManager fm = getChildFragmentManager();
		adapter = new SimpleFragmentPagerAdapter(getActivity(), fm);
		viewPager.setAdapter(adapter);
		TabLayout tabLayout = rootView.findViewById(R.id.sliding_tabs);
		tabLayout.setupWithViewPager(viewPager);
		// The cast assumes the host is ActivityHome; any other host throws ClassCastException
		// here.
		toolbar = ((ActivityHome) getActivity()).getSupportActionBar();
		
		//setto il titolo
		toolbar.setTitle(getResources().getString(R.string.eventiSettimana));
		// Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
		// fragment.
		setHasOptionsMenu(true);
			
		viewPager.setCurrentItem(currentPage);
		this.new_handler = new Handler();

		swipeContainer = rootView.findViewById(R.id.swipeContainer);

		// GESTIONE DEL FUNZIONAMENTO DELLO SWIPE
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {

			@Override
			public void onPageScrollStateChanged(int state) {
				// Pull-to-refresh is turned off while the pager is dragged or settling, so a
				// horizontal swipe is not read as a pull; it is left untouched while a refresh is
				// running.
				if(swipeContainer != null) {
					if(!swipeContainer.isRefreshing()) {
						swipeContainer.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
					}
				}
				
			}
		});

		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				ReloadData();
				
			}
		});
		swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright);
		// Asked on every view creation; the check inside skips the request once the permission has
		// been granted.
		askNotificationPermission();



		// Return the root view
		return rootView;
	}



	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// The search item from the shared agenda menu is hidden on this screen.
		getActivity().getMenuInflater().inflate(R.menu.menu_agenda, menu);
		final MenuItem item = menu.findItem(R.id.search);
		item.setVisible(false);
	

		super.onCreateOptionsMenu(menu, inflater);
	}
	
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		

		switch (item.getItemId())
		{
	
		case R.id.action_calendar:
			selectDate();
			break;
		case R.id.action_export:
			btnAddToCalendarTouch();
			break;
		case R.id.action_profilo:
			openProfilo();
                break;
		case R.id.action_all:
			openTutti();
            break;
		}
		// Every item, handled or not, still goes to the superclass, and its result is returned.
		return super.onOptionsItemSelected(item);
	}

	

	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads the schedules each time the fragment returns to the foreground, in addition to
		// pull-to-refresh.
		ReloadData();
	}

	public void openTutti() {
		Intent intent = new Intent(getActivity(), ActivityListaInsegnamenti.class);
		startActivity(intent);
	}
	public void openProfilo() {
		Intent intent = new Intent(getActivity(), ActivityGestioneProfili.class);
		startActivity(intent);
	}



	@Override
	public void onDateSet(int year, int monthOfYear, int dayOfMonth) {

		// A year of 0 is treated as no selection and leaves the current week on screen.
		if (year == 0)
			return;

		this.dates = new Date[MAX_DAYS];

		Calendar c = Calendar.getInstance();

		// Only year, month and day are replaced, so the dates keep the current time of day.
		c.set(GregorianCalendar.YEAR, year);
		c.set(GregorianCalendar.MONTH, monthOfYear);
		c.set(GregorianCalendar.DAY_OF_MONTH, dayOfMonth);

		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK); //1 domenica 2 lunedì...
		int difference = dayOfWeek - 2; // ottengo l'occorrente per sottrarre o sommare
		// Unlike onCreateView, a Sunday here steps back six days, so the chosen Sunday stays in
		// the week and is shown as its last page.
		if (dayOfWeek == 1) //domenica
		    c.add(Calendar.DATE, -6);
		else
			c.add(Calendar.DATE, -difference);

		for (int i = 0; i < this.dates.length; i++) {
			this.dates[i] = c.getTime();
			c.add(Calendar.DATE, 1);
		}

		// Example: a chosen Thursday gives difference 3 and page 3; a chosen Sunday gives -1, so 7
		// - (-1) = 8, which ViewPager limits to the last page, 6, Sunday.
		int currentPage = difference;

		if (currentPage < 0) {
			currentPage = MAX_DAYS - difference; //setto la pagina nel fragment lezioni pager
		}

		// Setting the adapter again and notifying rebuilds every page, because getItemPosition
		// returns POSITION_NONE, so each day page is created from the new dates.
		viewPager.setAdapter(adapter);
		viewPager.getAdapter().notifyDataSetChanged();
		viewPager.setCurrentItem(currentPage);
	}

	public void selectDate() {
		// show date picker dialog
		CalendarDialogBuilder builder;

		// Opens the picker on the Monday of the week shown when one is known.
		if (dates[0] != null)
			builder = new CalendarDialogBuilder(getContext(), this, dates[0].getTime());
		else
			builder = new CalendarDialogBuilder(getContext(), this);
		builder.showCalendar();

	}


	public void btnAddToCalendarTouch()
	{
		int currentapiVersion = Build.VERSION.SDK_INT;
		// Below API 23 permissions are granted at install time, so the export starts directly.
		if (currentapiVersion >= Build.VERSION_CODES.M){
			// checkSelfPermission returns a negative value when a permission is denied, so missing
			// either calendar permission triggers a request for both; the answer comes back with
			// code 12345.
			if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CALENDAR) < 0 || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR) < 0){
				requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 12345);
			}
			else
			{
				AddCalendar();
			}
		}else{
			AddCalendar();

		}
	}

	private ArrayList<Insegnamento> getInsegnamenti(boolean allIns)
	{
		// Gathers the teachings to show from every saved schedule into one list; duplicates across
		// schedules are kept.
		ArrayList<OrarioNew> orario = Store.loadOrariNew(getActivity());
		ArrayList<Insegnamento> insEsaminare = new ArrayList<>();


		for(OrarioNew ordario_new : orario)
			insEsaminare.addAll(ordario_new.getInsegnamentiDaMostrare());

		return insEsaminare;
	}

	//AGGIUNTA AL CALENDARIO
	public void AddCalendar() {
		//CONFERMA E IMPORTAZIONE NEL CALENDARIO
		final Activity thisActivity = getActivity();

		AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
		ad.setMessage(getString(R.string.confermacalendariosettimana))
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int id){
						final ArrayList<Insegnamento> ins = getInsegnamenti(Common.all);


						ContentResolver cr =  getActivity().getContentResolver();
						long myCal = 0;
						// Uses the first visible primary calendar returned. myCal stays 0 when
						// there is none, and the export then stops without any message.
						String selection = "visible = 1 AND isPrimary = 1";
						Cursor cur = cr.query(CalendarContract.Calendars.CONTENT_URI, null, selection, null, null);
						if (cur != null && cur.moveToFirst()) {
							myCal = cur.getLong(cur.getColumnIndex(CalendarContract.Calendars._ID));
						}
						if (cur != null) {
							cur.close();
						}

						if (myCal == 0)
							return;



						for (Insegnamento in : ins) {
							Uri calendars = Uri.parse("content://com.android.calendar/events");


							String[] selectionString = new String[] { "calendar_id", "title",  "dtstart", "_id" };
							// Apostrophes are doubled so the name can sit inside the quoted LIKE
							// literal.
							String titolo = in.getName().replace("'", "''");
							Cursor calCursor = cr.query(calendars,  selectionString,
									"((" + "calendar_id" + " = "
											+ Long.toString(myCal) + ") AND ("
											+ "title" + " LIKE '" + titolo
											+ "') "  + ")", null, null);



							if (calCursor != null && calCursor.moveToFirst()) {
								do {
									// LIKE can match more than the exact name, so only events
									// whose title equals the name are removed, each together with
									// its reminders. This deletion makes a repeated export replace
									// a teaching's events rather than duplicate them.
									if (calCursor.getString(1).equals(in.getName())){
										long eventID = Long.valueOf(calCursor.getString(3));
										Uri deleteUri = null;

										deleteUri = ContentUris.withAppendedId(calendars, eventID);

										cr.delete(Uri.parse("content://com.android.calendar/reminders"), "event_id="+calCursor.getString(3), null);
										cr.delete(deleteUri, null, null);
									}
								} while (calCursor.moveToNext());
							}
							calCursor.close();

							ArrayList<Lezione> lezioniDaAggiungere = in.getLezioni();

							for (Lezione l : lezioniDaAggiungere) {
								//non aggiungere le lezioni già finite
								Date firstDate = dates[0];
								Calendar c = Calendar.getInstance();
								c.setTime(firstDate);
								c.add(Calendar.DATE, -1);
								firstDate = c.getTime();
								// Up to the end of the week's Sunday.
								c.setTime(dates[6]);
								c.add(Calendar.DATE, 1);
								c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
								Date lastDateNext = c.getTime();

								boolean completato = false;
								// Lessons that have already started are skipped as well, and so
								// is a lesson whose start time cannot be read.
								try {
									completato = l.getStartTime().before(new GregorianCalendar().getTime());
								} catch (Exception e) {
									continue;
								}


								if (l.getStartTime().getTime() > firstDate.getTime() && l.getStartTime().getTime() < lastDateNext.getTime() && !completato) {
									ContentValues event = new ContentValues();
									// Each lesson becomes one event with no alarm in the chosen
									// calendar. It is titled with the unmodified teaching name so
									// the next export can find and delete it.
									event.put(CalendarContract.Events.DTSTART, l.getStartTime().getTime());
									event.put(CalendarContract.Events.DTEND, l.getEndTime().getTime());
									event.put(CalendarContract.Events.TITLE, in.getName());
									event.put(CalendarContract.Events.CALENDAR_ID, myCal);
									event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
									event.put(CalendarContract.Events.HAS_ALARM, 0); // 0 for false, 1 for true
									cr.insert(Uri.parse("content://com.android.calendar/events"), event);
								}
							}
						}

						// thisActivity, captured before the dialog opened, is used for this
						// confirmation dialog.
						AlertDialog.Builder ad1 = new AlertDialog.Builder(thisActivity);
						ad1.setTitle(getString(R.string.calendario));
						ad1.setMessage(getString(R.string.calendarioaggiuntoconferma));
						ad1.setPositiveButton("OK",new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,int id){
							}
						});
						Dialog adg = ad1.create();
						adg.show();
					}
				})
				.setNegativeButton(getString(R.string.annulla),new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int id){
					}
				});
		Dialog ad_new = ad.create();
		ad_new.show();
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 12345:
				int k = 0;
				// Only the first result, the READ_CALENDAR grant, is checked before exporting.
				if (grantResults.length > 0 && grantResults[k] == PackageManager.PERMISSION_GRANTED) {
					AddCalendar();
				}
				break;

			default:
				break;
		}
	}

	public void ReloadData() {
		// The spinner is shown at once and is turned off again only from the runnable posted
		// below.
		swipeContainer.setRefreshing(true);

		Log.d(VolleyLog.TAG, "FragmentAgendaOggi:" + Common.state.orariSalvati.size());
		Thread d = new Thread() {

			@Override
			public void run() {
				// Runs the update on this plain thread with the saved schedules. Exceptions from
				// execute are only printed, so the UI step below still runs and the spinner is
				// stopped.
				ThreadUpdateAll th = new ThreadUpdateAll(getContext(), Store.loadOrariNew(getContext()));
				try {
					th.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Posting through new_handler moves the result handling back to the main thread.
				new_handler.post(new Runnable() {

					@Override
					public void run() {
						swipeContainer.setRefreshing(false);

						// Changed teachings reported in Common.modifiche_orario are listed in a
						// dialog only while the fragment is attached. The map is then set to null
						// whether or not the dialog was shown, so the same changes are never
						// reported twice.
						if (Common.modifiche_orario != null && Common.modifiche_orario.size() > 0) {
							if (getActivity() != null) {
								AlertDialog.Builder ad1 = new AlertDialog.Builder(getActivity());
								String modifiche = "Le lezioni dei seguenti insegnamenti hanno subito delle modifiche:\n";
								for (Map.Entry<?, ?> entry : Common.modifiche_orario.entrySet()) {
									modifiche += "\t- " + entry.getKey() + "\n";
								}
								ad1.setMessage(modifiche).setTitle("Ci sono state modifiche");
								Dialog adg = ad1.create();
								adg.show();
							}

							Common.modifiche_orario = null;
						}

						// Rebuilds the day pages so they show the updated lessons.
						adapter.notifyDataSetChanged();
						swipeContainer.setRefreshing(false);

					}
				});
			}

		};
		d.start();
	}
		public void ReloadEnded() {
			
		}

		// Assicura la condivisione dei permessi per le notifiche,
	// soprattutto per Android 13 in poi
	private void askNotificationPermission() {

		// POST_NOTIFICATIONS is a runtime permission only from API 33; request code 123456 falls
		// into the default branch of onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= 33) {
			if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.POST_NOTIFICATIONS}, 123456);

			}
		}
	}

	/*
	TIPO DI ADAPTER CHE GESTISCE I VARI 7 FRAGMENT DELLA SETTIMANA
	 */
	public class SimpleFragmentPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Used only to read the day-name strings for tab titles.
		 */
		private Context mContext;

		public SimpleFragmentPagerAdapter(Context context, FragmentManager fm) {
			super(fm);
			mContext = context;
		}

		@Override
		public Fragment getItem(int position) {

			// Each page gets its index and the millisecond time of its day from the shared dates
			// array.
			Bundle args = new Bundle();
			args.putInt("position", position);
			args.putLong("date", dates[position].getTime());
			FragmentLezioniPager frag = new FragmentLezioniPager();
			frag.setArguments(args);
			return frag;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				// Tab titles are the first three characters of each day's name string, so these
				// strings must have at least three characters or substring throws.
				return mContext.getString(R.string.lun).substring(0, 3);
			case 1:
				return mContext.getString(R.string.mar).substring(0, 3);
			case 2:
				return mContext.getString(R.string.mer).substring(0, 3);
			case 3:
				return mContext.getString(R.string.gio).substring(0, 3);
			case 4:
				return mContext.getString(R.string.ven).substring(0, 3);
			case 5:
				return mContext.getString(R.string.sab).substring(0, 3);
			case 6:
				return mContext.getString(R.string.dom).substring(0, 3);
			}

			// Positions outside 0 to 6 get no title.
			return null;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged drop and recreate all pages, which is
			// how new dates and refreshed lessons reach them.
			return POSITION_NONE;
		}

		public long getItemId(int position) {

			// Combines the day's time with its index. Example: with dates[0] at T, page 0 gives T
			// and page 1 gives T + 86400000 + 1 on a day without a clock change.
			return dates[position].getTime() + position;
		}

		@Override
		public int getCount() {
			// Always seven pages, matching the length of dates.
			return MAX_DAYS;
		}
	}

}
