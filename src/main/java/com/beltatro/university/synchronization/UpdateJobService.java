/*
 * Runs a full timetable update as a scheduled job. An AsyncTask loads the stored timetables and
 * runs ThreadUpdateAll off the main thread; onPostExecute then reads back the stored changes,
 * posts a notification listing them and calls jobFinished. Returning true from onStartJob keeps
 * the job open until that call.
 */
package com.beltatro.university.synchronization;

import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.app.NotificationCompat;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.store.Store;

import java.util.Map;

public class UpdateJobService extends JobService {
    private JobParameters params;

    @Override
    public boolean onStartJob(JobParameters params) {

        this.params = params;
        new UpdateTask().execute();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {

        // Returning true asks the scheduler to reschedule the job if it is stopped before
        // finishing.
        return true;
    }

    class UpdateTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... voids) {

            ThreadUpdateAll t = new ThreadUpdateAll(getApplicationContext(), Store.loadOrariNew(getApplicationContext()));
            try {
                t.execute();
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // mando una notifica
            Common.modifiche_orario = Store.loadModifiche(getApplicationContext());
            String text = "";

            if (Common.modifiche_orario == null || Common.modifiche_orario.size() <= 0)
                text = "Nessuna modifica";
            else
            {
                // Each entry gives a key line and a value line; for example, key "Analisi" with
                // value "Aula 3" yields "Analisi: \nAula 3\n".
                for (Map.Entry<?, ?> e : Common.modifiche_orario.entrySet())
                    text += e.getKey() + ": \n" + e.getValue() + "\n";
            }

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(getBaseContext(), "898989")
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setSound(soundUri)
                            .setContentTitle(getString(R.string.app_name))
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(text))
                            .setAutoCancel(true);
            // Gets an instance of the NotificationManager service
            NotificationManager mNotifyMgr =
                    (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            // Builds the notification and issues it.
            mNotifyMgr.notify(NOTIF_ID, mBuilder.build());
            // false tells the scheduler not to reschedule; the notification above is posted
            // whether the update succeeded or not.
            jobFinished(params, false);
        }
    }

    /**
     * notify with this fixed id replaces the previous update notification instead of adding
     * another.
     */
    private static final int NOTIF_ID = 100;
}
