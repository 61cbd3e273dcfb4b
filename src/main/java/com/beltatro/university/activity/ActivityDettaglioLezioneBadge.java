/*
 * Shows the attendance record for one lesson, passed as the Serializable `"Presenza"` extra. The
 * first paragraph gives the module, weekday, date and time range, the second whether attendance
 * was recorded and when, and the third whether the lesson took place, in green or red. Timestamps
 * arrive as text and are parsed by `stringToDate` before formatting. The toolbar shows the module
 * name and closes the screen from its back icon.
 */
package com.beltatro.university.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.beltatro.university.R;
import com.beltatro.university.model.Lezioni_Presenze;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityDettaglioLezioneBadge extends AppCompatActivity {

    Lezioni_Presenze presenza;
    String nome_corso;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dettaglio_lezione_badge);

        // The extra must be present: its fields are read below without a null check.
        presenza = (Lezioni_Presenze) getIntent().getSerializableExtra("Presenza");

        TextView title = (TextView) findViewById(R.id.dettaglio_lezione);
        SpannableString content = new SpannableString(getResources().getString(R.string.Dettagliolezione));
        // Underlines the whole title text, from 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        title.setText(content);

        final TextView primoParagrafo = (TextView) findViewById(R.id.primo_paragrafo);
        final TextView secondoParagrafo = (TextView) findViewById(R.id.secondo_paragrafo);
        final TextView terzoParagrafo = (TextView) findViewById(R.id.terzo_paragrafo);

        // Both times use the same text pattern; a string that does not parse gives null.
        Date dataInizio = stringToDate(presenza.inizio, "yyyy-MM-dd HH:mm:ss");
        Date dataFine = stringToDate(presenza.fine, "yyyy-MM-dd HH:mm:ss");

        // These formats use the device's default locale, so weekday and month names follow its
        // language.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        SimpleDateFormat sdfG = new SimpleDateFormat("EEEE");
        DateFormat sdfO = new SimpleDateFormat("HH:mm");

        String data = sdfG.format(dataInizio) + " " + sdf.format(dataInizio);
        String orario = getResources().getString(R.string.dalle) + " " + sdfO.format(dataInizio) + " " + getResources().getString(R.string.alle) + " " + sdfO.format(dataFine);

        primoParagrafo.setText(
                presenza.modulo + "\n" +
                getResources().getString(R.string.Lezionedi) + " " + data +"\n" +
                orario
        );

        String text = "";
        if (presenza.isPresente()) {
            // A missing or unparseable timestamp falls back to the message without a date.
            Date dataTimestamp = stringToDate(presenza.timestamp, "yyyy-MM-dd HH:mm:ss");

            if (dataTimestamp == null)
                text += getResources().getString(R.string.RilevazioneEffettuata);
            else {
                text = getResources().getString(R.string.RilevazioneEffettuataData) + ":\n" + sdfG.format(dataTimestamp) + " " + sdf.format(dataTimestamp) + " " + sdfO.format(dataTimestamp);
            }
        } else {
            text += getResources().getString(R.string.RilevazioneNonEffettuata);
        }

        secondoParagrafo.setText(text);

        if (presenza.isSvolta()) {
            terzoParagrafo.setText(getResources().getString(R.string.ImpostaSvolta));
            terzoParagrafo.setTextColor(Color.parseColor("#2a7a06"));
        } else {
            terzoParagrafo.setText(getResources().getString(R.string.NoImpostaSvolta));
            terzoParagrafo.setTextColor(Color.RED);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // The title is hidden in the action bar and set on the toolbar instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle(presenza.modulo);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setHomeActionContentDescription("Back");
        getWindow().setStatusBarColor(getResources().getColor(R.color.main_darker));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public void onClickBack(View v) {
        finish();
    }

    /**
     *  Converte una stringa in una data secondo il formato dato
     *  Se la stringa è null allora restituisce null
     */

    private Date stringToDate(String string, String format) {
        // Null in gives null out, so callers can test a single result.
        if (string == null)
            return null;

        ParsePosition pp = new ParsePosition(0);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        // `parse` with a `ParsePosition` returns null on failure instead of throwing, and ignores
        // any text after a valid prefix.
        return simpleDateFormat.parse(string, pp);
    }



}
