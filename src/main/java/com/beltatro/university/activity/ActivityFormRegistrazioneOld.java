/*
 * Collects an attendance registration: a user identifier, a lesson code typed in or read from a
 * scanned QR code, and, when the con_posto resource is true, a seat number. These are sent with
 * the current coordinates and a per-install UUID through ThreadFeedbackRegistration on an
 * AsyncTask. onCreateView builds and prefills the form and, if geolocation is enabled, asks for
 * location permission and starts tracking. The confirm button, a QR scan result and clickPresenza
 * all reach the same click handler, which validates with checkPosto before starting LoadDataTask.
 * The outcome comes back through the shared Common.feedback map and is shown in a custom dialog,
 * while a receiver registered between onStart and onStop reports connection errors.
 */
package com.beltatro.university.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyLog;
import com.google.android.gms.vision.barcode.Barcode;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.UtenteLoggato;
import com.beltatro.university.qrCode.BarcodeCaptureActivity;
import com.beltatro.university.synchronization.ThreadFeedbackRegistration;
import com.beltatro.university.synchronization.getCurrentNetworkTime;

import java.util.UUID;

/**
 * Fragment that also acts as its own LocationListener, so the location fixes it requests land in
 * onLocationChanged.
 */
public class ActivityFormRegistrazioneOld extends Fragment implements LocationListener {

    private EditText form_matricola;
    private EditText form_codice;
    private EditText form_posto;
    /**
     * Copies of the form values, read on the UI thread when the user confirms; LoadDataTask reads
     * these fields from its background thread rather than touching the views.
     */
    private String matricola;
    private String codice;
    /**
     * Per-install identifier persisted under the ID_unico preference and sent with every
     * registration.
     */
    private String id_unico;
    private String posto;
    private TextView text_posto;
    private LinearLayout l_posto;
    private LinearLayout ll_posto;
    private Button button;
    private ProgressDialog progressDialog;
    /**
     * Last known coordinates. They stay 0 until a fix arrives or when no last known network
     * location exists, and that 0 is still sent.
     */
    private double latitudine;
    private double longitudine;
    private LocationManager locationManager;
    private String provider_network;
    private String provider_gps;
    /**
     * Read from a boolean resource; when true the seat field is shown and every submit path must
     * pass checkPosto first.
     */
    private boolean con_posto;
    private TextView text_privacy;
    private TextView text_check1;
    private DataBroadcastReceiver dataReceiver;
    private LoadDataTask task;
    /**
     * Required length of the seat number; 0 means any length, including empty, is accepted.
     */
    private int char_posti;
    private Switch aSwitch;
    private LinearLayout layoutcheck;
    private UtenteLoggato ul;
    /**
     * Callback for a network-time lookup: on success it fills the lesson-code field with the
     * returned string, and on failure it shows the message in the same custom dialog layout that
     * dataLoaded uses.
     */
    private getCurrentNetworkTime.OnTaskCompleted listener = new getCurrentNetworkTime.OnTaskCompleted() {
        @Override
        public void onTaskCompleted(String result) {
            // Dismisses the progress dialog, so startDialog must have run before this callback
            // fires.
            form_codice.setText(result);
            progressDialog.dismiss();
        }

        @Override
        public void onTaskFailure(String message) {
            progressDialog.dismiss();
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);
            TextView nome = (TextView)dialog.findViewById(R.id.textView_name);
            nome.setText(message);
            ImageView view = (ImageView)dialog.findViewById(R.id.imageView1);

            RelativeLayout text = (RelativeLayout)dialog.findViewById(R.id.rel_layout);
            text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_form_registrazione_old, container, false);
        super.onCreate(savedInstanceState);

        // Resets the per-view state, because the fragment instance can outlive its view and get
        // here again.
        con_posto = getResources().getBoolean(R.bool.con_posto);
        char_posti = 0;
        ul = Common.utenteLoggato;

        //registro il receiver dei dati
        dataReceiver = new DataBroadcastReceiver();
        posto = "";
        latitudine = 0;
        longitudine = 0;
        aSwitch= view.findViewById(R.id.switch1);

        ll_posto =  view.findViewById(R.id.layout_labelPosto);


        l_posto = view.findViewById(R.id.layout_Posto);

        // The form's labels and seat rules are chosen by comparing the app_name string resource
        // against fixed values, so one layout serves several app builds.
        if (getActivity().getResources().getString(R.string.app_name).equals("GETUPDATE")) {
            ((TextView)view.findViewById(R.id.Matricola)).setText(getString(R.string.insert_matricola_cdf));
        }
        if (getActivity().getResources().getString(R.string.app_name).equals("OrariUniPD")) {
            ((TextView)view.findViewById(R.id.Matricola)).setText(getString(R.string.Insert_codice_fiscale));
            // This build requires a three-character seat number, so checkPosto rejects, for
            // example, "12".
            char_posti = 3;
        }
        layoutcheck =  (LinearLayout)view.findViewById(R.id.layout_check);

        form_posto = (EditText)view.findViewById(R.id.form_posto);
        text_posto = (TextView)view.findViewById(R.id.Posto);
        text_privacy = (TextView)view.findViewById(R.id.privacy_message);
        text_check1 = (TextView)view.findViewById(R.id.label_check1);
        // Preferences are stored in a file named after the package; LinkP1 supplies the privacy
        // link target and defaults to an empty string.
        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        String linkp1 = settings.getString("LinkP1", "");
        if (con_posto) {
            form_posto.setVisibility(View.VISIBLE);
            text_posto.setVisibility(View.VISIBLE);
            if (getActivity().getResources().getString(R.string.app_name).equals("OrariUniPD")) {
                char_posti = 3;
                layoutcheck.setVisibility(View.VISIBLE);
                text_privacy.setVisibility(View.GONE);
                l_posto.setVisibility(View.VISIBLE);
                // Builds an HTML anchor around the stored link so the check label can open it.
                String link_privacy = getString(R.string.privacy_unipd) + "<a href=\"" + linkp1 + "\">Informativa dell'Ateneo di Esempio.</a>";
                // The two-argument fromHtml exists only from API 24; older devices use the
                // deprecated single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    text_check1.setText(Html.fromHtml(link_privacy, Html.FROM_HTML_MODE_COMPACT)); // for 24 api and more
                } else {
                    text_check1.setText(Html.fromHtml(link_privacy));// or for older api
                }
                try {
                    // Without LinkMovementMethod the anchor would render but not respond to taps.
                    text_check1.setMovementMethod(LinkMovementMethod.getInstance());
                } catch (Exception ex ) {

                }
            }
        }else{
            l_posto.setVisibility(View.GONE);
        }

        String link = "Accetto l'informativa sulla privacy <a href=\""+linkp1+"\">(leggi)</a>";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text_privacy.setText(Html.fromHtml(link, Html.FROM_HTML_MODE_COMPACT)); // for 24 api and more
        } else {
            text_privacy.setText(Html.fromHtml(link));// or for older api
        }

        try {
            text_privacy.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception ex) {

        }

        if (getActivity().getResources().getString(R.string.app_name).equals("UERClass")) {
            text_privacy.setVisibility(View.GONE);
        }

        form_matricola = (EditText)view.findViewById(R.id.form_matricola);
        form_codice = (EditText)view.findViewById(R.id.form_codice);

        // Prefills the identifier from the logged-in user, using the tax code instead of the
        // matricola for one app build.
        if (getActivity() != null && Common.utenteLoggato != null && !Common.utenteLoggato.getMatricola().equals("")) {
            form_matricola.setText(Common.utenteLoggato.getMatricola());
            if (getResources().getString(R.string.app_name).equals("UniCa Easy")) {
                form_matricola.setText(Common.utenteLoggato.getCodiceFiscale());
            }
        }

        // A value saved by an earlier submission takes priority over the logged-in user's data.
        if (!settings.getString("UltimaMatricola", "").equals("")) {
            form_matricola.setText(settings.getString("UltimaMatricola", ""));
        }
        // A random UUID is only a default; it is written back at once, so later runs reuse the
        // stored value instead of creating a new one.
        id_unico = settings.getString("ID_unico", UUID.randomUUID().toString());
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("ID_unico", id_unico);
        editor.apply();

        if (getResources().getBoolean(R.bool.geolocalizzazione)) {
            if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 23) {
                // A negative result means PERMISSION_DENIED, since that constant is -1.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) < 0) {

                    // Request code 12345 is matched in onRequestPermissionsResult, which calls
                    // EnableLocation only when the permission is granted.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            12345);
                } else {

                    EnableLocation();
                }
            } else {
                EnableLocation();
            }
        }

        //Mostro messaggio se previsto
        if (Common.state != null) {
            // Shows the university's badge message once per view creation, only when state exists
            // and the message is non-empty.
            if (Common.state.getUniversity().getbadge_messaggio() != null) {
                if (!Common.state.getUniversity().getbadge_messaggio().equals("")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(Common.state.getUniversity().getbadge_messaggio());
                    builder.setCancelable(true);
                    builder.setPositiveButton(
                            getString(R.string.ok),
                            null);
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
            }
        }

        button = (Button)view.findViewById(R.id.button_conferma);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If con_posto is false, the request is sent with no validation at all, even with
                // an empty identifier.
                boolean output =  true;
                if (con_posto) {
                    output = checkPosto();
                    if (output == false){
                        OpenAlertCompleta();
                    }else{
                        startDialog();
                        // Values are copied before execute so the background thread sees a fixed
                        // snapshot.
                        matricola = form_matricola.getText().toString();
                        codice = form_codice.getText().toString();
                        posto = form_posto.getText().toString();
                        task = new LoadDataTask();
                        // Each click creates a new task because an AsyncTask instance can be
                        // executed only once.
                        task.execute((Void[])null);
                    }
                } else {
                    startDialog();
                    matricola = form_matricola.getText().toString();
                    codice = form_codice.getText().toString();
                    posto = form_posto.getText().toString();
                    task = new LoadDataTask();
                    task.execute((Void[])null);
                }
            }
        });


        Button btnLogin = (Button)view.findViewById(R.id.btn_login);

        if (getResources().getString(R.string.login_badge).equals("Nessuno")) {
            btnLogin.setVisibility(View.GONE);
        }
        // The button ends up hidden whatever the login_badge value is; login is reached through
        // the options menu instead.
        btnLogin.setVisibility(View.GONE);

        if (getActivity().getResources().getString(R.string.app_name).equals("OrariUniPD")) {
            form_matricola.setHint(getResources().getString(R.string.codice_fiscale));
        }

        ImageView imageView = (ImageView)view.findViewById(R.id.qrcode);
        // Tints the QR icon with the main color; SRC_ATOP keeps the icon's shape and replaces its
        // color.
        imageView.setColorFilter(getActivity().getResources().getColor(R.color.main), android.graphics.PorterDuff.Mode.SRC_ATOP);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onClickQRCode();
            }
        });


        // Casts the host to ActivityHome to set the action bar title; any other host activity
        // would throw ClassCastException.
        ActionBar actionBar = ((ActivityHome)getActivity()).getSupportActionBar();

        setHasOptionsMenu(true);
        aSwitch.setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton,
                                         boolean b)
            {
                // Checking the switch hides the seat row and fills the seat with "XXX". Those
                // three characters also satisfy a char_posti of 3 in checkPosto.
                if(b){

                    ll_posto.setVisibility(View.GONE);
                    form_posto.setText("XXX");

                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.selezionato_online));
                    androidx.appcompat.app.AlertDialog alert11 = builder.create();
                    alert11.show();

                }
                else{
                    ll_posto.setVisibility(View.VISIBLE);
                    // Unchecking clears the placeholder so the user must type a real seat again.
                    form_posto.setText("");
                }
            }

        });
        actionBar.setTitle(getResources().getString(R.string.rileva_presenza));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // From API 33 a receiver registered at runtime must declare its export state;
        // RECEIVER_NOT_EXPORTED limits it to this app's own broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(dataReceiver, new
                        IntentFilter("ACTION_DATA_DOWNLOADED"), Context.RECEIVER_NOT_EXPORTED);
        }
        else
            getActivity().registerReceiver(dataReceiver, new IntentFilter("ACTION_DATA_DOWNLOADED"));

    }

    @Override
    public void onResume() {
        if (getResources().getBoolean(R.bool.geolocalizzazione)) {

            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {

            } else {
                // Asks for updates at most every 10 seconds and only after moving at least 10
                // meters, from both the network and GPS providers. It relies on EnableLocation
                // having set locationManager and the provider names.
                locationManager.requestLocationUpdates(provider_network, 10000,   // 10-second interval.
                        10, this);
                locationManager.requestLocationUpdates(provider_gps, 10000,   // 10-second interval.
                       10, this);
            }
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; the receiver is active only while the fragment
        // is started.
        getActivity().unregisterReceiver(dataReceiver);
        if (getResources().getBoolean(R.bool.geolocalizzazione)) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED){

            }else{

                // Stops both providers' updates, since both were registered with this same
                // listener.
                locationManager.removeUpdates(this);
            }
        }
    }


    private void startDialog() {

        // The non-cancelable dialog blocks input until dataLoaded or the time listener dismisses
        // it.
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.attendere2));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    private void dataLoaded() {

        // Any exception is swallowed. For example, if Common.feedback is null, the get call throws
        // and no result dialog appears, though the progress dialog is already gone.
        try {
            if(progressDialog!=null){
                progressDialog.dismiss();
            }
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);
            TextView nome = (TextView)dialog.findViewById(R.id.textView_name);
            // Common.feedback is filled by ThreadFeedbackRegistration and must hold "message" and
            // "result" keys.
            nome.setText(Common.feedback.get("message").toString());
            ImageView view = (ImageView)dialog.findViewById(R.id.imageView1);
            // Only a result of "ok" swaps in the success image; any other value keeps the layout's
            // default image.
            if (Common.feedback.get("result").toString().equals("ok")) {
                view.setImageResource(R.drawable.ok);
            }

            RelativeLayout text = (RelativeLayout)dialog.findViewById(R.id.rel_layout);
            text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
            // Cleared after display so a later call never shows a stale outcome.
            Common.feedback = null;
        } catch(Exception e) {

        }
    }


    @Override
    public void onLocationChanged(Location location) {

        // Called when a new location is available.
        String provider = location.getProvider();
        // Only the coordinates are kept; the next registration sends whatever fix arrived last.
        latitudine = location.getLatitude();
        longitudine = location.getLongitude();
        String lat = String.valueOf(latitudine);
        String longi = String.valueOf(longitudine);

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {
    }


    public void showSettingsAlert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Impostazioni GPS");
        // Shown by EnableLocation whenever the GPS provider is off, even if the network provider
        // is on.
        alertDialog.setMessage("Al momento il GPS del tuo smartphone non \u00e8 attivo.\nAccedi alla pagina delle impostazioni dello smartphone ed attivalo.\nLa tua posizione verr\u00e0 utilizzata al solo fine di rilevare la tua presenza a lezione.");

        alertDialog.setPositiveButton("Impostazioni", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {
                // Opens the system location settings so the user can turn GPS on.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getActivity().startActivity(intent);
            }
        });

        alertDialog.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        // Only the request made from onCreateView uses this code; an empty result array means the
        // request was cancelled.
        if (requestCode == 12345) {            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // location permission granted
                EnableLocation();
            }
        }
    }

    public void EnableLocation(){

        // Must run before onResume requests updates, since it sets locationManager and both
        // provider names.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!isGPSEnabled) {
            showSettingsAlert();
        }
        provider_network = LocationManager.NETWORK_PROVIDER;
        provider_gps = LocationManager.GPS_PROVIDER;
        // Seeds the coordinates from the network provider's cached fix, if any, so a registration
        // made before the first update still carries a position.
        Location location = locationManager.getLastKnownLocation(provider_network);

        if (location != null) {
            onLocationChanged(location);
        }else{
            longitudine = 0;
            latitudine = 0;
        }
    }

    public void onClickLoginPresenze(){
        Intent intend = new Intent(getActivity(), ActivityLoginAll.class);
        intend.putExtra("Modalita", "Studente");
        // Started through the host activity with code 101, so the result goes to the activity, not
        // to this fragment's onActivityResult.
        getActivity().startActivityForResult(intend, 101);
        // Global flags tell the rest of the app that login was opened from attendance rather than
        // from the record book.
        Common.openRilevazione= true;
        Common.openLibretto = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the login menu with the activity's inflater; logout is always hidden, and login
        // is hidden when login_badge is "Nessuno".
        MenuInflater menu_inflater = getActivity().getMenuInflater();
        menu_inflater.inflate(R.menu.menu_login, menu);
        menu.findItem(R.id.action_logout).setVisible(false);
        if (getResources().getString(R.string.login_badge).equals("Nessuno")) {
            menu.findItem(R.id.action_login).setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch(menuItem.getItemId()) {
            case R.id.action_login:
                // Falls through to super afterwards, so the item is also passed on to the default
                // handling.
                onClickLoginPresenze();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 98 belongs to the scanner started in onClickQRCode, and the scan is used only when
        // the result code is 0; other codes go to super.
        if (requestCode == 98) {
            if (resultCode == 0) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    Log.d(VolleyLog.TAG, "Barcode read: " + barcode.displayValue);
                    byte[] bytes1;
                    try {
                        // The QR payload must be Base64 with default flags; invalid content is
                        // logged and ignored.
                        bytes1 = Base64.decode(barcode.displayValue, 0);
                    } catch (IllegalArgumentException e) {
                        Log.d(VolleyLog.TAG, "Barcode content is not valid Base64");
                        return;
                    }
                    String sequenza = new String(bytes1);
                    // The decoded text is split on '-', and only the first part becomes the lesson
                    // code. For example, "ABC-123" gives "ABC".
                    String[] codici = sequenza.split("-");

                    form_codice.setText(codici[0]);
                    boolean output = false;
                    if (con_posto) {
                        output = checkPosto();
                        if (output == false) {
                            OpenAlertCompleta();
                        } else {
                            // Submits through the confirm button, so the same validation and task
                            // start apply as for a manual tap.
                            button.performClick();
                        }
                    } else {
                        button.performClick();
                    }
                } else {
                    Log.d(VolleyLog.TAG, "No barcode captured, intent data is null");
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void clickPresenza(){
        button.performClick();
    }
    /**
     * Validates before scanning, so the user is not sent to the camera with a form that would be
     * rejected afterwards; the code field is cleared so only the scanned value is used.
     */
    public void onClickQRCode(){
        // launch barcode activity.
        boolean output =  true;
        if (con_posto) {
            output = checkPosto();
            if (output == true) {
                form_codice.setText("");
                Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);
                startActivityForResult(intent, 98);
            }else{
                OpenAlertCompleta();
            }
        }else{
            form_codice.setText("");
            Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
            intent.putExtra("AutoFocus", true);
            intent.putExtra("UseFlash", false);
            startActivityForResult(intent, 98);
        }
    }

    /**
     * Returns false for an empty identifier. Otherwise the seat must have exactly char_posti
     * characters unless char_posti is 0. For example, with char_posti 3, "12" gives (2!=3)&(3!=0),
     * which is true, so the check fails.
     */
    public boolean checkPosto(){
        String posto = form_posto.getText().toString();
        String matricola =  form_matricola.getText().toString();

        if (matricola.length() == 0 ) {
            return false;
        }else{
            // The non-short-circuit & is harmless here because both operands are plain
            // comparisons.
            return !((posto.length() != char_posti) & (char_posti != 0));
        }
    }

    public void OpenAlertCompleta(){
        String posto = form_posto.getText().toString();
        String matricola =  form_matricola.getText().toString();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        String msg = "";
        // Appends one message per failing rule, so with char_posti 3, an empty seat and an empty
        // identifier both texts appear, concatenated.
        if (!(posto.length() == char_posti ) & (char_posti > 0)) {
            msg = msg + getString(R.string.numero_posto_required);
        }
        if (matricola.length() == 0 ) {
            msg = msg + getString(R.string.codice_fiscale_required);
        }
        builder.setMessage(msg)
                .setTitle("Attenzione");
        androidx.appcompat.app.AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Runs the registration off the UI thread, then reports the result on it; working is true only
     * while doInBackground runs.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Boolean> {

        private boolean working;

        public LoadDataTask(){
            working = false;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Context context = getActivity();
            SharedPreferences settings = getActivity().getSharedPreferences(context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Saving the identifier here makes onCreateView prefill it next time, ahead of the
            // logged-in user's data.
            editor.putString("UltimaMatricola", matricola);
            editor.apply();

            if(aSwitch.isSelected()){
                posto = "XXX";
            }

            working = true;
            // Cleared before the call so dataLoaded shows only feedback from this request.
            Common.feedback = null;

            ThreadFeedbackRegistration t = new ThreadFeedbackRegistration(getActivity().getApplicationContext(), matricola, codice
                    , latitudine, longitudine, id_unico, posto, false);


            try {
                // Any exception from the registration counts as a failure, so onPostExecute shows
                // the error toast.
                return t.execute();
            } catch (Exception e) {
                return false;
            }
        }


        @Override
        protected void onPostExecute(Boolean result) {
            working = false;
            // onPostExecute already runs on the UI thread; the getActivity check skips the toast
            // when the fragment is detached.
            if (!result && getActivity() != null) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), R.string.update_error, Toast.LENGTH_SHORT).show();
                    }});
            }
            // Runs on success and failure alike, because the progress dialog must always be
            // dismissed.
            dataLoaded();
        }

        protected boolean isWorking(){
            return working;
        }
    }

    // classe interna extends BroadcastReceiver
    private class DataBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as a failure, so any broadcast without a true flag shows the
            // connection-error text as a long toast.
            boolean isDataDownloaded = intent.getBooleanExtra("DOWNLOADED_OK_VALUE", false);
            if(!isDataDownloaded) {
                CharSequence charSequence = intent.getCharSequenceExtra("ACTION_CONNECTION_ERROR_VALUE");
                Toast.makeText(getActivity(),charSequence,Toast.LENGTH_LONG).show();
            }
        }
    }

}
