package com.beltatro.university.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltatro.university.R;

/**
 * Modulo anonimo di rilevazione presenza per gli atenei che offrono anche il login: e' il modulo di
 * ActivityFormRegistrazioneOld con in piu' il pulsante di accesso, che dopo il login riapre la
 * rilevazione da loggato.
 */
public class ActivityFormRegistrazione extends ActivityFormRegistrazioneOld {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View btnLogin = view.findViewById(R.id.btn_login);
        btnLogin.setVisibility(View.VISIBLE);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickLoginPresenze();
            }
        });
        return view;
    }
}
