package com.beltatro.university.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the push token in the app's preferences. A new token stays pending until an upload that
 * carried it succeeds (confirmNewToken); the confirmed token it replaced is kept as backup and
 * sent as "old_token" so the server can swap them. Upload fields: "token", "old_token", "platform".
 */
public class TokenKeeper {

    private static final String KEY_TOKEN = "gcm_token";
    private static final String KEY_NEW_TOKEN = "gcm_new_token";
    private static final String KEY_BACKUP_TOKEN = "gcm_backup_token";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** The confirmed token, or null. */
    public static String getOldToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, null);
    }

    public static void setNewToken(Context context, String token) {
        prefs(context).edit().putString(KEY_NEW_TOKEN, token).apply();
    }

    public static void removeBackupToken(Context context) {
        prefs(context).edit().remove(KEY_BACKUP_TOKEN).apply();
    }

    /** The pending token becomes the confirmed one; the one it replaces becomes the backup. */
    public static synchronized void confirmNewToken(Context context) {
        SharedPreferences p = prefs(context);
        String newToken = p.getString(KEY_NEW_TOKEN, null);
        if (newToken == null)
            return;
        SharedPreferences.Editor editor = p.edit();
        String old = p.getString(KEY_TOKEN, null);
        if (old != null && !old.equals(newToken))
            editor.putString(KEY_BACKUP_TOKEN, old);
        editor.putString(KEY_TOKEN, newToken).remove(KEY_NEW_TOKEN).apply();
    }

    public static void addTokenInfoParameters(Context context, JSONObject object) throws JSONException {
        SharedPreferences p = prefs(context);
        String confirmed = p.getString(KEY_TOKEN, null);
        String token = p.getString(KEY_NEW_TOKEN, confirmed);
        String old = (confirmed != null && !confirmed.equals(token)) ? confirmed : p.getString(KEY_BACKUP_TOKEN, null);
        if (token != null)
            object.put("token", token);
        if (old != null)
            object.put("old_token", old);
        object.put("platform", "android");
    }
}
