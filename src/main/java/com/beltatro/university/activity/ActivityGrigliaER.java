/*
 * Shows the bookings of one room over seven consecutive days starting today, with one ViewPager
 * page per day. onCreate fills the dates array and an empty booking list for each day, keyed by
 * its dd/MM/yyyy string, then DownloadGriglia posts the user and room to a web service. The
 * response sets the grid bounds and sorts each booking into its day's list, and only then is the
 * pager adapter attached. Each page fragment gets its index and day timestamp and reads its
 * bookings back through getEventi. Choosing a date in the calendar dialog jumps to the page for
 * that date's distance in days from the first date.
 */
package com.beltatro.university.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Entries;
import com.beltatro.university.model.Room;
import com.beltatro.university.model.UtenteLoggato;
import com.beltatro.university.views.CalendarDialogBuilder;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * L'activty non estende ActivityHome quindi il menu va creato manualmente da zero
 *
 */
public class ActivityGrigliaER extends AppCompatActivity implements CalendarDialogBuilder.OnDateSetListener {
	/**
	 * Keyed by the soloGiornata string of a day; only the days created in onCreate have a list, so
	 * any other day looks up null.
	 */
	public HashMap<String,ArrayList<Entries>> eventi;
	private ViewPager viewPager;
	private Toolbar myToolbar;
	/**
	 * Index 0 is today and index i is today plus i days, so an index is both a page number and a
	 * day offset.
	 */
	private Date dates[];
	/**
	 * Counts the days after today, so 6 gives seven pages (0 to 6).
	 */
	private final int MAX_DAYS = 6;
	private int position;
	public Room room;
	private SimpleFragmentPagerAdapter adapter;
	private UtenteLoggato ul;
	private RequestQueue queue;
	public SimpleDateFormat soloGiornata = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Copied from the response's "griglia" object and left null until a response with that object
	 * arrives.
	 */
	public String girglia_inizio,griglia_fine,risoluzione ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_grigla_er);
		ul = Common.utenteLoggato;
		// The room must be passed as a Parcelable extra named "Room", since its name and id are
		// read without a null check.
		room =(Room)  getIntent().getParcelableExtra("Room");
		dates=new Date[MAX_DAYS+1];
		eventi=new HashMap<String,ArrayList<Entries>>();
        Calendar calendar= Calendar.getInstance();
        for(int i=0;i<dates.length;i++){
			// Each entry keeps the current time of day rather than midnight, and onDateSet relies
			// on this when it rounds its difference.
			dates[i]=calendar.getTime();

			// Formatted with the same soloGiornata pattern that getEventi and onResponse use, so
			// their lookups hit these keys.
			eventi.put(soloGiornata.format(calendar.getTime()),new ArrayList<Entries>());
			calendar.add(Calendar.DAY_OF_MONTH,1);


        }

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Create an adapter that knows which fragment should be shown on each page
		adapter = new SimpleFragmentPagerAdapter(this, getSupportFragmentManager());
		myToolbar = (Toolbar) findViewById(R.id.toolbar);
		myToolbar.setTitle(room.getName());

		setSupportActionBar(myToolbar);

		myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
                getSupportActionBar().setHomeActionContentDescription("Back");
		getWindow().setStatusBarColor(getResources().getColor(R.color.main_darker));

		myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		DownloadGriglia();
	}



	@Override
	protected void onDestroy() {
		// The queue exists only after DownloadGriglia has run, hence the null check; stopping it
		// halts its dispatch threads with the activity.
		if (queue != null) {
			queue.stop();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_agenda, menu);
		// Of the items handled in onOptionsItemSelected, only action_calendar is left visible by
		// the hiding below.
		MenuItem item = menu.findItem(R.id.action_profilo);
		item.setVisible(false);
		item = menu.findItem(R.id.action_all);
		item.setVisible(false);
		item = menu.findItem(R.id.search);
		item.setVisible(false);
		item = menu.findItem(R.id.action_export);
		item.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId()) {
			case R.id.action_profilo:
				openProfilo();
				break;
			case R.id.action_all:
				openTutti();
				break;
			case R.id.action_calendar:
				selectDate();
				break;
		}

		return super.onOptionsItemSelected (item);
	}


	 public void openTutti(){

		Intent intent = new Intent(this, ActivityListaInsegnamenti.class);
		startActivity(intent);
	}
	public void openProfilo(){

		Intent intent = new Intent(this, ActivityGestioneProfili.class);
		startActivity(intent);
	}

	@Override
	public void onDateSet(int year, int month, int dayOfMonth) {
		// A year of 0 is taken as no selection and leaves the pager as it is.
		if(year==0){
			return;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		int day=calendar.get(Calendar.DAY_OF_WEEK);
		//quanti giorni di differenza dalla data del primo giorno

		long diff= Math.abs(calendar.getTime().getTime()-dates[0].getTime());
		// Both dates carry the current time of day, so the difference is close to whole days and
		// rounding absorbs small offsets; for example, a pick three days after dates[0] gives
		// about 259,200,000 ms and page 3.
		long days=Math.round(diff/(double)TimeUnit.DAYS.toMillis(1));
		//aggiorno i dati nell'adapter

		viewPager.setAdapter(adapter);
		viewPager.getAdapter().notifyDataSetChanged();
		viewPager.setCurrentItem((int)days);

	}

	public void selectDate(){
		CalendarDialogBuilder cdb=null;
		if(dates[0]!=null){
			// The range runs from one second before the first day to the last preloaded day, so
			// any pick maps to a page from 0 to MAX_DAYS.
			cdb= new CalendarDialogBuilder(this, this,dates[0].getTime(),dates[0].getTime()-1000,dates[MAX_DAYS].getTime());

		}else {
			cdb= new CalendarDialogBuilder(this, this);
		}
		cdb.showCalendar();
	}
	public class SimpleFragmentPagerAdapter extends FragmentStatePagerAdapter {

		private Context mContext;


		public SimpleFragmentPagerAdapter(Context context, FragmentManager fm) {
			super(fm);
			mContext = context;


		}
		@Override
		public Fragment getItem(int index) {
			Bundle bundle=new Bundle();
			bundle.putInt("position",index);
			// The fragment gets its page index and that day's timestamp in milliseconds.
			bundle.putLong("date",dates[index].getTime());
			FragmentGrigliaGiorno fragmentGrigliaGiorno =new FragmentGrigliaGiorno();
			fragmentGrigliaGiorno.setArguments(bundle);
			return fragmentGrigliaGiorno;
		}

		public long getItemId(int position) {
			// Adds the position to the day's timestamp to form the page id.
			return dates[position].getTime()+position;
		}

		@Override
		public int getCount() {
			return MAX_DAYS+1;
		}

		@Override
		public int getItemPosition(Object object) {
			// Marks every page as changed, so each fragment is recreated on notifyDataSetChanged
			// and reads its bookings again.
			return POSITION_NONE;
		}



		@Override
		public CharSequence getPageTitle(int position) {
				return null;

		}
	}

	public ArrayList<Entries> getEventi(int daysDifference) {

		// daysDifference must be within 0..MAX_DAYS; the list returned is the one the download
		// fills.
		return 	eventi.get(soloGiornata.format(dates[daysDifference]));
	}

	public void DownloadGriglia(){
		// Get the request body and set the Content-Type header
        /*
        acceso come applicazione
         */


		JSONObject jsonBody= new JSONObject();
		try {
			// If a put fails, the exception is only printed and the body is sent with whatever
			// fields were added.
			jsonBody.put("matricola",ul.getMatricola());
			jsonBody.put("gruppo",ul.getActive_directory());
			jsonBody.put("aula",room.getId());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		final String requestBody = jsonBody.toString();

		// HTTP Basic credentials are Base64 encoded with NO_WRAP so the header value has no line
		// break.
		String auth = "Basic "
				+ Base64.encodeToString("APP_USER:APP_PASSWORD".getBytes(), Base64.NO_WRAP);
		// The URL combines a string resource with a fixed path to the room grid script.
		String url = getString(R.string.url_demo_rooms) + "/aule/Demo/ws_app_griglia_aula.php";
		Log.d("VOLLEY", url);

		// No JSON object is passed here; the body comes from the getBody override below.
		JsonObjectRequest request_json = new JsonObjectRequest(Request.Method.POST, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						JSONArray richieste;
						try {
							// A missing "prenotazioni" or "griglia" key throws and skips the rest
							// of the parsing, but the adapter is still attached below.
							richieste = response.getJSONArray("prenotazioni");

							//prelevo le info della griglia
							JSONObject j =response.getJSONObject("griglia");
							girglia_inizio=j.getString("inizio");
							griglia_fine=j.getString("fine");
							risoluzione=j.getString("risoluzione");
							//riempio l'arraylist di prenotazioni
							for (int i=0; i<richieste.length();i++) {
								JSONObject node = richieste.getJSONObject(i);
								// The times are read as epoch seconds; the 1000L below makes the
								// millisecond product a long, so it does not overflow int.
								Entries tmp_entries = new Entries((int) node.get("start_time"),(int) node.get("end_time"));
								Date date = new Date(tmp_entries.start_time*1000L);
								// A booking outside the seven preloaded days has no list and is skipped.
								ArrayList<Entries> giorno = eventi.get(soloGiornata.format(date));
								if (giorno != null) {
									giorno.add(tmp_entries);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Log.i("Response", String.valueOf(response));
						Log.i("Response", String.valueOf(response));
						// The pages first appear here; on a network error onErrorResponse only
						// logs, and the pager stays without an adapter.
						viewPager.setAdapter(adapter);
						viewPager.setCurrentItem(0);
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.e("Error: ", error.getMessage());
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/json");
				params.put("Authorization", auth);
				return params;
			}

			@Override
			public byte[] getBody() {
				try {
					// The JSON text is sent as UTF-8 bytes, matching the Content-Type header set
					// above.
					return requestBody == null ? null : requestBody.getBytes("utf-8");
				} catch (UnsupportedEncodingException uee) {
					VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
					return null;
				}
			}
		};
		//timeout lungo con un solo nuovo tentativo
		request_json.setRetryPolicy(
				new DefaultRetryPolicy(100000,
						1,
						1.0f));

		// A new queue is made on each call and kept in the field so onDestroy can stop it.
		queue = Volley.newRequestQueue(this);
		queue.add(request_json);
	}
}
