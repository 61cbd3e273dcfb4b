/*
 * Checks a scanned code against network time in the background and reports the outcome to a
 * listener. doInBackground asks an NTP server for the current time and divides it into slots of
 * the university's granularity in seconds. It accepts the code only if its embedded timestamp
 * falls in the same slot. onPostExecute then passes either the code part or an error message to
 * the listener.
 */
package com.beltatro.university.synchronization;

import android.os.AsyncTask;
import android.util.Log;

import com.beltatro.university.Common;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;
import org.apache.commons.net.ntp.TimeStamp;

public class getCurrentNetworkTime extends AsyncTask<String, Void, Boolean> {

    private OnTaskCompleted listener;
    private Exception exception;
    private String messaggio;
    private String codice;
    /**
     * Part before the first dash; set only on success and handed to onTaskCompleted.
     */
    private String codice_reale;

    public interface OnTaskCompleted {
        void onTaskCompleted(String codice);

        void onTaskFailure(String messaggio);
    }

    public getCurrentNetworkTime(OnTaskCompleted listener, String codice) {
        this.listener = listener;
        this.codice = codice;
        messaggio = "";
    }

    @Override
    protected Boolean doInBackground(String... params) {

        NTPUDPClient timeClient = new NTPUDPClient();
        // A 3000 ms receive timeout; a timeout surfaces as IOException and so counts as a failure.
        timeClient.setDefaultTimeout(3000);
        try {
            InetAddress inetAddress = InetAddress.getByName("0.it.pool.ntp.org");
            TimeInfo timeInfo = timeClient.getTime(inetAddress);
            TimeStamp timeStamp = timeInfo.getMessage().getTransmitTimeStamp();
            long timestamp = timeStamp.getTime();
            // Granularity goes from seconds to milliseconds. Example: 20 gives 20000 ms slots, so
            // NTP time 1000030000 is slot 50001; "ABC-1000025000" also gives slot 50001 and is
            // accepted as "ABC".
            long granularita = Common.state.getUniversity().getGranularita() * 1000;
            long attuale = timestamp / granularita;
            // QR content is "code" or "code-timestamp"; the timestamp must fall in the current time slot
            String[] qr = codice.split("-");
            // Only the first two dash-separated parts are used; any further parts are ignored.
            String sem = qr[0];
            long test;
            if (qr.length == 1) {
                // A code without a timestamp always matches the current slot.
                test = attuale;
                codice_reale = sem;
            } else {
                // A non-numeric second part throws NumberFormatException, which is reported as a
                // failure below.
                test = Long.parseLong(qr[1]) / granularita;
            }

            if (test == attuale) {
                codice_reale = sem;
            } else {
                messaggio = ("QRCode scaduto " + test + "/" + attuale);
                return false;
            }

        } catch (UnknownHostException e) {
            e.printStackTrace();
            Log.e("UnknownHostException: ", e.getMessage());
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("IOException: ", e.getMessage());
            return false;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        } finally {
            timeClient.close();
        }


        return true;
    }


    @Override
    protected void onPostExecute(Boolean success) {
        // Runs on the UI thread; with no listener the result is dropped.
        if (listener != null) {
            if (success) {
                listener.onTaskCompleted(codice_reale);
            } else {
                // Failures that set no message, such as network errors or a non-numeric timestamp,
                // are reported as "Errore connessione".
                if (messaggio.equals("")) {
                    messaggio = "Errore connessione";
                }

                listener.onTaskFailure(messaggio);
            }
        }


    }
}
