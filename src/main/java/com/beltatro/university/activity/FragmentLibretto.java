/*
 * Shows the student's exam record as a list, with a stats dialog for weighted averages and the
 * share of passed exams. After the view is built, ReloadAfterRefresh picks one of three paths. It
 * logs out when the user has neither token nor matID. It calls the login endpoint to choose a
 * career when there is a token but no matID. Otherwise it goes straight to the download.
 * LoadDataTask downloads in the background and always ends in dataLoaded, which builds the rows
 * from Common.libretto and adds counts from Common. A failed download or login triggers
 * RefreshToken at most once per fragment instance, and a successful refresh restarts
 * ReloadAfterRefresh.
 */
package com.beltatro.university.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.beltatro.university.model.Appello;
import com.beltatro.university.model.CarrieraEsse3;
import com.beltatro.university.model.Corso;
import com.beltatro.university.model.ElementoLibretto;
import com.beltatro.university.model.Prenotazione;
import com.beltatro.university.model.UtenteLoggato;
import com.beltatro.university.store.Store;
import com.beltatro.university.synchronization.ThreadDownloadEsse3;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLibretto extends ListFragment
{
	/**
	 * Registered in onStart and unregistered in onStop, so it only receives broadcasts while the
	 * fragment is started.
	 */
	private DataBroadcastReceiver dataReceiver;
	/**
	 * Set to true after the first RefreshToken call from a failure path. Because only onCreate
	 * resets it, a refresh that leads to another failure does not start a second refresh, which
	 * prevents a refresh-reload loop.
	 */
	private boolean tried_refresh = false;
	/**
	 * Read only in onCreateOptionsMenu, and nothing in this class sets it to false, so the menu is
	 * always inflated.
	 */
	private boolean login_ok = true;
	private SwipeRefreshLayout swipeContainer;
	/**
	 * Kept in a field so the career buttons built inside DialogScelta can dismiss the dialog that
	 * contains them.
	 */
	private AlertDialog DialogScelta_2;
	private TextView m_a;
	private TextView m_p;
	private TextView numero_esami;

	private int red_libretto;
	private int blu_libretto;
	private int orange_libretto;
	private int green_libretto;
	/**
	 * Holds the most recent download task; each reloadData call replaces it with a new one and
	 * does not cancel the previous one.
	 */
	private LoadDataTask task;
	/**
	 * Shared by the login wait and startDialog; dataLoaded dismisses whichever dialog the field
	 * holds at that moment.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Looked up from the stats dialog in ReloadAfterRefresh, so that lookup must happen before
	 * dataLoaded sets its progress.
	 */
	private ProgressBar progressBar;
	private LinearLayout top;
	private Dialog stats_dialog;
	/**
	 * User whose token, refresh_token and matID drive every request; set in onCreateView and
	 * replaced when a career is chosen.
	 */
	UtenteLoggato ul;
	/**
	 * Created lazily by getQueue and stopped in onDestroy.
	 */
	private RequestQueue requestQueue;


	/**
	 * Runs the record download off the main thread and reports success as a Boolean to
	 * onPostExecute, which always hands over to dataLoaded.
	 */
	private class LoadDataTask extends AsyncTask<Void , Void , Boolean >
	{
		/**
		 * True from the start of doInBackground until onPostExecute, as reported by isWorking.
		 */
		private boolean working=false;
		@Override
		protected Boolean   doInBackground(Void ...params )
		{

			working =true;
			String matricola="";
			String password="";
			String username="";
			String token="";
			// When stored credentials exist, they are Base64-decoded and split at the first colon
			// only, so a value "user:pa:ss" gives username "user" and password "pa:ss". The token
			// is then left empty; without credentials the user's token is passed instead.
			if (Common.credenziali!=null) {
				byte[] decodedBytes = Base64.decode(Common.credenziali, Base64.DEFAULT);
				String credenziali_decrypted = new String(decodedBytes);
				String[] cred = credenziali_decrypted.split(":", 2);
				username = cred[0];
				password = cred[1];
				token="";
			}
			else{
				token=ul.getToken();

			}
			matricola=Common.matricola;
			// Defaults to esse3_url; the alternative resource is used only when it is non-empty
			// and the "Seconda login" preference is true.
			String base=getResources().getString(R.string.esse3_url);

			Context context = getActivity();
			SharedPreferences sharedPref = context.getSharedPreferences(context.getApplicationContext().getPackageName(), 0);
			sharedPref.edit();
			if(!getResources().getString(R.string.esse3_url_iulm).equals("") && sharedPref.getBoolean("Seconda login",false))
				base=getResources().getString(R.string.esse3_url_iulm);
			// The record URL ends with the current matricola, which ReloadAfterRefresh copies from
			// ul.matID before starting the task.
			String link_download=base+"/libretto-service-v2/libretti/"+matricola;
			ThreadDownloadEsse3 downloader= new ThreadDownloadEsse3(getActivity().getApplicationContext(),password,username, link_download,"Libretto",token);
			// Any exception from the downloader is turned into false, so it goes through the same
			// retry path as a reported failure.
			try {
				Boolean b = downloader.execute();

				return b;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			working=false;

			// On the first failure a token refresh starts. dataLoaded still runs, so the dialog is
			// dismissed and the list shows whatever Common.libretto already holds.
			if (!result && !tried_refresh){
				// errore di login: provo il refresh del token
				RefreshToken(ul);
				tried_refresh=true;
			}
			dataLoaded();
		}
		protected boolean isWorking()
		{
			return working;
		}

	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The receiver is created once here and reused by every onStart/onStop pair.
		dataReceiver = new DataBroadcastReceiver();
		// Starting at false lets the failure paths in onPostExecute and the login error listener
		// call RefreshToken once.
		tried_refresh=false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_libretto,container,false);

		// A swipe reloads without the modal dialog, since the swipe spinner already shows
		// progress.
		swipeContainer= (SwipeRefreshLayout)view.findViewById(R.id.swipeContainer);

		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				FragmentLibretto.this.reloadData(false);

			}
		});

		ul= Common.utenteLoggato;
		// Prefers the in-memory user and falls back to the stored one.
		if (ul==null)
			ul= Store.loadUtente(this.getActivity());

		Log.d(VolleyLog.TAG,"Token presente:"+(ul.getToken()!=null));

		// Configure the refreshing colors
		swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright);

		stats_dialog = new Dialog(getActivity());
		stats_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so only the close button hides the stats dialog.
		stats_dialog.setCancelable(false);
		stats_dialog.setContentView(R.layout.layouts_stats_libretto);

		((ActivityHome)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.libretto));

		setHasOptionsMenu(true);
		// Called before the stats views below are looked up. This is safe because dataLoaded runs
		// only in a later callback on the main thread, after onCreateView has returned and these
		// fields are set.
		ReloadAfterRefresh();


		top=(LinearLayout)stats_dialog.findViewById(R.id.layout_top);

		m_a=(TextView)stats_dialog.findViewById(R.id.media30);
		m_p=(TextView)stats_dialog.findViewById(R.id.media110);
		m_p.setTextColor(getResources().getColor(R.color.main));
		m_a.setTextColor(getResources().getColor(R.color.main));
		numero_esami=(TextView)stats_dialog.findViewById(R.id.label_numero_esami);
		Button ok = (Button) stats_dialog.findViewById(R.id.close_button);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// hide rather than dismiss, so onClickStats can show the same dialog again.
				stats_dialog.hide();
			}
		});

		LinearLayout l1= (LinearLayout)stats_dialog.findViewById(R.id.layout30);
		LinearLayout l2= (LinearLayout)stats_dialog.findViewById(R.id.layout110);

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		// Each stats block gets half the screen width; for example, a 1080 px wide display gives
		// two 540 px blocks.
		TableRow.LayoutParams params = new TableRow.LayoutParams(width/2, TableRow.LayoutParams.MATCH_PARENT);
		l1.setLayoutParams(params);
		l2.setLayoutParams(params);

		String blu="#01a7f4";
		String rosso="#e1090e";
		String arancio="#ff7d3e";
		String green="#00a651";
		blu_libretto = Color.parseColor(blu);
		red_libretto = Color.parseColor(rosso);
		orange_libretto = Color.parseColor(arancio);
		green_libretto = Color.parseColor(green);

		return view;
	}

	public void ReloadAfterRefresh() {
	// Logout happens only when both values are missing. A token with no matID goes to the login
	// request, and a matID (with or without a token) goes straight to the download.
	if (ul.token==null && ul.matID==null) {
			//se non ho il token eseguo il logout
			Log.d(VolleyLog.TAG,"Logout");
			logout();
			return;
		}
		Log.d(VolleyLog.TAG,"Passato");
		// Copies the stored career id into Common so the null test below and the download URL both
		// use it.
		Common.matricola=ul.matID;

		progressBar = (ProgressBar) stats_dialog.findViewById(R.id.progressBar);

		if (Common.matricola==null){
			//se non ho un ID univoco faccio il login
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getResources().getString(R.string.attendere));
			progressDialog.show();
			RequestQueue queue = getQueue();
			//lancio la procedura di login per avere l'ID univoco
			String url = getResources().getString(R.string.esse3_url);
			url += "/login";
			Log.d(VolleyLog.TAG, url);
			// GET on the login endpoint; the bearer token is added in getHeaders below.
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest( Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {

					progressDialog.hide();
					try {
						// Cleared to an empty string so the first career in the loop becomes the
						// default.
						Common.matricola = "";
						Log.d(VolleyLog.TAG, "Login riuscito");
						Map<String, String> m = new HashMap<String, String>();

						if (response.has("user")) {
							JSONObject respObj = response.getJSONObject("user");
							String codFis=respObj.getString("codFis");
							Store.storeUtente(ul, getActivity());
							Common.utenteLoggato= ul;

							Common.active_directory = respObj.getString("grpDes");
							Common.nome_completo = respObj.getString("lastName") + " " + respObj.getString("firstName");
							// The first career always sets the defaults, and any career whose
							// staStuDes is "Attivo" overrides them. For careers A (not active), B
							// (Attivo) and C (Attivo), the matricola goes A, then B, then C, and C
							// is kept. Each choice is written to Store and to the "Matricola"
							// preference.
							if (respObj.has("trattiCarriera")) {
								JSONArray carriere = respObj.getJSONArray("trattiCarriera");
								for (int i = 0; i < carriere.length(); i++) {
									JSONObject carriera = carriere.getJSONObject(i);
									//viene presa la prima matricola come default
									if (Common.matricola.equals("")) {
										Common.matricola = carriera.getString("matId");
										ul.matID = Common.matricola;

										String  fe = carriera.getString("matricola");
										// When the career has an empty matricola, the fiscal code
										// from the user object is shown instead.
										if (fe.equals("")) //in caso non sia definito l'ID matricola si usa il fiscal code
											fe = codFis;
										ul.setMatricola(fe);
										Common.utenteLoggato= ul;
										Common.active_directory = respObj.getString("grpDes");
										SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), 0);
										SharedPreferences.Editor editor = sharedPref.edit();
										Store.storeUtente(ul, getActivity());
										editor.putString("Matricola", fe);
										editor.apply();

									}
									m.put(carriera.getString("matId"),carriera.getString("cdsDes")+"("+carriera.getString("staStuDes")+")");
									if (carriera.getString("staStuDes").equals("Attivo")){
										//con più carriere attive resta l'ultima
										Common.matricola = carriera.getString("matId");
										ul.matID = Common.matricola;
										String  fe = carriera.getString("matricola");
										if (fe.equals("")) //in caso non sia definito l'ID matricola si usa il fiscal code
											fe = codFis;
										ul.setMatricola(fe);

										Common.utenteLoggato= ul;
										SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), 0);
										SharedPreferences.Editor editor = sharedPref.edit();
										editor.putString("Matricola", fe);
										editor.apply();
										Store.storeUtente(ul, getActivity());

									}
								}
							}

						}
						Common.failed_login = false;

						// Runs whether or not a "user" object was present; without one,
						// Common.matricola stays an empty string for the download.
						reloadData(true);

					} catch (Exception e) {
						Log.d(VolleyLog.TAG, "Login errore:" + e.toString());
						// A parse error still starts the download with whatever matricola has been
						// set so far.
						reloadData(true);
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// No reload here; if the refresh succeeds, RefreshToken restarts
					// ReloadAfterRefresh itself.
					if (!tried_refresh) {
						RefreshToken(ul);
						tried_refresh = true;
					}
					progressDialog.hide();

				}
			}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					// Built when Volley sends the request, so it uses ul's token at that moment.
					String  token="Bearer "+ul.getToken();
					HashMap<String, String> headers = new HashMap<>();
					headers.put("Authorization", token);
					return headers;

				}

			};

			// Sets a 100000 ms timeout per attempt, keeping Volley's default retry count and
			// backoff.
			jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			queue.add(jsonObjectRequest);
		}
		else
		{
			//in questo caso ho già il codice univoco e scarico i dati direttamente
			reloadData(true);
		}
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onStart()
	{
		super.onStart();
		// From Android 13 on, registering a receiver needs an explicit export flag; the receiver
		// is not exported here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			getActivity().registerReceiver(dataReceiver, new IntentFilter("ACTION_DATA_DOWNLOADED"), Context.RECEIVER_NOT_EXPORTED);
		else
			getActivity().registerReceiver(dataReceiver, new IntentFilter("ACTION_DATA_DOWNLOADED"));
	}
	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		getActivity().unregisterReceiver(dataReceiver);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stopped and set to null so a later getQueue call creates a fresh queue instead of using
		// a stopped one.
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}
	}

	private RequestQueue getQueue()
	{
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(getActivity());
		return requestQueue;
	}
	/**
	 * start=true shows the modal progress dialog; the swipe path passes false.
	 */
	private void reloadData(boolean start)
	{
		if(start)
			startDialog();

		task = new LoadDataTask();
		task.execute((Void[])null);
	}

	private void startDialog()
	{
		// ProgressDialog.show already displays the dialog; it is then made non-cancelable so the
		// user cannot dismiss it before dataLoaded does.
		progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.attendere2));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void dataLoaded()
	{
		// Everything is inside the try block. If Common.libretto is null, or an entry lacks a
		// required key, the rest is skipped without any message. The dialog dismissal and spinner
		// stop come first, so they still happen.
		try
		{
			if(progressDialog != null)
				progressDialog.dismiss();

			swipeContainer.setRefreshing(false);

			ArrayList<ElementoLibretto> elementi = new ArrayList<ElementoLibretto>();
			JSONArray libretto = Common.libretto;
			int total = libretto.length();
			int superati = 0;

			for (int i = 0; i < total ; i++)
			{
				ElementoLibretto e_l = new ElementoLibretto();
				JSONObject j_e = libretto.getJSONObject(i);
				e_l.setNome(j_e.getString("adDes"));
				e_l.setStatoDes(j_e.getString("statoDes"));
				e_l.setTipoEsame(j_e.getString("tipoEsaDes"));
				e_l.setCrediti(j_e.getInt("peso"));
				e_l.setAnnoCorso(j_e.getInt("annoCorso"));
				e_l.setNome(j_e.getString("adDes"));
				e_l.setAdsceId(String.valueOf(j_e.getInt("adsceId")));
				if (j_e.has("chiaveADContestualizzata")) {
					JSONObject j_chiave = j_e.getJSONObject("chiaveADContestualizzata");
					e_l.setCdS(j_chiave.getString("cdsDes"));
					e_l.setAdId(j_chiave.getInt("adId"));
					e_l.setCdsId(j_chiave.getInt("cdsId"));
					// Joins four parts with "^" and a fixed "N0" at the end; for example aaOrdCod
					// "2020", pdsCod "P1" and adCod "X9" give "2020^P1^X9^N0".
					e_l.setCodiceCombinato(j_chiave.getString("aaOrdCod") + "^" + j_chiave.getString("pdsCod") + "^" + j_chiave.getString("adCod") + "^" + "N0");
				}

				// Only the exact status "Superata" counts as passed; any other status is shown as
				// not passed.
				if(e_l.getStatoDes().equals("Superata"))
				{
					superati++;
					e_l.setSuperato(true);

					if (j_e.has("esito")) {
						JSONObject j_esito = j_e.getJSONObject("esito");
						if (j_esito.has("modValCod")) {
							JSONObject j_valCod = j_esito.getJSONObject("modValCod");
							e_l.setModalita(j_valCod.getString("value"));
						}
						// A numeric grade is read only in modality "V", and a lode flag of 1
						// appends "L", so 30 with lode becomes "30L". In modality "G" the judgment
						// text is stored instead.
						if ((!j_esito.isNull("voto") && e_l.getModalita().equals("V"))) {
							e_l.setVoto(String.valueOf(j_esito.getInt("voto")));
							if (j_esito.getInt("lodeFlg") == 1)
								e_l.setVoto(e_l.getVoto() + "L");
						} else if (!j_esito.isNull("tipoGiudDes") && e_l.getModalita().equals("G"))
							e_l.setVoto(j_esito.getString("tipoGiudDes"));

						if (!j_esito.isNull("dataEsa")) {
							String data = j_esito.getString("dataEsa");
							// Keeps only the part before the first space, so "12/07/2021 00:00:00"
							// becomes "12/07/2021".
							String split_data[] = data.split(" ");
							e_l.setDataSuperamento(split_data[0]);
						}
					}
					e_l.setSuperato(true);
				}
				else
					e_l.setSuperato(false);

				elementi.add(e_l);
			}
			top.setVisibility(View.VISIBLE);

			progressBar.getProgressDrawable().setColorFilter(getActivity().getResources().getColor(R.color.main), PorterDuff.Mode.SRC_IN);
			// Integer percentage of passed exams; 7 of 20 gives 35. An empty record gives 0
			// instead of dividing by zero.
			progressBar.setProgress(total > 0 ? superati*100 / total : 0);

			m_a.setText(String.valueOf(Common.media_ponderata30 != null ? Common.media_ponderata30 : 0));
			m_p.setText(String.valueOf(Common.media_ponderata110 != null ? Common.media_ponderata110 : 0));

			numero_esami.setText(getString(R.string.esami_superati, superati, total));
			setListAdapter(new NotificationsAdapter(getActivity(), elementi));
			// The list is hidden when the record is empty, leaving only the rest of the layout.
			if(libretto.length() == 0)
				getListView().setVisibility(View.GONE);
			else
				getListView().setVisibility(View.VISIBLE);

			// A row matches a course only when both cdsId and adId are equal. For appelli the row
			// gets the size of that course's list; bookings and results add one per matching
			// entry. Each pass checks every course against every row.
			if(Common.mapAppelli != null)
			{
				for (Map.Entry<Corso, ArrayList<Appello>> entry : Common.mapAppelli.entrySet())
				{
					Corso c = entry.getKey();
					int appelli = entry.getValue().size();
					for (ElementoLibretto el : elementi)
					{
						if (el.getCdsId() == c.getCdsId() && el.getAdId() == c.getAdId())
							el.num_appelli = appelli;
					}
				}
			}

			if (Common.prenotazioni!=null) {
				for (Prenotazione p : Common.prenotazioni) {
					Corso c = p.getA().getCorso();
					for (ElementoLibretto el : elementi) {
						if (el.getCdsId() == c.getCdsId() && el.getAdId() == c.getAdId())
							el.num_prenotazioni++;
					}
				}
			}
			if (Common.esiti!= null) {
				for (Prenotazione p : Common.esiti) {
					Corso c = p.getA().getCorso();
					for (ElementoLibretto el : elementi) {
						if (el.getCdsId() == c.getCdsId() && el.getAdId() == c.getAdId())
							el.num_esiti++;
					}
				}
			}

			// Published so other screens can read the rows built here.
			Common.elementi_libretto = elementi;
		}
		catch (Exception e)
		{
		}
	}

	private class DataBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			boolean downloaded = intent.getBooleanExtra("DOWNLOADED_OK_VALUE", false);

			// Only failures are handled; the toast shows the error text carried in the broadcast.
			if(!downloaded)
			{
				CharSequence message = intent.getCharSequenceExtra("ACTION_CONNECTION_ERROR_VALUE");

				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		ElementoLibretto el=((ElementoLibretto)getListAdapter().getItem(position));

		Intent intent=new Intent(getActivity(),ActivityDettaglioLibretto.class);
		// The whole row object is passed as an extra, which requires ElementoLibretto to be
		// Serializable or Parcelable.
		intent.putExtra("ElementoLibretto", el);

		startActivity(intent);
	}

	/**
	 * Renders one row: a colored grade badge, the title, a date or status, the course year, and an
	 * optional summary of exam sessions, bookings and results.
	 */
	private static class NotificationsAdapter extends ArrayAdapter<ElementoLibretto>
	{
		private DateFormat df;

		public NotificationsAdapter(Context context, ArrayList<ElementoLibretto> elementi)
		{
			// textA is the view that ArrayAdapter fills with toString; getView overwrites it with
			// the name right after.
			super(context, R.layout.list_cell_libretto, R.id.textA, elementi);

			df = new SimpleDateFormat("d/MM/yyyy H:mm", getContext().getResources().getConfiguration().locale);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses the row that ArrayAdapter inflates or recycles, then overwrites every field
			// it uses so recycled rows do not keep old values.
			View view = super.getView(position, convertView, parent);
			ElementoLibretto item = getItem(position);

			if (item.isSuperato())
			{
				view.findViewById(R.id.checkBox1).setVisibility(View.VISIBLE);
				GradientDrawable sd = (GradientDrawable)view.findViewById(R.id.checkBox1).getBackground();

				sd.setColor(getContext().getResources().getColor(R.color.green_libretto));

				if(item.getModalita().equals("V"))
				{
					if(item.getVoto() != null)
					{
						// la lode ("L" finale) non entra nel valore numerico
						String voto_string=item.getVoto();
						// A trailing "L" is removed before parsing, so "30L" gives 30 and "24"
						// gives 24; the displayed text keeps the "L".
						int voto=Integer.parseInt(voto_string.substring(voto_string.length()-1,voto_string.length()).equals("L")?voto_string.substring(0,voto_string.length()-1):voto_string);
						// Color bands: 18–21 red, 22–24 orange, 25–27 blue, 28–30 green. Any other
						// value keeps the green set above.
						if (voto >= 18 && voto <= 21)
							sd.setColor(getContext().getResources().getColor(R.color.red_libretto));

						if (voto >= 22 && voto <= 24)
							sd.setColor(getContext().getResources().getColor(R.color.orange_libretto));

						if (voto >= 25 && voto <= 27)
							sd.setColor(getContext().getResources().getColor(R.color.blu_libretto));

						if (voto >= 28 && voto <= 30)
							sd.setColor(getContext().getResources().getColor(R.color.green_libretto));

						((TextView) view.findViewById(R.id.checkBox1)).setText(item.getVoto());
					}
					else
					{
						((TextView) view.findViewById(R.id.checkBox1)).setText("?");
						sd.setColor(getContext().getResources().getColor(R.color.light_gray));
					}
				}
				else if(item.getModalita().equals("G"))
				{
					// A judgment longer than two characters shows only its first letter, for
					// example "Idoneo" shows "I". A shorter or missing judgment shows a blank
					// badge in the toolbar color.
					if(item.getVoto() != null && item.getVoto().length() > 2)
						((TextView) view.findViewById(R.id.checkBox1)).setText(item.getVoto().substring(0, 1));
					else
					{
						((TextView) view.findViewById(R.id.checkBox1)).setText(" ");
						sd.setColor(getContext().getResources().getColor(R.color.selected_toolbar));
					}
				}
			}
			else
			{
				((TextView)view.findViewById(R.id.checkBox1)).setText("?");
				((GradientDrawable)view.findViewById(R.id.checkBox1).getBackground()).setColor(getContext().getResources().getColor(R.color.selected_toolbar));
			}

			((TextView)view.findViewById(R.id.textA)).setText(item.getNome());

			// The pass date replaces the status only when both a grade and a date are present.
			if (item.getVoto()!=null && item.getDataSuperamento()!=null)
				((TextView)view.findViewById(R.id.textB)).setText(item.getDataSuperamento());
			else
				((TextView)view.findViewById(R.id.textB)).setText(item.getStatoDes());


			((TextView)view.findViewById(R.id.textC)).setText(Integer.toString(item.getAnnoCorso())+" "+getContext().getResources().getString(R.string.anno));
			TextView tv = ((TextView) view.findViewById(R.id.textD));

			// Builds the summary from the parts that are non-zero, with " / " only between present
			// parts. For example, 2 sessions and 1 result give the plural and singular resource
			// words joined as "2 … / 1 …".
			if(item.num_prenotazioni > 0 || item.num_esiti > 0 || item.num_appelli > 0)
			{
				tv.setVisibility(View.VISIBLE);

				String app = "";
				if (item.num_appelli > 0) {
					if (item.num_appelli == 1)
						app = Integer.toString(item.num_appelli) + " " + getContext().getResources().getString(R.string.appello);
					else
						app = Integer.toString(item.num_appelli) + " " + getContext().getResources().getString(R.string.appelli);

					if (item.num_prenotazioni > 0 || item.num_esiti > 0)
						app += " / ";
				}
				if (item.num_prenotazioni > 0) {
					if (item.num_prenotazioni == 1)
						app += Integer.toString(item.num_prenotazioni) + " " + getContext().getResources().getString(R.string.prenotazione);
					else
						app += Integer.toString(item.num_prenotazioni) + " " + getContext().getResources().getString(R.string.prenotazioni);

					if (item.num_esiti > 0)
						app += " / ";
				}
				if (item.num_esiti > 0) {
					if (item.num_esiti == 1)
						app += Integer.toString(item.num_esiti) + " " + getContext().getResources().getString(R.string.esito);
					else
						app += Integer.toString(item.num_esiti) + " " + getContext().getResources().getString(R.string.esiti);
				}

				tv.setText(app);
			}
			else
				tv.setVisibility(View.GONE);
			return view;
		}
	}
	/**
	 * Builds a dialog with one button per entry in Common.carriere; pressing a button switches the
	 * active career and reloads.
	 */
	public class DialogScelta
	{

		private Context context;

		public DialogScelta(Context context)
		{
			this.context = context;
		}

		public AlertDialog createDialog()
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.scegli_carriera);
		    builder.setMessage(R.string.scegli_carriera_long);

			LayoutInflater factory = LayoutInflater.from(context);
			factory.inflate(R.layout.scegli_carriera_popup, null);

			// This inflated layout is the container the career buttons are added to.
			LinearLayout start = (LinearLayout) View.inflate(getActivity(), R.layout.scegli_carriera_popup, null);


			builder.setView(start);
			for (CarrieraEsse3 carriera: Common.carriere) {
				Button b=new Button(context);
				b.setBackgroundColor(Color.WHITE);
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v)
					{
						// Common.matricola is set here, but ReloadAfterRefresh then overwrites it
						// from ul.matID. Because matID is now set, ReloadAfterRefresh goes
						// straight to the download.
						Common.matricola=carriera.getMatricola();
						Common.utenteLoggato.matID=carriera.getMatID();
						Common.utenteLoggato.setMatricola(carriera.getMatricola());
						Store.storeUtente(Common.utenteLoggato,context);
						ul=Common.utenteLoggato;
						DialogScelta_2.dismiss();
						ReloadAfterRefresh();
					}
				});
				b.setText(carriera.getNome());
				start.addView(b);

			}


			return builder.create();
		}


	}



	@Override
	public void onCreateOptionsMenu(Menu m, MenuInflater i)
	{
		if(!login_ok)
			return;

		getActivity().getMenuInflater().inflate(R.menu.menu_libretto, m);

		// The career option appears only when there is more than one career.
		if (Common.carriere!=null && Common.carriere.size()>1)
			m.findItem(R.id.action_scegli).setVisible(true);
		else
			m.findItem(R.id.action_scegli).setVisible(false);

		super.onCreateOptionsMenu(m, i);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.action_update:
				// A manual update shows the modal dialog, unlike a swipe.
				reloadData(true);
				return true;
			case R.id.action_statistiche:
				onClickStats();
				return true;
			case R.id.action_scegli:
				// The dialog is stored in DialogScelta_2 before it is shown, so the button
				// handlers can dismiss it.
				DialogScelta DialogScelta = new DialogScelta(getActivity());
				DialogScelta_2 =DialogScelta.createDialog();
				DialogScelta_2.show();
				return true;

		}

		return super.onOptionsItemSelected(item);
	}

	public void onClickStats()
	{
		stats_dialog.show();
	}

	/**
	 * Clears the user from Common, Store, WebView cookies and cache, and preferences, marking the
	 * mode as guest. It then swaps this fragment for FragmentLibrettoDaLoggare.
	 */
	public void logout() {
		Log.d(VolleyLog.TAG, "Logut libretto");
		Common.userId = null;
		Common.matricola = null;
		Common.utenteLoggato = null;
		Store.storeUtente(null, getActivity());
		Common.credenziali = null;
		// A temporary WebView is used only to clear the cache; with true, clearCache also removes
		// files on disk.
		WebView webView = new WebView(getActivity());
		webView.clearCache(true);

		CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
			@Override
			public void onReceiveValue(Boolean value) {
			}
		});

		SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), 0);
		SharedPreferences.Editor editor = sharedPref.edit();
		//Set the modality as guest
		editor.putString("Modalita", "Ospite");
		//Clear the credentials
		editor.remove("Credenziali");
		//reset various attributes
		editor.remove("UserId");
		editor.putString("MatricolaBadge", "");
		editor.apply();

		// Dismisses any progress dialog and stops the spinner. Whatever else it fails on is caught
		// inside.
		dataLoaded();

		Fragment fragmentLibretto = new FragmentLibrettoDaLoggare();
		// gestione fragment
		FragmentManager  fManager = getFragmentManager();
		// Pops the whole back stack first, so Back does not return to the logged-in record.
		fManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);

		fManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, fragmentLibretto).commit();

	}
/*
fa il refresh del token per il libretto, cioè scarica un altro access_token usando il refresh_token
 */

	public void RefreshToken(UtenteLoggato ul) {
		// The old access token is captured once here and sent as the bearer header of the refresh
		// request.
		String  token="Bearer "+ul.getToken();

		RequestQueue queue = getQueue();
		getContext();
		// The refresh token is sent as a query parameter on the service URL.
		String  link_download=getString(R.string.url_aule_university)+"/EasyAcademy/ServiziApp/login_new.php?refresh_token="+ul.refresh_token;


		Log.d(VolleyLog.TAG,"Refresh token");
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, link_download, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				HashMap<String, String> m= new HashMap<>();
				try {
					// Both tokens are replaced and stored before the flow restarts. If the
					// response lacks either field, logout runs instead.
					ul.setToken(response.getString("access_token"));
					ul.refresh_token=response.getString("refresh_token");
					Store.storeUtente(ul, getContext());
					ReloadAfterRefresh();
				} catch (JSONException e) {
					// If the response lacks a token field the user is logged out.
					logout();
					Log.d(VolleyLog.TAG, "Refresh Errore:" + e.toString());
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {


				// A network error is only logged; no reload follows, and tried_refresh stays true.
				Log.d(VolleyLog.TAG,"Refresh Errore:"+error.toString());



			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				// JSON is both declared and requested, and the header map is rebuilt each time
				// Volley asks for it.
				headers.put("Content-Type", "application/json");
				headers.put("Accept","application/json");
				headers.put("Authorization", token);
				return headers;
			}
		};

		queue.add(jsonObjectRequest);
	}
}
