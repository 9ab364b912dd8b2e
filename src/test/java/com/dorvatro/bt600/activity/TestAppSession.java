package com.dorvatro.bt600.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;

import com.dorvatro.bt600.SignalReceiver;
import com.dorvatro.bt600.bluebooth.BackGroudService;
import com.dorvatro.bt600.help.BT600;
import com.dorvatro.bt600.help.RingAlertHelper;
import com.dorvatro.bt600.standin.Thermometer;
import com.dorvatro.bt600.tools.DataTools;
import com.dorvatro.bt600.view.chart.ChartView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Application Robolectric creates for the app. It does Android's part in binding the app's
 * services: the bound service is built and created once, and its binder handed to the binds that
 * name it. Activities bind through their own context, which this class does not see, so
 * BackGroudService, which Main binds, is made ready as soon as the app is up. Each test is a new
 * start of the app, which on Android is a new process: the previous run's services, Main's chart
 * timer, the thermometer's connection reports and the statics it left behind go before the app
 * starts again.
 */
public class TestAppSession extends AppSession {
	private static final List<ServiceController<? extends Service>> services = new ArrayList<>();
	private final Set<String> running = new HashSet<>();

	@Override
	public void onCreate() {
		freshSingletons();
		super.onCreate();
		freshStatics();
		serve(new Intent(this, BackGroudService.class));
	}

	@Override
	public boolean bindService(Intent service, ServiceConnection conn, int flags) {
		serve(service);
		return super.bindService(service, conn, flags);
	}

	private static void freshSingletons() {
		for (android.app.Activity screen : BaseActivity.list) {
			if (screen instanceof Main) {
				((Main) screen).timer.cancel();
			}
		}
		services.forEach(ServiceController::destroy);
		services.clear();
		try {
			Thermometer.awaitReports();
			Field device = BT600.class.getDeclaredField("mBT600");
			device.setAccessible(true);
			BT600 old = (BT600) device.get(null);
			if (old != null) {
				old.clearAll();
				Field receive = BT600.class.getDeclaredField("mReceive");
				receive.setAccessible(true);
				receive.set(old, null);
				old.release();
			}
			device.set(null, null);
			Field helper = RingAlertHelper.class.getDeclaredField("mHelper");
			helper.setAccessible(true);
			helper.set(null, null);
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void freshStatics() {
		BaseActivity.list.clear();
		BaseActivity.frontCounter = 0;
		BaseActivity.alarmService = null;
		Main.chartInfo.clear();
		Alert.alertShowed = false;
		SignalReceiver.lastRssi = SignalReceiver.WITHOUT_SIGNAL;
		DataTools.hAddress = null;
		DataTools.timeMaps.clear();
		DataTools.isStopTimer = false;
		DataTools.exitTimePorbe = BackGroudService.PROBE_ALARM_DOWN_1;
		DataTools.uTimeTemp1 = DataTools.uTimeTemp2 = DataTools.uTimeTemp3 = DataTools.uTimeTemp4 = 0;
		ChartView.isDraw = true;
	}

	private void serve(Intent intent) {
		if (!running.add(intent.getComponent().getClassName())) {
			return;
		}
		try {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
			services.add(controller);
			Service service = controller.get();
			shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
