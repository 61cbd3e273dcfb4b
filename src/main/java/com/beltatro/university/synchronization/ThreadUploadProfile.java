/*
 * Uploads the notification profiles, the token information and, when a user is known, their
 * Matricola and CodiceFiscale as one JSON object to the /messagelist path of the given url.
 * postProfile runs it with the application context and Common.pushUrl, and only prints any
 * exception.
 */
package com.beltatro.university.synchronization;

import android.content.Context;
import android.util.Log;

import com.beltatro.university.Common;
import com.beltatro.university.gcm.TokenKeeper;
import com.beltatro.university.model.UtenteLoggato;
import com.beltatro.university.store.Store;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThreadUploadProfile extends ThreadUpload {

    public static void postProfile( final Context context)
    {
        try {
            new ThreadUploadProfile(context.getApplicationContext(), Common.pushUrl).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final String url;

    public ThreadUploadProfile(final Context context, final String url)
    {
        super(context);
        this.url = url;

    }

    @Override
    public boolean execute() throws Exception {
        try {
            // preparo il JSON con i profili di notifica
            JSONArray profiles = Common.state.getNotificationsProfile();

            UtenteLoggato u = Common.utenteLoggato;

            JSONObject object = new JSONObject();
            object.put("profili", profiles);
            TokenKeeper.addTokenInfoParameters(context, object);

            // With no user in memory, the stored one is loaded and cached in Common.utenteLoggato;
            // if none is stored either, the identifiers are left out of the object.
            if (u == null)
            {
                u = Store.loadUtente(context);
                Common.utenteLoggato = u;
            }

            if (u != null)
            {
                object.put("Matricola", u.getMatricola());
                object.put("CodiceFiscale", u.getCodiceFiscale());
            }

            Log.d("Gcm", "Upload profile: "+object.toString());

            boolean result = uploadJson(url + "/messagelist", object);

            // The new token is confirmed only when uploadJson reports status 200 or 201.
            if (result) // se sono andato a buon fine
            {
                TokenKeeper.confirmNewToken(context);
            }

            // Commit follows any completed request, successful or not; an exception anywhere in
            // the block skips it and returns false.
            commit();
            return result;
        }
        catch (Exception e)
        {
            // nothing else to do
            Log.e("Gcm", "Upload profile failed", e);
        }
        return false;
    }

    @Override
    int getCommitValue() {
        return 4;
    }
}
