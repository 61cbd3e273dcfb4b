/*
 * Fetches student career data through the authenticated JSON helper, branching on ws. "Libretto"
 * loads the record rows from url+"/righe" into Common.libretto, then reads url+"/medie" to store
 * weighted averages. "Prove" loads url straight into Common.libretto. Any other ws returns true
 * without downloading or committing.
 */
package com.beltatro.university.synchronization;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyLog;
import com.beltatro.university.Common;
import com.beltatro.university.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadDownloadEsse3 extends ThreadDownload {

    private String url;
    private String ws;
    private String token;
    private String username;
    private String password;

    public ThreadDownloadEsse3(Context context, String password, String username, String url, String ws, String token) {
        super(context);
        this.password = password;
        this.username = username;
        this.url = url;
        this.ws = ws;
        this.token = token;
    }

    @Override
    public boolean execute() throws Exception {

        // In this branch, a failure on the rows returns before the averages are requested, and
        // commit runs only after the averages loop succeeds.
        if (ws.equals("Libretto")) {
            try {
                Common.libretto = downloadJsonWithAuthentication(url + "/righe", username, password, token);
            } catch (JSONException e) {
                Log.d("ContentValues", "Exception" + e.getLocalizedMessage());

                manageException(new Exception(context.getString(R.string.erroreDati)));

                return false;
            } catch (Exception e) {
                Log.d("ContentValues", "Exception" + e.getMessage());
                manageException(new Exception(context.getString(R.string.erroreConnessione)));
                return false;
            }

            JSONArray arrayMedie = null;
            try {
                arrayMedie = downloadJsonWithAuthentication(url + "/medie", username, password, token);
                double media = 0;
                for(int i = 0; i < arrayMedie.length(); i++) {
                    JSONObject media_ = arrayMedie.getJSONObject(i);
                    String tipoMedia = "";
                    // The type comes from tipoMediaCod.value and stays "" when either the object
                    // or the value is missing or null.
                    if (media_.has("tipoMediaCod")) {
                        JSONObject tipoMediaCod = media_.getJSONObject("tipoMediaCod");
                        if (!tipoMediaCod.isNull("value"))
                            tipoMedia = tipoMediaCod.getString("value");
                    }



                    // Entries of type "A" are skipped. Only "P" is used, and any other type is
                    // ignored.
                    if (tipoMedia.equals("A"))
                        continue;



                    else if (tipoMedia.equals("P")) {
                        // A base of 30 sets media_ponderata30, and any other base sets
                        // media_ponderata110. For example, {"base":110,"media":98.5} gives 98.5. A
                        // missing "media" sets that average to 0, and a later entry with the same
                        // base overwrites an earlier one. A missing "base" throws up to the outer
                        // catch, which returns false without committing.
                        int base =  media_.getInt("base");
                        if (base != 30)
                            try {
                                media = media_.getDouble("media");
                                Common.media_ponderata110 = media;
                            }
                            catch (JSONException ex) {
                                Common.media_ponderata110 = 0;
                            }
                        else
                            try {
                                media = media_.getDouble("media");
                                Common.media_ponderata30 = media;
                            }
                            catch (JSONException ex) {
                                Common.media_ponderata30 = 0;
                            }
                    }
                }

                commit();
            } catch (JSONException e) {
                Log.d("ContentValues", "Exception" + e.getLocalizedMessage());
                manageException(new Exception(context.getString(R.string.erroreDati)));
                return false;
            } catch (Exception e) {
                Log.d("ContentValues", "Exception" + e.getMessage());
                manageException(new Exception(context.getString(R.string.erroreConnessione)));
                return false;
            }

            return true;
        }
        else if (ws.equals("Prove")) {
            try {
                // "Prove" also writes to Common.libretto, replacing whatever the "Libretto" branch
                // stored there.
                Common.libretto = downloadJsonWithAuthentication(url, username, password, token);

                commit();
            } catch (JSONException e) {
                manageException(new Exception(context.getString(R.string.erroreDati)));
                return false;
            } catch (Exception e) {
                Log.d(VolleyLog.TAG, "Errore connessione3");
                manageException(new Exception(context.getString(R.string.erroreConnessione)));
                return false;
            }

        }

        return true;
    }

    @Override
    public int getCommitValue() {
        return 4;
    }
}
