package com.dorvatro.bt600.activity;

import android.widget.ImageView;

import com.dorvatro.bt600.R;
import com.dorvatro.bt600.SignalReceiver;

/**
 * Base of the screens with a signal icon (R.id.signal): it follows the link's RSSI while the
 * screen is visible.
 */
public class RssiListenActivity extends BaseActivity {
	private SignalReceiver signalReceiver;

	@Override
	protected void onStart() {
		super.onStart();
		if (signalReceiver == null) {
			signalReceiver = new SignalReceiver(this, (ImageView) findViewById(R.id.signal));
		}
		signalReceiver.register();
	}

	@Override
	protected void onStop() {
		super.onStop();
		signalReceiver.unregister();
	}
}
