/*
 * Checks the timer list opened from the Times screen's home button. It always shows four rows, one
 * per probe timer, and idle timers read "New entry". Tests reach Times through
 * TimersTest.openTimers and reuse its static helpers. They read the running timers from
 * BaseActivity.alarmService's down and up maps. Tapping a row opens Times for that probe, and a
 * long press followed by the menu's first item deletes that timer. rowView runs due tasks before
 * reading a row so the list has laid out its current rows.
 */
package com.dorvatro.bt600;

import static com.dorvatro.bt600.TimersTest.bg;
import static com.dorvatro.bt600.TimersTest.page;
import static com.dorvatro.bt600.TimersTest.setSeconds;
import static com.dorvatro.bt600.TimersTest.shown;
import static com.dorvatro.bt600.TimersTest.text;
import static com.dorvatro.bt600.bluebooth.BackGroudService.PROBE_ALARM_DOWN_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dorvatro.bt600.activity.AlarmListActivaty;
import com.dorvatro.bt600.activity.BaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The timer list, opened from the Times screen's home button. */
@RunWith(RobolectricTestRunner.class)
public class TimerListTest {
    final Host host = new Host();

    @After
    public void end() {
        host.end();
    }

    @Test
    public void timerList() {
        Activity times = TimersTest.openTimers(host);
        Activity list = openList(times);
        // With no timer running, the first row is a placeholder.
        assertEquals("New entry", row(list, 0, R.id.times));
        list.onBackPressed();
        assertEquals(times, host.closed());

        setSeconds(times, 9);
        page(times, false).findViewById(R.id.start).performClick();
        host.pass(1000);
        list = openList(times);
        // Four rows even with only one timer running.
        assertEquals(4, rows(list).getAdapter().getCount());
        assertEquals("Counting down", row(list, 0, R.id.updown));
        assertEquals("00:00:07", row(list, 0, R.id.times));
        for (int i = 1; i < 4; i++) {
            assertEquals("New entry", row(list, i, R.id.times));
        }
        host.pass(2000);
        // Two more seconds take the open list's row from 00:00:07 to 00:00:05, so the list
        // refreshes while it stays open.
        assertEquals("kept live", "00:00:05", row(list, 0, R.id.times));

        // Row 1 is probe 2's idle timer; tapping it opens a new Times on top with probe 2's icon
        // and a zero time.
        shadowOf(rows(list)).performItemClick(1);
        times = host.next();
        assertEquals(times, host.top());
        View down = page(times, false);
        assertEquals(R.drawable.icon_02, bg(times.findViewById(R.id.titleImage)));
        assertEquals("00:00:00", shown(down));
        list = openList(times);
        // Tapping row 0 switches back to probe 1, which still runs: blue icon, stop button, and
        // one second later 00:00:04.
        shadowOf(rows(list)).performItemClick(0);
        host.next();
        assertEquals(R.drawable.icon_01_blue, bg(times.findViewById(R.id.titleImage)));
        assertEquals(R.drawable.bg_icon_stop_nor, bg(down.findViewById(R.id.start)));
        host.pass(1000);
        assertEquals("00:00:04", shown(down));

        list = openList(times);
        // Deleting row 0 removes the countdown from the service, zeroes the open page, and no
        // alert starts after the time it would have ended.
        delete(list, 0);
        assertEquals("New entry", row(list, 0, R.id.times));
        assertTrue(BaseActivity.alarmService.getAlarmDownList().isEmpty());
        assertEquals("00:00:00", shown(down));
        host.pass(9000);
        assertNull("deleted timer rings no more", shadowOf(host.app).peekNextStartedActivity());
    }

    /** Rows in probe order whatever runs, placeholders for idle timers, each with its own look. */
    @Test
    public void rowsPlaceholdersAndSort() throws InterruptedException {
        Activity times = TimersTest.openTimers(host);
        setSeconds(times, 20);
        page(times, false).findViewById(R.id.start).performClick();
        host.pass(2500);
        Activity list = openList(times);
        // Row 2 opens Times for probe 3, where a count-up is started.
        shadowOf(rows(list)).performItemClick(2);
        times = host.next();
        View up = page(times, true);
        up.findViewById(R.id.start).performClick();
        assertTrue(host.await(() -> TimersTest.secs(up) >= 1, 5000));
        list = openList(times);

        // Rows 0 and 2 run, so their updown label is checked; rows 1 and 3 are idle, so their time
        // text is checked.
        String[] state = {"Counting down", "New entry", "Counting up", "New entry"};
        // Running probes show the "_nor" icon and idle probes the "_abnor" one.
        int[] icons = {R.drawable.btn_icon1_nor, R.drawable.btn_icon2_abnor, R.drawable.btn_icon3_nor,
                R.drawable.btn_icon4_abnor};
        for (int i = 0; i < 4; i++) {
            assertEquals(state[i], i % 2 == 0 ? row(list, i, R.id.updown) : row(list, i, R.id.times));
            ImageView icon = rowView(list, i).findViewById(R.id.titleImage);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // The count-up started only moments ago, so it shows under ten seconds.
        assertTrue(row(list, 2, R.id.times).startsWith("00:00:0"));
        ProgressBar bar = rowView(list, 0).findViewById(R.id.progressBar1);
        assertEquals(20000, bar.getMax());
        // The bar's maximum is the 20000 ms set time; subtracting the timer's getProgress value
        // from it gives the elapsed part the bar shows.
        assertEquals("elapsed part", 20000 - BaseActivity.alarmService.getAlarmDownList().get(PROBE_ALARM_DOWN_1).getProgress(),
                bar.getProgress());
        // Count-up rows hide the progress bar.
        assertEquals(View.GONE, rowView(list, 2).findViewById(R.id.progressBar1).getVisibility());

        // Deleting the count-up row empties the up map and zeroes the Times page, while probe 1's
        // countdown keeps running.
        delete(list, 2);
        assertEquals("New entry", row(list, 2, R.id.times));
        assertEquals("Counting down", row(list, 0, R.id.updown));
        assertTrue(BaseActivity.alarmService.getAlarmUpList().isEmpty());
        assertTrue(BaseActivity.alarmService.getAlarmDownList().containsKey(PROBE_ALARM_DOWN_1));
        assertEquals("00:00:00", shown(up));
    }

    private Activity openList(Activity times) {
        times.findViewById(R.id.home).performClick();
        Activity list = host.next();
        assertTrue(list instanceof AlarmListActivaty);
        return list;
    }

    /** Long press on the row, then Delete in its menu. */
    private void delete(Activity list, int position) {
        rowView(list, position).performLongClick();
        // Item 0 of the long-press menu is Delete.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        host.pass(0);
    }

    private static ListView rows(Activity list) {
        return list.findViewById(R.id.list);
    }

    /** The row as the screen's own layout pass drew it. */
    private View rowView(Activity list, int position) {
        // Runs due tasks so the ListView has laid out its rows before getChildAt.
        host.pass(0);
        return rows(list).getChildAt(position);
    }

    private String row(Activity list, int position, int id) {
        return text(rowView(list, position), id).toString();
    }
}
