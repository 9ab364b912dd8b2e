/*
 * Reads one characteristic when the services object exists and is ready; otherwise execute does
 * nothing.
 */
package com.dorvatro.bt600.help.request;

import com.dorvatro.bt600.bluebooth.HRServices;

import java.util.UUID;

public class ReadRequest extends BleRequest {

	public ReadRequest(HRServices mServices, UUID serviceUUID, UUID characteritisUUID) {
		super(mServices, serviceUUID, characteritisUUID);
	}

	@Override
	public void execute() {
		if (mServices != null && mServices.isReady()) {
			int tryCount = 3;
			boolean isSuccess = false;
			// Up to three attempts, each failure followed by 500 ms sleep: three failures wait 1.5
			// s before giving up silently.
			while (tryCount > 0 && !isSuccess) {
				isSuccess = mServices.readCharacteristic(serviceUUID, characteritisUUID);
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
