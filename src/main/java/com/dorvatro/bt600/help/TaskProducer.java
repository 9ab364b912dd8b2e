/*
 * Sends the device its startup queries once, then requests signal strength every five seconds
 * until shutDown sets the flag.
 */
package com.dorvatro.bt600.help;

import android.util.Log;

import com.dorvatro.bt600.tools.probe.ProbeModel;

/**
 * 探针数据获取 
 */
public class TaskProducer extends Thread {

	private volatile boolean flag;

	public void shutDown() {
		flag = true;
	}

	@Override
	public void run() {
		// One-time setup order: probe state, each probe's temperature, each probe's range, battery,
		// then version.
		BT600.getDevice().getProbeState();
		// Each probe loop runs only if a probe manager exists with probes. Separate loops queue
		// every temperature read before any range write.
		if (BT600.getProbeManager() != null
				&& BT600.getProbeManager().getProbeSize() > 0) {
			for (ProbeModel probe : BT600.getProbeManager().getProbes()) {
				BT600.getDevice().getProbeTemp(
						probe.getProbeId());
			}
		}
		if (BT600.getProbeManager() != null
				&& BT600.getProbeManager().getProbeSize() > 0) {
			for (ProbeModel probe : BT600.getProbeManager().getProbes()) {
				BT600.getDevice().setTempRange(
						probe);
			}
		}
		BT600.getDevice().getBattery();
		BT600.getDevice().getVersion();
		// The flag is read once per five-second cycle, so stopping can lag by up to five seconds.
		while (true) {
			if (flag)
				break;
			try {
				Log.d("TaskProducer", "TaskProducer----------");
				BT600.getDevice().getRssi();
				Thread.sleep(CMD_DELAY_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	public static final int CMD_DELAY_TIME = 5000;
}
