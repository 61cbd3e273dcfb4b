/*
 * Shows a list of courses downloaded from a server as JSON, lets the user tick some of them, and
 * posts the ticked course codes back. onCreate shows a blocking progress dialog and starts
 * CaricaElencoCorsi, whose onPostExecute parses the "corsi" array into subjects, binds an
 * AdapterCorsi to the list and dismisses the dialog. Checkbox clicks inside the adapter rows keep
 * checkedSubj and the save button's state in step. onClickSalva then runs SalvaElencoCorsi, which
 * sends the user id and the ticked codes, opens ActivityPush unless azione is "nonuovaactivity",
 * and finishes. The search panel calls filterList, which routes the typed text to the adapter's
 * filter.
 */
package com.beltatro.university.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.views.IFilterList;
import com.beltatro.university.views.ViewPanelSearch;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMaterieScelte extends Activity implements IFilterList {

	public static final String CORSO_DISATTIVATO = "disattivato";

	private ArrayAdapter<Insegnamento> listAdapter;
	private ViewPanelSearch panelSearch;
	private boolean allSelected;

	private TextView emptyListTextView;
	private ListView listCorsi;
	/**
	 * Courses the user has ticked, in click order. The rows' click listeners write it on the main
	 * thread, and SalvaElencoCorsi reads it on its background thread to build the request.
	 */
	private ArrayList<Insegnamento> checkedSubj = new ArrayList<Insegnamento>();
	/**
	 * Filled only by CaricaElencoCorsi.onPostExecute and then handed to AdapterCorsi, which copies
	 * it when it is built.
	 */
	private ArrayList<Insegnamento> subjects = new ArrayList<Insegnamento>();
	private Handler handler;
	private ProgressDialog progressDialog;

	private Button ButtonSalva;
   /**
    * Replaced in onCreate by the "key" intent extra when extras exist. After a successful save it
    * decides whether ActivityPush is started.
    */
   private  String azione  = "nessuna azione";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_materie);


        ButtonSalva = (Button) findViewById(R.id.button1);
        ButtonSalva.setText("");
		panelSearch = (ViewPanelSearch) findViewById(R.id.search_panel);
		panelSearch.setActivity(this);
		panelSearch.setText(getString(R.string.cercaInsegnamento));
		panelSearch.setVisibility(View.GONE);

		allSelected = getResources().getBoolean(R.bool.all_selected);
		listCorsi = (ListView) findViewById(R.id.listView_corsi);
		checkedSubj.clear();

		handler = new Handler();

		// Indeterminate and not cancelable, so the user waits until
		// CaricaElencoCorsi.onPostExecute dismisses it. Each of that method's three outcomes
		// (success, bad JSON, null result) dismisses it.
		progressDialog = ProgressDialog.show(ActivityMaterieScelte.this,
				"Connessione..", "Attendi", true, false);

        // The download runs in doInBackground off the main thread, because Android refuses network
        // calls on the main thread. Parsing and binding come back in onPostExecute.
        CaricaElencoCorsi getDatiJSON = new CaricaElencoCorsi();
        getDatiJSON.execute();


		listCorsi.setVisibility(View.VISIBLE);
		TextView listEmptyTextView = (TextView) findViewById(R.id.textView1);
		listEmptyTextView.setText(null);

        //recupero i dati passati con l'intent
        Bundle extras = getIntent().getExtras();
        //recupero l'azione da svolgere
        if(extras !=null)
        {
           // Example: an intent carrying key="nonuovaactivity" makes the activity simply finish
           // after saving instead of opening ActivityPush.
           azione = extras.getString("key");
        }
        Log.d("ActivityMaterieScelte", "Azione:"+azione);

	}

	private ArrayList<Insegnamento> getAllSubjects() {
		ArrayList<Insegnamento> list = new ArrayList<Insegnamento>();


		return list;
	}

	/**
	 * Wired from the layout. The save goes through SalvaElencoCorsi, which ends the activity when
	 * it succeeds.
	 */
	public void onClickSalva(View view) {
        //salvo la scelta delle materie
        SalvaElencoCorsi salvaDatiJson = new SalvaElencoCorsi();
        salvaDatiJson.execute();
	}



	@Override
	public void filterList(CharSequence string) {
		listAdapter.getFilter().filter(string);
	}

    public void onClickBack(View view) {

        finish();
    }

    //funzione che recupera il json dei corsi disponibili
    private class CaricaElencoCorsi extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            String stringaJson = "";
            // The endpoint is a string resource joined with a fixed path.
            String url_select = getString(R.string.url_easycourse) + "EasyCourse/Demo/insegnamenti.php";
            String postparameters = "";

            //recupero l'elenco dei corsi  scelti dall'utente
            ArrayList<String> emailList = new ArrayList<String>();
            for (Insegnamento insegnamento : checkedSubj)
            {
               emailList.add(insegnamento.getCodice());
            }

            // The request body has the form {"user_id":"<id>","codici":[]}. The id is sent as a
            // string, so a user id of 42 becomes "42". The code list here is always the empty
            // JSONArray created on the next lines.
            JSONObject postdatatosend = new JSONObject();

            try {
                postdatatosend.put("user_id", String.valueOf(Common.userId));
                postdatatosend.put("codici", new JSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }


            postparameters = postdatatosend.toString();

            Log.d("CaricaElencoCorsi", "parametri url:" + postparameters);

            try {

                //aprire la url
                URL url = new URL(url_select);
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("POST");
                urlConnection.addRequestProperty("Content-Type", "application/json");
                // The header gives the byte length of the JSON text, which is written in full
                // below.
                urlConnection.setRequestProperty("Content-Length", Integer.toString(postparameters.getBytes().length));
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);


                // Opening the output stream already connects, so the body has to be fully set up
                // before this point. The connect() call that follows then has no further effect.
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(postparameters);
                wr.flush();
                wr.close();

                // Starts the query
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    //Nothing to do
                    return null;
                }

                reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));

                String line;
                // Each line is rejoined with "\n". A reply that has any content therefore always
                // ends with a newline, and an empty reply leaves the buffer empty.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");

                }

                if (buffer.length() == 0) {
                    return null;
                }

                stringaJson = buffer.toString();

            } catch (IOException e) {
                Log.d("CaricaElencoCorsi", "Error ", e);
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {

                        reader.close();
                    } catch (final IOException e) {
                        Log.d("CaricaElencoCorsi", "Error closing stream", e);
                    }
                }
            }


            return stringaJson;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            Log.d("CaricaElencoCorsi", "json: " + json);

            // A null result covers both a network failure and an empty body. Either way the dialog
            // is closed and no message is shown.
            if (json != null) {
                try {
                    //serve per estrarre tutti i dati ritornati dal json fornito dal server
                    //contiene tutto il ritorno
                    JSONObject jsonSchedaCliente = new JSONObject(json);

                    //indico da quale elemento andare a recuperare i dati
                    JSONArray jsonArray = jsonSchedaCliente.getJSONArray("corsi");

                    Log.d("CaricaElencoCorsi", "corsi:" + jsonArray);

                    //popolo la lista dall'array
                    for (int i = 0; i < jsonArray.length(); i++) {
                        //accedo ad ogni elemento
                        JSONObject JSONMaterie = jsonArray.getJSONObject(i);
                        //getto i dati  della materia in delle stringhe
                        String nomeCorso = JSONMaterie.getString("nome");
                        String codice = JSONMaterie.getString("codice");
                        //mi costruisco un oggetto corso con i dati recuperati
                        Insegnamento insegnamento = new Insegnamento();
                        insegnamento.setName(nomeCorso);
                        insegnamento.setCodice(codice);
                        // Entries are appended one by one, so if parsing fails halfway, the
                        // earlier entries stay in subjects even though no adapter is bound.
                        subjects.add(insegnamento);
                    }

                    // The handler was created in onCreate on the main thread, so this runnable
                    // also runs there. It is queued behind messages already pending.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The adapter copies subjects now, so courses added to subjects later
                            // would not show up in the list.
                            listAdapter = new AdapterCorsi(ActivityMaterieScelte.this,
                                    R.layout.list_cell_course, subjects);
                            listCorsi.setAdapter(listAdapter);
                            Log.d("CaricaElencoCorsi", "Dati caricati, li lego al adapter");
                            progressDialog.dismiss();
                        }
                    });

                } catch (JSONException e) {
                    Log.d("CaricaElencoCorsi", "JSON formato non riconosciuto", e);
                    Toast.makeText(ActivityMaterieScelte.this, "Impossibile caricare i corsi", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            } else {
                progressDialog.dismiss();
            }
        }

    }


    private class SalvaElencoCorsi extends AsyncTask<Void, Void, String> {
        /**
         * Set only when the request throws an IOException, and read in onPostExecute to decide
         * between an error toast and leaving the screen.
         */
        private boolean errore = false;
        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            String stringaJson = "";
            String url_select = getString(R.string.url_corsi_docente) + "leggi_corsi.php";


           //mi costruisco il json che devo inviare.
            JSONArray jsonNew = new JSONArray();

            // Codes are sent in the order they were ticked. Ticking "A" and then "C" gives
            // ["A","C"].
            for (int i=0;i<checkedSubj.size();i++)
            {
                jsonNew.put(checkedSubj.get(i).getCodice());
            }

            JSONObject jsonInviato = new JSONObject();
            String postparameters = "";

            try {
                // Sends the same body shape as the loader, {"user_id":"<id>","codici":[...]}, to a
                // different endpoint.
                jsonInviato.put("user_id", String.valueOf(Common.userId));
                jsonInviato.put("codici", jsonNew);
            } catch (JSONException e) {
                e.printStackTrace();
            }


             postparameters = jsonInviato.toString();

            Log.d("SalvaElencoCorsi", "parametri url:" + postparameters);

            try {

                //aprire la url
                URL url = new URL(url_select);
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("POST");
                urlConnection.addRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Content-Length", Integer.toString(postparameters.getBytes().length));
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);


                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(postparameters);
                wr.flush();
                wr.close();

                // Starts the query
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    //Nothing to do
                    return null;
                }

                reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));

                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");

                }

                if (buffer.length() == 0) {
                    return null;
                }

                stringaJson = buffer.toString();

            } catch (IOException e) {
                Log.d("SalvaElencoCorsi", "Error ", e);
                errore = true;
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {

                        reader.close();
                    } catch (final IOException e) {
                        Log.d("SalvaElencoCorsi", "Error closing stream", e);
                    }
                }
            }


            return stringaJson;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            Log.d("SalvaElencoCorsi", "json: " + json);
            // Only a thrown IOException stops here. A null result from an empty reply still goes
            // on to navigation and finish().
            if (errore) {
                Toast.makeText(ActivityMaterieScelte.this, "Errore nel salvataggio dei corsi", Toast.LENGTH_LONG).show();
                return;
            }
            // The comparison uses the value read from the intent in onCreate. The default "nessuna
            // azione" leads to ActivityPush.
            if (!azione.equals("nonuovaactivity"))
            {
                Intent i = new Intent(ActivityMaterieScelte.this, ActivityPush.class);
                startActivity(i);
            }
            finish();

        }

    }
	/**
	 * Keeps two lists: listOriginal is the full set fixed at construction, and listToShow is what
	 * the current filter leaves. getCount and getItem read only listToShow, so the list handed to
	 * the superclass does not drive what is shown.
	 */
	private class AdapterCorsi extends ArrayAdapter<Insegnamento> {

		private ArrayList<Insegnamento> listOriginal;
		private ArrayList<Insegnamento> listToShow;
		private MyFilter filter;

		public AdapterCorsi(Context context, int textViewResourceId,
				ArrayList<Insegnamento> objects) {
			super(context, textViewResourceId, objects);
			listOriginal = new ArrayList<Insegnamento>(objects);
			listToShow = new ArrayList<Insegnamento>(objects);
		}

		@Override
		public View getView(int position, final View convertView, ViewGroup parent) {
			View view = convertView;

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_cell_exam, null);
		}

			// Goes through the adapter's getItem, so position indexes the filtered listToShow and
			// not the full list.
			final Insegnamento item = listAdapter.getItem(position);

		TextView textViewName = (TextView) view.findViewById(R.id.textView_name);
			textViewName.setText(item.getName());

			TextView textViewCourse = (TextView) view.findViewById(R.id.textView_course);

            textViewCourse.setText("");
		TextView textViewProf = (TextView) view.findViewById(R.id.textView_prof);

            textViewProf.setText("");


		final CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox_course);


			checkbox.setChecked(item.isShown());
			// A new listener is set on every bind, replacing the one left by a recycled row, so
			// clicks always refer to the item currently in that row.
			checkbox.setOnClickListener(new View.OnClickListener(){
		@Override
        public void onClick(View v) {
			item.getName();
		boolean active = checkbox.isChecked();
			//il nome del corso non esiste, lo aggiungo ai corso scelti
		if (active && !checkedSubj.contains(item)) {
            checkedSubj.add(item);
			}
        else { //l oggetto era stato scelto e dopo un altro click lo posso togliere dalla scelta dei corsi
			checkedSubj.remove(item);
        }
		// Example: with one course chosen, unticking it empties the list, so the save button is
		// dimmed to half opacity and made unclickable. Ticking any course restores it.
		if (checkedSubj.isEmpty())
        {
            ButtonSalva.setClickable(false);
            ButtonSalva.setAlpha((float) 0.5);
        }
        //se la lista non è vuota abilito il button
        else
            {
            ButtonSalva.setClickable(true);
            ButtonSalva.setAlpha((float) 1.0);
        }

        // Storing the state on the item itself keeps ticks across scrolling and filtering, because
        // both getView and the filtered lists reuse the same objects.
        item.setShow(active);
		}
		});



			return view;
		}

		@Override
		public int getCount() {
			return listToShow.size();
		}

		@Override
		public Insegnamento getItem(int position) {
			return listToShow.get(position);
		}

		@Override
		public Filter getFilter() {
			// Created lazily and then reused, so the Filter's queued requests all go through one
			// instance.
			if (filter == null) {
				filter = new MyFilter();
			}
			return filter;
		}

		private class MyFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// Null or empty text restores a copy of the full list.
				if (constraint == null || constraint.length() == 0) {
					ArrayList<Insegnamento> list = new ArrayList<Insegnamento>(
							listOriginal);
					results.values = list;
					results.count = list.size();
				} else {
					// The text is lowercased with the device locale before being matched against
					// each course by contieneStringa.
					String filterString = constraint.toString().toLowerCase(
							getResources().getConfiguration().locale);
					List<Insegnamento> elements = new ArrayList<Insegnamento>(listOriginal);
					List<Insegnamento> filteredList = new ArrayList<Insegnamento>();
					for (Insegnamento element : elements) {
						if (element.contieneStringa(filterString)) {
							filteredList.add(element);
						}
					}
					results.values = filteredList;
					results.count = filteredList.size();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Called on the main thread with the worker's result. It swaps the shown list. An
				// empty result invalidates the list view, while any match notifies a data change.
				listToShow = (ArrayList<Insegnamento>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

		};

	}
}
