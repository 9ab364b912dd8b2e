package com.dorvatro.bt600.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;

import com.dorvatro.bt600.bluebooth.BackGroudService;

import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.Set;

/**
 * The Application Robolectric creates for the app. It does Android's part in binding the app's
 * services: the bound service is built and created once, and its binder handed to the binds that
 * name it. Activities bind through their own context, which this class does not see, so
 * BackGroudService, which Main binds, is made ready as soon as the app is up.
 */
public class TestAppSession extends AppSession {
	private final Set<String> running = new HashSet<>();

	@Override
	public void onCreate() {
		super.onCreate();
		serve(new Intent(this, BackGroudService.class));
	}

	@Override
	public boolean bindService(Intent service, ServiceConnection conn, int flags) {
		serve(service);
		return super.bindService(service, conn, flags);
	}

	private void serve(Intent intent) {
		if (!running.add(intent.getComponent().getClassName())) {
			return;
		}
		try {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			Service service = Robolectric.buildService(type, intent).create().get();
			shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
