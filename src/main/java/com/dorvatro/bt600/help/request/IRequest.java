/*
 * Base of each queued request: it keeps the services object, and execute performs the request.
 */
package com.dorvatro.bt600.help.request;

import com.dorvatro.bt600.bluebooth.HRServices;

public abstract class IRequest {

	protected HRServices mServices = null;

	public IRequest(HRServices mServices) {

		this.mServices = mServices;
	}

	public abstract void execute();

}
