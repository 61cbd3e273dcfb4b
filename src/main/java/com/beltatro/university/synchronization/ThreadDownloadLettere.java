/*
 * Downloads XML from the given URL, extracts the lettere list with XmlManagerDocente.getLettere
 * into Common.lettere, and then commits.
 */
package com.beltatro.university.synchronization;

import android.content.Context;

import com.beltatro.university.Common;

public class ThreadDownloadLettere extends ThreadDownload {

    private Context context;
    private String url;

    public ThreadDownloadLettere(Context context, String url) {
        super(context);
        this.context = context;
        this.url = url;
    }

    @Override
    public boolean execute() throws Exception {
        String xmlLettere = downloadXml(url);
        // An empty download keeps the previous Common.lettere. commit still runs and execute still
        // returns true.
        if (!xmlLettere.equals(""))
            Common.lettere = XmlManagerDocente.getLettere(xmlLettere).lettere;

        commit();

        return true;
    }

    @Override
    protected int getCommitValue() {
        return 0;
    }
}
