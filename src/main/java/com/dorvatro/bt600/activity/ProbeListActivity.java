/*
 * Shows one row per probe from BT600's probe manager, with food name, target and current
 * temperature, connection state and a progress bar toward the target, and lets one row expand into
 * a temperature history chart. The device listeners registered in initData and the DataReceive
 * broadcast receiver both only call notifyDataSetChanged, so rows are redrawn from the live
 * ProbeModel objects. onDestroy unregisters them all. The index field is shared by the adapter and
 * mockChartInfo: it names the probe whose chart is open (INDEX_DEAFAULT when none) and indexes
 * both Main.chartInfo and the probe manager. Tapping a row or an open chart opens Main for that
 * probe and closes this screen.
 */
package com.dorvatro.bt600.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.dorvatro.bt600.Constants;
import com.dorvatro.bt600.R;
import com.dorvatro.bt600.help.BT600;
import com.dorvatro.bt600.help.OnConnectChangeListener;
import com.dorvatro.bt600.help.OnProbeStatusChangeListener;
import com.dorvatro.bt600.help.OnProbeTempChangeListener;
import com.dorvatro.bt600.pojo.BBQTempInfo;
import com.dorvatro.bt600.pojo.FoodInfo;
import com.dorvatro.bt600.pojo.FoodTempInfo;
import com.dorvatro.bt600.pref.SettingPref;
import com.dorvatro.bt600.tools.Tools;
import com.dorvatro.bt600.tools.probe.ProbeModel;
import com.dorvatro.bt600.view.chart.ChartInfo;
import com.dorvatro.bt600.view.chart.ChartView;
import com.dorvatro.bt600.widget.AutoFitTextView;

import java.util.ArrayList;
import java.util.List;

public class ProbeListActivity extends RssiListenActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private String TAG="ProbeListActivity";
	private ListView listView;
	private PorbeListAdapter adapter;
	private Button back;
	private SettingPref mSettingPref;
	/**
	 * Compared with TEMPERATURE_UNIT_F_VALUE; it and tempUnitString are read once per activity
	 * instance in initData.
	 */
	private int tempUnitValue;
	private String tempUnitString;

	public static final int INDEX_DEAFAULT = -1;
	/**
	 * Position of the row whose chart is expanded; only one chart is open at a time.
	 */
	private int index = INDEX_DEAFAULT;
	private DataReceive dataReceive;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_porbe_list);
		mSettingPref = new SettingPref(this);

		listView = (ListView) findViewById(R.id.list);
		back=(Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		initData();

		// The adapter reads the list returned by getProbes on every redraw, so the listener
		// callbacks need do nothing but notifyDataSetChanged.
		adapter = new PorbeListAdapter(this,BT600.getProbeManager().getProbes());
		listView.setAdapter(adapter);

		// Adds this activity to the inherited list; onDestroy removes it again.
		list.add(this);
		dataReceive = new DataReceive();
		dataReceive.register(this);
	}

	private void initData(){
		tempUnitValue = mSettingPref.getTemperatureId();
		tempUnitString = mSettingPref.getTemperatureUnitString();
		BT600.getDevice().registerListener(mOnProbeStatusChangeListener);
		BT600.getDevice().registerListener(mOnProbeTempChangeListener);
		BT600.getDevice().registerListener(mOnConnectChangeListener);
	}

	private OnProbeStatusChangeListener	mOnProbeStatusChangeListener = new OnProbeStatusChangeListener() {

		@Override
		public void onProbeStatusChangeListener() {
			adapter.notifyDataSetChanged();
		}
	};
	private OnProbeTempChangeListener mOnProbeTempChangeListener = new OnProbeTempChangeListener() {

		@Override
		public void onProbeTempChange(int probeNum) {
			adapter.notifyDataSetChanged();
		}
	};
	private OnConnectChangeListener mOnConnectChangeListener = new OnConnectChangeListener() {

		@Override
		public void onConnectChange(int new_state) {
			adapter.notifyDataSetChanged();
		}
	};


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The false flag opens Main without the chart, unlike the chart click below, which passes
		// true.
		startActivity(Main.creatIntent(this, position, false));
		finish();
	}

	private class PorbeListAdapter extends BaseAdapter{
		List<ProbeModel> list;
		private LayoutInflater inflater;
		private int[] icons = {R.drawable.p1_selector,
				R.drawable.p2_selector, R.drawable.p3_selector,
				R.drawable.p4_selector};

		public PorbeListAdapter(Context context,List<ProbeModel> list){
			this.list=list;
			this.inflater=LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			ProbeModel item = list.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.porbelistitem, null);
				viewHolder = new ViewHolder();
				viewHolder.foodname = (AutoFitTextView) convertView.findViewById(R.id.foodname);
				viewHolder.temp = (AutoFitTextView) convertView.findViewById(R.id.temp);
				viewHolder.title = (ImageView) convertView.findViewById(R.id.titleImage);
				viewHolder.bbqMinTemp = (AutoFitTextView) convertView.findViewById(R.id.minbbqtemp);
				viewHolder.maxTemp = (AutoFitTextView) convertView.findViewById(R.id.maxtemp);
				viewHolder.minTemp = (TextView) convertView.findViewById(R.id.mintemp);
				viewHolder.notConnected= (TextView) convertView.findViewById(R.id.notconnectedshow);
				viewHolder.pb= (ProgressBar) convertView.findViewById(R.id.progressBar1);
				viewHolder.canf= (TextView) convertView.findViewById(R.id.fc);
				viewHolder.pb.setMax(Main.PROGRESS_MAX_VALUE);
				viewHolder.lltTemp = (LinearLayout) convertView.findViewById(R.id.lltTemp);
				viewHolder.chartView = (ChartView) convertView.findViewById(R.id.chartView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// A probe counts as connected only when it is both connected and has reported a
			// temperature.
			boolean isConnected = item.isConnected() && item.isGetTemp();
			FoodInfo foodInfo = item.getFoodInfo();
			FoodTempInfo foodTempInfo = item.getFoodTempInfo();
			viewHolder.foodname.setText(foodInfo.getName());
			// icons holds four selector drawables, one for each probe position from 0 to 3.
			viewHolder.title.setImageResource(icons[position]);
			// Enabled and selected are set to opposite values so the selector drawable can show
			// the disconnected look.
			viewHolder.title.setEnabled(isConnected);
			viewHolder.title.setSelected(!isConnected);
			viewHolder.temp.setText(foodTempInfo.getName());
			// Temperatures are held in Fahrenheit and converted with Tools.FtoC only when the unit
			// setting is not Fahrenheit.
			viewHolder.maxTemp.setText("" + (tempUnitValue==Constants.TEMPERATURE_UNIT_F_VALUE ? foodTempInfo.getTemp():Tools.FtoC(foodTempInfo.getTemp())));

			if (item.isInsertBBQ()) {
				// With a BBQ probe the temp info is a BBQTempInfo carrying a range, so its minimum
				// is shown in place of the progress bar.
				BBQTempInfo bBQTempInfo = (BBQTempInfo) foodTempInfo;
				viewHolder.pb.setVisibility(View.GONE);
				viewHolder.bbqMinTemp.setVisibility(View.VISIBLE);
				viewHolder.bbqMinTemp.setText(""+(tempUnitValue==Constants.TEMPERATURE_UNIT_F_VALUE ? bBQTempInfo.getMinTemp():Tools.FtoC(bBQTempInfo.getMinTemp())));

			} else {
				viewHolder.pb.setVisibility(isConnected ? View.VISIBLE : View.GONE);
				viewHolder.bbqMinTemp.setVisibility(View.GONE);

			}
			viewHolder.canf.setText(tempUnitString);
			viewHolder.notConnected.setVisibility(isConnected ? View.GONE:View.VISIBLE);
			viewHolder.minTemp.setVisibility(isConnected ? View.VISIBLE:View.GONE);
			viewHolder.canf.setVisibility(isConnected ? View.VISIBLE:View.GONE);

			viewHolder.minTemp.setText(""+(tempUnitValue==Constants.TEMPERATURE_UNIT_F_VALUE ? item.getCurrentFTemp():Tools.FtoC(item.getCurrentFTemp())));

			if (viewHolder.pb.getVisibility()==View.VISIBLE){
				// The progress is the current temperature as a fraction of the target, scaled to
				// PROGRESS_MAX_VALUE; for example, 150 against a target of 200 gives three
				// quarters of the maximum.
				int progressValue = (int) (item.getCurrentFTemp() * Main.PROGRESS_MAX_VALUE
						* 1.0f / foodTempInfo.getTemp());
				viewHolder.pb.setProgress(progressValue);

				// At or past the target, the bar turns red.
				if (progressValue>=Main.PROGRESS_MAX_VALUE){
					viewHolder.pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbarred));
				}else{
					// The colour comes from degrees left to the target: at a target of 200, a
					// reading of 197 leaves 3 (orange), 190 leaves 10 (yellow) and 180 leaves 20
					// (green); any other difference falls through to red.
					int diff = foodTempInfo.getTemp() - item.getCurrentFTemp();

					if (diff<=5 && diff>0){
						viewHolder.pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbarorange));
					}else if (diff<=15 && diff>5){
						viewHolder.pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbaryellow));
					}else if (diff>15){
						viewHolder.pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbargreen));
					}else{
						viewHolder.pb.setProgressDrawable(getResources().getDrawable(R.drawable.alarmprogressbarred));
					}
				}
			}
			// mockChartInfo reads the index field rather than position, and the two are equal
			// here.
			if (index == position){
				viewHolder.chartView.setVisibility(View.VISIBLE);
				mockChartInfo(viewHolder.chartView);
			}else {
				viewHolder.chartView.setVisibility(View.GONE);
			}

			viewHolder.lltTemp.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping an open row closes its chart; tapping a row that shows the
					// not-connected label does nothing. Otherwise this row's chart opens, and the
					// redraw collapses any other open chart.
					if(viewHolder.chartView.getVisibility()==View.VISIBLE){
						index = INDEX_DEAFAULT;
					}else{
						if (viewHolder.notConnected.getVisibility() == View.VISIBLE)
							return;
						index = position;
					}
					
					notifyDataSetChanged();
					
				}
			});
			viewHolder.chartView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The true flag asks Main to open with the chart for this probe.
					startActivity(Main.creatIntent(ProbeListActivity.this, position, true));
					finish();
					
				}
			});
			return convertView;
		}
	}
	static class ViewHolder {
        AutoFitTextView foodname;
        AutoFitTextView temp;
        AutoFitTextView bbqMinTemp;
        TextView minTemp;
        TextView notConnected;
        AutoFitTextView maxTemp;
        TextView canf;
        ImageView title;
        ProgressBar pb;
        LinearLayout lltTemp;
        ChartView chartView;
    }

	/**
	 * 根据当前选中探针的历史数据设置曲线图
	 * 
	 * @param chartView2
	 */
	private void mockChartInfo(ChartView chartView2) {

		// Main.chartInfo is indexed by probe position; the scale below treats its first and last
		// entries as the earliest and latest points.
		ArrayList<ChartInfo> datas = Main.chartInfo.get(index);
		ArrayList<Integer> flags = new ArrayList<>();
		// With fewer than three points, the finest x scale is used.
		if (datas.size() > 2) {

			long interval = datas.get(datas.size() - 1).getTime() - datas.get(0).getTime();
			// Picks the smallest x scale for which four units cover the whole interval; for
			// example, a span of three One units selects One.
			if (interval < 4 * Constants.ChartXType.One.value()) {
				chartView2.setXType(Constants.ChartXType.One.value());

			} else if (interval < 4 * Constants.ChartXType.Two.value()) {
				chartView2.setXType(Constants.ChartXType.Two.value());
			} else if (interval < 4 * Constants.ChartXType.Three.value()) {
				chartView2.setXType(Constants.ChartXType.Three.value());
			} else if (interval < 4 * Constants.ChartXType.Four.value()) {
				chartView2.setXType(Constants.ChartXType.Four.value());
			} else {
				// Once the history spans at least four Four units, points in the first Four unit
				// are dropped and the trimmed list replaces the stored one. datas still refers to
				// the untrimmed list, and the x scale is left as it was on this pass.
				ArrayList<ChartInfo> listNew = new ArrayList<ChartInfo>();
				long cutTime = datas.get(0).getTime() + Constants.ChartXType.Four.value();
				for (ChartInfo d : datas) {
					if (d.getTime() > cutTime) {
						listNew.add(d);
					}
				}
				Main.chartInfo.set(index, listNew);
			}
		} else {
			chartView2.setXType(Constants.ChartXType.One.value());
		}

		ProbeModel probeModel = BT600.getProbeManager().getProbe(index);
		// BBQ probes get two reference lines (maximum and minimum); other probes get one at the
		// target temperature.
		if (probeModel.isInsertBBQ()) {
			BBQTempInfo bi = (BBQTempInfo) probeModel.getFoodTempInfo();
			// Unlike getView, the conversion here is chosen by comparing the unit string with
			// TEMPERATURE_UNIT_C.
			flags.add(tempUnitString.equals(Constants.TEMPERATURE_UNIT_C)?Tools.FtoC(bi.getMaxTemp()):bi.getMaxTemp());
			flags.add(tempUnitString.equals(Constants.TEMPERATURE_UNIT_C)?Tools.FtoC(bi.getMinTemp()):bi.getMinTemp());
		} else {
			FoodTempInfo foodTemp = probeModel.getFoodTempInfo();
			flags.add(tempUnitString.equals(Constants.TEMPERATURE_UNIT_C)?Tools.FtoC(foodTemp.getTemp()):foodTemp.getTemp());

		}
		// 设置刻度的单位
		chartView2.setyUnitChar(tempUnitString);
		// 设置图中的点
		chartView2.setData(datas);
		// 设置标记温度线
		chartView2.setFlagTemp(flags);
		chartView2.redraw();

	}

	@Override
	public void onDestroy() {
		// The same listener instances registered in initData are removed, so the device stops
		// calling into this finished activity.
		BT600.getDevice().unregisterListener(mOnProbeStatusChangeListener);
		BT600.getDevice().unregisterListener(mOnProbeTempChangeListener);
		BT600.getDevice().unregisterListener(mOnConnectChangeListener);
		list.remove(this);
		dataReceive.unregist(this);
		super.onDestroy();
	}


	class DataReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (Constants.ACTION_DATA_CHANGED.equals(action)) {
				// Data-changed broadcasts cause a redraw only while a chart is open; the device
				// listeners cover the other row updates.
				if (index == INDEX_DEAFAULT)
					return;
				adapter.notifyDataSetChanged();
			}
		}

		public void register(Context context) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Constants.ACTION_DATA_CHANGED);
			// Registered through BroadcastReceiverCompat, while unregist removes it with the
			// context's own unregisterReceiver.
			BroadcastReceiverCompat.registerReceiver(context, this, filter);
		}

		public void unregist(Context context) {
			context.unregisterReceiver(this);
		}

	}

}
