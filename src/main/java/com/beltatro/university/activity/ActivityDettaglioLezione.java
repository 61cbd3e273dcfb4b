/*
 * Shows the details of one lesson or exam session, read from the shared `Common.insegnamento` and
 * `Common.lezione` objects, and adds one tappable row per teacher. Tapping a teacher either starts
 * a directory lookup by `matricola` or opens a contact dialog, depending on whether `Rubrica_url`
 * is empty. The sede and aula buttons download the map data and open the office or room page for
 * the lesson's room. Both downloads answer through the same `"ACTION_DATA_DOWNLOADED"` broadcast,
 * so each receiver filters it: the teacher one by the `cercaDocente` flag, the map one by being
 * registered only between a click and its result.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Docente;
import com.beltatro.university.model.Office;
import com.beltatro.university.model.Room;
import com.beltatro.university.synchronization.ThreadDownloadMap;
import com.beltatro.university.synchronization.ThreadDownloadSingoloDocente;
import com.beltatro.university.views.DialogContact;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityDettaglioLezione extends Activity {

	// Variabili per la connessione della Rubrica
	private DataBroadcastReceiver dataReceiver;
	/**
	 * Filled from `Common.docente` once a lookup succeeds, then passed as the `"Docente"` extra.
	 */
	private Docente docente;
	private ProgressDialog progressDialog;
	/**
	 * Set on each row tap so a lookup that finds no teacher can open the directory at this letter.
	 */
	Character iniziale;
	/**
	 * True only between `FindDocente` and the first matching broadcast; it keeps unrelated type-0
	 * broadcasts, such as map downloads, from being taken as a teacher result.
	 */
	private boolean cercaDocente;
	
	// Variabili per la connessione della mappa
	private RoomDataBroadcastReceiver roomdataReceiver;
	/**
	 * Either "aula" or "sede", set by the click handler before the map download; it picks which
	 * page `downloadRoomFinished` opens.
	 */
	String sede_o_aula;
	String matricola;
	private boolean found;
	private ProgressDialog roomprogressDialog;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.activity_dettaglio_lezione);
	
		
		dataReceiver = new DataBroadcastReceiver();
		
		roomdataReceiver = new RoomDataBroadcastReceiver();
		
		String lezione = getString(R.string.lezione);  // Lezione
		
		// In an exam period the header reads "appello" instead of "lezione".
		if(Common.insegnamento.isTestPeriod()){
			lezione = getString(R.string.appello);
		} 
		
		// Settiamo il testo del title header al textview textView_title
		TextView title = (TextView) findViewById(R.id.textView_title);
		// Appends to the title already set in the layout rather than replacing it.
		String text = title.getText() + " " + lezione;
		title.setText(text);
		
		// Settiamo il titolo dell'insegnamento alla textView_bar
		TextView titoloTopBar = (TextView) findViewById(R.id.textView_bar);
		titoloTopBar.setText(Common.insegnamento.getName());
		
	
		// Note dell'insegnamento
		String le_note = Common.insegnamento.getNote();	
		String note_evento = Common.lezione.getNote_evento();
		// Settiamo il testo delle note al textView_note
		TextView note = (TextView) findViewById(R.id.textView_note);
		// Both notes present are joined by a newline; a single one is shown alone; with neither,
		// both the notes and their heading are hidden.
		if(le_note != null){
			if(note_evento == null){
				note.setText(le_note);
			} else {
				note.setText(le_note + "\n" + note_evento);
			}
		} else {
			if(note_evento != null){
				note.setText(note_evento);
			} else {
				note.setVisibility(View.GONE);
				TextView note_title = (TextView) findViewById(R.id.textView_note_title);
				note_title.setVisibility(View.GONE);
			}
		}
		
		// las 3 info
		
		// Data
		
		Locale current = getResources().getConfiguration().locale;
		
		TextView data = (TextView) findViewById(R.id.text_data);
		data.setText(Common.lezione.getDate2(current));
		
		// Ora
		
		TextView ora = (TextView) findViewById(R.id.text_ora);
		String ora_inizio_lezione = Common.lezione.getStartTimeString(current);
		String ora_fine_lezione = Common.lezione.getEndTimeString(current);
		ora.setText(ora_inizio_lezione + " - " + ora_fine_lezione);
		
		// caso insegnamento lezione
		TextView text_crediti = (TextView) findViewById(R.id.text_crediti);
		// For a course period the credits are shown and the type row is hidden. Otherwise the
		// credits field is reused for the exam number, its label is renamed, and the exam type is
		// filled in.
		if(Common.insegnamento.isCoursePeriod()){
			// Rimuoviamo il layout non necessario
			findViewById(R.id.layout_tipo).setVisibility(View.GONE);
			// Crediti
			text_crediti.setText(Common.insegnamento.getCrediti());

		} else {
			// caso insegnamento appello
			
			// Tipo di esame
			// Numero d'appello
			Common.lezione.getNumeroAppello();
			TextView tipo = (TextView) findViewById(R.id.text_tipo);
			tipo.setText(Common.lezione.getTipoEsame());
			TextView crediti = (TextView) findViewById(R.id.text_crediti_label);
			crediti.setText(getString(R.string.appelloUp));
			
			text_crediti.setText(Common.lezione.getNumeroAppello());
		}
		
		// Punto 2
		
		// Sede
		TextView sede = (TextView) findViewById(R.id.text_sede);
		sede.setText(Common.lezione.getSede());
		
		// Aula
		TextView aula = (TextView) findViewById(R.id.text_aula);
		// Assumes the lesson always has a room, since its name is read without a check.
		aula.setText(Common.lezione.getRoom().getName());
		
		// Punto 3
		
		if("".equals(Common.lezione.getTitolo())){
			findViewById(R.id.titolo).setVisibility(View.GONE);
		}else{
			TextView titolo = (TextView) findViewById(R.id.text_titolo);
			titolo.setText(Common.lezione.getTitolo());
		}
		
		
		// Docenti
		if(Common.insegnamento.getDocenti().size() == 0){
			findViewById(R.id.label_doc).setVisibility(View.GONE);
		}
		// The lesson's `utilizzatori`, all labelled with the generic teacher string, take
		// precedence when present, except under one specific app name. Otherwise the teaching's
		// teachers are listed as titolare or ausiliario, which is skipped entirely under another
		// app name.
		if(Common.lezione.getUtilizzatori().size() > 0 && ! getResources().getString(R.string.app_name).equals("UniPR Mobile")){ // caso in cui lista utilizzatori ha almeno un elemento
			for(Docente d: Common.lezione.getUtilizzatori()){
				createRow(d, true);
			}
		}else{
			if(!getResources().getString(R.string.app_name).equals("MyHunimed")){
				for(Docente d: Common.insegnamento.getDocenti()){
					createRow(d, false);
				}
			}
		}
	}
	
	/**
	 * `b` true replaces the titolare/ausiliario label with the generic teacher label. Each row has
	 * its type on the left and the name with an arrow on the right, and it is appended to
	 * `R.id.layout`.
	 */
	private void createRow(Docente doc, boolean b) {

        // Create a new row
        RelativeLayout row = new RelativeLayout(this);

        // Set the parameters of the row
        row.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Set the background of the row
        row.setBackgroundResource(R.drawable.list_cell_background);

        // Set the padding of the row
        row.setPadding(10, 10, 10, 10);

        // Create the tipologia textview
        TextView tipologia = new TextView(this);
        String ausiliario = getString(R.string.ausiliario);
		String titolare = getString(R.string.titolare);
		String tipo = ((doc.isTitolare())?titolare:ausiliario);
		
        
        String text = tipo;
        if(b) text = getString(R.string.dialog_docente);
        tipologia.setText(text);
        tipologia.setTextColor(this.getResources().getColor(R.color.dark_gray));
        tipologia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The id 100 is what the `RIGHT_OF` rule below refers to. Rows can all reuse it because
        // each `RelativeLayout` resolves rules among its own children.
        tipologia.setId(100);
        tipologia.setPadding(5, 0, 0, 0);

        // Set the layout parameters of the tipologia textview
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // Add the tipologia to the row
        row.addView(tipologia, layoutParams);

        // Create the textview for the label
        TextView label = new TextView(this);

        // Set the text to show on the row
        label.setText(getString(R.string.prof) + " " + doc.getNomeCompleto());
        
        // Set the text color of the row
        label.setTextColor(this.getResources().getColor(R.color.text_detail));

        // Set the size of the test on the row
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // Align the text to the right
        label.setGravity(Gravity.RIGHT);

        // Set the new layout parameters for the textview
        layoutParams = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, 100);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // Add the textview to the row
        row.addView(label, layoutParams);

        label.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.list_cell_arrow), null);
        label.setPadding(0, 0, 5, 0);

        LinearLayout layout = (LinearLayout) findViewById(R.id.layout);

        // add the row to the linearlayout
        layout.addView(row);
        
        row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-empty directory URL means an online lookup. Otherwise the dialog is built
				// from the data already held in `doc`.
				if(!getResources().getString(R.string.Rubrica_url).equals("")){
					// Ottieni matricola del docente
					matricola = doc.getmatricola();
					// Surname's first letter, so a failed lookup opens the directory there.
					iniziale = doc.getCognome().toLowerCase().charAt(0);
					// A teacher without a `matricola` does nothing on tap.
					if(matricola != null)
						FindDocente();
				}else{
					new DialogContact(ActivityDettaglioLezione.this).createDialog(doc).show();
				}
			}
		});
	}

	@Override
	public void onResume() {
		if(!getResources().getString(R.string.Rubrica_url).equals("")){
			// From Android 13 a runtime receiver must declare whether it is exported; not
			// exporting it limits it to broadcasts sent from inside the app.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				this.registerReceiver(dataReceiver, new IntentFilter("ACTION_DATA_DOWNLOADED"), Context.RECEIVER_NOT_EXPORTED);
			else
				this.registerReceiver(dataReceiver, new IntentFilter("ACTION_DATA_DOWNLOADED"));
		}
	    super.onResume();
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    if(!getResources().getString(R.string.Rubrica_url).equals("")){
	    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
	    		this.registerReceiver(dataReceiver, new IntentFilter("ACTION_DATA_DOWNLOADED"), Context.RECEIVER_NOT_EXPORTED);
	    	else
	    		this.registerReceiver(dataReceiver, new IntentFilter("ACTION_DATA_DOWNLOADED"));
	    }
	}

	@Override
	public void onStop() {
		super.onStop();
		// This uses the same condition as registration, so it only unregisters when something was
		// registered.
		if(!getResources().getString(R.string.Rubrica_url).equals("")){
			unregisterReceiver(dataReceiver);
		}
	}
	
	// Metodi per la rubrica

	public void FindDocente() {
		String url = getResources().getString(R.string.Rubrica_url);
		// The flag is set before the thread starts so that its broadcast is not dropped by the
		// receiver's check.
		cercaDocente = true;
		new ThreadDownloadSingoloDocente(ActivityDettaglioLezione.this,matricola,url).start();
        showProgressDialog(true);
    }

	private class DataBroadcastReceiver extends android.content.BroadcastReceiver {
		
		@Override
    	public void onReceive(Context context, Intent intent) {
			// Only the answer to the lookup started in FindDocente is handled (the map download
			// also sends type 0).
			if(!cercaDocente || intent.getIntExtra("DOWNLOADED_OBJECT", -1) != 0) return;
			// Cleared at once, so only one result is handled per lookup.
			cercaDocente = false;
			if(!intent.getBooleanExtra("DOWNLOADED_OK_VALUE", false)){
				// Si è verificato un errore		
				CharSequence info = intent.getCharSequenceExtra("ACTION_CONNECTION_ERROR_VALUE");
				Toast.makeText(ActivityDettaglioLezione.this, info,  Toast.LENGTH_LONG).show();
			} else {
				// Scarico concluso correttamente
				// Gestiamo i dati ottenuti
				downloadFinished();
			}
            // Reached on both success and failure, so the spinner never stays up after a result.
            showProgressDialog(false);
		}
	}
	
	private void downloadFinished() {
		// `Common.docente` is the lookup result; null means no teacher matched.
		docente = Common.docente;
		if(docente == null){
			
			Intent myIntent;
			// Falls back to the directory at the surname's initial so the user can search by hand.
			myIntent = new Intent(ActivityDettaglioLezione.this, ActivityRubrica.class);
			myIntent.putExtra("Iniziale", iniziale); // Iniziale del cognome del docente
			CharSequence text = "Docente non trovato";
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(this, text, duration);
			toast.show();
			ActivityDettaglioLezione.this.startActivity(myIntent);
		} else {
			showProgressDialog(false);
			Intent i = new Intent(ActivityDettaglioLezione.this, ActivityDettaglioDocente.class);
			i.putExtra("Docente", docente);
			ActivityDettaglioLezione.this.startActivity(i);
		}    
	}
	
	public void onClickBack(View v) {
		this.finish();
	}


	public void showProgressDialog(boolean show) {
		if (show) {
			progressDialog = ProgressDialog.show(this, "", getString(R.string.attendere));
			progressDialog.setCancelable(true);
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
    }
	
	// Metodi per la mappa
	
	public void onClickOpenAula(View v){
    	// The room receiver is registered on each click and removed again in the receiver or in
    	// `downloadRoomFinished` once a result arrives.
    	sede_o_aula = "aula";
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			this.registerReceiver(roomdataReceiver, new IntentFilter("ACTION_DATA_DOWNLOADED"), Context.RECEIVER_NOT_EXPORTED);
		else
			this.registerReceiver(roomdataReceiver, new IntentFilter("ACTION_DATA_DOWNLOADED"));
    	updateRooms();
    }
    
    public void onClickOpenSede(View v){  	
    	sede_o_aula = "sede";
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
    		this.registerReceiver(roomdataReceiver, new IntentFilter("ACTION_DATA_DOWNLOADED"), Context.RECEIVER_NOT_EXPORTED);
    	else
    		this.registerReceiver(roomdataReceiver, new IntentFilter("ACTION_DATA_DOWNLOADED"));
    	updateRooms();
    } 	
	
	public void updateRooms() {
		new ThreadDownloadMap(ActivityDettaglioLezione.this, false).start();
        showProgressDialogRoom(true);
    }
	
	/**
	 * A failure unregisters the receiver and hides the spinner. A success for any object other
	 * than 0 is ignored, and the receiver stays registered.
	 */
	private class RoomDataBroadcastReceiver extends android.content.BroadcastReceiver {
		@Override
    	public void onReceive(Context context, Intent intent) {
			boolean downloaded = intent.getBooleanExtra("DOWNLOADED_OK_VALUE", false);
			int downloadedObject = intent.getIntExtra("DOWNLOADED_OBJECT", -1);
			if(!downloaded){
				CharSequence info = intent.getCharSequenceExtra("ACTION_CONNECTION_ERROR_VALUE");
				Toast.makeText(ActivityDettaglioLezione.this, info,  Toast.LENGTH_LONG).show();
				unregisterReceiver(roomdataReceiver);
				showProgressDialogRoom(false);
			} else {
				if(downloadedObject==0){
					downloadRoomFinished();
				}
			}
		}
	}
	
	private void downloadRoomFinished() {
		ArrayList<Office> uffici = Common.state.getAllOffices();		
		found=false;
		
		// Unregistered before the search, so later broadcasts no longer reach this receiver.
		unregisterReceiver(roomdataReceiver);
		
		int id = Common.lezione.getRoom().getId();
		
		// Scans every room of every office for the lesson's room id. The `break` leaves only the
		// inner loop, so a later office holding the same id overwrites `Common.selectedRoom` and
		// `Common.sede`.
		for(Office o: uffici) {
			for(Room r: o.getRooms()) {
				if(r.getId()==id){
					//Segnamo in Common room e sede.
					Common.selectedRoom = r;
					Common.sede = o;
					found = true;
					break;
				}
			}
		}
		
		if (found==true) {
			// `showProgressDialogRoom` stores its dialog in `progressDialog`, so this call
			// dismisses it.
			showProgressDialog(false);
			if(sede_o_aula.equals("sede")){
				
				// An office with an empty Google link opens the room list; otherwise the detail
				// page opens on its map tab through the `"Pagina"` extra.
				if(Common.sede.getGoogle_link().equals("")){
					Intent i = new Intent(this, ActivityListaAule.class);
					startActivity(i);
				}else{
					Intent i = new Intent(this, ActivityDettaglioSede.class);
					i.putExtra("Pagina", "mappa");
					startActivity(i);
				}

			}else{
				
				if(sede_o_aula.equals("aula")){
					if(Common.sede.getGoogle_link().equals("")){
						Intent i = new Intent(this, ActivityListaAule.class);
						startActivity(i);
					}else{
						Intent i = new Intent(this, ActivityDettaglioAula.class);
						i.putExtra("Pagina", "mappa");
						startActivity(i);
					}
				}else{
					String text; 
					
					if(sede_o_aula.equals("aula")){
						
						text = "Aula non trovata";
					}else{
						text = "Sede non trovata";
					}
					int duration = Toast.LENGTH_LONG;
					Toast toast = Toast.makeText(this, text, duration);
					toast.show();
				}
			}
		}else{
			// No room with that id in any office: the spinner is hidden and a not-found toast
			// names the aula or the sede.
			showProgressDialog(false);
			String text; 
			if(sede_o_aula.equals("aula")){
				
				text = "Aula non trovata";
			}else{
				text = "Sede non trovata";
			}
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(this, text, duration);
			toast.show();
		}	
	}
	
	/**
	 * Uses the same `progressDialog` field as `showProgressDialog`, so a new dialog replaces the
	 * reference to any earlier one.
	 */
	public void showProgressDialogRoom(boolean show) {
		if (show) {
			progressDialog = ProgressDialog.show(this, "", getString(R.string.attendere));
			progressDialog.setCancelable(true);
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

}
