package com.beltatro.university.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

import com.beltatro.university.Common;
import com.beltatro.university.R;

/**
 * Title and two tabs for the lessons or exams schedule; each tab runs a whole activity through
 * TabHost.
 */
@Deprecated
public class ActivityOrario extends TabActivity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no profile chosen in this run, the first stored one is shown; with none stored, the
		// screen closes.
		if (Common.currentOrario == null) {
			if (Common.state.getOrariSalvati().isEmpty()) {
				finish();
				return;
			}
			Common.currentOrario = Common.state.getOrariSalvati().get(0);
		}
		setContentView(R.layout.activity_orario);



		// Common.showLezioni must be set before launch; it picks the lessons or the exams title.
		if (Common.showLezioni)
			((TextView)findViewById(R.id.textView_title)).setText(getString( R.string.lezioni ));
		else
			((TextView)findViewById(R.id.textView_title)).setText(getString( R.string.esami ));

		TabHost tabHost = getTabHost(); //recupero il TabHost dell'activity
		TabHost.TabSpec spec;
		Intent i; // creo un intent che punti alla prossima pagina

		//salvato il nome del titolo del tab in una stringa
		String TAB_NAMETMP = ActivityOrario.this.getString(R.string.settimana);

		// The tab tag equals the localized label, so the tags change with the device language.
		i = new Intent(this, ActivityTabSettimana.class);

		//creo il tab con contenuto, etichetta e icona e lo aggiungo
		spec = tabHost.newTabSpec(TAB_NAMETMP).setContent(i).setIndicator(TAB_NAMETMP, getResources().getDrawable( R.drawable.tab_icon_settimana ));
		tabHost.addTab(spec);

		//visualizzo quello successivo ed il suo nome
		String TAB_NAME = ActivityOrario.this.getString(R.string.tutteLezioni);
		i = new Intent(this, ActivityTabTutte.class);
		spec = tabHost.newTabSpec(TAB_NAME).setContent(i).setIndicator(TAB_NAME, getResources().getDrawable( R.drawable.tab_icon_tutte ));
		tabHost.addTab(spec);



	}

}
