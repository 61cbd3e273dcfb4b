/*
 * Base for network operations that send data, giving subclasses a helper that POSTs a JSON object.
 */
package com.beltatro.university.synchronization;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public abstract class ThreadUpload extends ThreadNetworkOperation
{
    public ThreadUpload(final Context context)
    {
        super(context);
    }

    @Override
    protected final String getIntentString()
    {
        return "ACTION_DATA_DOWNLOADED";
    }

    /**
     * Returns true only for status 200 or 201 and false for any other status; connection and I/O
     * failures surface as IOException, and the connection is disconnected in finally in every
     * case.
     */
    protected boolean uploadJson(String uri, JSONObject object) throws IOException
    {
        URL url = new URL(uri);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try
        {
            conn.setRequestMethod("POST");
            conn.addRequestProperty("Content-Type", "application/json");
            setBody(conn, object.toString() );
            int response =  conn.getResponseCode();
            return (response == 201 || response == 200);
        }
        finally
        {
            conn.disconnect();
        }
    }
}
