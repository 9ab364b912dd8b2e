/*
 * Reads the battery characteristic of the battery service through ReadRequest's retrying read.
 */
package com.dorvatro.bt600.help.request;

import com.dorvatro.bt600.bluebooth.HRServices;
import com.dorvatro.bt600.help.BT600;

public class BatteryRequest extends ReadRequest {
	public BatteryRequest(HRServices mServices) {
		super(mServices, BT600.SERVICE_BATTERY, BT600.CHARACTERISTIC_BATTERY);
	}
}
