/*
 * Shows four timer slots in a list, one per PROBE_ALARM_DOWN constant, and keeps each row in step
 * with timer broadcasts. onCreate builds the shared lists field with getListData: it takes the
 * session's down and up maps, adds inactive placeholders for absent slots, and copies saved state
 * from DataTools.timeMaps. The receiver registered in onResume rewrites row times as HH:MM:SS, and
 * the context-menu delete cancels a slot's alarm, clears its shared state and broadcasts
 * SENT_DELETE_VALUE. Each change swaps in a new AlarmListAdapter over the same list, and tapping a
 * row or back opens Times and finishes this activity.
 */
package com.dorvatro.bt600.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gyf.cactus.util.BroadcastReceiverCompat;
import com.dorvatro.bt600.R;
import com.dorvatro.bt600.bluebooth.BackGroudService;
import com.dorvatro.bt600.pojo.AlarmInfo;
import com.dorvatro.bt600.tools.ComparatorName;
import com.dorvatro.bt600.tools.DataTools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlarmListActivaty extends BaseActivity {

	private ListView listView;
	private AlarmListAdapter adapter;
	/**
	 * One entry per displayed row; the adapter, the click and menu handlers and the receiver all
	 * read or change these same objects, so a row's list position is its adapter position and item
	 * id.
	 */
	private List<AlarmInfo> lists = new ArrayList<AlarmInfo>();
	private AppSession app;
	/**
	 * Action of the delete broadcast, computed once when the class loads by appending ".DELETE" to
	 * the session's package name.
	 */
	public static final String SENT_DELETE_VALUE = AppSession.getInstance().getPackageName()  + ".DELETE";
	private Button back;
	private String TAG = "AlarmListActivaty";
	/**
	 * Filled with the four slot names by getListData; it is appended to on each call and is only
	 * called once, from onCreate.
	 */
	private List<String> names = new ArrayList<String>();
	private SharedPreferences sharedata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_list);
		app = AppSession.getInstance();
		listView = (ListView) this.findViewById(R.id.list);
		back = (Button) this.findViewById(R.id.back);
		// Back goes to Times with no extras and finishes this screen, so Times is started fresh
		// instead of returning to an earlier instance.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(AlarmListActivaty.this, Times.class);
				startActivity(in);
				AlarmListActivaty.this.finish();
			}
		});

		getListData();
		adapter = new AlarmListAdapter(this, lists);
		listView.setAdapter(adapter);
		// Passes the tapped slot's full state to Times as extras ("no" name, "start" active flag,
		// "type" count-up flag, total as a string, stop flag, current time and formatted item
		// time), then finishes this activity.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent in = new Intent(AlarmListActivaty.this, Times.class);
				in.putExtra("no", lists.get(position).getProbeName());
				in.putExtra("start", lists.get(position).isItem_image_title());
				in.putExtra("type", lists.get(position).isItem_image_type());
				in.putExtra("totaltime", lists.get(position).getTatalTimeNum() + "");
				// timeShow holds hour, minute and second strings at indexes 0 to 2; a null array
				// falls back to "00:00:00", and a non-null one must have at least three elements.
				String[] timeTemp = lists.get(position).getTimeShow();
				String time = "00:00:00";
				if (timeTemp != null) {
					time = timeTemp[0] + ":" + timeTemp[1] + ":" + timeTemp[2];
				}
				in.putExtra("isStop", lists.get(position).isStop());
				in.putExtra("time", time);
				in.putExtra("curTime", lists.get(position).getCurTime());
				in.putExtra("itemTime", lists.get(position).getItem_times());
				startActivity(in);
				AlarmListActivaty.this.finish();
			}
		});

		// Each long-pressed row offers a single "delete" entry with item id 0, which
		// onContextItemSelected checks for.
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(0, 0, 0,
						AlarmListActivaty.this.getResources().getString(R.string.delete));
				// Menu加入一项
			}
		});
		// Adds this activity to the inherited list; onDestroy removes it again.
		list.add(this);
		Log.e(TAG, "onCreate: ======================");

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The id comes from AlarmListAdapter.getItemId, which is the row position, so the id is a
		// 0-based row index.
		int id = (int) info.id;
		if (item.getItemId() == 0) {
			// Row 0 is treated as slot 1, row 1 as slot 2 and so on; this only picks the pressed
			// slot when lists is in slot order, and the loop then finds that slot's entry by name.
			if (id == 0) {
				for (AlarmInfo ai : lists) {
					if (ai.getProbeName().equals(
							BackGroudService.PROBE_ALARM_DOWN_1)) {
						ai.setItem_image_title(false);
						// notifyDataSetChanged on a brand-new adapter has no effect by itself; the
						// view refreshes because setAdapter attaches the new adapter.
						adapter = new AlarmListAdapter(this, lists);
						adapter.notifyDataSetChanged();
						listView.setAdapter(adapter);
						// A count-up slot is cancelled with cancleAlarmUp and a count-down slot
						// with cancleAlarmDown, chosen by the entry's type flag before the reset.
						if (ai.isItem_image_type()) {
							alarmService
									.cancleAlarmUp(BackGroudService.PROBE_ALARM_DOWN_1);
						} else {
							alarmService
									.cancleAlarmDown(BackGroudService.PROBE_ALARM_DOWN_1);
						}
						// Zeroes the slot's shared counter and stores null in timeMaps, so a later
						// getListData finds no saved state for this slot and shows it as a new
						// entry.
						DataTools.uTimeTemp1 = 0;
						DataTools.timeMaps.put(
								BackGroudService.PROBE_ALARM_DOWN_1, null);
						// The extra's key and value are both the slot name, so a receiver can tell
						// which slot was deleted by testing which extra is present.
						Intent i = new Intent(SENT_DELETE_VALUE);
						i.putExtra(BackGroudService.PROBE_ALARM_DOWN_1,
								BackGroudService.PROBE_ALARM_DOWN_1);
						sendBroadcast(i);
						// Clears the session's stop flag for this slot; break ends the search
						// after the first entry with this name.
						setTimeStop(BackGroudService.PROBE_ALARM_DOWN_1, false);
						break;
					}
				}
			} else if (id == 1) {
				for (AlarmInfo ai : lists) {
					if (ai.getProbeName().equals(
							BackGroudService.PROBE_ALARM_DOWN_2)) {
						ai.setItem_image_title(false);
						adapter = new AlarmListAdapter(this, lists);
						adapter.notifyDataSetChanged();
						listView.setAdapter(adapter);
						if (ai.isItem_image_type()) {
							alarmService
									.cancleAlarmUp(BackGroudService.PROBE_ALARM_DOWN_2);
						} else {
							alarmService
									.cancleAlarmDown(BackGroudService.PROBE_ALARM_DOWN_2);
						}
						DataTools.uTimeTemp2 = 0;
						DataTools.timeMaps.put(
								BackGroudService.PROBE_ALARM_DOWN_2, null);
						Intent i = new Intent(SENT_DELETE_VALUE);
						i.putExtra(BackGroudService.PROBE_ALARM_DOWN_2,
								BackGroudService.PROBE_ALARM_DOWN_2);
						sendBroadcast(i);
						setTimeStop(BackGroudService.PROBE_ALARM_DOWN_2, false);
						break;
					}
				}
			} else if (id == 2) {
				for (AlarmInfo ai : lists) {
					if (ai.getProbeName().equals(
							BackGroudService.PROBE_ALARM_DOWN_3)) {
						ai.setItem_image_title(false);
						adapter = new AlarmListAdapter(this, lists);
						adapter.notifyDataSetChanged();
						listView.setAdapter(adapter);
						if (ai.isItem_image_type()) {
							alarmService
									.cancleAlarmUp(BackGroudService.PROBE_ALARM_DOWN_3);
						} else {
							alarmService
									.cancleAlarmDown(BackGroudService.PROBE_ALARM_DOWN_3);
						}
						DataTools.uTimeTemp3 = 0;
						DataTools.timeMaps.put(
								BackGroudService.PROBE_ALARM_DOWN_3, null);
						Intent i = new Intent(SENT_DELETE_VALUE);
						i.putExtra(BackGroudService.PROBE_ALARM_DOWN_3,
								BackGroudService.PROBE_ALARM_DOWN_3);
						sendBroadcast(i);
						setTimeStop(BackGroudService.PROBE_ALARM_DOWN_3, false);
						break;
					}
				}
			} else if (id == 3) {
				for (AlarmInfo ai : lists) {
					if (ai.getProbeName().equals(
							BackGroudService.PROBE_ALARM_DOWN_4)) {
						ai.setItem_image_title(false);
						adapter = new AlarmListAdapter(this, lists);
						adapter.notifyDataSetChanged();
						listView.setAdapter(adapter);
						if (ai.isItem_image_type()) {
							alarmService
									.cancleAlarmUp(BackGroudService.PROBE_ALARM_DOWN_4);
						} else {
							alarmService
									.cancleAlarmDown(BackGroudService.PROBE_ALARM_DOWN_4);
						}
						DataTools.uTimeTemp4 = 0;
						DataTools.timeMaps.put(
								BackGroudService.PROBE_ALARM_DOWN_4, null);
						Intent i = new Intent(SENT_DELETE_VALUE);
						i.putExtra(BackGroudService.PROBE_ALARM_DOWN_4,
								BackGroudService.PROBE_ALARM_DOWN_4);
						sendBroadcast(i);
						setTimeStop(BackGroudService.PROBE_ALARM_DOWN_4, false);
						break;
					}
				}
			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Builds lists in three steps: copy every entry of the down map, then of the up map, then
	 * either add four inactive placeholders (nothing stored anywhere) or add placeholders for
	 * slots no map holds, merge saved state from DataTools.timeMaps, format each row's time and
	 * sort.
	 */
	private void getListData() {

		names.add(BackGroudService.PROBE_ALARM_DOWN_1);
		names.add(BackGroudService.PROBE_ALARM_DOWN_2);
		names.add(BackGroudService.PROBE_ALARM_DOWN_3);
		names.add(BackGroudService.PROBE_ALARM_DOWN_4);

		// The down map's entries are added before the up map's, and probeNames records their keys
		// in the same order, for the placeholder step below.
		Map<String, AlarmInfo> mapDown = app.getAlarmDownMap();
		Map<String, AlarmInfo> mapUP = app.getAlarmUpMap();
		List<String> probeNames = new ArrayList<String>();
		for (Map.Entry<String, AlarmInfo> entry : mapDown.entrySet()) {
			lists.add(entry.getValue());
			probeNames.add(entry.getKey());
			System.out.print("down " + entry.getKey() + ":" + entry.getValue()
					+ "\t");
		}
		for (Map.Entry<String, AlarmInfo> entry : mapUP.entrySet()) {
			lists.add(entry.getValue());
			probeNames.add(entry.getKey());
			System.out.print("up " + entry.getKey() + ":" + entry.getValue()
					+ "\t");
		}

		// Only when both session maps and timeMaps are empty does every slot become a placeholder;
		// these four are added in slot order and are not sorted, and the adapter is set afterwards
		// by onCreate.
		if (lists.size() == 0 && DataTools.timeMaps.size() == 0) {

			AlarmInfo ai1 = new AlarmInfo();
			ai1.setProbeName(BackGroudService.PROBE_ALARM_DOWN_1);
			ai1.setItem_image_title(false);
			lists.add(ai1);

			AlarmInfo ai2 = new AlarmInfo();
			ai2.setProbeName(BackGroudService.PROBE_ALARM_DOWN_2);
			ai2.setItem_image_title(false);
			lists.add(ai2);

			AlarmInfo ai3 = new AlarmInfo();
			ai3.setProbeName(BackGroudService.PROBE_ALARM_DOWN_3);
			ai3.setItem_image_title(false);
			lists.add(ai3);

			AlarmInfo ai4 = new AlarmInfo();
			ai4.setProbeName(BackGroudService.PROBE_ALARM_DOWN_4);
			ai4.setItem_image_title(false);
			lists.add(ai4);

		} else {

			// Starts from all four slot names and strikes out each one that a map already
			// supplied, leaving the slots that still need a placeholder.
			List<String> mapNames = new ArrayList<String>();
			mapNames.add(BackGroudService.PROBE_ALARM_DOWN_1);
			mapNames.add(BackGroudService.PROBE_ALARM_DOWN_2);
			mapNames.add(BackGroudService.PROBE_ALARM_DOWN_3);
			mapNames.add(BackGroudService.PROBE_ALARM_DOWN_4);

			// Example: the down map holds slot 2 and the up map slot 4, so mapNames ends as slots
			// 1 and 3, and lists grows from 2 to 4 entries; keys that are not one of the four
			// names remove nothing.
			for (String probeName : probeNames) {
				for (String name : names) {
					if (probeName.equals(name)) {
						mapNames.remove(probeName);
					}
				}
			}
			// Placeholders are inactive and of count-down type, so getView shows them as new
			// entries with no progress bar.
			for (int i = 0; i < mapNames.size(); i++) {
				AlarmInfo ai = new AlarmInfo();
				ai.setProbeName(mapNames.get(i));
				ai.setItem_image_title(false);
				ai.setItem_image_type(false);
				lists.add(ai);
			}

			// Copies every saved field from the timeMaps entry with the same slot name; entries
			// with no saved value, or a saved value with a null name (as after a delete), keep
			// their current state.
			for (int j = 0; j < lists.size(); j++) {
				AlarmInfo ai = lists.get(j);
				if (ai != null) {
					AlarmInfo ai2 = DataTools.timeMaps.get(ai.getProbeName());
					if(ai2!=null&&ai2.getProbeName()!=null){
						ai.setCurTime(ai2.getCurTime());
						ai.setItem_image_title(ai2.isItem_image_title());
						ai.setItem_image_type(ai2.isItem_image_type());
						ai.setProgress(ai2.getProgress());
						ai.setTatalTimeNum(ai2.getTatalTimeNum());
						ai.setTimeNum(ai2.getTimeNum());
						ai.setTimeShow(ai2.getTimeShow());
						ai.setStop(ai2.isStop());
						// For a count-up slot the shown time is the elapsed span, current time
						// minus the start time, both in milliseconds.
						if (ai2.isItem_image_type()) {
							long startTime = ai.getTimeNum();
							long curTime = ai.getCurTime();
							long ctime = curTime - startTime;
							// The divisions are long integer divisions done before widening to
							// double, so hours, minutes and seconds are whole numbers; e.g.
							// 3,725,000 ms gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3600 - 120
							// = 5 seconds, shown as "01:02:05".
							double ci = ctime / (60 * 60 * 1000);
							double min = ctime / (60 * 1000);
							min = min - ci * 60;
							double second = ctime / 1000 - ci * 60 * 60 - min
									* 60;
							DecimalFormat df = new DecimalFormat("0");
							String second_value;
							// Seconds under 10 get a leading zero; otherwise the last two
							// characters are kept, which for a value from 10 to 59 is the whole
							// number.
							if (second < 10) {
								second_value = "0" + df.format(second);
							} else {
								second_value = df.format(second);
								second_value = second_value
										.substring(second_value.length() - 2,
												second_value.length());
							}
							// Hours and minutes are padded to two digits when one digit long; an
							// hour count of 100 or more stays three digits or more.
							String hour_value = df.format(ci);
							if (hour_value.length() <= 1)
								hour_value = "0" + hour_value;

							String min_value = df.format(min);
							if (min_value.length() <= 1)
								min_value = "0" + min_value;

							ai.setItem_times(hour_value + ":" + min_value + ":"
									+ second_value);
						} else {
							// For a count-down slot the stored progress in milliseconds is
							// formatted directly with the same hour, minute and second split.
							long progress = ai2.getProgress();
							double ci = progress / (60 * 60 * 1000);
							double min = progress / (60 * 1000);
							min = min - ci * 60;
							double second = progress / 1000 - ci * 60 * 60
									- min * 60;
							DecimalFormat df = new DecimalFormat("0");
							String second_value;
							if (second < 10) {
								second_value = "0" + df.format(second);
							} else {
								second_value = df.format(second);
								second_value = second_value
										.substring(second_value.length() - 2,
												second_value.length());
							}
							String hour_value = df.format(ci);
							if (hour_value.length() <= 1)
								hour_value = "0" + hour_value;

							String min_value = df.format(min);
							if (min_value.length() <= 1)
								min_value = "0" + min_value;

							ai.setItem_times(hour_value + ":" + min_value + ":"
									+ second_value);
						}
					}
				}
			}
			// Rows are ordered by ComparatorName; the delete menu's row-to-slot mapping depends on
			// this order.
			ComparatorName c = new ComparatorName();
			Collections.sort(lists, c);
			// Attaches an adapter over the sorted list; onCreate replaces it with a fresh adapter
			// over the same list right after this method returns.
			for (AlarmInfo ai : lists) {
				adapter = new AlarmListAdapter(this, lists);
				adapter.notifyDataSetChanged();
				listView.setAdapter(adapter);
			}
		}
	}

	/**
	 * The receiver listens for the three progress actions of BackGroudService: finished,
	 * count-down value and count-up value.
	 */
	private IntentFilter makeAlarmFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BackGroudService.SENT_PROGRESS_VALUE);
		intentFilter.addAction(BackGroudService.SENT_PROGRESS_FINISH);
		intentFilter.addAction(BackGroudService.SENT_PROGRESS_VALUE_U);
		return intentFilter;
	}

	/**
	 * Runs on the main thread and changes entries in lists directly, then attaches a new adapter
	 * so the visible rows redraw.
	 */
	private BroadcastReceiver alarmUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// The finish action may name several slots at once: each slot is tested in its own if,
			// and a slot is named by a non-null string extra under its own key.
			if (BackGroudService.SENT_PROGRESS_FINISH.equals(action)) {
				Log.e(TAG, "AlarmListActivaty alarm is finish");
				try {
					if (intent
							.getStringExtra(BackGroudService.PROBE_ALARM_DOWN_1) != null) {
						for (AlarmInfo ai : lists) {
							if (ai.getProbeName().equals(
									BackGroudService.PROBE_ALARM_DOWN_1)) {
								ai.setProbeName(BackGroudService.PROBE_ALARM_DOWN_1);
								ai.setItem_image_title(false);
								// A finished slot becomes inactive with progress 0, so getView
								// shows it as a new entry again.
								ai.setProgress(0);
								adapter = new AlarmListAdapter(
										AlarmListActivaty.this, lists);
								adapter.notifyDataSetChanged();
								listView.setAdapter(adapter);
								Log.e(TAG,
										"PROBE_ALARM_DOWN_1 alarm is finish "
												+ ai.toString());
								break;
							}
						}
					}
					if (intent
							.getStringExtra(BackGroudService.PROBE_ALARM_DOWN_2) != null) {
						for (AlarmInfo ai : lists) {
							if (ai.getProbeName().equals(
									BackGroudService.PROBE_ALARM_DOWN_2)) {
								ai.setItem_image_title(false);
								ai.setProgress(0);
								adapter = new AlarmListAdapter(
										AlarmListActivaty.this, lists);
								adapter.notifyDataSetChanged();
								listView.setAdapter(adapter);
								Log.e(TAG,
										"PROBE_ALARM_DOWN_2 alarm is finish "
												+ ai.toString());
								break;
							}
						}
					}
					if (intent
							.getStringExtra(BackGroudService.PROBE_ALARM_DOWN_3) != null) {
						for (AlarmInfo ai : lists) {
							if (ai.getProbeName().equals(
									BackGroudService.PROBE_ALARM_DOWN_3)) {
								ai.setItem_image_title(false);
								ai.setProgress(0);
								adapter = new AlarmListAdapter(
										AlarmListActivaty.this, lists);
								adapter.notifyDataSetChanged();
								listView.setAdapter(adapter);
								Log.e(TAG,
										"PROBE_ALARM_DOWN_3 alarm is finish "
												+ ai.toString());
								break;
							}
						}
					}
					if (intent
							.getStringExtra(BackGroudService.PROBE_ALARM_DOWN_4) != null) {
						for (AlarmInfo ai : lists) {
							if (ai.getProbeName().equals(
									BackGroudService.PROBE_ALARM_DOWN_4)) {
								ai.setItem_image_title(false);
								ai.setProgress(0);
								adapter = new AlarmListAdapter(
										AlarmListActivaty.this, lists);
								adapter.notifyDataSetChanged();
								listView.setAdapter(adapter);
								Log.e(TAG,
										"PROBE_ALARM_DOWN_4 alarm is finish "
												+ ai.toString());
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (BackGroudService.SENT_PROGRESS_VALUE.equals(action)) {
				try {
					if (0 != intent.getLongExtra(
							BackGroudService.PROBE_ALARM_DOWN_1, 0)) {

						for (AlarmInfo ai : lists) {

							if (ai.getProbeName().equals(
									BackGroudService.PROBE_ALARM_DOWN_1)) {

								// The extra is a time in milliseconds formatted as HH:MM:SS with
								// the same whole-unit split used in getListData.
								long time = intent.getLongExtra(
										BackGroudService.PROBE_ALARM_DOWN_1, 0);
								double ci = time / (60 * 60 * 1000);
								double min = time / (60 * 1000);
								min = min - ci * 60;
								double second = time / 1000 - ci * 60 * 60
										- min * 60;
								DecimalFormat df = new DecimalFormat("0");
								String second_value;
								if (second < 10) {
									second_value = "0" + df.format(second);
								} else {
									second_value = df.format(second);
									second_value = second_value
											.substring(
													second_value.length() - 2,
													second_value.length());
								}
								String hour_value = df.format(ci);
								if (hour_value.length() <= 1)
									hour_value = "0" + hour_value;

								String min_value = df.format(min);
								if (min_value.length() <= 1)
									min_value = "0" + min_value;

								ai.setItem_times(hour_value + ":" + min_value
										+ ":" + second_value);

								adapter = new AlarmListAdapter(
										AlarmListActivaty.this, lists);
								adapter.notifyDataSetChanged();
								listView.setAdapter(adapter);
								break;
							}
						}
					} else if (0 != intent.getLongExtra(
							BackGroudService.PROBE_ALARM_DOWN_2, 0)) {

						for (AlarmInfo ai : lists) {

							if (ai.getProbeName().equals(
									BackGroudService.PROBE_ALARM_DOWN_2)) {

								long time = intent.getLongExtra(
										BackGroudService.PROBE_ALARM_DOWN_2, 0);
								double ci = time / (60 * 60 * 1000);
								double min = time / (60 * 1000);
								min = min - ci * 60;
								double second = time / 1000 - ci * 60 * 60
										- min * 60;
								DecimalFormat df = new DecimalFormat("0");
								String second_value;
								if (second < 10) {
									second_value = "0" + df.format(second);
								} else {
									second_value = df.format(second);
									second_value = second_value
											.substring(
													second_value.length() - 2,
													second_value.length());
								}
								String hour_value = df.format(ci);
								if (hour_value.length() <= 1)
									hour_value = "0" + hour_value;

								String min_value = df.format(min);
								if (min_value.length() <= 1)
									min_value = "0" + min_value;

								ai.setItem_times(hour_value + ":" + min_value
										+ ":" + second_value);

								adapter = new AlarmListAdapter(
										AlarmListActivaty.this, lists);
								adapter.notifyDataSetChanged();
								listView.setAdapter(adapter);
								break;
							}
						}
					} else if (0 != intent.getLongExtra(
							BackGroudService.PROBE_ALARM_DOWN_3, 0)) {
						for (AlarmInfo ai : lists) {
							if (ai.getProbeName().equals(
									BackGroudService.PROBE_ALARM_DOWN_3)) {
								long time = intent.getLongExtra(
										BackGroudService.PROBE_ALARM_DOWN_3, 0);
								double ci = time / (60 * 60 * 1000);
								double min = time / (60 * 1000);
								min = min - ci * 60;
								double second = time / 1000 - ci * 60 * 60
										- min * 60;
								DecimalFormat df = new DecimalFormat("0");
								String second_value;
								if (second < 10) {
									second_value = "0" + df.format(second);
								} else {
									second_value = df.format(second);
									second_value = second_value
											.substring(
													second_value.length() - 2,
													second_value.length());
								}
								String hour_value = df.format(ci);
								if (hour_value.length() <= 1)
									hour_value = "0" + hour_value;

								String min_value = df.format(min);
								if (min_value.length() <= 1)
									min_value = "0" + min_value;

								ai.setItem_times(hour_value + ":" + min_value
										+ ":" + second_value);

								adapter = new AlarmListAdapter(
										AlarmListActivaty.this, lists);
								adapter.notifyDataSetChanged();
								listView.setAdapter(adapter);
								break;
							}
						}
					} else if (0 != intent.getLongExtra(
							BackGroudService.PROBE_ALARM_DOWN_4, 0)) {

						for (AlarmInfo ai : lists) {

							if (ai.getProbeName().equals(
									BackGroudService.PROBE_ALARM_DOWN_4)) {

								long time = intent.getLongExtra(
										BackGroudService.PROBE_ALARM_DOWN_4, 0);
								double ci = time / (60 * 60 * 1000);
								double min = time / (60 * 1000);
								min = min - ci * 60;
								double second = time / 1000 - ci * 60 * 60
										- min * 60;
								DecimalFormat df = new DecimalFormat("0");
								String second_value;
								if (second < 10) {
									second_value = "0" + df.format(second);
								} else {
									second_value = df.format(second);
									second_value = second_value
											.substring(
													second_value.length() - 2,
													second_value.length());
								}
								String hour_value = df.format(ci);
								if (hour_value.length() <= 1)
									hour_value = "0" + hour_value;

								String min_value = df.format(min);
								if (min_value.length() <= 1)
									min_value = "0" + min_value;

								ai.setItem_times(hour_value + ":" + min_value
										+ ":" + second_value);
								adapter = new AlarmListAdapter(
										AlarmListActivaty.this, lists);
								adapter.notifyDataSetChanged();
								listView.setAdapter(adapter);
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (BackGroudService.SENT_PROGRESS_VALUE_U.equals(action)) {

				// For count-up values the extra is a current time, not a span; the shown time is
				// that value minus the entry's stored start time.
				try {
					if (0 != intent.getLongExtra(
							BackGroudService.PROBE_ALARM_DOWN_1, 0)) {
						for (AlarmInfo ai : lists) {
							if (ai.getProbeName().equals(
									BackGroudService.PROBE_ALARM_DOWN_1)) {
								// Example: start 1,000,000 and current 8,200,000 give 7,200,000
								// ms, which is 2 hours, 0 minutes and 0 seconds, shown as
								// "02:00:00".
								long startTime = ai.getTimeNum();
								long curTime = intent
										.getLongExtra(
												BackGroudService.PROBE_ALARM_DOWN_1,
												0);
								long ctime = curTime - startTime;
								double ci = ctime / (60 * 60 * 1000);
								double min = ctime / (60 * 1000);
								min = min - ci * 60;
								double second = ctime / 1000 - ci * 60 * 60
										- min * 60;
								DecimalFormat df = new DecimalFormat("0");
								String second_value;
								if (second < 10) {
									second_value = "0" + df.format(second);
								} else {
									second_value = df.format(second);
									second_value = second_value
											.substring(
													second_value.length() - 2,
													second_value.length());
								}
								String hour_value = df.format(ci);
								if (hour_value.length() <= 1)
									hour_value = "0" + hour_value;

								String min_value = df.format(min);
								if (min_value.length() <= 1)
									min_value = "0" + min_value;

								ai.setItem_times(hour_value + ":" + min_value
										+ ":" + second_value);
								// Once the elapsed whole hours reach 24 (ctime of at least
								// 86,400,000 ms), the count-up alarm for this slot is cancelled,
								// the row is turned off, its time reset and the slot's shared
								// counter zeroed.
								if (ci >= 24) {
									alarmService
											.cancleAlarmUp(BackGroudService.PROBE_ALARM_DOWN_1);
									ai.setItem_image_title(false);
									ai.setItem_times("00:00:00");
									DataTools.uTimeTemp1 = 0;
								}

								adapter = new AlarmListAdapter(
										AlarmListActivaty.this, lists);
								adapter.notifyDataSetChanged();
								listView.setAdapter(adapter);
								break;
							}
						}
					} else if (0 != intent.getLongExtra(
							BackGroudService.PROBE_ALARM_DOWN_2, 0)) {

						for (AlarmInfo ai : lists) {
							if (ai.getProbeName().equals(
									BackGroudService.PROBE_ALARM_DOWN_2)) {
								long startTime = ai.getTimeNum();
								long curTime = intent
										.getLongExtra(
												BackGroudService.PROBE_ALARM_DOWN_2,
												0);
								long ctime = curTime - startTime;
								double ci = ctime / (60 * 60 * 1000);
								double min = ctime / (60 * 1000);
								min = min - ci * 60;
								double second = ctime / 1000 - ci * 60 * 60
										- min * 60;
								DecimalFormat df = new DecimalFormat("0");
								String second_value;
								if (second < 10) {
									second_value = "0" + df.format(second);
								} else {
									second_value = df.format(second);
									second_value = second_value
											.substring(
													second_value.length() - 2,
													second_value.length());
								}
								String hour_value = df.format(ci);
								if (hour_value.length() <= 1)
									hour_value = "0" + hour_value;

								String min_value = df.format(min);
								if (min_value.length() <= 1)
									min_value = "0" + min_value;

								ai.setItem_times(hour_value + ":" + min_value
										+ ":" + second_value);
								if (ci >= 24) {
									alarmService
											.cancleAlarmUp(BackGroudService.PROBE_ALARM_DOWN_2);
									ai.setItem_image_title(false);
									ai.setItem_times("00:00:00");
									DataTools.uTimeTemp2 = 0;
								}

								adapter = new AlarmListAdapter(
										AlarmListActivaty.this, lists);
								adapter.notifyDataSetChanged();
								listView.setAdapter(adapter);
								break;
							}
						}
					} else if (0 != intent.getLongExtra(
							BackGroudService.PROBE_ALARM_DOWN_3, 0)) {

						for (AlarmInfo ai : lists) {
							if (ai.getProbeName().equals(
									BackGroudService.PROBE_ALARM_DOWN_3)) {
								long startTime = ai.getTimeNum();
								long curTime = intent
										.getLongExtra(
												BackGroudService.PROBE_ALARM_DOWN_3,
												0);
								long ctime = curTime - startTime;
								double ci = ctime / (60 * 60 * 1000);
								double min = ctime / (60 * 1000);
								min = min - ci * 60;
								double second = ctime / 1000 - ci * 60 * 60
										- min * 60;
								DecimalFormat df = new DecimalFormat("0");
								String second_value;
								if (second < 10) {
									second_value = "0" + df.format(second);
								} else {
									second_value = df.format(second);
									second_value = second_value
											.substring(
													second_value.length() - 2,
													second_value.length());
								}
								String hour_value = df.format(ci);
								if (hour_value.length() <= 1)
									hour_value = "0" + hour_value;

								String min_value = df.format(min);
								if (min_value.length() <= 1)
									min_value = "0" + min_value;

								ai.setItem_times(hour_value + ":" + min_value
										+ ":" + second_value);
								if (ci >= 24) {
									alarmService
											.cancleAlarmUp(BackGroudService.PROBE_ALARM_DOWN_3);
									ai.setItem_image_title(false);
									ai.setItem_times("00:00:00");
									DataTools.uTimeTemp3 = 0;
								}

								adapter = new AlarmListAdapter(
										AlarmListActivaty.this, lists);
								adapter.notifyDataSetChanged();
								listView.setAdapter(adapter);
								break;
							}
						}
					} else if (0 != intent.getLongExtra(
							BackGroudService.PROBE_ALARM_DOWN_4, 0)) {

						for (AlarmInfo ai : lists) {
							if (ai.getProbeName().equals(
									BackGroudService.PROBE_ALARM_DOWN_4)) {
								long startTime = ai.getTimeNum();
								long curTime = intent
										.getLongExtra(
												BackGroudService.PROBE_ALARM_DOWN_4,
												0);
								long ctime = curTime - startTime;
								double ci = ctime / (60 * 60 * 1000);
								double min = ctime / (60 * 1000);
								min = min - ci * 60;
								double second = ctime / 1000 - ci * 60 * 60
										- min * 60;
								DecimalFormat df = new DecimalFormat("0");
								String second_value;
								if (second < 10) {
									second_value = "0" + df.format(second);
								} else {
									second_value = df.format(second);
									second_value = second_value
											.substring(
													second_value.length() - 2,
													second_value.length());
								}
								String hour_value = df.format(ci);
								if (hour_value.length() <= 1)
									hour_value = "0" + hour_value;

								String min_value = df.format(min);
								if (min_value.length() <= 1)
									min_value = "0" + min_value;

								ai.setItem_times(hour_value + ":" + min_value
										+ ":" + second_value);

								if (ci >= 24) {
									alarmService
											.cancleAlarmUp(BackGroudService.PROBE_ALARM_DOWN_4);
									ai.setItem_image_title(false);
									ai.setItem_times("00:00:00");
									DataTools.uTimeTemp4 = 0;
								}

								adapter = new AlarmListAdapter(
										AlarmListActivaty.this, lists);
								adapter.notifyDataSetChanged();
								listView.setAdapter(adapter);
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Only logged; the filter lists just the three progress actions.
				Log.e(TAG, "no action: " + action);
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		BroadcastReceiverCompat.registerReceiver(this, alarmUpdateReceiver, makeAlarmFilter());
	}

	/**
	 * Renders lists through ViewHolder rows; it keeps a reference to the list it was given, so
	 * changes to entries show on the next getView.
	 */
	private class AlarmListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		List<AlarmInfo> list;

		public AlarmListAdapter(Context context, List<AlarmInfo> list) {
			super();
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the position itself rather than the AlarmInfo; callers in this class read
		 * entries from lists directly.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		/**
		 * The position doubles as the item id, which onContextItemSelected reads back through
		 * AdapterContextMenuInfo.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row when one is passed, then styles it from the entry's slot name,
		 * active flag and count-up flag; a name matching none of the four slots leaves the row as
		 * it was.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			final AlarmInfo info = list.get(position);
			// New rows are inflated once and their child views cached in a ViewHolder tag, so
			// recycled rows skip the findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.alarmlistitem, null);
				holder = new ViewHolder();
				holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
				holder.time = (TextView) convertView.findViewById(R.id.times);
				holder.updown = (TextView) convertView.findViewById(R.id.updown);
				holder.title = (ImageView) convertView
						.findViewById(R.id.titleImage);
				holder.flag = (ImageView) convertView.findViewById(R.id.flag);
				holder.pb = (ProgressBar) convertView
						.findViewById(R.id.progressBar1);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The four slot branches differ only in the icon pair used: "nor" for an active slot
			// and "abnor" for an inactive one.
			if (info.getProbeName().equals(BackGroudService.PROBE_ALARM_DOWN_1)) {
				if (info.isItem_image_title()) {
					holder.title.setImageResource(R.drawable.btn_icon1_nor);
					holder.updown.setVisibility(View.VISIBLE);
					holder.flag.setVisibility(View.VISIBLE);
					holder.ll.setVisibility(View.VISIBLE);
					// Count-up rows show the blue arrow and hide the progress bar; count-down rows
					// show the yellow arrow and a visible bar.
					if (info.isItem_image_type()) {
						holder.updown.setText(R.string.countingup);
						holder.flag
								.setImageResource(R.drawable.icon_arrow_blue_up);
						holder.pb.setVisibility(View.GONE);
					} else {
						holder.updown.setText(R.string.countingdown);
						holder.flag
								.setImageResource(R.drawable.icon_arrow_yellow_up);
						// For slot 1 the bar's range and value are only set when the stored total
						// is non-zero.
						if (0 != info.getTatalTimeNum()
								&& 0 != info.getTatalTimeNum()) {
							// The total is cast to int, so totals must stay under
							// Integer.MAX_VALUE ms, about 24.8 days.
							holder.pb.setMax((int) info.getTatalTimeNum());
							// The bar's value is total minus stored progress; e.g. a total of
							// 60,000 and progress 15,000 give 45,000 out of 60,000, three quarters
							// full.
							holder.pb.setProgress(((int) info.getTatalTimeNum())
									- info.getProgress());
						}
						holder.pb.setVisibility(View.VISIBLE);
						Log.i(TAG, "setProgress" + info.getProgress()
								+ " getTatalTimeNum:" + info.getTatalTimeNum());
					}
					holder.time.setText(info.getItem_times());
				} else {
					holder.title.setImageResource(R.drawable.btn_icon1_abnor);
					holder.updown.setVisibility(View.GONE);
					holder.flag.setVisibility(View.GONE);
					holder.ll.setVisibility(View.GONE);
					holder.pb.setVisibility(View.GONE);
					holder.time.setText(R.string.newentry);
					holder.time.setTextSize(30);
				}
			} else if (info.getProbeName().equals(
					BackGroudService.PROBE_ALARM_DOWN_2)) {
				if (info.isItem_image_title()) {
					holder.title.setImageResource(R.drawable.btn_icon2_nor);
					holder.updown.setVisibility(View.VISIBLE);
					holder.flag.setVisibility(View.VISIBLE);
					holder.ll.setVisibility(View.VISIBLE);
					if (info.isItem_image_type()) {
						holder.pb.setVisibility(View.GONE);
						holder.updown.setText(R.string.countingup);
						holder.flag
								.setImageResource(R.drawable.icon_arrow_blue_up);
					} else {
						holder.updown.setText(R.string.countingdown);
						holder.flag
								.setImageResource(R.drawable.icon_arrow_yellow_up);
						holder.pb.setVisibility(View.VISIBLE);
						// Slots 2 to 4 set the range and value on every count-down draw, including
						// when the total is 0.
						holder.pb.setMax((int) info.getTatalTimeNum());
						holder.pb.setProgress(((int) info.getTatalTimeNum())
								- info.getProgress());
					}
					holder.time.setText(info.getItem_times());
				} else {
					holder.title.setImageResource(R.drawable.btn_icon2_abnor);
					holder.updown.setVisibility(View.GONE);
					holder.flag.setVisibility(View.GONE);
					holder.ll.setVisibility(View.GONE);
					holder.pb.setVisibility(View.GONE);
					holder.time.setText(R.string.newentry);
					holder.time.setTextSize(30);
				}
			} else if (info.getProbeName().equals(
					BackGroudService.PROBE_ALARM_DOWN_3)) {
				if (info.isItem_image_title()) {
					holder.title.setImageResource(R.drawable.btn_icon3_nor);
					holder.updown.setVisibility(View.VISIBLE);
					holder.flag.setVisibility(View.VISIBLE);
					holder.ll.setVisibility(View.VISIBLE);
					if (info.isItem_image_type()) {
						holder.pb.setVisibility(View.GONE);
						holder.updown.setText(R.string.countingup);
						holder.flag
								.setImageResource(R.drawable.icon_arrow_blue_up);
					} else {
						holder.updown.setText(R.string.countingdown);
						holder.flag
								.setImageResource(R.drawable.icon_arrow_yellow_up);
						holder.pb.setVisibility(View.VISIBLE);
						holder.pb.setMax((int) info.getTatalTimeNum());
						holder.pb.setProgress(((int) info.getTatalTimeNum())
								- info.getProgress());
					}
					holder.time.setText(info.getItem_times());
				} else {
					holder.title.setImageResource(R.drawable.btn_icon3_abnor);
					holder.updown.setVisibility(View.GONE);
					holder.flag.setVisibility(View.GONE);
					holder.ll.setVisibility(View.GONE);
					holder.pb.setVisibility(View.GONE);
					holder.time.setText(R.string.newentry);
					holder.time.setTextSize(30);
				}
			} else if (info.getProbeName().equals(
					BackGroudService.PROBE_ALARM_DOWN_4)) {
				if (info.isItem_image_title()) {
					holder.title.setImageResource(R.drawable.btn_icon4_nor);
					holder.updown.setVisibility(View.VISIBLE);
					holder.flag.setVisibility(View.VISIBLE);
					holder.ll.setVisibility(View.VISIBLE);
					if (info.isItem_image_type()) {
						holder.updown.setText(R.string.countingup);
						holder.flag
								.setImageResource(R.drawable.icon_arrow_blue_up);
						holder.pb.setVisibility(View.GONE);
					} else {
						holder.updown.setText(R.string.countingdown);
						holder.flag
								.setImageResource(R.drawable.icon_arrow_yellow_up);
						holder.pb.setVisibility(View.VISIBLE);
						holder.pb.setMax((int) info.getTatalTimeNum());

						holder.pb.setProgress(((int) info.getTatalTimeNum())
								- info.getProgress());
					}
					holder.time.setText(info.getItem_times());
				} else {
					holder.title.setImageResource(R.drawable.btn_icon4_abnor);
					holder.updown.setVisibility(View.GONE);
					holder.flag.setVisibility(View.GONE);
					holder.ll.setVisibility(View.GONE);
					holder.pb.setVisibility(View.GONE);
					holder.time.setText(R.string.newentry);
					holder.time.setTextSize(30);
				}
			}
			return convertView;
		}
	}

	/**
	 * Holds one row's child views so getView can fetch them from the row's tag.
	 */
	static class ViewHolder {
		ImageView title;
		LinearLayout ll;
		TextView updown;
		TextView time;
		ImageView flag;
		ProgressBar pb;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		list.remove(this);
		unregisterReceiver(alarmUpdateReceiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Maps a slot name to the session's matching stop setter; a name matching none of the four
	 * slots changes nothing.
	 */
	private void setTimeStop(String alarmName, boolean isStop) {
		if (alarmName.equals(BackGroudService.PROBE_ALARM_DOWN_1)) {
			app.setTime1Stop(isStop);
		} else if (alarmName.equals(BackGroudService.PROBE_ALARM_DOWN_2)) {
			app.setTime2Stop(isStop);
		} else if (alarmName.equals(BackGroudService.PROBE_ALARM_DOWN_3)) {
			app.setTime3Stop(isStop);
		} else if (alarmName.equals(BackGroudService.PROBE_ALARM_DOWN_4)) {
			app.setTime4Stop(isStop);
		}
	}
}
