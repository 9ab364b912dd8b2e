/*
 * Runs countdown and count-up timers for four probe slots, keyed by PROBE_ALARM_DOWN_1 to 4, with
 * the countdown on page 0 and the count-up on page 1 of one ViewPager. Button handlers ask the
 * bound alarmService to add or cancel alarms, mirror the chosen AlarmInfo into DataTools.timeMaps,
 * set a per-slot stop flag in AppSession, and save a seven-field dash-separated "timer" string in
 * the "setting" SharedPreferences. Broadcasts from BackGroudService carry millisecond values that
 * getDownData and getUpData turn into digits and a progress percentage. initTimer rebuilds the
 * screen from the saved string on create, onNewIntent rebuilds it from intent extras, and onStop
 * rewrites the string with the digits on screen so the next restore shows them.
 */
package com.dorvatro.bt600.activity;

import static com.dorvatro.bt600.bluebooth.BackGroudService.PROBE_ALARM_DOWN_1;
import static com.dorvatro.bt600.bluebooth.BackGroudService.PROBE_ALARM_DOWN_2;
import static com.dorvatro.bt600.bluebooth.BackGroudService.PROBE_ALARM_DOWN_3;
import static com.dorvatro.bt600.bluebooth.BackGroudService.PROBE_ALARM_DOWN_4;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gyf.cactus.util.BroadcastReceiverCompat;
import com.dorvatro.bt600.R;
import com.dorvatro.bt600.bluebooth.BackGroudService;
import com.dorvatro.bt600.pojo.AlarmInfo;
import com.dorvatro.bt600.tools.DataTools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Every handler works on the single slot named by curr_time_no. Members used here but not declared
 * in this class, such as alarmService, list and initMenu, come from its supertypes. alarmService
 * can be null until it is bound, so the start handlers return early in that case.
 */
public class Times extends RssiListenActivity {
	
	protected static final String TAG = Times.class.getSimpleName();
	private LinearLayout lltime;
	/**
	 * True while this screen treats the countdown of the current slot as running. downStart checks
	 * the service's own list first and forces this to false when the slot has no live countdown.
	 */
	private boolean isStart = false;
	/**
	 * Count-up counterpart of isStart. upStart rebuilds it from alarmService.getAlarmUpList() on
	 * every press instead of trusting the stored value.
	 */
	protected boolean isupStart;
	/**
	 * Hours, minutes and seconds that the countdown start reads to build its duration; all three
	 * zero makes start show a toast and do nothing. They are set by the dialog, by onNewIntent, by
	 * initTimer and by each getDownData update.
	 */
	private int dbhi,dbmi,dbsi;
	/**
	 * Copy of the set duration as picked in the dialog or passed in through onNewIntent.
	 */
	private int dshi,dsmi,dssi;
	/**
	 * Countdown page labels that show the remaining time, always as two-digit text.
	 */
	private TextView dbh,dbm,dbs;
	/**
	 * Countdown page labels that hold the full set duration; after a pause, start reads them back
	 * as the total so the bar stays relative to the first length.
	 */
	private TextView dsh,dsm,dss;
	/**
	 * Count-up page labels; they use the font loaded from assets/fonts/dismay.ttf.
	 */
	private TextView ubh, ubm, ubs;
	private ImageButton home;
	private ImageButton downStart, downReset;
	private ImageButton upStart, upReset ;
	private ImageView titleImage;
	/**
	 * Duration in milliseconds that was computed on the last countdown start; initTimer's
	 * no-saved-timer branch uses it as both the bar maximum and the progress.
	 */
	private long time;
	private ProgressBar pb;
	/**
	 * Elapsed count-up milliseconds, taken from the DataTools.uTimeTemp slot by getUpBeforTime and
	 * zeroed by every reset.
	 */
	private long uTime = 0;

	/**
	 * Replaced in onCreate and in each getDownData call by the map that AppSession returns;
	 * getDownData needs an entry for the slot or it returns without drawing.
	 */
	private Map<String, AlarmInfo> alarmDownMap = new HashMap<String, AlarmInfo>();
	// up
	private Map<String, AlarmInfo> alarmUpMap = new HashMap<String, AlarmInfo>();
	/**
	 * Slot the screen shows and that every button and broadcast filter acts on. It starts at slot
	 * 1 and changes only in onNewIntent and initTimer; onDestroy copies it to
	 * DataTools.exitTimePorbe.
	 */
	private String curr_time_no = PROBE_ALARM_DOWN_1;
	/**
	 * Store for the "timer" string, laid out as slot-start-up-total-setTime-stopped-shownTime;
	 * parsing splits it on "-" and reads fields 0 to 6.
	 */
	private SharedPreferences sharedata;
	private ViewPager mViewPager;
	/**
	 * Starts from DataTools.isStopTimer and is set true by a pause. On the next countdown start it
	 * makes the set-duration labels the total instead of the picked values.
	 */
	private boolean isStopTimer = DataTools.isStopTimer;

	private AppSession app;

	
	
	/**
	 * Removes the saved "timer" string from the same "setting" store that this screen uses; commit
	 * writes it synchronously, so a restore right after sees no timer.
	 */
	public static void removeTimer(Context ctx) {
		SharedPreferences shar = ctx.getSharedPreferences("setting", MODE_PRIVATE);
		SharedPreferences.Editor editor = shar.edit();
		editor.remove("timer");
		editor.commit();
	}
	
	/**
	 * Inflates both pages, wires the dialog and the four buttons, then installs the pager adapter.
	 * initTimer runs last because it writes into the views and flags set up above.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_times);
		app = AppSession.getInstance();
		// Gives each of the four slots an AlarmInfo in DataTools.timeMaps, so the start handler's
		// lookup and its total-time check find an object even before any timer has run.
		if(DataTools.timeMaps.get(PROBE_ALARM_DOWN_1)==null){
			DataTools.timeMaps.put(PROBE_ALARM_DOWN_1, new AlarmInfo());
		}
		if(DataTools.timeMaps.get(PROBE_ALARM_DOWN_2)==null){
			DataTools.timeMaps.put(PROBE_ALARM_DOWN_2, new AlarmInfo());
		}
		if(DataTools.timeMaps.get(PROBE_ALARM_DOWN_3)==null){
			DataTools.timeMaps.put(PROBE_ALARM_DOWN_3, new AlarmInfo());
		}
		if(DataTools.timeMaps.get(PROBE_ALARM_DOWN_4)==null){
			DataTools.timeMaps.put(PROBE_ALARM_DOWN_4, new AlarmInfo());
		}
		
		// Uses the map that AppSession returns in place of the empty map made at field
		// initialisation.
		alarmDownMap = app.getAlarmDownMap();
		
		titleImage=(ImageView) findViewById(R.id.titleImage);
		sharedata = getSharedPreferences("setting", MODE_PRIVATE);
		home = (ImageButton) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent list = new Intent(Times.this,AlarmListActivaty.class);
				startActivity(list);
			}
		});

		// Both pages are inflated without a parent; the pager adapter adds them to the ViewPager
		// and removes them again.
		LayoutInflater inflater = LayoutInflater.from(this);
		View downPage=inflater.inflate(R.layout.fragment_times, null);

		dbh = (TextView) downPage.findViewById(R.id.bh);
		dbm = (TextView) downPage.findViewById(R.id.bm);
		dbs = (TextView) downPage.findViewById(R.id.bs);
		dsh = (TextView) downPage.findViewById(R.id.sh);
		dsm = (TextView) downPage.findViewById(R.id.sm);
		dss = (TextView) downPage.findViewById(R.id.ss);
		pb = (ProgressBar) downPage.findViewById(R.id.progressBar1);
		// Green background behind the bar; onNewIntent sets it again whenever it restores a slot.
		pb.setBackgroundColor(Color.GREEN);
		lltime = (LinearLayout) downPage.findViewById(R.id.lltime);
		// The time area opens the picker dialog. Start, the pause branch of upStart and the resets
		// turn it on or off, so the duration can't be changed while a countdown runs.
		lltime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dlg = new Dialog(Times.this, R.style.MyDialog);
				dlg.setContentView(R.layout.settime_dialog);
				dlg.getWindow().setBackgroundDrawable(new BitmapDrawable());
				dlg.show();
				// Zeroes the six fields before the pickers show, so if the dialog is confirmed
				// without moving a picker, start reads zero and refuses.
				dbhi=dbmi=dbsi=dshi=dsmi=dssi=0;
				NumberPicker np = (NumberPicker) dlg.findViewById(R.id.htime);
				NumberPicker np1 = (NumberPicker) dlg.findViewById(R.id.mtime);
				NumberPicker np2 = (NumberPicker) dlg.findViewById(R.id.stime);
				// Turning off focus on the pickers and on their inner text fields, with input type
				// TYPE_NULL, leaves scrolling as the only way to change a value. The casts rely on
				// child 1 of each NumberPicker being an EditText.
				np.setFocusable(false);
				np.setFocusableInTouchMode(false);
				np1.setFocusable(false);
				np1.setFocusableInTouchMode(false);
				np2.setFocusable(false);
				np2.setFocusableInTouchMode(false);
				((EditText) np.getChildAt(1)).setInputType(InputType.TYPE_NULL);
				((EditText) np1.getChildAt(1)).setInputType(InputType.TYPE_NULL);
				((EditText) np2.getChildAt(1)).setInputType(InputType.TYPE_NULL);
				((EditText) np.getChildAt(1)).setFocusable(false);
				((EditText) np1.getChildAt(1)).setFocusable(false);
				((EditText) np2.getChildAt(1)).setFocusable(false);
				((EditText) np.getChildAt(1)).setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {

					}
				});
				// Hour range 0 to 23, so the largest duration, 23:59:59, is 86,399,000 ms, which
				// still fits in the int products used at start.
				np.setMaxValue(23);
				np.setMinValue(0);
				np.setValue(0);
				// The listeners fire only on a real change, so a picker that is never moved leaves
				// its field at the 0 set above.
				np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						if (oldVal != newVal) {
							dbhi = newVal;
							dshi = newVal;
						}
					}
				});
				
				np2.setEnabled(true);
				// Minutes and, below, seconds allow 0 to 59.
				np1.setMaxValue(59);
				np1.setMinValue(0);
				np1.setValue(0);
				np1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						if (oldVal != newVal) {
							dbmi = newVal;
							dsmi = newVal;
						}
					}
				});
				np1.setEnabled(true);
				
				np2.setMaxValue(59);
				np2.setMinValue(0);
				np2.setValue(0);
				np2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						if (oldVal != newVal) {
							dbsi = newVal;
							dssi = newVal;
						}
					}
				});
				np2.setEnabled(true);
				
				Button okbutton = (Button) dlg.findViewById(R.id.okbutton);
				Button cancelbutton = (Button) dlg.findViewById(R.id.cancelbutton);
				// OK writes the picked values into both the remaining and the set rows, padding
				// single digits: 5 becomes "05", 12 stays "12". The set row is filled from the db
				// values, which match the ds values the listeners also set.
				okbutton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dbhi < 10) {
							dbh.setText("0"+dbhi );
						} else {
							dbh.setText("" + dbhi);
						}
						if (dbmi < 10) {
							dbm.setText("0"+dbmi );
						} else {
							dbm.setText(""+dbmi );
						}
						if (dbsi < 10) {
							dbs.setText("0"+dbsi );
						} else {
							dbs.setText(""+dbsi );
						}
						if (dbhi < 10) {
							dsh.setText("0"+dbhi );
						} else {
							dsh.setText(""+dbhi );
						}
						if (dbmi < 10) {
							dsm.setText("0"+dbmi );
						} else {
							dsm.setText(""+dbmi );
						}
						if (dbsi < 10) {
							dss.setText("0"+dbsi );
						} else {
							dss.setText(""+dbsi );
						}
						dlg.cancel();
					}
				});
				// Cancel zeroes every field, but the labels keep their old text; start reads the
				// int fields, so it then refuses until a time is picked again.
				cancelbutton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dbhi = dbmi = dbsi = dshi = dsmi = dssi = 0;
						dlg.cancel();
					}
				});
			}
		});
		downStart = ((ImageButton) downPage.findViewById(R.id.start));
		downReset = ((ImageButton) downPage.findViewById(R.id.restart));
		// Acts as pause while a countdown runs and as start otherwise. The press decides which by
		// checking the service's list, not the button image.
		downStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmInfo alarmInfo = new AlarmInfo();
				// The service's list decides whether a countdown really runs. An alarm that
				// finished or was cancelled turns this press into a start even if isStart was
				// still true. Before the service is bound this is a start, which returns below.
				if(alarmService == null || alarmService.getAlarmDownList().get(curr_time_no)==null){
					isStart = false;
				}
				// Pause path: marks the service's AlarmInfo as stopped, stores it in timeMaps so
				// its total is kept for resuming, cancels the alarm, and sets the slot's stop flag
				// that the resets and restore logic check.
				if (isStart) {
					downReset.setEnabled(true);
					upReset.setEnabled(false);
					AlarmInfo info = alarmService.getAlarmDownList().get(curr_time_no);
					if(info!=null){
						info.setStop(true);
					}
					DataTools.timeMaps.put(curr_time_no,info);
					alarmService.cancleAlarmDown(curr_time_no);
					setTimeStop(curr_time_no, true);
					downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
					isStart = false;
					downReset.setBackgroundResource(R.drawable.bg_icon_restet_nor);
					isStopTimer = true;

					// Rewrites the saved string: keeps fields 1 to 4, puts in the current slot,
					// sets field 5 to the new stop state, and sets field 6 to the digits on the
					// page named by the saved up flag. Example:
					// "S-true-false-600000-0:10:0-false-00:00:00" paused at 4 minutes becomes
					// "S-true-false-600000-0:10:0-true-00:04:00".
					String timer = sharedata.getString("timer", null);
					if (timer != null) {
						String[] timers = timer.split("-");
						boolean tempStart = Boolean.valueOf(timers[1]);
						boolean tempUp = Boolean.valueOf(timers[2]);
						String tatalTime = timers[3];
						String itimes = timers[4];
						SharedPreferences.Editor editor = sharedata.edit();
						if (tempUp) {
							editor.putString("timer", curr_time_no + "-" + tempStart + "-" + tempUp + "-" + tatalTime
									+ "-" + itimes + "-" + isStopTimer + "-" + ubh.getText() + ":" + ubm.getText()
									+ ":" + ubs.getText());
						}else {
							editor.putString("timer", curr_time_no + "-" + tempStart + "-" + tempUp + "-" + tatalTime
									+ "-" + itimes + "-" + isStopTimer + "-" + dbh.getText() + ":" + dbm.getText() + ":"
									+ dbs.getText());
						}
						editor.commit();
					}

				} else {
					// Start path. It returns with nothing changed if the service isn't bound yet
					// or if no time is set.
					if (alarmService == null) {
						return;
					}
					if (dbhi == 0 && dbmi == 0 && dbsi == 0) {
						Toast.makeText(Times.this, R.string.pleasSetupTime, Toast.LENGTH_LONG).show();
						return;
					}
					// Clears the stop flag and cancels any old countdown on the slot before adding
					// the new one.
					setTimeStop(curr_time_no, false);
					alarmService.cancleAlarmDown(curr_time_no);
					changeTitleImage(curr_time_no,true);
					pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbar));
					upReset.setBackgroundResource(R.drawable.bg_icon_restet_nor);
					downReset.setBackgroundResource(R.drawable.bg_icon_restet_down);
					lltime.setEnabled(false);
					downStart.setBackgroundResource(R.drawable.bg_icon_stop_nor);
					isStart = true;
					alarmInfo.setProbeName(curr_time_no);
					// Remaining time in ms from the current digits, using int arithmetic. Example:
					// 01:02:03 gives 3,600,000 + 120,000 + 3,000 = 3,723,000.
					time = (dbhi * 3600 * 1000 + dbmi * 60 * 1000 + dbsi * 1000);
					String[] setTimeParts = new String[3];
					AlarmInfo info = DataTools.timeMaps.get(curr_time_no);
					// Picks the total that progress is measured against. After a pause the
					// set-duration labels give the first length. Otherwise a larger total stored
					// in timeMaps also means resuming, and a fresh start uses the digits. Example:
					// set 00:10:00 and paused at 00:04:00 gives time 240,000 and total 600,000, so
					// the bar shows (600000 - 240000) / 600000 * 100 = 60.
					if (isStopTimer) {
						setTimeParts[0]=dsh.getText().toString();
						setTimeParts[1]=dsm.getText().toString();
						setTimeParts[2]=dss.getText().toString();
						// The labels always hold numeric text written by this class, so parseInt
						// gets digits; the total is padded text such as "00".
						alarmInfo.setTatalTimeNum(Integer.parseInt(dsh.getText().toString()) * 3600 * 1000 + Integer.parseInt(dsm.getText().toString()) * 60 * 1000 + Integer.parseInt(dss.getText().toString()) * 1000);
					} else {
						if (info!=null && info.getTatalTimeNum() > (dbhi * 3600 * 1000 + dbmi * 60 * 1000 + dbsi * 1000)) {
							setTimeParts[0]=dsh.getText().toString();
							setTimeParts[1]=dsm.getText().toString();
							setTimeParts[2]=dss.getText().toString();
							alarmInfo.setTatalTimeNum(Integer.parseInt(dsh.getText().toString()) * 3600 * 1000 + Integer.parseInt(dsm.getText().toString()) * 60 * 1000 + Integer.parseInt(dss.getText().toString()) * 1000);
						}else {
							setTimeParts[0]=dbhi+"";
							setTimeParts[1]=dbmi+"";
							setTimeParts[2]=dbsi+"";
							alarmInfo.setTatalTimeNum(dbhi * 3600 * 1000 + dbmi * 60 * 1000 + dbsi * 1000);
						}
					}
					alarmInfo.setTimeShow(setTimeParts);
					alarmInfo.setTimeNum(time);
					// The countdown entry gets image type false; the count-up entry in upStart
					// gets true.
					alarmInfo.setItem_image_title(true);
					alarmInfo.setItem_image_type(false);
					alarmService.addAlarmDown(alarmInfo);
					DataTools.timeMaps.put(curr_time_no, alarmInfo);
					// A slot runs one mode at a time, so starting a countdown cancels the count-up
					// on that slot, drops it from the local up map, and blanks the count-up page.
					alarmService.cancleAlarmUp(curr_time_no);
					alarmUpMap.remove(curr_time_no);
					ubs.setText("00");
					ubh.setText("00");
					ubm.setText("00");
					uTime = 0L;
					isupStart = false;
					upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
					SharedPreferences.Editor editor = sharedata.edit();
					// Saved as slot, started, not up, total, set time, not stopped, and a zero
					// count-up time. A fresh start stores unpadded parts such as "0:10:0";
					// initTimer pads them when it reads them back.
					editor.putString("timer",
							curr_time_no + "-" + true + "-" + false + "-" + alarmInfo.getTatalTimeNum() + "-" + setTimeParts[0]
							 + ":" + setTimeParts[1]+ ":" + setTimeParts[2] + "-" + false + "-" + "00:00:00");
					editor.commit();
					isStopTimer = false;
					// Count-up reset stays disabled while this countdown runs; countdown reset and
					// count-up start enable it again.
					upReset.setEnabled(false);
				}
			}

		});
		// Clears the countdown for the slot. While it runs and is not paused, the press is
		// ignored.
		downReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getTimeStop is true once the slot is paused or reset, so only a stopped
				// countdown can be cleared.
				if (isStart) {
					if (!getTimeStop(curr_time_no)) {
						return;
					}
				}
				upReset.setEnabled(true);
				alarmService.cancleAlarmDown(curr_time_no);
				DataTools.timeMaps.put(curr_time_no, new AlarmInfo());
				isStopTimer = false;
				setTimeStop(curr_time_no, true);
				// Dims the slot icon only when no count-up is active and the saved string, if any,
				// is a countdown.
				if (!isupStart && isDown()) {
					changeTitleImage(curr_time_no,false);
				}
				downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
				isStart = false;
				dbh.setText("00");
				dbm.setText("00");
				dbs.setText("00");
				
				dsh.setText("00");
				dsm.setText("00");
				dss.setText("00");
				
				dbhi=0;dbmi=0;dbsi=0;
				pb.setProgress(0);
				pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbar));
				lltime.setEnabled(true);
				SharedPreferences.Editor editor = sharedata.edit();
				// Removes the saved string whatever slot it names; count-up reset removes it only
				// when field 0 matches.
				editor.remove("timer");
				editor.commit();
			}
		});

		//up
		View upPage=inflater.inflate(R.layout.fragment_times1, null);
		// The font is applied only to the count-up digits.
		Typeface mTypeFace = Typeface.createFromAsset(getAssets(),"fonts/dismay.ttf");
		ubh = (TextView) upPage.findViewById(R.id.bh);
		ubm = (TextView) upPage.findViewById(R.id.bm);
		ubs = (TextView) upPage.findViewById(R.id.bs);
		
		ubh.setTypeface(mTypeFace);
		ubm.setTypeface(mTypeFace);
		ubs.setTypeface(mTypeFace);
		
		upStart = ((ImageButton) upPage.findViewById(R.id.start));
		// Acts as pause or start for the count-up. It returns if the service isn't bound, then
		// reads the live state from the service's up list.
		upStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (alarmService == null) {
					return;
				}
				if(alarmService.getAlarmUpList().get(curr_time_no)==null){
					isupStart = false;
				}else {
					isupStart = true;
				}
				// Countdown reset is disabled while the count-up is being used; count-up reset
				// enables it again.
				downReset.setEnabled(false);
				// Pause path: cancels both modes on the slot and reloads uTime from the elapsed
				// time that getUpData last saved, so a later start can go on from there.
				if(isupStart){
					AlarmInfo info = alarmService.getAlarmUpList().get(curr_time_no);
					upStart.setEnabled(true);
					upReset.setEnabled(true);
					if(info!=null){
						info.setStop(true);
					}
					setTimeStop(curr_time_no, true);
					alarmService.cancleAlarmDown(curr_time_no);
					upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
					isupStart = false;
					alarmService.cancleAlarmUp(curr_time_no);
					uTime = getUpBeforTime(curr_time_no);
					Log.i(TAG, curr_time_no+" suTime:" + uTime);
					Log.i(TAG, curr_time_no+" DataTools.uTimeTemp1:" + DataTools.uTimeTemp1);
					Log.i(TAG, curr_time_no+" DataTools.uTimeTemp2:" + DataTools.uTimeTemp2);
					Log.i(TAG, curr_time_no+" DataTools.uTimeTemp3:" + DataTools.uTimeTemp3);
					Log.i(TAG, curr_time_no+" DataTools.uTimeTemp4:" + DataTools.uTimeTemp4);
					upReset.setBackgroundResource(R.drawable.bg_icon_restet_nor);
					lltime.setEnabled(true);
					isStopTimer = true;
					
					// Same rewrite of the saved string as in the countdown pause: slot, stop flag
					// and the digits of the saved mode replace the old values.
					String timer = sharedata.getString("timer", null);
					if (timer != null) {
						String[] timers = timer.split("-");
						boolean tempStart = Boolean.valueOf(timers[1]);
						boolean tempUp = Boolean.valueOf(timers[2]);
						String tatalTime = timers[3];
						String itimes = timers[4];
						SharedPreferences.Editor editor = sharedata.edit();
						if (tempUp) {
							editor.putString("timer", curr_time_no + "-" + tempStart + "-" + tempUp + "-" + tatalTime
									+ "-" + itimes + "-" + isStopTimer + "-" + ubh.getText() + ":" + ubm.getText()
									+ ":" + ubs.getText());
						}else {
							editor.putString("timer", curr_time_no + "-" + tempStart + "-" + tempUp + "-" + tatalTime
									+ "-" + itimes + "-" + isStopTimer + "-" + dbh.getText() + ":" + dbm.getText() + ":"
									+ dbs.getText());
						}
						editor.commit();
					}
					
				}else {
					// Start path. The stop flag is cleared before the alarm is added so that
					// broadcasts update the page at once.
					upReset.setBackgroundResource(R.drawable.bg_icon_restet_down);
					downReset.setBackgroundResource(R.drawable.bg_icon_restet_nor);
					changeTitleImage(curr_time_no,true);
					setTimeStop(curr_time_no, false);
					if(alarmService!=null){
						alarmService.cancleAlarmUp(curr_time_no);
						upStart.setBackgroundResource(R.drawable.bg_icon_stop_nor);
						isupStart = true;
						AlarmInfo uinfo = new AlarmInfo();
						uinfo.setProbeName(curr_time_no);
						// The base is set to now minus the elapsed time already counted, and
						// getUpData subtracts this base from each value it receives. Example:
						// 90,000 ms counted before gives base now - 90,000, so the display
						// continues from 00:01:30.
						long curr = System.currentTimeMillis();
						uTime = getUpBeforTime(curr_time_no);
						uinfo.setTimeNum(curr-uTime);
						// The total field carries the elapsed time at the moment of starting and
						// goes into field 3 of the saved string.
						uinfo.setTatalTimeNum(uTime);
						Log.i(TAG, curr_time_no+" uTime:" + uTime);
						Log.i(TAG, curr_time_no+" sDataTools.uTimeTemp1:" + DataTools.uTimeTemp1);
						Log.i(TAG, curr_time_no+" sDataTools.uTimeTemp2:" + DataTools.uTimeTemp2);
						Log.i(TAG, curr_time_no+" sDataTools.uTimeTemp3:" + DataTools.uTimeTemp3);
						Log.i(TAG, curr_time_no+" sDataTools.uTimeTemp4:" + DataTools.uTimeTemp4);
						uinfo.setItem_image_title(true);
						uinfo.setItem_image_type(true);
						alarmService.addAlarmUp(uinfo);
						isStopTimer = false;
						// Starting the count-up clears the countdown on the slot: its alarm, its
						// map entry, both label rows, the picked values and the bar.
						alarmService.cancleAlarmDown(curr_time_no);
						alarmDownMap.remove(curr_time_no);
						dbs.setText("00");
						dbh.setText("00");
						dbm.setText("00");
						dss.setText("00");
						dsh.setText("00");
						dsm.setText("00");
						dbhi=0;dbmi=0;dbsi=0;
						pb.setProgress(0);
						isStart = false;
						downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
						// timeMaps now holds the service's entry for the slot.
						DataTools.timeMaps.put(curr_time_no ,alarmService.getAlarmUpList().get(curr_time_no));
						SharedPreferences.Editor editor = sharedata.edit();
						// Saved as slot, started, up, elapsed at start, zero set time, not
						// stopped, zero shown time.
						editor.putString("timer", curr_time_no + "-" + true + "-" + true + "-" + uinfo.getTatalTimeNum()
								+ "-" + "00:00:00" + "-" + false + "-" + "00:00:00");
						editor.commit();
					}
				}
			}
		});

		upReset = ((ImageButton) upPage.findViewById(R.id.restart));

		// Clears the count-up for the slot. While it runs and is not paused, the press is ignored.
		upReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isupStart){
					if(!getTimeStop(curr_time_no)){
						return;
					}
				}
				alarmService.cancleAlarmUp(curr_time_no);
				upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
				// isDown is false only when a saved string exists with its up flag true, so the
				// icon dims only when that holds and no countdown runs.
				if(!isStart && !isDown()){
					changeTitleImage(curr_time_no,false);
				}
				setTimeStop(curr_time_no, false);
				isupStart = false;
				ubh.setText("00");
				ubm.setText("00");
				ubs.setText("00");
				uTime = 0L ;
				// Zeroes the saved elapsed time so the next start counts from zero, and clearUpMap
				// then puts an empty AlarmInfo in timeMaps.
				clearTime(curr_time_no);
				lltime.setEnabled(true);
				pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbar));
				isStopTimer = false;
				clearUpMap(curr_time_no);
				String timer = sharedata.getString("timer", null);
				// Field 0 holds the slot key, so a saved timer that belongs to another slot is
				// kept.
				if (timer != null && timer.split("-")[0].equals(curr_time_no)) {
					SharedPreferences.Editor editor = sharedata.edit();
					editor.remove("timer");
					editor.commit();
				}
				downReset.setEnabled(true);
			}
		});

		// Page order matters: onNewIntent and initTimer use setCurrentItem(0) for the countdown
		// and 1 for the count-up.
		ArrayList<View> views = new ArrayList<>();
		views.add(downPage);
		views.add(upPage);

		ArrayList<String> titles = new ArrayList<>();
		titles.add("①");
		titles.add("②");

		mViewPager = (ViewPager) findViewById(R.id.pager);
		// The two views are built once and kept in the list, so instantiateItem returns the same
		// view object, and isViewFromObject can compare by identity.
		PagerAdapter pagerAdapter = new PagerAdapter() {
			@Override
			public CharSequence getPageTitle(int position) {
				return titles.get(position);
			}

			@Override
			public int getCount() {
				return views.size();
			}
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));

				return views.get(position);

			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			// Only detaches the view from the pager; it stays in the list and is added again when
			// the page comes back.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));

			}
		};

		mViewPager.setAdapter(pagerAdapter);

		// initTimer comes after the adapter so that its setCurrentItem calls find both pages.
		initMenu(BottomMune.times);
		list.add(this);
		initTimer();

	}
	

	/**
	 * The receiver is registered here so service broadcasts reach the digits while the screen is
	 * in the foreground; onDestroy unregisters it.
	 */
	@Override
	protected void onResume() {
		Log.i(TAG, "onResume()");
		super.onResume();
		BroadcastReceiverCompat.registerReceiver(this, alarmUpdateReceiver, makeAlarmFilter());
	}
	
	
	/**
	 * Restores a slot from extras: "no" is the slot, "start" and "type" are the running and up
	 * flags, "totaltime" and "time" are the total and set time, and "itemTime" is the shown time
	 * as H:M:S. An intent without extras or without "no" changes nothing.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(TAG, "onNewIntent()");
		if(intent.getExtras()==null) return;
		if(intent.getExtras().getString("no")==null)return;
		downStart.setEnabled(true);
		upReset.setEnabled(true);
		String index = intent.getExtras().getString("no");
		boolean start = intent.getExtras().getBoolean("start");
		boolean up = intent.getExtras().getBoolean("type");
		String stotaltime = intent.getExtras().getString("totaltime");
		String stime = intent.getExtras().getString("time");
		intent.getExtras().getLong("curTime");
		intent.getExtras().getLong("timeNum");
		curr_time_no = index;
		// The slot's AppSession stop flag decides below whether the buttons show the paused or the
		// running image.
		boolean isTimerStop = getTimeStop(index);
		pb.setBackgroundColor(Color.GREEN);
		String currtime = intent.getExtras().getString("itemTime");
		SharedPreferences.Editor editor = sharedata.edit();
		// Writes the saved string before the views are updated, with the stop flag in field 5 and
		// itemTime in field 6, so onStop and initTimer read this slot.
		editor.putString("timer", index + "-" + start + "-" + up + "-" + stotaltime + "-" + stime + "-"+ isTimerStop + "-" + currtime);
		editor.commit();
		// For a countdown the shown time fills the remaining labels and the int fields, padding
		// one-digit parts. Example: "1:2:3" shows as 01 02 03, and dbhi, dbmi, dbsi become 1, 2,
		// 3.
		if (currtime!=null) {
			if (!up) {
				String[] tds = currtime.split(":");
				if (tds[0].length()<2) {
					dbh.setText("0"+tds[0]);
					dbhi = Integer.parseInt(tds[0]);
				}else {
					dbh.setText(tds[0]);
					dbhi = Integer.parseInt(tds[0]);
				}if (tds[1].length()<2) {
					dbm.setText("0"+tds[1]);
					dbmi = Integer.parseInt(tds[1]);
				}else {
					dbm.setText(tds[1]);
					dbmi = Integer.parseInt(tds[1]);
				}
				if (tds[2].length()<2) {
					dbs.setText("0"+tds[2]);
					dbsi = Integer.parseInt(tds[2]);
				}else {
					dbs.setText(tds[2]);
					dbsi = Integer.parseInt(tds[2]);
				}
			}
		}
		// For a count-up the same parts go to the count-up labels only; no int fields are set.
		if (currtime!=null) {
			if (up) {
				String[] tds = currtime.split(":");
				if (tds[0].length()<2) {
					ubh.setText("0"+tds[0]);
				}else {
					ubh.setText(tds[0]);
				}
				if (tds[1].length()<2) {
					ubm.setText("0"+tds[1]);
				}else {
					ubm.setText(tds[1]);
				}
				if (tds[2].length()<2) {
					ubs.setText("0"+tds[2]);
				}else {
					ubs.setText(tds[2]);
				}
			}
		}
		
		
		// The set time fills the set-duration row and the ds fields, which a resumed start reads
		// as the total.
		if (stime!=null) {
			if (!up) {
				String[] tds = stime.split(":");
				if (tds[0].length()<2) {
					dsh.setText("0"+tds[0]);
					dshi = Integer.parseInt(tds[0]);
				}else {
					dsh.setText(tds[0]);
					dshi = Integer.parseInt(tds[0]);
				}if (tds[1].length()<2) {
					dsm.setText("0"+tds[1]);
					dsmi = Integer.parseInt(tds[1]);
				}else {
					dsm.setText(tds[1]);
					dsmi = Integer.parseInt(tds[1]);
				}
				if (tds[2].length()<2) {
					dss.setText("0"+tds[2]);
					dssi = Integer.parseInt(tds[2]);
				}else {
					dss.setText(tds[2]);
					dssi = Integer.parseInt(tds[2]);
				}
			}
		}
		// Each slot block has the same form: it picks the page from the up flag, then either
		// clears both pages when not started or shows the running mode and blanks the other. Slots
		// 3 and 4 set the title icon directly instead of calling changeTitleImage.
		if (index.equals(PROBE_ALARM_DOWN_1)) {
			curr_time_no = PROBE_ALARM_DOWN_1;
			if (up) {
				mViewPager.setCurrentItem(1);
				if (!start) {//up false
					changeTitleImage(curr_time_no, false);
					upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
					isStart = false;
					isupStart = false;
					ubh.setText("00");
					ubm.setText("00");
					ubs.setText("00");
					uTime = 0L;
					//	down false
					downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
					dbh.setText("00");
					dbm.setText("00");
					dbs.setText("00");
					dsh.setText("00");
					dsm.setText("00");
					dss.setText("00");
					dbhi=0;dbmi=0;dbsi=0;
					pb.setProgress(0);
					lltime.setEnabled(true);
				}else {//up true 
					changeTitleImage(curr_time_no, true);
					//	down
					isStart = false;
					isupStart = true;
					//set down 
					downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
					//	up
					if (isTimerStop) {
						upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
						upReset.setBackgroundResource(R.drawable.bg_icon_restet_nor);
					}else {
						upStart.setBackgroundResource(R.drawable.bg_icon_stop_nor);
						upReset.setBackgroundResource(R.drawable.bg_icon_restet_down);
					}
					dbh.setText("00");
					dbm.setText("00");
					dbs.setText("00");
					dsh.setText("00");
					dsm.setText("00");
					dss.setText("00");
					dbhi=0;dbmi=0;dbsi=0;
					pb.setProgress(0);
					lltime.setEnabled(true);
				}
				
			}else {
				mViewPager.setCurrentItem(0);
				if (!start) {// down false
					changeTitleImage(curr_time_no, false);
					upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
					//	up false
					isupStart = false;
					ubh.setText("00");
					ubm.setText("00");
					ubs.setText("00");
					uTime = 0L ;
					isStart = false;
					//down false
					downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
					isStart = false;
					dbh.setText("00");
					dbm.setText("00");
					dbs.setText("00");
					dsh.setText("00");
					dsm.setText("00");
					dss.setText("00");
					dbhi=0;dbmi=0;dbsi=0;
					pb.setProgress(0);
					if(stotaltime==null)
					pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbar));
					lltime.setEnabled(true);
				}else {// down true up false
					changeTitleImage(curr_time_no, true);
					upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
					//	up
					isupStart = false;
					isStart = true;
					ubh.setText("00");
					ubm.setText("00");
					ubs.setText("00");
					uTime = 0L;
					pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbar));
					lltime.setEnabled(false);
					// Same choice for the countdown buttons, using the slot's stop flag.
					if (isTimerStop) {
						downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
						downReset.setBackgroundResource(R.drawable.bg_icon_restet_nor);
					} else {
						downStart.setBackgroundResource(R.drawable.bg_icon_stop_nor);
						downReset.setBackgroundResource(R.drawable.bg_icon_restet_down);
					}
				}
			}
			
		}
	if (index.equals(PROBE_ALARM_DOWN_2)) {
		curr_time_no = PROBE_ALARM_DOWN_2;
		if (up) {
			mViewPager.setCurrentItem(1);
			if (!start) {//up false
				changeTitleImage(curr_time_no, false);
				upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
				isupStart = false;
				upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
				isStart = false;
				ubh.setText("00");
				ubm.setText("00");
				ubs.setText("00");
				uTime = 0L;
				//	down false
				isStart = false;
				downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
				isStart = false;
				dbh.setText("00");
				dbm.setText("00");
				dbs.setText("00");
				dsh.setText("00");
				dsm.setText("00");
				dss.setText("00");
				dbhi=0;dbmi=0;dbsi=0;
				pb.setProgress(0);
				lltime.setEnabled(true);
			}else {//up true 
				changeTitleImage(curr_time_no, true);
				//	down
				isStart = false;
				downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
				isStart = false;
				dbh.setText("00");
				dbm.setText("00");
				dbs.setText("00");
				dsh.setText("00");
				dsm.setText("00");
				dss.setText("00");
				dbhi=0;dbmi=0;dbsi=0;
				pb.setProgress(0);
				lltime.setEnabled(true);
				
				//	up
				if (isTimerStop) {
					upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
					upReset.setBackgroundResource(R.drawable.bg_icon_restet_nor);
				}else {
					upStart.setBackgroundResource(R.drawable.bg_icon_stop_nor);
					upReset.setBackgroundResource(R.drawable.bg_icon_restet_down);
				}
			}
		}else {
			mViewPager.setCurrentItem(0);
			if (!start) {// down false
				changeTitleImage(curr_time_no, false);
				upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
				//	up false
				isupStart = false;
				ubh.setText("00");
				ubm.setText("00");
				ubs.setText("00");
				uTime = 0L ;
				isStart = false;
				//down false
				downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
				isStart = false;
				dbh.setText("00");
				dbm.setText("00");
				dbs.setText("00");
				dsh.setText("00");
				dsm.setText("00");
				dss.setText("00");
				dbhi=0;dbmi=0;dbsi=0;
				pb.setProgress(0);
				if(stotaltime==null)
				pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbar));
				lltime.setEnabled(true);
			}else {// down true up false
				changeTitleImage(curr_time_no, true);
				upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
				//	up
				isupStart = false;
				isStart = true;
				ubh.setText("00");
				ubm.setText("00");
				ubs.setText("00");
				uTime = 0L;
				if(stotaltime==null)
				pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbar));
				lltime.setEnabled(false);
				if (isTimerStop) {
					downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
					downReset.setBackgroundResource(R.drawable.bg_icon_restet_nor);
				} else {
					downStart.setBackgroundResource(R.drawable.bg_icon_stop_nor);
					downReset.setBackgroundResource(R.drawable.bg_icon_restet_down);
				}
			}
		}
	}
	if (index.equals(PROBE_ALARM_DOWN_3)) {
		curr_time_no = PROBE_ALARM_DOWN_3;
		if (up) {
			mViewPager.setCurrentItem(1);
			if (!start) {//up false
				changeTitleImage(curr_time_no, false);
				upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
				isupStart = false;
				upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
				isStart = false;
				ubh.setText("00");
				ubm.setText("00");
				ubs.setText("00");
				uTime = 0L;
				//	down false
				isStart = false;
				downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
				isStart = false;
				dbh.setText("00");
				dbm.setText("00");
				dbs.setText("00");
				dsh.setText("00");
				dsm.setText("00");
				dss.setText("00");
				dbhi=0;dbmi=0;dbsi=0;
				pb.setProgress(0);
				lltime.setEnabled(true);
			}else {//up true 
				titleImage.setBackgroundResource(R.drawable.icon_03_blue);
				//	down
				isStart = false;
				downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
				isStart = false;
				dbh.setText("00");
				dbm.setText("00");
				dbs.setText("00");
				dsh.setText("00");
				dsm.setText("00");
				dss.setText("00");
				dbhi=0;dbmi=0;dbsi=0;
				pb.setProgress(0);
				lltime.setEnabled(true);
				//	up
				if (isTimerStop) {
					upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
					upReset.setBackgroundResource(R.drawable.bg_icon_restet_nor);
				}else {
					upStart.setBackgroundResource(R.drawable.bg_icon_stop_nor);
					upReset.setBackgroundResource(R.drawable.bg_icon_restet_down);
				}
			}
		}else {
			mViewPager.setCurrentItem(0);
			if (!start) {// down false
				titleImage.setBackgroundResource(R.drawable.icon_03);
				upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
				//	up false
				isupStart = false;
				ubh.setText("00");
				ubm.setText("00");
				ubs.setText("00");
				uTime = 0L ;
				isStart = false;
				//down false
				downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
				isStart = false;
				dbh.setText("00");
				dbm.setText("00");
				dbs.setText("00");
				dsh.setText("00");
				dsm.setText("00");
				dss.setText("00");
				dbhi=0;dbmi=0;dbsi=0;
				pb.setProgress(0);
				if(stotaltime==null)
				pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbar));
				lltime.setEnabled(true);
			}else {// down true up false
				titleImage.setBackgroundResource(R.drawable.icon_03_blue);
				upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
				//	up
				isupStart = false;
				isStart = true;
				ubh.setText("00");
				ubm.setText("00");
				ubs.setText("00");
				uTime = 0L;
				if(stotaltime==null)
				pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbar));
				if (isTimerStop) {
					downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
					downReset.setBackgroundResource(R.drawable.bg_icon_restet_nor);
				} else {
					downStart.setBackgroundResource(R.drawable.bg_icon_stop_nor);
					downReset.setBackgroundResource(R.drawable.bg_icon_restet_down);
				}
				lltime.setEnabled(false);
			}
		}
	}
	if (index.equals(PROBE_ALARM_DOWN_4)) {
		curr_time_no = PROBE_ALARM_DOWN_4;
		if (up) {
			mViewPager.setCurrentItem(1);
			if (!start) {//up false
				titleImage.setBackgroundResource(R.drawable.icon_04);
				upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
				isupStart = false;
				upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
				isStart = false;
				ubh.setText("00");
				ubm.setText("00");
				ubs.setText("00");
				uTime = 0L;
				//	down false
				isStart = false;
				downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
				isStart = false;
				dbh.setText("00");
				dbm.setText("00");
				dbs.setText("00");
				dsh.setText("00");
				dsm.setText("00");
				dss.setText("00");
				dbhi=0;dbmi=0;dbsi=0;
				pb.setProgress(0);
				lltime.setEnabled(true);
			}else {//up true 
				titleImage.setBackgroundResource(R.drawable.icon_04_blue);
				//	down
				isStart = false;
				downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
				isStart = false;
				dbh.setText("00");
				dbm.setText("00");
				dbs.setText("00");
				dsh.setText("00");
				dsm.setText("00");
				dss.setText("00");
				dbhi=0;dbmi=0;dbsi=0;
				pb.setProgress(0);
				lltime.setEnabled(true);
				//	up
				if (isTimerStop) {
					upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
					upReset.setBackgroundResource(R.drawable.bg_icon_restet_nor);
				}else {
					upStart.setBackgroundResource(R.drawable.bg_icon_stop_nor);
					upReset.setBackgroundResource(R.drawable.bg_icon_restet_down);
				}
			}
		}else {
			mViewPager.setCurrentItem(0);
			if (!start) {// down false
				titleImage.setBackgroundResource(R.drawable.icon_04);
				upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
				//	up false
				isupStart = false;
				ubh.setText("00");
				ubm.setText("00");
				ubs.setText("00");
				uTime = 0L ;
				isStart = false;
				//down false
				downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
				isStart = false;
				dbh.setText("00");
				dbm.setText("00");
				dbs.setText("00");
				dsh.setText("00");
				dsm.setText("00");
				dss.setText("00");
				dbhi=0;dbmi=0;dbsi=0;
				pb.setProgress(0);
				if(stotaltime==null)
				pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbar));
				lltime.setEnabled(true);
			}else {// down true up false
				titleImage.setBackgroundResource(R.drawable.icon_04_blue);
				upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
				//	up
				isupStart = false;
				isStart = true;
				ubh.setText("00");
				ubm.setText("00");
				ubs.setText("00");
				uTime = 0L;
				if(stotaltime==null)
				pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbar));
				if (isTimerStop) {
					downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
					downReset.setBackgroundResource(R.drawable.bg_icon_restet_nor);
				} else {
					downStart.setBackgroundResource(R.drawable.bg_icon_stop_nor);
					downReset.setBackgroundResource(R.drawable.bg_icon_restet_down);
				}
				lltime.setEnabled(false);
			}
		}
	}
	// A paused state clears the running flag so the next start press goes through the start path.
	if (up && isTimerStop) {
		isupStart = false;
	}
	// For a paused countdown the bar is redrawn from the shown time; without itemTime there is
	// nothing to measure, so it returns.
	if (!up && isTimerStop) {
		isStart = false;
		if(currtime==null){
			return;
		}
		String[] tds = currtime.split(":");
			if (currtime!=null) {
				// Bar percentage = (total - shown) / total * 100. Example: total 600,000 and shown
				// 00:04:00 = 240,000 gives 60.
				int shownTime = Integer.parseInt(tds[0])*3600*1000+Integer.parseInt(tds[1])*60*1000+Integer.parseInt(tds[2])*1000;
				if (stotaltime!=null) {
					Double ftTime = Double.valueOf(stotaltime);
					Double curTime = (double)shownTime;
					//(tatal-cur)/tatal*100
					Double per = (ftTime-curTime)/ftTime*100;
					pb.setMax(100);
					pb.setProgress(per.intValue());
				}
			}
		}
	}

	
	@Override
	protected void onStart() {
		Log.i(TAG, "onStart()");
		super.onStart();
	}
	
	/**
	 * Stores the shown slot in DataTools.exitTimePorbe, which initTimer uses to pick the slot when
	 * no timer string is saved.
	 */
	@Override
	public void onDestroy() {
		DataTools.exitTimePorbe = curr_time_no;
		list.remove(this);
		Log.i(TAG, "onDestroy()");
		unregisterReceiver(alarmUpdateReceiver);
		super.onDestroy();
	
	}
	/**
	 * Refreshes the saved string before leaving: the current slot, fields 1 to 4 as stored, the
	 * slot's AppSession stop flag, and the digits of the stored mode. initTimer then shows the
	 * values that were on screen.
	 */
	@Override
	public void onStop() {
		Log.i(TAG, "onStop()");
		String timer = sharedata.getString("timer", null);
		if (timer != null) {
			String[] timers = timer.split("-");
			boolean tempStart = Boolean.valueOf(timers[1]);
			boolean tempUp = Boolean.valueOf(timers[2]);
			String tatalTime = timers[3];
			String itimes = timers[4];
			String isStop = timers[5];
			SharedPreferences.Editor editor = sharedata.edit();
			if (tempUp) {
				editor.putString("timer", curr_time_no + "-" + tempStart + "-" + tempUp + "-" + tatalTime
						+ "-" + itimes + "-" + getTimeStop(curr_time_no) +"-" + ubh.getText() + ":" + ubm.getText()
						+ ":" + ubs.getText());
				
			}else {
				editor.putString("timer", curr_time_no + "-" + tempStart + "-" + tempUp + "-" + tatalTime
						+ "-" + itimes + "-" + getTimeStop(curr_time_no) + "-" + dbh.getText() + ":" + dbm.getText() + ":"
						+ dbs.getText());
			}
			editor.commit();
		}
		
		super.onStop();
	
	}

	/**
	 * Listens for countdown progress, countdown finish, count-up progress, and deletes sent by
	 * AlarmListActivaty.
	 */
	private IntentFilter makeAlarmFilter() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(BackGroudService.SENT_PROGRESS_VALUE);
		myIntentFilter.addAction(BackGroudService.SENT_PROGRESS_FINISH);
		myIntentFilter.addAction(BackGroudService.SENT_PROGRESS_VALUE_U);
		myIntentFilter.addAction(AlarmListActivaty.SENT_DELETE_VALUE);
		return myIntentFilter;
	}

	/**
	 * Sends each broadcast to the matching handler. Progress is drawn only for the slot on screen,
	 * and each try block prints and drops exceptions so one bad broadcast doesn't stop the
	 * receiver.
	 */
	private BroadcastReceiver alarmUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (BackGroudService.SENT_PROGRESS_FINISH.equals(action)) {
				Log.e(TAG, "BackGroudService alarm is finish");
				try {

					// A finish broadcast can name several slots; each one present as a string
					// extra is handled separately, and finishTimeToDao itself skips the UI for
					// slots not on screen.
					if (intent.getStringExtra(BackGroudService.PROBE_ALARM_DOWN_1) != null) {
						finishTimeToDao(BackGroudService.PROBE_ALARM_DOWN_1);
					}
					if (intent.getStringExtra(BackGroudService.PROBE_ALARM_DOWN_2) != null) {
						finishTimeToDao(BackGroudService.PROBE_ALARM_DOWN_2);
					}
					if (intent.getStringExtra(BackGroudService.PROBE_ALARM_DOWN_3) != null) {
						finishTimeToDao(BackGroudService.PROBE_ALARM_DOWN_3);
					}
					if (intent.getStringExtra(BackGroudService.PROBE_ALARM_DOWN_4) != null) {
						finishTimeToDao(BackGroudService.PROBE_ALARM_DOWN_4);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (BackGroudService.SENT_PROGRESS_VALUE.equals(action)) {//down
				try {
					// Each branch needs a nonzero long under that slot's key and the slot on
					// screen; the chain is else-if, so at most one update runs per broadcast.
					if (0L != intent.getLongExtra(BackGroudService.PROBE_ALARM_DOWN_1, 0) 
							&& curr_time_no.equals(BackGroudService.PROBE_ALARM_DOWN_1)) {//down 
						getDownData(curr_time_no,intent);
					} else if (0L != intent.getLongExtra(BackGroudService.PROBE_ALARM_DOWN_2, 0) 
							&& curr_time_no.equals(BackGroudService.PROBE_ALARM_DOWN_2)) {
						getDownData(curr_time_no,intent);
					} else if (0L != intent.getLongExtra(BackGroudService.PROBE_ALARM_DOWN_3, 0) 
							&& curr_time_no.equals(BackGroudService.PROBE_ALARM_DOWN_3)) {
						getDownData(curr_time_no,intent);
					} else if (0L != intent.getLongExtra(BackGroudService.PROBE_ALARM_DOWN_4, 0) 
							&& curr_time_no.equals(BackGroudService.PROBE_ALARM_DOWN_4)) {
						getDownData(curr_time_no,intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (BackGroudService.SENT_PROGRESS_VALUE_U.equals(action)) {
				try {
					// Same filter for count-up values; getUpData gets the raw value and subtracts
					// the stored base.
					if (0L != intent.getLongExtra(BackGroudService.PROBE_ALARM_DOWN_1, 0) 
							&& curr_time_no.equals(BackGroudService.PROBE_ALARM_DOWN_1)) {//up
						getUpData(intent,curr_time_no);
					} else if (0L != intent.getLongExtra(BackGroudService.PROBE_ALARM_DOWN_2, 0) 
							&& curr_time_no.equals(BackGroudService.PROBE_ALARM_DOWN_2)) {
						getUpData(intent,curr_time_no);
					} else if (0L != intent.getLongExtra(BackGroudService.PROBE_ALARM_DOWN_3, 0) 
							&& curr_time_no.equals(BackGroudService.PROBE_ALARM_DOWN_3)) {
						getUpData(intent,curr_time_no);
					} else if (0L != intent.getLongExtra(BackGroudService.PROBE_ALARM_DOWN_4, 0) 
							&& curr_time_no.equals(BackGroudService.PROBE_ALARM_DOWN_4)) {
						getUpData(intent,curr_time_no);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (AlarmListActivaty.SENT_DELETE_VALUE.equals(action)) {
				try {
					// A delete counts only when the extra under a slot key equals that key itself
					// and that slot is on screen.
					if (BackGroudService.PROBE_ALARM_DOWN_1.equals(intent.getStringExtra(BackGroudService.PROBE_ALARM_DOWN_1))
							&& curr_time_no.equals(BackGroudService.PROBE_ALARM_DOWN_1)) {
						reSetUI();
					} else if (BackGroudService.PROBE_ALARM_DOWN_2.equals(intent.getStringExtra(BackGroudService.PROBE_ALARM_DOWN_2))
							&& curr_time_no.equals(BackGroudService.PROBE_ALARM_DOWN_2)) {
						reSetUI();
					} else if (BackGroudService.PROBE_ALARM_DOWN_3.equals(intent.getStringExtra(BackGroudService.PROBE_ALARM_DOWN_3))
							&& curr_time_no.equals(BackGroudService.PROBE_ALARM_DOWN_3)) {
						reSetUI();
					} else if (BackGroudService.PROBE_ALARM_DOWN_4.equals(intent.getStringExtra(BackGroudService.PROBE_ALARM_DOWN_4))
							&& curr_time_no.equals(BackGroudService.PROBE_ALARM_DOWN_4)) {
						reSetUI();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				Log.e(TAG, "no action: " + action);
			}
		}

	};

	/**
	 * Returns both pages of the current slot to idle: zeroes the saved elapsed time, resets the
	 * slot's timeMaps entry, drops the saved string if it names this slot, and clears the
	 * countdown labels, fields and bar.
	 */
	protected void reSetUI() {
		upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
		changeTitleImage(curr_time_no,false);
		isupStart = false;
		ubh.setText("00");
		ubm.setText("00");
		ubs.setText("00");
		uTime = 0L ;
		clearTime(curr_time_no);
		isStopTimer = false;
		clearUpMap(curr_time_no);
		String timer = sharedata.getString("timer", null);
		if (timer != null && timer.split("-")[0].equals(curr_time_no)) {
			SharedPreferences.Editor editor = sharedata.edit();
			editor.remove("timer");
			editor.commit();
		}
		//down 
		isStopTimer = false;
		changeTitleImage(curr_time_no,false);
		downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
		isStart = false;
		dbh.setText("00");
		dbm.setText("00");
		dbs.setText("00");
		dsh.setText("00");
		dsm.setText("00");
		dss.setText("00");
		dbhi=0;dbmi=0;dbsi=0;
		pb.setProgress(0);
		pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbar));
		lltime.setEnabled(true);
	}
	
	/**
	 * Restores the screen from the saved string, which needs seven dash-separated fields; with no
	 * saved string it opens the slot last left in onDestroy. The up flag in field 2 decides which
	 * mode's flags and reset buttons are set.
	 */
	private void initTimer(){
		String timer = sharedata.getString("timer", null);
		Log.e(TAG, "initTimer sharedata"+timer);
		if(timer!= null){
			String[] timers = timer.split("-");
			String index = timers[0];
			boolean start = Boolean.valueOf(timers[1]);
			boolean up = Boolean.valueOf(timers[2]);
			String stotaltime = timers[3];
			String stime = timers[4];
			Boolean.valueOf(timers[5]);
			String currtime = timers[6];
			// Field 6 is the shown time as H:M:S; its parts fill the digits of a paused timer
			// below.
			String[] tds = currtime.split(":");
			if (up) {
				isupStart = true;
				isStart = false;
				downReset.setEnabled(false);
				upReset.setEnabled(true);
			}else {
				isupStart = false;
				isStart = true;
				downReset.setEnabled(true);
				upReset.setEnabled(false);
			}
			// split never gives null entries, so the set-duration row is always filled from field
			// 4 and padded to two digits.
			if (stime!=null) {

				String[] tdf = stime.split(":");
				if (tdf[0].length()<2) {
					dsh.setText("0"+tdf[0]);
				}else {
					dsh.setText(tdf[0]);

				}if (tdf[1].length()<2) {
					dsm.setText("0"+tdf[1]);
				}else {
					dsm.setText(tdf[1]);

				}
				if (tdf[2].length()<2) {
					dss.setText("0"+tdf[2]);

				}else {
					dss.setText(tdf[2]);

				}
			}
			// Per-slot blocks: pick the page, set the icon, and either blank both pages when not
			// started or show the running mode with the other page cleared.
			if (index.equals(PROBE_ALARM_DOWN_1)) {
				curr_time_no = PROBE_ALARM_DOWN_1;
				if (up) {
					mViewPager.setCurrentItem(1);
					//    up
					if (!start) {//up false
						titleImage.setBackgroundResource(R.drawable.icon_01);
						upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
						ubh.setText("00");
						ubm.setText("00");
						ubs.setText("00");
						uTime = 0L;
						//down
						downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
						dbh.setText("00");
						dbm.setText("00");
						dbs.setText("00");
						dsh.setText("00");
						dsm.setText("00");
						dss.setText("00");
						dbhi=0;dbmi=0;dbsi=0;
						pb.setProgress(0);
						lltime.setEnabled(true);
					}else {
						titleImage.setBackgroundResource(R.drawable.icon_01_blue);
						//down
						downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
						//up
						upStart.setBackgroundResource(R.drawable.bg_icon_stop_nor);
						dbh.setText("00");
						dbm.setText("00");
						dbs.setText("00");
						dsh.setText("00");
						dsm.setText("00");
						dss.setText("00");
						dbhi=0;dbmi=0;dbsi=0;
						pb.setProgress(0);
						lltime.setEnabled(true);

						upStart.setBackgroundResource(R.drawable.bg_icon_stop_nor);
						upReset.setBackgroundResource(R.drawable.bg_icon_restet_down);
					}
				}else {
					mViewPager.setCurrentItem(0);
					//    down 
					if (!start) {// down false
						titleImage.setBackgroundResource(R.drawable.icon_01);
						upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
						//    up false
						ubh.setText("00");
						ubm.setText("00");
						ubs.setText("00");
						uTime = 0L ;
						//down false
						downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
						isStart = false;
						dbh.setText("00");
						dbm.setText("00");
						dbs.setText("00");
						dsh.setText("00");
						dsm.setText("00");
						dss.setText("00");
						dbhi=0;dbmi=0;dbsi=0;
						pb.setProgress(0);
						if(stotaltime==null)
						pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbar));
						lltime.setEnabled(true);
					}else {
						titleImage.setBackgroundResource(R.drawable.icon_01_blue);
						//    up
						upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
						ubh.setText("00");
						ubm.setText("00");
						ubs.setText("00");
						uTime = 0L ;
						pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbar));
						lltime.setEnabled(false);
						downStart.setBackgroundResource(R.drawable.bg_icon_stop_nor);
						downReset.setBackgroundResource(R.drawable.bg_icon_restet_down);
					}
				}
			}else if (index.equals(PROBE_ALARM_DOWN_2)) {
				curr_time_no = PROBE_ALARM_DOWN_2;
				if (up) {
					mViewPager.setCurrentItem(1);
					//    up
					if (!start) {
						titleImage.setBackgroundResource(R.drawable.icon_02);
						//    up false
						upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
						ubh.setText("00");
						ubm.setText("00");
						ubs.setText("00");
						uTime = 0L;
						//    down false
						downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
						dbh.setText("00");
						dbm.setText("00");
						dbs.setText("00");
						dsh.setText("00");
						dsm.setText("00");
						dss.setText("00");
						dbhi=0;dbmi=0;dbsi=0;
						pb.setProgress(0);
						lltime.setEnabled(true);
					}else {
						titleImage.setBackgroundResource(R.drawable.icon_02_blue);
						//down false
						downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
						//    up true
						upStart.setBackgroundResource(R.drawable.bg_icon_stop_nor);
						dbh.setText("00");
						dbm.setText("00");
						dbs.setText("00");
						dsh.setText("00");
						dsm.setText("00");
						dss.setText("00");
						dbhi=0;dbmi=0;dbsi=0;
						pb.setProgress(0);
						lltime.setEnabled(true);

						upStart.setBackgroundResource(R.drawable.bg_icon_stop_nor);
						upReset.setBackgroundResource(R.drawable.bg_icon_restet_down);
					}
				}else {
					//    down
					mViewPager.setCurrentItem(0);
					if (!start) {// down false up false
						titleImage.setBackgroundResource(R.drawable.icon_02);
						upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
						ubh.setText("00");
						ubm.setText("00");
						ubs.setText("00");
						uTime = 0L ;
						//	  down false
						downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
						isStart = false;
						dbh.setText("00");
						dbm.setText("00");
						dbs.setText("00");
						dsh.setText("00");
						dsm.setText("00");
						dss.setText("00");
						dbhi=0;dbmi=0;dbsi=0;
						pb.setProgress(0);
						if(stotaltime==null)
						pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbar));
						lltime.setEnabled(true);
					}else {
						titleImage.setBackgroundResource(R.drawable.icon_02_blue);
						upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
						//    up false
						ubh.setText("00");
						ubm.setText("00");
						ubs.setText("00");
						uTime = 0L ;
						pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbar));
						lltime.setEnabled(false);
						downStart.setBackgroundResource(R.drawable.bg_icon_stop_nor);
						downReset.setBackgroundResource(R.drawable.bg_icon_restet_down);
					}
				}
			}else if (index.equals(PROBE_ALARM_DOWN_3)) {
				curr_time_no = PROBE_ALARM_DOWN_3;
				if (up) {
					mViewPager.setCurrentItem(1);
					//up 
					if (!start) {
						titleImage.setBackgroundResource(R.drawable.icon_03);
						//up false
						upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
						ubh.setText("00");
						ubm.setText("00");
						ubs.setText("00");
						uTime = 0L;
						//down false
						downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
						dbh.setText("00");
						dbm.setText("00");
						dbs.setText("00");
						dsh.setText("00");
						dsm.setText("00");
						dss.setText("00");
						dbhi=0;dbmi=0;dbsi=0;
						pb.setProgress(0);
						lltime.setEnabled(true);
					}else {
						titleImage.setBackgroundResource(R.drawable.icon_03_blue);
						//down false
						downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
						//up true
						upStart.setBackgroundResource(R.drawable.bg_icon_stop_nor);
						dbh.setText("00");
						dbm.setText("00");
						dbs.setText("00");
						dsh.setText("00");
						dsm.setText("00");
						dss.setText("00");
						dbhi=0;dbmi=0;dbsi=0;
						pb.setProgress(0);
						lltime.setEnabled(true);
						upStart.setBackgroundResource(R.drawable.bg_icon_stop_nor);
						upReset.setBackgroundResource(R.drawable.bg_icon_restet_down);

					}
				}else {
					//       down
					mViewPager.setCurrentItem(0);
					if (!start) {// down false
						titleImage.setBackgroundResource(R.drawable.icon_03);
						upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
						ubh.setText("00");
						ubm.setText("00");
						ubs.setText("00");
						uTime = 0L ;
						//down false
						downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
						isStart = false;
						dbh.setText("00");
						dbm.setText("00");
						dbs.setText("00");
						dsh.setText("00");
						dsm.setText("00");
						dss.setText("00");
						dbhi=0;dbmi=0;dbsi=0;
						pb.setProgress(0);
						if(stotaltime==null)
						pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbar));
						lltime.setEnabled(true);
					}else {
						titleImage.setBackgroundResource(R.drawable.icon_03_blue);
						//    up
						upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
						//up false
						ubh.setText("00");
						ubm.setText("00");
						ubs.setText("00");
						uTime = 0L ;
						pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbar));
						lltime.setEnabled(false);
						downStart.setBackgroundResource(R.drawable.bg_icon_stop_nor);
						downReset.setBackgroundResource(R.drawable.bg_icon_restet_down);
					}

				}
			}else if (index.equals(PROBE_ALARM_DOWN_4)) {
				mViewPager.setCurrentItem(0);
				curr_time_no = PROBE_ALARM_DOWN_4;
				if (up) {
					mViewPager.setCurrentItem(1);
					//up
					if (!start) {
						titleImage.setBackgroundResource(R.drawable.icon_04);
						//up false
						upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
						ubh.setText("00");
						ubm.setText("00");
						ubs.setText("00");
						uTime = 0L;
						//down false
						downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
						dbh.setText("00");
						dbm.setText("00");
						dbs.setText("00");
						dsh.setText("00");
						dsm.setText("00");
						dss.setText("00");
						dbhi=0;dbmi=0;dbsi=0;
						pb.setProgress(0);
						lltime.setEnabled(true);
					}else {
						titleImage.setBackgroundResource(R.drawable.icon_04_blue);
						//    down false
						downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
						//    up true
						upStart.setBackgroundResource(R.drawable.bg_icon_stop_nor);
						dbh.setText("00");
						dbm.setText("00");
						dbs.setText("00");
						dsh.setText("00");
						dsm.setText("00");
						dss.setText("00");
						dbhi=0;dbmi=0;dbsi=0;
						pb.setProgress(0);
						lltime.setEnabled(true);

						upStart.setBackgroundResource(R.drawable.bg_icon_stop_nor);
						upReset.setBackgroundResource(R.drawable.bg_icon_restet_down);
					}
				}else {
					//     down
					mViewPager.setCurrentItem(0);
					if (!start) {
						titleImage.setBackgroundResource(R.drawable.icon_04);
						upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
						//    up false
						ubh.setText("00");
						ubm.setText("00");
						ubs.setText("00");
						uTime = 0L ;
						//    down false
						downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
						isStart = false;
						dbh.setText("00");
						dbm.setText("00");
						dbs.setText("00");
						dsh.setText("00");
						dsm.setText("00");
						dss.setText("00");
						dbhi=0;dbmi=0;dbsi=0;
						pb.setProgress(0);
						if(stotaltime==null)
						pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbar));
						lltime.setEnabled(true);
					}else {
						titleImage.setBackgroundResource(R.drawable.icon_04_blue);
						//  up
						upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
						//  up false
						ubh.setText("00");
						ubm.setText("00");
						ubs.setText("00");
						uTime = 0L ;
						pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbar));
						lltime.setEnabled(false);
						downStart.setBackgroundResource(R.drawable.bg_icon_stop_nor);
						downReset.setBackgroundResource(R.drawable.bg_icon_restet_down);
					}
				}
			}
			// The AppSession stop flag decides between paused and running images. A paused
			// count-up also shows the saved digits.
			if (up && getTimeStop(curr_time_no)) {
				upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
				upReset.setBackgroundResource(R.drawable.bg_icon_restet_nor);
				if (currtime!=null) {
					if (tds[0].length()<2) {
						ubh.setText("0"+tds[0]);
					}else {
						ubh.setText(tds[0]);
					}
					if (tds[1].length()<2) {
						ubm.setText("0"+tds[1]);
					}else {
						ubm.setText(tds[1]);
					}
					if (tds[2].length()<2) {
						ubs.setText("0"+tds[2]);
					}else {
						ubs.setText(tds[2]);
					}
				}
			}
			if (up && !getTimeStop(curr_time_no)) {
				upStart.setBackgroundResource(R.drawable.bg_icon_stop_nor);
				upReset.setBackgroundResource(R.drawable.bg_icon_restet_down);
			}
			
			// A paused countdown gets back its digits, its int fields and a bar computed from
			// field 3, so pressing start resumes from the shown time.
			if (!up && getTimeStop(curr_time_no)) {
				downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
				downReset.setBackgroundResource(R.drawable.bg_icon_restet_nor);

				if (currtime!=null) {
					int shownTime = Integer.parseInt(tds[0])*3600*1000+Integer.parseInt(tds[1])*60*1000+Integer.parseInt(tds[2])*1000;

					if (stotaltime!=null) {
						Double ftTime = Double.valueOf(stotaltime);
						Double curTime = (double)shownTime;
						//(tatal-cur)/tatal*100
						Double per = (ftTime-curTime)/ftTime*100;
						pb.setMax(100);
						pb.setProgress(per.intValue());
					}

					if (tds[0].length()<2) {
						dbh.setText("0"+tds[0]);
						dbhi = Integer.parseInt(tds[0]);

					}else {
						dbh.setText(tds[0]);
						dbhi = Integer.parseInt(tds[0]);
					}if (tds[1].length()<2) {
						dbm.setText("0"+tds[1]);
						dbmi = Integer.parseInt(tds[1]);
					}else {
						dbm.setText(tds[1]);
						dbmi = Integer.parseInt(tds[1]);

					}
					if (tds[2].length()<2) {
						dbs.setText("0"+tds[2]);
						dbsi = Integer.parseInt(tds[2]);
					}else {
						dbs.setText(tds[2]);
						dbsi = Integer.parseInt(tds[2]);
					}
				}
			}
			// A running countdown shows stop and the pressed reset image.
			if (start && !up && !getTimeStop(curr_time_no)) {
				downStart.setBackgroundResource(R.drawable.bg_icon_stop_nor);
				downReset.setBackgroundResource(R.drawable.bg_icon_restet_down);
			}

		}else {
			// No saved timer: reopens on the slot recorded at the last onDestroy with idle images.
			// time is 0 in a freshly created activity, so the bar's max and progress are both 0.
			changeTitleImage(DataTools.exitTimePorbe,false);
			curr_time_no = DataTools.exitTimePorbe;
			lltime.setEnabled(true);
			downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
			downReset.setBackgroundResource(R.drawable.bg_icon_restet_nor);
			dbh.setText("00");
			dbm.setText("00");
			dbs.setText("00");
			dbhi=0;dbmi=0;dbsi=0;
			pb.setMax((int) time);
			pb.setProgress((int) time);
		}
	}

	/**
	 * Shows the blue icon for an active slot and the plain one otherwise; a key that matches none
	 * of the four leaves the image unchanged.
	 */
	private void changeTitleImage(String timeindex , boolean isLight) {
		if (timeindex.equals(PROBE_ALARM_DOWN_1)) {
			if (isLight) {
				titleImage.setBackgroundResource(R.drawable.icon_01_blue);
			}else {
				titleImage.setBackgroundResource(R.drawable.icon_01);
			}
		}else if (timeindex.equals(PROBE_ALARM_DOWN_2)) {
			if (isLight) {
				titleImage.setBackgroundResource(R.drawable.icon_02_blue);
			}else {
				titleImage.setBackgroundResource(R.drawable.icon_02);
			}
		}else if (timeindex.equals(PROBE_ALARM_DOWN_3)) {
			if (isLight) {
				titleImage.setBackgroundResource(R.drawable.icon_03_blue);
			}else {
				titleImage.setBackgroundResource(R.drawable.icon_03);
			}
		}else if (timeindex.equals(PROBE_ALARM_DOWN_4)) {
			if (isLight) {
				titleImage.setBackgroundResource(R.drawable.icon_04_blue);
			}else {
				titleImage.setBackgroundResource(R.drawable.icon_04);
			}
		}
	}

	/**
	 * Puts an empty AlarmInfo in timeMaps for a known slot, so a later start takes the fresh-total
	 * branch; an unknown key is ignored.
	 */
	private void clearUpMap(String index) {
		if (index.equals(PROBE_ALARM_DOWN_1)) {
			DataTools.timeMaps.put(PROBE_ALARM_DOWN_1, new AlarmInfo());
		}else if (index.equals(PROBE_ALARM_DOWN_2)) {
			DataTools.timeMaps.put(PROBE_ALARM_DOWN_2, new AlarmInfo());
		}else if (index.equals(PROBE_ALARM_DOWN_3)) {
			DataTools.timeMaps.put(PROBE_ALARM_DOWN_3, new AlarmInfo());
		}else if (index.equals(PROBE_ALARM_DOWN_4)) {
			DataTools.timeMaps.put(PROBE_ALARM_DOWN_4, new AlarmInfo());
		}
	}
	
	/**
	 * Handles a finished countdown: drops the saved string only when it names this slot and resets
	 * the slot in timeMaps. The screen changes only if the slot is on screen, and then the bar
	 * shows full in the red drawable.
	 */
	private void finishTimeToDao(String index) {
		
		String timer = sharedata.getString("timer", null);
		if (timer != null && timer.split("-")[0].equals(index)) {
			SharedPreferences.Editor editor = sharedata.edit();
			editor.remove("timer");
			editor.commit();
		}
		
		DataTools.timeMaps.put(index, new AlarmInfo());
		if (!curr_time_no.equals(index)) {
			return;
		}
		lltime.setEnabled(true);
		alarmDownMap.remove(index);
		downStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
		downReset.setBackgroundResource(R.drawable.bg_icon_restet_nor);
		changeTitleImage(index,false);
		isStart = false;
		dbh.setText("00");
		dbm.setText("00");
		dbs.setText("00");
		dbhi=0;dbmi=0;dbsi=0;
		if (curr_time_no.equals(index)) {
			pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbarred));
		}
		pb.setMax(100);
		pb.setProgress(100);
		
	}
	
	/**
	 * down
	 * @param index
	 * @param intent
	 */
	private void getDownData(String index,Intent intent) {
		// Reads the remaining milliseconds for the slot. The total comes from AppSession's down
		// map, so without an entry nothing is drawn.
		Long dtime = intent.getLongExtra(index, 0);
		alarmDownMap = app.getAlarmDownMap();
		AlarmInfo ainfo = alarmDownMap.get(index);
		if (ainfo == null){
			Log.i(TAG, "info is null. ");
			return;
		}
		// dtime is a Long and the divisors are ints, so each division is whole-number long
		// division and the fraction is dropped before the double is formed. Example: dtime
		// 3,723,000 ms gives hours 1, totalMinutes 62, minutes 62 - 60 = 2, seconds 3723 - 3600 - 120 =
		// 3, shown as 01:02:03.
		double hours = dtime/(3600 * 1000);
		double totalMinutes = dtime/(60*1000);
		double minutes= totalMinutes - hours *60;
		double seconds = dtime/1000 - hours * 60 * 60 - minutes * 60;
		DecimalFormat df = new DecimalFormat("0");
		// Seconds under 10 get a leading zero; otherwise the last two characters of the
		// whole-number text are kept.
		if (seconds < 10) {
			dbs.setText("0"+df.format(seconds));
		}else {
			
			String substring = df.format(seconds);
			dbs.setText(substring.substring(substring.length()-2, substring.length()));
		}
		String hour =df.format(hours);
		// Hours and minutes get a leading zero only when one digit long; 100 hours would show as
		// "100".
		if (hour.length()>1) {
			dbh.setText(hour);
		}else {
			dbh.setText("0"+hour);
		}
		String minute = df.format(minutes);
		if (minute.length()>1) {
			dbm.setText(minute);
		}else {
			dbm.setText("0"+minute);
		}
		// Progress is the part already elapsed. Example: total 600,000 and remaining 150,000 give
		// (600000 - 150000) / 600000 * 100 = 75.
		double totalTime = ainfo.getTatalTimeNum();
		Double ftTime = Double.valueOf(totalTime);
		Double curTime = (double)dtime;
		//(tatal-cur)/tatal*100
		Double per = (ftTime-curTime)/ftTime*100;
		pb.setMax(100);
		pb.setProgress(per.intValue());
		// Keeps the remaining time in the int fields so that pausing and starting again continue
		// from it.
		dbhi = (int) hours;
		dbmi = (int) minutes;
		dbsi = (int) seconds;
		Log.i(TAG, " dtime:" + curTime +" totalTime:"+ftTime+ " %:" + per);
	}

	/**
	 * up
	 * @param intent
	 * @param index
	 */
	private void getUpData(Intent intent,String index) {
		// Elapsed time = received value - stored base, saved per slot through setUpBeforTime so a
		// pause can pick it up. Example: base 1,000,000 and value 1,095,000 give 95,000 ms, shown
		// as 00:01:35.
		Long ftime = intent.getLongExtra(index, 0);
		alarmUpMap = app.getAlarmUpMap();
		AlarmInfo info = alarmUpMap.get(index);
		if (info == null) {
			return;
		}
		Long ubTime = info.getTimeNum();
		long dtime = (ftime - ubTime);
		setUpBeforTime(curr_time_no, dtime);
		double hours = dtime/(3600 * 1000);
		double totalMinutes = dtime/(60*1000);
		double minutes= totalMinutes - hours *60;
		double seconds = dtime/1000 - hours * 60 * 60 - minutes * 60;
		
		DecimalFormat df = new DecimalFormat("0");
		
		// Same two-digit formatting as getDownData, applied to the count-up labels.
		if (seconds < 10) {
			ubs.setText("0"+df.format(seconds));
		}else {
			
			String substring = df.format(seconds);
			ubs.setText(substring.substring(substring.length()-2, substring.length()));
		}
		String hour =df.format(hours);
		if (hour.length()>1) {
			ubh.setText(hour);
		}else {
			ubh.setText("0"+hour);
		}
		String minute = df.format(minutes);
		if (minute.length()>1) {
			ubm.setText(minute);
		}else {
			ubm.setText("0"+minute);
		}
		
		// the count-up timer is reset once it reaches 24 hours
		if (hours>=24) {
			// At 24 hours the count-up is cancelled and reset like a count-up reset. index and
			// curr_time_no are the same here because onReceive passes curr_time_no.
			alarmService.cancleAlarmUp(index);
			
			clearTime(index);
			upStart.setBackgroundResource(R.drawable.bg_icon_start_nor);
			if(!isStart && !isDown()){
				changeTitleImage(curr_time_no,false);
			}
			setTimeStop(curr_time_no, false);
			isupStart = false;
			ubh.setText("00");
			ubm.setText("00");
			ubs.setText("00");
			uTime = 0L ;
			clearTime(curr_time_no);
			lltime.setEnabled(true);
			pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbar));
			isStopTimer = false;
			clearUpMap(curr_time_no);
			String timer = sharedata.getString("timer", null);
			if (timer != null && timer.split("-")[0].equals(curr_time_no)) {
				SharedPreferences.Editor editor = sharedata.edit();
				editor.remove("timer");
				editor.commit();
			}
			downReset.setEnabled(true);
		}
		Log.i(TAG, "SENT_PROGRESS_VALUE1 hour: " + hours+" min:" + minutes+" s:" + seconds );
	}
	/**
	 * Keeps the elapsed count-up time per slot in the four DataTools.uTimeTemp fields, which
	 * outlive this activity; an unknown key is ignored.
	 */
	private void setUpBeforTime(String index,long time){
		if (index.equals(PROBE_ALARM_DOWN_1)) {
			DataTools.uTimeTemp1 = time;
		}else if(index.equals(PROBE_ALARM_DOWN_2)){
			DataTools.uTimeTemp2 = time;
		}else if(index.equals(PROBE_ALARM_DOWN_3)){
			DataTools.uTimeTemp3 = time;
		}else if(index.equals(PROBE_ALARM_DOWN_4)){
			DataTools.uTimeTemp4 = time;
		}
	}
	
	/**
	 * Reads the saved elapsed time for a slot; an unknown key gives 0, so counting starts from
	 * zero.
	 */
	private long getUpBeforTime(String index){
		if (index.equals(PROBE_ALARM_DOWN_1)) {
			return DataTools.uTimeTemp1;
		}else if(index.equals(PROBE_ALARM_DOWN_2)){
			return DataTools.uTimeTemp2;
		}else if(index.equals(PROBE_ALARM_DOWN_3)){
			return DataTools.uTimeTemp3;
		}else if(index.equals(PROBE_ALARM_DOWN_4)){
			return DataTools.uTimeTemp4;
		}
		return 0L;
	}
	
	/**
	 * Zeroes the saved elapsed time of a slot so the next count-up start begins at 00:00:00.
	 */
	private void clearTime(String index){
		if (index.equals(PROBE_ALARM_DOWN_1)) {
			DataTools.uTimeTemp1 = 0L;
		}else if(index.equals(PROBE_ALARM_DOWN_2)){
			DataTools.uTimeTemp2 = 0L;
		}else if(index.equals(PROBE_ALARM_DOWN_3)){
			DataTools.uTimeTemp3 = 0L;
		}else if(index.equals(PROBE_ALARM_DOWN_4)){
			DataTools.uTimeTemp4 = 0L;
		}
	}

	/**
	 * Stores the slot's stop flag in AppSession. Pauses and countdown reset set it true, and
	 * starts and count-up reset set it false; the resets and restore code read it back.
	 */
	private void setTimeStop(String index , boolean flag){
		if (index.equals(PROBE_ALARM_DOWN_1)) {
			app.setTime1Stop(flag);
		}else if(index.equals(PROBE_ALARM_DOWN_2)){
			app.setTime2Stop(flag);
		}else if(index.equals(PROBE_ALARM_DOWN_3)){
			app.setTime3Stop(flag);
		}else if(index.equals(PROBE_ALARM_DOWN_4)){
			app.setTime4Stop(flag);
		}
	}
	
	/**
	 * An unknown key reads as not stopped, so a running timer's reset press is ignored.
	 */
	private  boolean getTimeStop(String index){
		if (index.equals(PROBE_ALARM_DOWN_1)) {
			return app.isTime1Stop();
		}else if(index.equals(PROBE_ALARM_DOWN_2)){
			return app.isTime2Stop();
		}else if(index.equals(PROBE_ALARM_DOWN_3)){
			return app.isTime3Stop();
		}else if(index.equals(PROBE_ALARM_DOWN_4)){
			return app.isTime4Stop();
		}
		return false;
	}
	
	/**
	 * Reads the mode from field 2 of the saved string. With nothing saved it returns true, as if a
	 * countdown were the mode.
	 */
	private boolean isDown(){
		
		String timer = sharedata.getString("timer", null);
		Log.e(TAG, "initTimer sharedata"+timer);
		if(timer!= null){
			String[] timers = timer.split("-");
			boolean up = Boolean.valueOf(timers[2]);
			return !up;
		}
		return true ;
	}

	
}
