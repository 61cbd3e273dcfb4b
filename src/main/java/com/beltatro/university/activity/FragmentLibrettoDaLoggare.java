/*
 * onCreate retitles ActivityHome's action bar with titolo. onCreateView shows messaggio and wires
 * the button to onClickLogin. Subclasses override apriDopoLogin to choose which section reopens
 * after login.
 */
package com.beltatro.university.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.beltatro.university.Common;
import com.beltatro.university.R;

/**
 * "Devi essere loggato" al posto del libretto, come FragmentDaLoggare: il pulsante apre
 * ActivityLoginAll (Studente, 101) e chiede ad ActivityHome di riaprire il libretto dopo il login.
 */
public class FragmentLibrettoDaLoggare extends Fragment {

    /**
     * Defaults for the libretto. A subclass constructor body runs after these initializers and
     * replaces them, before onCreate and onCreateView read the values.
     */
    protected int titolo = R.string.libretto;
    protected int messaggio = R.string.da_loggare_libretto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ActivityHome) getActivity()).getSupportActionBar().setTitle(titolo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_libretto_da_loggare, container, false);
        ((TextView) view.findViewById(R.id.textView)).setText(messaggio);
        view.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickLogin();
            }
        });
        return view;
    }

    public void onClickLogin() {
        Intent intent = new Intent(getActivity(), ActivityLoginAll.class);
        intent.putExtra("Modalita", "Studente");
        // The host activity starts ActivityLoginAll, so the result with request code 101 goes to
        // ActivityHome, not to this fragment.
        getActivity().startActivityForResult(intent, 101);
        // The flag is raised as soon as the login screen opens, before the login outcome is known.
        apriDopoLogin();
    }

    protected void apriDopoLogin() {
        Common.openLibretto = true;
    }
}
