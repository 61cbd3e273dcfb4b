/*
 * Sends one record for a lesson to the university's badge service address. The record holds the
 * matricola, lesson code, device token, seat, device language, whether the user is authenticated
 * and the fixed action "CreateFromJSON". A nested object adds the current time and the latitude
 * and longitude. The JSON reply is kept in Common.feedback and commit runs with value 4. JSON
 * errors report the data-error string and other failures the connection-error string, both
 * returning false.
 */
package com.beltatro.university.synchronization;

import android.content.Context;

import com.beltatro.university.Common;
import com.beltatro.university.R;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreadFeedbackRegistration extends ThreadDownload {

	private String matricola;
	private String id_unico;
	private String code;
	private double longi;
	private double latit;
	private String posto;
	private boolean loggato;

	public ThreadFeedbackRegistration(Context context,String matricola,String codice,double latit,double longi,String id_unico,String posto,boolean loggato) {
		super(context);
		this.matricola=matricola;
		this.id_unico=id_unico;
		this.code=codice;
		this.longi=longi;
		this.latit=latit;
		this.posto=posto;
		this.loggato=loggato;
	}

	@Override
	public boolean execute() throws Exception {
		try{
			/******Parametri da passare in POST ********/
            JSONObject params = new JSONObject();
            JSONObject dati_addizionali = new JSONObject();
            // getLanguage gives the default locale's lowercase ISO language code, for example
            // "it".
            String lan = Locale.getDefault().getLanguage();
            params.put("matricola_studente",matricola);
            params.put("codice_lezione", code);
            params.put("device_token", id_unico);
            params.put("posto", posto);
            params.put("lingua", lan);

            // Sent as a JSON boolean, not as a string.
            params.put("autenticazione", loggato);

            params.put("action","CreateFromJSON");



            // Epoch milliseconds taken when the body is built, before the request is sent.
            dati_addizionali.put("timestamp", Calendar.getInstance().getTimeInMillis());
            dati_addizionali.put("longitudine", longi);
            dati_addizionali.put("latitudine",latit);
            params.put("dati_addizionali", dati_addizionali);

            String url=Common.state.getUniversity().getwsBadge();
            /*******Chiamata ws **********/
            JSONObject obj = downloadJsonWithPost(url, params);
            Common.feedback = obj;
            commit();
            return true;
		}catch (JSONException e){
			manageException(new Exception(context.getString(R.string.erroreDati)));
			return false;
		}catch (Exception e){
			manageException(new Exception(context.getString(R.string.erroreConnessione)));
			return false;
		}
	}

	@Override
	int getCommitValue() {
		return 4;
	}
}
