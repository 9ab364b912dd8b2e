/*
 * Sends stored bytes to one characteristic when the services object exists and is ready; otherwise
 * execute does nothing.
 */
package com.dorvatro.bt600.help.request;

import com.dorvatro.bt600.bluebooth.HRServices;

import java.util.UUID;

public class WriteRequest extends BleRequest {
	protected byte[] values;

	public WriteRequest(HRServices mServices, UUID serviceUUID, UUID characteritisUUID, byte[] values) {
		super(mServices, serviceUUID, characteritisUUID);
		this.values = values;
	}

	@Override
	public void execute() {
		if (mServices != null && mServices.isReady()) {
			int tryCount = 3;
			boolean isSuccess = false;
			// Up to three sends, with a 500 ms sleep after each failure: three failures take 1.5
			// s, and the request is then dropped unreported.
			while (tryCount > 0 && !isSuccess) {
				isSuccess = mServices.sendData(values,serviceUUID, characteritisUUID);
				tryCount--;
				if (!isSuccess) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
