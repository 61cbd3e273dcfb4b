/*
 * Lets a logged-in user register attendance: it shows their matricola (or codice fiscale), takes a
 * code typed in or read from a QR code plus an optional seat number, and sends these with location
 * and a persistent device id. The confirm button checks the seat, shows a blocking progress
 * dialog, copies the form into fields and starts LoadDataTask. That task sends the registration in
 * the background, and onPostExecute then calls dataLoaded, which reads the shared Common.feedback
 * map and shows it. A QR scan returns through onActivityResult with request code 98 and reuses the
 * confirm path by clicking the button.
 */
package com.beltatro.university.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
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

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyLog;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.CarrieraEsse3;
import com.beltatro.university.model.UtenteLoggato;
import com.beltatro.university.qrCode.BarcodeCaptureActivity;
import com.beltatro.university.store.Store;
import com.beltatro.university.synchronization.ThreadFeedbackRegistration;
import com.beltatro.university.synchronization.getCurrentNetworkTime;

import java.util.UUID;

public class FragmentRilevaLoggato extends Fragment {
    private ProgressDialog progressDialog;
    private LoadDataTask task;
    /**
     * Device id sent with every registration; it is generated once and kept in SharedPreferences
     * under "ID_unico", so it stays the same across launches.
     */
    private String id_unico;
    private String codice;
    private double latitudine;
    private double longitudine;
    private EditText form_codice;
    private Switch aSwitch;
    private TextView text_posto;
    private Button button;
    private TextView button_logout;
    private String matricola;
    private String posto;
    private boolean con_posto;
    private EditText form_posto;
    private TextView form_matricola;
    private TextView text_privacy;
    private String provider_gps, provider_network;
    /**
     * Required seat length; 0 (the default) disables the length check, and it is set to 3 only for
     * OrariUniPD.
     */
    private  int char_posti;
    private LinearLayout l_posto;
    private LinearLayout ll_posto;
    private UtenteLoggato ul;
    /**
     * Career chooser dialog that each button built by DialogScelta dismisses after a career is
     * picked.
     */
    private AlertDialog DialogScelta_2;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    /**
     * Callbacks for getCurrentNetworkTime: on success the result fills the code field, and on
     * failure the exception text appears in the same custom dialog that dataLoaded uses. Both
     * paths dismiss progressDialog.
     */
    private getCurrentNetworkTime.OnTaskCompleted listener = new getCurrentNetworkTime.OnTaskCompleted() {

        @Override
        public void onTaskCompleted(String results) {
            form_codice.setText(results);
            progressDialog.dismiss();
        }

        @Override
        public void onTaskFailure(String exception) {
            progressDialog.dismiss();
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.custom_dialog);
            TextView text = (TextView) dialog.findViewById(R.id.textView_name);
            text.setText(exception);

            ImageView image = (ImageView) dialog.findViewById(R.id.imageView1);

            RelativeLayout ok = (RelativeLayout) dialog.findViewById(R.id.rel_layout);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Per-app behaviour below is chosen by comparing the app_name string resource, so one
        // layout serves several app variants.
        View rowView = inflater.inflate(R.layout.view_rileva, container, false);
        form_matricola = (TextView) rowView.findViewById(R.id.form_matricola);
        form_codice = (EditText) rowView.findViewById(R.id.form_codice);
        con_posto = getResources().getBoolean(R.bool.con_posto);
        aSwitch = (Switch) rowView.findViewById(R.id.switch1);
        ll_posto = (LinearLayout) rowView.findViewById(R.id.layout_labelPosto);
        l_posto = (LinearLayout) rowView.findViewById(R.id.layout_Posto);

        //Recupero il link all'informativa privacy dalla configurazione dell'app
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        String LinkPolicy1 = prefs.getString("LinkP1","");

        //Recupero l'id univoco da Preferences (se assente ne genero uno nuovo e lo salvo)
        SharedPreferences prefs_2 = getActivity().getSharedPreferences(getActivity().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        // The random UUID is only a default used when the key is missing; writing it back stores
        // it on first run, and later runs read the stored value and rewrite it unchanged.
        id_unico = prefs_2.getString("ID_unico", UUID.randomUUID().toString());
        SharedPreferences.Editor editor = prefs_2.edit();
        editor.putString("ID_unico", id_unico);
        editor.apply();

        ul = Common.utenteLoggato;
        // The visible identifier is the codice fiscale for UniCa Easy and the matricola otherwise,
        // while Common.matricola always receives the matricola.
        if(getResources().getString(R.string.app_name).equals("UniCa Easy"))
            matricola = ul.getCodiceFiscale();
        else
            matricola = ul.getMatricola();
        Common.matricola = ul.getMatricola();
        posto = "";
        form_matricola.setText(matricola);

        if (getActivity().getResources().getString(R.string.app_name).equals("OrariUniPD")) {
            TextView Matricola = (TextView) rowView.findViewById(R.id.Matricola);
            Matricola.setText(getString(R.string.Insert_codice_fiscale));
            // OrariUniPD requires seat codes of exactly three characters, which checkPosto
            // enforces.
            char_posti=3;
        }

        form_posto = (EditText) rowView.findViewById(R.id.form_posto);
        text_posto = (TextView) rowView.findViewById(R.id.Posto);

        text_privacy = (TextView) rowView.findViewById(R.id.privacy_message);
        if(getActivity().getResources().getString(R.string.app_name).equals("UERClass")) //Nascondiamo messaggio informativa privacy per UERClass
            text_privacy.setVisibility(View.GONE);
        String text = "Accetto l'informativa sulla privacy <a href=\""+LinkPolicy1+"\">(leggi)</a>";
        // Html.fromHtml with a mode flag exists only from API 24 (N); older devices use the
        // single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
            text_privacy.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        else
            text_privacy.setText(Html.fromHtml(text));
        // LinkMovementMethod makes the href in the privacy text clickable; any failure setting it
        // is ignored and the text just stays static.
        try{
            text_privacy.setMovementMethod(LinkMovementMethod.getInstance());
        }catch (Exception e){
        }

        // con_posto comes from a boolean resource; when true the seat fields are shown and the
        // privacy message is hidden.
        if (con_posto) {
            l_posto.setVisibility(View.VISIBLE);
            form_posto.setVisibility(View.VISIBLE);
            text_posto.setVisibility(View.VISIBLE);

            if (getActivity().getResources().getString(R.string.app_name).equals("UniCa Easy")) {
                TextView Matricola = (TextView) rowView.findViewById(R.id.Matricola);
                Matricola.setText(getString(R.string.Insert_codice_fiscale));
                text_posto.setText("Inserisci il numero del posto a sedere");
            }

            text_privacy.setVisibility(View.GONE);


        } else {
            form_posto.setVisibility(View.GONE);
            text_posto.setVisibility(View.GONE);
            l_posto.setVisibility(View.GONE);
        }

        // The online switch row is visible only in OrariUniPD.
        if(getActivity().getResources().getString(R.string.app_name).equals("OrariUniPD")==false){
            LinearLayout onlineSW = (LinearLayout) rowView.findViewById(R.id.layout_switch1);
            onlineSW.setVisibility(View.GONE);
        }

        button_logout = (TextView) rowView.findViewById(R.id.button_logout);
        button_logout.setVisibility(View.GONE);

        //Bottone conferma
        button = (Button) rowView.findViewById(R.id.button_conferma);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The seat check runs every time but only blocks submission when the variant uses
                // seats.
                boolean ok_posti = checkPosto();
                if (con_posto && !ok_posti) {
                    OpenAlertCompleta();
                    return;
                }

                startDialog();

                // Values are read from the views here on the UI thread, so the background task
                // works from these fields rather than touching the EditTexts.
                matricola = form_matricola.getText().toString();
                codice = form_codice.getText().toString();
                posto = form_posto.getText().toString();

                task = new LoadDataTask();
                task.execute((Void) null);
            }
        });


        ImageView qrcode = (ImageView) rowView.findViewById(R.id.qrcode);
        qrcode.setColorFilter(getActivity().getResources().getColor(R.color.main), PorterDuff.Mode.SRC_ATOP);
        qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickQRCode();
            }
        });


        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    // Checking the switch hides the seat row and fills the seat with "XXX"; with
                    // char_posti 3 that passes checkPosto. Unchecking clears it, so a seat must be
                    // entered again.
                    if (b==true){
                        ll_posto.setVisibility(View.GONE);
                        form_posto.setText("XXX");
                            androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                            dialog.setMessage(getString(R.string.selezionato_online));
                            androidx.appcompat.app.AlertDialog dialog2 = dialog.create();
                            dialog2.show();
                    }else{
                        ll_posto.setVisibility(View.VISIBLE);
                        form_posto.setText("");
                    }
            }
        });

        return rowView;
    }

    /**
     * The progress dialog is not cancelable, so the user cannot act until dataLoaded or the time
     * listener dismisses it.
     */
    private void startDialog(){
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.attendere2));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows Common.feedback's "message" and uses the ok image only when "result" equals "ok". If
     * feedback is still null, for example after the registration threw, the exception is caught
     * and no dialog appears.
     */
    private void dataLoaded() {
        try {
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.custom_dialog);
            TextView text = (TextView) dialog.findViewById(R.id.textView_name);
            text.setText(Common.feedback.get("message").toString());

            ImageView image = (ImageView) dialog.findViewById(R.id.imageView1);

            if (Common.feedback.get("result").toString().equals("ok")) {
                image.setImageResource(R.drawable.ok);
            }
            RelativeLayout ok = (RelativeLayout) dialog.findViewById(R.id.rel_layout);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }catch (Exception ex){
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 98 is the request code used by onClickQRCode; other codes go to the superclass.
        if (requestCode == 98) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {

                    Barcode barcode = data.getParcelableExtra("Barcode");
                    long tempo = Common.timestamp;

                    // 1000*60*20 is 1,200,000 ms, so a server timestamp of 3,600,000 ms gives slot
                    // 3.
                    long slot_temp = tempo / (1000 * 60 * 20); //slot di 20 minuti ricavato dal timestamp server
                    Log.d(VolleyLog.TAG, "Barcode read: " + barcode.displayValue);
                    byte[] validateEncodedData;
                    try {
                        // Text that is not valid Base64 is only logged, and the method returns
                        // without filling the form.
                        validateEncodedData = Base64.decode(barcode.displayValue, Base64.DEFAULT);
                    } catch (IllegalArgumentException e) {
                        Log.d(VolleyLog.TAG, "Barcode is not valid Base64");
                        return;
                    }
                    String value = new String (validateEncodedData);
                    // Only the part before the first "-" is used as the code; a decoded "ABC-123"
                    // puts "ABC" in the field.
                    String[] arrValue = value.split("-");
                    form_codice.setText(arrValue[0]);
                    boolean ok_posti = checkPosto();
                    if (con_posto && !ok_posti) {
                        OpenAlertCompleta();
                        return;
                    } else {
                        // Clicking the confirm button reuses its whole path: it checks the seat
                        // again, shows the progress dialog and starts the task.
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


    /**
     * Runs one registration off the UI thread; the result comes back to onPostExecute, which shows
     * the outcome via dataLoaded.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Boolean> {
        private boolean working = false;
        /**
         * Captured when the task is created on the UI thread, since getActivity may be null by the
         * time doInBackground runs.
         */
        private final Context appContext = getActivity().getApplicationContext();


        protected boolean isWorking() {
            return working;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Uses the application context captured when the task was created, so it stays valid
            // even if the fragment is detached while the task runs.
            Context context = appContext;
            // The last submitted matricola is saved in the app's preferences before sending.
            SharedPreferences prefs = context.getSharedPreferences(context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("Matricola", matricola);
            editor.apply();

            // Coordinates are taken from the shared Common values at send time, not from this
            // fragment.
            latitudine = Common.latitudine;
            longitudine = Common.longitudine;

            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            working = true;

            ThreadFeedbackRegistration threadFeedbackRegistration;

            // When the switch reports selected, the seat is forced to "XXX" whatever was typed.
            if (aSwitch.isSelected()){
                posto = "XXX";
            }
            // Feedback is cleared first so dataLoaded cannot show a result left over from an
            // earlier registration.
            Common.feedback = null;
            threadFeedbackRegistration = new ThreadFeedbackRegistration(context, matricola, codice, latitudine, longitudine, id_unico, posto, true);
            boolean a;
            try {
                // Any exception from the registration counts as failure, so onPostExecute still
                // runs and the progress dialog is dismissed.
                a = threadFeedbackRegistration.execute();
            } catch (Exception e) {
                a = false;
            }
            return a;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            working = false;
            // If the fragment is detached there is no activity to show dialogs on, so the result
            // is dropped and the progress dialog is not touched.
            if (getActivity() == null) {
                return;
            }


            // On failure a toast is shown, and dataLoaded still runs to dismiss the progress
            // dialog and show any feedback that was set.
            if (!success) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getActivity(), R.string.update_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            dataLoaded();
        }


    }

    public void onClickQRCode(){

        // The seat is validated before scanning because a successful scan submits right away.
        boolean ok_posti = checkPosto();
        if (con_posto && !ok_posti) {
            OpenAlertCompleta();
            return;
        }

        Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        startActivityForResult(intent, 98);
    }

    /**
     * UniCa Easy accepts seats of 1 to 5 characters. Other variants need exactly char_posti
     * characters unless it is 0; with char_posti 3, "12" fails and "123" passes.
     */
    public boolean checkPosto() {
        String posti = form_posto.getText().toString();
        if(getActivity().getResources().getString(R.string.app_name).equals("UniCa Easy")) {
            if (posti.length() < 1 || posti.length() > 5) {
                return false;
            }
            return true;
        }else{
            if (posti.length() != char_posti && char_posti != 0) {
                return false;
            }
            return true;
        }
    }

    /**
     * UniCa Easy uses a more general wording for the missing-seat warning.
     */
    public void OpenAlertCompleta(){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        String messaggio = getString(R.string.numero_posto_required);
        if(getActivity().getResources().getString(R.string.app_name).equals("UniCa Easy")){
            messaggio = getString(R.string.numero_posto_required_general);
        }
        builder.setMessage(messaggio)
                .setTitle("Attenzione");
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds a chooser with one button per career in Common.carriere. Picking one updates
     * Common.matricola, the logged user's matID and matricola, stores the user, and refreshes the
     * shown matricola.
     */
    public class DialogScelta{
        private Context context;
        public DialogScelta(Context context){
            this.context = context;
        }
        public  AlertDialog createDialog(){
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Scegli matricola");


            builder.setMessage("Scegli la matricola con cui vuoi rilevare");

            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.scegli_carriera_popup, null);

            // This inflated container is the view that receives the career buttons.
            LinearLayout popupCarriere = (LinearLayout) View.inflate(context, R.layout.scegli_carriera_popup, null);
            builder.setView(popupCarriere);

            for(final CarrieraEsse3 c : Common.carriere){

                Button btn = new Button(context);
                btn.setBackgroundColor(Color.WHITE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Common.matricola = c.getMatricola();
                        Common.utenteLoggato.matID = c.getMatID();
                        Common.utenteLoggato.setMatricola(c.getMatricola());
                        // The chosen career is persisted so later reads of the stored user see the
                        // new matricola.
                        Store.storeUtente(Common.utenteLoggato,context);
                        matricola=c.getMatricola();
                        form_matricola.setText(matricola);
                        DialogScelta_2.dismiss();
                    }
                });
                btn.setText(c.getMatricola());
                popupCarriere.addView(btn);
            }

            return builder.create();
        }


    }


}
