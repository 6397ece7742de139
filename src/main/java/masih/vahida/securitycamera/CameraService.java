package masih.vahida.securitycamera;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import org.json.JSONArray;

import java.util.Arrays;
import java.util.List;

import app.camera.settings.CameraPopupPageRunnable;
import app.camera.settings.SetCameraTextRunnable;
import app.camera.settings.StandbyStatusRunnable;
import app.camera.settings.StreamingStatusRunnable;
import app.camera.stream.CameraStreamer;
import app.prefs.PrefsManager;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * Camera side in the foreground: keeps the camera open, stays connected to the server, streams to
 * the watching viewers and obeys their commands, and starts itself again when stopped.
 */
@SuppressWarnings("deprecation")
public class CameraService extends Service {
	public static boolean restartSuppressed = false;
	public static boolean connectedFlag = false;
	public static boolean forceCameraReopen = false;
	public static List<Camera.Size> previewSizes;
	public static boolean streamingActive = false;
	public static String androidId;
	public static String userName;
	public static int batteryLevel;
	public static boolean vibrateEnabled = false;
	public static boolean audioEnabled = false;
	public static int volumeLevel;
	public static String installerPackage;

	/**
	 * PCM format of both the camera's sound and the viewer's voice: 8000 Hz mono 16-bit.
	 */
	public static final int SAMPLE_RATE = 8000;

	public static final int PCM_BUFFER_SIZE = 1600;

	public static AudioRecord newPcmRecord() {
		return new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(PCM_BUFFER_SIZE, AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
	}

	public static AudioTrack newPcmTrack() {
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(PCM_BUFFER_SIZE, AudioTrack.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)), AudioTrack.MODE_STREAM);
		track.play();
		return track;
	}

	/**
	 * Records PCM on a thread of its own while it is wanted, handing each read on.
	 */
	public abstract static class PcmRecorder extends Thread {
		public abstract boolean recording();

		public abstract void send(byte[] pcm);

		@Override
		public void run() {
			AudioRecord record = newPcmRecord();
			record.startRecording();
			byte[] buffer = new byte[PCM_BUFFER_SIZE];
			while (recording()) {
				int count = record.read(buffer, 0, buffer.length);
				if (count > 0)
					send(Arrays.copyOf(buffer, count));
			}
			record.stop();
			record.release();
		}
	}

	public CameraViewActivity mainActivity;
	public Socket socket;
	public CameraStreamer streamer;
	public int cameraId = 0;
	public SurfaceView backgroundSurfaceView;
	public AudioTrack talkTrack;
	public Thread audioThread;
	public final Handler handler = new Handler(Looper.getMainLooper());

	public class LocalBinder extends Binder {
		public CameraService getService() {
			return CameraService.this;
		}
	}

	private final IBinder binder = new LocalBinder();

	public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		restartSuppressed = false;
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26)
			notificationManager.createNotificationChannel(new NotificationChannel("camera", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		startForeground(1, new NotificationCompat.Builder(this, "camera")
				.setSmallIcon(R.drawable.camera_icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.CAMERA_RUNNING))
				.build());

		PrefsManager prefsManager = PrefsManager.getInstance(this);
		androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		userName = prefsManager.getUsername();
		installerPackage = getPackageManager().getInstallerPackageName(getPackageName());
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		try {
			socket = IO.socket(getString(R.string.SERVER_URL));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		final String cameraName = prefsManager.getCameraName();
		onMain(Socket.EVENT_CONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				connectedFlag = true;
				socket.emit("camera-online", androidId, userName, cameraName);
				runOnUi(new SetCameraTextRunnable(CameraService.this, getString(R.string.CONNECTED)));
			}
		});
		onMain(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				connectedFlag = false;
				streamingActive = false;
				runOnUi(new SetCameraTextRunnable(CameraService.this, getString(R.string.CONNECTING)));
				runOnUi(new StandbyStatusRunnable(CameraService.this));
			}
		});
		onMain("stream-start", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				streamingActive = true;
				volumeLevel = ((AudioManager) getSystemService(AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
				runOnUi(new StreamingStatusRunnable(CameraService.this));
				JSONArray widths = new JSONArray();
				JSONArray labels = new JSONArray();
				if (previewSizes != null) {
					for (Camera.Size size : previewSizes) {
						widths.put(size.width);
						labels.put(size.width + "x" + size.height);
					}
				}
				socket.emit("resolution-list", androidId, widths, labels);
			}
		});
		onMain("stream-stop", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				streamingActive = false;
				runOnUi(new StandbyStatusRunnable(CameraService.this));
			}
		});
		onMain("switch-camera", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				switchCamera();
			}
		});
		onMain("flash", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				streamer.setFlash((Boolean) args[0]);
			}
		});
		onMain("resolution", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				streamer.setResolution(((Number) args[0]).intValue());
			}
		});
		onMain("frame-rate", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				streamer.frameInterval = ((Number) args[0]).intValue();
			}
		});
		onMain("mic", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				audioEnabled = (Boolean) args[0];
				if (audioEnabled)
					startAudio();
			}
		});
		onMain("vibrate", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				vibrateEnabled = (Boolean) args[0];
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				if (vibrateEnabled)
					vibrator.vibrate(new long[]{0, 500, 500}, 0);
				else
					vibrator.cancel();
			}
		});
		// Played on the socket's thread, so a long write does not hold up the screen.
		socket.on("ptt-audio", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				byte[] pcm = (byte[]) args[0];
				if (talkTrack == null)
					talkTrack = newPcmTrack();
				talkTrack.write(pcm, 0, pcm.length);
			}
		});
		onMain("popup-page", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				if (mainActivity != null)
					new CameraPopupPageRunnable(mainActivity, (String) args[0], (String) args[1], (String) args[2],
							(String) args[3], (String) args[4], (String) args[5], (String) args[6]).run();
			}
		});
		socket.connect();
		openCamera();
	}

	/**
	 * Socket callbacks come on the socket's thread; the camera and the views are handled on the
	 * main thread.
	 */
	private void onMain(String event, final Emitter.Listener listener) {
		socket.on(event, new Emitter.Listener() {
			@Override
			public void call(final Object... args) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.call(args);
					}
				});
			}
		});
	}

	private void runOnUi(Runnable runnable) {
		if (mainActivity != null)
			mainActivity.runOnUiThread(runnable);
	}

	/**
	 * Records the camera's sound while the viewer's mic is on, and sends it while a viewer watches.
	 */
	public void startAudio() {
		if (audioThread != null && audioThread.isAlive())
			return;
		audioThread = new PcmRecorder() {
			@Override
			public boolean recording() {
				return audioEnabled;
			}

			@Override
			public void send(byte[] pcm) {
				if (streamingActive)
					socket.emit("audio-stream", androidId, pcm);
			}
		};
		audioThread.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		mainActivity = null;
		return false;
	}

	/**
	 * A 1x1 overlay of the service's own, so capture goes on with no camera screen.
	 */
	private SurfaceView backgroundSurface() {
		if (backgroundSurfaceView == null) {
			backgroundSurfaceView = new SurfaceView(this);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, 1,
					Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			try {
				((WindowManager) getSystemService(WINDOW_SERVICE)).addView(backgroundSurfaceView, params);
			} catch (Exception e) {
			}
		}
		return backgroundSurfaceView;
	}

	public void openCamera() {
		SurfaceView surface;
		if (forceCameraReopen || mainActivity == null) {
			forceCameraReopen = false;
			surface = backgroundSurface();
		} else {
			surface = CameraViewActivity.cameraSurfaceView;
		}
		int frameInterval = streamer == null ? 0 : streamer.frameInterval;
		streamer = new CameraStreamer(this, socket, surface);
		streamer.frameInterval = frameInterval;
		try {
			streamer.camera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			return;
		}
		Camera.Parameters parameters = streamer.camera.getParameters();
		previewSizes = parameters.getSupportedPreviewSizes();
		streamer.frameWidth = parameters.getPreviewSize().width;
		streamer.frameHeight = parameters.getPreviewSize().height;
		// The surface may already exist, in which case surfaceCreated does not come again.
		streamer.startPreview();
	}

	public void releaseCamera() {
		if (streamer != null) {
			streamer.holder.removeCallback(streamer);
			streamer.stopCamera();
		}
	}

	public void switchCamera() {
		cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
		releaseCamera();
		openCamera();
	}

	@Override
	public void onDestroy() {
		releaseCamera();
		audioEnabled = false;
		vibrateEnabled = false;
		streamingActive = false;
		connectedFlag = false;
		((Vibrator) getSystemService(VIBRATOR_SERVICE)).cancel();
		unregisterReceiver(batteryReceiver);
		socket.disconnect();
		socket.off();
		if (talkTrack != null)
			talkTrack.release();
		if (backgroundSurfaceView != null && backgroundSurfaceView.getParent() != null)
			((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(backgroundSurfaceView);
		super.onDestroy();
		if (!restartSuppressed) {
			Intent intent = new Intent(this, CameraService.class);
			if (Build.VERSION.SDK_INT >= 26)
				startForegroundService(intent);
			else
				startService(intent);
		}
	}
}
