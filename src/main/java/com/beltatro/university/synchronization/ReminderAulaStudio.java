/*
 * A JobService that repeatedly asks a student whether they still occupy a study room. Each run
 * POSTs matricola and token to the "aula_occupata" endpoint. On success it shows a notification
 * with two actions and reschedules itself with the same extras, so the checks keep repeating. The
 * actions are delivered to the nested NotificationActionService, which dismisses the notification
 * and, for "Libera", POSTs to "libera_aula" and cancels the repeating job once that succeeds.
 */
package com.beltatro.university.synchronization;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.activity.ActivityHome;
import com.beltatro.university.model.AulaStudio;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service che periodicamente chiede ad uno studente se è ancora nell'aula studio
 */

public class ReminderAulaStudio extends JobService {

    /**
     * The same id is used to post the reminder and to cancel it in NotificationActionService, so
     * tapping either action removes it.
     */
    private static final int NOTIF_ID = 112;
    /**
     * Created for each job run and stopped in whichever callback ends the request.
     */
    RequestQueue queue;

    @Override
    public boolean onStartJob(JobParameters params) {

        queue = Volley.newRequestQueue(getApplicationContext());

        Map<String, String> jsonParams = new HashMap<String, String>();

        // These extras come either from the JobInfo this class builds when rescheduling or from
        // whoever scheduled the first run. A missing "minuti" reads as 0.
        String matricola = params.getExtras().getString("matricola");
        String Token = params.getExtras().getString("Token");
        // "minuti" (the server's minuti_notifica) sets the delay of the next check.
        int minuti = params.getExtras().getInt("minuti");
        jsonParams.put("Matricola", matricola);
        jsonParams.put("Token", Token);
        String Url = getApplicationContext().getResources().getString(R.string.url_aule_studio) + "aula_occupata";

        // The body keys are capitalised ("Matricola", "Token"), unlike the extras keys.
        JSONObject jsonObj = new JSONObject(jsonParams);
        JsonObjectRequest myRequest = new JsonObjectRequest(Request.Method.POST, Url, jsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(VolleyLog.TAG, "Aula occupata " + response.toString());

                try {
                    // If the response has no "aula" object, a JSONException is thrown. No
                    // notification is shown and no next run is scheduled, and the finally block
                    // still ends the job.
                    AulaStudio aula = new AulaStudio(response.getJSONObject("aula"));
                    Intent myIntent = new Intent(getApplicationContext(), ActivityHome.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // "Libera" carries the token, matricola and room id for the release request.
                    // "Chiudi" carries no token because that path sends nothing.
                    Intent intentLibera = new Intent(getApplicationContext(), NotificationActionService.class)
                            .putExtra("Token", Token)
                            .putExtra("matricola", matricola)
                            .putExtra("aula", aula.getId()).setAction("Libera");
                    // Both PendingIntents use request code 0 for the same service, but their
                    // different actions keep them distinct. FLAG_ONE_SHOT lets each be sent only
                    // once.
                    PendingIntent LiberaIntent = PendingIntent.getService(getApplicationContext(), 0,
                            intentLibera, PendingIntent.FLAG_ONE_SHOT| PendingIntent.FLAG_IMMUTABLE);

                    Intent intentChiudi = new Intent(getApplicationContext(), NotificationActionService.class)
                            .putExtra("aula", aula.getId())
                            .putExtra("matricola", matricola).setAction("Chiudi");
                    PendingIntent ChiudiIntent = PendingIntent.getService(getApplicationContext(), 0,
                            intentChiudi, PendingIntent.FLAG_ONE_SHOT| PendingIntent.FLAG_IMMUTABLE);

                    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    // "Si, sono ancora qui" is wired to the Chiudi intent, which only dismisses
                    // the notification. "No, libera il posto" is wired to Libera, which frees the
                    // seat.
                    NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(getBaseContext(),"898989")
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setSound(defaultSoundUri)
                            .setContentTitle(ReminderAulaStudio.this.getString(R.string.app_name))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText("Sei ancora presente nell'Aula \"" + aula.getName() + "\"?"))
                            .addAction(0, "Si, sono ancora qui", ChiudiIntent)
                            .addAction(0, "No, libera il posto", LiberaIntent)
                            .setAutoCancel(true);
                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Posting with the fixed NOTIF_ID replaces any earlier reminder instead of
                    // stacking a new one.
                    mNotificationManager.notify(NOTIF_ID, mNotifyBuilder.build());

                    JobScheduler jobScheduler =
                            (JobScheduler) getApplicationContext().getSystemService(JOB_SCHEDULER_SERVICE);

                    ComponentName mServiceComponent = new ComponentName(getApplicationContext() , ReminderAulaStudio.class);
                    // The same three extras are copied forward so every later run repeats the
                    // check with identical parameters.
                    PersistableBundle extras = new PersistableBundle();
                    extras.putString("matricola", matricola);
                    extras.putString("Token", Token);
                    extras.putInt("minuti", minuti);
                    // Job id 10000 must match the id that NotificationActionService cancels after
                    // freeing the room. The next check runs no sooner than minuti minutes from now.
                    JobInfo jobInfo = new JobInfo.Builder(10000, mServiceComponent)
                            .setMinimumLatency(minuti * 60_000L)
                            .setExtras(extras)
                            .build();

                    // JobScheduler replaces any pending job with the same id, so at most one next
                    // check is queued.
                    jobScheduler.schedule(jobInfo);

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after both success and JSON failure. It stops the queue and reports the
                    // job done without asking the system to retry.
                    queue.stop();
                    jobFinished(params, false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                // On a network or server error, the job asks the system to reschedule it with
                // backoff, because the self-scheduled next run is only set up on success.
                jobFinished(params, true);
            }
        });
        // The request is asynchronous, and jobFinished is called from its callbacks.
        queue.add(myRequest);

        // Returning true tells the system the work continues asynchronously until jobFinished is
        // called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Asks the system to run the job again if it is stopped before the request finishes.
        return true;
    }



    /**
     * Receives the two notification actions. As an IntentService, it handles each intent on a
     * worker thread.
     */
    public static class NotificationActionService extends IntentService {

        public NotificationActionService() {
            super(NotificationActionService.class.getSimpleName());
        }

        @Override
        protected void onHandleIntent(Intent intent) {

            String matricolaUtente = intent.getStringExtra("matricola");
            String Token = intent.getStringExtra("Token");
            // The room id defaults to 0 when the extra is missing.
            int idAula = intent.getIntExtra("aula", 0);

            Log.d(VolleyLog.TAG, "Received notification action: " + matricolaUtente + " " + idAula);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification is cancelled before the action is checked, so it disappears for
            // both choices.
            mNotificationManager.cancel(NOTIF_ID);

            String action = intent.getAction();
            // "Chiudi" means the student is still present: nothing is sent, and the already
            // scheduled next check stays in place.
            if (action.equals("Chiudi")) {
                return;
            }

            String Url = getApplicationContext().getResources().getString(R.string.url_aule_studio) + "libera_aula";
            RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
            Map<String, String> jsonParams = new HashMap();

            jsonParams.put("Token", Token);
            // The matricola in the body comes from the logged-in user, not from the intent extra,
            // and is left out when nobody is logged in.
            if (Common.utenteLoggato != null)
                jsonParams.put("Matricola", Common.utenteLoggato.getMatricola());

            jsonParams.put("IdAula", String.valueOf(idAula));

            JSONObject jsonObj = new JSONObject(jsonParams);

            // The request is asynchronous, so onHandleIntent returns right after enqueuing it.
            JsonObjectRequest myRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    Url,
                    jsonObj,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            Log.d(VolleyLog.TAG, "Barcode read: " + response.toString());

                            JobScheduler jobScheduler =
                                    (JobScheduler) getApplicationContext().getSystemService(JOB_SCHEDULER_SERVICE);
                            // The repeating reminder job is cancelled only when the release
                            // succeeds. On error the reminders go on.
                            jobScheduler.cancel(10000);
                            queue.stop();


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    queue.stop();
                }
            });
            queue.add(myRequest);
        }
    }
}
