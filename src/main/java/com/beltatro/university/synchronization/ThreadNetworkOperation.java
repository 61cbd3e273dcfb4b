package com.beltatro.university.synchronization;

import android.content.Context;
import android.content.Intent;

import com.beltatro.university.Common;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Base of the download and upload operations. execute() does the work on the caller's thread;
 * start() runs it on a new one. The outcome is broadcast within the app on getIntentString():
 * commit() for success, manageException() for failure.
 */
public abstract class ThreadNetworkOperation {

    protected Context context;

    public ThreadNetworkOperation(Context context) {
        this.context = context;
    }

    public abstract boolean execute() throws Exception;

    protected abstract String getIntentString();

    /** Tells receivers which operation ended (Common.DOWNLOAD_*). */
    abstract int getCommitValue();

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    execute();
                } catch (Exception e) {
                    manageException(e);
                }
            }
        }).start();
    }

    protected void commit() {
        Intent intent = newIntent();
        intent.putExtra(Common.ACTION_NETOPERATION_OK_VALUE, true);
        context.sendBroadcast(intent);
    }

    protected void manageException(Exception e) {
        Intent intent = newIntent();
        intent.putExtra(Common.ACTION_NETOPERATION_OK_VALUE, false);
        intent.putExtra(Common.ACTION_CONNECTION_ERROR_VALUE, (CharSequence) e.getMessage());
        context.sendBroadcast(intent);
    }

    private Intent newIntent() {
        Intent intent = new Intent(getIntentString());
        intent.setPackage(context.getPackageName());
        intent.putExtra(Common.ACTION_NETOPERATION_OBJECT, getCommitValue());
        return intent;
    }

    protected void setBody(HttpURLConnection connection, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(bytes.length);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
