/*
 * Shows a fixed university details layout whose back button is made visible and clickable. Its
 * onClickBack handler simply closes the activity.
 */
package com.beltatro.university.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.beltatro.university.R;

public class ActivityDettagliUniversita extends Activity {


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dettagli_uni);
        Button bb = (Button) findViewById(R.id.buttonback);
        bb.setVisibility(View.VISIBLE);
        bb.setClickable(true);
    }


    public void onClickBack(View clicked) {
        finish();
    }
}
