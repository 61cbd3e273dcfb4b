/*
 * Sends one GET to the login_url string resource with Basic authorization from Common.credenziali,
 * showing a progress dialog until a response or an error arrives. If the JSON reply has a "user"
 * object, its "QR" text is drawn into a square bitmap and its "txtQR" caption is revealed. A reply
 * without "user", or a parsing failure, leaves the screen without a code. onDestroy dismisses the
 * dialog and cancels the request by its tag before stopping the queue.
 */
package com.beltatro.university.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.beltatro.university.Common;
import com.beltatro.university.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * QR di entrata del badge (dall'icona QR di ActivityShowBadge), come FragmentQRCode: il codice
 * "QR" e il testo "txtQR" arrivano dall'oggetto "user" della risposta di login_url.
 */
public class ActivityQrBadge extends AppCompatActivity {

    /**
     * Side of the requested QR matrix in pixels, 80% of the screen width; for example, 864 on a
     * 1080-pixel-wide screen.
     */
    private int QR_width;
    private ProgressDialog progressDialog;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_badge);
        final ImageView qr_view = findViewById(R.id.qr);
        final TextView text_view = findViewById(R.id.QRText);
        QR_width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.attendere));
        progressDialog.show();

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, getResources().getString(R.string.login_url), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        try {
                            if (response.has("user")) {
                                JSONObject utente = response.getJSONObject("user");
                                qr_view.setImageBitmap(encodeAsBitmap(utente.getString("QR")));
                                text_view.setVisibility(View.VISIBLE);
                                text_view.setText(utente.getString("txtQR"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", "Basic " + Common.credenziali);
                return headers;
            }
        };
        // The activity itself is the tag, so cancelAll(this) in onDestroy drops this request and
        // its listeners do not run after the activity is gone.
        req.setTag(this);
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(req);
    }

    @Override
    protected void onDestroy() {
        progressDialog.dismiss();
        requestQueue.cancelAll(this);
        requestQueue.stop();
        super.onDestroy();
    }

    Bitmap encodeAsBitmap(String str) throws Exception {
        BitMatrix result = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, QR_width, QR_width, null);
        // The size is read back from the matrix the writer returns rather than taken from
        // QR_width.
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                pixels[y * w + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
