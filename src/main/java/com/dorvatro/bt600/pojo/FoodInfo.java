/*
 * One food entry holds an id, an image resource id, the value passed to the parent wheel class and
 * a list of temperature entries. The static asList helper builds that list from two parallel
 * arrays by pairing them index by index.
 */
package com.dorvatro.bt600.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FoodInfo extends BaseWheelInfo implements Serializable{

	private static final long serialVersionUID = -3817986234908886652L;
	/**
	 * 食物的表示
	 */
	private int foodId;
	/**
	 * 食物对应的图片
	 */
	private int imageResourceId;
	/**
	 * 食物下的温度信息
	 */
	private List<FoodTempInfo> mFoodTempInfos;

	public FoodInfo(int foodId,String value, int imageResourceId,
			List<FoodTempInfo> mFoodTempInfos) {
		super(value);
		this.foodId=foodId;
		this.imageResourceId = imageResourceId;
		// Keeps the caller's list itself, not a copy, so later changes to it show up here.
		this.mFoodTempInfos = mFoodTempInfos;
	}

	
	public List<FoodTempInfo> getFoodTempInfos() {
		return mFoodTempInfos;
	}
	
	public int getFoodId() {
		return foodId;
	}
	
	public void setFoodTempInfos(List<FoodTempInfo> values) {
		this.mFoodTempInfos = values;
	}

	public int getImageResourceId() {
		return imageResourceId;
	}

	public void setImageResourceId(int imageResourceId) {
		this.imageResourceId = imageResourceId;
	}
	
	public static List<FoodTempInfo> asList(String[] tempInfos, int[] temps) {
		// Returns null rather than throwing when either array is null or their lengths differ. For
		// example, 3 labels with 2 temperatures give null.
		if(((tempInfos == null) || (temps == null)) || (tempInfos.length != temps.length))return null;
		int len = tempInfos.length;
		List<FoodTempInfo> foodTempInfos = new ArrayList<FoodTempInfo>();
		for(int i = 0;i< len;i++) {
			// Pairs tempInfos[i] with temps[i]. Empty arrays of equal length give an empty list.
			foodTempInfos.add(new FoodTempInfo(tempInfos[i], temps[i]));
		}
		return foodTempInfos;
	}


	@Override
	public String toString() {
		// Leaves out the value held by the parent class.
		final StringBuffer sb = new StringBuffer("FoodInfo{");
		sb.append("foodId=").append(foodId);
		sb.append(", imageResourceId=").append(imageResourceId);
		sb.append(", mFoodTempInfos=").append(mFoodTempInfos);
		sb.append('}');
		return sb.toString();
	}
}
