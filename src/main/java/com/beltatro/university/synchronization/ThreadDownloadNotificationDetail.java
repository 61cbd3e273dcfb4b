/*
 * Fetches one notification message by id, parses its "messaggio" object, merges it into the shared
 * state and persists the state before committing with value 4. A JSONException is reported with
 * the data-error string and any other failure with the connection-error string. Both failure paths
 * return false and skip commit.
 */
package com.beltatro.university.synchronization;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyLog;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.NotificationMessage;
import com.beltatro.university.store.Store;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreadDownloadNotificationDetail extends ThreadDownload {

	private String url;
    private String id_messaggio;

	public ThreadDownloadNotificationDetail(Context context, String url, String id_messaggio) {
		super(context);
		this.url=url;
        this.id_messaggio=id_messaggio;
	}

	@Override
	public boolean execute() throws Exception {
        // Example: a base url U and id 42 give the address U/messagedetail?id_messaggio=42.
        String address = url + "/messagedetail?id_messaggio="+id_messaggio;
        try{
            JSONObject obj = downloadJson(address);
            JSONObject messaggio = obj.getJSONObject("messaggio");
            NotificationMessage notificationMessage = JSONManagerNotifications.parseNotification(messaggio);
            // The message returned by updateMessage, not the freshly parsed object, becomes the
            // selected message, and the state is written to storage before commit.
            Common.selectedMessage= Common.state.updateMessage(notificationMessage);
            Store.storeStatus(Common.state, context);
            commit();
            return true;
        }
        catch (JSONException e){
            manageException(new Exception(context.getString(R.string.erroreDati)));
            return false;
        }
        catch (Exception e){
            manageException(new Exception(context.getString(R.string.erroreConnessione)));
            Log.d(VolleyLog.TAG, "Errore connessione2");
            return false;
        }
	}

    @Override
    int getCommitValue() {
        return 4;
    }
}
