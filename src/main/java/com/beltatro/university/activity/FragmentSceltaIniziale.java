package com.beltatro.university.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.beltatro.university.R;

/**
 * Prima pagina per chi visita l'app.
 * Permette all'utente l'accesso iniziale consentendo di scegliere le modalità
 * di utilizzo della app.
 * Le modalità possibili sono Ospite (nessun accesso autenticato), Studente (esse3)
 * e Docente.
 *
 * Fragment senza componenti variabili
 */
public class FragmentSceltaIniziale extends Fragment{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_scelta_iniziale, container, false);

        Button prof = (Button) rootView.findViewById(R.id.button1);

        // When the app is built in guest-only mode the teacher login button is hidden; its
        // listener is still set but cannot be reached.
        if (getResources().getBoolean(R.bool.ospite_only)==true)
        {
            prof.setVisibility(View.GONE);
        }
        prof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityLoginAll) getActivity()).changeFragment("Docente");
            }
        });

        Button stud = (Button) rootView.findViewById(R.id.button2);
        // Si nasconde il pulsante Esse3 se non abilitato

        if(getResources().getString(R.string.esse3_url).equals("")){
            stud.setVisibility(View.GONE);
        }

        stud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityLoginAll) getActivity()).changeFragment("Studente");
            }
        });


        Button guest = (Button) rootView.findViewById(R.id.button3);


        // Guest access is always offered; returnOspite goes to ActivityLoginAll, so this fragment
        // must be hosted by that activity or the cast throws.
        guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityLoginAll) getActivity()).returnOspite();
            }
        });
        return rootView;
    }
}
