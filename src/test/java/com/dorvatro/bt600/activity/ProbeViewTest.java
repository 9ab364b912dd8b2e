package com.dorvatro.bt600.activity;

import static com.dorvatro.bt600.activity.Rig.image;
import static com.dorvatro.bt600.activity.Rig.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ProgressBar;

import com.dorvatro.bt600.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeViewTest {
	/** The chosen probe's reading against its target, another probe chosen, then °C, then the link lost. */
	@Test
	public void showsTheChosenProbeLive() throws Exception {
		Rig rig = new Rig();
		rig.thermometer.insert(0, true).temp(0, 148);
		Main main = rig.main(false);
		ProgressBar bar = main.findViewById(R.id.progressBar1);
		View temp = main.findViewById(R.id.temp), none = main.findViewById(R.id.tempnoconnected);
		// Main opens once probe 0's insert state is read, but its temperature view appears later,
		// so the test waits up to 20 seconds before reading any text.
		rig.host.await(() -> temp.getVisibility() == View.VISIBLE, 20000);
		assertEquals("148 °F 160", text(main, R.id.temp) + " " + text(main, R.id.famtt) + " " + text(main, R.id.settemp));
		assertEquals(92, bar.getProgress());
		assertEquals(R.drawable.bg_photo_yellow, image(main, R.id.kuan));
		rig.thermometer.temp(0, 157);
		rig.host.pass(0);
		assertEquals("157", text(main, R.id.temp));
		assertEquals(98, bar.getProgress());
		assertEquals(R.drawable.bg_photo_orange, image(main, R.id.kuan));

		View probes = main.findViewById(R.id.psb_hor);
		// Only probe 0 was inserted, so choosing the probe under 3/8 of the strip's width leaves
		// no reading to show.
		Rig.drag(probes, probes.getWidth() * 3 / 8f, 0);
		assertEquals(View.GONE, temp.getVisibility());
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals(R.drawable.bg_photo_grey, image(main, R.id.kuan));

		main.findViewById(R.id.setting).performClick();
		Setting setting = (Setting) rig.host.next();
		setting.findViewById(R.id.c).performClick();
		setting.onBackPressed();
		rig.host.closed();
		// 157 °F is 69.4 °C and the 160 °F target is 71.1 °C, so after going back to probe 0 they
		// show as 69 and 71.
		Rig.drag(probes, probes.getWidth() / 8f, 0);
		assertEquals("69 °C 71", text(main, R.id.temp) + " " + text(main, R.id.famtt) + " " + text(main, R.id.settemp));
		assertEquals(View.VISIBLE, temp.getVisibility());

		rig.thermometer.drop();
		rig.host.pass(0);
		assertEquals(View.GONE, temp.getVisibility());
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals(0, bar.getProgress());
		rig.host.end();
	}
}
