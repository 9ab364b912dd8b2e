/*
 * Robolectric tests for the temperature keypad dialog. They cover a custom food target, a BBQ
 * high/low range entered in two steps, the keypad's own editing rules, and the limits Main
 * enforces in °F and °C. The helpers read the dialog's text views, click keys by id and type a
 * whole value from an emptied entry. Tests that go through Main build a Rig with probe 0 inserted,
 * open the food picker through FoodSelectTest.pick, decline the clear prompt that follows, and
 * then poll until the thermometer's stored range matches, because that value arrives later than
 * the screen text.
 */
package com.dorvatro.bt600.activity;

import static com.dorvatro.bt600.activity.FoodSelectTest.pick;
import static com.dorvatro.bt600.activity.Rig.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dorvatro.bt600.Host;
import com.dorvatro.bt600.R;
import com.dorvatro.bt600.dialog.BBQTempDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BBQTempTest {
	/**
	 * Keys for digits '1' to '9', indexed by c - '1', so '1' gives v1 and '9' gives v9; zero has
	 * no entry because type sends it to the minus key.
	 */
	private static final int[] DIGITS = {R.id.v1, R.id.v2, R.id.v3, R.id.v4, R.id.v5, R.id.v6, R.id.v7, R.id.v8, R.id.v9};

	/**
	 * The keypad's views live in the dialog window, so they are looked up from its decor view
	 * rather than from an activity.
	 */
	private static String shown(Dialog pad, int id) {
		return text(pad.getWindow().getDecorView(), id);
	}

	private static void press(Dialog pad, int... keys) {
		for (int key : keys) {
			pad.findViewById(key).performClick();
		}
	}

	/** The entry deleted, text typed ("-" and "0" on the minus key), then OK. */
	private static void type(Dialog pad, String text) {
		// Emptying first matters because the keypad takes at most three keys and a minus only
		// first; text left over from a rejected value would otherwise absorb or block the new
		// keys.
		while (!shown(pad, R.id.result).isEmpty()) {
			press(pad, R.id.del);
		}
		for (char c : text.toCharArray()) {
			// Example: "-3" presses jian then v3, and "135" presses v1, v3 and v5; whether jian
			// adds a minus or a 0 is decided by the keypad from the entry's position.
			press(pad, c == '-' || c == '0' ? R.id.jian : DIGITS[c - '1']);
		}
		press(pad, R.id.ent);
	}

	/**
	 * The toast record is cleared so the latest toast can only come from this entry; the pad
	 * staying open shows the value was refused without advancing to the next label.
	 */
	private static void rejected(Dialog pad, String text, int message) {
		ShadowToast.reset();
		type(pad, text);
		assertEquals(text, pad.getContext().getString(message), ShadowToast.getTextOfLatestToast());
		assertTrue(pad.isShowing());
	}

	/** The clear prompt that follows a new target is declined. */
	private static void decline(Rig rig) {
		// The clear prompt is the latest dialog once the keypad closes; pass(0) lets queued work
		// run before the test reads Main.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelbutton).performClick();
		rig.host.pass(0);
	}

	/** A custom target for beef, then a BBQ high/low range, typed on the keypad and sent to the thermometer. */
	@Test
	public void keypadSetsCustomTargetAndBbqRange() throws Exception {
		Rig rig = new Rig();
		// Probe 0 is inserted with a reading of 210, which the BBQ panel shows later.
		rig.thermometer.insert(0, true).temp(0, 210);
		Main main = rig.main(true);
		// Food row 0 with doneness row 4 is Beef with the customized doneness, so the keypad opens
		// for a single target.
		pick(rig, main, 0, 4);
		Dialog pad = ShadowDialog.getLatestDialog();
		assertEquals("°F", shown(pad, R.id.unite));
		type(pad, "135");
		decline(rig);
		assertEquals("Beef : " + main.getString(R.string.customized) + " 135", text(main, R.id.food) + text(main, R.id.status) + " " + text(main, R.id.settemp));
		// The thermometer's range is polled for up to 10 s because the target is sent
		// asynchronously.
		assertTrue(rig.host.await(() -> rig.thermometer.range(0)[0] == 135, 10000));

		// Row 15 is BBQ; its keypad asks for two values, labelled high first, then low.
		pick(rig, main, 15, 0);
		pad = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.hitemp), shown(pad, R.id.custtemp));
		type(pad, "225");
		assertEquals(main.getString(R.string.lowtemp), shown(pad, R.id.custtemp));
		type(pad, "200");
		// The pad closes itself after the second accepted value.
		assertFalse(pad.isShowing());
		decline(rig);
		assertEquals(View.VISIBLE, main.findViewById(R.id.bbq).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.lltemp).getVisibility());
		// The BBQ panel shows the live reading 210 between the entered low 200 and high 225; the
		// test expects the green background for this case.
		assertEquals("210 200 225", text(main, R.id.bbqtemp) + " " + text(main, R.id.bbqmin) + " " + text(main, R.id.bbqmax));
		assertEquals(R.drawable.bg_photo_green, Rig.image(main, R.id.kuan));
		assertTrue(rig.host.await(() -> rig.thermometer.range(0)[1] == 200, 10000));
		// The range is stored as {high, low}; waiting on the low, which is sent with the high,
		// makes both safe to compare.
		assertArrayEquals(new int[]{225, 200}, rig.thermometer.range(0));
		rig.host.end();
	}

	/** The keypad: a minus only first, three keys at most, delete, an empty entry or a lone minus ignored. */
	@Test
	public void keypadTakesMinusFirstThreeKeysAndDeletes() {
		new Host().pass(0);
		Activity screen = Robolectric.setupActivity(Activity.class);
		List<Integer> entered = new ArrayList<>();
		int[][] done = new int[1][];
		// Two values with the labels "High" and "Low"; returning false from enterTemp lets the pad
		// move to the next label, as the later Low assertion shows.
		BBQTempDialog pad = new BBQTempDialog(screen, 2, new String[]{"High", "Low"}, new BBQTempDialog.OnInputTempEnterListener() {
			@Override
			public boolean enterTemp(int index, int temp) {
				entered.add(temp);
				return false;
			}

			@Override
			public void inputFinish(int[] values) {
				// Cloned so a later change to the passed array cannot change what is checked.
				done[0] = values.clone();
			}
		});
		pad.show();
		// Trace: jian on an empty entry gives "-", v1 gives "-1", the second jian adds a 0 for
		// "-10", and v5 and the last jian are ignored as fourth and fifth keys.
		press(pad, R.id.jian, R.id.v1, R.id.jian, R.id.v5, R.id.jian);
		assertEquals("-10", shown(pad, R.id.result));
		press(pad, R.id.del);
		assertEquals("-1", shown(pad, R.id.result));
		press(pad, R.id.del);
		assertEquals("-", shown(pad, R.id.result));
		press(pad, R.id.del);
		// With the entry empty again, the jian key's label is back to "-", so the result half is
		// empty and the string is " -".
		assertEquals(" -", shown(pad, R.id.result) + " " + shown(pad, R.id.jian));
		// ent on an empty entry and on a lone "-" both do nothing: the label stays High and
		// enterTemp is never called.
		press(pad, R.id.ent, R.id.jian, R.id.ent);
		assertEquals("- High", shown(pad, R.id.result) + " " + shown(pad, R.id.custtemp));
		assertTrue(entered.isEmpty());
		press(pad, R.id.v1, R.id.v2, R.id.ent);
		// "-12" goes to enterTemp as the first value; the pad then shows Low, an empty entry and a
		// minus key.
		assertEquals("[-12] Low  -", entered + " " + shown(pad, R.id.custtemp) + " " + shown(pad, R.id.result) + " " + shown(pad, R.id.jian));
		// v2, jian and jian build "200"; ent on the last label calls inputFinish with both values.
		press(pad, R.id.v2, R.id.jian, R.id.jian, R.id.ent);
		assertArrayEquals(new int[]{-12, 200}, done[0]);
		assertFalse(pad.isShowing());
		pad.show();
		// Showing the pad again starts over at the first label with an empty entry.
		assertEquals("shown again: empty, minus first", " - High", shown(pad, R.id.result) + " " + shown(pad, R.id.jian) + " " + shown(pad, R.id.custtemp));
	}

	/** Main's checks: high -2..572 °F, low -4..570 °F, -19..300 and -20..299 °C, low below high; °C kept as °F. */
	@Test
	public void rangeChecksInFahrenheitAndCelsius() throws Exception {
		Rig rig = new Rig();
		rig.thermometer.insert(0, true).temp(0, 210);
		Main main = rig.main(true);
		pick(rig, main, 15, 0);
		Dialog pad = ShadowDialog.getLatestDialog();
		// °F high limits: 573 is above 572 and -3 is below -2, so both get the outcut toast.
		rejected(pad, "573", R.string.outcut);
		rejected(pad, "-3", R.string.outcut);
		type(pad, "572");
		// Low limits run from -4 to 570, so 572 fails the low range even though it equals the
		// high.
		rejected(pad, "571", R.string.lowoutcut);
		rejected(pad, "-5", R.string.lowoutcut);
		rejected(pad, "572", R.string.lowoutcut);
		type(pad, "570");
		// 570 as low and 572 as high are the extreme values accepted.
		decline(rig);
		assertEquals("570 572", text(main, R.id.bbqmin) + " " + text(main, R.id.bbqmax));

		pick(rig, main, 15, 0);
		pad = ShadowDialog.getLatestDialog();
		type(pad, "-2");
		// A low equal to the high gets noequals, and a low above it gets nobig.
		rejected(pad, "-2", R.string.noequals);
		rejected(pad, "-1", R.string.nobig);
		type(pad, "-4");
		decline(rig);
		assertEquals("-4 -2", text(main, R.id.bbqmin) + " " + text(main, R.id.bbqmax));
		// Waiting up to 15 s for the low, then checking the whole range {-2, -4}.
		assertTrue(rig.host.await(() -> rig.thermometer.range(0)[1] == -4, 15000));
		assertArrayEquals(new int[]{-2, -4}, rig.thermometer.range(0));

		// Switching the unit to °C in Setting and closing it, so the next keypad works in Celsius.
		main.findViewById(R.id.setting).performClick();
		Setting setting = (Setting) rig.host.next();
		setting.findViewById(R.id.c).performClick();
		setting.onBackPressed();
		rig.host.closed();
		pick(rig, main, 15, 0);
		pad = ShadowDialog.getLatestDialog();
		assertEquals("°C", shown(pad, R.id.unite));
		// °C high limits run from -19 to 300, so 301 and -20 are refused.
		rejected(pad, "301", R.string.outcutc);
		rejected(pad, "-20", R.string.outcutc);
		type(pad, "300");
		rejected(pad, "300", R.string.lowoutcutc);
		rejected(pad, "-21", R.string.lowoutcutc);
		type(pad, "299");
		decline(rig);
		assertEquals("299 300", text(main, R.id.bbqmin) + " " + text(main, R.id.bbqmax));
		// Main shows °C, but the thermometer gets °F: 300 °C is 572 °F and 299 °C is 570.2 °F,
		// stored as 570.
		assertTrue(rig.host.await(() -> rig.thermometer.range(0)[1] == 570, 15000));
		assertArrayEquals(new int[]{572, 570}, rig.thermometer.range(0));
		rig.host.end();
	}
}
