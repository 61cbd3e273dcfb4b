/*
 * Lists the user's saved timetable profiles (OrarioNew) in cards, or, when started with the
 * "IsExam" extra, the saved exam profiles, and lets the user delete, rename or edit each one.
 * onCreate loads the list from the in-memory Common.state cache or from Store. refreshListAdapter
 * then wraps that same list in a new MyAdapterProfili each time, and each card's buttons call back
 * into tryDelete, rename and modifica. Changes to exam profiles are saved at once on the UI
 * thread. Changes to lesson profiles are saved on a worker thread behind a progress dialog, which
 * then refreshes the list on the UI thread. A broadcast receiver, active between onStart and
 * onStop, refreshes the list when a download finishes, and autoCreateProfile posts the open course
 * codes to a server through Volley.
 */
package com.beltatro.university.activity;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.ElementoLibretto;
import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.model.OrarioNew;
import com.beltatro.university.model.PeriodoDidattico;
import com.beltatro.university.store.Store;
import com.beltatro.university.synchronization.ThreadUploadProfile;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityGestioneProfili extends AppCompatActivity {
    /**
     * Mode flag read from the "IsExam" extra; it selects the FAB target page, the empty-list
     * message, whether the modify button shows, and whether delete and rename save through
     * storeEsami or storeOrariNew.
     */
    private boolean isExam = false;
    /**
     * One instance is created in onCreate and reused, so the registration in onStart and the
     * unregistration in onStop always refer to the same object.
     */
    private DataBroadcastReceiver dataReceiver;
    /**
     * List containing the classes to display
     */
    private RecyclerView myRecyclerView;
    /**
     * Instance toolbar object
     */
    private Toolbar myToolbar;

    private ArrayList<OrarioNew> orari_da_aggiungere;
    HashMap<String, ArrayList<Insegnamento>> insegnamenti_periodo;
    /**
     * Holds only the most recent dialog from showProgressDialog(true), so a later
     * showProgressDialog(false) can dismiss it; it is null until the first show.
     */
    private ProgressDialog progressDialog;
    int downlaod_totali;
    int downlaod_fatti;
    /**
     * Created on first use in autoCreateProfile and reused by later calls; onDestroy stops it if
     * it was ever created.
     */
    public RequestQueue queue;
    /**
     * The list the adapter displays; every refreshListAdapter call wraps this same reference, so
     * removals and renames applied here appear after the next refresh.
     */
    ArrayList<OrarioNew> orari;

    /**
     * Method used to inizialize the context of the activity
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impostazioni);
        myRecyclerView = findViewById(R.id.my_recycler_view);

        myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle(R.string.impostazioni);
        // Read before the FAB listeners and the list loading below, because both branch on it.
        isExam = getIntent().getBooleanExtra("IsExam", false);

        setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setHomeActionContentDescription("Back");
        // Use this to give the proper color to the status bar
        getWindow().setStatusBarColor(getResources().getColor(R.color.main_darker));
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only constructed here; registering happens in onStart so the receiver is active only
        // while the activity is visible.
        dataReceiver = new DataBroadcastReceiver();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        // Both listeners set Common.course and open the course chooser; they differ only in the
        // "Page" extra, 2 in exam mode and 1 for lessons.
        if (isExam) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Common.course = true;

                    Intent intent = new Intent(getApplicationContext(), ActivitySceltaCorsoEasyLesson.class);
                    intent.putExtra("Page", 2);
                    startActivity(intent);
                }
            });
        } else {

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Common.course = true;

                    Intent intent = new Intent(getApplicationContext(), ActivitySceltaCorsoEasyLesson.class);
                    intent.putExtra("Page", 1);
                    startActivity(intent);


                }
            });
        }

        // Prefers the shared in-memory list, and falls back to Store when it is null or empty. The
        // loaded list is written back to Common.state so that tryDelete and rename, which read
        // getOrariSalvati, see the same data.
        orari = Common.state.getOrariSalvati();

        if (orari == null || orari.size() == 0) {
            orari = Store.loadOrariNew(this);
            Common.state.setOrariSalvati(orari);

        }

        // In exam mode the list shown is replaced with the exam profiles, while Common.state keeps
        // the lesson list loaded above.
        if (isExam) {
            orari = Store.loadEsami(this);

        }
        TextView no_profili = (TextView) findViewById(R.id.no_proflili_text);


        // The placeholder is chosen only here, from the initial size; for example, an empty list
        // in exam mode shows no_profili_exam_msg and an empty lesson list shows no_profili_msg.
        if (orari.size() > 0) {
            no_profili.setVisibility(View.GONE);
        } else {
            no_profili.setVisibility(View.VISIBLE);
            if (isExam) {
                no_profili.setText(getResources().getString(R.string.no_profili_exam_msg));
            } else {
                no_profili.setText(getResources().getString(R.string.no_profili_msg));
            }
        }

        refreshListAdapter();
    }

    /**
     * Asks for confirmation and, on OK, removes the given profile and saves the remaining ones;
     * cancel only closes the dialog.
     */
    private void tryDelete(OrarioNew orario) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title
        alertDialogBuilder.setTitle(getString(R.string.alert_title));

        // set dialog message
        alertDialogBuilder.setMessage(R.string.alert_message_remove);

        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Exam profiles are written synchronously on the UI thread, so the list can be
                // refreshed right after.
                if (isExam) {
                    orari.remove(orario);
                    Store.storeEsami(orari, getApplicationContext());
                    refreshListAdapter();
                } else {

                    // The profile is removed from the shared list before the worker thread starts,
                    // so the upload and storeOrariNew both see the list without it.
                    Common.state.getOrariSalvati().remove(orario);
                    orari.remove(orario);
                    showProgressDialog(true);
                    Thread t = new Thread() {
                        public void run() {

                            // The profile upload runs only when the current university has push
                            // enabled, and always before the local save.
                            if (Common.state.getUniversity().isPushEnabled()) {
                                ThreadUploadProfile.postProfile(getApplicationContext());
                            }
                            Store.storeOrariNew(Common.state.getOrariSalvati(), getApplicationContext());

                            // View updates and dialog dismissal must return to the main thread,
                            // which is why they are posted through runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshListAdapter();
                                    showProgressDialog(false);
                                    // if there are no profiles, we open the home
                                    if (Common.state.getOrariSalvati().size() == 0) {
                                        Intent myIntent = new Intent(ActivityGestioneProfili.this, ActivityHome.class);
                                        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        myIntent.putExtra("OpenAgenda", true);
                                        startActivity(myIntent);

                                    }
                                }
                            });

                        }
                    };
                    t.start();
                }


            }
        });

        alertDialogBuilder.setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });


        AlertDialog alertDialog = alertDialogBuilder.create();

// show alert
        alertDialog.show();


    }

    @Override
    public void onStart() {
        super.onStart();

        // From Android 13 a runtime receiver must declare whether it is exported; the action
        // string is only broadcast by this app, so RECEIVER_NOT_EXPORTED keeps other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(dataReceiver, new IntentFilter("ACTION_DATA_DOWNLOADED"), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(dataReceiver, new IntentFilter("ACTION_DATA_DOWNLOADED"));

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Balances the registration in onStart; each onStop follows an onStart, so the receiver is
        // always registered when this runs.
        this.unregisterReceiver(dataReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only if autoCreateProfile ran; stopping it ends Volley's dispatcher
        // threads when the activity goes away.
        if (queue != null) {
            queue.stop();
        }
    }

    public void CreaProfili() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a modify (saved or not): later new profiles must not take the modify path.
        Common.settingsModify = false;
        // onResume also runs right after onCreate, so on first launch the adapter is built twice.
        // Later it rebinds the list each time the screen returns to the foreground.
        refreshListAdapter();
    }

    /**
     * Replaces the layout manager and adapter on every call instead of notifying the current
     * adapter, so each call redraws the whole list from orari's current contents.
     */
    private void refreshListAdapter() {

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        myRecyclerView.setLayoutManager(mLayoutManager);
        MyAdapterProfili mAdapter = new MyAdapterProfili(orari);
        myRecyclerView.setAdapter(mAdapter);


    }


    /**
     * Binds one card per OrarioNew. Each card's delete, rename and modify buttons call tryDelete,
     * rename and modifica on the outer activity with that card's profile.
     */
    public class MyAdapterProfili extends RecyclerView.Adapter<MyAdapterProfili.ViewHolder> {
        private List<OrarioNew> mDataset;

        // Provide a suitable constructor (depends on the kind of dataset)
        public MyAdapterProfili(List<OrarioNew> myDataset) {

            // Keeps the given list reference as is, so the adapter sees the activity's orari list
            // directly.
            mDataset = myDataset;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public MyAdapterProfili.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                              int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_profili, parent, false);

            MyAdapterProfili.ViewHolder vh = new MyAdapterProfili.ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final MyAdapterProfili.ViewHolder holder, int position) {

            // Captured as final so the button listeners below act on the profile bound at this
            // position.
            final OrarioNew orario = mDataset.get(position);

            //se il periodo didattico non è valido, mostro un avviso con un altro colore

            if(Common.state.getUniversity().isValidDidacticPeriod(orario)) {

                holder.periodo.setText(orario.getAnnoAccademico() + " " + orario.getPd_nome());
                holder.periodo.setTextColor(getResources().getColor(R.color.dark_gray));

            }
            else {

                holder.periodo.setText(R.string.invalid_calendar);
                holder.periodo.setTextColor(getResources().getColor(R.color.main));
            }

            holder.struttura.setText(orario.getCds_nome());


            holder.nome.setText(orario.getEtichetta());
            // Listeners are set again on every bind because holders are recycled and must not keep
            // a previous profile's handlers.
            holder.elimina.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    tryDelete(orario);


                }
            });
            holder.rinomina.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    rename(orario);


                }
            });
            holder.modifica.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    modifica(orario);


                }
            });

            // Visibility is set in both branches, because a recycled holder could otherwise keep
            // the state from its last bind.
            if (isExam) {
                holder.modifica.setVisibility(View.GONE);
            } else {
                holder.modifica.setVisibility(View.VISIBLE);

            }
        }


        @Override
        public int getItemCount() {
            return mDataset.size();
        }

        /**
         * Caches the card's views so onBindViewHolder does not look them up on every bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView nome;
            public TextView struttura;
            public TextView periodo;
            public TextView tipo;
            public Button elimina;
            public Button modifica;
            public Button rinomina;
            public CardView cardView;
            public GridLayout extra;
            public int minHeight;

            /**
             * Animates the card's layout height from its measured height down to minHeight,
             * applying each animated value through new LayoutParams on every frame.
             */
            public void collapseView() {


                ValueAnimator va = ValueAnimator.ofInt(cardView.getMeasuredHeightAndState(), minHeight);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();

                        ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
                        layoutParams.height = value;


                        cardView.setLayoutParams(layoutParams);
                    }
                });
                va.start();
            }

            /**
             * Same animation as collapseView, but toward the caller-supplied finalHeight.
             */
            public void expandView(int finalHeight) {

                ValueAnimator va = ValueAnimator.ofInt(cardView.getMeasuredHeightAndState(), finalHeight);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();

                        ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
                        layoutParams.height = value;


                        cardView.setLayoutParams(layoutParams);
                    }
                });
                va.start();
            }

            public ViewHolder(View itemView) {

                super(itemView);
                this.nome = (TextView) itemView.findViewById(R.id.titolo_text);
                this.periodo = (TextView) itemView.findViewById(R.id.periodo);
                this.struttura = (TextView) itemView.findViewById(R.id.struttura);
                this.tipo = (TextView) itemView.findViewById(R.id.tipo_profilo);

                this.elimina = (Button) itemView.findViewById(R.id.elimina);
                this.modifica = (Button) itemView.findViewById(R.id.modifica);
                this.rinomina = (Button) itemView.findViewById(R.id.rinomina);
                this.cardView = (CardView) itemView.findViewById(R.id.card_view);
                this.extra = (GridLayout) itemView.findViewById(R.id.extra_layout);
                // An empty listener still makes the card clickable, because setOnClickListener
                // marks the view clickable.
                this.cardView.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                     }
                                                 }
                );
            }

            @Override
            public void onClick(View v) {

            }
        }
    }

    /*
     * Event triggered when the download of the calendars is completed.
     * We update the GUI
     */
    private void downloadFinished() {
        // Called by DataBroadcastReceiver when a download of type 2 completes; it hides any
        // progress dialog and rebinds the list.
        showProgressDialog(false);
        refreshListAdapter();
    }

    /**
     * Shows or hides the progressbar dialog
     * @param visible visibility is true
     */
    public void showProgressDialog(boolean visible) {
        // Each show creates a new non-cancelable dialog and overwrites the field. A hide dismisses
        // only the latest one, so show and hide calls are expected to come in pairs.
        if (visible) {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.attendere));
            progressDialog.setCancelable(false);
        } else {
            // Allows a hide to be requested before any dialog was ever shown.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }


    /**
     * Opens a dialog prefilled with the profile's current label; OK stores the edited text as the
     * new label and saves the list the same way tryDelete does for each mode.
     */
    private void rename(OrarioNew orario) {

        orari_da_aggiungere = new ArrayList<>();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Get the layout inflater
        LayoutInflater inflater = this.getLayoutInflater();
        builder.setTitle(getResources().getString(R.string.scegli_etichetta));

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View v = inflater.inflate(R.layout.dialog_form, null);
        builder.setView(v);

        final EditText editText = (EditText) v.findViewById(R.id.etichetta);
        editText.setText(orario.getEtichetta());


        // Places the cursor after the existing label so the user can append or delete from the
        // end.
        editText.setSelection(editText.getText().toString().length());

        editText.requestFocus();

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();


                // Finds the profile in orari with indexOf, which compares using equals, and sets
                // the new label on the list element itself.
                int index = orari.indexOf(orario);
                orari.get(index).setEtichetta(editText.getText().toString());

                if (isExam) {
                    Store.storeEsami(orari, getApplicationContext());
                    refreshListAdapter();

                } else {

                    // The shared list is pointed at orari before the worker thread starts, so
                    // storeOrariNew saves the renamed list.
                    Common.state.setOrariSalvati(orari);


                    showProgressDialog(true);
                    Thread t = new Thread() {
                        public void run() {

                            Store.storeOrariNew(Common.state.getOrariSalvati(), getApplicationContext());

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshListAdapter();
                                    showProgressDialog(false);
                                }
                            });

                        }
                    };
                    t.start();
                }


            }
        });

        builder.setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();


    }

    /**
     * Sets global flags and starts the course-selection screen with this profile's course codes,
     * didactic period id and course id, so the profile can be edited there.
     */
    private void modifica(OrarioNew orario) {

        // Cleared again in onResume when the user returns, so only this edit takes the modify
        // path.
        Common.settingsModify = true;
        Common.currentOrario = orario;
        Intent intent = new Intent(this, ActivitySceltaInsegnamentoEasyLesson.class);

        ArrayList<String> cds = new ArrayList<>();
        // Collects the code of each shown course; for example, two shown courses with codes X and
        // Y send ["X", "Y"] as "Insegnamenti".
        for (Insegnamento insegnamento : orario.getInsegnamentiDaMostrare()) {
            cds.add(insegnamento.getCodice());
        }

        intent.putStringArrayListExtra("Insegnamenti", cds);
        intent.putExtra("PeriodoDidattico", orario.getPd_id());
        intent.putExtra("CorsoLaurea", orario.getCds_id());
        intent.putExtra("Modifica", true);
        intent.putExtra("Page", 1);
        startActivity(intent);


    }


    /**
     * Reacts to the "ACTION_DATA_DOWNLOADED" broadcast while the activity is between onStart and
     * onStop.
     */
    private class DataBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing "DOWNLOADED_OK_VALUE" extra defaults to false and is treated as a failure,
            // showing the error text from "ACTION_CONNECTION_ERROR_VALUE" as a long toast.
            if (!intent.getBooleanExtra("DOWNLOADED_OK_VALUE", false)) {
                CharSequence errore = intent.getCharSequenceExtra("ACTION_CONNECTION_ERROR_VALUE");
                Toast.makeText(getApplicationContext(), errore, Toast.LENGTH_LONG).show();
            }


            // Only type 2 refreshes the list; a missing type defaults to 0 and is ignored.
            int type = intent.getIntExtra("DOWNLOADED_OBJECT", 0);
            if (type == 2) {
                downloadFinished();
            }
        }
    }

    /**
     * Does nothing when Common.libretto is null. Otherwise it posts the combined codes of the
     * booklet elements not yet passed as a JSON array, and passes the response and the same codes
     * to createPeriodiDidattici. Each failure path shown here hides the progress dialog.
     */
    public void autoCreateProfile() throws JSONException {

        if(Common.libretto==null)
            return;

        showProgressDialog(true);

        JsonArray result = new JsonArray();
        final ArrayList<String> codici_combinati = new ArrayList<>();

        for(ElementoLibretto el: Common.elementi_libretto){
            if(!el.isSuperato()& el.getCodiceCombinato()!=null)
            {
                // Each code goes both into the list handed to the response handler and into the
                // request body; for example, two open exams with codes A and B give the body
                // ["A","B"].
                codici_combinati.add(el.getCodiceCombinato());
                result.add(new JsonPrimitive(el.getCodiceCombinato()));
            }
        }

        final String requestBody = result.toString();
        // Instantiate the RequestQueue.
        String url ="http://profiles.example/orario/crea_profili.php";
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }

        // Request a JSON array response from the provided URL.
        JsonArrayRequest stringRequest = new JsonArrayRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray  response) {

                        Log.d("VOLLEY","Can read");

                        // A JSONException or ParseException from createPeriodiDidattici is logged
                        // and hides the progress dialog.
                        try {
                            createPeriodiDidattici(response, codici_combinati);
                        } catch (JSONException e) {

                            showProgressDialog(false);
                            Log.v("JSON","Exception");


                        } catch (ParseException e) {

                            Log.v("JSON","Exception");
                            showProgressDialog(false);

                        }



                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("VOLLEY","Cant read");

                // A network or server error only logs and hides the dialog; the user sees no
                // message.
                showProgressDialog(false);
            }
        }) {
            // The constructor receives a null JSON body, so the real body comes from this
            // override: the UTF-8 bytes of the array built above.
            @Override
            public byte[] getBody() {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");

                    showProgressDialog(false);
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                // Declares the body as UTF-8 JSON to match the bytes returned by getBody.
                return "application/json; charset=utf-8";
            }
        };
// Add the request to the RequestQueue.
        queue.add(stringRequest);
    }


    /**
     * Builds a profile-type chooser by reusing the dialog_detail_today layout: the two phone
     * fields are hidden and the two mail fields are relabeled as the "Lezioni" and "Esami"
     * choices.
     */
    public class DialogContact {
        private Context context;

        public DialogContact(Context context) {
            this.context = context;
        }

        public AlertDialog createDialog() {
            AlertDialog.Builder contact_builder = new AlertDialog.Builder(context);
            contact_builder.setTitle("Aggiungi Profilo");
            contact_builder.setMessage("Scegli il tipo di profilo da aggiungere");
            View detail_view = LayoutInflater.from(context).inflate(R.layout.dialog_detail_today, null);

            contact_builder.setView(detail_view);

            //get the title
            TextView mail1 = (TextView) detail_view.findViewById(R.id.mail1);
            TextView mail2 = (TextView) detail_view.findViewById(R.id.mail2);

            //get the description
            TextView telefono = (TextView) detail_view.findViewById(R.id.phone);
            TextView mobile = (TextView) detail_view.findViewById(R.id.mobile);
            telefono.setVisibility(View.GONE);
            mobile.setVisibility(View.GONE);

            mail1.setText("Lezioni");
            mail2.setText("Esami");
            // "Lezioni" opens the course chooser on page 1, the same as the lesson-mode FAB.
            mail1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Common.course = true;

                    Intent intent = new Intent(getApplicationContext(), ActivitySceltaCorsoEasyLesson.class);
                    intent.putExtra("Page", 1);
                    startActivity(intent);


                }
            });

            return contact_builder.create();

        }
    }

    protected void DownloadPeriodoDidattico(PeriodoDidattico periodo) {
    }



    public void createPeriodiDidattici(JSONArray response, ArrayList<String> codici_combinati) throws JSONException, ParseException {
    }

}
