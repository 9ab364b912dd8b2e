/*
 * Raises an alarm. Known title and content keys become localized strings. The Alert screen then
 * opens directly when frontCounter shows a screen in front; otherwise it is offered through a
 * notification. In both cases the saved settings choose vibration and a built-in sound or a chosen
 * song. One shared instance holds the player, the vibrator, the last alert intent and two flags:
 * one for an alert blocked by disabled notifications, one for a notification still pending.
 * checkBlockedAlert replays that intent later. Notification alerts stop after 15 seconds through a
 * handler message, while direct ones ring until endRingAlert.
 */
package com.dorvatro.bt600.help;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dorvatro.bt600.R;
import com.dorvatro.bt600.activity.Alert;
import com.dorvatro.bt600.activity.AppSession;
import com.dorvatro.bt600.activity.BaseActivity;
import com.dorvatro.bt600.activity.SongListActivity;
import com.dorvatro.bt600.bluebooth.BackGroudService;
import com.dorvatro.bt600.pref.SettingPref;
import com.dorvatro.bt600.utils.KeyguardUtils;
import com.dorvatro.bt600.utils.NotificationUtils;
import com.dorvatro.bt600.utils.Version;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class RingAlertHelper {
	/**
	 * Created on the first getInstance call and reused afterwards, so the flags, player and intent
	 * persist across alerts.
	 */
	private static RingAlertHelper mHelper;

	private Vibrator mVibrator;
	private MediaPlayer mMediaPlayer = null;
	private final String ALERT_NOTIFICATION_CHANNEL = "ring";
	private final int ALERT_NOTIFICATION_ID = 0x9988;
	/**
	 * Set when notifications or the alert channel are disabled, so nothing was shown or rung;
	 * blockIntent then holds the screen to open later.
	 */
	private boolean alertIsBlocked = false;
	/**
	 * True from posting a notification alert until it is handled, replayed or a new alert starts.
	 */
	private boolean notificationRemind = false;
	private Intent blockIntent = null;

	public static RingAlertHelper getInstance() {
		if (mHelper == null) {
			mHelper = new RingAlertHelper();
		}
		return mHelper;
	}

	/**
	 * Opens the saved alert screen once and clears both flags, so a second call does nothing until
	 * another alert is blocked or posted.
	 */
	public void checkBlockedAlert(Context context) {
		if (alertIsBlocked && blockIntent != null) {
			alertIsBlocked = false;
			notificationRemind = false;
			context.startActivity(blockIntent);
		} else if (notificationRemind) {
			alertIsBlocked = false;
			notificationRemind = false;
			context.startActivity(blockIntent);
		}
	}

	/**
	 * 根据传入的Title值将相应的标题词条替换
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 */
	public void startRingAlert(final Context context, String title,
			String content) {
		alertIsBlocked = false;
		notificationRemind = false;
		if (!TextUtils.isEmpty(title)) {
			// The position in this list picks the id at the same index in titleIds: "Probe2" is
			// index 5 and becomes R.string.Probe2. Unlisted titles stay as given.
			List<String> titleList = Arrays.asList(
					BackGroudService.PROBE_ALARM_DOWN_1,
					BackGroudService.PROBE_ALARM_DOWN_2,
					BackGroudService.PROBE_ALARM_DOWN_3,
					BackGroudService.PROBE_ALARM_DOWN_4, "Probe1", "Probe2",
					"Probe3", "Probe4");
			int titleIds[] = new int[] { R.string.Timer1, R.string.Timer2,
					R.string.Timer3, R.string.Timer4, R.string.Probe1,
					R.string.Probe2, R.string.Probe3, R.string.Probe4 };
			if (titleList.contains(title)) {
				title = context.getString(titleIds[titleList.indexOf(title)]);
			}
		}
		if (!TextUtils.isEmpty(content)) {
			// The same lookup applies to content: "foodok" is index 2 and becomes R.string.foodok.
			List<String> contentList = Arrays.asList("timeup", "notconnected",
					"foodok", "low");
			int contentIds[] = new int[] { R.string.Timerup,
					R.string.notconnected, R.string.foodok, R.string.lows };
			if (contentList.contains(content)) {
				content = context.getString(contentIds[contentList
						.indexOf(content)]);
			}
		}
		Intent intent = new Intent(context, Alert.class);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With frontCounter above zero the screen starts at once, and timeout -1 means no end
		// message is scheduled.
		if (BaseActivity.frontCounter > 0) {
			context.startActivity(intent);
			controlRingSetting(context, -1);
		} else {
			// The channel is set up before the checks below, which query this same channel id.
			NotificationUtils.createSoundNotificationChannel(
					AppSession.getInstance(), ALERT_NOTIFICATION_CHANNEL,
					context.getString(R.string.app_name),
					context.getString(R.string.ringtonesong),
					NotificationManager.IMPORTANCE_DEFAULT, null);
			
			boolean canReceiveNotification = NotificationUtils.canReceiveNotification(context);
			boolean canReceiveNotificationChannel = NotificationUtils.canReceiveChannelNotification(context, 
					ALERT_NOTIFICATION_CHANNEL);
			// If either is off, nothing rings; the intent waits for checkBlockedAlert.
			if (!canReceiveNotification || !canReceiveNotificationChannel) {
				alertIsBlocked = true;
				blockIntent = intent;
				return;
			}
			// FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent with request
			// code 0, so the newest title and content appear.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT
							| PendingIntent.FLAG_IMMUTABLE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context, ALERT_NOTIFICATION_CHANNEL)
					.setSmallIcon(R.drawable.ic_launcher)
					.setLargeIcon(
							BitmapFactory.decodeResource(
									context.getResources(),
									R.drawable.ic_launcher))
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(content)
					.setPriority(NotificationCompat.PRIORITY_HIGH)
					.setCategory(NotificationCompat.CATEGORY_CALL);
			// Above Q the notification may launch the alert full screen; older versions open it on
			// tap.
			if (Version.isGreaterThanQ()) {
				builder.setFullScreenIntent(pendingIntent, true);
			} else {
				builder.setContentIntent(pendingIntent);
			}
			Notification notification = builder.build();
			NotificationManagerCompat notificationManager = NotificationManagerCompat
					.from(context);
			// The fixed id makes each new alert replace the previous notification rather than
			// stack.
			notificationManager.notify(ALERT_NOTIFICATION_ID, notification);
			
			// The ring here lasts DEFAULT_RING_TIMEOUT, 15 000 ms.
			controlRingSetting(context, DEFAULT_RING_TIMEOUT);
			blockIntent = intent;
			notificationRemind = true;
			KeyguardUtils.wakeUpAndUnlock(context);
		}
	}

	/**
	 * Clears the pending flag and removes the posted alert notification; blockIntent stays set.
	 */
	public void notificationRemindIsProcessed(Context context) {
		notificationRemind = false;
		NotificationUtils.cancelNotification(context, ALERT_NOTIFICATION_ID);
	}

	/**
	 * Starts vibration and sound from the settings. A timeout of zero or more schedules
	 * MSG_RING_END after that many milliseconds; a negative one schedules nothing.
	 */
	private void controlRingSetting(Context context, int timeout) {
		// Any earlier player is released, and an earlier ring's pending end dropped, before a new
		// ring starts.
		stopMusic();
		mHandler.removeMessages(MSG_RING_END);
		SettingPref settingPref = new SettingPref(context);
		if (settingPref.isVibration()) {
			startVibrator(context);
		}
		if (settingPref.isEnabledRingtoneSong()) {
			if (settingPref.isEnabledRingtone()) {
				String ringtoneId = settingPref.getRingtoneId();
				// Ringtone ids are 1-based: id "3" plays soundFile[2].
				int soundIndex = Integer.valueOf(ringtoneId) - 1;
				int[] soundFile = SongListActivity.soundFile;
				playSound(context, soundFile[soundIndex]);
			} else {
				String ringtonePath = settingPref.getSongPath();
				long songId = settingPref.getSongId();
				if (!TextUtils.isEmpty(ringtonePath)) {
					Uri mUri = null;
					// Above Q the song is addressed by its media store id, and the path only tells
					// whether a song was chosen.
					if (Version.isGreaterThanQ()) {
						mUri = ContentUris.withAppendedId(
								MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
					} else {
						mUri = Uri.parse(ringtonePath);
					}
					playLocalMusic(context, mUri);
				}
			}
		}
		// 使用非阻塞式消息
		if (timeout >= 0) {
			mHandler.sendEmptyMessageDelayed(MSG_RING_END, timeout);
		}
	}

	/**
	 * Stops sound and vibration and drops every pending handler message, including a scheduled
	 * MSG_RING_END.
	 */
	public void endRingAlert() {
		stopMusic();
		stopVibrator();
		mHandler.removeCallbacksAndMessages(null);
	}

	private void playSound(Context context, int soundId) {
		// A built-in sound loops at full volume until stopMusic.
		mMediaPlayer = MediaPlayer.create(context, soundId);
		mMediaPlayer.setVolume(1.0f, 1.0f);
		mMediaPlayer.setLooping(true);
		mMediaPlayer.start();
	}

	private void playLocalMusic(Context context, Uri data) {
		try {
			// A chosen song is not set to loop, so it may end before the timeout.
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(context, data);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
			// A song that cannot be opened or prepared gives way to the first built-in sound.
			mMediaPlayer.release();
			playSound(context, SongListActivity.soundFile[0]);
		}
	}

	private void stopMusic() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void startVibrator(Context context) {
		// Waits and vibrations alternate at one second each; repeat index -1 plays the pattern
		// once: four vibrations over about eight seconds.
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = { 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000 };
		if (Version.isGreaterThanQ()) {
			final AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setUsage(AudioAttributes.USAGE_ALARM).build();
			mVibrator.vibrate(VibrationEffect.createWaveform(pattern, -1), audioAttributes);
		} else {
			mVibrator.vibrate(pattern, -1);
		}
	}

	private void stopVibrator() {
		if (mVibrator != null) {
			mVibrator.cancel();
			mVibrator = null;
		}
	}

	/**
	 * The handler below handles only this message; every other value is ignored.
	 */
	private final int MSG_RING_END = 0x01;
    // 铃声持续时间
	private final int DEFAULT_RING_TIMEOUT = 15 * 1000;
	/**
	 * The no-argument constructor binds to the Looper of the thread that first builds the helper,
	 * so MSG_RING_END is handled there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_RING_END:
				RingAlertHelper.this.endRingAlert();
				break;
			default:
				break;
			}
		}

	};
}
