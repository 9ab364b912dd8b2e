/*
 * A serializable entry holding the name that ArrayWheelAdapter shows for it on a wheel.
 */
package com.dorvatro.bt600.pojo;

import java.io.Serializable;

public class BaseWheelInfo implements Serializable {
	private String name;

	public BaseWheelInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
