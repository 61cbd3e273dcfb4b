/*
 * Downloads the university description, passing the student's Matricola as a query parameter when
 * one is known, parses it, and makes it the shared state's university. A service message is marked
 * shown when the stored copy was already shown and is not older. Privacy links and the mail-lock
 * flag are saved to preferences. The incoming service message is stored only when nothing is
 * stored yet or it is newer. Any failure, an empty response included, is reported as a connection
 * error and returns false.
 */
package com.beltatro.university.synchronization;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.VolleyLog;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.ServiceMessage;
import com.beltatro.university.model.Universita;
import com.beltatro.university.store.Store;

public class ThreadDownloadUni extends ThreadDownload {

    private Context context;
    private String url;

    public ThreadDownloadUni(Context context, String url) {
        super(context);
        this.context = context;
        this.url = url;
    }

    @Override
    public boolean execute() {
        SharedPreferences preferences = context.getSharedPreferences(context.getApplicationContext().getPackageName(), 0);
        // The Matricola comes from preferences first and falls back to the logged-in user; when
        // both are empty the plain url is requested.
        String matricola = preferences.getString("Matricola", "");

        if (matricola.equals("") && Common.utenteLoggato != null) {
            matricola = Common.utenteLoggato.getMatricola();
        }

        try {

            String xmlResponse;
            if (!matricola.equals(""))
                xmlResponse = downloadXml(url + "?matricola=" + matricola);
            else
                xmlResponse = downloadXml(url);
            // An empty body is turned into an exception so it takes the same error path as a
            // network failure.
            if (xmlResponse.equals("")) {
                throw new Exception();
            }


			Universita unife = XmlManagerUni.parseUni(xmlResponse);


            ServiceMessage storedMessage = Store.loadServiceMessage(context);
            // Example: a stored message already shown with timestamp 100 and an incoming one with
            // timestamp 100 marks the incoming one shown, while an incoming timestamp of 101 keeps
            // its own flag.
            if(unife!=null && unife.getServiceMessage()!=null && storedMessage!=null && storedMessage.isShown()
                    && !(unife.getServiceMessage().getServiceTimestamp()>storedMessage.getServiceTimestamp()))
                unife.getServiceMessage().setShown(true);


            if(unife!=null) {
                SharedPreferences.Editor editor = preferences
                        .edit();

                editor.putString("LinkP1", unife.getLink_privacy1());
                editor.putString("LinkP2", unife.getLink_privacy2());

                editor.putBoolean("ModificaMail", unife.getMail_bloccata());
                editor.apply();
            }

			Common.state.setUniversity(unife);

            // This reads the same stored message as the earlier load, since nothing is stored in
            // between.
            ServiceMessage oldMessage = Store.loadServiceMessage(context);

            if(oldMessage==null || (unife.getServiceMessage()!=null && unife.getServiceMessage().getServiceTimestamp()>oldMessage.getServiceTimestamp())) {
                //store only new messages
                Store.storeServiceMessage(Common.state.getUniversity().getServiceMessage(),context);
            }

			commit();

		} catch (Exception e) {
			Log.d(VolleyLog.TAG, "Errore connessione9 "+ e.getMessage() + " "+e.toString());

			manageException(new Exception(
					context.getString(R.string.erroreConnessione)));
			return false;
		}

		return true;
	}

	@Override
	protected int getCommitValue() {
		return 0;
	}

}
