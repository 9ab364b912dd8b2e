/*
 * Walks the bottom tabs and Back across Main, Times and Setting, and checks what the exit dialog
 * does. Host.next returns the running Main for the thermometers tab, so the tests can compare that
 * screen with the earlier one. stoppedServices drains the app's stopped-service intents, and
 * tearDown tears down whatever screens remain.
 */
package com.dorvatro.bt600;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.dorvatro.bt600.activity.AlertNoSound;
import com.dorvatro.bt600.activity.Main;
import com.dorvatro.bt600.activity.Setting;
import com.dorvatro.bt600.activity.Times;
import com.dorvatro.bt600.bluebooth.BackGroudService;
import com.gyf.cactus.CactusService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

/** Navigation and exit: the bottom tabs, Back, the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.end();
    }

    private Set<String> stoppedServices() {
        Set<String> stopped = new HashSet<>();
        // Each getNextStoppedService call consumes one intent, so a second drain sees only stops
        // made after the first.
        for (Intent intent; (intent = shadowOf(host.app).getNextStoppedService()) != null; ) {
            stopped.add(intent.getComponent().getClassName());
        }
        return stopped;
    }

    private static int tab(Activity screen, int id) {
        // Gives the resource the tab's background was inflated from, which is how the current tab
        // is told apart.
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void tabsLeadThroughTheScreensAndBackOnTheLastOneExitsEverything() throws InterruptedException {
        Robolectric.buildService(CactusService.class).create();
        Main main = AlertTest.main(host, t -> t.insert(0, true).temp(0, 100));
        main.findViewById(R.id.times).performClick();
        Activity times = host.next();
        assertEquals(Times.class, times.getClass());
        // A running 30-second timer leaves "timer" in the setting preferences, and exiting must
        // remove it.
        TimersTest.setSeconds(times, 30);
        TimersTest.page(times, false).findViewById(R.id.start).performClick();
        times.findViewById(R.id.setting).performClick();
        Activity setting = host.next();
        assertEquals(Setting.class, setting.getClass());
        assertTrue(host.app.getSharedPreferences("setting", Context.MODE_PRIVATE).contains("timer"));
        setting.findViewById(R.id.thermometers).performClick();
        // The thermometers tab brings back the same Main instance rather than a new one.
        assertEquals(main, host.next());

        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // Confirming the exit closes the dialog, finishes Main, stops both services and clears the
        // timer.
        exit.findViewById(R.id.okbutton).performClick();
        assertFalse(exit.isShowing());
        assertTrue(main.isFinishing());
        Set<String> stopped = stoppedServices();
        assertTrue(stopped.contains(CactusService.class.getName()));
        assertTrue(stopped.contains(BackGroudService.class.getName()));
        assertFalse(host.app.getSharedPreferences("setting", Context.MODE_PRIVATE).contains("timer"));
    }

    @Test
    public void theCurrentTabIsMarkedAndBackAsksOnlyOnTheLastRegisteredScreen() throws InterruptedException {
        Main main = AlertTest.main(host, t -> t.insert(1, true));
        // The current tab shows the selected background and has no click listener, so tapping it
        // does nothing.
        assertEquals(R.drawable.tab_btn_sel, tab(main, R.id.thermometers));
        assertFalse(main.findViewById(R.id.thermometers).hasOnClickListeners());
        main.findViewById(R.id.setting).performClick();
        Activity setting = host.next();
        assertEquals(R.drawable.tab_btn_sel, tab(setting, R.id.setting));
        assertFalse(setting.findViewById(R.id.setting).hasOnClickListeners());
        setting.onBackPressed();
        assertEquals(main, host.next());

        host.app.startActivity(new Intent(host.app, AlertNoSound.class).putExtra("title", "Probe").putExtra("content", "Probe 1")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Activity alert = host.next();
        // Back on the alert screen just finishes it, with no exit dialog; closed() then returns
        // Main.
        alert.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(alert.isFinishing());
        assertEquals(main, host.closed());

        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog but leaves Main running and every service started.
        exit.findViewById(R.id.cancelbutton).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        assertTrue(stoppedServices().isEmpty());
    }
}
