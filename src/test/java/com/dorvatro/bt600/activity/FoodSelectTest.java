/*
 * Robolectric tests of the food picker, which shows a wheel of foods and a wheel of donenesses for
 * the chosen food, and whose Save reports the FoodInfo and FoodTempInfo picked. The tests cover a
 * pick made from Main reaching the screen, the thermometer and a restart; selectItem placing the
 * wheels by name; and saved probe choices being restored through ProbePref and ProbeManager with
 * current-language names and fresh live state. roll and pick are package helpers that BBQTempTest
 * also uses.
 */
package com.dorvatro.bt600.activity;

import static com.dorvatro.bt600.activity.Rig.drag;
import static com.dorvatro.bt600.activity.Rig.image;
import static com.dorvatro.bt600.activity.Rig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dorvatro.bt600.Constants;
import com.dorvatro.bt600.Host;
import com.dorvatro.bt600.R;
import com.dorvatro.bt600.adapter.WheelView;
import com.dorvatro.bt600.dialog.FoodSelectDialog;
import com.dorvatro.bt600.help.BT600;
import com.dorvatro.bt600.pojo.BBQTempInfo;
import com.dorvatro.bt600.pojo.FoodInfo;
import com.dorvatro.bt600.pojo.FoodTempInfo;
import com.dorvatro.bt600.pref.ProbePref;
import com.dorvatro.bt600.tools.probe.ProbeManager;
import com.dorvatro.bt600.tools.probe.ProbeModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FoodSelectTest {
	/** The user rolls a wheel by n rows. */
	static void roll(Rig rig, View wheel, int n) {
		// A row is taken as a fifth of the wheel's height, and a positive n drags upward; the 500
		// ms pass lets the wheel settle on a row.
		drag(wheel, wheel.getWidth() / 2f, -n * wheel.getHeight() / 5f);
		rig.host.pass(500);
	}

	/** The food picker opened from Main, food and doneness rolled to, saved; the clear prompt left. */
	static void pick(Rig rig, Main main, int food, int doneness) {
		main.findViewById(R.id.foodpic).performClick();
		rig.host.pass(0);
		Dialog picker = ShadowDialog.getLatestDialog();
		WheelView country = picker.findViewById(R.id.country), city = picker.findViewById(R.id.city);
		// Rolls are relative to the current item, so pick works from any earlier position, e.g.
		// from food 3 to food 15 it rolls 12 rows.
		roll(rig, country, food - country.getCurrentItem());
		roll(rig, city, doneness - city.getCurrentItem());
		// The clear prompt that opens after Save is left for the caller.
		picker.findViewById(R.id.SaveButton).performClick();
		rig.host.pass(0);
	}

	/** Pork, medium picked on the wheels; Main and the thermometer take 150 °F; the choice outlives a restart. */
	@Test
	public void picksFoodAndDonenessKeptOverRestart() throws Exception {
		Rig rig = new Rig();
		rig.thermometer.insert(0, true).temp(0, 120);
		Main main = rig.main(true);
		main.findViewById(R.id.foodpic).performClick();
		rig.host.pass(0);
		Dialog picker = ShadowDialog.getLatestDialog();
		WheelView country = picker.findViewById(R.id.country), city = picker.findViewById(R.id.city);
		assertEquals("0 0", country.getCurrentItem() + " " + city.getCurrentItem());
		roll(rig, city, 3);
		roll(rig, country, 3);
		// Changing the food puts the doneness wheel back to row 0.
		assertEquals("3 0", country.getCurrentItem() + " " + city.getCurrentItem());
		// Pork has three donenesses, so rolling 9 rows stops on the last, row 2; the following -1
		// lands on Medium.
		roll(rig, city, 9);
		assertEquals(2, city.getCurrentItem());
		roll(rig, city, -1);
		picker.findViewById(R.id.SaveButton).performClick();
		rig.host.pass(0);
		assertEquals("Pork : Medium 150", text(main, R.id.food) + text(main, R.id.status) + " " + text(main, R.id.settemp));
		assertEquals(R.drawable.pork, image(main, R.id.foodpics));
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.cleardata), text(prompt.getWindow().getDecorView(), R.id.title));
		prompt.findViewById(R.id.cancelbutton).performClick();
		// Cancelling the clear prompt still leaves the target to be sent, which the test polls
		// for.
		assertTrue(rig.host.await(() -> rig.thermometer.range(0)[0] == 150, 10000));

		rig.host.end();
		// After the host ends, re-initialising with the same address reloads the saved probes:
		// probe 0 keeps the pick and probe 1 keeps Beef.
		BT600.getDevice().initProbe(rig.address);
		ProbeModel probe = BT600.getProbeManager().getProbe(0);
		assertEquals("Pork Medium 150", probe.getFoodInfo().getName() + " " + probe.getFoodTempInfo().getName() + " " + probe.getFoodTempInfo().getTemp());
		assertEquals("Beef", BT600.getProbeManager().getProbe(1).getFoodInfo().getName());
	}

	/** selectItem: before and after the wheels exist, same or other food, no match, a food without donenesses. */
	@Test
	public void selectItemRollsToNamedFoodAndDoneness() {
		new Host().pass(0);
		Activity screen = Robolectric.setupActivity(Activity.class);
		FoodSelectDialog picker = new FoodSelectDialog(screen);
		picker.setSelectableMeats(Constants.getFoods(screen));
		FoodInfo[] chosen = new FoodInfo[1];
		FoodTempInfo[] doneness = new FoodTempInfo[1];
		picker.setOnSaveClickListener((food, temp) -> { chosen[0] = food; doneness[0] = temp; });
		// Called before show, when the wheels do not exist yet; the choice still takes effect once
		// they are built.
		picker.selectItem("Pork", "Medium");
		picker.show();
		WheelView country = picker.findViewById(R.id.country), city = picker.findViewById(R.id.city);
		assertEquals("3 1", country.getCurrentItem() + " " + city.getCurrentItem());
		picker.selectItem("Pork", "Well done");
		assertEquals("3 0", country.getCurrentItem() + " " + city.getCurrentItem());
		picker.selectItem("Fish", "Rare");
		// Another food moves both wheels: Fish is row 6 and Rare is row 1.
		assertEquals("6 1", country.getCurrentItem() + " " + city.getCurrentItem());
		picker.selectItem("Steak", "Rare");
		picker.selectItem("Beef", "Burnt");
		picker.selectItem("", "Rare");
		// An unknown food, an unknown doneness and an empty name each leave the wheels where they
		// were.
		assertEquals("6 1", country.getCurrentItem() + " " + city.getCurrentItem());
		picker.findViewById(R.id.SaveButton).performClick();
		assertEquals("Fish Rare", chosen[0].getName() + " " + doneness[0].getName());
		picker.show();
		picker.selectItem("BBQ", "");
		// BBQ has no donenesses, so the doneness wheel reports -1 and Save passes null.
		assertEquals("15 -1", country.getCurrentItem() + " " + city.getCurrentItem());
		picker.findViewById(R.id.SaveButton).performClick();
		assertEquals("BBQ", chosen[0].getName());
		assertNull(doneness[0]);

		FoodSelectDialog bare = new FoodSelectDialog(screen);
		// A food without donenesses is listed first, so Save with no rolling reports it with a
		// null doneness.
		bare.setSelectableMeats(Arrays.asList(new FoodInfo(17, "Others", R.drawable.other, null), Constants.getFoods(screen).get(0)));
		bare.setOnSaveClickListener((food, temp) -> { chosen[0] = food; doneness[0] = temp; });
		bare.show();
		bare.findViewById(R.id.SaveButton).performClick();
		assertEquals("Others", chosen[0].getName());
		assertNull(doneness[0]);
	}

	/** Saved choices come back with the current language's names (an unlisted food with its own) and no live state; reset clears live state. */
	@Test
	public void restoreTranslatesNamesAndResetClearsLiveState() {
		Host host = new Host();
		host.pass(0);
		BT600.getDevice().initProbe("3C:A5:51:8E:22:01");
		List<ProbeModel> saved = BT600.getProbeManager().getProbes();
		// The saved names are in another language; the restore is expected to replace them with
		// the current language's names for the same food id.
		List<FoodTempInfo> porc = FoodInfo.asList(new String[]{"Bien cuit", "À point", "Personnalisé"}, new int[]{160, 150, 0});
		List<FoodTempInfo> boeuf = FoodInfo.asList(new String[]{"Bien cuit", "À point", "Mi-saignant", "Saignant", "Personnalisé"}, new int[]{160, 150, 140, 125, 0});
		choose(saved.get(0), new FoodInfo(4, "Porc", R.drawable.pork, porc), 1, new FoodTempInfo("À point", 150));
		// A BBQTempInfo holds a low and a high; after restore its getTemp reports the high, 225,
		// and getMinTemp the low, 200.
		choose(saved.get(1), new FoodInfo(16, "BBQ", R.drawable.bbq, null), -1, new BBQTempInfo("", 200, 225));
		choose(saved.get(2), new FoodInfo(17, "Autres", R.drawable.other, null), -1, new FoodTempInfo("", 130));
		// Doneness index 4 is the customized entry, restored under the current language's label
		// with its own 135.
		choose(saved.get(3), new FoodInfo(1, "Boeuf", R.drawable.beff, boeuf), 4, new FoodTempInfo("Personnalisé", 135));
		new ProbePref(host.app).setProbe(saved);

		// A new manager for the same address reads what ProbePref saved.
		ProbeManager restored = new ProbeManager(host.app, "3C:A5:51:8E:22:01", null, null);
		String[] shown = new String[4];
		for (ProbeModel p : restored.getProbes()) {
			shown[p.getProbeId()] = p.getFoodInfo().getName() + "/" + p.getFoodTempInfo().getName() + "/" + p.getFoodTempInfo().getTemp();
			// Live fields are not restored: each probe comes back uninitialised, with no reading,
			// the low alert on and the high alert off, whatever was saved.
			assertEquals(ProbeModel.UNINIT, p.getInsert());
			assertFalse(p.isGetTemp());
			assertTrue(p.isMinTempAlert());
			assertFalse(p.isMaxTempAlert());
		}
		assertEquals("[Pork/Medium/150, BBQ//225, Others//130, Beef/" + host.app.getString(R.string.customized) + "/135]", Arrays.toString(shown));
		assertEquals(200, ((BBQTempInfo) restored.getProbe(1).getFoodTempInfo()).getMinTemp());

		for (ProbeModel p : restored.getProbes()) {
			p.setInsert(ProbeModel.INSERTED);
			p.setCurrentTemp(180);
			p.setMaxTempAlert(true);
		}
		// reset turns every live flag off, the low alert included, unlike a fresh restore.
		restored.reset();
		for (ProbeModel p : restored.getProbes()) {
			assertEquals(ProbeModel.UNINIT, p.getInsert());
			assertFalse(p.isGetTemp() || p.isMinTempAlert() || p.isMaxTempAlert());
		}

		// Food id 99 is not in the food list, so the probe keeps the saved name "Gibier".
		choose(saved.get(2), new FoodInfo(99, "Gibier", R.drawable.other, null), -1, new FoodTempInfo("", 130));
		new ProbePref(host.app).setProbe(saved);
		restored = new ProbeManager(host.app, "3C:A5:51:8E:22:01", null, null);
		assertEquals("a food no longer listed keeps its saved name", "Gibier", restored.getProbe(2).getFoodInfo().getName());
	}

	/**
	 * Sets the food, its id, the doneness index and the doneness, plus live fields (inserted, a
	 * reading, alerts) that a restore must not bring back.
	 */
	private static void choose(ProbeModel probe, FoodInfo food, int tempId, FoodTempInfo temp) {
		probe.setFoodInfo(food);
		probe.setFoodId(food.getFoodId());
		probe.setTempId(tempId);
		probe.setFoodTempInfo(temp);
		probe.setInsert(ProbeModel.INSERTED);
		probe.setCurrentTemp(170);
		probe.setMinTempAlert(false);
		probe.setMaxTempAlert(true);
	}
}
