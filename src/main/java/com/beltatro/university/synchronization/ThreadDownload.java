/*
 * Base class for background download tasks. It provides helpers that fetch a URL with
 * HttpURLConnection and read the body as UTF-8 text, optionally gunzipped, or parse it with
 * org.json. Subclasses implement execute() and getCommitValue(), call a helper, store the result
 * in Common and then call commit(). Every helper reads the body line by line and joins the lines
 * with no separator, so line breaks are dropped. The text helpers return "" on failure, while the
 * JSON helpers throw.
 */
package com.beltatro.university.synchronization;

import android.content.Context;
import android.text.Html;
import android.util.Base64;
import android.util.Log;

import com.android.volley.VolleyLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract  class ThreadDownload extends ThreadNetworkOperation {

    public ThreadDownload(Context context) {
        super(context);
    }

    /**
     * Returns "" for any status other than 200 or 301, and when an exception occurs (it is
     * logged). A 301 is followed recursively through the Location header, with no limit on hops.
     */
    protected String downloadXml(String url) {
        String xmlString = "";

        try {
            URL urlResource = new URL(url);
            HttpURLConnection con = (HttpURLConnection) urlResource.openConnection();
            int responseCode = con.getResponseCode();
            // HttpURLConnection follows same-protocol redirects on its own by default, so this
            // branch mostly sees redirects it does not follow, such as http to https.
            if (responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                String newUrl = con.getHeaderField("Location");
                Log.d("DL", "Redirecting to: " + newUrl);

                return downloadXml(newUrl);
            }

            else if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = con.getInputStream();

                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    return "";
                }
                // Lines are appended without newlines. For example, a body "<a>" then "</a>"
                // becomes "<a></a>".
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));

                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                } finally {
                    reader.close();
                    con.disconnect();
                }
                xmlString = buffer.toString();
            }
            else {
                return "";
            }

        }
        catch (Exception ex) {
            Log.d(VolleyLog.TAG, "Errore xml " + ex.getMessage() + " " + ex.toString());
        }

        return xmlString;
    }

    /**
     * A non-200 status leaves jsonString empty, and new JSONObject("") then throws JSONException.
     * Callers therefore see HTTP failures as JSON errors, while connection problems surface as
     * IOException.
     */
    protected JSONObject downloadJson(String url) throws JSONException, IOException {

        URL urlResource = new URL(url);
        HttpURLConnection con = (HttpURLConnection) urlResource.openConnection();
        con.setRequestMethod("GET");
        con.addRequestProperty("Content-Type", "application/json");
        int responseCode = con.getResponseCode();
        String jsonString = "";
        if (responseCode == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = con.getInputStream();

            StringBuffer buffer = new StringBuffer();
            if (inputStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));

                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                } finally {
                    reader.close();
                    con.disconnect();
                }
            }
            jsonString = buffer.toString();
        }
        JSONObject json = new JSONObject(jsonString);

        return json;

    }

    /**
     * POSTs postObject as JSON with a fixed Basic Authorization header and parses the reply as a
     * JSONObject. Non-200 replies end in JSONException, as in downloadJson.
     */
    protected JSONObject downloadJsonWithPost(String url, JSONObject postObject) throws JSONException, IOException {

        URL urlResource = new URL(url);
        HttpURLConnection con = (HttpURLConnection) urlResource.openConnection();
        con.setRequestMethod("POST");
        con.addRequestProperty("Content-Type", "application/json");
        String authentication = "BADGE_API_USER:BADGE_API_PASSWORD";
        // The credential pair is Base64-encoded with NO_WRAP, so the header value stays on a
        // single line.
        String encode = Base64.encodeToString(authentication.getBytes(), Base64.NO_WRAP);
        con.addRequestProperty("Authorization", "Basic " + encode);
        // The body must be written before getResponseCode, because asking for the status sends the
        // request.
        setBody(con, postObject.toString());

        int responseCode = con.getResponseCode();
        String jsonString = "";
        if (responseCode == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = con.getInputStream();

            StringBuffer buffer = new StringBuffer();
            if (inputStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName(
                        "UTF-8")));

                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Each line is passed through Html.fromHtml, which decodes entities and
                        // strips tags before JSON parsing. For example, "&egrave;" becomes "è".
                        buffer.append(Html.fromHtml(line).toString());
                    }
                } finally {
                    reader.close();
                    con.disconnect();
                }
            }
            jsonString = buffer.toString();
        }
        Log.d(VolleyLog.TAG, "Risposta message_list:" + jsonString);
        JSONObject json = new JSONObject(jsonString);

        return json;
    }

    /**
     * Follows the same 301 and non-200 rules as downloadXml, but decompresses the body with
     * GZIPInputStream. Every exception is swallowed, giving "". The no-cache headers ask caches
     * along the way for a fresh copy.
     */
    protected String downloadGzip(String url) {

        String xmlString = "";

        try {
            URL urlResource = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlResource.openConnection();

            connection.setRequestProperty ("Cache-Control", "no-cache");
            connection.setDefaultUseCaches(false);
            connection.setUseCaches(false);

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                String newUrl = connection.getHeaderField("Location");
                Log.d("DL", "Redirecting to: " + newUrl);

                return downloadGzip(newUrl);
            }

            else if (responseCode == HttpURLConnection.HTTP_OK) {
                 InputStream buffer = connection.getInputStream();

                StringBuffer stringBuffer = new StringBuffer();



                // The constructor reads the gzip header and throws IOException if the body is not
                // gzip, which the outer catch turns into "".
                GZIPInputStream unzipped = new GZIPInputStream(buffer);
                BufferedReader in=new BufferedReader(new InputStreamReader(unzipped, Charset.forName("UTF-8")));
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                } finally {
                    in.close();
                    connection.disconnect();
                }

                xmlString = stringBuffer.toString();
            }
            else {
                return "";
            }

        }
        catch (Exception ex) {

        }

        return xmlString;
    }

    /**
     * The URL must be https, otherwise the cast to HttpsURLConnection throws ClassCastException. A
     * non-empty token selects a Bearer header, and an empty one selects Basic with userid and
     * password. The reply must be a JSON array, and non-200 ends in JSONException.
     */
    protected JSONArray downloadJsonWithAuthentication(String url, String userid, String password, String token) throws JSONException, IOException {

        URL urlResource = new URL(url);
        HttpsURLConnection con = (HttpsURLConnection) urlResource.openConnection();
        String authentication = userid + ":" + password;
        String encode = Base64.encodeToString(authentication.getBytes(), Base64.NO_WRAP);
        //Costruzione richiesta all'API web
        con.setRequestMethod("GET");
        con.addRequestProperty("Content-Type", "application/json");
        if (!token.equals(""))
            con.addRequestProperty("Authorization", "Bearer " + token);
        else
            con.addRequestProperty("Authorization", "Basic " + encode);
        int responseCode = con.getResponseCode();
        String jsonString = "";
        if (responseCode == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = con.getInputStream();

            StringBuffer buffer = new StringBuffer();
            if (inputStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));

                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                } finally {
                    reader.close();
                    con.disconnect();
                }
            }
            jsonString = buffer.toString();
        }
        JSONArray json = new JSONArray(jsonString);

        return json;

    }

    /**
     * Same as downloadJsonWithAuthentication, except it always uses Basic authentication and
     * returns a JSONObject.
     */
    protected JSONObject downloadJsonObjectWithAuthenticationObject(String url, String userid, String password) throws JSONException, IOException {

        URL urlResource = new URL(url);
        HttpsURLConnection con = (HttpsURLConnection) urlResource.openConnection();
        String congiuntoLoginPwd = userid + ":" + password;
        String encode = Base64.encodeToString(congiuntoLoginPwd.getBytes(), Base64.NO_WRAP);
        //Costruzione richiesta all'API web
        con.setRequestMethod("GET");
        con.addRequestProperty("Content-Type", "application/json");
        con.addRequestProperty("Authorization", "Basic " + encode);
        int responseCode = con.getResponseCode();
        String jsonString = "";
        if (responseCode == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = con.getInputStream();

            StringBuffer buffer = new StringBuffer();
            if (inputStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));

                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                } finally {
                    reader.close();
                    con.disconnect();
                }
            }
            jsonString = buffer.toString();
        }
        JSONObject json = new JSONObject(jsonString);

        return json;

    }


    /**
     * Final, so every download subclass reports the same action string.
     */
    @Override
    final protected String getIntentString() {

        return "ACTION_DATA_DOWNLOADED";
    }
}
