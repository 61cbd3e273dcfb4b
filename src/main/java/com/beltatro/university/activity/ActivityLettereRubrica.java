/*
 * Fragment that shows the initials of a staff directory as a grid, plus a search box; both open
 * ActivityRubrica, passing either the chosen letter or the typed text. The letters come from
 * ThreadDownloadLettere, which answers with an "ACTION_DATA_DOWNLOADED" broadcast. The receiver
 * then builds a new adapter from Common.lettere. The receiver is registered only between onStart
 * and onStop, and a progress dialog covers the download.
 */
package com.beltatro.university.activity;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.synchronization.ThreadDownloadLettere;

import java.util.ArrayList;

public class ActivityLettereRubrica extends Fragment{

	private ProgressDialog progressDialog;
	/**
	 * Created once in onCreate and registered again on each onStart.
	 */
	private DataBroadcastReceiver dataReceiver;

	private EditText searchText;
	private GridView gridLettere;
	private ArrayList<String> characterArrayList;
	/**
	 * Replaced in downloadFinished; the click listener reads this field, so it always uses the
	 * current adapter.
	 */
	ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataReceiver = new DataBroadcastReceiver();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.activity_rubrica_lettere,container, false);

		// Starts empty, so getCount is 0 and onStart asks for the letters.
		characterArrayList = new ArrayList<String>();

		TextView textViewTitle = (TextView) view.findViewById(R.id.textView_title);
		gridLettere = (GridView) view.findViewById(R.id.gridview);
		Button searchButton = (Button) view.findViewById(R.id.search_button);
		searchText = (EditText) view.findViewById(R.id.search_edittext_cerca);

		textViewTitle.setText(R.string.cerca_docente);

		adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.cell_letter_layout, characterArrayList);
		gridLettere.setAdapter(adapter);
		gridLettere.setPadding(0, 0, 0, 0);
		gridLettere.setHorizontalSpacing(0);
		gridLettere.setVerticalSpacing(0);


		gridLettere.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				String letteraStringa = adapter.getItem(position);
				// Only the first character of the cell text is sent, lowercased, as a char extra
				// "Iniziale".
				char lettera = letteraStringa.toLowerCase().charAt(0);
				//chiama la nuova activity passando come parametro la lettera selezionata
				Intent intent = new Intent(getActivity(),ActivityRubrica.class);
				intent.putExtra("Iniziale",lettera);
				startActivity(intent);
			}});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//cerca docenti per stringa
				String stringa = searchText.getText().toString();
				// Fewer than three characters shows a toast instead of searching; "ab" is rejected
				// and "abc" opens the list.
				if(stringa.length()>=3) {
					Intent intent = new Intent(getActivity(), ActivityRubrica.class);
					intent.putExtra("Stringa", stringa);
					startActivity(intent);
				}
				else{
					Toast toast =Toast.makeText(getActivity(), R.string.stringa_ricerca_corta, Toast.LENGTH_LONG);
					toast.show();
					toast.show();
				}
			}
		});

		return view;
	}

	@Override
	public void onResume() {

		super.onResume();

	}

	@Override
	public void onStart() {
		super.onStart();
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			// From API 33 a receiver registered at runtime must state whether it is exported;
			// RECEIVER_NOT_EXPORTED takes only broadcasts from within this app.
			getActivity().registerReceiver(dataReceiver,new IntentFilter("ACTION_DATA_DOWNLOADED"),Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(dataReceiver,new IntentFilter("ACTION_DATA_DOWNLOADED"));
		}
		// The letters are asked for once the receiver listens, so a quick answer is not lost.
		if (adapter.getCount() == 0)
			updateRooms();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with registration in onStart so the receiver is only active while the fragment is
		// visible; a broadcast that arrives while stopped is lost, so the progress dialog is closed
		// here and onStart asks for the letters again.
		getActivity().unregisterReceiver(dataReceiver);
		showProgressDialog( false );
	}

	public void updateRooms()
	{
		//----Scarica le lettere della rubrica------
		String url = getResources().getString(R.string.Rubrica_url_lettere);
		new ThreadDownloadLettere(getActivity(),url).start();
		showProgressDialog( true );
	}
	//aggiorna la griglia con le lettere scaricate
	private void downloadFinished(){
		// After this line the field holds the same list object as Common.lettere.
		characterArrayList = Common.lettere;
		adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.cell_letter_layout, characterArrayList);
		gridLettere.setAdapter(adapter);

		showProgressDialog( false );
	}

	public void showProgressDialog(boolean show){
		if(show) {
			// Each call creates a new dialog and overwrites the field; it is cancelable, so the
			// user can close it before the download ends.
			progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.attendere));
			progressDialog.setCancelable( true );
		}
		else
			if(progressDialog!=null)
				progressDialog.dismiss();
	}

	//Broadcast Receiver per l'esito del download
	private class DataBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra counts as a failed download.
			boolean downloadedOK = intent.getBooleanExtra("DOWNLOADED_OK_VALUE", false);

			if(!downloadedOK){
				//Toast messaggio errore
				CharSequence errore = intent.getCharSequenceExtra( "ACTION_CONNECTION_ERROR_VALUE" );

				// Shows the error text that the download thread put in
				// "ACTION_CONNECTION_ERROR_VALUE".
				Toast.makeText(getActivity(), errore, Toast.LENGTH_LONG).show();
			}

			else
				downloadFinished();

			// The dialog is dismissed on both success and failure.
			showProgressDialog( false );
		}
	}
}
