/*
 * Shows a teacher's agenda entry screen with the current week's date range and two entries that
 * open the weekly lessons view and the full lesson list. On every resume it starts
 * ThreadDownloadEventiDocente for Common.userId and shows a progress dialog. The thread reports
 * back through an "ACTION_DATA_DOWNLOADED" broadcast, which is received only between onStart and
 * onStop. That broadcast hides the dialog and, on failure, shows the error text it carries.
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.synchronization.ThreadDownloadEventiDocente;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FragmentAgendaDocente  extends Fragment {

	private ProgressDialog progressDialog;
	private DataBroadcastReceiver dataReceiver;
	private View lezioniSettimanaButton;
	private View lezioniTutteButton;


	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.activity_agenda_docente,
				container, false);
		lezioniSettimanaButton = (View) fragment
				.findViewById(R.id.button_lezioni_settimana);
		lezioniTutteButton = (View) fragment
				.findViewById(R.id.button_lezioni_tutte);
		Button back = (Button) fragment.findViewById(R.id.buttonback);
		// The back button is hidden and made non-clickable so it takes no taps on this screen.
		back.setVisibility(View.INVISIBLE);
		back.setClickable(false);


		TextView tText = (TextView) fragment
				.findViewById(R.id.textView_detail2);

		TextView separator = (TextView) fragment
				.findViewById(R.id.separator);

		separator.setText(getString(R.string.tuttiMieiEventi));
		tText.setText(getString(R.string.tutti_eventi));

		TextView settimana_view = (TextView) fragment
				.findViewById(R.id.textView_detail);

		String settimana = getCurrentWeek();

		settimana_view.setText(settimana);
		// The receiver is only created here; onStart registers it and onStop unregisters it.
		dataReceiver = new DataBroadcastReceiver();

		return fragment;
	}

	/**
	 * Click listeners and optional borders are attached to the views captured in onCreateView;
	 * Cell_border adds the bordered background to both entries.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		boolean cellBorder;

		cellBorder = getResources().getBoolean(R.bool.Cell_border);

		lezioniSettimanaButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickLezioniSettimana(v);
			}
		});
		lezioniTutteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickLezioniTutte(v);
			}
		});
		if (cellBorder){
			lezioniSettimanaButton.setBackgroundResource(R.drawable.background_with_border);
			lezioniTutteButton.setBackgroundResource(R.drawable.background_with_border);
		}
	}

	public void onClickLezioniSettimana(View v) {
		Intent i = new Intent(getActivity(), ActivitySettimanaDocente.class);
		startActivity(i);
	}

	public void onClickLezioniTutte(View view) {
		Intent i = new Intent(getActivity(), ActivityListLezioniDocente.class);

		startActivity(i);
	}

	/**
	 * A Sunday is first moved to Monday, so it shows the coming week. The calendar is then set to
	 * the default locale's first day of the week, and six days are added. With weeks starting on
	 * Monday, a Wednesday gives "Monday … to Sunday" of that week.
	 */
	private String getCurrentWeek() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy",
				this.getResources().getConfiguration().locale);
		String week = "";
		String sign = getString(R.string.dal)+" ";
		Calendar calendar = Calendar.getInstance();
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			calendar.add(Calendar.DATE, 1);
		Date currentDate = calendar.getTime();

		calendar.setTime(currentDate);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.getInstance()
				.getFirstDayOfWeek());
		week += sign + dateFormat.format(calendar.getTime()) + " ";
		calendar.add(Calendar.DAY_OF_MONTH, 6);
		week += getString(R.string.al)+" "+dateFormat.format(calendar.getTime());

		return week;
	}

	/**
	 * Registration follows onStart and onStop, so broadcasts sent while the fragment is stopped
	 * are not received.
	 */
	public void onStart() {

		super.onStart();


		if (Build.VERSION.SDK_INT >= 33) {
			getActivity().registerReceiver(dataReceiver,new IntentFilter("ACTION_DATA_DOWNLOADED"),Context.RECEIVER_NOT_EXPORTED);
		}else {
			getActivity().registerReceiver(dataReceiver, new IntentFilter(
					"ACTION_DATA_DOWNLOADED"));
		}
	}

	public void onStop() {

		super.onStop();

		getActivity().unregisterReceiver(dataReceiver);
	}

	@Override
	public void onResume() {

		super.onResume();
		// The download runs on every resume, including when the user returns from either child
		// activity.
		updateAgenda();

	}

	public void updateAgenda() {
		new ThreadDownloadEventiDocente(getActivity(), Common.userId).start();
		showProgressDialog(true);
	}

	/**
	 * Any open dialog is dismissed before a new one is shown, so repeated resumes do not stack
	 * dialogs. This dialog can be cancelled by the user.
	 */
	public void showProgressDialog(boolean val) {
		if (val) {
			if (progressDialog != null)
				progressDialog.dismiss();
			progressDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.attendere));
			progressDialog.setCancelable(true);
		} else {
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}

	private void downloadFinished() {
	}

	private class DataBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {

			boolean ok = intent.getBooleanExtra("DOWNLOADED_OK_VALUE", false);
			// A missing "DOWNLOADED_OBJECT" gives -1, and only type 0 reaches downloadFinished. On
			// failure the text from "ACTION_CONNECTION_ERROR_VALUE" is shown instead.
			int type = intent.getIntExtra("DOWNLOADED_OBJECT", -1);
			if (!ok) {
				CharSequence message = intent.getCharSequenceExtra(
						"ACTION_CONNECTION_ERROR_VALUE");
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
						.show();
			} else {
				if (type == 0) {
					downloadFinished();
				}

			}
			showProgressDialog(false);

		}
	}

}
