/*
 * Process-wide application object that, in the main process only, binds the BLE service and sets
 * up the display, preference and keep-alive helpers. The service reference arrives later through
 * the connection callback, which also initializes the service and passes it to the BT600 device.
 * Static getters expose both the instance and the service. The time flags and alarm maps are plain
 * holders that other screens read and write.
 */
package com.dorvatro.bt600.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvatro.bt600.bluebooth.HRServices;
import com.dorvatro.bt600.help.BT600;
import com.dorvatro.bt600.pojo.AlarmInfo;
import com.dorvatro.bt600.utils.CactusUtils;
import com.dorvatro.bt600.utils.DisplayUtils;

import java.util.Map;

import net.nashlegend.anypref.AnyPref;

public class AppSession extends Application {
	
	private static AppSession mInstance;
	
	private static HRServices bLeService;
	
	private boolean isTime1Stop;
	
	
	private boolean isTime2Stop;
	
	private boolean isTime3Stop;
	
	private boolean isTime4Stop;
	
	
	private Map<String, AlarmInfo> alarmUpMap;
	
	private Map<String, AlarmInfo> alarmDownMap;

	public boolean isTime1Stop() {
		return isTime1Stop;
	}

	public void setTime1Stop(boolean isTime1Stop) {
		this.isTime1Stop = isTime1Stop;
	}

	public boolean isTime2Stop() {
		return isTime2Stop;
	}

	public void setTime2Stop(boolean isTime2Stop) {
		this.isTime2Stop = isTime2Stop;
	}

	public boolean isTime3Stop() {
		return isTime3Stop;
	}

	public void setTime3Stop(boolean isTime3Stop) {
		this.isTime3Stop = isTime3Stop;
	}

	public boolean isTime4Stop() {
		return isTime4Stop;
	}

	public void setTime4Stop(boolean isTime4Stop) {
		this.isTime4Stop = isTime4Stop;
	}

	public Map<String, AlarmInfo> getAlarmUpMap() {
		return alarmUpMap;
	}

	public void setAlarmUpMap(Map<String, AlarmInfo> alarmUpMap) {
		this.alarmUpMap = alarmUpMap;
	}

	public Map<String, AlarmInfo> getAlarmDownMap() {
		return alarmDownMap;
	}

	public void setAlarmDownMap(Map<String, AlarmInfo> alarmDownMap) {
		this.alarmDownMap = alarmDownMap;
	}

	/**
	 * Scans the running processes for the one whose pid matches ours. If none matches it returns
	 * an empty name, which then fails the package-name check in onCreate.
	 */
	private String getCurrentProcessName(){
		int currentProcessId = android.os.Process.myPid();
		String processName = "";
		ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
			if (process.pid == currentProcessId) {
				processName = process.processName;
			}
		}
		return processName;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Android creates this object in every process of the app, but the other processes return
		// here before binding, so only the main process holds the singleton and the service.
		if (!getApplicationContext().getPackageName().equals(getCurrentProcessName())) {
			return;
		}

		mInstance = this;
		bindBleService();
		DisplayUtils.setDefaultDisplay(this);
		AnyPref.init(this);
		CactusUtils.startKeepAlive(this);
	}

	public static AppSession getInstance() {
		return mInstance;
	}
	
	/**
	 * Binding is asynchronous, so a call that finds no reference starts a bind and still returns
	 * null; the field is set only once onServiceConnected runs. It relies on onCreate having
	 * already set mInstance.
	 */
	public static HRServices getBleService() {
		if (bLeService == null) {
			mInstance.bindBleService();
		}
		return bLeService;
	}
	
	private void bindBleService() {
		Intent gattServiceIntent = new Intent(this, HRServices.class);
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			bLeService = ((HRServices.LocalBinder) service).getService();
			bLeService.initialize();
			BT600.getDevice().init(mInstance, bLeService);
		}

		// Leaves bLeService as it was, so getBleService does not rebind after a disconnect.
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
		}
	};
	
	public void unBindService()
	{
		unbindService(mServiceConnection);
	}
}
