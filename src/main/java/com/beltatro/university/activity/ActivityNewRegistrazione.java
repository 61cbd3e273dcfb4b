/*
 * Shows a two-page swipeable view, an attendance detection page and a badge course list, while
 * tracking the device position, and offers logout. onCreateView builds the pager and tabs. If the
 * geolocation resource flag is on, it either asks for fine-location permission, whose result comes
 * back through onRequestPermissionsResult, or calls EnableLocation directly. EnableLocation must
 * run before onResume can register for updates, since it sets the manager and provider names;
 * onStop unregisters them. Each fix is copied into this fragment's fields and into Common for
 * other screens to read.
 */
package com.beltatro.university.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.store.Store;

/**
 * Silences warnings for deprecated calls used below, such as Resources.getDrawable(int),
 * getFragmentManager() and the single-argument FragmentStatePagerAdapter constructor.
 */
@SuppressWarnings("deprecation")
public class ActivityNewRegistrazione extends Fragment implements LocationListener {

    private com.beltatro.university.activity.ActivityNewRegistrazione.AdapterPager adapter;

    private Button button;
    private ViewPager viewPager; //viewPager che contiene il Tab per lo scorrimento del contenuto
    private TextView label_login;
    private TextView button_logout;
    private ImageButton button_help;
    private String activity_matricola;
    /**
     * Both coordinates stay at 0.0 until the first last-known location or live fix reaches
     * onLocationChanged.
     */
    public double latitudine;
    public double longitudine;

    //Variabili per l'uso del GPS
    private LocationManager locationManager;
    /**
     * Stay null until EnableLocation runs; onResume reads them only when locationManager is
     * non-null, and EnableLocation sets all three together.
     */
    private String provider_network;
    private String provider_gps;

    private DataBroadcastReceiver dataReceiver;
    private ActionBar toolbar;
    private DrawerLayout drawerLayout;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_new_registrazione, container, false);

        super.onCreate(savedInstanceState);
        Context ctx = getActivity();

        viewPager = view.findViewById(R.id.viewpager);
        //creo la composizione del TabLayout e la visualizzo
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs); //le linguette con Lista e Rileva
        // The tabs are built from the adapter, so they only appear once setAdapter runs further
        // down.
        tabLayout.setupWithViewPager(viewPager);


        // Imposto il titolo della barra dell'applicazione
        ActivityHome activityHome = (ActivityHome) getActivity();
        toolbar = activityHome.getSupportActionBar();
        toolbar.setTitle(getActivity().getResources().getString(R.string.rileva_presenza));
        setHasOptionsMenu(true);

        //Setto la parte che contiene le tab in versione iconica
        viewPager.setCurrentItem(0);
        adapter = new com.beltatro.university.activity.ActivityNewRegistrazione.AdapterPager(getActivity(), getChildFragmentManager());
        viewPager.setAdapter(adapter);

        // getTabAt works here only because setAdapter above has already produced the two tabs;
        // getPageTitle returns null, so these icons are the only tab labels.
        tabLayout.getTabAt(0).setIcon(getResources().getDrawable(R.drawable.icon_rileva_badge));
        tabLayout.getTabAt(1).setIcon(getResources().getDrawable(R.drawable.icon_list_badge));

        if (getResources().getBoolean(R.bool.geolocalizzazione)) {
            // checkSelfPermission returns PERMISSION_DENIED (-1) or PERMISSION_GRANTED (0), so "<
            // 0" means not granted. The request code 12345 is the one onRequestPermissionsResult
            // checks for.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) < 0)
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12345);
            else
                EnableLocation();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedinstancestate) {
        super.onActivityCreated(savedinstancestate);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // locationManager is null when geolocation is off or permission was never granted, so
        // nothing is registered. Otherwise both providers are asked for updates at least 10000 ms
        // and 10 m apart, and each one calls onLocationChanged.
        if (locationManager != null) {
            locationManager.requestLocationUpdates(provider_network, 10000, 10, this);
            locationManager.requestLocationUpdates(provider_gps, 10000, 10, this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters from every provider at once, so no updates arrive while the fragment is not
        // visible.
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }


    @Override
    public void onLocationChanged(Location location) {
        String provider = location.getProvider();

        // Every fix overwrites the previous one whichever provider sent it, so a coarse network
        // fix can replace a finer GPS one.
        this.latitudine = location.getLatitude();
        this.longitudine = location.getLongitude();
        Common.longitudine = this.longitudine;
        Common.latitudine = this.latitudine;

        String lat = String.valueOf(this.latitudine);
        String longi = String.valueOf(this.longitudine);
    }

    //Mostra un avviso che invita ad attivare il GPS
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        // Setting Dialog Title
        alertDialog.setTitle("Impostazioni GPS");
        // Setting Dialog Message
        alertDialog.setMessage("Al momento il GPS del tuo smartphone non è attivo.\nAccedi alla pagina delle impostazioni dello smartphone ed attivalo.\nLa tua posizione verrà utilizzata al solo fine di rilevare la tua presenza a lezione.");
        // On pressing Settings button
        alertDialog.setPositiveButton("Impostazioni", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getActivity().startActivity(intent);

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
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //se ha ricevuto i permessi procedo, altrimenti non faccio nulla
        if (requestCode == 12345) {
            // An interrupted request delivers an empty grantResults array, which the length check
            // treats as a refusal; on refusal location stays disabled.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                EnableLocation();
            }
        }
    }

    public void EnableLocation() {
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // The alert only prompts the user; setup continues either way, so network-based updates
        // still work with GPS off.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            showSettingsAlert();
        provider_network = LocationManager.NETWORK_PROVIDER;
        provider_gps = LocationManager.GPS_PROVIDER;
        // Seeds the position from the network provider's cached fix so Common holds coordinates
        // before any live update; with no cached fix, nothing is set.
        Location location = locationManager.getLastKnownLocation(provider_network);
        if (location != null)
            onLocationChanged(location);
    }

    //Creo un pagerAdapter
    public class AdapterPager extends FragmentStatePagerAdapter {
        private Context mContext;

        //Costruttore
        public AdapterPager(Context context, FragmentManager fragmentManager) {
            super(fragmentManager);
            mContext = context;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and recreate every page whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int pos) {
            // Only positions 0 and 1 occur because getCount returns 2; any other position falls
            // back to the detection page.
            switch (pos) {
                case 0:
                    return new FragmentRilevaLoggato();
                case 1:
                    return new FragmentListaCorsiBadge();
                default:
                    return new FragmentRilevaLoggato();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Uses the same menu as the login screen, hiding login and leaving only logout visible.
        getActivity().getMenuInflater().inflate(R.menu.menu_login, menu);
        //Nascondo le parti che non voglio visualizzare
        menu.findItem(R.id.action_login).setVisible(false);
        menu.findItem(R.id.action_logout).setVisible(true);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only logout is handled here; other items go to the default handling, which returns
        // false.
        if (id == R.id.action_logout) {
            Logout();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void Logout() {

        // In-memory session state is cleared first, then null is passed to the store, so later
        // reads of Common find no logged-in user.
        Common.userId = null;
        Common.matricola = null;
        Common.utenteLoggato = null;
        Store.storeUtente(null, ActivityNewRegistrazione.this.getActivity());
        Common.credenziali = null;

        //Svuoto la cache della WebView per non mostrare dati dopo il logout
        WebView webview = new WebView(getActivity());

        //WebView.clearCache() - this will clear the cache for all WebViews used by the application.
        webview.clearCache(true);

        //Clears the Cookies from the WebView
        CookieManager cookieManager = CookieManager.getInstance();

        //this removes all cookies
        cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {
            }
        });

        // The preferences file is named after the package. After this edit the app is in "Ospite"
        // mode with no credentials or user id and an empty badge matricola; apply() writes in the
        // background.
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String MODALITA = "Ospite";
        editor.putString("Modalita", MODALITA);
        editor.remove("Credenziali");
        editor.remove("UserId");

        editor.putString("MatricolaBadge", "");
        editor.apply();

        // The old form is the default; the newer form is used only when the app_name resource
        // equals one specific name.
        Fragment formRegistration = new ActivityFormRegistrazioneOld();
        String app_name = getActivity().getResources().getString(R.string.app_name);
        if (app_name.equals("UniCa Easy")){
            formRegistration = new ActivityFormRegistrazione();
        }


        FragmentManager manager = getFragmentManager();
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE empties the whole back stack, so
        // Back cannot return to logged-in screens. The replace then shows the form in
        // fragment_container.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, formRegistration).commit();
    }

    //Broadcast Receiver
    private class DataBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to false, so a broadcast without it is treated as a failure
            // and shows the error text as a toast.
            boolean downloaded = intent.getBooleanExtra("DOWNLOADED_OK_VALUE", false);
            if (!downloaded) {
                CharSequence error = intent.getCharSequenceExtra("ACTION_CONNECTION_ERROR_VALUE");
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
