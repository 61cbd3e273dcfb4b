/*
 * Shows a placeholder screen asking the user to log in, with the title, message and post-login
 * flag chosen by the code in tipo. The host activity must be an ActivityHome, because onCreate
 * casts it to reach the action bar. The button starts ActivityLoginAll through the activity and
 * then raises one Common flag that records which tipo asked for the login.
 */
package com.beltatro.university.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.beltatro.university.Common;
import com.beltatro.university.R;

public class FragmentDaLoggare extends Fragment {

    /**
     * Public and read only from onCreate, onCreateView and the click handler, so a caller must set
     * it before the fragment is attached. It defaults to "EL", which is what FragmentEasyLesson
     * gets when it creates this fragment without setting it.
     */
    public String tipo="EL";


    /**
     * Only sets the action bar title. An unknown tipo leaves the title the activity already had.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            tipo = savedInstanceState.getString("tipo", tipo);
        }
        ActivityHome activityHome = (ActivityHome) getActivity();
        ActionBar ab= activityHome.getSupportActionBar();

        if(tipo.equals("EL")) {
            ab.setTitle("Prenota il tuo posto");
        }else if(tipo.equals("ES")) {
            ab.setTitle(R.string.dove_studiare);
        }else if(tipo.equals("ELP")) {
            ab.setTitle(R.string.conferma_presenza_assenza);
        }else if(tipo.equals("SB")) {
            ab.setTitle("Badge");
            // For "SB" the "Badge" title is replaced when the show_badge resource is false.
            if(!getResources().getBoolean(R.bool.show_badge)){
                ab.setTitle("Entrata in ateneo");
            }
        }

        setHasOptionsMenu(true);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_libretto_da_loggare, container, false);

        TextView textView = (TextView) view.findViewById(R.id.textView);


        if(tipo.equals("EL")){

            textView.setText(getResources().getString(R.string.deviessereloggato_el));
        }
        else if(tipo.equals("ES")){

            textView.setText("Devi essere loggato per accedere alla pagina");
        }

        else if(tipo.equals("ELP")){

            textView.setText(getResources().getString(R.string.deviessereloggato_elp));
        }
        else if(tipo.equals("SB")){

            // "SB" reuses the "ELP" message, and any tipo not listed gets an empty message.
            textView.setText(getResources().getString(R.string.deviessereloggato_elp));
        }
        else{
            textView.setText("");
        }

        Button btn_login = (Button) view.findViewById(R.id.btn_login);

        btn_login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickLoginLibretto();
            }
        });

        return view;
    }

    /**
     * startActivityForResult is called on the activity, so request code 101 goes to the activity's
     * onActivityResult and not to this fragment's. The flag is set right after the launch call
     * returns, before the login screen can report a result.
     */
    public void onClickLoginLibretto()
    {
        Intent intent = new Intent(getActivity(), ActivityLoginAll.class);
        intent.putExtra("Modalita", "Studente");
        getActivity().startActivityForResult(intent, 101);
        if(tipo.equals("EL")){
            Common.openLesson=true;
        }
        else if(tipo.equals("ES")) {
            Common.openAulaStudio=true;
        }
        else if (tipo.equals("ELP")) {
            Common.openLessonPresenze=true;
        }
        else if(tipo.equals("SB")) {
            Common.openShowBadge=true;
        }
        else{
            // Any tipo other than the four codes falls through to openWebview.
            Common.openWebview=true;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tipo", tipo);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    public void onStop() {
        super.onStop();

    }

}
