/*
 * Base for requests aimed at one characteristic; it stores the service and characteristic UUIDs
 * that read and write subclasses use.
 */
package com.dorvatro.bt600.help.request;

import com.dorvatro.bt600.bluebooth.HRServices;

import java.util.UUID;

public abstract class BleRequest extends IRequest {
	protected UUID serviceUUID;
	protected UUID characteritisUUID;

	public BleRequest(HRServices mServices, UUID serviceUUID, UUID characteritisUUID) {
		super(mServices);
		
		this.serviceUUID = serviceUUID;
		this.characteritisUUID = characteritisUUID;
	}

}
