/*
 * Adds a minimum temperature to a food temperature entry and reuses the inherited temp field as
 * the maximum.
 */
package com.dorvatro.bt600.pojo;

import java.io.Serializable;

public class BBQTempInfo extends FoodTempInfo implements Serializable{
	private int minTemp;

	public BBQTempInfo(String tempInfo,int minTemp,int maxTemp) {
		super(tempInfo,maxTemp);
		this.minTemp=minTemp;
	}

	public int getMinTemp() {
		return minTemp;
	}

	public void setMinTemp(int minTemp) {
		this.minTemp = minTemp;
	}
	public void setMaxTemp(int maxTemp) {
		// Writes the inherited temp, so the max here and the parent's temperature stay one value.
		this.temp = maxTemp;
	}
	public int getMaxTemp() {
		return temp;
	}
	
	
}
