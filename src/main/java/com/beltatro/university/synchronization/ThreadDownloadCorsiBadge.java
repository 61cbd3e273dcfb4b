/*
 * Fetches the courses a student is enrolled in by POSTing their matricola to the badge web
 * service. It stores the reply in Common.corsi and then commits. The endpoint comes from the
 * university's badge URL, with "TimbratureApi" replaced by "corso_iscritti". Failures are reported
 * through manageException with a localized message.
 */
package com.beltatro.university.synchronization;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyLog;
import com.beltatro.university.Common;
import com.beltatro.university.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreadDownloadCorsiBadge extends ThreadDownload {

    private String matricola;

    public ThreadDownloadCorsiBadge(Context context, String matricola) {
        super(context);

        this.matricola = matricola;
    }

    @Override
    public boolean execute() throws Exception {
        try {
            JSONObject matricolaObject = new JSONObject();
            matricolaObject.put("Matricola", this.matricola);
            // replace swaps every occurrence, so ".../TimbratureApi" becomes ".../corso_iscritti".
            JSONObject corsi = downloadJsonWithPost(Common.state.getUniversity().getwsBadge().replace("TimbratureApi", "corso_iscritti"), matricolaObject);
            Log.d(VolleyLog.TAG, corsi.toString());
            // Common.corsi is assigned before commit(), so the new courses are already stored when
            // the commit runs.
            Common.corsi = corsi;

            commit();

            return true;
        } catch (JSONException e) {
            manageException(new Exception(context.getString(R.string.erroreDati)));
            Log.d(VolleyLog.TAG, e.getMessage());
            Log.d(VolleyLog.TAG, "Errore JSON");
            return false;
        }
        catch (Exception ex) {
            Log.d(VolleyLog.TAG, "Errore connessione4");
            manageException(new Exception(context.getString(R.string.erroreConnessione)));
            return false;
        }
    }

    @Override
    protected int getCommitValue() {
        return 4;
    }
}
