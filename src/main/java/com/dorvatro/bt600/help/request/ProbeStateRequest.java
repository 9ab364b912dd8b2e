/*
 * Reads CHARACTERISTIC_TEMP_SAMPLE_TIME in the base service through ReadRequest's retrying read.
 */
package com.dorvatro.bt600.help.request;

import com.dorvatro.bt600.bluebooth.HRServices;
import com.dorvatro.bt600.help.BT600;

public class ProbeStateRequest extends ReadRequest {
	
	public ProbeStateRequest(HRServices mServices) {
		super(mServices, BT600.SERVICE_BASE,
				BT600.CHARACTERISTIC_TEMP_SAMPLE_TIME);
	}

}
