/*
 * Guards the student attendance login behind up to two notice dialogs, then sends the user either
 * to the registration fragment or to a login activity. When the view is created, it reads the
 * preferences file named after the package and saves a lasting random ID there. Unless the
 * SaltaPopup flag is set, it shows a first notice with a "remember" checkbox, provided the
 * university's badge message is non-empty. That notice's OK button leads to openSecondMessage, and
 * its cancel button swaps in the settings fragment and opens the host's drawer. In the second
 * notice, OK calls doLogin when no Matricola is stored, otherwise openLogged. doLogin starts
 * ActivityLoginAll with request 111, and onActivityResult treats result code 10 as a successful
 * login.
 */
package com.beltatro.university.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.beltatro.university.Common;
import com.beltatro.university.R;

import java.util.UUID;

public class ActivityStudentLogin extends Fragment {

    private ImageButton button_help;
    private Button button_login;
    private TextView label_login;
    /**
     * Holds the install ID read or created in onCreateView; it is written back each time, so the
     * first generated value is kept.
     */
    private String id_unico;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.student_login, container, false);

        super.onCreate(savedInstanceState);

        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        String matricola = settings.getString("UltimaMatricola", "");
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // A new UUID is built on every call but only used when no ID is stored yet; because it is
        // saved right away, later openings read back the same ID.
        id_unico = preferences.getString("ID_unico", UUID.randomUUID().toString());
        editor.putString("ID_unico", id_unico);
        editor.apply();

        // With SaltaPopup set, the first notice is skipped and only the second is shown; with it
        // unset and an empty badge message, no dialog appears at all.
        if(!settings.getBoolean("SaltaPopup", false)) {
            if (Common.state.getUniversity().getbadge_messaggio()!=null && !Common.state.getUniversity().getbadge_messaggio().equals("")) {
                View checkBoxView = View.inflate(getActivity(), R.layout.checkbox_dialog, null);
                CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    }
                });
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setMessage("Questo livello ti permette di rilevare la tua presenza ai corsi a frequenza obbligatoria.\nIl processo di rilevazione della presenza tramite UniPR Mobile è disponibile solamente per gli studenti dei Corsi di Laurea che hanno già adottato questa soluzione.\nPer ottenere maggiori informazioni sulle modalità di rilevazione clicca sull'icona informativa in alto a destra.");
                // Not cancelable, so back or an outside tap cannot dismiss it; the user must pick
                // OK or Annulla.
                alertDialogBuilder
                        .setCancelable(false)
                        .setView(checkBoxView);

                final String[] items = new String[1];
                items[0] = "Ricorda la scelta";

                alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // The checkbox is read only when OK is pressed. Checking it saves
                        // SaltaPopup, which suppresses this first notice on later openings, but
                        // the second notice still appears.
                        if (checkBox.isChecked()) {
                            SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();

                            editor.putBoolean("SaltaPopup", true);
                            editor.apply();

                        }
                        openSecondMessage();
                    }
                });

                alertDialogBuilder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pops every back stack entry (null name, inclusive) before replacing the
                        // container, so pressing back cannot return to this login screen.
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        FragmentImpostazioni fragment = new FragmentImpostazioni();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        transaction.replace(R.id.fragment_container, fragment).commit();
                        // Requires the host activity to be ActivityHome; see openDrawer.
                        openDrawer();
                    }
                });

                //mostro il dialog
                AlertDialog verify = alertDialogBuilder.create();
                verify.show();
            }
        }else{
            openSecondMessage();
        }

        button_help = (ImageButton) rootView.findViewById(R.id.button_help_icon);
        // The button's starting visibility comes from the layout; it is only switched to visible
        // when a help link exists.
        button_help.setColorFilter(rootView.getResources().getColor(R.color.main));
        if (Common.state.getUniversity().getlink_help()!=null && !Common.state.getUniversity().getlink_help().equals("")) {
            button_help.setVisibility(View.VISIBLE);
        }
        button_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is checked again at click time, so an empty link makes the tap do
                // nothing.
                if (Common.state.getUniversity().getlink_help()!=null && !Common.state.getUniversity().getlink_help().equals("")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Common.state.getUniversity().getlink_help()));
                    startActivity(browserIntent);
                }
            }
        });

        button_login = (Button) rootView.findViewById(R.id.button_login);
        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doLogin();
            }

        });

        return rootView;
    }

    public void openSecondMessage(){
        // Same badge-message test as the first notice; if the message is empty, nothing is shown
        // and no login path is started from here.
        if (Common.state.getUniversity().getbadge_messaggio()!=null && !Common.state.getUniversity().getbadge_messaggio().equals("")) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setMessage("Ricordiamo che la falsa attestazione della propria presenza alle attività formative, attuata con qualunque modalità, anche avvalendosi di terzi, costituisce violazione dei doveri di condotta previsti dal Regolamento Didattico di Ateneo e configura ipotesi di responsabilità disciplinare e penale, in quanto idonea a trarre in inganno circa il rispetto dell'obbligo di frequenza.");
            alertDialogBuilder
                    .setCancelable(false);

            alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    Log.d("AlertDialog", "Positive");
                    final SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
                    // Reads the "Matricola" key, not the "UltimaMatricola" key used in
                    // onCreateView. An empty value leads to doLogin, which can still go to
                    // openLogged when Common.utenteLoggato is set.
                    String matricola_pregressa = settings.getString("Matricola", "");
                    if (matricola_pregressa.equals("")) {
                        doLogin();
                    } else {
                        openLogged();
                    }

                }
            });

            //mostro il dialog
            AlertDialog verify = alertDialogBuilder.create();
            verify.show();
        }
    }

    public void openDrawer() {
        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        ActivityHome act_home = (ActivityHome) getActivity();
        act_home.OpenDrawer();
    }

    public void openLogged() {
        FragmentManager fragmentManager = getFragmentManager();
        // Clears the whole back stack so the registration fragment becomes the only entry; back
        // will not return here.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ActivityNewRegistrazione fragment = new ActivityNewRegistrazione();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.fragment_container, fragment).commit();
    }

    /** A logged-in student goes on to the attendance screen; the others log in first (111). */
    public Bundle doLogin() {
        // Returns null in both branches; callers get no data from the Bundle.
        if (Common.utenteLoggato != null) {
            openLogged();
            return null;
        }
        Intent intent = new Intent(getActivity(), ActivityLoginAll.class);
        // Passes Modalita = "Studente" so the login activity gets the student mode; the result
        // comes back through onActivityResult with request code 111.
        intent.putExtra("Modalita", "Studente");
        startActivityForResult(intent, 111);
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request 111 with result code 10 opens registration; any other result, such as a
        // cancelled login, leaves this fragment on screen.
        if(requestCode==111){
            if(resultCode==10){
                openLogged();
            }
        }

    }


}
