/*
 * Writes bytes to one probe's characteristic in the base service, parsed from the probe's write
 * UUID string.
 */
package com.dorvatro.bt600.help.request;

import com.dorvatro.bt600.bluebooth.HRServices;
import com.dorvatro.bt600.help.BT600;
import com.dorvatro.bt600.tools.probe.ProbeModel;

import java.util.UUID;

public class ProbeTempWriteRequest extends WriteRequest {
	/**
	 * The probe is kept so that code handling this request can tell which probe it wrote to.
	 */
	private ProbeModel mProbeModel;

	public ProbeTempWriteRequest(HRServices mServices, ProbeModel mProbeModel,
			byte[] values) {
		super(mServices, BT600.SERVICE_BASE,
				UUID.fromString(mProbeModel.getWriteUUID()), values);
		this.mProbeModel = mProbeModel;
	}

	public ProbeModel getProbeModel() {
		return mProbeModel;
	}
}
