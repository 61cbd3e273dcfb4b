/*
 * Shows study rooms from a shared list on a Google map, one marker per distinct coordinate, plus a
 * marker for the user's own position, and then fits the camera around all of them. onCreateView
 * takes the shared list and asks the child map fragment for the map only when that list is
 * non-null. onMapReady then installs the custom info window, groups the rooms by a coordinate key,
 * adds markers that carry each group as their tag, and defers the camera fit until the map has
 * loaded. Tapping an info window hands the marker position to an ACTION_VIEW intent.
 * getLocationFromAddress geocodes an address string to the coordinates of its first match.
 */
package com.beltatro.university.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.beltatro.university.Adapter.CustomInfoWindowGoogleMap;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.AulaStudio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentMappaAuleStudio extends Fragment implements OnMapReadyCallback {
    /**
     * Assigned in onMapReady and read again later by the map-loaded callback.
     */
    private GoogleMap mMap;
    /**
     * Starts as an empty list and is then replaced by the shared list itself, not a copy, so later
     * changes to Common.aule_studio are visible here.
     */
    private ArrayList<AulaStudio> aule;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_maps,container,false);
        aule = new ArrayList<AulaStudio>();
        // When the shared list is null, getMapAsync is never called, so the map layout shows with
        // no markers and no camera fit.
        if (Common.aule_studio !=null){
            aule =  Common.aule_studio;
            // Obtain the SupportMapFragment and get notified when the map is ready to be used.
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Collects every marker position, including the user's, so the final bounds enclose all of
        // them.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        CustomInfoWindowGoogleMap customInfoWindow = new CustomInfoWindowGoogleMap(getActivity());
        mMap.setInfoWindowAdapter(customInfoWindow);

        mMap.setOnInfoWindowClickListener((new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Marker positions are put into a query for the external maps app, with the marker
                // title, when it has one, in parentheses after the coordinates.
                String urlString = "http://maps.google.com/maps?q=loc:"
                        + marker.getPosition().latitude + ","
                        + marker.getPosition().longitude
                        + (marker.getTitle() != null ? " (" + marker.getTitle() + ")" : "");
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(urlString));
                getActivity().startActivity(intent);
            }
        }));
        // Group the study rooms by their coordinates, one marker per position
        HashMap<String,ArrayList<AulaStudio>> posizioni = new HashMap<String,ArrayList<AulaStudio>>();
        for (AulaStudio a : aule){
            // The key joins latitude and longitude with ";", so rooms at the same exact
            // coordinates share one marker and their list becomes its tag.
            String pos = a.getLatitudine() + ";" + a.getLongitudine();
            // A room whose key is already present joins the existing list, so two rooms at
            // identical coordinates end up under one marker.
            if (posizioni.containsKey(pos)){
                ArrayList<AulaStudio> list = posizioni.get(pos);
                list.add(a);
                posizioni.put(pos,list);
            }else{
                ArrayList<AulaStudio> list = new ArrayList<AulaStudio>();
                list.add(a);
                posizioni.put(pos,list);
            }
        }
        // With no rooms, the user's marker is still added below, so the bounds builder has at
        // least one point and build() does not throw.
        if (posizioni.size() > 0){
            for (Map.Entry<String, ArrayList<AulaStudio>> entry : posizioni.entrySet()) {
                String key = entry.getKey();
                // Splitting the key on ";" yields the two coordinate texts, which are parsed back
                // into doubles for the marker position.
                String[] latlong = key.split(";");
                LatLng pos = new LatLng(Double.parseDouble(latlong[0]),Double.parseDouble(latlong[1]));
                Marker m = mMap.addMarker(new MarkerOptions()
                        .position(pos));
                builder.include(m.getPosition());
                m.setTag(entry.getValue());
                // Each marker moves the camera in turn, but the bounds animation set up below
                // replaces this view once the map has loaded.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(pos));
            }
        }
		// The user's position comes from shared coordinates in Common.
		LatLng myPosition = new LatLng(Common.latitudine, Common.longitudine);

		Marker m = mMap.addMarker(new MarkerOptions()
				.position(myPosition)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_position)));

        builder.include(m.getPosition());

        // newLatLngBounds with padding needs the map to have been laid out, so the update is only
        // applied in onMapLoaded; 20 is the padding in pixels around the bounds.
        final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 20);
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mMap.animateCamera(cu);
            }
        });
    }

    /**
     * Asks the Geocoder for up to five matches and uses only the first; an empty result makes
     * get(0) throw, and that exception, like an IOException from the lookup, is caught, leaving
     * the method to return null.
     */
    public LatLng getLocationFromAddress(final Context context, final String strAddress){
        Geocoder coder = new Geocoder(context);
        List<Address> address;

        try {
            address = coder.getFromLocationName(strAddress,5);

            if (address==null){
                return null;
            }else{
                Address location = address.get(0);
                location.getLatitude();
                location.getLongitude();

                return new LatLng(location.getLatitude(), location.getLongitude());
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return null;
    }

}
