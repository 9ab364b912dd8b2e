/*
 * A Robolectric test of ProbeListActivity, which lists all four probes with live readings. A row
 * can open the probe's chart inline, and a tap on that chart or on a row returns to the same Main
 * instance. row flattens a row to food/doneness/target/reading with unit, or "-" when the
 * not-connected view is showing. rows asks the ListView's shadow to populate its items each time
 * it is called, so children exist and reflect the latest data.
 */
package com.dorvatro.bt600.activity;

import static com.dorvatro.bt600.activity.Rig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.dorvatro.bt600.R;
import com.dorvatro.bt600.bar.PhasedSeekBar;
import com.dorvatro.bt600.view.chart.ChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeListTest {
	private static String row(View row) {
		return text(row, R.id.foodname) + "/" + text(row, R.id.temp) + "/" + text(row, R.id.maxtemp) + "/"
				+ (row.findViewById(R.id.notconnectedshow).getVisibility() == View.VISIBLE ? "-" : text(row, R.id.mintemp) + text(row, R.id.fc));
	}

	private static ListView rows(ProbeListActivity list) {
		ListView rows = list.findViewById(R.id.list);
		shadowOf(rows).populateItems();
		return rows;
	}

	/** Four probes live; a reading's chart opened inline; its chart opens Main with it; a row opens Main on its probe. */
	@Test
	public void listsProbesLiveAndOpensMainOnOne() throws Exception {
		Rig rig = new Rig();
		rig.thermometer.insert(0, true).temp(0, 148).insert(2, true).temp(2, 200);
		Main main = rig.main(false);
		// Waits until Main shows a reading, so the list opens with probe data in place.
		rig.host.await(() -> main.findViewById(R.id.temp).getVisibility() == View.VISIBLE, 20000);
		main.findViewById(R.id.home).performClick();
		ProbeListActivity list = (ProbeListActivity) rig.host.next();
		// Polls until probe 2's row shows its reading of 200.
		rig.host.await(() -> text(rows(list).getChildAt(2), R.id.mintemp).equals("200"), 10000);
		ListView rows = rows(list);
		assertEquals(4, rows.getChildCount());
		assertEquals("Beef/Well done/160/148°F", row(rows.getChildAt(0)));
		// Probe 1 is not inserted, so its row shows "-" instead of a reading.
		assertEquals("Beef/Well done/160/-", row(rows.getChildAt(1)));
		rig.thermometer.temp(0, 150);
		rig.host.pass(0);
		// A new reading reaches the open list without reopening it.
		assertEquals("Beef/Well done/160/150°F", row(rows(list).getChildAt(0)));

		rows(list).getChildAt(0).findViewById(R.id.lltTemp).performClick();
		rows(list).getChildAt(1).findViewById(R.id.lltTemp).performClick();
		ChartView chart = rows(list).getChildAt(0).findViewById(R.id.chartView);
		assertEquals(View.VISIBLE, chart.getVisibility());
		// Only row 0 has a probe with a reading, so only its chart opens.
		assertEquals(View.GONE, rows(list).getChildAt(1).findViewById(R.id.chartView).getVisibility());
		// The inline chart draws the very list Main records for probe 0.
		assertSame(Main.chartInfo.get(0), chart.getData());
		chart.performClick();
		assertSame(main, rig.host.next());
		assertEquals(View.VISIBLE, main.findViewById(R.id.chartView).getVisibility());

		main.findViewById(R.id.home).performClick();
		// Tapping row 2 returns to the same Main with probe 2 selected, the chart hidden and its
		// reading, 200, shown.
		shadowOf(rows((ProbeListActivity) rig.host.next())).performItemClick(2);
		assertSame(main, rig.host.next());
		assertEquals(2, ((PhasedSeekBar) main.findViewById(R.id.psb_hor)).getCurrentItem());
		assertEquals(View.GONE, main.findViewById(R.id.chartView).getVisibility());
		assertEquals("200", text(main, R.id.temp));
		rig.host.end();
	}
}
