/*
 * Shows the live reading of one of four probes, chosen with a phased seek bar, and keeps a
 * per-probe temperature history for the chart. Device listeners registered in onCreate refresh the
 * view and post a RECORD message; a Timer posts RECORD every 6 seconds as well, and the handler
 * runs recordTemp on the UI thread. recordTemp and the food dialogs write to the shared static
 * chartInfo lists and the ProbeModel objects, and mockChartInfo scales, trims and draws the list
 * of the selected probe. Temperatures are kept in °F and converted to Celsius only for display or
 * when the user types them. onDestroy releases the device, unregisters the listeners, unbinds the
 * service and cancels the timer.
 */
package com.dorvatro.bt600.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatro.bt600.Constants;
import com.dorvatro.bt600.R;
import com.dorvatro.bt600.bar.PhasedListener;
import com.dorvatro.bt600.bar.PhasedSeekBar;
import com.dorvatro.bt600.bar.SimplePhasedAdapter;
import com.dorvatro.bt600.bluebooth.BackGroudService;
import com.dorvatro.bt600.bluebooth.HRServices;
import com.dorvatro.bt600.dialog.BBQTempDialog;
import com.dorvatro.bt600.dialog.FoodSelectDialog;
import com.dorvatro.bt600.help.BT600;
import com.dorvatro.bt600.help.OnConnectChangeListener;
import com.dorvatro.bt600.help.OnProbeStatusChangeListener;
import com.dorvatro.bt600.help.OnProbeTempChangeListener;
import com.dorvatro.bt600.help.RingAlertHelper;
import com.dorvatro.bt600.pojo.BBQTempInfo;
import com.dorvatro.bt600.pojo.FoodInfo;
import com.dorvatro.bt600.pojo.FoodTempInfo;
import com.dorvatro.bt600.pref.DevicePref;
import com.dorvatro.bt600.pref.SettingPref;
import com.dorvatro.bt600.tools.DataTools;
import com.dorvatro.bt600.tools.Tools;
import com.dorvatro.bt600.tools.probe.ProbeModel;
import com.dorvatro.bt600.view.chart.ChartInfo;
import com.dorvatro.bt600.view.chart.ChartView;
import com.dorvatro.bt600.widget.AutoFitTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.nashlegend.anypref.AnyPref;

/**
 * 
 * BT600温度显示
 *
 */
public class Main extends RssiListenActivity implements View.OnClickListener, PhasedListener, View.OnLongClickListener {

	protected final static String TAG = Main.class.getSimpleName();
	/**
	 * Timer period in milliseconds, used both as the first delay and as the repeat interval in
	 * onCreate (6000 ms).
	 */
	public static final int INTERVAL_TIME = 1000 * 6; // 间隔 6秒记录1次
	/**
	 * Threshold in °F used by checkTempValid; only a difference strictly greater than 5 forces a
	 * new point.
	 */
	public static final int MIN_INTERVAL_TEMP = 5; // 记录点之间的最小温差
	/**
	 * Compared against timestamps in seconds, so 180 seconds after the second-to-last point forces
	 * a new point.
	 */
	public static final int MAX_INTERVAL_TIME = 60 * 3; // 3分钟
	/**
	 * Message.what value that makes the handler run recordTemp.
	 */
	public static final int RECORD = 1;
	private ImageButton home;
	private TextView temperature, tempNoConnected, tempBBQNoConnected, temperatureBBQ;
	private BBQTempDialog mTempDialog = null;
	private DevicePref mDevicePref;
	private ImageView kuan;
	private PhasedSeekBar psbHorizontal;
	/**
	 * One history list per probe id 0..3, with times in seconds and temperatures in °F; onCreate
	 * appends four lists, and mockChartInfo may replace an entry with a trimmed copy.
	 */
	public static List<ArrayList<ChartInfo>> chartInfo = new ArrayList<>();
	private Button temp_f, setTemp, bbqtemp_f, bbqMin, bbqMax;
	private RelativeLayout bbq;
	private ImageView ivChart;
	private ImageView foodPics;
	private AutoFitTextView foodText;
	private RelativeLayout foodPic;
	private LinearLayout llTemp, llTempText;
	private SettingPref mSettingPref;
	private String tempUnitString;
	private ProgressBar pb;
	/**
	 * Compared with Constants.TEMPERATURE_UNIT_F_VALUE and TEMPERATURE_UNIT_C_VALUE to choose the
	 * display unit; onResume refreshes it from settings.
	 */
	private int tempUnitValue;
	private AutoFitTextView status;
	private ChartView chartView;
	private SimplePhasedAdapter adapter;
	/**
	 * The bar shows current °F as a percentage of the target °F, so 100 means the target has been
	 * reached.
	 */
	public static final int PROGRESS_MAX_VALUE = 100;

	/**
	 * onNewIntent acts on these two extras only when both keys are present.
	 */
	public static Intent creatIntent(Context context, int position, boolean showChart) {
		Intent intent = new Intent(context, Main.class);
		intent.putExtra("extra_position", position);
		intent.putExtra("extra_chart_show", showChart);
		return intent;
	}
	
	/**
	 * Visits all four probes on each tick, not only the selected one, and stamps every point with
	 * whole seconds.
	 */
	private void recordTemp() {
		long nowInSec = System.currentTimeMillis() / 1000;
		for (int i = 0; i < 4; i++) {
			ProbeModel probe = BT600.getProbeManager().getProbe(i);
			int currentFTemp = probe.getCurrentFTemp();
			// Only readings strictly between -4 and 572 °F are charted; any other reading, 572
			// included, marks the next valid reading as the start of a new segment.
			if (currentFTemp < 572 && currentFTemp > -4) {
				if (probe.getInsert() == ProbeModel.INSERTED) {
					// The first point after a gap is tagged DOTTED, and checkTempValid always
					// keeps the point that follows a DOTTED one.
					if (newSegment[i]) {
						chartInfo.get(i).add(new ChartInfo(nowInSec, currentFTemp, ChartInfo.DOTTED));
						newSegment[i] = false;
					} else {
						if (checkTempValid(nowInSec, currentFTemp, i)) {// 有效，添加到chartInfo
							chartInfo.get(i).add(new ChartInfo(nowInSec, currentFTemp, ChartInfo.FULL));
						} else {// 无效，替换最后一个点的数据
							chartInfo.get(i).get(chartInfo.get(i).size() - 1).setTemp(currentFTemp);
							chartInfo.get(i).get(chartInfo.get(i).size() - 1).setTime(nowInSec);
						}
					}
				} else {
					// A probe that is not inserted starts a new segment; an empty list is seeded
					// with one DOTTED point at (target - 4) / 2, for example a target of 160 gives
					// 78.
					newSegment[i] = true;
					if (chartInfo.get(i).size() == 0) {
						chartInfo.get(i).add(new ChartInfo(nowInSec, ((probe.getFoodTempInfo().getTemp()) - 4) / 2, ChartInfo.DOTTED));
					}
				}
			} else {
				newSegment[i] = true;
			}
		}
		// Broadcasts ACTION_DATA_CHANGED to other listeners, then redraws the chart of the
		// selected probe.
		notifyDataChange();
		mockChartInfo();
	}

	private void notifyDataChange() {
		Intent intent = new Intent(Constants.ACTION_DATA_CHANGED);
		sendBroadcast(intent);
	}
	
	/**
	 * 校验温度是否有效, 
	 * true:
	 * 1.少于3个点时必须记录
	 * 2.上一个点是断线点时必须记录
	 * 3.最后两个点或当前温度与上一个点的温差超过阈值必须记录
	 * 4.距倒数第二个点超过3分钟必须记录
	 * false: 替换上一次的那个点
	 * @param nowInSec 记录时间
	 * @return
	 */
	private boolean checkTempValid(long nowInSec, int currentFTemp, int i) {
		ArrayList<ChartInfo> chartList = chartInfo.get(i);
		if (chartList.size() < 3) {
			return true;
		}
		if (chartList.get(chartList.size() - 1).getLastLine() == ChartInfo.DOTTED) {
			return true;
		}
		if (Math.abs(chartList.get(chartList.size() - 1).getTemp() - chartList.get(chartList.size() - 2).getTemp()) > MIN_INTERVAL_TEMP) {
			return true;
		}
		if (Math.abs(currentFTemp - chartList.get(chartList.size() - 1).getTemp()) > MIN_INTERVAL_TEMP) {
			return true;
		}
		// Checks run in order and return at the first match. Example: with last temps 100, 102,
		// 104 and a current 107, the differences of 2 and 3 are not above 5, so the point is kept
		// only if more than 180 s have passed since the 102 point.
		return nowInSec - chartList.get(chartList.size() - 2).getTime() > MAX_INTERVAL_TIME;
	}

	/**
	 * Starts all false, so a probe's first in-range inserted reading goes through checkTempValid,
	 * where a list of fewer than 3 points is always kept, as a FULL point.
	 */
	public boolean[] newSegment = new boolean[4];

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so recordTemp and its view updates run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RECORD:
				recordTemp();
				break;
			}
		}
	};

	Timer timer = new Timer();
	/**
	 * The Timer runs this task on its own background thread; it only posts RECORD, so chartInfo is
	 * changed only on the handler's thread.
	 */
	TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			handler.sendEmptyMessage(RECORD);
		}

	};

	private OnProbeStatusChangeListener mOnProbeStatusChangeListener = new OnProbeStatusChangeListener() {

		@Override
		public void onProbeStatusChangeListener() {//探针连接变化
			// On any probe connection change, the power request goes to the device first, then the
			// view is refreshed and a point is recorded without waiting for the timer.
			BT600.getDevice().getPower();
			updateCurrentProbe();
			handler.sendEmptyMessage(RECORD);
		}
		
		@Override
		public void onProbePullOut(List<ProbeModel> probe) {
			super.onProbePullOut(probe);
			BT600.getDevice().getPower();
			// Builds the alert text as the title plus 1-based probe numbers joined by "/": ids 0
			// and 2 give "/1/3", which becomes "1/3" after the leading slash is removed. An empty
			// list leaves only the title, because delete clamps its end.
			int id = 0;
			StringBuffer sb = new StringBuffer();
			String title = getResources().getString(R.string.Probehead);
			for (ProbeModel mProbeModel : probe) {
				sb.append("/");
				id = mProbeModel.getProbeId();
				sb.append(id+1);
			}
			sb.delete(0, 1);
			sb.insert(0, title);
			Intent probeIntent = new Intent(Main.this,AlertNoSound.class);
			// The flag is set because the alert activity is started from a listener callback.
			probeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			probeIntent.putExtra("title", "Probe");
			probeIntent.putExtra("content", sb.toString());
			startActivity(probeIntent);
		}
	};
	
	private OnProbeTempChangeListener mOnProbeTempChangeListener = new OnProbeTempChangeListener() {
		/**
		 * 探针温度变化：刷新当前探针显示，记录温度，并按设置温度触发或复位报警
		 */
		@Override
		public void onProbeTempChange(int probeId) {
			// Only a change on the selected probe redraws the views; recording still covers every
			// probe.
			if (probeId == psbHorizontal.getCurrentItem()) {
				updateCurrentProbe();
			}
			
			ProbeModel probe = BT600.getProbeManager().getProbe(probeId);
			FoodTempInfo tempInfo = probe.getFoodTempInfo();
			handler.sendEmptyMessage(RECORD);
			
			// A disconnected probe is still recorded but skips the alarm logic.
			if (!probe.isConnected()) {//是否需要执行这一步？？
				return;
			}
			
			// BBQ alarms ring once per crossing. Example: max 250, last 248, now 251 rings and
			// sets the flag; 252 does not ring again; a drop strictly between min and max clears
			// both flags, so the next crossing rings again.
			if (probe.isInsertBBQ()) {
				if (probe.getCurrentFTemp() >= ((BBQTempInfo) tempInfo).getMaxTemp() && !probe.isMaxTempAlert()
						&& probe.getCurrentFTemp() > probe.getLastTemp() && tempInfo.getTemp() > probe.getLastTemp()) {
					probe.setMaxTempAlert(true);
					RingAlertHelper.getInstance().startRingAlert(Main.this, String.format("Probe%d", probe.getProbeId() + 1), "low");
				} else if (probe.getCurrentFTemp() <= ((BBQTempInfo) tempInfo).getMinTemp() && !probe.isMinTempAlert()
						&& probe.getCurrentFTemp() < probe.getLastTemp() && ((BBQTempInfo) tempInfo).getMinTemp() < probe.getLastTemp()) {
					probe.setMinTempAlert(true);
					RingAlertHelper.getInstance().startRingAlert(Main.this, String.format("Probe%d", probe.getProbeId() + 1), "low");
				} else if (probe.getCurrentFTemp() > ((BBQTempInfo) tempInfo).getMinTemp()
						&& probe.getCurrentFTemp() < ((BBQTempInfo) tempInfo).getMaxTemp()) {
					probe.setMinTempAlert(false);
					probe.setMaxTempAlert(false);
				}
			} else {
				// Food alarm: with target 160, last 158 and now 161 it rings "foodok" once; the
				// flag clears only when the reading falls below 160.
				if (probe.getCurrentFTemp() >= tempInfo.getTemp() && !probe.isMaxTempAlert()
						&& probe.getCurrentFTemp() > probe.getLastTemp() && tempInfo.getTemp() > probe.getLastTemp()) {
					probe.setMaxTempAlert(true);
					RingAlertHelper.getInstance().startRingAlert(Main.this, String.format("Probe%d", probe.getProbeId() + 1), "foodok");
				} else if (probe.getCurrentFTemp() < tempInfo.getTemp()) {
					probe.setMaxTempAlert(false);
				}
			}
		}
	};

	private OnConnectChangeListener mOnConnectChangeListener = new OnConnectChangeListener() {//设备连接变化

		@Override
		public void onConnectChange(int connectState) {
			// The first flag makes setPower(2) go out only once per activity instance, on the
			// first STATE_SERVICE_READY.
			if (connectState == HRServices.STATE_SERVICE_READY && first) {// 首次连接后设置电源
				BT600.getDevice().setPower(2);
				first = false;
			}
			updateCurrentProbe();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added to the list inherited from the base activity; onDestroy removes it.
		list.add(this);
		
		for (int i = 0; i < 4; i++) {
			chartInfo.add(new ArrayList<ChartInfo>());
		}
		mDevicePref = new DevicePref(this);
		// The saved device address is stored both in hDeviceAddress and in DataTools.hAddress.
		hDeviceAddress = DataTools.hAddress = mDevicePref.getAddress();
		setContentView(R.layout.main);
		mSettingPref = new SettingPref(this);
		tempUnitValue = mSettingPref.getTemperatureId();
		tempUnitString = mSettingPref.getTemperatureUnitString();
		// initView must run before updateCurrentProbe and before the listeners are registered,
		// because every callback reads psbHorizontal and the views.
		initView();
		initData();
		AnyPref.getDefault().putBoolean("isNotice", true).commit();

		BT600.getDevice().registerListener(mOnProbeStatusChangeListener);
		BT600.getDevice().registerListener(mOnProbeTempChangeListener);
		BT600.getDevice().registerListener(mOnConnectChangeListener);
		updateCurrentProbe();
		// The first timed record comes after 6 s, then one every 6 s until onDestroy cancels the
		// timer.
		timer.schedule(timerTask, INTERVAL_TIME, INTERVAL_TIME);
	}

	private FoodSelectDialog mFoodSelectDialog = null;

	/**
	 * 
	 * 选择食物对话框
	 */
	private void showFoodSelectDialog() {
		// The dialog and its save listener are built once and reused; each save passes in its own
		// foodInfo and tempInfo.
		if (mFoodSelectDialog == null) {
			mFoodSelectDialog = new FoodSelectDialog(this);
			mFoodSelectDialog.setSelectableMeats(Constants.getFoods(this));
			mFoodSelectDialog.setOnSaveClickListener(new FoodSelectDialog.OnSaveClickListener() {

				@Override
				public void selectFood(final FoodInfo foodInfo, final FoodTempInfo tempInfo) {
					// A null food ends the save without changes.
					String name = foodInfo == null ? null : foodInfo.getName();
					String tname = tempInfo == null ? null : tempInfo.getName();
					if (name == null) {
						return;
					}
					// "Others", BBQ or a preset named "customized" opens a manual entry dialog;
					// BBQ gets two fields, high then low.
					if (getResources().getString(R.string.others).equals(name) || "BBQ".equals(name) 
							|| (tname != null && tname .equals(getResources().getString(R.string.customized)))) {
						if ("BBQ".equals(name)) {
							mTempDialog = new BBQTempDialog(Main.this, 2, new String[] { getResources().getString(R.string.hitemp), getResources().getString(R.string.lowtemp), });
						} else {
							mTempDialog = new BBQTempDialog(Main.this);
						}
						
						mTempDialog.setTempUnit(tempUnitString);
						mTempDialog.show();

						final String foodName = name;
						mTempDialog.setOnInputTempEnterListener(new BBQTempDialog.OnInputTempEnterListener() {

							@Override
							public boolean enterTemp(int type, int temperture) {
								// Returns true exactly when a toast for a bad value is shown.
								// Field 0 must lie in -2..572 °F or -19..300 °C, and field 1 in
								// -4..570 °F or -20..299 °C.
								if (type == 0) {
									if (tempUnitValue == Constants.TEMPERATURE_UNIT_F_VALUE && (temperture > 572 || temperture < -2)){
										Toast.makeText(Main.this, R.string.outcut, Toast.LENGTH_LONG).show();
										return true;
									} else if (tempUnitValue == Constants.TEMPERATURE_UNIT_C_VALUE && (temperture > 300 || temperture < -19)){
										Toast.makeText(Main.this, R.string.outcutc, Toast.LENGTH_LONG).show();
										return true;
									}
								} else if (type == 1) {
									if (tempUnitValue == Constants.TEMPERATURE_UNIT_F_VALUE && (temperture > 570 || temperture < -4)) {
										Toast.makeText(Main.this, R.string.lowoutcut, Toast.LENGTH_LONG).show();
										return true;
									} else if (tempUnitValue == Constants.TEMPERATURE_UNIT_C_VALUE && (temperture > 299 || temperture < -20)) {
										Toast.makeText(Main.this, R.string.lowoutcutc, Toast.LENGTH_LONG).show();
										return true;
									} else if (temperture == mTempDialog.getValues()[0]) {
										Toast.makeText(Main.this, R.string.noequals, Toast.LENGTH_LONG).show();
										return true;
									} else if (mTempDialog.getValues()[0] < temperture) {
										Toast.makeText(Main.this, R.string.nobig, Toast.LENGTH_LONG).show();
										return true;
									}
								}
								return false;
							}

							@Override
							public void inputFinish(int[] tempers) {
								Log.d("MainActivity", Arrays.toString(tempers));
								ProbeModel probe = BT600.getProbeManager().getProbe(psbHorizontal.getCurrentItem());
								probe.setFoodInfo(foodInfo);
								// Entries in Celsius are converted to °F in place, so the probe
								// and the device always get °F.
								if (tempUnitValue == Constants.TEMPERATURE_UNIT_C_VALUE) {
									for (int i = 0; i < tempers.length; i++) {
										tempers[i] = Tools.CtoF(tempers[i]);
									}
								}
								

								if ("BBQ".equals(foodName)) {
									// The second field (low) is passed first, then the first field
									// (high).
									probe.setFoodTempInfo(new BBQTempInfo("", tempers[1], tempers[0]));
								} else {
									if(tempInfo == null){
										probe.setFoodTempInfo(new FoodTempInfo("", tempers[0]));
									}else{
										probe.setFoodTempInfo(new FoodTempInfo(tempInfo.getName(), tempers[0]));
									}
								}
								
								// Both alarm flags are reset so that the new target can ring even
								// if the old one already had.
								probe.setMinTempAlert(false);
								probe.setMaxTempAlert(false);
								probe.setFoodId(foodInfo.getFoodId());
								// indexOf gives -1 when tempInfo is not in the food's list.
								probe.setTempId(foodInfo.getFoodTempInfos().indexOf(tempInfo));
								// The new range goes to the device and the view is refreshed, then
								// clearData asks whether to clear this probe's history.
								BT600.getDevice().setTempRange(probe);
								updateViewByProbe(probe);
								clearData();
							}
						});
					} else {
						ProbeModel probe = BT600.getProbeManager().getProbe(psbHorizontal.getCurrentItem());
						probe.setFoodInfo(foodInfo);
						probe.setFoodId(foodInfo.getFoodId());
						// A preset keeps its own name and °F temperature and needs no entry
						// dialog.
						probe.setFoodTempInfo(new FoodTempInfo(tempInfo.getName(), tempInfo.getTemp()));//这里直接使用原来的对象会不会更好？？
						probe.setTempId(foodInfo.getFoodTempInfos().indexOf(tempInfo));
						updateViewByProbe(probe);
						BT600.getDevice().setTempRange(probe);
						clearData();
					}
				}
			});
		}
		// Preselects the food and temperature names of the current probe each time the dialog
		// opens.
		ProbeModel currentProbe = BT600.getProbeManager().getProbe(psbHorizontal.getCurrentItem());
		String foodName = currentProbe.getFoodInfo().getName();
		String tempName = currentProbe.getFoodTempInfo().getName();
		mFoodSelectDialog.selectItem(foodName, tempName);//显示默认选项
		mFoodSelectDialog.show();
	}

	private void initView() {
		llTempText = (LinearLayout) findViewById(R.id.lltemptext);
		kuan = (ImageView) findViewById(R.id.kuan);
		llTemp = (LinearLayout) findViewById(R.id.lltemp);
		bbq = (RelativeLayout) findViewById(R.id.bbq);
		temperatureBBQ = (TextView) findViewById(R.id.bbqtemp);
		bbqMin = (Button) findViewById(R.id.bbqmin);
		ivChart = (ImageView) findViewById(R.id.ivChart); 
		chartView = (ChartView) findViewById(R.id.chartView);
		bbqMax = (Button) findViewById(R.id.bbqmax);
		pb = (ProgressBar) findViewById(R.id.progressBar1);
		pb.setMax(PROGRESS_MAX_VALUE);
		temperature = (TextView) findViewById(R.id.temp);
		tempNoConnected = (TextView) findViewById(R.id.tempnoconnected);
		tempBBQNoConnected = (TextView) findViewById(R.id.tempbbqnoconnected);
		temp_f = (Button) findViewById(R.id.famtt);
		bbqtemp_f = (Button) findViewById(R.id.bbqfamtt);
		foodPic = (RelativeLayout) findViewById(R.id.foodpic);
		status = (AutoFitTextView) findViewById(R.id.status);
		foodPics = (ImageView) findViewById(R.id.foodpics);
		foodText = (AutoFitTextView) findViewById(R.id.food);
		setTemp = (Button) findViewById(R.id.settemp);
		psbHorizontal = (PhasedSeekBar) findViewById(R.id.psb_hor);

		home = (ImageButton) findViewById(R.id.home);
		home.setOnClickListener(this);
		foodPic.setOnClickListener(this);
		ivChart.setOnClickListener(this);
		// A long press on the chart icon goes to onLongClick, which offers to clear the history.
		ivChart.setOnLongClickListener(this);
		psbHorizontal.setListener(this);

		initMenu(BaseActivity.BottomMune.thermometers);

		temp_f.setText(tempUnitString);
		bbqtemp_f.setText(tempUnitString);
		// One selector drawable per probe, so the bar has four positions, indexed like chartInfo.
		adapter = new SimplePhasedAdapter(getResources(),new int[] {R.drawable.p1_selector, R.drawable.p2_selector, R.drawable.p3_selector, R.drawable.p4_selector });
		psbHorizontal.setAdapter(adapter);
		psbHorizontal.setPosition(0);
	}

	private void initData() {
		bindAlarmService();
	}

	private void updateCurrentProbe() {
		updateViewByProbe(BT600.getProbeManager().getProbe(psbHorizontal.getCurrentItem()));
	}

	private void updateViewByProbe(ProbeModel probe) {
		if (probe == null) {
			return;
		}
		psbHorizontal.flash();

		// BBQ probes show the min/max layout; other probes show the food layout with the progress
		// bar.
		if (probe.isInsertBBQ()) {
			llTemp.setVisibility(View.GONE);
			llTempText.setVisibility(View.GONE);
			bbq.setVisibility(View.VISIBLE);
		} else {
			llTemp.setVisibility(View.VISIBLE);
			llTempText.setVisibility(View.VISIBLE);
			bbq.setVisibility(View.GONE);
		}
		
		boolean isConnect = probe.isConnected() && probe.isGetTemp() ? true : false;
		
		// A reading is shown only when the service is ready and the probe is both connected and
		// has reported a temperature.
		if (BT600.getDevice().getConnectState() == HRServices.STATE_SERVICE_READY && isConnect) {//有效探针
			temperature.setVisibility(View.VISIBLE);
			temperatureBBQ.setVisibility(View.VISIBLE);
			tempNoConnected.setVisibility(View.GONE);
			tempBBQNoConnected.setVisibility(View.GONE);
			String temp = String.valueOf(tempUnitValue == Constants.TEMPERATURE_UNIT_F_VALUE ? probe.getCurrentFTemp() : Tools.FtoC(probe.getCurrentFTemp()));
			temperature.setText(temp);
			temperatureBBQ.setText(temp);
			
			if (probe.isInsertBBQ()) {
				pb.setVisibility(View.INVISIBLE);
				BBQTempInfo tempInfo = (BBQTempInfo) probe.getFoodTempInfo();
				// Green only when the reading is strictly inside the range; red at either limit or
				// outside it.
				if (probe.getCurrentFTemp() < tempInfo.getMaxTemp() && probe.getCurrentFTemp() > tempInfo.getMinTemp()) {
					kuan.setImageResource(R.drawable.bg_photo_green);
				} else {
					kuan.setImageResource(R.drawable.bg_photo_red);
				}
			} else {
				pb.setVisibility(View.VISIBLE);
				FoodTempInfo tempInfo = probe.getFoodTempInfo();
				if(tempInfo != null){
					// Float division and then truncation: 120 of a 160 target gives 75.
					int progress = (int) (probe.getCurrentFTemp() * PROGRESS_MAX_VALUE * 1.0f / tempInfo.getTemp());
					pb.setProgress(progress);
					if (progress >= PROGRESS_MAX_VALUE) {
						kuan.setImageResource(R.drawable.bg_photo_red);
						pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbarred));
					} else {
						// k is the °F still to go: 1..5 orange, 6..15 yellow, above 15 green, 0 or
						// less red. Example: target 160 and current 152 give k 8, yellow, with
						// progress 95.
						int k = tempInfo.getTemp() - probe.getCurrentFTemp();
						if (k <= 5 && k > 0) {
							kuan.setImageResource(R.drawable.bg_photo_orange);
							pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbarorange));
						} else if (k <= 15 && k > 5) {
							kuan.setImageResource(R.drawable.bg_photo_yellow);
							pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbaryellow));
						} else if (k > 15) {
							kuan.setImageResource(R.drawable.bg_photo_green);
							pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbargreen));
						} else {
							kuan.setImageResource(R.drawable.bg_photo_red);
							pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbarred));
						}
					}
				}
			}
		} else {//设备未连接或探针无温度
			temperature.setVisibility(View.GONE);
			temperatureBBQ.setVisibility(View.GONE);
			tempBBQNoConnected.setVisibility(View.VISIBLE);
			tempNoConnected.setVisibility(View.VISIBLE);
			kuan.setImageResource(R.drawable.bg_photo_grey);
			// No reading: grey frame, progress reset to 0, and the bar hidden for BBQ probes.
			pb.setVisibility(probe.isInsertBBQ() ? View.INVISIBLE : View.VISIBLE);
			pb.setProgress(0);
		}
		
		// The min/max buttons are refreshed even without a reading.
		if (probe.isInsertBBQ()) {
			BBQTempInfo tempInfo = (BBQTempInfo) probe.getFoodTempInfo();
			bbqMin.setText(String.valueOf(tempUnitValue == Constants.TEMPERATURE_UNIT_F_VALUE ? tempInfo.getMinTemp() : Tools.FtoC(tempInfo.getMinTemp())));
			bbqMax.setText(String.valueOf(tempUnitValue == Constants.TEMPERATURE_UNIT_F_VALUE ? tempInfo.getMaxTemp() : Tools.FtoC(tempInfo.getMaxTemp())));
		}
		
		FoodInfo foodInfo = probe.getFoodInfo();
		FoodTempInfo tempInfo = probe.getFoodTempInfo();
		foodPics.setImageResource(foodInfo.getImageResourceId());
		int temper = tempInfo.getTemp();
		String foodName = foodInfo.getName();
		status.setText(tempInfo.getName());
		foodText.setText(String.format("%s : ", foodName));
		String setTempText = String.valueOf(tempUnitValue == Constants.TEMPERATURE_UNIT_F_VALUE ? temper : Tools.FtoC(temper));
		setTemp.setText(setTempText);
		// Each refresh saves the probes to preferences and then redraws the chart.
		BT600.getProbeManager().saveProbeToPref();
		mockChartInfo();
	}

	private void mockChartInfo() {
		ArrayList<ChartInfo> list = chartInfo.get(psbHorizontal.getCurrentItem());
		ArrayList<Integer> flagTemps = new ArrayList<>();
		// With fewer than 3 points the x scale falls back to type One.
		if (list.size() > 2) {
			long timeOffset = list.get(list.size() - 1).getTime() - list.get(0).getTime();
			// Picks the first ChartXType whose value times 4 exceeds the span between the first
			// and last timestamps.
			if (timeOffset < Constants.ChartXType.One.value() * 4) {
				chartView.setXType(Constants.ChartXType.One.value());
			} else if (timeOffset < Constants.ChartXType.Two.value() * 4) {
				chartView.setXType(Constants.ChartXType.Two.value());
			} else if (timeOffset < Constants.ChartXType.Three.value() * 4) {
				chartView.setXType(Constants.ChartXType.Three.value());
			} else if (timeOffset < Constants.ChartXType.Four.value() * 4) {
				chartView.setXType(Constants.ChartXType.Four.value());
			} else {
				Log.d(TAG, "mockChartInfo: startTime------------>" + list.get(0).getTime());
				Log.d(TAG, "mockChartInfo: endTime------------>" + list.get(list.size() - 1).getTime());
				ArrayList<ChartInfo> listNew = new ArrayList<>();
				// Beyond Four*4, only points newer than the last time minus Four*3 are kept.
				long cutTime = list.get(list.size() - 1).getTime() - Constants.ChartXType.Four.value() * 3;
				for (ChartInfo chartInfo : list) {
					if (chartInfo.getTime() > cutTime) {
						listNew.add(chartInfo);
					}
				}
				// Replaces the probe's list in chartInfo; this call still draws the list held in
				// list, and the shorter one is read from the next call on.
				chartInfo.set(psbHorizontal.getCurrentItem(), listNew);
			}
			Log.d(TAG, "mockChartInfo: -------------------->" + timeOffset);
		} else {
			chartView.setXType(Constants.ChartXType.One.value());
		}
		
		ProbeModel probe = BT600.getProbeManager().getProbe(psbHorizontal.getCurrentItem());
		// Reference lines: max then min for BBQ, or the single target, converted when the unit
		// string is Celsius.
		if (probe.isInsertBBQ()) {
			BBQTempInfo tempInfo = (BBQTempInfo) probe.getFoodTempInfo();
			flagTemps.add(tempUnitString.equals(Constants.TEMPERATURE_UNIT_C) ? Tools.FtoC(tempInfo.getMaxTemp()) : tempInfo.getMaxTemp());
			flagTemps.add(tempUnitString.equals(Constants.TEMPERATURE_UNIT_C) ? Tools.FtoC(tempInfo.getMinTemp()) : tempInfo.getMinTemp());
		} else {
			FoodTempInfo tempInfo = probe.getFoodTempInfo();
			flagTemps.add(tempUnitString.equals(Constants.TEMPERATURE_UNIT_C) ? Tools.FtoC(tempInfo.getTemp()) : tempInfo.getTemp());
		}
		chartView.setyUnitChar(tempUnitString);
		chartView.setData(list);
		chartView.setFlagTemp(flagTemps);
		chartView.redraw();
	}

	private boolean first = true;

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
		// Applies a unit changed in settings while away, then refreshes the current probe.
		int temperatureId = mSettingPref.getTemperatureId();
		if (temperatureId != tempUnitValue) {
			tempUnitValue = temperatureId;
			tempUnitString = mSettingPref.getTemperatureUnitString();
			temp_f.setText(tempUnitString);
			bbqtemp_f.setText(tempUnitString);
		}
		updateCurrentProbe();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Both extras must be present; the probe at that position is selected and shown, and the
		// chart is shown or hidden as asked.
		if (intent.getExtras() != null && intent.getExtras().containsKey("extra_position") && intent.getExtras().containsKey("extra_chart_show")) {
			int position = intent.getExtras().getInt("extra_position");
			boolean showChart = intent.getExtras().getBoolean("extra_chart_show");
			psbHorizontal.setPosition(position);
			chartView.setVisibility(showChart ? View.VISIBLE : View.GONE);
			updateViewByProbe(BT600.getProbeManager().getProbe(position));
		}
	}

	private void bindAlarmService() {
		Intent gattServiceIntent = new Intent(this, BackGroudService.class);
		// BIND_AUTO_CREATE creates the service if needed; the connection below fills alarmService
		// and clears it on disconnect.
		bindService(gattServiceIntent, alarmConnection, BIND_AUTO_CREATE);
	}

	private final ServiceConnection alarmConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			alarmService = ((BackGroudService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			alarmService = null;
		}
	};

	@Override
	public void onDestroy() {
		// The device is disconnected and released, and all three listeners are removed before the
		// service is unbound.
		BT600.getDevice().disconnect();
		BT600.getDevice().unregisterListener(mOnProbeStatusChangeListener);
		BT600.getDevice().unregisterListener(mOnProbeTempChangeListener);
		BT600.getDevice().unregisterListener(mOnConnectChangeListener);
		BT600.getDevice().release();

		if (alarmConnection != null) {
			unbindService(alarmConnection);
		}
		super.onDestroy();
		list.remove(this);
		// Cancelling the timer stops further RECORD posts from the background thread.
		timer.cancel();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.home:
			startActivity(new Intent(Main.this, ProbeListActivity.class));
			break;
		case R.id.foodpic:
			// Food selection is ignored while the chart covers the screen.
			if (chartView.getVisibility() != View.VISIBLE) {
				showFoodSelectDialog();
			}
			break;
		case R.id.ivChart:
			// Toggles the chart and redraws it with the current data.
			chartView.setVisibility(chartView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			mockChartInfo();
			break;
		}
	}

	@Override
	public void onPositionSelected(int position) {
		ProbeModel probe = BT600.getProbeManager().getProbe(position);
		// Positions with no probe leave the display unchanged.
		if (probe == null) {
			return;
		}
		updateViewByProbe(probe);
	}
	
	@Override
	public boolean onLongClick(View v) {
		// Clearing is offered only while the chart is visible; returning true consumes the long
		// press in both cases.
		if (chartView.getVisibility() == View.VISIBLE) {
			clearData();
		}
		return true;
	}
	
	/**
	 * Confirmation dialog: OK empties only the selected probe's history and redraws, Cancel just
	 * closes it.
	 */
	private void clearData() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_layout);
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		TextView title = (TextView) dialog.findViewById(R.id.title);
		Button okbutton = (Button) dialog.findViewById(R.id.okbutton);
		Button cancelbutton = (Button) dialog.findViewById(R.id.cancelbutton);
		title.setText(R.string.cleardata);
		okbutton.setText(R.string.sure);
		cancelbutton.setText(R.string.donot);
		okbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chartInfo.get(psbHorizontal.getCurrentItem()).clear();
				mockChartInfo();
				dialog.cancel();
			}
		});
		cancelbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		dialog.show();
	}

}
