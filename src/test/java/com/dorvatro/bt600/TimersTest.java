/*
 * Checks the countdown and count-up timers on the Times screen and the BackGroudService rules
 * under them. openTimers takes the user's way in, and page() tells the two ViewPager pages apart
 * by whether a page holds the set-time area. Countdown checks move the Robolectric clock with
 * host.pass and compare exact values. Count-up checks wait on real time with Thread.sleep and
 * host.await, so they compare ranges. The static helpers are shared with TimerListTest.
 * DataTools.uTimeTemp1 is written directly to resume a count-up near 24 hours.
 */
package com.dorvatro.bt600;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvatro.bt600.activity.BaseActivity;
import com.dorvatro.bt600.activity.DeviceListActivity;
import com.dorvatro.bt600.activity.Times;
import com.dorvatro.bt600.bluebooth.BackGroudService;
import com.dorvatro.bt600.pojo.AlarmInfo;
import com.dorvatro.bt600.standin.Thermometer;
import com.dorvatro.bt600.tools.DataTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** Countdown and count-up timers on the Times screen, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class TimersTest {
    final Host host = new Host();

    @After
    public void end() {
        host.end();
    }

    @Test
    public void countdownTimer() {
        Activity times = openTimers(host);
        View down = page(times, false);
        setSeconds(times, 5);
        assertEquals("00:00:05", shown(down));
        // sh, sm and ss hold the set time, while shown() reads the running time from bh, bm and
        // bs.
        assertEquals("00:00:05", text(down, R.id.sh) + ":" + text(down, R.id.sm) + ":" + text(down, R.id.ss));
        down.findViewById(R.id.start).performClick();
        // The start button turns into a stop button while the timer runs.
        assertEquals(R.drawable.bg_icon_stop_nor, bg(down.findViewById(R.id.start)));
        host.pass(2100);
        ProgressBar bar = down.findViewById(R.id.progressBar1);
        assertEquals("00:00:02", shown(down));
        // The bar counts percent of the set time, here 40 for the 5 s timer, and reaches 100 at
        // zero.
        assertEquals(40, bar.getProgress());

        // A second tap pauses: five more seconds change nothing and no alert starts.
        down.findViewById(R.id.start).performClick();
        host.pass(5000);
        assertEquals("paused", "00:00:02", shown(down));
        assertNull(shadowOf(host.app).peekNextStartedActivity());

        // Resumed, the countdown reaches zero within three seconds, fills the bar and opens the
        // "Timer 1" alert.
        down.findViewById(R.id.start).performClick();
        host.pass(3000);
        assertEquals("00:00:00", shown(down));
        assertEquals(100, bar.getProgress());
        Activity alert = host.next();
        assertEquals("Timer 1", text(alert.getWindow().getDecorView(), R.id.title));
        assertEquals("Time is up!", text(alert.getWindow().getDecorView(), R.id.content));
        alert.findViewById(R.id.okbutton).performClick();
        host.closed();

        setSeconds(times, 9);
        // Restart shows zero and empties the bar, even with a new 9 s time just set.
        down.findViewById(R.id.restart).performClick();
        assertEquals("00:00:00", shown(down));
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void countUpTimer() throws InterruptedException {
        Activity times = openTimers(host);
        View up = page(times, true);
        up.findViewById(R.id.start).performClick();
        // await reports whether the condition held within 5 s of real time.
        assertTrue(host.await(() -> secs(up) >= 1, 5000));
        up.findViewById(R.id.start).performClick();
        int paused = secs(up);
        // A paused count-up must not advance over 1.2 s of real time.
        Thread.sleep(1200);
        host.pass(0);
        assertEquals("paused", paused, secs(up));

        up.findViewById(R.id.start).performClick();
        // A condition that is never true makes await a plain 300 ms wait.
        host.await(() -> false, 300);
        assertTrue("resumed from the paused time", secs(up) >= paused);
        assertTrue(host.await(() -> secs(up) > paused, 3000));

        up.findViewById(R.id.start).performClick();
        up.findViewById(R.id.restart).performClick();
        assertEquals("00:00:00", shown(up));
        long restarted = System.currentTimeMillis();
        up.findViewById(R.id.start).performClick();
        host.await(() -> false, 300);
        // After restart, the shown seconds cannot exceed the real seconds since the restart, so
        // counting began again at zero.
        assertTrue("started again from zero", secs(up) <= (System.currentTimeMillis() - restarted) / 1000);
        // Leaves the count-up paused rather than running past the test.
        up.findViewById(R.id.start).performClick();
    }

    /** Start tapped on either page before the timer service is bound leaves both timers idle. */
    @Test
    public void startBeforeTheServiceIsBoundDoesNothing() {
        // Launched directly instead of through openTimers, so no timer service is bound yet.
        Activity times = host.launch(Times.class);
        setSeconds(times, 5);
        for (boolean up : new boolean[]{false, true}) {
            page(times, up).findViewById(R.id.start).performClick();
            // The button keeps its start look, so neither timer began.
            assertEquals(R.drawable.bg_icon_start_nor, bg(page(times, up).findViewById(R.id.start)));
        }
    }

    /** What Times stores when paused or left, and shows again when the screen is opened anew. */
    @Test
    public void timerRecordRestoresPausedTimers() throws InterruptedException {
        Activity times = openTimers(host);
        View down = page(times, false);
        setSeconds(times, 10);
        down.findViewById(R.id.start).performClick();
        host.pass(3500);
        down.findViewById(R.id.start).performClick();
        times = reopen(times);
        down = page(times, false);
        // Paused after 3.5 s of a 10 s countdown, the reopened page restores 6 s left, the 10 s
        // set time and the bar at 40.
        assertEquals("00:00:06", shown(down));
        assertEquals("00:00:10", text(down, R.id.sh) + ":" + text(down, R.id.sm) + ":" + text(down, R.id.ss));
        assertEquals(40, ((ProgressBar) down.findViewById(R.id.progressBar1)).getProgress());
        assertEquals(R.drawable.bg_icon_start_nor, bg(down.findViewById(R.id.start)));
        // The blue icon marks the stored timer; with no record, countdownAtZeroRingsTimeUp shows
        // icon_01.
        assertEquals(R.drawable.icon_01_blue, bg(times.findViewById(R.id.titleImage)));
        down.findViewById(R.id.start).performClick();
        host.pass(3000);
        // Three more seconds give 70: 7 of the 10 set seconds, measured against the set time
        // rather than the 6 s left.
        assertEquals("resumed against the set time", 70, ((ProgressBar) down.findViewById(R.id.progressBar1)).getProgress());
        down.findViewById(R.id.start).performClick();
        down.findViewById(R.id.restart).performClick();

        View up = page(times, true);
        up.findViewById(R.id.start).performClick();
        assertTrue(host.await(() -> secs(up) >= 1, 5000));
        up.findViewById(R.id.start).performClick();
        String paused = shown(up);
        times = reopen(times);
        View up2 = page(times, true);
        // The paused record is a count-up, so the screen reopens on page 1.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) times.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(paused, shown(up2));
        assertEquals(R.drawable.bg_icon_start_nor, bg(up2.findViewById(R.id.start)));
        up2.findViewById(R.id.start).performClick();
        host.await(() -> false, 300);
        // The resumed count-up starts from at least the time the earlier page showed when paused.
        assertTrue(secs(up2) >= secs(up));
        up2.findViewById(R.id.start).performClick();
        up2.findViewById(R.id.restart).performClick();
        times = reopen(times);
        assertEquals("reset drops the record", "00:00:00", shown(page(times, true)));
        // With no record, the screen reopens on page 0 showing zero.
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) times.findViewById(R.id.pager)).getCurrentItem());
    }

    /** A countdown that ends after its screen was left still rings, and leaves no record behind. */
    @Test
    public void countdownAtZeroRingsTimeUp() {
        Activity times = openTimers(host);
        setSeconds(times, 3);
        page(times, false).findViewById(R.id.start).performClick();
        host.pass(1000);
        // Leaves Times while the countdown runs, with 2 s of its 3 s left.
        times.onBackPressed();
        Activity main = host.closed();
        host.pass(3000);
        Activity alert = host.next();
        assertEquals("Timer 1", text(alert.getWindow().getDecorView(), R.id.title));
        assertEquals("Time is up!", text(alert.getWindow().getDecorView(), R.id.content));
        // Once the timer has rung, the service no longer holds it.
        assertTrue(BaseActivity.alarmService.getAlarmDownList().isEmpty());
        alert.findViewById(R.id.okbutton).performClick();
        assertEquals(main, host.closed());
        main.findViewById(R.id.times).performClick();
        times = host.next();
        View down = page(times, false);
        assertEquals("00:00:00", shown(down));
        assertEquals(R.drawable.bg_icon_start_nor, bg(down.findViewById(R.id.start)));
        assertEquals(R.drawable.icon_01, bg(times.findViewById(R.id.titleImage)));
    }

    /** A count-up resumed near 24 hours (the elapsed time the app keeps for it) is reset at 24 hours. */
    @Test
    public void countUpResetsAt24Hours() throws InterruptedException {
        Activity times = openTimers(host);
        View up = page(times, true);
        // 24 × 3600000 − 1500 = 86398500 ms, so the resumed count-up crosses 24 hours about 1.5 s
        // after start.
        DataTools.uTimeTemp1 = 24 * 3600_000L - 1500;
        up.findViewById(R.id.start).performClick();
        assertEquals(1, BaseActivity.alarmService.getAlarmUpList().size());
        // The service holds the count-up at first, then drops it within 5 s of real time as 24
        // hours pass.
        assertTrue(host.await(() -> BaseActivity.alarmService.getAlarmUpList().isEmpty(), 5000));
        assertEquals("00:00:00", shown(up));
        assertEquals(R.drawable.bg_icon_start_nor, bg(up.findViewById(R.id.start)));
        // The kept elapsed time goes back to 0 together with the display.
        assertEquals(0, DataTools.uTimeTemp1);
        up.findViewById(R.id.start).performClick();
        host.await(() -> false, 300);
        // Started again, the count-up still shows zero 300 ms later.
        assertEquals("00:00:00", shown(up));

        // Pauses, sets the kept time 3 s short of 24 hours, resumes, then opens the list through
        // home.
        up.findViewById(R.id.start).performClick();
        DataTools.uTimeTemp1 = 24 * 3600_000L - 3000;
        up.findViewById(R.id.start).performClick();
        times.findViewById(R.id.home).performClick();
        ListView rows = host.next().findViewById(R.id.list);
        host.pass(0);
        // The list first shows probe 1 counting up, then turns the row into a placeholder once 24
        // hours pass.
        assertEquals("Counting up", text(rows.getChildAt(0), R.id.updown));
        assertTrue("the timer list resets it too",
                host.await(() -> "New entry".equals(text(rows.getChildAt(0), R.id.times).toString()), 5000));
    }

    /** A countdown or count-up added again for a probe replaces the running one, which stops. */
    @Test
    public void aTimerAddedAgainForAProbeStopsTheOldOne() throws InterruptedException {
        // The service is created directly, with no activity bound to it.
        ServiceController<BackGroudService> started = Robolectric.buildService(BackGroudService.class).create();
        BackGroudService service = started.get();
        String probe = BackGroudService.PROBE_ALARM_DOWN_1;
        AlarmInfo[] down = {new AlarmInfo(), new AlarmInfo()}, up = {new AlarmInfo(), new AlarmInfo()};
        for (int i = 0; i < 2; i++) {
            down[i].setProbeName(probe);
            // Countdowns of 5000 and 10000 ms for one probe; after 6 s only the 10 s one can still
            // run, so cancel returning true shows it replaced the first.
            down[i].setTimeNum(5000 + i * 5000);
            service.addAlarmDown(down[i]);
            up[i].setProbeName(probe);
            service.addAlarmUp(up[i]);
        }
        host.pass(6000);
        assertTrue("the second countdown still runs", service.cancleAlarmDown(probe));
        // The first count-up's current time stays the same over 1.5 s of real time, so adding the
        // second one stopped it.
        long seen = up[0].getCurTime();
        Thread.sleep(1500);
        assertEquals("the first count-up stopped", seen, up[0].getCurTime());
        // Destroying the service ends its timers after the test.
        started.destroy();
    }

    private Activity reopen(Activity times) {
        // Back to Main, then Main's times button opens a new Times.
        times.onBackPressed();
        Activity main = host.closed();
        main.findViewById(R.id.times).performClick();
        return host.next();
    }

    /**
     * The user's way in: the thermometer found and connected, then the Timers tab. Its four probes
     * are in, so its first probe report, which comes when it will, opens no pulled-out alert.
     */
    static Activity openTimers(Host host) {
        new Thermometer("BT-600", "3C:A5:51:8E:20:17").insert(0, true).insert(1, true).insert(2, true).insert(3, true).on();
        host.bluetoothOn();
        host.locationOn();
        Activity devices = host.launch(DeviceListActivity.class);
        host.pass(1000);
        ListView rows = devices.findViewById(R.id.new_devices);
        shadowOf(rows).populateItems();
        shadowOf(rows).performItemClick(0);
        try {
            // Waits up to 20 s of real time for the connected device to start Main.
            host.await(() -> shadowOf(host.app).peekNextStartedActivity() != null, 20000);
        } catch (InterruptedException e) {
            // Wrapped so callers need not declare InterruptedException.
            throw new IllegalStateException(e);
        }
        Activity main = host.next();
        main.findViewById(R.id.times).performClick();
        return host.next();
    }

    /** Picks the seconds with the picker's + button, then OK. */
    static void setSeconds(Activity times, int seconds) {
        page(times, false).findViewById(R.id.lltime).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.stime);
        for (int i = 0; i < seconds; i++) {
            // Each click on the picker's first child, its + button, adds one second.
            picker.getChildAt(0).performClick();
        }
        // OK stores the picked time as the countdown's set time.
        dialog.findViewById(R.id.okbutton).performClick();
    }

    /** The countdown page (with its set-time area) or the count-up page. */
    static View page(Activity times, boolean up) {
        ViewGroup pager = times.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only the countdown page holds lltime, so a page matches when lacking lltime equals
            // up.
            if ((pager.getChildAt(i).findViewById(R.id.lltime) == null) == up) {
                return pager.getChildAt(i);
            }
        }
        // Reached when the pager holds no page of the wanted kind.
        throw new AssertionError("no page");
    }

    static String shown(View page) {
        return text(page, R.id.bh) + ":" + text(page, R.id.bm) + ":" + text(page, R.id.bs);
    }

    static int secs(View page) {
        String[] hms = shown(page).split(":");
        // For example "01:02:03" gives 3600 + 120 + 3 = 3723 seconds.
        return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
    }

    static CharSequence text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText();
    }

    static int bg(View view) {
        // The drawable resource the background was created from, so tests compare it with
        // R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
