/*
 * Lets the user pick a probe. Any current connection is dropped, then a Bluetooth LE scan runs for
 * 30 seconds and lists devices whose names start with "bt-600" in any letter case, strongest
 * signal first. Scan results are handed to the UI thread, where a known address only gets its
 * signal updated and a new one is added and the list re-sorted. Tapping a row stops the scan,
 * stores the address, shows a spinner on that row and asks BT600 to connect. When the connection
 * listener reports STATE_CONNECTED, the screen opens Main and finishes.
 */
package com.dorvatro.bt600.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatro.bt600.R;
import com.dorvatro.bt600.SignalReceiver;
import com.dorvatro.bt600.help.BT600;
import com.dorvatro.bt600.help.OnConnectChangeListener;
import com.dorvatro.bt600.pojo.DeviceInfo;
import com.dorvatro.bt600.pref.DevicePref;
import com.dorvatro.bt600.tools.DataTools;
import com.dorvatro.bt600.utils.CactusUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceListActivity extends BaseActivity implements
		OnClickListener {
	public String TAG = "DeviceListActivity";
	/**
	 * Scan timeout in milliseconds: 30000 ms is 30 seconds.
	 */
	private static final long SCAN_PERIOD = 30000;

	private DeviceAdapter deviceAdapter;

	private ListView newDevicesListView;

	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * Compared against lowercased names, so this prefix must stay lowercase to match anything.
	 */
	private String DEVICE_NAME_PREFIX = "bt-600";

	private Handler mHandlers;

	private ProgressBar bar;
	private TextView noData;
	private DeviceInfo deviceInfo;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup the window
		this.setContentView(R.layout.device_list);

		mDevicePref = new DevicePref(this);
		bar = (ProgressBar) findViewById(R.id.progressBar1);
		noData = (TextView) this.findViewById(R.id.nodata);
		// Tapping the top bar starts a new scan
		findViewById(R.id.rltTop).setOnClickListener(this);

		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
			return;
		}

		mHandlers = new Handler();
		List<DeviceInfo> newDeviceList = new ArrayList<DeviceInfo>();
		Log.e(TAG, "onCreate: --------------deviceList");

        // Any state other than disconnected, including a connection in progress, triggers a
        // disconnect before the list is shown.
        if(BT600.getDevice().getConnectState() != BluetoothProfile.STATE_DISCONNECTED){
			Log.e(TAG, "onCreate: --------------hasDevice");
        	BT600.getDevice().disconnect();
		}

		deviceAdapter = new DeviceAdapter(this, newDeviceList);
		newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(deviceAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		scanLeDevice(true);

		BT600.getDevice().createReceive();

		// The listener removes itself once it sees STATE_CONNECTED, or when the screen is destroyed.
		BT600.getDevice().registerListener(mOnConnectChangeListener);
	}

	/**
	 * Scanning stops whenever the screen stops, and nothing restarts it on return; the user taps
	 * the top bar to scan again.
	 */
	@Override
	public void onStop() {
		// Make sure we're not doing discovery anymore
		scanLeDevice(false);
		Times.removeTimer(this);
		super.onStop();

	}

	@Override
	public void onDestroy() {
		// A screen left without a connection must not open Main when a later connection comes.
		BT600.getDevice().unregisterListener(mOnConnectChangeListener);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// Keep-alive is stopped before the default back handling, which shows BaseActivity's exit
		// dialog when exactly one activity is listed.
		CactusUtils.stopKeepAlive(this);

		super.onBackPressed();

	};

	private DevicePref mDevicePref;

	// The on-click listener for all devices in the ListViews
	private OnItemClickListener mDeviceClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			// Cancel discovery because we're about to connect
			deviceInfo = deviceAdapter.getItem(position);

			// Removes the pending timeout so it cannot fire after the tap. Otherwise it would show
			// the no-data text or cut short a rescan started within the 30 seconds.
			mHandlers.removeCallbacksAndMessages(null);
			scanLeDevice(false);

			// BaseActivity screens created after this copy DataTools.hAddress into hDeviceAddress,
			// and mDevicePref keeps the address as well.
			DataTools.hAddress = deviceInfo.getAddress(); 
			mDevicePref.setAddress(deviceInfo.getAddress());

			// Marks the tapped row so getView shows its spinner until a rescan resets the mark.
			mark = position;
			deviceAdapter.notifyDataSetChanged();

			// Hands the row's last signal strength to SignalReceiver before connecting.
			SignalReceiver.lastRssi = deviceInfo.getRssi();

			BT600.getDevice().connect(deviceInfo.getAddress());

		}

	};
	/**
	 * Position of the tapped row; -1 means no row is chosen, and each rescan resets it to -1.
	 */
	private int mark = -1;

	/**
	 * With true, shows the progress bar, posts a stop after SCAN_PERIOD and starts the scan. With
	 * false, hides the bar and stops the scan at once. Each true call posts another timeout, so
	 * onClick allows it only while the bar is hidden.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			bar.setVisibility(View.VISIBLE);
			Log.d(TAG, "scanLeDevice=" + enable);

			mHandlers.postDelayed(new Runnable() {

				@Override
				public void run() {
					// When the timeout fires, the bar is hidden and, if nothing was found, the
					// no-data text is shown.
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					bar.setVisibility(View.GONE);
					if (deviceAdapter.getObjects().size() == 0) {
						noData.setVisibility(View.VISIBLE);
					}
					Log.i(TAG, "stop mScanning");
				}
			}, SCAN_PERIOD);
			mBluetoothAdapter.startLeScan(mLeScanCallback);

		} else {
			bar.clearAnimation();
			bar.setVisibility(View.GONE);
			Log.i(TAG, "false mScanning");
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	// Device scan callback.
	private LeScanCallback mLeScanCallback = new LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				byte[] scanRecord) {

			if (null == device) {
				return;
			}

		Log.e(TAG, "device name:" + "---------------->" + device.getName());
			Log.e(TAG, "device address:" + "---------------->" + device.getAddress());

			String name = device.getName();
			// Devices with no name or another prefix are ignored; a name such as "BT-600 x" still
			// passes because it is lowercased first.
			if (!TextUtils.isEmpty(name)
					&& name.toLowerCase().startsWith(DEVICE_NAME_PREFIX)) {

				Log.d(TAG, "device name:" + device.getName() + ","
						+ device.getAddress());

				// The scan callback can run off the main thread, so the adapter is touched only
				// inside this runnable on the UI thread.
				runOnUiThread(new DeviceRunnable(device, rssi));

			}

		}
	};

	private OnConnectChangeListener mOnConnectChangeListener = new OnConnectChangeListener() {

		@Override
		public void onConnectChange(int connectStatus) {
			switch (connectStatus) {
			case BluetoothProfile.STATE_CONNECTED:
				// The listener removes itself first, so a later connect event cannot start Main a
				// second time.
				BT600.getDevice().unregisterListener(mOnConnectChangeListener);
				Intent intent = new Intent(DeviceListActivity.this, Main.class);
				startActivity(intent);
				finish();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rltTop:
			// A tap during a scan is ignored. Otherwise the list, the marked row and the no-data
			// text are reset and a new scan starts.
			if (bar.getVisibility() == View.VISIBLE)
				return;
			noData.setVisibility(View.GONE);
			mark = -1;
			deviceAdapter.getObjects().clear();
			deviceAdapter.notifyDataSetChanged();
			scanLeDevice(true);
		default:
			break;
		}
	}

	private class DeviceRunnable implements Runnable {

		private BluetoothDevice device;

		private int rssi;

		public DeviceRunnable(BluetoothDevice device, int rssi) {
			this.device = device;
			this.rssi = rssi;
		}

		@Override
		public void run() {
			// Devices are matched by address. A repeated advert only updates the stored signal
			// strength and does not re-sort the list.
			boolean isUpdate = false;
			for (DeviceInfo deviceInfo : deviceAdapter.getObjects()) {
				if (deviceInfo.getAddress().equals(device.getAddress())) {
					deviceInfo.setRssi(rssi);
					isUpdate = true;
					break;
				}
			}

			if (!isUpdate) {
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.setName(device.getName());
                deviceInfo.setAddress(device.getAddress());
                deviceInfo.setRssi(rssi);
				deviceInfo.setDevice(device);
				deviceAdapter.getObjects().add(deviceInfo);
				// Strongest signal first
				Collections.sort(deviceAdapter.getObjects(), new Comparator<DeviceInfo>() {
		        public int compare(DeviceInfo arg0, DeviceInfo arg1) {
		            return arg1.getRssi()-arg0.getRssi();
		        }  
		       }); 

			}
			deviceAdapter.notifyDataSetChanged();
		}

	}

	class DeviceAdapter extends BaseAdapter {

		LayoutInflater inflater;

		Context context;

		List<DeviceInfo> devices;

		public DeviceAdapter(Context context, List<DeviceInfo> devices) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.devices = devices;
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		public List<DeviceInfo> getObjects() {
			return devices;
		}

		@Override
		public DeviceInfo getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			if (convertView != null) {
				view = (ViewGroup) convertView;
			} else {
				view = (ViewGroup) inflater.inflate(R.layout.device_elementh,
						null);
			}

			DeviceInfo deviceInfo = devices.get(position);

			ImageView device_image = (ImageView) view
					.findViewById(R.id.image);
			TextView address = (TextView) view.findViewById(R.id.address);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView rssi = (TextView) view.findViewById(R.id.rssi);

			ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBar1);
			// The signal strength text is always hidden.
			rssi.setVisibility(View.GONE);

			if (mark == position) {
				bar.setVisibility(View.VISIBLE);
			} else {
				bar.setVisibility(View.GONE);
			}

			if (deviceInfo.getName() == null) {
				name.setText(deviceInfo.getAddress());
			} else {
				name.setText(deviceInfo.getName());
			}
			address.setText(deviceInfo.getAddress());

			// Bonded devices are drawn grey with the connected icon; others are white with the app
			// icon.
			if (deviceInfo.getBondState() == BluetoothDevice.BOND_BONDED) {
				name.setTextColor(Color.GRAY);
				address.setTextColor(Color.GRAY);
				device_image.setImageResource(R.drawable.icon_connected);
			} else {
				name.setTextColor(Color.WHITE);
				address.setTextColor(Color.WHITE);
				device_image.setImageResource(R.drawable.ic_launcher);
			}

			return view;
		}
	}

}
