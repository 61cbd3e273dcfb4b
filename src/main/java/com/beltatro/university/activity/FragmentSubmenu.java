/*
 * Builds the submenu screen inside ActivityHome: it inflates the layout, sets the action bar title
 * and wires three buttons, each of which swaps the home screen's content through
 * ActivityHome.replaceFragment. The letters button is hidden by a string resource and the agenda
 * button by the login state in Common.userId, while the student-login button is never hidden.
 */
package com.beltatro.university.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.beltatro.university.Common;
import com.beltatro.university.R;

/**
 * Sottomenu del drawer (R.bool.submenu): la ricerca docenti per lettera, la rilevazione presenze (ActivityStudentLogin) e, per chi e' entrato come
 * docente, la sua agenda.
 */
public class FragmentSubmenu extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_submenu, container, false);
        // The cast requires the host to be ActivityHome; any other host throws ClassCastException
        // here.
        final ActivityHome home = (ActivityHome) getActivity();
        home.getSupportActionBar().setTitle(R.string.submenu_titolo);

        View lettere = view.findViewById(R.id.button_lettere_rubrica);
        // An empty Rubrica_url_lettere resource hides the button; its listener is still attached,
        // but a GONE view receives no clicks.
        if (getResources().getString(R.string.Rubrica_url_lettere).equals(""))
            lettere.setVisibility(View.GONE);
        lettere.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                home.replaceFragment(new ActivityLettereRubrica());
            }
        });

        View agenda = view.findViewById(R.id.button_agenda_docente);
        // The agenda button shows only when Common.userId holds a non-empty value; both null and
        // "" hide it.
        if (Common.userId == null || Common.userId.equals(""))
            agenda.setVisibility(View.GONE);
        agenda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                home.replaceFragment(new FragmentAgendaDocente());
            }
        });

        view.findViewById(R.id.button_student_login).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                home.replaceFragment(new ActivityStudentLogin());
            }
        });
        return view;
    }
}
