/*
 * Privacy consent screen: the Avanti button stays hidden until the checkbox is ticked.
 * onClickAvanti records acceptance in Common.state, saves that state through Store and closes the
 * screen.
 */
package com.beltatro.university.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.store.Store;

@SuppressWarnings("ALL")
@Deprecated
public class ActivityPrivacy extends Activity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        final Button buttonAvanti = (Button) findViewById(R.id.button_privacy_avanti);
        // INVISIBLE keeps the button's space in the layout, so ticking the box doesn't shift the
        // screen.
        buttonAvanti.setVisibility(View.INVISIBLE);
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox_privacy);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if (isChecked){
                    buttonAvanti.setVisibility(View.VISIBLE);
                }
                else{
                    buttonAvanti.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onClickAvanti(View view) {
        // The flag is set on the shared state before saving, so the stored status already includes
        // the acceptance.
        Common.state.setPrivacyChecked(true);
        Store.storeStatus(Common.state, this);
        finish();
    }
}
