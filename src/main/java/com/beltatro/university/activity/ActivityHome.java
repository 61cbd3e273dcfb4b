/*
 * Runs the app's main screen, a navigation drawer whose items either swap a fragment into one
 * container, open a link, or start another activity. onCreate clears the shared static flags in
 * Common, copies launch-intent extras into them and rebuilds the shared State from storage.
 * configureView, createDataTask, reloadData and dataLoaded override LoadingActivity hooks. The
 * data task downloads the university and falls back to the stored copy if that fails. dataLoaded
 * then consumes the one-shot open flags to pick the first screen and sets which drawer items are
 * visible. Login state lives in Common and in SharedPreferences; onActivityResult and
 * onClickLogout feed changes back through reloadData or dataLoaded.
 */
package com.beltatro.university.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyLog;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.gcm.TokenKeeper;
import com.beltatro.university.model.Facolta;
import com.beltatro.university.model.NotificationMessage;
import com.beltatro.university.model.Orario;
import com.beltatro.university.model.OrarioNew;
import com.beltatro.university.model.PeriodoDidattico;
import com.beltatro.university.model.ServiceMessage;
import com.beltatro.university.model.Universita;
import com.beltatro.university.model.UtenteLoggato;
import com.beltatro.university.store.Store;
import com.beltatro.university.synchronization.ThreadDownloadNotifications;
import com.beltatro.university.synchronization.ThreadDownloadUni;
import com.beltatro.university.synchronization.ThreadUpdateAll;
import com.beltatro.university.synchronization.ThreadUploadProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class ActivityHome extends LoadingActivity
{
    private ProgressDialog progressDialog;

    /**
     * Drawer found in configureView. openFragmentFromDrawer, OpenDrawer, onClickDrawerMenu and
     * onOptionsItemSelected all act on it, so configureView must run before any of them.
     */
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    public Toolbar toolbar;
    private Button pushnotificabutton;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Login and logout items are kept in fields so SetMenuLogged and dataLoaded can toggle them
     * without searching the menu again. They stay null until configureView fills them.
     */
    private MenuItem itemLogin;
    private MenuItem itemLogout;
    /**
     * The booklet and exam items are toggled in dataLoaded from esse3_url, background_webview and
     * login_only_eb.
     */
    private MenuItem itemLibretto;
    private MenuItem itemEsami;
    private MenuItem itemBadge;
    /**
     * Fragment container. Many open methods clear its child views and make its background
     * transparent before the fragment is replaced.
     */
    private FrameLayout frame;
    private boolean mToolBarNavigationListenerIsRegistered = false;
    /**
     * Last value chosen in showDateTimePicker, in day/month/year hour:minute form. It stays unset
     * until that dialog's confirm button is pressed.
     */
    String date;
    private Context contesto;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. ACTIVITY_PUSH is sent
     * with the subject-choice screen but has no branch there.
     */
    private static final int ACTIVITY_LOGIN = 1;
    private static final int ACTIVITY_PUSH = 2;
    private static final int ACTIVITY_LOGOUT = 3;
    private static final int ACTIVITY_BADGE = 4;

    /**
     * Codes for the login flows. ACTIVITY_LOGIN_ALL is the one started by onClickLogin, by
     * dataLoaded and by the cancelled branch for ACTIVITY_LOGIN_ESSE3 in onActivityResult.
     */
    private static final int ACTIVITY_LOGIN_ALL = 100;
    private static final int ACTIVITY_LOGIN_ESSE3 = 101;
    private static final int ACTIVITY_LOGIN_SSO = 103;

    public void onCreate(Bundle savedInstanceState)
    {
        // The notification channel is created on every launch, before anything else. On Android 8
        // and later, creating a channel whose id already exists does not reset the user's settings
        // for it.
        createNotificationChannel();
        // Server URLs come from this activity's own preferences, falling back to string resources
        // (see getUrl). LoadAppDataTask reads them later from Common.
        Common.urlDownload = getUrl();
        Common.pushUrl = getPushUrl();
        Common.failed_login = false;

        Common.message_fail = "";

        // All one-shot open flags are cleared, because static fields can outlive the activity and
        // a previous run's values would otherwise pick the first screen. dataLoaded reads each
        // flag and clears it.
        Common.openLibretto = false;
        Common.openPrenotazioni = false;
        Common.openRilevazione = false;
        Common.openEsami = false;
        Common.openProfilo = false;
        Common.openWebview = false;
        Common.page_to_open = 0;
        Common.openAulaStudio = false;

        // Launch extras can request a first screen. openEsami was set false above and is
        // overwritten here by the OpenEsami extra, which defaults to false.
        Common.openAgenda = this.getIntent().getBooleanExtra("OpenAgenda", false);
        Common.openLesson = this.getIntent().getBooleanExtra("OpenLesson", false);
        Common.openEsami = this.getIntent().getBooleanExtra("OpenEsami", false);
        Common.openShowBadge = this.getIntent().getBooleanExtra("OpenShowBadge", false);
        Common.Iscrizione = false;


        /// EXC PROVIDER
        try {
            // Creates a TLS 1.2 context and asks Google Play services to update the security
            // provider. Both happen before super.onCreate and before any network loading.
            SSLContext.getInstance("TLSv1.2");
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {

            // A repairable Play services problem shows the error dialog for its status code;
            // startup continues either way.
            GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), this, 0).show();
        } catch (GooglePlayServicesNotAvailableException e) {

            Log.e("SecurityException", "Google Play Services not available.");
        }
        catch(Exception e)
        {
                  // Any other failure is only printed, so startup never stops here.
                  e.printStackTrace();
        }


        super.onCreate(savedInstanceState);
        String codice_versione = "";
        String versione = "";
        PackageInfo pinfo;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
            versione = pinfo.versionName;
            codice_versione = String.valueOf(pinfo.versionCode);


        } catch (PackageManager.NameNotFoundException e) {
        }


        // Walks every extra of the launch intent and logs each key. The key Prenotazione_risucita
        // opens the reservations screen and shows its value in a snackbar.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                if (key.equals("Prenotazione_risucita")) {
                    OpenPrenotazioni();
                    Common.openPrenotazioni = true;
                    // Looks up drawer_layout, so it depends on the layout that super.onCreate has
                    // already set.
                    Snackbar.make(findViewById(R.id.drawer_layout), value.toString(), Snackbar.LENGTH_LONG)
                            .show();
                }


                Log.d("Intent", "Key: " + key + " Value: " + value);
            }


        }
            // Builds a State from stored data right away, so screens opened before the data task
            // finishes already have the university, notifications and saved schedules.
            // LoadAppDataTask later replaces this State with a new one.
            Universita uni = Store.loadUni(this);
            Common.state = new com.beltatro.university.model.State();
            Common.state.SetNotificationMap(Store.loadNotification(this));
            Common.state.orariSalvati = Store.loadOrariNew(this);
            Log.d(VolleyLog.TAG, "AgendaHomeCreate:" + Common.state.getOrariSalvati().size());
            Common.state.cleanupNotificationMessages();
            Common.state.setUniversity(uni);

            //get token for notifications
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure the token is only logged and nothing is stored.
                        if (!task.isSuccessful()) {
                            Log.w("Key", "getInstanceId failed", task.getException());
                            return;
                        }

                        String token = task.getResult();


                        Log.d("Gcm","registered: " + token);

                        // obtain stored token
                        String oldToken = TokenKeeper.getOldToken(getApplicationContext());
                        // Only a new or changed token is stored and uploaded; a token equal to the
                        // saved one causes no upload. A null saved token counts as changed.
                        if (oldToken == null || !oldToken.equals(token)) {
                            TokenKeeper.setNewToken(getApplicationContext(), token);
                            TokenKeeper.removeBackupToken(getApplicationContext());

                            // postProfile runs on a plain background thread, so the upload stays
                            // off the main thread. Nothing waits for its result.
                            Thread postToken = new Thread() {

                                @Override
                                public void run() {

                                    ThreadUploadProfile.postProfile(getApplicationContext());

                                }


                            };

                            postToken.start();
                        }
                        Log.d("Key", token);
                    }
                } );


                // Counts schedules stored in the older Orario format. If any exist, a notice is
                // shown once and the list is overwritten with an empty one, so later launches find
                // size 0 and skip this block.
                int size=Store.loadOrari(this).size();

                if(size>0) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setMessage(getResources().getString(R.string.elimina_profili_vecchi));
                    alertDialog.setCancelable(true);
                    alertDialog.setPositiveButton(getString(R.string.ok), null);
                    alertDialog.create().show();
                    ArrayList<Orario> orari = new ArrayList<>();

                    Store.storeOrari(orari,this);

                }



    }



    private void ColoraDrawable() {

        ArrayList<String> elencoName = new ArrayList<>(Arrays.asList("ic_luogo" , "ic_clock" , "ic_type" , "expand_less" , "expand_more" , "icons8_lecture" , "icons8_exam" , "sharp_person_black_48"));


        for(String element : elencoName)
        {
            Drawable icon= getResources().getDrawable(getResources().getIdentifier("drawable/" + element, null, getPackageName()) );
            icon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.main_darker), PorterDuff.Mode.SRC_ATOP));
        }



    }





    /**
     * Finds the drawer, container and toolbar and makes the toolbar the action bar, with a menu
     * icon as its home indicator. It then sets drawer item visibility from resource flags. Every
     * other method uses the fields filled here, so this has to run first.
     */
    @Override
    protected void configureView()
    {
        // Set up the drawer.
        mDrawerLayout = findViewById(R.id.drawer_layout);
        frame=findViewById(R.id.fragment_container);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
        navigationView= findViewById(R.id.nav_view);
        navigationView.inflateHeaderView(R.layout.layout_header_view);
        View header = navigationView.getHeaderView(0);

        header.setBackgroundColor(getResources().getColor(R.color.backgroun_logo));


        // Each selection is marked checked and closes the drawer before being routed by item id.
        // Ids with no case are only checked. true is always returned, so the item shows as
        // selected.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        menuItem.setChecked(true);
                        mDrawerLayout.closeDrawers();

                        int id = menuItem.getItemId();

                        switch (id) {

                            case R.id.button_eseguilogin:

                                onClickLogin();
                                break;


                            case R.id.button_eseguilogout:

                                onClickLogout();
                                break;

                            case R.id.button_esse3:

                                openEsami();
                                break;

                            case R.id.libretto:

                                OpenLibretto();
                                break;

                            case R.id.info:

                                // The info item starts the onboarding activity instead of opening
                                // a fragment.
                                Intent OnBoard = new Intent(getApplicationContext(), ActivityOnBoard.class);
                                startActivity(OnBoard);
                                break;


                            case R.id.button_rubrica:
                                onClickRubirca();
                                break;

                            case R.id.button_notifiche:
                                openListaNotifiche();
                                break;

                            case R.id.button_didattica:
                                openDidattica();
                                break;

                            case R.id.button_Unimib:

                                onClickUnimibLife();
                                break;

                            case R.id.button_badge:
                                openBadge();
                                break;

                            case R.id.aula_studio:

                                OpenAuleStudio();

                                break;

                            case R.id.prenotazioni:

                                OpenPrenotazioni();

                                break;

                            case R.id.button_logistica:

                                openFragmentFromDrawer(new FragmentSedi());

                                break;

                            case R.id.button_exam:

                                openFragmentFromDrawer(new FragmentEsami());
                                break;

                            case R.id.show_badge:
                                onClickShowBadge();
                                break;

                            case R.id.button_1:
                                onClickLink1();
                                break;

                            case R.id.button_2:
                                onClickLink2();
                                break;

                            case R.id.button_3:
                                onClickLink3();
                                break;

                            case R.id.button_4:
                                onClickLink4();
                                break;

                            case R.id.button_5:
                                onClickLink5();
                                break;

                            case R.id.button_6:
                                onClickLink6();
                                break;

                            case R.id.easy_lesson:

                                OpenEasyLesson();
                                break;

                            case R.id.easy_lesson_presenze:

                                OpenEasyLessonPresenze();


                                break;

                            case R.id.button_pushnotifica:

                                avviaActivityNotificheDocente();
                                break;
                            case R.id.submenu: openListaSubmenu(); break;

                        }

                        return true;
                    }
                });



        // Items stored in fields are toggled again in dataLoaded; the others below are set only
        // here.
        itemBadge = navigationView.getMenu().findItem(R.id.button_badge);
        itemLibretto = navigationView.getMenu().findItem(R.id.libretto);
        itemEsami=navigationView.getMenu().findItem(R.id.button_esse3);


        // show_qr is applied after show_badge. When both flags are true, the item keeps the QR
        // icon and the title Entrata.
        if (getResources().getBoolean(R.bool.show_badge))
            navigationView.getMenu().findItem(R.id.show_badge).setVisible(true);

        if (getResources().getBoolean(R.bool.show_qr))
        {
            navigationView.getMenu().findItem(R.id.show_badge).setVisible(true);
            navigationView.getMenu().findItem(R.id.show_badge).setIcon(getResources().getDrawable(R.drawable.qr_code));
            navigationView.getMenu().findItem(R.id.show_badge).setTitle("Entrata");

        }

        MenuItem item = navigationView.getMenu().findItem(R.id.button_exam);

        if (getResources().getBoolean(R.bool.agenda_esami))
            item.setVisible(true);


        itemLogin = navigationView.getMenu().findItem(R.id.button_eseguilogin);
        itemLogout = navigationView.getMenu().findItem(R.id.button_eseguilogout);


        // Each custom link item appears only if its link resource is non-empty, and takes its
        // title from the matching title resource. With an empty link, the item keeps whatever
        // visibility the menu defines.
        if (!getResources().getString(R.string.link1).equals("") ) {
            navigationView.getMenu().findItem(R.id.button_1).setVisible(true);
            navigationView.getMenu().findItem(R.id.button_1).setTitle(getResources().getString(R.string.title1));
        }
        if (!getResources().getString(R.string.link2).equals("")) {
            navigationView.getMenu().findItem(R.id.button_2).setVisible(true);
            navigationView.getMenu().findItem(R.id.button_2).setTitle(getResources().getString(R.string.title2));
        }
        if (!getResources().getString(R.string.link3).equals("")){
            navigationView.getMenu().findItem(R.id.button_3).setVisible(true);
            navigationView.getMenu().findItem(R.id.button_3).setTitle(getResources().getString(R.string.title3));
        }
        if (!getResources().getString(R.string.link4).equals("")){
            navigationView.getMenu().findItem(R.id.button_4).setVisible(true);
            navigationView.getMenu().findItem(R.id.button_4).setTitle(getResources().getString(R.string.title4));
        }
        if (!getResources().getString(R.string.link5).equals("")){
            navigationView.getMenu().findItem(R.id.button_5).setVisible(true);
            navigationView.getMenu().findItem(R.id.button_5).setTitle(getResources().getString(R.string.title5));
        }
        if (!getResources().getString(R.string.link6).equals("")){
            navigationView.getMenu().findItem(R.id.button_6).setVisible(true);
            navigationView.getMenu().findItem(R.id.button_6).setTitle(getResources().getString(R.string.title6));
        }






        // In badge-only builds the toolbar home button, which otherwise opens the drawer, is
        // hidden.
        if (getResources().getBoolean(R.bool.solo_badge))
        {
            ab.setDisplayShowHomeEnabled(false);
            ab.setDisplayHomeAsUpEnabled(false);
        }

            if (getResources().getBoolean(R.bool.solo_lesson))
            {


            }

        // The study rooms and Easy Lesson items appear only when their URL resources are set. The
        // attendance item also needs rileva_easylesson as well as a non-empty Easy Lesson URL.
        if  (!getResources().getString(R.string.url_aule_studio).equals("")){

            navigationView.getMenu().findItem(R.id.aula_studio).setVisible(true);
        }

        if  (!getResources().getString(R.string.url_easy_lesson).equals("")) {

            navigationView.getMenu().findItem(R.id.easy_lesson).setVisible(true);
            if (getResources().getBoolean(R.bool.rileva_easylesson))
                navigationView.getMenu().findItem(R.id.easy_lesson_presenze).setVisible(true);
        }

        // One build, matched by its exact app_name, hides the locations item.
        if (getResources().getString(R.string.app_name).equals("IULM Lezioni"))
            navigationView.getMenu().findItem(R.id.button_logistica).setVisible(false);

    }

    /**
     * A logged-in user (Common.utenteLoggato not null) gets the booklet fragment; anyone else gets
     * the variant that asks them to log in. OpenPrenotazioni, OpenEasyLesson,
     * OpenEasyLessonPresenze, openEsami and onClickShowBadge make the same split.
     */
    public void OpenLibretto() {

        if (Common.utenteLoggato != null)
            openFragmentFromDrawer( new FragmentLibretto());
        else
            openFragmentFromDrawer(new FragmentLibrettoDaLoggare());
        }




    public void OpenPrenotazioni() {

        if (Common.utenteLoggato != null)
            openFragmentFromDrawer(new FragmentPrenotazioni());
        else
            openFragmentFromDrawer(new FragmentPrenotazioniDaLoggare());

    }



    private void openImpostazioni() {

        openFragmentFromDrawer(new FragmentImpostazioni());
    }

    /**
     * Reloads saved schedules into the shared State so the choice reflects storage. With a
     * university and at least one schedule it opens today's agenda, otherwise the settings
     * fragment. For example, a university with zero stored schedules leaves orariPresenti false,
     * so settings opens.
     */
    private void openDidattica() {
        boolean orariPresenti = false;

        if (Common.state != null && Common.state.getUniversity() != null) {
            ArrayList<OrarioNew> orari = Store.loadOrariNew(this);
            Common.state.setOrariSalvati(orari);
            orariPresenti = orari != null && orari.size() > 0;
        }
        if (Common.state == null || Common.state.getOrariSalvati() == null) {
            // recreate activity
            recreate();
            return;
        }

        if (Common.state.getUniversity() != null && orariPresenti)
           openFragmentFromDrawer(new FragmentAgendaOggi());
        else
            openImpostazioni();
    }




    private void openListaNotifiche() {
        openFragmentFromDrawer( new FragmentListaNotifiche() );
    }


    /**
     * Besides opening the fragment, this replaces the window background with new_background.
     */
    public void OpenAuleStudio() {

        frame.removeAllViews();
        frame.setBackgroundColor(Color.TRANSPARENT);

        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.new_background));
        openFragmentFromDrawer(new FragmentAuleStudio());


    }

    public void OpenEasyLesson() {

        if (Common.utenteLoggato != null)
        {
            frame.removeAllViews();
            frame.setBackgroundColor(Color.TRANSPARENT);

            getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.new_background));
            openFragmentFromDrawer(new FragmentEasyLesson());
        }
           else
        {
            frame.removeAllViews();
            frame.setBackgroundColor(Color.TRANSPARENT);

            getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.new_background));
            openFragmentFromDrawer(new FragmentDaLoggare());
        }


        }

    public void OpenEasyLessonPresenze() {

        if (Common.utenteLoggato != null)
        {
            frame.removeAllViews();
            frame.setBackgroundColor(Color.TRANSPARENT);

            getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.new_background));
            openFragmentFromDrawer(new FragmentEasyLessonPresenze());
        }
        else
        {
            frame.removeAllViews();
            frame.setBackgroundColor(Color.TRANSPARENT);

            getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.new_background));
            // tipo tells the login prompt fragment which screen asked for it: ELP here, SB from
            // onClickShowBadge.
            FragmentDaLoggare fragmentLogin = new FragmentDaLoggare();

            fragmentLogin.tipo = "ELP";
            openFragmentFromDrawer(fragmentLogin);
        }


    }

    /**
     * When login_badge is Nessuno, the old registration form always opens. Otherwise a logged-in
     * user gets ActivityNewRegistrazione and anyone else gets a registration form chosen by
     * app_name. These Activity-named classes are passed to openFragmentFromDrawer, so they are
     * Fragment subclasses.
     */
    public void openBadge() {

       if (!getResources().getString(R.string.login_badge).equals("Nessuno")) {

           if (Common.utenteLoggato != null) {
               frame.removeAllViews();
               frame.setBackgroundColor(Color.TRANSPARENT);
               getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.new_background));
               openFragmentFromDrawer(new ActivityNewRegistrazione());

           } else {
               frame.removeAllViews();
               frame.setBackgroundColor(Color.TRANSPARENT);

               getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.new_background));
               // Two builds, matched by exact app_name, use the newer form; every other app_name
               // gets the old one.
               if(getResources().getString(R.string.app_name).equals("UniCa Easy") || getResources().getString(R.string.app_name).equals("Easyutv"))
               openFragmentFromDrawer(new ActivityFormRegistrazione());
               else
               openFragmentFromDrawer(new ActivityFormRegistrazioneOld());


           }

       }
       else {

           frame.removeAllViews();
           frame.setBackgroundColor(Color.TRANSPARENT);

           getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.new_background));

           openFragmentFromDrawer(new ActivityFormRegistrazioneOld());
       }

        }


    /**
     * Opens the university's getUrlEsse3 address in an external app, but only when a university is
     * loaded and isEsse3Enabled is true; otherwise nothing happens.
     */
    public void onClickEsse3() {

        final Universita uni = Common.state.getUniversity();

        if (uni != null && uni.isEsse3Enabled()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(uni.getUrlEsse3()));
            startActivity(i);
        }
    }

    /**
     * The exam calendar gets position 0 before it is shown. Without a logged-in user the login
     * prompt variant opens and the window background is left unchanged.
     */
    public void openEsami() {

        frame.removeAllViews();
        frame.setBackgroundColor(Color.TRANSPARENT);

        if(Common.utenteLoggato !=null) {

            getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.new_background));
            FragmentCalendarioEsami f=new FragmentCalendarioEsami();
            f.position=0;

            openFragmentFromDrawer(f);
        }
        else
        {
            openFragmentFromDrawer(new FragmentEsamiDaLoggare());
        }


    }

    public void onClickRubirca() {

        frame.removeAllViews();
        frame.setBackgroundColor(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.new_background));
        openFragmentFromDrawer(new FragmentRubrica());

    }


    private void checkPushEnabled() {
    }

    private void avviaActivityNotificheDocente()
    {
        // Starts the subject-choice screen with the extra key set to a, asking for a result under
        // ACTIVITY_PUSH.
        Intent push = new Intent(ActivityHome.this,
                ActivityMaterieScelte.class);
        push.putExtra("key","a");
        startActivityForResult(push, ACTIVITY_PUSH);
    }

    /**
     * If the package named in the code is installed, its launch intent is started. Otherwise its
     * store listing opens through the market scheme, falling back to the web listing when no
     * activity handles that scheme.
     */
    public void onClickUnimibLife(){

        if (appInstalledOrNot("it.unimib.disco.app")) {
            Intent i = getPackageManager().getLaunchIntentForPackage("it.unimib.disco.app");
            startActivity(i);
            System.out.println("App is already installed on your phone");
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "it.unimib.disco.app")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "it.unimib.disco.app")));
            }
            System.out.println("App is not currently installed on your phone");
        }

    }

    private void openListaSubmenu() {
        openFragmentFromDrawer(new FragmentSubmenu());
    }

    /**
     * Starts the combined login screen in Studente mode. The result comes back as
     * ACTIVITY_LOGIN_ALL, where the returned data string decides whether data are reloaded.
     */
    public void onClickLogin() {
        Intent loginIntent = new Intent(ActivityHome.this, ActivityLoginAll.class);
        loginIntent.putExtra("Modalita", "Studente");

        startActivityForResult(loginIntent, ACTIVITY_LOGIN_ALL);
    }

    /**
     * For a logged-in user, show_badge takes priority over show_qr: the badge activity opens if it
     * is set, else the QR fragment, and if neither is set nothing opens. A logged-out user gets
     * the login prompt tagged SB.
     */
    public void onClickShowBadge() {

        if (Common.utenteLoggato != null) {


            if (getResources().getBoolean(R.bool.show_badge)) {
                Intent badgeIntent = new Intent(ActivityHome.this, ActivityShowBadge.class);

                startActivity(badgeIntent);
            } else if (getResources().getBoolean(R.bool.show_qr)) {
                frame.removeAllViews();
                frame.setBackgroundColor(Color.TRANSPARENT);
                getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.new_background));
                openFragmentFromDrawer(new FragmentQRCode());


            }
        }
        else {
            frame.removeAllViews();
            frame.setBackgroundColor(Color.TRANSPARENT);

            getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.new_background));
            FragmentDaLoggare fragmentLogin = new FragmentDaLoggare();
            fragmentLogin.tipo="SB";
            openFragmentFromDrawer(fragmentLogin);
        }
    }

    /**
     * Clears the login held in Common, the stored user and photo, the WebView cache and all
     * cookies, and switches preferences to guest mode. Because Modalita becomes Ospite, the
     * dataLoaded call at the end does not force the login screen; it only refreshes the menus and
     * the first screen.
     */
    public void onClickLogout() {

        Common.userId = null;
        Common.matricola=null;

        Common.utenteLoggato=null;
        Store.storeUtente(null,this);
        Common.credenziali=null;

        Store.storeFoto(null,this);

        // A WebView is created only to clear the WebView cache, disk files included.
        WebView w = new WebView(this);
        w.clearCache(true);


        // Cookie removal is asynchronous; with an empty callback, logout does not wait for it to
        // finish.
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {


            }
        });


        final SharedPreferences sharedPreferences = getSharedPreferences(getApplicationContext().getPackageName(),Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("Modalita","Ospite");
        editor.remove("Credenziali");
        editor.remove("UserId");
        // MatricolaBadge is set to an empty string rather than removed, so later reads get an
        // empty string instead of their default.
        editor.putString("MatricolaBadge","");

        editor.apply();

        dataLoaded();
    }

    /**
     * When no State exists, as when the static fields have been lost, the logged-in user, the
     * teacher's code, careers, matricola and credentials are restored from storage before the base
     * reload. If getCredenziali fails, Common.credenziali keeps its previous value.
     */
    @Override
    protected void reloadData()
    {
        if (Common.state == null)
        {
            String nomepackage = getApplicationContext().getPackageName();

            final SharedPreferences sharedPreferences = getSharedPreferences(nomepackage, Context.MODE_PRIVATE);

            final SharedPreferences.Editor editor = sharedPreferences.edit();

            String modalitaLogin = sharedPreferences.getString("Modalita", "");
            if (modalitaLogin.equals("Docente"))
                Common.userId = sharedPreferences.getString("UserId", "");
            Common.utenteLoggato=Store.loadUtente(this);

            if(Common.utenteLoggato!=null)
                Log.d(VolleyLog.TAG,"Loggato");
            else
                Log.d(VolleyLog.TAG,"NonLoggato");

            UtenteLoggato utente = Common.utenteLoggato;

            if (utente != null)
                {
                    Common.carriere = utente.carriere;
                    Common.matricola = utente.matID;
                    try {
                        Common.credenziali=utente.getCredenziali();
                    }
                    catch (Exception e)
                    {

                    }

                }


            super.reloadData();
        }
        else
            super.reloadData();
    }

    /**
     * The update message takes priority; the service message is shown only when there is no new
     * update.
     */
    private void showMessages(boolean hasNewUpdate)
    {
        if (hasNewUpdate)
            showUpdateMessage();
        else
            showServiceMessage();
    }

    @Override
    protected void dataLoaded() {
        super.dataLoaded();

        String nomepackage = getApplicationContext().getPackageName();

        final SharedPreferences sharedPreferences = getSharedPreferences(nomepackage, Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = sharedPreferences.edit();

        String modalitaLogin = sharedPreferences.getString("Modalita", "");


        // On a first run with both login_url and esse3_url set there is no saved Modalita, so the
        // login screen opens in DaZero mode and the method returns early. Menus and the first
        // screen are then set only after that result triggers a reload.
        if (modalitaLogin.equals("")&& !getResources().getString(R.string.login_url).equals("") && !getResources().getString(R.string.esse3_url).equals("")) {

            Intent loginAll = new Intent(ActivityHome.this, ActivityLoginAll.class);
            loginAll.putExtra("Modalita", "DaZero");

            startActivityForResult(loginAll, ACTIVITY_LOGIN_ALL);
            return;
        } else {

            // Onboarding opens only once, and only when page_onboard is set: ShowOnboard is
            // written true right after starting it.
            Boolean showOnBoard = sharedPreferences.getBoolean("ShowOnboard", false);

            if (!showOnBoard && !getResources().getString(R.string.page_onboard).equals("")) {


                Intent onBoard = new Intent(this, ActivityOnBoard.class);
                startActivity(onBoard);

                editor.putBoolean("ShowOnboard", true);
                editor.apply();
            }
        }

        // Badge-only and lesson-only builds force their screen by setting the same one-shot flags
        // that are handled below.
        if(getResources().getBoolean(R.bool.solo_badge))
        {
           Common.openRilevazione=true;
        }

        if(getResources().getBoolean(R.bool.solo_lesson))
        {
           Common.openLesson=true;
        }

        // Lists each changed course in a dialog; for example, two keys give a message with two
        // tab-indented lines. The map is set to null right after, so the dialog appears once for
        // each set of changes.
        if (Common.modifiche_orario != null && Common.modifiche_orario.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String message = "Le lezioni dei seguenti insegnamenti hanno subito delle modifiche:\n";

            for (Map.Entry modifica : Common.modifiche_orario.entrySet()) {


                message += "\t- " + modifica.getKey() + "\n";

            }

            builder.setMessage(message).setTitle("Ci sono state modifiche");

            AlertDialog dialog = builder.create();
            dialog.show();

        }

        Common.modifiche_orario = null;

        boolean hasAnyUnreadNotification = false;

        if (Common.state != null && Common.state.getUniversity() != null) {
            // Iterates over a copy of the list, so changes to the shared list during the loop
            // cannot break the iteration.
            for (NotificationMessage n : new ArrayList<>(Common.state.getNotificationMessages())) {

                if (!n.isRead())
                    hasAnyUnreadNotification = true;

            }
        }

            // containsOpen records that a screen was chosen. If it stays false, the drawer is
            // opened at the end.
            boolean containsOpen = false;
            // openProfilo is only cleared and sets containsOpen: no screen opens for it here, yet it
            // still skips the default screen below. openAgenda opens the agenda.
            if (Common.openProfilo) {
                Common.openProfilo = false;
                containsOpen = true;

            }


            if (Common.openAgenda) {
                Common.openAgenda = false;
                openDidattica();
                containsOpen = true;

            }

            // Only the first true flag in this chain opens its screen and is cleared; any later
            // true flags stay set until the next dataLoaded call. For example, with openLibretto
            // and openLesson both true, the booklet opens now and the lesson screen the next time.
            // The agenda opened above heads the chain, so the default screen does not replace it.
            else if (Common.openLibretto) {
                Common.openLibretto = false;
                OpenLibretto();
                containsOpen = true;

            }
            else if (Common.openEsami) {
                Common.openEsami = false;
                openFragmentFromDrawer(new FragmentEsami());
                containsOpen = true;

            }
            else if (Common.openWebview) {
                Common.openWebview = false;


                 // page_to_open selects the web link: 2, 3 and 4 open links 2, 3 and 4, and other
                 // values open link 1.
                 if (Common.page_to_open == 2) {
                    onClickLink2();
                   }else
                 if (Common.page_to_open == 3) {
                    onClickLink3();
                 } else
                     if (Common.page_to_open == 4) {
                    onClickLink4();
                } else {
                    onClickLink1();
                }
                 containsOpen = true;

            } else if (Common.openAulaStudio) {
                Common.openAulaStudio = false;
                OpenAuleStudio();
                containsOpen = true;

            } else if (Common.openRilevazione) {
                Common.openRilevazione = false;
                openBadge();
                containsOpen = true;

            }
            else if (Common.openPrenotazioni) {
                Common.openPrenotazioni = false;
                OpenPrenotazioni();
                containsOpen = true;

            }
            else if (Common.openLesson) {
                Common.openLesson = false;
                OpenEasyLesson();
                containsOpen = true;

            }

                else
                    if (Common.openLessonPresenze) {
                Common.openLessonPresenze = false;
                OpenEasyLessonPresenze();
                containsOpen = true;

            }
                    else  if (Common.openShowBadge) {
                Common.openShowBadge = false;
                onClickShowBadge();
                containsOpen = true;

            } else if (!containsOpen) {


                // With no open flag set, guest-only builds (or the userId condition) show the
                // notification list if any notification is unread, otherwise a screen chosen from
                // the university's settings. Everyone else lands on settings.
                if ((getResources().getBoolean(R.bool.ospite_only)) || android.text.TextUtils.isEmpty(Common.userId)) {


                    if (!hasAnyUnreadNotification) {
                        if (Common.state != null && Common.state.getUniversity() != null) {
                            // Priority: the agenda if profiloagenda is set, then locations if aule
                            // is set, then the badge if getwsBadge is non-empty, else locations.
                            // Without a loaded university, openDidattica decides.
                            if (Common.state.getUniversity().profiloagenda) {
                                openDidattica();
                            } else if (Common.state.getUniversity().aule) {
                                openFragmentFromDrawer(new FragmentSedi());
                            } else if (!Common.state.getUniversity().getwsBadge().equals("")) {
                                openBadge();

                            } else {

                                openFragmentFromDrawer(new FragmentSedi());
                            }
                        } else {
                            openDidattica();
                        }
                    } else {
                        openListaNotifiche();
                        // Only the notification list counts as a chosen screen here; the other
                        // default screens leave containsOpen false, so the drawer also opens over
                        // them.
                        containsOpen=true;
                    }

                }else
                {
                    openImpostazioni();
                }

            }
            // The address book item follows Rubrica_url on every dataLoaded call.
            if (!getResources().getString(R.string.Rubrica_url).equals(""))
                navigationView.getMenu().findItem(R.id.button_rubrica).setVisible(true);
            else
                navigationView.getMenu().findItem(R.id.button_rubrica).setVisible(false);



        // The badge item is hidden first and shown again only when the university has a non-empty
        // badge service URL.
        navigationView.getMenu().findItem(R.id.button_badge).setVisible(false);


             String urlWSBadge = (Common.state != null && Common.state.getUniversity() != null) ? Common.state.getUniversity().getwsBadge() : null;

            if(urlWSBadge!=null)
            {
                if(!urlWSBadge.equals(""))
                navigationView.getMenu().findItem(R.id.button_badge).setVisible(true);
            }

            if (getResources().getString(R.string.app_name).equals("UniMiB Course")) {
                navigationView.getMenu().findItem(R.id.button_Unimib).setVisible(true);
            }

            // The submenu item is only ever made visible here, when the submenu flag is true.
            if(getResources().getBoolean(R.bool.submenu))
            {

                navigationView.getMenu().findItem(R.id.submenu).setVisible(true);
            }


            // The booklet and exam items need esse3_url to be set and background_webview to be
            // false; login_only_eb then hides both items.
            if (!getResources().getString(R.string.esse3_url).equals("") && !getResources().getBoolean(R.bool.background_webview)) {

                itemLibretto.setVisible(true);
                itemEsami.setVisible(true);
                // This call uses matricola. When the login items are shown below, SetMenuLogged
                // runs again with utenteLoggato, and that later call decides what is visible.
                SetMenuLogged(Common.matricola != null);

            } else {
                itemLibretto.setVisible(false);
                itemEsami.setVisible(false);
            }

            if(getResources().getBoolean(R.bool.login_only_eb))
            {
                itemLibretto.setVisible(false);
                itemEsami.setVisible(false);
            }



            // Login and logout items are hidden only when login_url is empty and
            // background_webview is false.
            if ((getResources().getString(R.string.login_url).equals("")) && !getResources().getBoolean(R.bool.background_webview)) {
                itemLogin.setVisible(false);
                itemLogout.setVisible(false);
            } else {
                itemLogin.setVisible(true);
                itemLogout.setVisible(true);
                SetMenuLogged((Common.utenteLoggato != null));
            }


            if (!containsOpen)
                OpenDrawer();



    }


    /**
     * Shows the university's message in a cancellable dialog with a single OK button that only
     * closes it.
     */
    private void showUpdateMessage()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(Common.state.getUniversity().getMessage());
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(getString(R.string.ok), null);
        alertDialog.create().show();
    }

    /**
     * Shows the stored service message only if its version is 2, its expiry is set and later than
     * now, and it has not been shown yet. For example, a version 1 message, or one whose expiry
     * has passed, is never displayed.
     */
    private void showServiceMessage()
    {
        ServiceMessage serviceMessage = Store.loadServiceMessage(this);

        if (serviceMessage != null && serviceMessage.getVersion() == 2
                && serviceMessage.getServiceExpiration() != null
                && serviceMessage.getServiceExpiration().after(new Date()) && !serviceMessage.isShown())
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            alertDialog.setMessage(serviceMessage.getServiceMessage());
            alertDialog.setCancelable(true);
            alertDialog.setPositiveButton(getString(R.string.ok), null);
            alertDialog.create().show();

            // A message with isServiceShow true is never marked shown, so it reappears on every
            // eligible call until it expires.
            if (!serviceMessage.isServiceShow())
            {
                // do not show the message twice
                serviceMessage.setShown(true);
                Store.storeServiceMessage(serviceMessage, this);
            }
        }
    }

    /**
     * Toggles the left drawer. The View argument is not used.
     */
    public void onClickDrawerMenu(View button) {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }


    /**
     * The dialog is created before the listener so the listener can dismiss it. Pressing
     * date_time_set reads both pickers into the date field.
     */
    public void showDateTimePicker() {
        final View dialogView = View.inflate(this, R.layout.date_time_picker, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        dialogView.findViewById(R.id.date_time_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
                TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);

                GregorianCalendar calendar = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());

                // DatePicker months count from zero, hence the +1. Fields are not zero-padded, so
                // month index 2, hour 9 and minute 5 are written as 3 and 9:5.
                date = datePicker.getDayOfMonth() + "/" + (datePicker.getMonth() + 1) + "/" + datePicker.getYear() + " " + timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute();

                Log.d("ActivityHome", "Data scelta:" + date);

                alertDialog.dismiss();
            }
        });

        alertDialog.setView(dialogView);
        alertDialog.show();
    }



    /**
     * Opens the page for the facebook resource id through getFacebookPageURL, which chooses
     * between an app link and a web link.
     */
    public void onClickFacebook(View button) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getFacebookPageURL(this, getResources().getString(R.string.facebook))));
        startActivity(browserIntent);
    }


    /**
     * Opens the configured address with any app that handles ACTION_VIEW; if none does,
     * startActivity throws ActivityNotFoundException.
     */
    public void onClickTwitter(View button) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.twitter)));
        startActivity(browserIntent);
    }

    public void onClickInstagram(View view) {
        Intent instagram = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.instagram)));
        startActivity(instagram);
    }

    /**
     * Common path for every fragment screen: clears leftover views from the container, makes it
     * transparent, swaps the fragment and closes the drawer, so callers only have to choose the
     * fragment.
     */
    private void openFragmentFromDrawer(Fragment fragment) {
            frame.removeAllViews();
            frame.setBackgroundColor(Color.TRANSPARENT);
        replaceFragment(fragment);
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * commitAllowingStateLoss lets the swap run even after the activity's state has been saved,
     * which matters when this is reached from onActivityResult. In that case the change can be
     * lost if the activity is later restored.
     */
    public void replaceFragment(Fragment fragment) {

        getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * getPreferences(0) is this activity's private preference file. A saved url entry overrides
     * main_url, which is used when none is stored; getPushUrl works the same way with push_url.
     */
    private String getUrl() {
        SharedPreferences prefs = getPreferences(0);
        return prefs.getString("url", getString(R.string.main_url));
    }

    private String getPushUrl() {
        SharedPreferences prefs = getPreferences(0);
        return prefs.getString("push_url", getString(R.string.push_url));
    }

    private boolean isAppOspiteOnly() {
        SharedPreferences prefs = getPreferences(0);

        return getResources().getBoolean(R.bool.ospite_only) ;
    }




    /**
     * Gives the base class LoadAppDataTask as its loading task.
     */
    @Override
    protected LoadDataTask createDataTask() {
        return new LoadAppDataTask();
    }

    /**
     * Background loader: rebuilds the shared State and downloads the university, plus schedule
     * updates and notifications when the download succeeds. It falls back to the stored university
     * if the download fails.
     */
    private class LoadAppDataTask extends LoadDataTask
    {


        @Override
        protected Boolean doInBackground(Void... voids)
        {
            // Runs the base class work first, then rebuilds Common.state from storage so the
            // download starts from a fresh State.
            super.doInBackground(voids);

            Common.state = new com.beltatro.university.model.State();
            Common.state.SetNotificationMap(Store.loadNotification(ActivityHome.this));
            Log.d(VolleyLog.TAG, "LoadAppDataTask:" + Common.state.getOrariSalvati().size());
            Common.state.orariSalvati = Store.loadOrariNew(ActivityHome.this);
            Common.state.cleanupNotificationMessages();

            Log.d("activityHOME","Caricamento dal url: " + Common.urlDownload);
            // Downloads the university from Common.urlDownload. On success the result is read back
            // from Common.state.getUniversity() and stored for later launches.
            final ThreadDownloadUni threadUni = new ThreadDownloadUni(getApplicationContext(), Common.urlDownload);
            boolean success = threadUni.execute();
            Universita uni = Common.state.getUniversity();
            // save uni
            if (success)
                Store.storeUni(uni, ActivityHome.this);


            // Schedule updates, and notifications when the university has push enabled, are
            // fetched only after a successful university download. An exception in either is
            // printed and does not stop the task.
            if (success) {
                final ThreadUpdateAll threadUpdateAll = new ThreadUpdateAll(getApplicationContext(), Store.loadOrariNew(getApplicationContext()));
                Common.state.setUniversity(uni);
                // The same update also runs daily in the background through UpdateJobService.
                ((android.app.job.JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).schedule(new android.app.job.JobInfo.Builder(200,
                        new android.content.ComponentName(ActivityHome.this, com.beltatro.university.synchronization.UpdateJobService.class))
                        .setPeriodic(24 * 60 * 60 * 1000L).setRequiredNetworkType(android.app.job.JobInfo.NETWORK_TYPE_ANY).build());
                final ThreadDownloadNotifications threadNotifications = new ThreadDownloadNotifications(getApplicationContext(), Common.pushUrl);

                try
                {
                    threadUpdateAll.execute();

                    boolean enabled = uni.isPushEnabled();

                    // check that push notification is enabled for later
                    if (enabled)
                        checkPushEnabled();

                    if (enabled)
                        threadNotifications.execute();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }


            }

            // If the download fails, the last stored university is used, so the app keeps the
            // previous data.
            if (!success)
            {
                // if it fails, load old
                uni = Store.loadUni(ActivityHome.this);
            }


                Common.state.setUniversity(uni);
                // Recomputes Common.hasExam from whichever university ended up in use.
                if (uni != null)
                    ActivityHome.this.SetHasExam(uni);

            // The task always returns false, so onPostExecute passes false to showMessages and
            // only the service message path runs.
            return  false;
        }

        @Override
        protected void onPostExecute(Boolean hasNewUpdate)
        {
            super.onPostExecute(hasNewUpdate);
            showMessages(hasNewUpdate);
        }
    }

    /**
     * Sets Common.hasExam when any teaching period of any faculty is an exam period; the labelled
     * break stops at the first match. It never sets false, so a true value from an earlier call
     * stays true.
     */
    public void SetHasExam(Universita uni)
    {
        all_for:
        for (Facolta fac : uni.getFaculties())
            for (PeriodoDidattico pd : fac.getPeriodiDidattici())
                if (pd.isExamPeriod())
                {
                    Common.hasExam = true;
                    break all_for;
                }
    }


    /**
     * Reports whether a package is installed by requesting its info; NameNotFoundException means
     * it is not.
     */
    private boolean appInstalledOrNot(String url) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(url, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }




    /**
     * Routes results from the login, logout and other screens by request code. Most outcomes end
     * in reloadData or dataLoaded, so data, menus and the first screen are rebuilt.
     */
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent i)
    {
        super.onActivityResult(reqCode, resCode, i);

        if (reqCode == ACTIVITY_LOGIN_ALL)
        {
            if (resCode == RESULT_OK)
            {
                // A RESULT_OK from the combined login must carry its mode string as the result
                // Intent's data.
                String modalita=(i.getData().toString());

                // Studente, Docente, Ospite and any other mode call reloadData.
                if (modalita.equals("Studente"))
                    reloadData();
                else
                    if (modalita.equals("Docente")) {
                        reloadData();
                    }
                    else
                        if (modalita.equals("Ospite")) {
                            reloadData();
                        }
                        else
                            reloadData();

            }
                // A cancelled login also reloads, so the home screen is rebuilt from what is
                // stored.
                if (resCode == RESULT_CANCELED) {

                    reloadData();

                }
        }
        // A logout result clears userId in both cases; only RESULT_OK also reruns dataLoaded.
        if (reqCode == ACTIVITY_LOGOUT)
        {
            if (resCode == RESULT_OK)
            {
                Common.userId = "";
                dataLoaded();
            }
            if (resCode == RESULT_CANCELED)
            {
                Common.userId = "";
            }
        }


        if (reqCode == ACTIVITY_LOGIN)
        {
            if (resCode == RESULT_OK)
            {
                // A successful login stores the CF extra as userId and reruns dataLoaded to
                // refresh screens and menus.
                Common.userId = i.getStringExtra("CF");
                dataLoaded();
            }
        }

        if (reqCode == ACTIVITY_LOGIN_ESSE3)
        {
            if (resCode == RESULT_OK)
            {
                //l'utente si è loggato
                reloadData();
            }

            // A cancelled login under ACTIVITY_LOGIN_ESSE3 sends the user back to the combined
            // login in Studente mode.
            if (resCode == RESULT_CANCELED) {
                Intent loginAll = new Intent(ActivityHome.this, ActivityLoginAll.class);
                loginAll.putExtra("Modalita", "Studente");

                    startActivityForResult(loginAll, ACTIVITY_LOGIN_ALL);
            }
        }

        if (reqCode == ACTIVITY_LOGIN_SSO)
        {
            if (resCode == RESULT_OK)
            {
                //l'utente si è loggato
                reloadData();
            }

            // Both SSO outcomes end in a reload.
            if (resCode == RESULT_CANCELED)
                reloadData();
        }
    }

    public void OpenDrawer() {
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.activity_home;

    }

    public void ChangeTitleToolbar(String title) {
        toolbar.setTitle(title);
    }

    /**
     * If package com.facebook.katana is installed, returns an app deep link: the facewebmodal form
     * at or above versionCode 3002850, or the page-id form below it. If the package is absent,
     * returns the plain web page for the id.
     */
    public String getFacebookPageURL(Context context ,String id) {
        final String FACEBOOK_URL = "https://www.facebook.com/" + id;
        String facebookUrl  = FACEBOOK_URL;

        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850)
                facebookUrl =  "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            else {
                facebookUrl =  "fb://page/" + id ;
            }
        } catch (PackageManager.NameNotFoundException e) {
            facebookUrl =  "https://www.facebook.com/" + id ;
        }
        return facebookUrl;
    }

    /**
     * The toolbar home button only opens the drawer, never closes it; other items are passed to
     * the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                mDrawerLayout.openDrawer(Gravity.START);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * If isWebView1 is false, link1 opens externally. If true, it is shown in FragmentWebView with
     * its title, login flag, client, not-logged URL and number 1. Links 2 to 4 follow the same
     * pattern, but with an empty client and no not-logged URL.
     */
    public void onClickLink1(){

        if(!getResources().getBoolean(R.bool.isWebView1)) {
            Intent link1 = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.link1)));
            startActivity(link1);
        }
        else
        {
            frame.removeAllViews();
            frame.setBackgroundColor(Color.TRANSPARENT);
            getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.new_background));
            FragmentWebView fragmentLogin = new FragmentWebView();
            fragmentLogin.url=getResources().getString(R.string.link1);
            fragmentLogin.to_log = getResources().getBoolean(R.bool.islogged1);
            fragmentLogin.title=getResources().getString(R.string.title1);
            fragmentLogin.client=getResources().getString(R.string.cliente_log1);
            fragmentLogin.not_logged_url=getResources().getString(R.string.url_notlogged1);
            fragmentLogin.number=1;
            openFragmentFromDrawer(fragmentLogin);
        }
    }

    public void onClickLink2(){

        if(!getResources().getBoolean(R.bool.isWebView2))
        {
            Intent link2 = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.link2)));
            startActivity(link2);
        }
        else{
                frame.removeAllViews();
                frame.setBackgroundColor(Color.TRANSPARENT);
                getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.new_background));
                FragmentWebView fragmentLogin = new FragmentWebView();
                fragmentLogin.to_log = getResources().getBoolean(R.bool.islogged2);
                fragmentLogin.url=getResources().getString(R.string.link2);
                fragmentLogin.title=getResources().getString(R.string.title2);
                fragmentLogin.client="";
                fragmentLogin.number=2;


                openFragmentFromDrawer(fragmentLogin);


            }
        }

    public void onClickLink3(){

        if(!getResources().getBoolean(R.bool.isWebView3)) {
            Intent link3 = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.link3)));
            startActivity(link3);
        }
        else
        {
            frame.removeAllViews();
            frame.setBackgroundColor(Color.TRANSPARENT);
            getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.new_background));
            FragmentWebView fragmentLogin = new FragmentWebView();
            fragmentLogin.to_log = getResources().getBoolean(R.bool.islogged3);
            fragmentLogin.url=getResources().getString(R.string.link3);
            fragmentLogin.title=getResources().getString(R.string.title3);
            fragmentLogin.number=3;
            fragmentLogin.client="";
            openFragmentFromDrawer(fragmentLogin);

        }
    }

    public void onClickLink4(){
        if(!getResources().getBoolean(R.bool.isWebView4)) {
            Intent link4 = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.link4)));
            startActivity(link4);
        }
        else
        {
            frame.removeAllViews();
            frame.setBackgroundColor(Color.TRANSPARENT);
            getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.new_background));
            FragmentWebView fragmentLogin = new FragmentWebView();
            fragmentLogin.to_log = getResources().getBoolean(R.bool.islogged4);
            fragmentLogin.url=getResources().getString(R.string.link4);
            fragmentLogin.title=getResources().getString(R.string.title4);
            fragmentLogin.number=4;
            fragmentLogin.client="";
            openFragmentFromDrawer(fragmentLogin);

        }
    }

    /**
     * Links 5 and 6 always open externally; there is no in-app option for them.
     */
    public void onClickLink5(){
        Intent link5 = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.link5)));
        startActivity(link5);
    }

    public void onClickLink6(){
        Intent link6 = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.link6)));
        startActivity(link6);
    }


    /**
     * On API 26 and later, registers channel 898989 with default importance. Below that nothing is
     * done. The channel object is built through ApiCompatHelper.
     */
    private void createNotificationChannel() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = "Notifiche";
            String description = "Canale per notifihce MyEasyApp";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = ApiCompatHelper.newNotificationChannel("898989", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) ApiCompatHelper.getSystemService(this, NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

            Log.e("Gcm","Creato canale notifica");

        }

    }


    /**
     * Login and logout items are always set to opposite visibility. itemLogin and itemLogout must
     * already have been set by configureView.
     */
    public void SetMenuLogged(boolean logged)
    {

        if (logged)
        {


            itemLogin.setVisible(false);
            itemLogout.setVisible(true);
        }

        else
        {

            itemLogin.setVisible(true);
            itemLogout.setVisible(false);
        }

    }

    /**
     * Refreshes the exam calendar after a sign-up or cancellation. The fragment in the container
     * must be FragmentCalendarioEsami, or the cast throws ClassCastException. A true esito shows
     * the sign-up-done snackbar, false the cancellation-done one.
     */
    public void FinitaIscrizione(boolean esito)
    {

        FragmentCalendarioEsami f=(FragmentCalendarioEsami) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        f.UpdateData();

        View contenitoreView= findViewById(R.id.drawer_layout);
        if  (esito)
        {
            Snackbar.make(contenitoreView, R.string.iscrizione_riuscita, Snackbar.LENGTH_LONG)
                    .show();
        }
        else
        {
            Snackbar.make(contenitoreView, R.string.cancellazione_riuscita, Snackbar.LENGTH_LONG)
                    .show();
        }


        Log.i("Response","Open");


    }

    /**
     * The container must hold FragmentPrenotazioni, or the cast throws. Its data are downloaded
     * again and mess is shown in a snackbar.
     */
    public void ReloadEntries(String mess)
    {

        FragmentPrenotazioni f=(FragmentPrenotazioni) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        f.DownloadData();

        View contenitoreView= findViewById(R.id.drawer_layout);
        Snackbar.make(contenitoreView, mess, Snackbar.LENGTH_LONG)
                .show();

        Log.i("Response","Open");



    }
}
