/*
 * Shows the user's entry QR badge. onCreateView sends an authenticated GET to the login URL and
 * shows a progress dialog until a reply or an error arrives. On success it encodes the returned
 * user's QR string into a square bitmap sized to 80% of the screen width and shows the
 * accompanying text. A static request queue built on the application context is shared by every
 * instance, and the view also hides the submenu and moves a guideline to the edge.
 */
package com.beltatro.university.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.beltatro.university.Common;
import com.beltatro.university.R;
import com.beltatro.university.model.UtenteLoggato;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FragmentQRCode extends Fragment {

    private int QR_width;
    private UtenteLoggato ul;
    /**
     * Static and built from the application context, so it is created once, reused by later
     * instances and holds no reference to an activity.
     */
    private static RequestQueue sQueue;

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(getContext().getApplicationContext());
        }
        RequestQueue queue = sQueue;
        View v = inflater.inflate(R.layout.activity_qr_badge,container,false);


        final ImageView qr_view = (ImageView) v.findViewById(R.id.qr);
        final TextView text_view = (TextView) v.findViewById(R.id.QRText);

        String auth = "Basic "+Common.credenziali;


        //Imposta la guida all'interno dell'activity invece che fuori

        Guideline g = (Guideline) v.findViewById(R.id.guideline3);
        // Setting the guideline to 0 percent puts it at the layout's starting edge.
        g.setGuidelinePercent(0.00f);

        String url = getResources().getString(R.string.login_url);
        int width = getResources().getDisplayMetrics().widthPixels;

        // For example, a screen 1080 pixels wide gives a QR side of 864 pixels, which
        // encodeAsBitmap uses as both width and height.
        QR_width = (int)(width*0.8);
        ((ActivityHome)getActivity()).getSupportActionBar().setTitle("Entrata");
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.attendere));
        progressDialog.show();
        //Controllo le credenziali

        final String finalAuth1 = auth;
        final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Every path, including errors, dismisses the dialog.
                progressDialog.dismiss();
                try {
                    // Every successful reply clears Common.matricola, even when it carries no
                    // user.
                    Common.matricola = "";
                    Map<String,String> cookies = new HashMap<>();

                    // Without a user object nothing is shown, and the dialog has already been
                    // dismissed.
                    if(response.has("user")){
                        JSONObject utente = response.getJSONObject("user");
                        // encodeAsBitmap returns null when the encoder rejects its arguments, and
                        // that null is passed on to the ImageView.
                        Bitmap qr = encodeAsBitmap(utente.getString("QR"));
                        qr_view.setImageBitmap(qr);
                        text_view.setVisibility(View.VISIBLE);
                        text_view.setText(utente.getString("txtQR"));

                    }

                }
                catch(Exception e){
                    progressDialog.dismiss();
                }
            }
        };

        JsonObjectRequest obj_req = new JsonObjectRequest(Request.Method.GET, url, null, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("Content-Type","application/json");
                hashMap.put("Accept","application/json");
                // Basic auth built from Common.credenziali, so the credentials must be set before
                // this view is created.
                hashMap.put("Authorization", finalAuth1);


                return hashMap;
            }
        };
        // 100000 ms timeout, one retry, backoff multiplier 1.0.
        obj_req.setRetryPolicy(new DefaultRetryPolicy(100000,1,1.0f));
        queue.add(obj_req);

        //Nasconde il menu
        ConstraintLayout d = (ConstraintLayout) v.findViewById(R.id.submenu);

        d.setVisibility(View.GONE);


        return v;
    }
    /**
     * Draws the ZXing bit matrix as a bitmap, one pixel for each matrix cell, using QR_width as
     * the requested side, so QR_width must be set first.
     */
    Bitmap encodeAsBitmap(String str) throws WriterException {
        BitMatrix result;

        try {
            result = new MultiFormatWriter().encode(str,
                    BarcodeFormat.QR_CODE, QR_width, QR_width, null);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }

        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                // Set cells become opaque black and clear cells opaque white, both with full
                // alpha.
                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels,0,QR_width,0,0,w,h);
        return bitmap;
    }

}
