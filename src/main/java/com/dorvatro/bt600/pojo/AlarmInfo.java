/*
 * Serializable record of one probe alarm. It holds the probe name, progress, cancel and stop
 * flags, two timer handles and the strings and flags a list row shows. It has only accessors and a
 * toString, so callers must keep the fields in step.
 */
package com.dorvatro.bt600.pojo;

import android.os.CountDownTimer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Timer;

public class AlarmInfo implements Serializable{
	/**
	 * A fixed version id; changing it breaks reading objects serialized under the old id.
	 */
	private static final long serialVersionUID = 1L;
	//探针名称
	private String probeName;
	//进度
	private int progress=0;
	//是否取消正在该闹钟的倒计时
	private boolean isCancel=false;
	//总共的时间
	private long timeNum;
	//倒计时器
	private CountDownTimer timer;
	//正计时器
	private Timer times;
	//显示倒计时的时间（时：分：秒）
	private long curTime;
	//判断时间图标显示的类型
	private boolean item_image_title;
	//判断显示的物品图片
	private boolean item_image_type;
	//在列表中显示的时间
	private String item_times;
	//总共的时间，以秒为单位
	private long tatalTimeNum;
	
	private boolean isStop;//倒计时是否已经停止
	
	public long getTatalTimeNum() {
		return tatalTimeNum;
	}

	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	public void setTatalTimeNum(long tatalTimeNum) {
		this.tatalTimeNum = tatalTimeNum;
	}

	public boolean isItem_image_title() {
		return item_image_title;
	}

	public void setItem_image_title(boolean item_image_title) {
		this.item_image_title = item_image_title;
	}

	public boolean isItem_image_type() {
		return item_image_type;
	}

	public void setItem_image_type(boolean item_image_type) {
		this.item_image_type = item_image_type;
	}

	public String getItem_times() {
		return item_times;
	}

	public void setItem_times(String item_times) {
		this.item_times = item_times;
	}

	public long getCurTime() {
		return curTime;
	}

	public void setCurTime(long curTime) {
		this.curTime = curTime;
	}

	public Timer getTimes() {
		return times;
	}

	/**
	 * Only stores the Timer reference; nothing in this class starts or cancels it.
	 */
	public void setTimes(Timer times) {
		this.times = times;
	}

	/**
	 * Time pieces kept for display. The getter and setter pass the array reference itself, so a
	 * caller's later edits change this object.
	 */
	private String[] timeShow;
	
	public String[] getTimeShow() {
		return timeShow;
	}

	public void setTimeShow(String[] timeShow) {
		this.timeShow = timeShow;
	}

	public CountDownTimer getTimer() {
		return timer;
	}

	/**
	 * Only stores the CountDownTimer. Setting isCancel or isStop here does not stop it.
	 */
	public void setTimer(CountDownTimer timer) {
		this.timer = timer;
	}

	public long getTimeNum() {
		return timeNum;
	}

	public void setTimeNum(long timeNum) {
		this.timeNum = timeNum;
	}



	public String getProbeName() {
		return probeName;
	}




	public void setProbeName(String probeName) {
		this.probeName = probeName;
	}




	public int getProgress() {
		return progress;
	}




	public void setProgress(int progress) {
		this.progress = progress;
	}




	public boolean isCancel() {
		return isCancel;
	}




	/**
	 * Plain flag. Code that runs the timer has to read it and act on it.
	 */
	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}




	/**
	 * Prints timeShow through Arrays.toString so the entries show, not the array identity. It
	 * leaves out tatalTimeNum and isStop.
	 */
	@Override
	public String toString() {
		return "AlarmInfo [probeName=" + probeName + ", progress=" + progress
				+ ", isCancel=" + isCancel + ", timeNum=" + timeNum
				+ ", timer=" + timer + ", times=" + times + ", curTime="
				+ curTime + ", item_image_title=" + item_image_title
				+ ", item_image_type=" + item_image_type + ", item_times="
				+ item_times + ", timeShow=" + Arrays.toString(timeShow)
				+ "]";
	}

	
}
