/*
 * Logs a user into the university's exam portal through one of two routes, chosen by a boolean
 * resource. In the first, a WebView fills in and submits the portal's login form, then builds the
 * user from the access token that appears in a visited URL. In the second, a ThreadLoginEsse3 runs
 * and its outcome arrives as an "ACTION_DATA_DOWNLOADED" broadcast. Both routes end by setting
 * RESULT_OK or RESULT_CANCELED and finishing. When the secondary URL resource is non-empty, a
 * first failure switches use_second_login on, saves it under "Seconda login" and retries once
 * through updateRooms. Common holds the state they share: user, credentials, careers and
 * failed_login.
 */
package com.beltatro.university.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.CarrieraEsse3;
import com.beltatro.university.model.UtenteLoggato;
import com.beltatro.university.store.Store;
import com.beltatro.university.synchronization.ThreadLoginEsse3;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTryLoginEsse3 extends Activity {


	/**
	 * Read from the "Username" and "Password" extras; they are used both by the injected form
	 * script and by the background login thread.
	 */
	String username, password;
	/**
	 * True once the secondary login URL is to be used, either from the "second_login" extra or
	 * after the first failure in ErroreLogin.
	 */
	boolean use_second_login;
	private ProgressDialog progressDialog;
	private DataBroadcastReceiver dataReceiver;
	/**
	 * Kept in a field so the career buttons built inside the dialog can dismiss the dialog that
	 * holds them.
	 */
	private AlertDialog DialogScelta_2;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		use_second_login = false;
		setContentView(R.layout.activity_login_all);
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			username = bundle.getString("Username");
			password = bundle.getString("Password");

			// The "second_login" extra is honoured and saved only when a secondary URL is
			// configured; otherwise use_second_login stays false.
			if(!getResources().getString(R.string.esse3_url_iulm).equals("")) {
				Editor editor = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE).edit();
				if (bundle.getBoolean("second_login")) {
					use_second_login = true;
					editor.putBoolean("Seconda login", true);
				} else {
					use_second_login = false;
					editor.putBoolean("Seconda login", false);
				}
				editor.apply();
			}
		}
		else{
			// Without extras there are no credentials, so the caller gets RESULT_CANCELED.
			setResult(RESULT_CANCELED, new Intent());
			finish();
		}
		// The receiver is registered on both routes, because ErroreLogin can fall back to the
		// thread route even after the WebView route has started.
		if (getResources().getBoolean(R.bool.background_webview)) {
			dataReceiver = new DataBroadcastReceiver();
			registerDataReceiver();
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// With no network, ErroreLogin either retries through updateRooms, which checks
			// connectivity again and cancels, or cancels at once.
			if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
				ErroreLogin();
				return;
			}
			String url = getResources().getString(R.string.esse3_url);
			final WebView webView = (WebView) findViewById(R.id.webview);
			webView.getSettings().setJavaScriptEnabled(true);
			showProgressDialog(true);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url,
										  Bitmap favicon) {
					super.onPageStarted(view, url, favicon);

					Uri uri = Uri.parse(url);
					final String redirectUrl = "Page started: '%1$s'";
					Log.d("ContentValues", String.format(redirectUrl, uri.getPath()));
					// The portal reports a rejected login through an "error" query parameter;
					// failed_login also makes any later broadcast count as a failure.
					if (uri.getQueryParameterNames().contains("error")) {
						Common.failed_login = true;
						ErroreLogin();
					}
				}

				@Override
				public void onReceivedSslError(WebView view,
											   SslErrorHandler handler, SslError error) {
					// Any certificate error aborts the load, so the form never loads and no token
					// is produced.
					handler.cancel();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every redirect is loaded in this same WebView, so doUpdateVisitedHistory
					// sees each URL, including the one that carries the token.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Credentials are quoted as JS string literals so they cannot break out of the script
					String jsString = "var uselessvar =document.getElementById('username').value = " + JSONObject.quote(username) + ";\n"
							+ "var uselessvar =document.getElementById('password').value = " + JSONObject.quote(password) + ";\n"
							+ "var uselessvar =document.f.submit();\n"
							+ "location.href = location.href + \"&error=\" + error;\n"
							+ "var uselessvar = setInterval(function(){ location.reload(); }, 10000);";
					// Runs after every finished page: it fills the inputs with ids username and
					// password, submits the form named f and starts a timer that reloads the page
					// every 10 000 ms.
					webView.loadUrl("javascript:" + jsString);
				}

				@Override
				public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
					super.doUpdateVisitedHistory(view, url, isReload);
					// The token follows "#access_token=". For example,
					// ".../cb#access_token=AAA.BBB.CCC" splits into two parts, giving the token
					// "AAA.BBB.CCC". A URL without the marker yields one part and is ignored.
					String[] token_splitted = url.split("#access_token=");
					if (token_splitted.length == 1)
						return;
					String token = token_splitted[1];
					// The token is split on dots, and its second segment is decoded as URL-safe
					// Base64 into the JSON read below.
					token_splitted = token.split("\\.");
					byte[] header = Base64.decode(token_splitted[0], Base64.URL_SAFE);
					byte[] data = Base64.decode(token_splitted[1], Base64.URL_SAFE);
					String payload_str = new String(data);
					try {
						JSONObject jObj = new JSONObject(payload_str);
						String nome = jObj.optString("name", "");
						String cognome = jObj.optString("surname", "");
						String mail = jObj.optString("mail", "");
						String cartaIdentita = jObj.optString("fiscalCode", "");
						// The student number falls back to the fiscal code when the "matricola"
						// claim is absent.
						String matricola = jObj.optString("matricola", cartaIdentita);
						String userType = jObj.optString("user_type", "");
						String matricole = jObj.optString("multiple_matricole", "");
						// Slash-separated numbers each become one career, using the same string
						// for all three constructor arguments. An absent claim gives "", which
						// splits into one empty element, so the list still holds one career.
						String[] matricoleSplit = matricole.split("/");

						ArrayList<CarrieraEsse3> carriere = new ArrayList<>();

						// This is the "username:password" pair in Base64 without line wraps. For
						// example, "u:p" becomes "dTpw".
						String credenzialiEncode = Base64.encodeToString((username + ":" + password).getBytes(), android.util.Base64.NO_WRAP);
						Common.credenziali = credenzialiEncode;
						for (int i = 0; i < matricoleSplit.length; i++) {
							carriere.add(new CarrieraEsse3(matricoleSplit[i], matricoleSplit[i], matricoleSplit[i]));
						}
						UtenteLoggato utente = new UtenteLoggato();
						utente.setMatricola(matricola);
						utente.setToken(token);
						utente.refresh_token = "";
						utente.setNome(nome);
						utente.setCognome(cognome);
						utente.setCodiceFiscale(cartaIdentita);
						utente.setHash();
						utente.setMail(mail);
						utente.setActive_directory(userType);
						utente.carriere = carriere;
						utente.setCredenziali(credenzialiEncode);

						// The user is published in Common and persisted through Store before the
						// result is set, so the caller can read it as soon as it resumes.
						Common.utenteLoggato = utente;
						Store.storeUtente(utente, getApplicationContext());
						SharedPreferences settings = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
						Editor editor = settings.edit();
						editor.putString("Modalita", "Studente");
						editor.apply();
						showProgressDialog(false);
						Intent returnIntent = new Intent();
						setResult(Activity.RESULT_OK, returnIntent);
						finish();
					} catch (JSONException e) {
						Intent returnIntent = new Intent();
						setResult(Activity.RESULT_CANCELED, returnIntent);
						finish();
					} catch (Exception e) {
						Intent returnIntent = new Intent();
						setResult(Activity.RESULT_CANCELED, returnIntent);
						finish();
					}
				}

			});
			webView.loadUrl(url);
		}
		else{
			dataReceiver = new DataBroadcastReceiver();
			registerDataReceiver();
			// On the thread route the outcome arrives only through DataBroadcastReceiver.
			updateRooms();
		}

	}

	@Override
	public void onResume() {

		super.onResume();
	}

	// registered before the login starts: its answer may come before onStart
	private void registerDataReceiver() {

		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(dataReceiver,new IntentFilter("ACTION_DATA_DOWNLOADED"),RECEIVER_NOT_EXPORTED);
		}else {
			registerReceiver(dataReceiver, new IntentFilter(
					"ACTION_DATA_DOWNLOADED"));
		}
	}

	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(dataReceiver);
	}

	/**
	 * Uses login_url, or the secondary URL plus "/login" when one is configured and
	 * use_second_login is set. It then starts the login thread, whose result comes back as a
	 * broadcast.
	 */
	public void updateRooms() {
		ConnectivityManager connMgr = (ConnectivityManager) getBaseContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			String url;
			url = getResources().getString(R.string.login_url);
			if(!getResources().getString(R.string.esse3_url_iulm).equals("") && use_second_login){
				url = getResources().getString(R.string.esse3_url_iulm)+"/login";
			}
			new ThreadLoginEsse3(this, url, this.username, this.password)
					.start();
			// Dismissing first closes any dialog already open, such as the WebView route's,
			// because showing a new one overwrites the only reference to it.
			showProgressDialog(false);
			showProgressDialog(true);
		} else {
			Toast.makeText(ActivityTryLoginEsse3.this,
					getString(R.string.erroreConnessione), Toast.LENGTH_LONG)
					.show();
			showProgressDialog(false);
			setResult(Activity.RESULT_CANCELED, new Intent());
			finish();
		}
	}


	/**
	 * With zero or one career, login completes at once. With more, the result is set only when a
	 * career button is tapped.
	 */
	private void downloadFinished() {
		if (Common.carriere == null || Common.carriere.size() <= 1) {
			showProgressDialog(false);
			setResult(Activity.RESULT_OK, new Intent());
			finish();
		} else {
			DialogScelta_2 = new DialogScelta(ActivityTryLoginEsse3.this).createDialog();
			DialogScelta_2.show();
		}
	}

	/**
	 * The dialog cannot be cancelled, so the user cannot dismiss it during login. Passing false
	 * dismisses only the most recently shown dialog.
	 */
	public void showProgressDialog(boolean val) {
		if (val) {
			progressDialog = ProgressDialog.show(this, "",
					getString(R.string.attendere_login));
			progressDialog.setCancelable(false);
		} else {
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}

	/**
	 * The first failure, when a secondary URL exists, switches routes and retries. Any later
	 * failure, or any failure when no secondary URL exists, shows the error toast and cancels.
	 */
	public void ErroreLogin(){
		if(!getString(R.string.esse3_url_iulm).equals("") && !use_second_login){
			use_second_login = true;
			Editor editor = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE).edit();
			editor.putBoolean("Seconda login", true);
			editor.apply();
			updateRooms();
		}
		else{
			Toast.makeText(this,
					getString(R.string.errore_login), Toast.LENGTH_LONG)
					.show();
			showProgressDialog(false);
			setResult(Activity.RESULT_CANCELED, new Intent());
			finish();
		}
	}

	/**
	 * A missing or false "DOWNLOADED_OK_VALUE", or failed_login already set, takes the failure
	 * path. The dialog is hidden after either branch.
	 */
	private class DataBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {

			boolean ok = intent.getBooleanExtra("DOWNLOADED_OK_VALUE", false);
			if (!ok || Common.failed_login){
				ErroreLogin();
			}else{
				downloadFinished();
			}
			showProgressDialog(false);

		}
	}

	/**
	 * Builds one white button per entry in Common.carriere, labelled with the career's name.
	 */
	public class DialogScelta {
		private Context context;

		public DialogScelta(Context context) {
			this.context = context;
		}

		public AlertDialog createDialog() {
			android.app.AlertDialog.Builder niftyDialogBuilder = new android.app.AlertDialog.Builder(context);
			niftyDialogBuilder.setTitle(R.string.scegli_carriera);
			niftyDialogBuilder.setMessage(R.string.scegli_carriera_long);

			LayoutInflater inflater = LayoutInflater.from(context);
			ViewGroup orderDialogView = (ViewGroup) inflater.inflate(R.layout.scegli_carriera_popup,
					null);

			LinearLayout linearLayout = (LinearLayout) View.inflate(context, R.layout.scegli_carriera_popup, null);
			niftyDialogBuilder.setView(linearLayout);
			for (final CarrieraEsse3 c : Common.carriere) {
				Button button = new Button(context);
				button.setBackgroundColor(Color.WHITE);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The chosen career's IDs replace those on the logged-in user, which is
						// saved again before the result is set to RESULT_OK.
						Common.matricola = c.getMatID();
						Common.utenteLoggato.matID = c.getMatID();
						Common.utenteLoggato.setMatricola(c.getMatricola());
						Common.utenteLoggato.setActive_directory(c.getMatricola());
						Store.storeUtente(Common.utenteLoggato, context);
						DialogScelta_2.dismiss();
						showProgressDialog(false);
						Intent returnIntent = new Intent();
						setResult(Activity.RESULT_OK, returnIntent);
						finish();
					}
				});
				button.setText(c.getNome());
				linearLayout.addView(button);
			}
			return niftyDialogBuilder.create();
		}
	}
}
