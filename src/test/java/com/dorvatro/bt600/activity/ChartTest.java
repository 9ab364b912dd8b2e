/*
 * Robolectric tests of the temperature chart. Main keeps one list of ChartInfo points per probe in
 * the static Main.chartInfo, and ChartView draws the list it is given. The tests check when a
 * reading adds a point, replaces the last one or is marked as a dashed gap, how clearing works,
 * how values below zero are drawn, and how the X scale and trimming follow the time span. Some
 * tests cancel main.timer so the clock adds no points and only readings passed through the host
 * do.
 */
package com.dorvatro.bt600.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dorvatro.bt600.Constants;
import com.dorvatro.bt600.Host;
import com.dorvatro.bt600.R;
import com.dorvatro.bt600.help.BT600;
import com.dorvatro.bt600.view.chart.ChartInfo;
import com.dorvatro.bt600.view.chart.ChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartTest {
	/**
	 * Each point is written as its temperature, followed by "~" when the line leading to it is
	 * DOTTED; trim drops the final space.
	 */
	private static String line(List<ChartInfo> points) {
		StringBuilder s = new StringBuilder();
		for (ChartInfo p : points) {
			s.append(p.getTemp()).append(p.getLastLine() == ChartInfo.DOTTED ? "~ " : " ");
		}
		return s.toString().trim();
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are equal and the touch lands at the view's centre; a DOWN, a
		// wait and an UP together make a long press.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
	}

	/** The chart shown with its target line, a point from the 6 s clock, readings, a dashed gap, long press and clear. */
	@Test
	public void chartRecordsReadingsWithGapsAndClears() throws Exception {
		Rig rig = new Rig();
		rig.thermometer.insert(0, true).temp(0, 148);
		Main main = rig.main(true);
		ChartView chart = main.findViewById(R.id.chartView);
		View icon = main.findViewById(R.id.ivChart);
		icon.performClick();
		assertEquals(View.VISIBLE, chart.getVisibility());
		// The chart starts in °F with its target line at 160.
		assertEquals("°F [160]", chart.getyUnitChar() + " " + chart.getFlagTemp());
		List<ChartInfo> points = Main.chartInfo.get(0);
		// The first point comes from the clock within 9 s, and the chart shows the very list Main
		// records into.
		assertTrue(rig.host.await(() -> points.size() == 1, 9000));
		assertSame(points, chart.getData());
		rig.thermometer.temp(0, 160);
		rig.host.pass(0);
		rig.thermometer.insert(0, false);
		rig.host.pass(0);
		rig.thermometer.insert(0, true);
		rig.host.pass(0);
		rig.thermometer.temp(0, 163);
		rig.host.pass(0);
		// Pulling the probe out and back in adds a dashed point at the reading then given (160),
		// and 163 follows as a normal point.
		assertEquals("148 160 160~ 163", line(points));

		touch(icon, MotionEvent.ACTION_DOWN);
		// Holding past the long-press timeout, plus a margin, opens the clear prompt instead of
		// toggling the chart.
		rig.host.pass(ViewConfiguration.getLongPressTimeout() + 200);
		touch(icon, MotionEvent.ACTION_UP);
		rig.host.pass(0);
		assertEquals(View.VISIBLE, chart.getVisibility());
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.findViewById(R.id.okbutton).performClick();
		// OK empties the recorded list, and the chart, which holds the same list, shows nothing.
		assertEquals(0, Main.chartInfo.get(0).size());
		assertEquals(0, chart.getData().size());
		rig.host.end();
	}

	/** checkTempValid and gaps: under 3 points, a jump over 5 °F, the last two apart, 3 minutes, after a gap; out of range, pulled out, seeding. */
	@Test
	public void recordingKeepsOrReplacesPointsAndMarksGaps() throws Exception {
		Rig rig = new Rig();
		rig.thermometer.insert(0, true).temp(0, 150).temp(1, 90);
		Main main = rig.main(true);
		main.timer.cancel();
		List<ChartInfo> points = Main.chartInfo.get(0);
		int[] readings = {150, 150, 150, 155, 161, 162, 163};
		for (int f : readings) {
			rig.thermometer.temp(0, f);
			rig.host.pass(0);
		}
		// The seven readings leave five points: some are added and some replace the last point,
		// following the rules named above.
		assertEquals("150 150 155 161 163", line(points));
		long now = System.currentTimeMillis() / 1000;
		// The second-to-last point is backdated 100 s, under 3 minutes, so 164 replaces the last
		// point (163).
		points.get(points.size() - 2).setTime(now - 100);
		rig.thermometer.temp(0, 164);
		rig.host.pass(0);
		assertEquals("150 150 155 161 164", line(points));
		// Backdated 200 s, over 180 s, so 162 is added as a new point instead.
		points.get(points.size() - 2).setTime(now - 200);
		rig.thermometer.temp(0, 162);
		rig.host.pass(0);
		assertEquals("150 150 155 161 164 162", line(points));

		for (int f : new int[]{572, 160, 161, -4, 161}) {
			rig.thermometer.temp(0, f);
			rig.host.pass(0);
		}
		// 572 and -4 are out of range and add no point, but the point after each is drawn dashed.
		assertEquals("150 150 155 161 164 162 160~ 161 161~", line(points));
		rig.thermometer.insert(0, false);
		rig.host.pass(0);
		rig.thermometer.temp(0, 164);
		rig.host.pass(0);
		// While the probe is out, a reading adds nothing; re-inserting adds a dashed point at the
		// current reading, 164.
		assertEquals("150 150 155 161 164 162 160~ 161 161~", line(points));
		rig.thermometer.insert(0, true);
		rig.host.pass(0);
		assertEquals("150 150 155 161 164 162 160~ 161 161~ 164~", line(points));
		// Probe 1's list holds one dashed point, the seeded one.
		assertEquals("78~", line(Main.chartInfo.get(1)));
		rig.host.end();
	}

	/** °C: -10 is drawn below 0; a first point without a reading starts no line from the corner. */
	@Test
	public void chartDrawsBelowZeroAndStartsAtTheFirstReading() {
		new Host().pass(0);
		ChartView chart = new ChartView(Robolectric.setupActivity(Activity.class));
		chart.setyUnitChar("°C");
		ArrayList<ChartInfo> points = new ArrayList<>();
		// An invalid first value, then 30, 0 and -10 °C, 6 s apart from time 1000.
		for (int c : new int[]{ChartInfo.INVALID_VALUE, 30, 0, -10}) {
			points.add(new ChartInfo(1000 + 6 * points.size(), c, ChartInfo.FULL));
			points.get(points.size() - 1).setTempType("°C");
		}
		chart.setData(points);
		chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 600, 400);
		List<Path> paths = new ArrayList<>();
		// The canvas copies every path drawn, so the line's shape can be checked after drawing.
		chart.draw(new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawPath(Path path, Paint paint) {
				paths.add(new Path(path));
			}
		});
		// A larger Y is lower on screen, so -10 sits below 0.
		assertTrue(points.get(3).getY() > points.get(2).getY());
		RectF line = new RectF();
		paths.get(paths.size() - 1).computeBounds(line, true);
		// The last path, the data line, starts at the first valid point's X, not at the invalid
		// point's corner.
		assertEquals(points.get(1).getX(), line.left, 0.5f);
	}

	/** The X scale: the smallest of 3, 10, 30, 60 min whose four steps pass the span; from 4 h only the last 3 h kept. */
	@Test
	public void chartScaleFollowsTheSpan() {
		Host host = new Host();
		host.pass(0);
		BT600.getDevice().initProbe("3C:A5:51:8E:22:02");
		Main main = host.launch(Main.class);
		main.timer.cancel();
		ChartView chart = main.findViewById(R.id.chartView);
		// Pairs of {span in seconds, expected X type}: the type switches once four steps no longer
		// pass the span, e.g. 4 × 180 = 720, so 719 keeps 180 and 720 moves to 600.
		int[][] spans = {{719, 180}, {720, 600}, {2399, 600}, {2400, 1800}, {7199, 1800}, {7200, 3600}, {14399, 3600}};
		for (int[] span : spans) {
			List<ChartInfo> points = Main.chartInfo.get(0);
			points.clear();
			points.add(new ChartInfo(1000, 100, ChartInfo.FULL));
			points.add(new ChartInfo(1001, 120, ChartInfo.FULL));
			points.add(new ChartInfo(1000 + span[0], 140, ChartInfo.FULL));
			// Clicking the chart icon reloads and rescales the chart from the list.
			main.findViewById(R.id.ivChart).performClick();
			assertEquals("span " + span[0], span[1], chart.getXType());
		}
		List<ChartInfo> points = Main.chartInfo.get(0);
		points.clear();
		// The span reaches 14400 s (4 h), so only the last 3 h are kept: the cutoff is 14400 -
		// 10800 = 3600, so 0 and 3600 drop and three points stay, starting at 3601.
		for (int t : new int[]{0, 3600, 3601, 10000, 14400}) {
			points.add(new ChartInfo(1000 + t, 100, ChartInfo.FULL));
		}
		main.findViewById(R.id.ivChart).performClick();
		List<ChartInfo> kept = Main.chartInfo.get(0);
		assertEquals(3, kept.size());
		assertEquals(1000 + 3601, kept.get(0).getTime());
		assertEquals(Constants.ChartXType.Four.value(), chart.getXType());
		host.end();
	}
}
