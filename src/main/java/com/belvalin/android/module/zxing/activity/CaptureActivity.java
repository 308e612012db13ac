/*
 * Scans a QR code from live camera preview frames or from a chosen image, and finishes with the
 * decoded text. The camera opens when the preview surface is created and is released on pause,
 * when the surface is destroyed and before finishing. Each preview frame and the picked image both
 * go through decode, which returns null when no code is found. The text returns in an Intent extra
 * under SCAN_RESULT with RESULT_OK.
 */
package com.belvalin.android.module.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.belvalin.android.healthcity_wonders.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.io.InputStream;

/**
 * 扫一扫：reads a QR code from the camera preview, or from a picture chosen with "相册", and
 * returns its text as "qr_scan_result".
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final String SCAN_RESULT = "qr_scan_result";
    private static final int REQUEST_PICTURE = 1;

    /**
     * One reader is shared by every decode; decode resets it afterwards so no state carries over
     * to the next frame.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;

    /**
     * Started from the fragment, so the result comes back to the fragment's onActivityResult.
     */
    public static void startForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), CaptureActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
        findViewById(R.id.txt_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts any image type from a content picker; the choice comes back in
                // onActivityResult under REQUEST_PICTURE.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE);
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            // Registering this makes onPreviewFrame run for every frame until releaseCamera clears
            // the callback.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // 相机不可用：the picture button still works.
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera must not keep drawing into a destroyed surface; if the surface is created
        // again, surfaceCreated reopens the camera.
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read from the camera passed in, so it matches this frame's buffer.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The preview is NV21: its first width * height bytes are the luminance.
        String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
        // A frame without a code gives null and scanning simply continues with the next frame.
        if (text != null) {
            finishWithResult(text);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or one with no Uri does nothing, and the live scan goes on.
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = null;
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                // decodeStream returns null for data it cannot read, which leads to the toast
                // below just as an IOException does.
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            String text = null;
            if (bitmap != null) {
                // getPixels fills one ARGB int per pixel row by row, e.g. a 2 by 3 image gives 6
                // ints, which RGBLuminanceSource turns into luminance.
                int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                text = decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
            }
            if (text != null) {
                finishWithResult(text);
            } else {
                Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private String decode(LuminanceSource source) {
        try {
            // HybridBinarizer reduces the luminance to black and white before QRCodeReader
            // searches it for a code.
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // ReaderException is the parent of not-found, checksum and format errors, so all three
            // mean no result.
            return null;
        } finally {
            reader.reset();
        }
    }

    private void finishWithResult(String text) {
        // The camera is released first so no later onPreviewFrame call can finish the activity a
        // second time.
        releaseCamera();
        setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, text));
        finish();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Released on pause so the camera is not held while the activity is in the background.
        releaseCamera();
    }
}
