/*
 * Shows the study rooms in two icon-only tabs, a list and a map, with the rooms sorted by distance
 * from the device. onCreate asks for fine-location permission on API 23 and up. Once location is
 * available, EnableLocation seeds latitudine and longitudine and then calls AggiornaAule; if
 * permission is denied, onRequestPermissionsResult calls AggiornaAule straight away with the
 * coordinates left at 0. AggiornaAule downloads the rooms with Volley, gives each one its
 * distance, sorts them, stores them in Common.aule_studio and makes the pager rebuild its pages.
 * Location updates are registered in onResume and removed in onStop, and they update the shared
 * coordinates in this class and in Common.
 */
package com.beltatro.university.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.AulaStudio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;

/**
 * The activity is its own LocationListener, so the same instance is registered with both providers
 * in onResume and removed in onStop.
 */
public class ActivityListaAuleStudio extends AppCompatActivity implements LocationListener {

    ArrayList<AulaStudio> aule;
    private ProgressDialog ProgressDialog;
    private RequestQueue queue;
    private ActionBar toolbar;
    public TabLayout tabLayout;
    private ViewPager viewPager;
    private AuleFragmentPagerAdapter adapter;
    private LocationManager locationManager;
    public int position;
    /**
     * Coordinates used for room distances: they start at 0, change in onLocationChanged, and are
     * reset to 0 by EnableLocation when there is no last known fix.
     */
    public double latitudine, longitudine;
    /**
     * Provider names set by EnableLocation and used by onResume to request updates.
     */
    private String provider_network, provider_gps;
    private Toolbar myToolbar;

    /**
     * Sorts rooms by distance, nearest first, and rooms at equal distance by name. For example,
     * distances 120 and 300 return -1, so the 120 room comes first.
     */
    public class AulaStudioDistanzaComperator implements Comparator<AulaStudio> {

        @Override
        public int compare(AulaStudio aula, AulaStudio aula1) {
            if (aula.getDistanza() == aula1.getDistanza()) {
                return aula.getName().compareTo(aula1.getName());
            } else if (aula.getDistanza() < aula1.getDistanza()) {
                return -1;
            } else if (aula1.getDistanza() < aula.getDistanza()) {
                return 1;
            } else {
                return 0;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_aule_studio);

        myToolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView mTitleTextView = (TextView) myToolbar.findViewById(R.id.product_details_title);
        mTitleTextView.setText("Aule Studio");
        setSupportActionBar(myToolbar);

        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setHomeActionContentDescription("Back");

        getWindow().setStatusBarColor(getResources().getColor(R.color.main_darker));
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityListaAuleStudio.this.finish();
            }
        });

        // Runtime permission exists only from API 23, and Build.VERSION.SDK is a string, so it is
        // parsed here. On older versions location is enabled directly.
        if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 23) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION");
            // A negative result means PERMISSION_DENIED. The user's answer comes back in
            // onRequestPermissionsResult under request code 12345.
            if (permissionCheck < 0) {

                ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 12345);
            } else {
                EnableLocation();
            }
        } else {
            EnableLocation();
        }

        // This line can run after EnableLocation has started the download, because the Volley
        // response is delivered on the main thread and so only after onCreate returns.
        aule = new ArrayList<AulaStudio>();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        // setupWithViewPager is called before the adapter exists. TabLayout still builds its two
        // tabs when setAdapter runs below, so getTabAt(0) and getTabAt(1) are not null there.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);

        adapter = new AuleFragmentPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.getTabAt(0).setIcon(getResources().getDrawable(R.drawable.icon_list));
        tabLayout.getTabAt(1).setIcon(getResources().getDrawable(R.drawable.icon_map));

    }

    /**
     * Supplies the two pages, the list at position 0 and the map at position 1. getCount fixes the
     * count at two, so getItem is only asked for those positions.
     */
    public class AuleFragmentPagerAdapter extends FragmentStatePagerAdapter {

        private Context mContext;

        public AuleFragmentPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return new FragmentListaAS();
                case 1:
                    return new FragmentMappaAuleStudio();

                default:
                    // This should never happen
                    return new FragmentAppelliPager();
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes it possible to reload the PagerAdapter
            return POSITION_NONE;
        }


        @Override
        public CharSequence getPageTitle(int position) {

            // Tabs show icons only
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {

            return 2;
        }

    }

    /**
     * Fetches the room list from the base URL in R.string.url_aule_studio with lista_aule_new
     * appended. A progress dialog stays up until either callback dismisses it. Each call makes a
     * new request queue and a new dialog.
     */
    public void AggiornaAule() {

        queue = Volley.newRequestQueue(this);
        ProgressDialog = new ProgressDialog(this);
        ProgressDialog.setMessage(this.getResources().getString(R.string.attendere));
        ProgressDialog.show();

        String url = this.getResources().getString(R.string.url_aule_studio) + "lista_aule_new";

        JsonArrayRequest AuleStudioRequest = new JsonArrayRequest(Request.Method.GET, url, null,

                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d(VolleyLog.TAG, "Barcode read: " + response.toString());
                        int len = response.length();

                        // Each array element becomes an AulaStudio whose distance comes from the
                        // current coordinates. An element that throws while parsing is skipped, so
                        // fewer rooms than len can be added. Rooms are appended to aule, which is
                        // not cleared here.
                        for (int i = 0; i < len; i++) {
                            try {
                                AulaStudio aula = new AulaStudio(response.getJSONObject(i));
                                aula.SetDistanza(latitudine, longitudine);
                                aule.add(aula);
                            } catch (Exception e) {
                            }
                        }
                        ProgressDialog.dismiss();
                        // Sorting happens after every distance is set, so Common.aule_studio
                        // receives the rooms nearest first.
                        Collections.sort(aule, new AulaStudioDistanzaComperator());

                        Common.aule_studio = aule;

                        // Because getItemPosition returns POSITION_NONE, every page is rebuilt.
                        // TabLayout also rebuilds its tabs from the adapter on this change and
                        // drops their icons, so the icons are set again.
                        viewPager.getAdapter().notifyDataSetChanged();
                        tabLayout.getTabAt(0).setIcon(getResources().getDrawable(R.drawable.icon_list));
                        tabLayout.getTabAt(1).setIcon(getResources().getDrawable(R.drawable.icon_map));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ProgressDialog.dismiss();
                    }

                });
        queue.add(AuleStudioRequest);
    }

    /**
     * Updates from both providers are requested only while fine location is granted, at most every
     * 10 seconds or 10 metres.
     */
    public void onResume() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION");
        if (permissionCheck == 0) {
            locationManager.requestLocationUpdates(provider_network, 10000L, 10.0F, this);
            locationManager.requestLocationUpdates(provider_gps, 10000L, 10.0F, this);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A download still running when the screen closes would otherwise dismiss a dialog whose
        // window is already gone.
        if (ProgressDialog != null) {
            ProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    public void onStop() {
        super.onStop();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Stores the new fix here and in Common. Rooms already loaded keep the distances worked out at
     * download time.
     */
    public void onLocationChanged(Location loc) {
        String provider = loc.getProvider();
        latitudine = loc.getLatitude();
        longitudine = loc.getLongitude();
        Common.latitudine = latitudine;
        Common.longitudine = longitudine;
        String lat = String.valueOf(latitudine);
        String lon = String.valueOf(longitudine);
    }

    public void onProviderDisabled(String arg0) {
    }

    public void onProviderEnabled(String arg0) {
    }

    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
    }

    /**
     * Opened by EnableLocation when the GPS provider is off. Impostazioni opens the system
     * location settings and Annulla just closes the dialog. The room download starts in either
     * case.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setTitle("Impostazioni GPS");

        // Setting Dialog Message
        alertDialog.setMessage("Al momento il GPS del tuo smartphone non è attivo.\nAccedi alla pagina delle impostazioni dello smartphone ed attivalo.\nLa tua posizione verrà utilizzata al solo fine di rilevare la tua presenza a lezione.");

        // On pressing Settings button
        alertDialog.setPositiveButton("Impostazioni", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 12345:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // se l'utente ha concesso l'accesso alla posizione attiva la localizzazione
                    EnableLocation();
                } else {
                    // altrimenti carica le aule senza posizione
                    AggiornaAule();
                }
                return;
        }
    }

    /**
     * Keeps the system LocationManager for onResume and onStop and warns when GPS is off. It seeds
     * the coordinates from the last network fix, or with 0 when there is none. Only then does it
     * start the download, so the distances use those values.
     */
    public void EnableLocation() {
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled("gps");
        locationManager.isProviderEnabled("network");

        if (!isGPSEnabled) {
            showSettingsAlert();
        }

        provider_network = "network";
        provider_gps = "gps";

        Location location = locationManager.getLastKnownLocation("network");
        if (location != null) {
            onLocationChanged(location);
        } else {
            latitudine = 0;
            longitudine = 0;
            Common.latitudine = latitudine;
            Common.longitudine = longitudine;
        }
        AggiornaAule();

    }
}
