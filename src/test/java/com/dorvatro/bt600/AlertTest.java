/*
 * Robolectric tests of probe and timer alerts. Each test either links a Thermometer and launches
 * Main, or calls RingAlertHelper directly. Then it checks which alert activity starts, its title
 * and text, the MediaPlayer's data source and state, vibration and notifications. A create
 * listener collects every MediaPlayer, so ring() is the newest one. The static counter gives each
 * linked thermometer a new address, because it isn't reset between tests.
 */
package com.dorvatro.bt600;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.widget.TextView;

import com.dorvatro.bt600.activity.Alert;
import com.dorvatro.bt600.activity.AlertNoSound;
import com.dorvatro.bt600.activity.Main;
import com.dorvatro.bt600.activity.SongListActivity;
import com.dorvatro.bt600.bluebooth.BackGroudService;
import com.dorvatro.bt600.help.BT600;
import com.dorvatro.bt600.help.RingAlertHelper;
import com.dorvatro.bt600.pref.DevicePref;
import com.dorvatro.bt600.pref.SettingPref;
import com.dorvatro.bt600.standin.Thermometer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/** Alerts: the ring on target or range, the notification in the background, the replay. */
@RunWith(RobolectricTestRunner.class)
public class AlertTest {
    private static int count;
    private final Host host = new Host();
    private final List<MediaPlayer> players = new ArrayList<>();
    private final Vibrator vibrator = host.app.getSystemService(Vibrator.class);
    private final NotificationManager notifications = host.app.getSystemService(NotificationManager.class);

    /** A thermometer of its own nearby, linked as a tapped device row links it, then Main. */
    static Main main(Host host, UnaryOperator<Thermometer> setup) throws InterruptedException {
        // The incremented counter becomes the address's last byte in two hex digits, so no two
        // calls use the same address.
        String address = String.format("3C:A5:51:8E:37:%02X", ++count);
        // Each thermometer starts with RSSI -50 and a version string; the setup lambda then
        // inserts probes and sets their temperatures.
        Thermometer thermometer = setup.apply(new Thermometer("BT-600", address).rssi(-50).version("1.07-2.01"));
        thermometer.on();
        host.bluetoothOn();
        host.pass(0);
        new DevicePref(host.app).setAddress(address);
        BT600.getDevice().connect(address);
        // Main is launched only once the device reports a firmware version, after a wait of at
        // most 30000.
        host.await(() -> BT600.getDevice().getFirmwareVersion() != null, 30000);
        return host.launch(Main.class);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() {
        // Records every MediaPlayer the code under test creates, in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        host.end();
    }

    private MediaPlayer ring() {
        // Null when no player has been made.
        return players.isEmpty() ? null : players.get(players.size() - 1);
    }

    private DataSource raw(int id) {
        // Raw sounds are played through an android.resource URI built from the package name and
        // resource id, so the tests compare against that form.
        return DataSource.toDataSource("android.resource://" + host.app.getPackageName() + "/" + id);
    }

    @Test
    public void foodAtTargetRingsTheAlertScreenUntilOk() throws InterruptedException {
        Thermometer[] thermometer = new Thermometer[1];
        // Probe index 0 goes in at 150; raising it to 161 below must open the food-ok alert.
        Main main = main(host, t -> thermometer[0] = t.insert(0, true).temp(0, 150));
        thermometer[0].temp(0, 161);
        host.pass(0);

        Activity alert = host.next();
        assertEquals(Alert.class, alert.getClass());
        assertEquals("Probe 1", text(alert, R.id.title));
        assertEquals(host.app.getString(R.string.foodok), text(alert, R.id.content));
        // The default ringtone id "1" plays weewo, and vibration is on by default.
        assertEquals(raw(R.raw.weewo), shadowOf(ring()).getDataSource());
        assertTrue(shadowOf(vibrator).isVibrating());
        // In the foreground no notification is posted, and the ring still plays after 20 s.
        assertEquals(0, shadowOf(notifications).size());
        host.pass(20000);
        assertTrue(ring().isPlaying());

        alert.findViewById(R.id.okbutton).performClick();
        assertTrue(alert.isFinishing());
        // OK releases the player to END and stops vibration, and Main is on top again.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring()).getState());
        assertFalse(shadowOf(vibrator).isVibrating());
        host.closed();
        assertEquals(main, host.top());
    }

    @Test
    public void anAlertClosedOtherThanByOkEndsItsRingAndLetsTheNextOneShow() {
        host.launch(SongListActivity.class);
        RingAlertHelper.getInstance().startRingAlert(host.app, "Probe1", "foodok");
        // This alert is closed by finish() rather than OK; its player must still reach END, and
        // the next startRingAlert then opens a new alert with "Probe2" shown as "Probe 2".
        host.next().finish();
        host.closed();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring()).getState());
        RingAlertHelper.getInstance().startRingAlert(host.app, "Probe2", "foodok");
        Activity alert = host.next();
        assertFalse(alert.isFinishing());
        assertEquals("Probe 2", text(alert, R.id.title));
    }

    @Test
    public void inTheBackgroundANotificationRingsFor15sAndOpensTheAlertOnceOnReturn() {
        // Back closes the only screen, so no activity is open when the alert starts.
        host.launch(SongListActivity.class).findViewById(R.id.back).performClick();
        assertNull(host.closed());
        RingAlertHelper.getInstance().startRingAlert(host.app, BackGroudService.PROBE_ALARM_DOWN_2, "timeup");
        // No activity is started; a notification whose full-screen intent targets Alert carries
        // the alert instead.
        assertNull(shadowOf(host.app).peekNextStartedActivity());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(host.app.getString(R.string.Timerup), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Alert.class.getName(), shadowOf(notification.fullScreenIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(vibrator).isVibrating());
        // The background ring lasts 15 s: still playing at 14.9 s, at END at 15 s.
        host.pass(14900);
        assertTrue(ring().isPlaying());
        host.pass(100);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring()).getState());

        // Returning to the app opens the waiting alert once, with PROBE_ALARM_DOWN_2 shown as
        // "Timer 2", and the notification is removed.
        Activity back = host.launch(SongListActivity.class);
        Activity alert = host.next();
        assertEquals("Timer 2", text(alert, R.id.title));
        assertEquals(host.app.getString(R.string.Timerup), text(alert, R.id.content));
        assertEquals(0, shadowOf(notifications).size());
        alert.findViewById(R.id.okbutton).performClick();
        assertEquals(back, host.closed());
        assertNull(shadowOf(host.app).peekNextStartedActivity());
    }

    @Test
    public void aBlockedAlertRingsNothingAndIsReplayedOnTheNextResume() {
        // First with notifications off, then with the "ring" channel's importance set to NONE,
        // startRingAlert must make no sound, vibration, notification or activity.
        shadowOf(notifications).setNotificationsEnabled(false);
        RingAlertHelper.getInstance().startRingAlert(host.app, "Probe3", "low");
        shadowOf(notifications).setNotificationsEnabled(true);
        NotificationChannel ring = notifications.getNotificationChannel("ring");
        assertNotNull(ring);
        ring.setImportance(NotificationManager.IMPORTANCE_NONE);
        RingAlertHelper.getInstance().startRingAlert(host.app, "Probe4", "low");
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(players.isEmpty());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertNull(shadowOf(host.app).peekNextStartedActivity());

        // On resume only the latest blocked alert, Probe 4, is shown, and nothing else is queued
        // after it.
        host.launch(SongListActivity.class);
        Activity alert = host.next();
        assertEquals("Probe 4", text(alert, R.id.title));
        assertEquals(host.app.getString(R.string.lows), text(alert, R.id.content));
        assertNull(shadowOf(host.app).peekNextStartedActivity());
    }

    @Test
    public void soundAndVibrationAreAsSet() {
        SettingPref setting = new SettingPref(host.app);
        RingAlertHelper alerts = RingAlertHelper.getInstance();
        // Defaults: weewo, looping, with vibration.
        alerts.startRingAlert(host.app, "Probe1", "foodok");
        MediaPlayer first = ring();
        assertEquals(raw(R.raw.weewo), shadowOf(first).getDataSource());
        assertTrue(first.isLooping());
        assertTrue(shadowOf(vibrator).isVibrating());

        // Ringtone id "3" selects the doorbell sound, and vibration off leaves the vibrator still.
        alerts.endRingAlert();
        setting.setVibration(false);
        setting.setRingtoneId("3");
        alerts.startRingAlert(host.app, "Probe1", "foodok");
        assertEquals(raw(R.raw.doorbell), shadowOf(ring()).getDataSource());
        assertFalse(shadowOf(vibrator).isVibrating());

        // A track with id 41 at that path. With the ringtone switch off and the song chosen,
        // starting an alert ends the doorbell player and plays the track once, without looping,
        // from the content URI built from the song id.
        host.track(41, "Anthem", "band", 200000, 4000, "/sdcard/Music/anthem.mp3", 1, 2);
        setting.setEnabledRingtone(false);
        setting.setSongPath("/sdcard/Music/anthem.mp3");
        setting.setSongId(41);
        MediaPlayer doorbell = ring();
        alerts.startRingAlert(host.app, "Probe1", "foodok");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(doorbell).getState());
        assertEquals(DataSource.toDataSource(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 41).toString()),
                shadowOf(ring()).getDataSource());
        assertTrue(ring().isPlaying());
        assertFalse(ring().isLooping());

        // With the song switch off as well, no player is created at all.
        setting.setEnabledRingtoneSong(false);
        int made = players.size();
        alerts.startRingAlert(host.app, "Probe1", "foodok");
        assertEquals(made, players.size());
    }

    @Test
    public void aPulledOutProbeOpensTheSilentNotConnectedAlert() throws InterruptedException {
        Thermometer[] thermometer = new Thermometer[1];
        // Probes 1 and 3 are in at 100; pulling probe index 2 must open AlertNoSound titled "Probe
        // 3" without creating any player.
        main(host, t -> thermometer[0] = t.insert(0, true).insert(2, true).temp(0, 100).temp(2, 100));
        thermometer[0].insert(2, false);
        host.pass(0);

        Activity alert = host.next();
        assertEquals(AlertNoSound.class, alert.getClass());
        assertEquals("Probe 3", text(alert, R.id.title));
        assertEquals(host.app.getString(R.string.notconnected), text(alert, R.id.content));
        assertTrue(players.isEmpty());
        alert.findViewById(R.id.okbutton).performClick();
        assertTrue(alert.isFinishing());
    }
}
