/*
 * Shows one configured link either as a WebView or, when the page needs a login and none is
 * available, as a prompt to log in. The public fields are read only in onCreateView, so they must
 * be set before the view is created. Login state comes from Common.utenteLoggato, and the prompt
 * leaves Common.page_to_open and Common.openWebview set for code outside this class.
 */
package com.beltatro.university.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.beltatro.university.Common;
import com.beltatro.university.R;

/**
 * Mostra un link (linkN) in una WebView dentro ActivityHome. Se la pagina richiede il login
 * (to_log) e nessuno e' loggato, apre not_logged_url se c'e', altrimenti propone il login e
 * ricorda in Common.page_to_open quale link riaprire dopo.
 */
public class FragmentWebView extends Fragment {

    public String url;
    public String title;
    public String client;
    public String not_logged_url;
    public boolean to_log;
    /**
     * Written to Common.page_to_open when the login prompt is shown.
     */
    public int number;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((ActivityHome) getActivity()).getSupportActionBar().setTitle(title);
        String pagina = url;
        // Three outcomes: to_log false, or someone logged in, loads url; to_log true with no user
        // and a non-empty not_logged_url loads that page instead; to_log true with no user and
        // not_logged_url null or "" shows the prompt.
        if (to_log && Common.utenteLoggato == null) {
            if (not_logged_url == null || not_logged_url.equals("")) {
                Common.page_to_open = number;
                View view = inflater.inflate(R.layout.fragment_libretto_da_loggare, container, false);
                ((TextView) view.findViewById(R.id.textView)).setText(R.string.da_loggare_link);
                view.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ActivityLoginAll.class);
                        intent.putExtra("Modalita", "Studente");
                        // startActivityForResult is called on the activity, so the result for
                        // request code 101 reaches ActivityHome rather than this fragment;
                        // openWebview is set only once the login screen has been launched.
                        getActivity().startActivityForResult(intent, 101);
                        Common.openWebview = true;
                    }
                });
                return view;
            }
            pagina = not_logged_url;
        }
        // A new WebView is made on each onCreateView; setting a plain WebViewClient keeps followed
        // links inside this view instead of handing them to an external browser.
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(pagina);
        return webView;
    }
}
