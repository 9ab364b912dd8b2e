package com.dorvatro.bt600.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatro.bt600.Host;
import com.dorvatro.bt600.help.BT600;
import com.dorvatro.bt600.pref.DevicePref;
import com.dorvatro.bt600.standin.Thermometer;
import com.dorvatro.bt600.tools.probe.ProbeModel;

/**
 * The start the probe tests share: the thermometer on nearby, linked as a tapped row links it
 * (the address saved, BT600 connecting), then Main opened as the link opens it. Each rig has its
 * own address, so BT600 builds its probes afresh.
 */
class Rig {
	private static int count;
	final Host host = new Host();
	final String address = String.format("3C:A5:51:8E:21:%02X", ++count);
	final Thermometer thermometer = new Thermometer("BT-600", address).rssi(-50).version("1.07-2.01");

	Rig() {
		thermometer.on();
		host.bluetoothOn();
		host.pass(0);
	}

	/** Opened once the probes' state is read; settled: once all the link's start-up reads and writes are through. */
	Main main(boolean settled) throws InterruptedException {
		new DevicePref(host.app).setAddress(address);
		BT600.getDevice().connect(address);
		if (!host.await(() -> settled ? BT600.getDevice().getFirmwareVersion() != null : BT600.getProbeManager().getProbe(0).getInsert() != ProbeModel.UNINIT, 30000)) {
			throw new AssertionError("no link");
		}
		return host.launch(Main.class);
	}

	static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	static String text(Activity in, int id) {
		return text(in.getWindow().getDecorView(), id);
	}

	static int image(Activity in, int id) {
		return shadowOf(((ImageView) in.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** A finger put down at x, moved by dy, lifted. */
	static void drag(View view, float x, float dy) {
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		if (dy != 0) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y + dy, 0));
	}
}
