/*
 * Reads CHARACTERISTIC_VERSION in the version service through ReadRequest's retrying read.
 */
package com.dorvatro.bt600.help.request;

import com.dorvatro.bt600.bluebooth.HRServices;
import com.dorvatro.bt600.help.BT600;

public class VersionRequest extends ReadRequest {
	public VersionRequest(HRServices mServices) {
		super(mServices, BT600.SERVICE_VERSION, BT600.CHARACTERISTIC_VERSION);
	}
}
