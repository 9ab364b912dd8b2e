/*
 * Asks for the link's signal strength once when the services object exists and is ready, with no
 * retry.
 */
package com.dorvatro.bt600.help.request;

import com.dorvatro.bt600.bluebooth.HRServices;

public class RssiRequest extends IRequest {

	public RssiRequest(HRServices mServices) {
		super(mServices);
	}

	@Override
	public void execute() {
		if (mServices != null && mServices.isReady()) {
			mServices.readRemoteRssi();
		}
	}
}
