package com.calnelor.wallpaper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * Live camera preview. setCamera opens the camera of the current facing and previews once the
 * surface exists; takePhoto hands the decoded, upright photo (or null) to the listener on the UI
 * thread. The flash cycles auto (0), off (1), on (2).
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	public interface TakePictureListener {
		void takePicture(Bitmap bitmap);
	}

	private static final String[] FLASH_MODES = { Camera.Parameters.FLASH_MODE_AUTO,
			Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON };
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Camera camera;
	private int facing = CameraInfo.CAMERA_FACING_BACK;
	private int light = 0;
	private boolean surfaceReady;
	// Set by stopCamera, cleared by setCamera.
	private boolean stopped;
	private TakePictureListener takePictureListener;

	public CameraPreview(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setTakePictureListener(TakePictureListener listener) {
		takePictureListener = listener;
	}

	/** Opens the camera if it is not open, and starts the preview. */
	public synchronized void setCamera() {
		stopped = false;
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open(cameraId(facing));
		} catch (RuntimeException e) {
			e.printStackTrace();
			return;
		}
		applyLight();
		startPreview();
	}

	/**
	 * Opens the camera as setCamera does, unless stopCamera has run since the last setCamera: for a
	 * start on another thread, which a screen's pause may overtake.
	 */
	public synchronized void setCameraUnlessStopped() {
		if (!stopped) {
			setCamera();
		}
	}

	public synchronized void stopCamera() {
		stopped = true;
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private synchronized void startPreview() {
		if (camera == null || !surfaceReady) {
			return;
		}
		try {
			camera.setDisplayOrientation(displayRotation());
			camera.setPreviewDisplay(getHolder());
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private int cameraId(int wanted) {
		CameraInfo info = new CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == wanted) {
				return i;
			}
		}
		return 0;
	}

	/** Degrees the camera image is turned from the screen's upright. */
	private int imageRotation() {
		CameraInfo info = new CameraInfo();
		if (Camera.getNumberOfCameras() > 0) {
			Camera.getCameraInfo(cameraId(facing), info);
		}
		int screen = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getRotation() * 90;
		if (facing == CameraInfo.CAMERA_FACING_FRONT) {
			return (info.orientation + screen) % 360;
		}
		return (info.orientation - screen + 360) % 360;
	}

	private int displayRotation() {
		int rotation = imageRotation();
		// The front preview is mirrored, so it turns the other way.
		return facing == CameraInfo.CAMERA_FACING_FRONT ? (360 - rotation) % 360 : rotation;
	}

	public synchronized void takePhoto() {
		if (camera == null) {
			deliver(null);
			return;
		}
		final int rotation = imageRotation();
		try {
			camera.takePicture(null, null, new Camera.PictureCallback() {

				@Override
				public void onPictureTaken(byte[] data, Camera c) {
					Bitmap bitmap = data == null ? null
							: BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bitmap != null && rotation != 0) {
						Matrix matrix = new Matrix();
						matrix.postRotate(rotation);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
								bitmap.getHeight(), matrix, true);
					}
					if (bitmap == null) {
						// The preview stops on a shot; it goes on so the user can try again.
						startPreview();
					}
					deliver(bitmap);
				}
			});
		} catch (RuntimeException e) {
			e.printStackTrace();
			deliver(null);
		}
	}

	private void deliver(final Bitmap bitmap) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (takePictureListener != null) {
					takePictureListener.takePicture(bitmap);
				}
			}
		});
	}

	public boolean isSupportFrontCamera() {
		CameraInfo info = new CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
				return true;
			}
		}
		return false;
	}

	/** Turns to the other camera, if there is a front one, and returns the facing now in use. */
	public int switchFaceCamera() {
		if (isSupportFrontCamera()) {
			facing = facing == CameraInfo.CAMERA_FACING_BACK ? CameraInfo.CAMERA_FACING_FRONT
					: CameraInfo.CAMERA_FACING_BACK;
			stopCamera();
			setCamera();
		}
		return facing;
	}

	/** Steps the flash to its next mode and returns it: 0 auto, 1 off, 2 on. */
	public int lightSetting() {
		light = (light + 1) % FLASH_MODES.length;
		applyLight();
		return light;
	}

	private synchronized void applyLight() {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> modes = parameters.getSupportedFlashModes();
		if (modes != null && modes.contains(FLASH_MODES[light])) {
			parameters.setFlashMode(FLASH_MODES[light]);
			camera.setParameters(parameters);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		synchronized (this) {
			surfaceReady = true;
		}
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		if (camera != null) {
			camera.stopPreview();
		}
	}
}
