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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J13: the timer list, opened from the Times screen's home button. */
@RunWith(RobolectricTestRunner.class)
public class TimerListTest {
    final Host host = new Host();

    @Test
    public void timerList() {
        Activity times = TimersTest.openTimers(host);
        Activity list = openList(times);
        assertEquals("New entry", row(list, 0, R.id.times));
        list.onBackPressed();
        assertEquals(times, host.closed());

        setSeconds(times, 9);
        page(times, false).findViewById(R.id.start).performClick();
        host.pass(1000);
        list = openList(times);
        assertEquals(4, rows(list).getAdapter().getCount());
        assertEquals("Counting down", row(list, 0, R.id.updown));
        assertEquals("00:00:07", row(list, 0, R.id.times));
        for (int i = 1; i < 4; i++) {
            assertEquals("New entry", row(list, i, R.id.times));
        }
        host.pass(2000);
        assertEquals("kept live", "00:00:05", row(list, 0, R.id.times));

        shadowOf(rows(list)).performItemClick(0);
        times = host.next();
        assertEquals(times, host.top());
        View down = page(times, false);
        assertEquals(R.drawable.bg_icon_stop_nor, bg(down.findViewById(R.id.start)));
        host.pass(1000);
        assertEquals("00:00:04", shown(down));

        list = openList(times);
        delete(list, 0);
        assertEquals("New entry", row(list, 0, R.id.times));
        assertTrue(BaseActivity.alarmService.getAlarmDownList().isEmpty());
        assertEquals("00:00:00", shown(down));
        host.pass(9000);
        assertNull("deleted timer rings no more", shadowOf(host.app).peekNextStartedActivity());
        host.end();
    }

    /** Rows in probe order whatever runs, placeholders for idle timers, each with its own look. */
    @Test
    public void rowsPlaceholdersAndSort() throws InterruptedException {
        Activity times = TimersTest.openTimers(host);
        setSeconds(times, 10);
        page(times, false).findViewById(R.id.start).performClick();
        host.pass(2500);
        Activity list = openList(times);
        shadowOf(rows(list)).performItemClick(2);
        times = host.next();
        View up = page(times, true);
        up.findViewById(R.id.start).performClick();
        assertTrue(host.await(() -> shown(up).equals("00:00:01"), 3000));
        list = openList(times);

        String[] state = {"Counting down", "New entry", "Counting up", "New entry"};
        int[] icons = {R.drawable.btn_icon1_nor, R.drawable.btn_icon2_abnor, R.drawable.btn_icon3_nor,
                R.drawable.btn_icon4_abnor};
        for (int i = 0; i < 4; i++) System.out.println("\nROW " + i + " " + row(list, i, R.id.updown) + " / " + row(list, i, R.id.times) + " " + com.dorvatro.bt600.tools.DataTools.timeMaps + " down=" + BaseActivity.alarmService.getAlarmDownList().keySet());
        for (int i = 0; i < 4; i++) {
            assertEquals(state[i], i % 2 == 0 ? row(list, i, R.id.updown) : row(list, i, R.id.times));
            ImageView icon = rowView(list, i).findViewById(R.id.titleImage);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertEquals("00:00:01", row(list, 2, R.id.times));
        ProgressBar bar = rowView(list, 0).findViewById(R.id.progressBar1);
        assertEquals(10000, bar.getMax());
        assertTrue("elapsed part of the countdown", bar.getProgress() >= 3000 && bar.getProgress() < 4000);
        assertEquals(View.GONE, rowView(list, 2).findViewById(R.id.progressBar1).getVisibility());

        delete(list, 2);
        assertEquals("New entry", row(list, 2, R.id.times));
        assertEquals("Counting down", row(list, 0, R.id.updown));
        assertTrue(BaseActivity.alarmService.getAlarmUpList().isEmpty());
        assertTrue(BaseActivity.alarmService.getAlarmDownList().containsKey(PROBE_ALARM_DOWN_1));
        assertEquals("00:00:00", shown(up));
        host.end();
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
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        host.pass(0);
    }

    private static ListView rows(Activity list) {
        return list.findViewById(R.id.list);
    }

    private static View rowView(Activity list, int position) {
        ListView rows = rows(list);
        shadowOf(rows).populateItems();
        return rows.getChildAt(position);
    }

    private static String row(Activity list, int position, int id) {
        return text(rowView(list, position), id).toString();
    }
}
