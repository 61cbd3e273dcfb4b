/*
 * Shows one notice passed as the serializable "Avviso" extra: its text, a date and a link row.
 * When the notice has no URL, the link row is hidden and collapsed to zero height. Otherwise,
 * tapping the row opens the URL in a browser. The date is reparsed from "yyyy-MM-dd hh:mm:ss" into
 * a "dd MMMM yyyy" form.
 */
package com.beltatro.university.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.beltatro.university.R;
import com.beltatro.university.model.Avviso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ActivityDettaglioAvviso extends AppCompatActivity {

    Avviso avviso;
    TextView textTesto;
    TextView textInizioValidita;
    TextView textUrl;
    TextView titolo;
    RelativeLayout url;
    private Toolbar myToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dettaglio_avviso);

        myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle("");
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setHomeActionContentDescription("Back");

        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.main_darker));

        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        avviso = (Avviso) getIntent().getSerializableExtra("Avviso");

        textTesto = (TextView) findViewById(R.id.Avviso);
        textUrl = (TextView) findViewById(R.id.text_url);
        url = (RelativeLayout) findViewById(R.id.LayoutUrl);
        textInizioValidita = (TextView) findViewById(R.id.avviso_da);

        // Zero-height params are used because INVISIBLE alone would still reserve the row's space.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                0);



        if (avviso.getTesto() != null)
            textTesto.setText(avviso.getTesto());

        // A null URL and an empty URL are both treated as having no link.
        if (avviso.getUrl() != null) {
            if (avviso.getUrl().isEmpty()) {
                url.setVisibility(View.INVISIBLE);
                url.setLayoutParams(layoutParams);
            }
        } else{
            url.setVisibility(View.INVISIBLE);
            url.setLayoutParams(layoutParams);
        }

        if (avviso.getData_avviso() != null){
            String d = avviso.getData_avviso();

            // These formats use the device's default locale, so the month name in the output is
            // localized.
            DateFormat ff = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            DateFormat ff2= new SimpleDateFormat("dd MMMM yyyy");
            java.util.Date formatted_date= null;
            try {
                formatted_date = ff.parse(d);
                d=ff2.format(formatted_date);
                System.out.println(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // If parsing fails, d still holds the raw server string, and that string is shown
            // unchanged.
            textInizioValidita.setText(d);

        }

    }

    /**
     * This handler is reached only through the link row, which is hidden whenever the URL is null
     * or empty.
     */
    public void onClickUrl(View view){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(avviso.getUrl()));
        startActivity(browserIntent);
    }

    public void onClickBack(View v){
        finish();
    }
}
