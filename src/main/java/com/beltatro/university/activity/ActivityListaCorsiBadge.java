/*
 * A bare Activity whose onCreate only calls the superclass and sets no content view. The lesson
 * lists, layouts, course and adapter fields declared below are not used in this code.
 */
package com.beltatro.university.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.beltatro.university.model.Insegnamento;

import java.util.ArrayList;

public class ActivityListaCorsiBadge extends Activity {

    ArrayList<String> Timbrato = new ArrayList<String>();
    ArrayList<String> Svolta = new ArrayList<String>();

    ListView tab_lezioni;
    
    LinearLayout planner_layout;
    LinearLayout map_layout;
    LinearLayout swipe;

    Insegnamento ins;
    ArrayAdapter<String> lezioneArrayAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
    }
}
