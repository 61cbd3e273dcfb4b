/*
 * Builds the URL from the R.string.url_impegni_docente base, a fixed path and the utente_id query
 * parameter. It parses the returned XML with XmlManagerEventi when the body is non-empty and then
 * commits.
 */
package com.beltatro.university.synchronization;

import android.content.Context;

import com.beltatro.university.Common;
import com.beltatro.university.R;

/**
 * Downloads the commitments of the lecturer utente_id into Common.impegni_docente.
 */
public class ThreadDownloadEventiDocente extends ThreadDownload {

    private Context context;
    private String utente_id;

    public ThreadDownloadEventiDocente(Context context, String utente_id) {
        super(context);
        this.context = context;
        this.utente_id = utente_id;
    }

    @Override
    public boolean execute() throws Exception {
        // utente_id is appended as given. For example, "42" gives a URL ending in
        // "impegni.php?utente_id=42".
        String url = context.getString(R.string.url_impegni_docente) + "EasyCourse/Demo/impegni.php?utente_id=" + utente_id;
        String xmlEventi = downloadXml(url);
        // An empty download keeps the previous commitments. commit still runs and execute still
        // returns true.
        if (!xmlEventi.equals(""))
            Common.impegni_docente = new XmlManagerEventi().parseAllInformation(xmlEventi);

        commit();

        return true;
    }

    @Override
    protected int getCommitValue() {
        return 0;
    }
}
