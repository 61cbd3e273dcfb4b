/*
 * Reads the Insegnamento from the intent, titles the toolbar with its name and stores it in the
 * static Common.insegnamento. That assignment has to happen before FragmentEventiInsegnamenti is
 * added to fragment_container.
 */
package com.beltatro.university.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Insegnamento;

/**
 * Shows the lessons of the teaching passed as the "Insegnamento" extra through
 * FragmentEventiInsegnamenti, which reads it from Common.insegnamento. The toolbar is the target of
 * the callers' "profile" shared-element transition.
 */
public class ActivityListaInsegnamentiLezioni extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_fragment);

        Insegnamento insegnamento = (Insegnamento) getIntent().getSerializableExtra("Insegnamento");
        Common.insegnamento = insegnamento;

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle(insegnamento.getName());
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setHomeActionContentDescription("Back");
        getWindow().setStatusBarColor(getResources().getColor(R.color.main_darker));
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing after the transition plays the shared-element animation in reverse,
                // back to the tapped row.
                supportFinishAfterTransition();
            }
        });

        // On recreation the fragment manager restores the fragment by itself, so it is added only
        // on a first start to avoid a duplicate. Common.insegnamento is still refreshed above on
        // every start.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new FragmentEventiInsegnamenti()).commit();
    }
}
