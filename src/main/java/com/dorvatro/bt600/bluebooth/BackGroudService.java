/*
 * Runs per-probe countdown and count-up timers inside a bound service and reports them by
 * broadcast. Clients bind, take the service from LocalBinder, then call addAlarmDown or
 * addAlarmUp; each first cancels any timer already held under that probe name. Countdowns
 * broadcast remaining milliseconds each second and, on expiry, broadcast a finish, drop their
 * entry, reset related state and start a ring alert. Count-ups broadcast their scheduled execution
 * time each second. Both maps are handed to AppSession on create, and every timer is cancelled and
 * both maps cleared on destroy.
 */
package com.dorvatro.bt600.bluebooth;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import com.dorvatro.bt600.activity.AppSession;
import com.dorvatro.bt600.activity.Times;
import com.dorvatro.bt600.help.RingAlertHelper;
import com.dorvatro.bt600.pojo.AlarmInfo;
import com.dorvatro.bt600.tools.DataTools;
import com.dorvatro.bt600.utils.CactusUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 后台定时器服务
 */
public class BackGroudService extends Service{

    /**
     * These action strings are built from AppSession's package name when the class first loads, so
     * AppSession.getInstance() must already return an instance by then.
     */
    public final static String SENT_PROGRESS_VALUE = AppSession.getInstance().getPackageName() + ".ALARMDOWN.SENT_PROGRESS_VALUE";
    public final static String SENT_PROGRESS_FINISH = AppSession.getInstance().getPackageName() + ".ALARMDOWN.SENT_PROGRESS_FINISH";
    public final static String SENT_PROGRESS_VALUE_U = AppSession.getInstance().getPackageName() + ".ALARMDOWN.SENT_PROGRESS_VALUE_U";
    public final static String SENT_PROGRESS_FINISH_U = AppSession.getInstance().getPackageName() + ".ALARMDOWN.SENT_PROGRESS_FINISH_U";

    public final static String PROBE_ALARM_DOWN_1 = AppSession.getInstance().getPackageName() + ".ALARMDOWN.PROBE_ALARM_DOWN_1";
    public final static String PROBE_ALARM_DOWN_2 = AppSession.getInstance().getPackageName() + ".ALARMDOWN.PROBE_ALARM_DOWN_2";
    public final static String PROBE_ALARM_DOWN_3 = AppSession.getInstance().getPackageName() + ".ALARMDOWN.PROBE_ALARM_DOWN_3";
    public final static String PROBE_ALARM_DOWN_4 = AppSession.getInstance().getPackageName() + ".ALARMDOWN.PROBE_ALARM_DOWN_4";
    private SharedPreferences sharedata;
    /**
     * Keyed by probe name, one countdown and one count-up per probe. A second add under the same
     * name cancels the earlier timer and replaces the entry.
     */
    private Map<String, AlarmInfo> alarmDownMap = new HashMap<String, AlarmInfo>();
    private Map<String, AlarmInfo> alarmUpMap = new HashMap<String, AlarmInfo>();

    protected static final String TAG = BackGroudService.class.getSimpleName();
    private AppSession app;

    @Override
    public void onCreate() {
        // Hands both maps to AppSession so code outside the service can read the timers registered
        // here.
        app = AppSession.getInstance();
        app.setAlarmDownMap(alarmDownMap);
        app.setAlarmUpMap(alarmUpMap);
        sharedata = this.getSharedPreferences("setting", Context.MODE_PRIVATE);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Countdowns are cancelled before the map is cleared; a cancelled CountDownTimer does not
        // call onFinish, so destroy raises no finish broadcast or ring alert.
        for (AlarmInfo entry : alarmDownMap.values()) {
            CountDownTimer timer = entry.getTimer();
            if (timer != null)
                timer.cancel();
        }
        alarmDownMap.clear();

        for (AlarmInfo entry : alarmUpMap.values()) {
            Timer times = entry.getTimes();
            if (times != null)
                times.cancel();
        }
        alarmUpMap.clear();

        DataTools.timeMaps.clear();
        Times.removeTimer(this);
        CactusUtils.stopKeepAlive(this);
        super.onDestroy();
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class LocalBinder extends Binder {
        public BackGroudService getService() {
            return BackGroudService.this;
        }
    }

    public void startAlarmDown(final AlarmInfo alarm) {
        // Counts down alarm.getTimeNum() ms in 1000 ms steps, so for 60000 receivers see remaining
        // values near 60000, 59000 and so on, then onFinish. CountDownTimer posts through a
        // Handler, so call this from a thread with a Looper.
        CountDownTimer timer = new CountDownTimer(alarm.getTimeNum(), 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                Intent intent = new Intent(SENT_PROGRESS_VALUE);
                intent.putExtra(alarm.getProbeName(), millisUntilFinished);
                alarm.setProgress((int) millisUntilFinished);
                sendBroadcast(intent);
                Log.e(TAG, "onTick: "+alarm.getProbeName() + ":" + alarm.getTimeNum()+" cru:"+millisUntilFinished );
            }

            @Override
            public void onFinish() {
                alarmTimerFinish(alarm);
            }
        };
        timer.start();
        alarm.setTimer(timer);
    }

    private void alarmTimerFinish(AlarmInfo alarm) {
        // Clearing the timer first means a repeated call for the same alarm does nothing. The
        // finish extra uses the probe name as both key and value, and the "timer" preference is
        // removed only for the probe equal to DataTools.exitTimePorbe.
        if (alarm.getTimer() != null) {
            alarm.getTimer().cancel();
            alarm.setTimer(null);
            Intent intent = new Intent(SENT_PROGRESS_FINISH);
            intent.putExtra(alarm.getProbeName(), alarm.getProbeName());
            this.sendBroadcast(intent);
            alarmDownMap.remove(alarm.getProbeName());
            if (DataTools.exitTimePorbe.equals(alarm.getProbeName())) {
                SharedPreferences.Editor editor = sharedata.edit();
                editor.remove("timer");
                editor.commit();
            }
        // Only the put depends on this check; the ring alert below runs for every finished
        // countdown.
        if (DataTools.timeMaps.get(alarm.getProbeName()) != null)
            DataTools.timeMaps.put(alarm.getProbeName(), new AlarmInfo());
            RingAlertHelper.getInstance().startRingAlert(this, alarm.getProbeName(),"timeup");

        }
    }


    public void startAlarmUp(final AlarmInfo alarm) {
        // Daemon Timer, first run after 10 ms, then every 1000 ms. scheduledExecutionTime() is an
        // epoch-millisecond wall-clock time, so receivers and curTime get an absolute time, not
        // elapsed time.
        final Timer times = new Timer(true);
        times.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent(SENT_PROGRESS_VALUE_U);
                intent.putExtra(alarm.getProbeName(), scheduledExecutionTime());
                alarm.setCurTime(scheduledExecutionTime());
                sendBroadcast(intent);
            }
        }, 10, 1000);
        alarm.setTimes(times);
    }

    public void addAlarmDown(AlarmInfo alarmInfo) {
        // Cancelling first stops an older timer under this name, which would otherwise keep
        // ticking and later finish while the new one runs.
        cancleAlarmDown(alarmInfo.getProbeName());
        alarmDownMap.put(alarmInfo.getProbeName(), alarmInfo);
        startAlarmDown(alarmInfo);
    }

    public void addAlarmUp(AlarmInfo alarmInfo) {
        cancleAlarmUp(alarmInfo.getProbeName());
        alarmUpMap.put(alarmInfo.getProbeName(), alarmInfo);
        startAlarmUp(alarmInfo);
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, AlarmInfo> getAlarmDownList() {
        return alarmDownMap;
    }

    public Map<String, AlarmInfo> getAlarmUpList() {
        return alarmUpMap;
    }

    public boolean cancleAlarmDown(String probeName) {
        AlarmInfo alarmInfo = alarmDownMap.get(probeName);
        // Returns true only when an entry with a timer existed; an entry with a null timer stays
        // in the map.
        if (alarmInfo != null && alarmInfo.getTimer() != null) {
            alarmInfo.getTimer().cancel();
            alarmDownMap.remove(probeName);
            return true;
        }
        return false;
    }

    public boolean cancleAlarmUp(String probeName) {
        AlarmInfo alarmInfo = alarmUpMap.get(probeName);
        if (alarmInfo != null && alarmInfo.getTimes() != null) {
            // purge drops cancelled tasks, and cancel ends the Timer thread.
            alarmInfo.getTimes().purge();
            alarmInfo.getTimes().cancel();
            alarmUpMap.remove(probeName);
            return true;
        }
        return false;
    }

}
