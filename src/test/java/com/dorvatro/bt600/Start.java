/*
 * Walks the app as a user would, from the MainActivity launch to the live temperature on Main,
 * with a Thermometer powered on. The requested permissions are granted through host.allow and the
 * loading delay passes. The device list's first row is then tapped, and the test waits for that
 * list to finish and for Main to show probe 1. The reading then changes from 148 to 151 and is
 * printed again. Each step prints the screen's class name and what it shows, and the test makes no
 * assertions.
 */
package com.dorvatro.bt600;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatro.bt600.standin.Thermometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The README's start: the app opened as a user opens it, with the thermometer stand-in switched
 * on nearby, from launch to the live probe view. Prints each screen it reaches with what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws InterruptedException {
        Thermometer thermometer = new Thermometer("BT-600", "3C:A5:51:8E:20:17").rssi(-58).battery(86)
                .version("1.07-2.01").insert(0, true).temp(0, 148);
        thermometer.on();
        Host host = new Host();
        host.bluetoothOn();
        host.locationOn();

        Activity launch = host.launch(MainActivity.class);
        // Prints the permissions the launch screen requested.
        show(launch, "asks for " + Arrays.toString(shadowOf(launch).getLastRequestedPermission().requestedPermissions));
        host.allow(launch);
        // Passing exactly MainActivity.LOADING_MILLIS lets the launch screen move on to the device
        // list.
        host.pass(MainActivity.LOADING_MILLIS);

        Activity list = host.next();
        // One second of scanning so the thermometer appears as a row.
        host.pass(1000);
        ListView rows = list.findViewById(R.id.new_devices);
        shadowOf(rows).populateItems();
        View row = rows.getChildAt(0);
        show(list, "row: " + text(row, R.id.name) + " " + text(row, R.id.address));
        shadowOf(rows).performItemClick(0);
        host.await(list::isFinishing, 5000);

        Activity main = host.next();
        TextView temp = main.findViewById(R.id.temp);
        // Waits up to 20 s for the reading to become visible; the result is ignored, so on timeout
        // the next line prints whatever the view holds.
        host.await(() -> temp.getVisibility() == View.VISIBLE, 20000);
        show(main, "probe 1: " + temp.getText() + text(main.getWindow().getDecorView(), R.id.famtt));
        thermometer.temp(0, 151);
        // pass(0) runs the tasks already due, so the 151 reading reaches the screen before it is
        // printed.
        host.pass(0);
        show(main, "probe 1: " + temp.getText() + text(main.getWindow().getDecorView(), R.id.famtt));
        host.end();
    }

    private static CharSequence text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText();
    }

    private static void show(Activity screen, String what) {
        System.out.println(screen.getClass().getSimpleName() + ": " + what);
    }
}
