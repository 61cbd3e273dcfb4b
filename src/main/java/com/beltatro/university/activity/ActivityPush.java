/*
 * Reads a title and a text from two fields and, on the send button, posts them as a JSON object
 * together with user_id taken from Common.userId. The Volley queue is created on the first send
 * and stopped in onDestroy. On success a toast is shown and the screen closes. On error a toast is
 * shown and the typed text stays, ready for another try.
 */
package com.beltatro.university.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.beltatro.university.Common;
import com.beltatro.university.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notifica push del docente, aperta da ActivityMaterieScelte dopo il salvataggio degli
 * insegnamenti: titolo e testo vanno a {pushUrl}/sendmessage, per gli insegnamenti scelti da user_id.
 */
public class ActivityPush extends AppCompatActivity {

    private EditText titolo, messaggio;
    /**
     * Null until the first send, which is why onDestroy checks for it.
     */
    private RequestQueue coda;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);
        titolo = findViewById(R.id.edit_push_titolo);
        messaggio = findViewById(R.id.edit_push_messaggio);
        findViewById(R.id.button_push_invia).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                invia();
            }
        });
    }

    private void invia() {
        // Both fields must contain non-space text; otherwise the tap is ignored with no message.
        if (titolo.getText().toString().trim().equals("") || messaggio.getText().toString().trim().equals(""))
            return;
        JSONObject body = new JSONObject();
        try {
            // String.valueOf turns a null userId into the text "null" instead of dropping the key.
            body.put("user_id", String.valueOf(Common.userId));
            // The text is sent untrimmed; trimming is used only for the emptiness check above.
            body.put("titolo", titolo.getText().toString());
            body.put("contenuto", messaggio.getText().toString());
        } catch (JSONException e) {
            return;
        }
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, Common.pushUrl + "/sendmessage", body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Toast.makeText(ActivityPush.this, R.string.push_inviata, Toast.LENGTH_LONG).show();
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ActivityPush.this, R.string.update_error, Toast.LENGTH_LONG).show();
            }
        });
        if (coda == null)
            coda = Volley.newRequestQueue(getApplicationContext());
        coda.add(req);
    }

    @Override
    protected void onDestroy() {
        if (coda != null)
            coda.stop();
        super.onDestroy();
    }
}
