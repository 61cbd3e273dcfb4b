/*
 * Inflates a one-button screen, retitles the host's action bar and starts ActivityGestioneProfili
 * when the button is tapped. The host must be ActivityHome, or the cast throws.
 */
package com.beltatro.university.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.beltatro.university.R;

/**
 * Schermata mostrata finche' non c'e' un profilo orario salvato: porta a ActivityGestioneProfili
 * per crearne uno.
 */
public class FragmentImpostazioni extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_impostazioni, container, false);
        ((ActivityHome) getActivity()).getSupportActionBar().setTitle(R.string.configurazione_profili);
        view.findViewById(R.id.button_crea_profilo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openProfilo();
            }
        });
        return view;
    }

    /**
     * Started without a request code, so nothing here reacts when the profile screen returns.
     */
    public void openProfilo() {
        Intent intent = new Intent(getActivity(), ActivityGestioneProfili.class);
        startActivity(intent);
    }
}
