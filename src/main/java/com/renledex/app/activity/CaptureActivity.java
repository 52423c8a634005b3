/*
 * Scans a QR code from the camera preview and opens RentDetailActivity with the decoded text as
 * the scan_code extra. The camera is opened in onResume and released in onPause, while the surface
 * callbacks track whether a drawing surface exists. Preview starts only once both the camera and
 * the surface are ready, whichever comes last. Each preview frame is decoded with zxing's
 * QRCodeReader, and frames without a code are skipped until one decodes.
 */
package com.renledex.app.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renledex.app.R;
import com.renledex.app.mode.MetaMode;
import com.renledex.app.utils.ToastUtils;

import org.json.JSONObject;

import java.io.IOException;

/**
 * 扫码租车：相机预览，逐帧识别二维码，识别到后进入租车详情
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; startPreview checks it because the
     * preview cannot be bound to a surface that does not exist yet.
     */
    private boolean hasSurface = false;
    /**
     * One reader serves every frame and is reset after each attempt.
     */
    private QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        initView();
    }

    @Override
    public void initView() {
        titleTextView = (TextView) findViewById(R.id.title_textView);
        titleTextView.setText("扫码租车");
        findViewById(R.id.back_imageView).setOnClickListener(this);
        surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws a RuntimeException when the camera is busy or missing. camera is
            // then left null, so onPause and startPreview skip it.
            camera = Camera.open();
            // Turns the on-screen preview for portrait display; the byte data passed to
            // onPreviewFrame keeps the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            // Also called from surfaceCreated, because the surface may appear before or after the
            // camera opens.
            startPreview();
        } catch (RuntimeException e) {
            camera = null;
            ToastUtils.show(this, "无法打开相机");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before stopping so no frame is delivered for a released
            // camera. release hands the camera back for the next onResume.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        if (camera != null && hasSurface) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException e) {
                ToastUtils.show(this, "无法打开相机");
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Reads the whole frame from (0,0) as the luminance plane: in the default NV21 preview
        // format the first width*height bytes are grey values, so 1280x720 uses the first 921600
        // bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            // When the frame holds no code, decode throws NotFoundException, a ReaderException,
            // which drops into the empty catch below.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // No further frames are delivered, so the detail screen is started just once.
            camera.setPreviewCallback(null);
            Intent intent = new Intent(this, RentDetailActivity.class);
            intent.putExtra("scan_code", result.getText());
            startActivity(intent);
            // Finishing means the back key on the detail screen does not return to scanning.
            finish();
        } catch (ReaderException e) {
            // 本帧未识别到二维码，等待下一帧
        } finally {
            // Runs after every attempt, found or not, so no state carries over to the next frame.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; the camera is still released in onPause, and a later
        // surfaceCreated starts the preview again.
        hasSurface = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_imageView) {
            finish();
        }
    }

    @Override
    public void handleDataBySelf(MetaMode meta, JSONObject result, String url) {
    }

    @Override
    public void handleErrorBySelf(String error, String url) {
    }
}
