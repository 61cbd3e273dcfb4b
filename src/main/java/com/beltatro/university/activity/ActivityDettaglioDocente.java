/*
 * Shows a teacher's details in three icon-only tabs: reference info, commitments and notices. The
 * teacher comes from the "Docente" extra. When the extra is missing, updateRooms starts
 * ThreadDownloadSingoloDocente with the "Matricola" extra and shows a progress dialog. When it is
 * present, updateRooms stores it in Common.docente. downloadFinished copies Common.docente back
 * and closes the dialog. The mail, phone and link buttons and course clicks build Intents from the
 * teacher's fields, so they need docente to be set.
 */
package com.beltatro.university.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.beltatro.university.Adapter.MyCoursesRecyclerViewAdapter;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.Docente;
import com.beltatro.university.model.Insegnamento;
import com.beltatro.university.synchronization.ThreadDownloadSingoloDocente;

public class ActivityDettaglioDocente extends AppCompatActivity implements MyCoursesRecyclerViewAdapter.ListItemClickListener{
    private String matricola;

    public ProgressDialog progressDialog;
    private Toolbar myToolbar;
    public SimpleFragmentPagerAdapter adapter;
    private ViewPager viewPager;
    private Docente docente;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dettaglio_docente);

        docente = (Docente) getIntent().getSerializableExtra("Docente");
        matricola = getIntent().getStringExtra("Matricola");

        // updateRooms runs before the pager exists, so Common.docente is already set when the
        // extra was given.
        updateRooms();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new SimpleFragmentPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        myToolbar = findViewById(R.id.toolbar);
        // The title is set only when the teacher is already known; updateRooms may have started a
        // download because it was null.
        if (docente != null) {
            myToolbar.setTitle(docente.getNomeCompleto());
        }
        setSupportActionBar(myToolbar);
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

        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);


        // Tabs 0 to 2 exist because setupWithViewPager makes one tab per page and getCount returns
        // 3. The icons are set after setup because the adapter gives no titles.
        tabLayout.getTabAt(0).setIcon(getResources().getDrawable(R.drawable.info_black));
        tabLayout.getTabAt(1).setIcon(getResources().getDrawable(R.drawable.cal_black));
        tabLayout.getTabAt(2).setIcon(getResources().getDrawable(R.drawable.avvisi_black));

    }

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

    /**
     * With no teacher passed in, the download uses the rubric URL and the matricola extra. With a
     * teacher passed in, it is published to Common.docente right away.
     */
    public void updateRooms() {

        if (docente == null) {
            String Room_url = getResources().getString(R.string.Rubrica_url);
            ThreadDownloadSingoloDocente threadDownloadSingoloDocente = new ThreadDownloadSingoloDocente(this, matricola,Room_url);
            threadDownloadSingoloDocente.start();
            showProgressDialog(true);
        } else {
            Common.docente = docente;
        }

    }

    private void downloadFinished() {
         // The download result is read from the shared Common.docente field rather than handed
         // over directly.
         docente = Common.docente;
        showProgressDialog(false);
    }

    public void showProgressDialog(boolean show) {
        if (show) {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.attendere));
            // The dialog can be cancelled by the user. Cancelling only closes it and does not stop
            // the download thread.
            progressDialog.setCancelable(true);
        } else {
            // The null check lets a hide request arrive before any dialog was shown.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    public void onClickMail(View v) {
        // This handler and the two below dereference docente, so a teacher must be loaded first.
        sendMail(docente.getMail1());
    }

    public void onClickTelefono(View V) {
        call(docente.getTelefonoFisso());
    }

    public void onClickUrl(View v) {

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(docente.getLink()));
        startActivity(browserIntent);

    }

    @Override
    public void onItemClick(Insegnamento course, View view) {
        // The clicked course is passed as the "Insegnamento" extra, with a shared-element
        // transition named "profile" on the tapped view.
        Intent intent = new Intent(this, ActivityListaInsegnamentiLezioni.class);
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(this, view, "profile");
        intent.putExtra("Insegnamento", course);
        startActivity(intent, options.toBundle());
    }

    /**
     * A state adapter, which keeps only the saved state of pages that have scrolled away rather
     * than their fragments. The page order here must match the tab icons set in onCreate.
     */
    public class SimpleFragmentPagerAdapter extends FragmentStatePagerAdapter {

        private Context mContext;

        public SimpleFragmentPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.mContext = context;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FragmentRiferimentoDocente();
                case 1:
                    return new FragmentImpegniDocente();
                case 2:
                    return new FragmentAvvisiDocente();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Null titles leave the tabs without text, showing only the icons set in onCreate.
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // Force refresh every object
            return POSITION_NONE;
        }

        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Holds the same three pages in the same order as SimpleFragmentPagerAdapter.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        private int NUM_ITEMS = 3;
        private boolean eventi;
        private int giorno = 0;

        public MyPagerAdapter(FragmentManager fragmentManager, int giorno, boolean eventi) {
            super(fragmentManager);
            this.giorno = giorno;
            this.eventi = eventi;
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FragmentRiferimentoDocente();
                case 1:
                    return new FragmentImpegniDocente();
                case 2:
                    return new FragmentAvvisiDocente();
                default:
                    return null;
            }
        }
    }

    private void sendMail(String emailRecipient) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // EXTRA_EMAIL expects an array of addresses, so the single recipient is wrapped. The
        // chooser is shown with an empty title.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailRecipient});

        startActivity(Intent.createChooser(intent, ""));
    }


    private void call(String s) {
        // The number is prefixed with "tel: ", so, for example, "0123" becomes "tel: 0123".
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        String dial = "tel: " + s;
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(dial));
        startActivity(intent);
    }

    public void onClickBack(View v) {
        finish();
    }
}
