package com.welrobex.meeting.test;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.jalvavik.display.LogUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Camera2 preview of the back camera (640x480) that takes JPEG pictures: takePicture locks the
 * focus and captures, the picture's bytes go to PhotoListener.onPictureData, and unlockFocus lets
 * the preview focus again.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MyCamera2BasicFragment extends Fragment {
    private static final int WIDTH = 640, HEIGHT = 480;

    private TextureView textureView;
    private HandlerThread cameraThread;
    private Handler cameraHandler;
    private CameraDevice camera;
    private CameraCaptureSession session;
    private CaptureRequest.Builder previewBuilder;
    private ImageReader imageReader;
    private PhotoListener photoListener;

    public static MyCamera2BasicFragment newInstance() {
        return new MyCamera2BasicFragment();
    }

    public void setPhotoListener(PhotoListener listener) {
        photoListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textureView = new TextureView(getActivity());
        return textureView;
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraThread = new HandlerThread("Camera2");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(surfaceListener);
        }
    }

    @Override
    public void onPause() {
        if (session != null) {
            session.close();
            session = null;
        }
        if (camera != null) {
            camera.close();
            camera = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        cameraThread.quitSafely();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && isResumed()) {
            openCamera();
        }
    }

    private void openCamera() {
        if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            return;
        }
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = null;
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (cameraId == null || (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK)) {
                    cameraId = id;
                }
            }
            if (cameraId == null) {
                return;
            }
            imageReader = ImageReader.newInstance(WIDTH, HEIGHT, ImageFormat.JPEG, 2);
            imageReader.setOnImageAvailableListener(imageListener, cameraHandler);
            manager.openCamera(cameraId, stateCallback, cameraHandler);
        } catch (CameraAccessException e) {
            LogUtils.info("openCamera:" + e);
        }
    }

    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            camera = cameraDevice;
            SurfaceTexture texture = textureView.getSurfaceTexture();
            texture.setDefaultBufferSize(WIDTH, HEIGHT);
            Surface previewSurface = new Surface(texture);
            try {
                previewBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                previewBuilder.addTarget(previewSurface);
                previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                camera.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()), sessionCallback, cameraHandler);
            } catch (CameraAccessException e) {
                LogUtils.info("createCaptureSession:" + e);
            }
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            cameraDevice.close();
            camera = null;
        }

        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            cameraDevice.close();
            camera = null;
        }
    };

    private final CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession captureSession) {
            session = captureSession;
            try {
                session.setRepeatingRequest(previewBuilder.build(), null, cameraHandler);
            } catch (CameraAccessException e) {
                LogUtils.info("setRepeatingRequest:" + e);
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession captureSession) {
            LogUtils.info("onConfigureFailed");
        }
    };

    private final ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            image.close();
            if (photoListener != null) {
                photoListener.onPictureData(data);
            }
        }
    };

    /** Locks the focus and captures one JPEG picture; the preview stays locked until unlockFocus. */
    public void takePicture() {
        if (session == null) {
            return;
        }
        try {
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            session.capture(previewBuilder.build(), null, cameraHandler);
            CaptureRequest.Builder stillBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            stillBuilder.addTarget(imageReader.getSurface());
            session.capture(stillBuilder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession s, CaptureRequest request, TotalCaptureResult result) {
                    if (photoListener != null) {
                        photoListener.onCaptureComplete();
                    }
                }
            }, cameraHandler);
        } catch (CameraAccessException e) {
            LogUtils.info("takePicture:" + e);
        }
    }

    public void unlockFocus() {
        if (session == null) {
            return;
        }
        try {
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            session.capture(previewBuilder.build(), null, cameraHandler);
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            session.setRepeatingRequest(previewBuilder.build(), null, cameraHandler);
        } catch (CameraAccessException e) {
            LogUtils.info("unlockFocus:" + e);
        }
    }

    public interface PhotoListener {
        void onCaptureComplete();

        void onPictureData(byte[] data);
    }
}
