package com.bairuitech.anychat;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;

/**
 * Stand-in for the AnyChat video SDK (native camera capture, encoding, the video server's client and recording),
 * which no registry serves. It keeps the options and the state the app sets, tries a TCP connection to the video
 * server's address, writes a placeholder recording and a blank snapshot, and reports each event on the main thread.
 */
public class AnyChatCoreSDK {
	private static AnyChatCoreSDK instance;
	private static HashMap<Integer, Integer> intOptions = new HashMap<Integer, Integer>();
	private HashMap<Integer, String> stringOptions = new HashMap<Integer, String>();
	private AnyChatBaseEvent baseEvent;
	private AnyChatRecordEvent recordEvent;
	private String curCapture = "";
	private long recordStart = -1;

	public static CameraHelper mCameraHelper = new CameraHelper();
	public SensorHelper mSensorHelper = new SensorHelper();
	// state of the connection and of the local user's camera (1 on) and microphone (1 on)
	public boolean connected, loggedIn;
	public int room = -1, cameraState, speakState;

	public static synchronized AnyChatCoreSDK getInstance(Context context) {
		if (instance == null)
			instance = new AnyChatCoreSDK();
		return instance;
	}

	public void SetBaseEvent(AnyChatBaseEvent event) {
		baseEvent = event;
	}

	public void SetRecordSnapShotEvent(AnyChatRecordEvent event) {
		recordEvent = event;
	}

	/**
	 * Empty in this stub, whereas the real InitSDK starts the SDK's native engine.
	 */
	public void InitSDK(int osVersion, int flags) {
	}

	public void SetSDKOptionString(int option, String value) {
		stringOptions.put(option, value);
	}

	public static void SetSDKOptionInt(int option, int value) {
		intOptions.put(option, value);
	}

	public static int GetSDKOptionInt(int option) {
		Integer value = intOptions.get(option);
		return value == null ? 0 : value;
	}

	public void Connect(final String host, final int port) {
		new Thread() {
			public void run() {
				Socket socket = new Socket();
				try {
					socket.connect(new InetSocketAddress(host, port), 3000);
					socket.close();
					connected = true;
				} catch (IOException e) {
					connected = false;
				}
				post(new Runnable() {
					public void run() {
						baseEvent.OnAnyChatConnectMessage(connected);
					}
				});
			}
		}.start();
	}

	/**
	 * Ignores user and password and succeeds only when the last Connect did, always reporting user
	 * id 1. The real SDK has the server check the login and assign the id.
	 */
	public void Login(String user, String password) {
		loggedIn = connected;
		final int error = loggedIn ? 0 : 100;
		post(new Runnable() {
			public void run() {
				baseEvent.OnAnyChatLoginMessage(error == 0 ? 1 : -1, error);
			}
		});
	}

	public void EnterRoom(final int roomId, String password) {
		final int error = loggedIn ? 0 : 100;
		if (loggedIn)
			room = roomId;
		post(new Runnable() {
			public void run() {
				baseEvent.OnAnyChatEnterRoomMessage(roomId, error);
			}
		});
	}

	public void LeaveRoom(int roomId) {
		room = -1;
	}

	public void Logout() {
		loggedIn = false;
	}

	// drops the singleton with its listeners; the next getInstance makes a new one
	public void Release() {
		instance = null;
	}

	public void UserCameraControl(int userId, int open) {
		cameraState = open;
	}

	public void UserSpeakControl(int userId, int open) {
		speakState = open;
	}

	public String[] EnumVideoCapture() {
		String[] captures = new String[Camera.getNumberOfCameras()];
		for (int i = 0; i < captures.length; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			captures[i] = "Camera" + i + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? " Front" : " Back");
		}
		return captures;
	}

	public String GetCurVideoCapture() {
		return curCapture;
	}

	public void SelectVideoCapture(String capture) {
		curCapture = capture;
	}

	public void StreamRecordCtrlEx(final int userId, int start, final int flags, final int param, final String userStr) {
		if (start == 1) {
			recordStart = SystemClock.elapsedRealtime();
		} else if (recordStart >= 0) {
			final int elapse = (int) ((SystemClock.elapsedRealtime() - recordStart) / 1000);
			recordStart = -1;
			final String path = write(12, ".mp4", "placeholder recording: no camera in this stand-in".getBytes());
			post(new Runnable() {
				public void run() {
					recordEvent.OnAnyChatRecordEvent(userId, path, elapse, flags, param, userStr);
				}
			});
		}
	}

	public void SnapShot(final int userId, final int flags, final int param) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
		final String path = write(13, ".jpg", jpeg.toByteArray());
		post(new Runnable() {
			public void run() {
				recordEvent.OnAnyChatSnapShotEvent(userId, path, flags, param, "");
			}
		});
	}

	// writes data to a new file in the folder of the given option
	private String write(int folderOption, String suffix, byte[] data) {
		File dir = new File(stringOptions.get(folderOption));
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + suffix);
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getPath();
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/** Stand-in for the SDK's Java camera capture: keeps the chosen camera's index. */
	public static class CameraHelper implements SurfaceHolder.Callback {
		public int camera;

		public void SetContext(Context context) {
		}

		public int GetCameraNumber() {
			return Camera.getNumberOfCameras();
		}

		public void SelectVideoCapture(int index) {
			camera = index;
		}

		public void SelectCamera(int index) {
			camera = index;
		}

		public void SwitchCamera() {
			camera = (camera + 1) % GetCameraNumber();
		}

		public void surfaceCreated(SurfaceHolder holder) {
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	}

	/** Stand-in for the SDK's orientation sensor. */
	public static class SensorHelper {
		public boolean running;

		public void InitSensor(Context context) {
			running = true;
		}

		public void DestroySensor() {
			running = false;
		}
	}
}
