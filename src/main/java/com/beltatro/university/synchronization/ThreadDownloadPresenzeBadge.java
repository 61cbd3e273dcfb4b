/*
 * Requests a student's lesson records. It builds a POST body holding the Matricola and one object
 * per course, each carrying only a "codice" field. The body goes to the university's badge service
 * address with "TimbratureApi" replaced by "timbrature". The JSON reply is kept in Common.lezioni
 * and commit runs with value 4. JSON errors report the data-error string and other failures the
 * connection-error string, both returning false.
 */
package com.beltatro.university.synchronization;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyLog;
import com.beltatro.university.Common;
import com.beltatro.university.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadDownloadPresenzeBadge extends ThreadDownload {
	
	private String matricola;
	private ArrayList<String> corsi;

	public ThreadDownloadPresenzeBadge(Context context, String matricola,ArrayList<String> corsi) {
		super(context);
		this.matricola=matricola;
		this.corsi=corsi;
	}

	@Override
	public boolean execute() throws Exception {
		try{
			/******Parametri da passare in POST ********/
            JSONObject params = new JSONObject();
            params.put("Matricola",matricola);
            JSONArray array = new JSONArray();
            for(String s:corsi){
            	// Each entry is split on "--@--" and only the first piece is sent; for example
            	// "ABC--@--Name" gives codice "ABC", while an entry without the separator is sent
            	// whole.
            	String corso[] = s.split("--@--");
            	JSONObject json = new JSONObject();
            	json.put("codice", corso[0]);
            	array.put(json);
            	System.out.println(s);
            }
            params.put("Corsi", array);
            /*******Chiamata ws **********/
            JSONObject obj = downloadJsonWithPost(Common.state.getUniversity().getwsBadge().replace("TimbratureApi", "timbrature"), params);
            Common.lezioni = obj;
            commit();
            return true;
		}catch (JSONException e){
			manageException(new Exception(context.getString(R.string.erroreDati)));
			return false;
		}catch (Exception e){
			manageException(new Exception(context.getString(R.string.erroreConnessione)));
			Log.d(VolleyLog.TAG, "Errore connessione2"+e.getMessage());
			return false;
		}
	}

	@Override
	public int getCommitValue() {
		return 4;
	}
}
