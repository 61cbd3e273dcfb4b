/*
 * Downloads an XML list of lecturers from the given URL, extracts the names with XmlManagerDocente
 * into Common.list_docenti, and then commits.
 */
package com.beltatro.university.synchronization;

import android.content.Context;

import com.beltatro.university.Common;

public class ThreadDownloadDocenti extends ThreadDownload {

    private Context context;
    private String url;
    String StringaDaCercare;
    char iniziale;

    public ThreadDownloadDocenti(Context context, String url) {
        super(context);
        this.context = context;
        this.url = url;
    }

    @Override
    public boolean execute() throws Exception {
        String xmlDocenti = downloadXml(url);
        // An empty string, from a failed download or an empty body, keeps the previous list.
        // commit still runs and execute still returns true.
        if (!xmlDocenti.equals(""))
            Common.list_docenti = XmlManagerDocente.getNomiDocenti(xmlDocenti).docenti;

        commit();

        return true;
    }

    @Override
    protected int getCommitValue() {
        return 0;
    }
}
