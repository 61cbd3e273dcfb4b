/*
 * Wraps FragmentMappa in a toolbar screen. The fragment is added on a first start only, because
 * the fragment manager restores it after recreation. FragmentMappa keeps the URL in its arguments
 * bundle, so the link survives the system recreating the fragment, both here and as a page of
 * ActivityDettaglioSede.
 */
package com.beltatro.university.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.beltatro.university.R;

/**
 * Shows the map link of a site, passed as the "link" extra, in a WebView.
 */
public class ActivityMappa extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_fragment);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle(getString(R.string.mappa_sede));
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setHomeActionContentDescription("Back");
        getWindow().setStatusBarColor(getResources().getColor(R.color.main_darker));
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, FragmentMappa.newInstance(getIntent().getStringExtra("link"))).commit();
    }

    /**
     * A WebView loading the "link" argument; also page 1 of ActivityDettaglioSede.
     */
    public static class FragmentMappa extends Fragment {

        /**
         * The URL is passed through setArguments because the framework recreates fragments with
         * the no-argument constructor, and values held in fields would be lost.
         */
        public static FragmentMappa newInstance(String link) {
            FragmentMappa f = new FragmentMappa();
            Bundle args = new Bundle();
            args.putString("link", link);
            f.setArguments(args);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A new WebView is built each time the view is created, so the page loads again
            // whenever the host rebuilds this fragment's view.
            WebView web = new WebView(getContext());
            web.getSettings().setJavaScriptEnabled(true);
            // Keeps the map's own links inside this view instead of handing them to a browser.
            web.setWebViewClient(new WebViewClient());
            // getArguments is non-null only when the fragment was built through newInstance.
            web.loadUrl(getArguments().getString("link"));
            return web;
        }
    }
}
