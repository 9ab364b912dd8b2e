/*
 * Each status update calls onProbeStatusChangeListener. When the first argument is a non-empty
 * probe list, onProbePullOut is called next, and it does nothing unless overridden.
 */
package com.dorvatro.bt600.help;

import com.dorvatro.bt600.tools.probe.ProbeModel;

import java.util.List;

public abstract class OnProbeStatusChangeListener extends BT600Listener {

    public void onProbePullOut(List<ProbeModel> probeModelList){

    }
    public abstract void onProbeStatusChangeListener();

    @Override
    public void onInvoke(Object... args) {
        onProbeStatusChangeListener();
        if(args!=null && args.length>0) {
            List<ProbeModel> insertList = (List<ProbeModel>) args[0];
            if(insertList.size()>0){
                onProbePullOut(insertList);
            }
        }
    }
}
