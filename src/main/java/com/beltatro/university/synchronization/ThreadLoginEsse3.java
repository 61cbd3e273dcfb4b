/*
 * Logs a user in against a JSON service and turns the reply into the app's logged-in user and
 * career list. A reply with a "message" key means the server refused: the text goes to
 * Common.message_fail, commit runs and false is returned. Otherwise a "user" object fills a
 * UtenteLoggato, and each entry of trattiCarriera is added to Common.carriere. The first career
 * supplies matId and Matricola until an active one replaces them. The user is stored and the
 * Matricola written to preferences after each choice. Common.failed_login is true whenever false
 * is returned; the commit value is 4.
 */
package com.beltatro.university.synchronization;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.CarrieraEsse3;
import com.beltatro.university.model.UtenteLoggato;
import com.beltatro.university.store.Store;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadLoginEsse3 extends ThreadDownload {

	private String username, password;
	private String url;
	
	public ThreadLoginEsse3(Context context, String url, String username,
			String password) {
		super(context);
		this.username = username;
		this.password = password;
		this.url=url;
	}

	@Override
	public boolean execute() throws Exception {
		

			
		boolean login_ok;

        try {

            // Known address suffixes are removed so that only the bare username is sent and used
            // in the credentials.
            username = username.replace("@studenti.uniss.it", "");
            username = username.replace("@edu.unife.it", "");
            username = username.replace("@unife.it", "");

            JSONObject obj = downloadJsonObjectWithAuthenticationObject(url, username, password);
            
            // caso in cui c'è un errore da parte del server
            if (obj.has("message")) {
                Common.failed_login = true;
                Common.message_fail = obj.getString("message");
                commit();
                return false;
            }
            
            // The stripped "username:password" pair is Base64-encoded without line wrapping, the
            // form HTTP Basic authentication uses.
            String credenziali =  Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);

            // Reset before parsing so that the first career can claim the empty Matricola slot
            // below.
            Common.matricola = "";
            Common.carriere = new ArrayList<CarrieraEsse3>();

            if (obj.has("user")) {
                JSONObject user = obj.getJSONObject("user");
                String codFis = user.getString("codFis");

                UtenteLoggato utente = new UtenteLoggato();

                utente.setNome(user.getString("firstName"));
                utente.setCognome(user.getString("lastName"));
                utente.setCodiceFiscale(user.getString("codFis"));



                // codFis serves as the starting Matricola; a career with an empty matricola falls
                // back to it as well.
                utente.setMatricola(user.getString("codFis"));
                utente.setActive_directory(user.getString("grpDes"));
                utente.setCredenziali(credenziali);
                
                utente.setHash();
                Store.storeUtente(utente, context);


                Common.utenteLoggato = utente;
                Common.active_directory = user.getString("grpDes");
                Common.nome_completo = user.getString("lastName") + " " + user.getString("firstName");


                // prendo la lista delle carriere
                if (user.has("trattiCarriera")) {
                    JSONArray carriere = user.getJSONArray("trattiCarriera");

                    for (int i = 0; i < carriere.length(); i++) {
                        JSONObject carriera = carriere.getJSONObject(i);

                        // Normally only the first career enters here because it fills
                        // Common.matricola with its matId; if that matId is empty, the next career
                        // enters too.
                        if (Common.matricola.equals("")) {
                            Common.matricola = carriera.getString("matId");
                            utente.matID = Common.matricola;
                     
                            String mat = carriera.getString("matricola");
                            if(mat.equals(""))
                            	mat=codFis;
                            utente.setMatricola(mat);
                            
                            Common.utenteLoggato = utente;
                            Common.active_directory = user.getString("grpDes");

                            SharedPreferences.Editor editor = context.getSharedPreferences(
                                    context.getApplicationContext().getPackageName(), 0)
                                    .edit();

                            Store.storeUtente(utente, context);
                            editor.putString("Matricola", mat);
                            editor.apply();
                        }
                        Common.carriere.add(new CarrieraEsse3(
                                carriera.getString("cdsDes") + "("
                                        + carriera.getString("staStuDes") + ")",
                                carriera.getString("matId"),
                                carriera.getString("matricola")
                        ));
                        // utente.carriere refers to the same list object as Common.carriere, so
                        // later additions appear in both.
                        utente.carriere = Common.carriere;
                        // An active career overrides the earlier choice, and with several active
                        // careers the last one wins. Example: careers [closed X, active Y] end
                        // with Y's matId and matricola in the user and preferences.
                        if (carriera.getString("staStuDes").equals("Attivo")) {
                            Common.matricola = carriera.getString("matId");
                            utente.matID = Common.matricola;


                            String mat = carriera.getString("matricola");
                            if(mat.equals(""))
                                mat=codFis;
                            
                            utente.setMatricola(mat);
                            Common.utenteLoggato = utente;

                            SharedPreferences.Editor editor = context
                                    .getSharedPreferences(
                                            context.getApplicationContext()
                                                    .getPackageName(), 0).edit();
                            editor.putString("Matricola", mat);
                            editor.apply();
                            Store.storeUtente(utente, context);
                        }
                    }
                }

                Common.utenteLoggato = utente;



                Store.storeUtente(utente, context);

                login_ok = true;
            } else
                login_ok = false;
            
            // These run even when no user object came back; in that case the false flag set here
            // is overwritten below because login_ok is false.
            Common.credenziali = credenziali;
            Common.failed_login = false;
            commit();
        } catch (JSONException eD) {
            Log.d("ContentValues", "Exception" + eD.getLocalizedMessage());
            manageException(new Exception(context.getString(R.string.erroreDati)));
            login_ok=false;
        } catch (Exception e) {
            Log.d("ContentValues", "Exception" + e.getMessage());
            manageException(new Exception(context.getString(R.string.erroreConnessione)));
            login_ok=false;
        }

        // Covers a reply without "user" as well as both catch branches.
        if(!login_ok)
            Common.failed_login=true;

		return login_ok;
	}

    @Override
    int getCommitValue() {
        return 4;
    }
}
