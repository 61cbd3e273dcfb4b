/*
 * Shows the check-in screen for one booked lesson slot: its date, location, shift, first lesson
 * time, the user's matricola, a QR code built from the slot's qr string, and the list of booked
 * lessons. The activity needs a logged-in user from Common or Store and finishes at once without
 * one. The slot comes from a Parcelable Intent extra. encodeAsBitmap draws the QR at a width taken
 * from the screen size. The booking-listener callbacks do nothing here.
 */
package com.beltatro.university.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.beltatro.university.Adapter.MyEasyLessonLectureViewAdapter;
import com.beltatro.university.Adapter.MyEasyLessonViewAdapter;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.EasyLessonLezione;
import com.beltatro.university.model.EasyLessonSlot;
import com.beltatro.university.model.UtenteLoggato;
import com.beltatro.university.store.Store;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ActivityDettaglioPrenotazioneEasyLesson extends Activity implements MyEasyLessonViewAdapter.GestisciPrenotazioniListener {

    /**
     * Side length in pixels of the square QR image, set to 80% of the screen width in onCreate
     * before encodeAsBitmap reads it.
     */
    private int QR_width;
    private EasyLessonSlot slot;
    private ArrayList<EasyLessonSlot> slot_visibili_unfiltered;

    //GESTIONE SLOT PRENOTATI
    private RecyclerView mRecyclerView;

    private MyEasyLessonLectureViewAdapter MyAdapter;

    private ArrayList<EasyLessonLezione> lezioni;

    private UtenteLoggato ul;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Takes the user from Common first and falls back to Store. If both are null, the activity
        // closes before setContentView, because the matricola is shown later.
        ul = Common.utenteLoggato;
        if(ul == null)
            ul = Store.loadUtente(this);
        if(ul== null) {
            finish();
            return;
        }

        // The date always uses Italian month names whatever the device locale: two-digit day, full
        // month name, four-digit year.
        SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy", Locale.ITALIAN);

        setContentView(R.layout.activity_dettaglio_prenotazione_el);

        // The slot must be passed as a Parcelable extra named "slot"; without it, slot.getData()
        // below throws.
        slot = this.getIntent().getParcelableExtra("slot");

        QR_width = (int) (getResources().getDisplayMetrics().widthPixels*0.8);

        String data_string = df.format(slot.getData());

        TextView data_text_view = findViewById(R.id.giorno);
        data_text_view.setText(data_string);

        //Orario della prima lezione prenotata
        String orario_lezioni = "";
        // Keeps only the first booked lesson's start and end time and then breaks. With no
        // bookings the time stays an empty string.
        for(EasyLessonLezione lezioni : slot.getPrenotazioni()){
            orario_lezioni = lezioni.getOra_inizio()+"-"+lezioni.getOra_fine();
            break;
        }

        String text = "";
        // API 24 and later use the fromHtml overload that takes flags, while older versions only
        // have the single-argument form. Both branches build the same bold-label texts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FOR 24 API and more
            TextView sede = findViewById(R.id.sede);
            text = "<b>Sede: </b>" + slot.getSede();
            sede.setText(Html.fromHtml(text,Html.FROM_HTML_MODE_COMPACT));

            TextView turno = findViewById(R.id.turno);
            text = "<b>Turno: </b>" + slot.getOra_inizio()+"-"+slot.getOra_fine();
            turno.setText(Html.fromHtml(text,Html.FROM_HTML_MODE_COMPACT));

            TextView orario = findViewById(R.id.orario);
            text = "<b>Orario prima lezione: </b>" + orario_lezioni;
            orario.setText(Html.fromHtml(text,Html.FROM_HTML_MODE_COMPACT));

            TextView matricola = findViewById(R.id.matricola);
            text = "<b>Matricola: </b>" + ul.getMatricola();
            matricola.setText(Html.fromHtml(text,Html.FROM_HTML_MODE_COMPACT));
        } else {
            // FOR LOWER API
            TextView sede = findViewById(R.id.sede);
            text = "<b>Sede: </b>" + slot.getSede();
            sede.setText(Html.fromHtml(text));

            TextView turno = findViewById(R.id.turno);
            text = "<b>Turno: </b>" + slot.getOra_inizio()+"-"+slot.getOra_fine();
            turno.setText(Html.fromHtml(text));

            TextView orario = findViewById(R.id.orario);
            text = "<b>Orario prima lezione: </b>" + orario_lezioni;
            orario.setText(Html.fromHtml(text));

            TextView matricola = findViewById(R.id.matricola);
            text = "<b>Matricola: </b>" + ul.getMatricola();
            matricola.setText(Html.fromHtml(text));
        }

        final ImageView qr = (ImageView) findViewById(R.id.QR);

        try {
            // encodeAsBitmap returns null if ZXing rejects the input. A WriterException is only
            // logged, so the screen still opens without a QR image.
            Bitmap bitmap = encodeAsBitmap(slot.getQr());
            qr.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        //Setting della toolbar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);

        myToolbar.setTitle("Check-in prenotazione");
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        getWindow().setStatusBarColor(getResources().getColor(R.color.main_darker));
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The booked lessons of the slot feed the list shown under the QR code.
        lezioni = slot.getPrenotazioni();

        mRecyclerView = (RecyclerView) findViewById(R.id.list_lezioni);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        MyAdapter = new MyEasyLessonLectureViewAdapter(lezioni,this, this,true,true,true,"0");

        mRecyclerView.setAdapter(MyAdapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(dividerItemDecoration);

    }

    /**
     * The lifecycle overrides only call super.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void onClickBack(View v) {finish();}


    /**
     * Encodes str as a QR matrix sized QR_width by QR_width and fills a row-major pixel array,
     * black for set modules and white otherwise. The index is y*w+x; for example, with w=4, pixel
     * (1,2) lands at index 9. It returns null when encode throws IllegalArgumentException.
     */
    Bitmap encodeAsBitmap(String str) throws WriterException {

        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(str,
                    BarcodeFormat.QR_CODE, QR_width, QR_width, null);
        } catch (IllegalArgumentException iae) {
            return null;
        }

        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, QR_width, 0, 0, w, h);

        return bitmap;
    }

    /**
     * Both listener methods are required by the adapter interface and return without doing
     * anything, so cancel and book requests from this list have no effect here.
     */
    @Override
    public void AnnullaEntries(ArrayList<Integer> ids,boolean recupero) {

        return;
    }

    @Override
    public void PrenotaEntries(ArrayList<Integer> ids) {
        return;
    }
}
