/*
 * Posts the user's notification profiles, plus token information from TokenKeeper, to the
 * messagelist endpoint. When someone is logged in, their Matricola and CodiceFiscale are added to
 * the body. The parsed message list then replaces the shared state's notifications, and the
 * notification map is stored before committing with value 3. The pending token is confirmed only
 * after the POST returns, so a failed request leaves it unconfirmed. Every failure, JSON errors
 * included, is reported with the connection-error string and returns false.
 */
package com.beltatro.university.synchronization;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyLog;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.gcm.TokenKeeper;
import com.beltatro.university.model.NotificationMessage;
import com.beltatro.university.model.UtenteLoggato;
import com.beltatro.university.store.Store;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadDownloadNotifications extends ThreadDownload {

	private String url;

	public ThreadDownloadNotifications(Context context, String url) {
		super(context);
		this.url = url;

	}

	@Override
	public boolean execute() throws Exception {

        try{
            JSONArray profiles = Common.state.getNotificationsProfile();

            JSONObject params = new JSONObject();
            params.put("profili",profiles);

            UtenteLoggato utente = Common.utenteLoggato;
            // Without a logged-in user only the profiles and token fields are sent.
            if(utente!=null) {
                params.put("Matricola", utente.getMatricola());
                params.put("CodiceFiscale", utente.getCodiceFiscale());
            }
            TokenKeeper.addTokenInfoParameters(context, params);


            String address = url + "/messagelist";
            JSONObject obj = downloadJsonWithPost(address,params);
            Log.d(VolleyLog.TAG, address);

            TokenKeeper.confirmNewToken(context);
            Log.d(VolleyLog.TAG, "Params:"+params);
            ArrayList<NotificationMessage> messages = JSONManagerNotifications.parseNotificationsList(obj);
            Common.state.setNotificationMessages(messages);

            // Storing happens before commit; if it throws, the catch reports a connection error
            // and commit is skipped.
            Store.storeNotification(Common.state.GetNotificationMap(), context);
            commit();
            return true;
        }
        catch (JSONException e){
            manageException(new Exception(context.getString(R.string.erroreConnessione)));
            return false;
        }
        catch (Exception e){
            manageException(new Exception(context.getString(R.string.erroreConnessione)));
            Log.d(VolleyLog.TAG, "Errore connessione1");
            return false;
        }
	}

    @Override
    int getCommitValue() {
        return 3;
    }
}
