/*
 * Runs a camera preview on a full-screen SurfaceView and returns the first code that the detector
 * reports. Detection results go to codiceLetto, which moves to the UI thread, stores the Barcode
 * in the result and finishes. The camera starts in avviaCamera only once the surface exists and
 * the CAMERA permission is granted; both surfaceCreated and the permission result call it, so
 * whichever comes last starts the camera. surfaceDestroyed stops the camera and onDestroy releases
 * it.
 */
package com.beltatro.university.qrCode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.beltatro.university.R;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

/**
 * Legge un codice dalla fotocamera (BarcodeDetector di play-services-vision). Extra "AutoFocus".
 * Alla lettura chiude con CommonStatusCodes.SUCCESS e il Barcode nell'extra "Barcode"; indietro
 * chiude senza dati.
 */
public class BarcodeCaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    /**
     * Matched in onRequestPermissionsResult so that results of other requests are ignored.
     */
    private static final int RC_CAMERA = 2;

    private SurfaceView preview;
    private CameraSource cameraSource;
    private boolean surfacePronta;
    /**
     * Set when the first code is handled, so later detections that arrive before finish takes
     * effect are dropped.
     */
    private boolean letto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);

        BarcodeDetector detector = new BarcodeDetector.Builder(this).build();
        detector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                SparseArray<Barcode> codici = detections.getDetectedItems();
                // Only the first code of a frame is used; frames with no codes are ignored.
                if (codici.size() > 0)
                    codiceLetto(codici.valueAt(0));
            }
        });
        // The activity only warns here and carries on with the camera setup.
        if (!detector.isOperational())
            Toast.makeText(this, R.string.barcode_non_disponibile, Toast.LENGTH_LONG).show();

        // Size and frame rate are requests; the CameraSource picks the nearest supported values.
        // Autofocus comes from the "AutoFocus" extra and defaults to false.
        cameraSource = new CameraSource.Builder(this, detector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(15.0f)
                .setAutoFocusEnabled(getIntent().getBooleanExtra("AutoFocus", false))
                .build();

        // Without the permission the camera is not started here; avviaCamera runs again once the
        // user grants it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RC_CAMERA);
    }

    private void codiceLetto(final Barcode barcode) {
        runOnUiThread(new Runnable() {
            public void run() {
                // This check runs on the UI thread, so two detections cannot both get past it.
                if (letto)
                    return;
                letto = true;
                Intent data = new Intent();
                data.putExtra("Barcode", barcode);
                setResult(CommonStatusCodes.SUCCESS, data);
                finish();
            }
        });
    }

    private void avviaCamera() {
        // If the surface is ready while the permission is still pending, this returns, and the
        // later grant calls it again to start the camera.
        if (!surfacePronta || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            return;
        try {
            cameraSource.start(preview.getHolder());
        } catch (IOException | RuntimeException e) {
            // When the camera fails to start, the activity closes without setting a result or a
            // Barcode extra.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != RC_CAMERA)
            return;
        // An empty grantResults, as for a cancelled request, or a denial closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            avviaCamera();
        else
            finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfacePronta = true;
        avviaCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfacePronta = false;
        // The preview stops with the surface and starts again on the next surfaceCreated.
        cameraSource.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the camera and its detector once the activity is gone.
        cameraSource.release();
    }
}
