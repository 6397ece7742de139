package masih.vahida.securitycamera;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Inflater;

import app.camera.settings.CameraListRunnable;
import app.camera.settings.PreviewPopupPageRunnable;
import app.camera.settings.SetPreviewTextRunnable;
import app.camera.settings.ShowProgressRunnable;
import app.camera.settings.UpdateStatusRunnable;
import app.prefs.PrefsManager;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * Viewer side: keeps the phone awake, stays connected to the server, lists the account's cameras,
 * shows the chosen one's frames and sends the viewer's commands to it.
 */
public class PreviewService extends Service {
	public static String  selectedCameraId;
	public static boolean micOn = false;
	public static boolean flashOn = false;
	public static boolean motionOn = false;
	/**
	 * 1 while the watched camera vibrates.
	 */
	public static int     vibrateMode = 0;

	public PreviewActivity     activity;
	public Socket              socket;
	public PowerManager.WakeLock wakeLock;
	public String              userName;
	public Map<String, String> cameraNames = new HashMap<>();
	public int[]               resolutionWidths = new int[0];
	public ArrayList<String>   resolutionLabels = new ArrayList<>();
	public int                 frameCount = 0;
	public int                 fps = 0;
	public long                fpsStart = 0;
	public AudioTrack          audioTrack;
	public volatile boolean    talking = false;

	public class LocalBinder extends Binder {
		public PreviewService getService() {
			return PreviewService.this;
		}
	}

	private final IBinder binder = new LocalBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "securitycamera:preview");
		wakeLock.acquire();
		userName = PrefsManager.getInstance(this).getUsername();
		try {
			socket = IO.socket(getString(R.string.SERVER_URL));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				post(new SetPreviewTextRunnable(PreviewService.this, getString(R.string.CONNECTED)));
				socket.emit("viewer-online", userName);
				// After a lost link the server has forgotten what was watched.
				if (selectedCameraId != null)
					requestStream();
			}
		});
		socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				post(new SetPreviewTextRunnable(PreviewService.this, getString(R.string.CONNECTING)));
			}
		});
		socket.on("camera-list", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				JSONArray ids = (JSONArray) args[0];
				JSONArray names = (JSONArray) args[1];
				String[] cameraIds = new String[ids.length()];
				ArrayList<String> cameras = new ArrayList<>();
				for (int i = 0; i < cameraIds.length; i++) {
					cameraIds[i] = ids.optString(i);
					cameras.add(names.optString(i));
					cameraNames.put(cameraIds[i], names.optString(i));
				}
				post(new CameraListRunnable(activity, cameraIds, cameras));
			}
		});
		socket.on("video-stream", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				if (activity == null || !args[0].equals(selectedCameraId))
					return;
				frameCount++;
				long now = SystemClock.elapsedRealtime();
				if (now - fpsStart >= 1000) {
					fps = frameCount;
					frameCount = 0;
					fpsStart = now;
				}
				activity.volumeLevel = ((Number) args[9]).intValue();
				final PreviewActivity target = activity;
				final byte[] jpeg = inflate((byte[]) args[2]);
				// Built on the main thread, so it carries the flash state of any press before it.
				post(new Runnable() {
					@Override
					public void run() {
						new UpdateStatusRunnable(target, (Boolean) args[7], flashOn, (Boolean) args[10],
								(Boolean) args[6] ? 1 : 0, jpeg, ((Number) args[3]).intValue(),
								((Number) args[4]).intValue(), ((Number) args[5]).intValue(), fps, cameraNames.get(args[0])).run();
					}
				});
			}
		});
		socket.on("resolution-list", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				JSONArray widths = (JSONArray) args[1];
				JSONArray labels = (JSONArray) args[2];
				int[] newWidths = new int[widths.length()];
				ArrayList<String> newLabels = new ArrayList<>();
				for (int i = 0; i < newWidths.length; i++) {
					newWidths[i] = widths.optInt(i);
					newLabels.add(labels.optString(i));
				}
				resolutionWidths = newWidths;
				resolutionLabels = newLabels;
			}
		});
		socket.on("audio-stream", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				if (!micOn || !args[0].equals(selectedCameraId))
					return;
				byte[] pcm = (byte[]) args[1];
				if (audioTrack == null)
					audioTrack = CameraService.newPcmTrack();
				audioTrack.write(pcm, 0, pcm.length);
			}
		});
		socket.on("motion-detect", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				String name = cameraNames.containsKey(args[1]) ? cameraNames.get(args[1]) : String.valueOf(args[1]);
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				if (Build.VERSION.SDK_INT >= 26)
					notificationManager.createNotificationChannel(new NotificationChannel("motion", getString(R.string.MOTION_DETECTED), NotificationManager.IMPORTANCE_HIGH));
				notificationManager.notify(2, new NotificationCompat.Builder(PreviewService.this, "motion")
						.setSmallIcon(R.drawable.camera_icon)
						.setContentTitle(getString(R.string.MOTION_DETECTED))
						.setContentText(name)
						.setAutoCancel(true)
						.build());
			}
		});
		socket.on("popup-page", new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				post(new PreviewPopupPageRunnable(activity, (String) args[0], (String) args[1], (String) args[2],
						(String) args[3], (String) args[4], (String) args[5], (String) args[6]));
			}
		});
		socket.connect();
	}

	private void post(Runnable runnable) {
		if (activity != null)
			activity.runOnUiThread(runnable);
	}

	public static byte[] inflate(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
		byte[] buffer = new byte[4096];
		try {
			while (!inflater.finished()) {
				int count = inflater.inflate(buffer);
				if (count == 0 && inflater.needsInput())
					break;
				out.write(buffer, 0, count);
			}
		} catch (Exception e) {
		}
		inflater.end();
		return out.toByteArray();
	}

	/**
	 * Shows the wait dialog and asks the server for the account's online cameras.
	 */
	public void requestCameras() {
		post(new ShowProgressRunnable(activity));
		socket.emit("get-cameras", userName);
	}

	public void requestStream() {
		socket.emit("stream-request", selectedCameraId);
	}

	/**
	 * Sends a command to the watched camera; the server routes it by the id in front.
	 */
	public void sendCommand(String event, Object... values) {
		Object[] args = new Object[values.length + 1];
		args[0] = selectedCameraId;
		System.arraycopy(values, 0, args, 1, values.length);
		socket.emit(event, args);
	}

	public void setResolution(int position) {
		sendCommand("resolution", position);
	}

	public void setFrameRate(int position) {
		sendCommand("frame-rate", position);
	}

	/**
	 * Push to talk: records the viewer's voice and sends it to the camera until stopTalking.
	 */
	public void startTalking() {
		talking = true;
		new CameraService.PcmRecorder() {
			@Override
			public boolean recording() {
				return talking;
			}

			@Override
			public void send(byte[] pcm) {
				sendCommand("ptt-audio", pcm);
			}
		}.start();
	}

	public void stopTalking() {
		talking = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		activity = null;
		return false;
	}

	@Override
	public void onDestroy() {
		talking = false;
		socket.disconnect();
		socket.off();
		if (audioTrack != null)
			audioTrack.release();
		if (wakeLock.isHeld())
			wakeLock.release();
		super.onDestroy();
	}
}
