/*
 * A wheel entry that pairs its displayed name with an integer temperature.
 */
package com.dorvatro.bt600.pojo;

import java.io.Serializable;

public class FoodTempInfo extends BaseWheelInfo implements Serializable {
	protected int temp;

	public FoodTempInfo(String name, int temp) {
		super(name);
		this.temp = temp;
	}

	public int getTemp() {
		return temp;
	}
}
