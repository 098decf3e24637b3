/*
 * Sets up a ZXing DecoratedBarcodeView with a CaptureManager, asks for a single decode, and passes
 * the decoded text to onScanned. Every lifecycle, saved-state and permission callback is forwarded
 * to the CaptureManager, and key presses go to the scanner view first. Each path through onScanned
 * ends by finishing the screen: either right after the browser launches, or when the result dialog
 * is dismissed.
 */
package com.evlezo.scanner;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.evlezo.activity.R;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

import evdenix.me.base.component.BaseActivity;

/**
 * Scans one QR code with the camera, opened from the drawer. A web link read from the code (such as
 * the app's own page that QRShowActivity shows) opens in the browser; any other text is shown.
 * The CaptureManager asks for the camera permission and runs the camera with the screen's life.
 */
public class CaptureActivity extends BaseActivity {

    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxing_capture);
        barcodeScannerView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);

        capture = new CaptureManager(this, barcodeScannerView);
        // Reads the scan options from the launching intent and any saved state. capture is created
        // here, so the lifecycle forwards below always have a manager to call.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        // decodeSingle delivers only the first code read to the callback.
        barcodeScannerView.decodeSingle(callback);
    }

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // The camera is paused before the result is handled, so it stops decoding frames while
            // the browser or dialog is up.
            barcodeScannerView.pause();
            onScanned(result.getText());
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    private void onScanned(String text) {
        Uri uri = Uri.parse(text);
        if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                    .setData(uri);
            try {
                startActivity(intent);
                // Finishing and returning after a successful launch keeps the dialog from also
                // showing.
                finish();
                return;
            } catch (ActivityNotFoundException e) {
                // When no app can open the link, the text is shown in the dialog below instead.
                e.printStackTrace();
            }
        }
        // Any dismissal of the dialog finishes the screen, so the paused scanner is never left on
        // display.
        new MaterialDialog.Builder(getContext())
                .theme(Theme.LIGHT)
                .title(R.string.scanResult)
                .content(text)
                .positiveText(R.string.ok)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The CaptureManager made the camera permission request, so it receives the answer and
        // acts on it.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets each key first; only a key it does not consume reaches the default
        // handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
