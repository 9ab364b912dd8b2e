/*
 * Writes the given bytes to CHARACTERISTIC_POWER in the base service through WriteRequest's
 * retrying send.
 */
package com.dorvatro.bt600.help.request;

import com.dorvatro.bt600.bluebooth.HRServices;
import com.dorvatro.bt600.help.BT600;

public class WritePowerStateRequest extends WriteRequest {
	public WritePowerStateRequest(HRServices mServices, byte[] values) {
		super(mServices, BT600.SERVICE_BASE, BT600.CHARACTERISTIC_POWER,
				values);
	}
}
