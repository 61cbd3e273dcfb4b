/*
 * Supplies the Google Maps info-window body for markers whose tag holds a list of study places,
 * showing each place as a row in a ListView. getInfoWindow declines to build the whole window, so
 * the map keeps its default frame and asks getInfoContents for the inner view. getInfoContents
 * inflates the layout, reads the marker's tag and builds a fresh anonymous ArrayAdapter on each
 * call. That adapter's getView fills in the name, distance, occupancy and a coloured badge for
 * each row. The context must be an Activity, because its layout inflater is obtained by casting.
 */
package com.beltatro.university.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.beltatro.university.R;
import com.beltatro.university.activity.ActivityDettaglioAulaStudio;
import com.beltatro.university.model.AulaStudio;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CustomInfoWindowGoogleMap implements GoogleMap.InfoWindowAdapter {

    private Context context;
    private ArrayAdapter<AulaStudio> adapter;

    public CustomInfoWindowGoogleMap(Context ctx) {
        context = ctx;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null lets the Maps API draw its default window frame and then call
        // getInfoContents for the body.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Casting the context to Activity throws ClassCastException if this adapter was built with
        // a context that is not an Activity.
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.map_custom_infowindow, null);
        ListView listView = view.findViewById(R.id.listView_marker);

        // Room markers carry an ArrayList<AulaStudio> tag; the own-position marker has none and
        // keeps the default window.
        ArrayList<AulaStudio> markerist = (ArrayList<AulaStudio>) marker.getTag();
        if (markerist == null) return null;

        // A new adapter is created on each call and replaces the field, so each opened window
        // lists only the places of its own marker; it starts empty and is filled by addAll below.
        adapter = new ArrayAdapter<AulaStudio>(context, R.layout.list_cell_sedi, new ArrayList<AulaStudio>()) {
            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // A row is inflated only when no recycled view is passed in; a reused view keeps
                // its inflated children, and each of its fields is overwritten below.
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    assert inflater != null;
                    view = inflater.inflate(R.layout.list_cell_sedi, null);
                }

                AulaStudio studio = getItem(i);

                final TextView textView = view.findViewById(R.id.textView_name);
                final TextView textView_2 = view.findViewById(R.id.textView_address);
                final TextView textView_3 = view.findViewById(R.id.textView_num);
                final ImageView imageView = view.findViewById(R.id.imageView1);

                assert studio != null;
                textView.setText(studio.getName() + ", " + studio.getSede());
                // The distance goes through its decimal string into BigDecimal and is floored to
                // two places, so 1.239 gives "1.23" and 0.5 gives "0.50".
                textView_2.setText("Distanza: " + new BigDecimal("" + studio.getDistanza()).setScale(2, BigDecimal.ROUND_FLOOR).toString() + " km");

                // mutate gives this row its own drawable state, so setting the colour does not
                // change the badge in other rows that use the same resource.
                GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.letter_background).mutate();

                // Study rooms show a live count; an occupancy equal to or above capacity, such as
                // 40/40, picks the full colour, while 39/40 picks the free one.
                if (studio.aula_studio) {
                    textView_3.setText("Occupazione attuale: " + studio.getPosti_occupati() + "/" + studio.getCapienza());
                    if (studio.getPosti_occupati() >= studio.getCapienza()) {
                        drawable.setColor(Color.parseColor("#e1090e"));
                    } else {
                        drawable.setColor(Color.parseColor("#00a651"));
                    }

                } else {
                    // For other rooms the status text comes from getOccupazione, which must not be
                    // null; the room is marked full only when that text contains "Occupata",
                    // matched case-sensitively.
                    String numeroPosti = "Capienza: " + studio.getCapienza() + " posti - ";
                    textView_3.setText(studio.getOccupazione());
                    if (studio.getOccupazione().contains("Occupata")) {
                        textView_3.setText(numeroPosti + studio.getOccupazione());
                        drawable.setColor(Color.parseColor("#e1090e"));
                    } else {
                        textView_3.setText(numeroPosti + studio.getOccupazione());
                        drawable.setColor(Color.parseColor("#00a651"));
                    }

                }

                imageView.setImageDrawable(drawable);

                // Tapping a row opens the detail screen and passes the row's AulaStudio as the
                // "AulaStudio" extra.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ActivityDettaglioAulaStudio.class);
                        intent.putExtra("AulaStudio", studio);
                        context.startActivity(intent);
                    }
                });
                return view;

            }
        };

        adapter.addAll(markerist);
        listView.setAdapter(adapter);
        return view;
    }

}
