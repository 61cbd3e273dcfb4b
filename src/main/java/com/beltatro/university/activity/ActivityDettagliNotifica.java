/*
 * Shows the details of one notification message, built on LoadingActivity's load cycle. If the
 * message from the intent already carries details, reloadData shows it at once. Otherwise it
 * defers to the superclass load, for which createDataTask supplies LoadNotificationTask. That task
 * downloads details by message id, and afterwards the message is read back from the shared
 * Common.selectedMessage slot and shown by dataLoaded. Showing a message marks it read and saves
 * the whole notification map on a background thread. The menu can delete the message and close the
 * screen.
 */
package com.beltatro.university.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.NotificationMessage;
import com.beltatro.university.store.Store;
import com.beltatro.university.synchronization.ThreadDownloadNotificationDetail;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ActivityDettagliNotifica extends LoadingActivity {

    /**
     * Intent key for an explicit message id. When it is absent, the id comes from the "message"
     * parcelable instead.
     */
    public static final String EXTRA_MESSAGE_ID = "ActivityDettagliNotifica.EXTRA_MESSAGE_ID";
    private TextView titleTextView, contentsTextView, dateTextView, authorTextView, recipientsTextView;
    private LinearLayout authorRow ;
    private DateFormat df;
    private NotificationMessage selected_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Publishing the message in Common.selectedMessage lets the post-download step read it
        // back from the same shared slot; set before the download starts, which may replace it.
        Common.selectedMessage = getIntent().getParcelableExtra("message");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dettagli_notifica);

        titleTextView = (TextView) findViewById(R.id.separator);
        contentsTextView = (TextView) findViewById(R.id.text_view_notifica);
        dateTextView = (TextView) findViewById(R.id.calendario);
        authorTextView = (TextView) findViewById(R.id.mittente);
        recipientsTextView = (TextView) findViewById(R.id.destinatario);
        authorRow = (LinearLayout) findViewById(R.id.mittente_layout);
        selected_message= (NotificationMessage) getIntent().getParcelableExtra("message");
        if (selected_message != null) {
            titleTextView.setText(selected_message.getTitle());
        }

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setHomeActionContentDescription("Back");
        getWindow().setStatusBarColor(getResources().getColor(R.color.main_darker));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                supportFinishAfterTransition();
            }
        });
    }
    @Override
    protected void configureView() {


        // Formats dates as day without a leading zero, abbreviated month name and four-digit year,
        // in the configuration's locale. populateFields needs this formatter.
        df = new SimpleDateFormat("d/MMM/yyyy", getResources().getConfiguration().locale);
        dateTextView = (TextView) findViewById(R.id.calendario);
        authorTextView = (TextView) findViewById(R.id.mittente);
        recipientsTextView = (TextView) findViewById(R.id.destinatario);
        authorRow = (LinearLayout) findViewById(R.id.mittente_layout);
        contentsTextView = (TextView) findViewById(R.id.text_view_notifica);
    }


    protected void reloadData() {

        // A message that already has details is shown without any network access; anything else
        // goes through the superclass load.
        if(selected_message!=null && selected_message.hasDetails())
        {
            populateFields();
        }
        else
        {
            Log.d("ffsdf","StartReload");
            super.reloadData();
        }
    }

    /**
     * Fills every field from selected_message. The contents are rendered as HTML with clickable
     * links, and the author row is hidden when the author is null or empty.
     */
    private void populateFields() {

        NotificationMessage message = selected_message;

        contentsTextView.setText(Html.fromHtml(message.getContents()));
        contentsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        titleTextView.setText(message.getTitle());
        // The date line uses a format resource holding both the creation and the expiration date.
        dateTextView.setText(getString(R.string.validityperiod_format, df.format(message.getCreationDate()), message.getExpirationDate() != null ? df.format(message.getExpirationDate()) : ""));

        String author = message.getAuthor();

        if (author != null && author.length() > 0) {
            authorTextView.setText(message.getAuthor());
            authorRow.setVisibility(View.VISIBLE);
        } else {
            authorRow.setVisibility(View.GONE);
        }

        String recipients = message.getRecipients();
        recipientsTextView.setText(recipients);

        // The read flag is set on the shared message object, then the entire notification map from
        // Common.state is saved off the UI thread.
        message.setRead(true);

        new Thread(new Runnable() {
            public void run() {
                Store.storeNotification(Common.state.GetNotificationMap(), ActivityDettagliNotifica.this);
            }
        }) .start();
    }

    @Override
    protected void dataLoaded() {
        super.dataLoaded();
        try {
            populateFields();
        }catch (Exception e){}

    }
    @Override
    protected LoadDataTask createDataTask() {
        return new LoadNotificationTask();
    }

    private class LoadNotificationTask extends LoadDataTask {


        @Override
        protected Boolean doInBackground(Void... params) {
            super.doInBackground(params);

            // The explicit id extra wins. Otherwise the message's own id is used, and with neither
            // the task returns false without any download.
            String messageId = getIntent().getStringExtra(EXTRA_MESSAGE_ID);
            selected_message = getIntent().getParcelableExtra("message");
            Log.d("ffsdf","ID: "+messageId);

            if (messageId == null) {
                if (selected_message == null) {
                    Log.d("ffsdf","Return nUlL");
                    return false;
                } else
                {
                    messageId = selected_message.getMessageId();
                }
            }
            Log.d("ffsdf","ID: "+messageId);
            // Downloads the details from Common.pushUrl; an exception leaves the result at false.
            ThreadDownloadNotificationDetail sync = new ThreadDownloadNotificationDetail(ActivityDettagliNotifica.this,Common.pushUrl,messageId);
            boolean result = false;
            try {
                result = sync.execute();
            }
            catch (Exception e) {

            }

            return result;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            // A failed load shows a short error toast but still continues to the superclass
            // post-execute step.
            if (!result) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(ActivityDettagliNotifica.this, R.string.update_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // The message shown afterwards is whatever Common.selectedMessage holds: the one
            // stored in onCreate unless the download replaced it.
            selected_message = Common.selectedMessage;
            super.onPostExecute(result);
        }
    }

    /**
     * Removes the message from the shared state, starts saving the notification map on its own
     * thread and closes the screen without waiting for the save.
     */
    private void removeDataAndClose() {

        NotificationMessage message = selected_message;
        Common.state.deleteMessage(message);

        new Thread(new Runnable() {
            public void run() {
                Store.storeNotification(Common.state.GetNotificationMap(), ActivityDettagliNotifica.this);
            }
        }) .start();

        finish();
    }

    public void onClickBack(View clicked) {
        supportFinishAfterTransition();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notifiche, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Deleting asks for confirmation first; only OK calls removeDataAndClose.
            case R.id.delete:

                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDettagliNotifica.this);
                builder.setTitle(getString(R.string.alert_title));
                builder.setMessage(R.string.alert_message_notification_remove);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        removeDataAndClose();
                    }
                });

                builder.setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
                return true;

            // Consumes the click without any further action.
            case R.id.mark_as_read:

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        // Gives the superclass the same layout that onCreate sets.
        return R.layout.activity_dettagli_notifica;
    }
}
