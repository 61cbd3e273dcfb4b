package com.beltatro.university.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.beltatro.university.Common;

/**
 * Base of the screens that load their data in the background: onCreate sets the layout, lets the
 * subclass find its views and makes the data task, which starts once the subclass's onCreate has
 * returned and whose end calls dataLoaded.
 */
public abstract class LoadingActivity extends AppCompatActivity {

    private LoadDataTask task;
    /** False until the subclass's onCreate has returned: the first task starts in onPostCreate. */
    private boolean created;

    /** Shows the error of a failed download while the data task is running. */
    private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (task == null || task.getStatus() == AsyncTask.Status.FINISHED)
                return;
            if (!intent.getBooleanExtra(Common.ACTION_NETOPERATION_OK_VALUE, true)) {
                CharSequence error = intent.getCharSequenceExtra(Common.ACTION_CONNECTION_ERROR_VALUE);
                if (error != null)
                    Toast.makeText(LoadingActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    protected abstract int getLayoutResourceId();

    protected abstract void configureView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());
        configureView();
        reloadData();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        created = true;
        task.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(Common.ACTION_DATA_DOWNLOADED);
        if (Build.VERSION.SDK_INT >= 33)
            ApiCompatHelper.registerReceiver(this, dataReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(dataReceiver, filter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(dataReceiver);
        super.onStop();
    }

    protected LoadDataTask createDataTask() {
        return new LoadDataTask();
    }

    /** Starts a new data task; the one made during onCreate waits for onPostCreate. */
    protected void reloadData() {
        task = createDataTask();
        if (created)
            task.execute();
    }

    /** Called on the main thread when the data task ends, and by subclasses to refresh. */
    protected void dataLoaded() {
    }

    protected class LoadDataTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dataLoaded();
        }
    }
}
