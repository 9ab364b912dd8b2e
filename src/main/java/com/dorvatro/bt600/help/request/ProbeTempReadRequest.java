/*
 * Reads one probe's characteristic in the base service. Its UUID is parsed from the probe's read
 * string, so a malformed string throws here.
 */
package com.dorvatro.bt600.help.request;

import com.dorvatro.bt600.bluebooth.HRServices;
import com.dorvatro.bt600.help.BT600;
import com.dorvatro.bt600.tools.probe.ProbeModel;

import java.util.UUID;

public class ProbeTempReadRequest extends ReadRequest {
	public ProbeTempReadRequest(HRServices mServices, ProbeModel mProbeModel) {
		super(mServices, BT600.SERVICE_BASE,
				UUID.fromString(mProbeModel.getReadUUID()));
	}
}
