/*
 * Describes one probe as a Serializable record: the UUID strings used to read from and write to
 * it, its insert state, and its current and previous temperature. It also holds the chosen food
 * and temp entry with their ids, plus two alert flags. A temperature of DEFAULT_TEMP marks a probe
 * with no reading yet, and setCurrentTemp keeps the value it replaces in lastTemp.
 */
package com.dorvatro.bt600.tools.probe;

import com.dorvatro.bt600.pojo.BBQTempInfo;
import com.dorvatro.bt600.pojo.FoodInfo;
import com.dorvatro.bt600.pojo.FoodTempInfo;

import java.io.Serializable;

/*
 * 探针的定义，对应每个探针的插入状态，连接uuid，温度值及对应的食物信息
 */

public class ProbeModel implements Serializable {
    /**
     * Only INSERTED counts as connected; UNINSERTED and UNINIT both make isConnected false.
     */
    public static final int INSERTED = 0;
    public static final int UNINSERTED = 1;
    public static final int UNINIT = -1;
    /** 默认温度值，表示尚未获取到温度 */
    public static final int DEFAULT_TEMP = 0x7FFFFFFF;
    private int currentTemp;
    private int lastTemp;
    private int insert = UNINIT;
    private String readUUID;
    private String writeUUID;
    private int probeId;
    /** 探针对应的食物信息{@link FoodInfo} */
    private FoodInfo foodInfo;
    /**
     * Kept alongside foodInfo: ProbeManager uses it as the key into the current food list and uses
     * tempId as an index into that food's temp list.
     */
    private int foodId;
    /** 探针对应的食物温度信息{@link FoodTempInfo} */
    private FoodTempInfo foodTempInfo;
    private int tempId;
    private boolean maxTempAlert;
    private boolean minTempAlert;

    public ProbeModel(String readUUID, String writeUUID) {
        this.readUUID = readUUID;
        this.writeUUID = writeUUID;
        this.currentTemp = DEFAULT_TEMP;
        this.lastTemp = DEFAULT_TEMP;
    }

    public String getReadUUID() {
        return readUUID;
    }

    public void setReadUUID(String readUUID) {
        this.readUUID = readUUID;
    }

    public String getWriteUUID() {
        return writeUUID;
    }

    public void setWriteUUID(String writeUUID) {
        this.writeUUID = writeUUID;
    }

    public int getProbeId() {
        return probeId;
    }

    public void setProbeId(int probeId) {
        this.probeId = probeId;
    }

    public boolean isConnected() {
        return insert == INSERTED;
    }

    public boolean isGetTemp() {
        return currentTemp != DEFAULT_TEMP;
    }

    public int getCurrentFTemp() {
        return currentTemp;
    }

    /**
     * Shifts the old value into lastTemp before storing the new one: with currentTemp 100,
     * setCurrentTemp(120) leaves lastTemp 100 and currentTemp 120.
     */
    public void setCurrentTemp(int currentFTemp) {
        this.lastTemp = this.currentTemp;
        this.currentTemp = currentFTemp;
    }


    /**
     * Overwrites the previous reading directly, without touching currentTemp.
     */
    public void setLastTemp(int lastTemp) {
        this.lastTemp = lastTemp;
    }

    public int getLastTemp() {
        return lastTemp;
    }

    /**
     * True only when a temp entry is set and it is a BBQTempInfo.
     */
    public boolean isInsertBBQ() {
        return foodTempInfo != null && foodTempInfo instanceof BBQTempInfo;
    }

    public void setInsert(int insert) {
        this.insert = insert;
    }

    public int getInsert() {
        return insert;
    }

    public FoodInfo getFoodInfo() {
        return foodInfo;
    }

    public void setFoodInfo(FoodInfo foodInfo) {
        this.foodInfo = foodInfo;
    }

    public void setFoodId(int foodId) {
        this.foodId = foodId;
    }

    public int getFoodId() {
        return foodId;
    }

    public void setTempId(int tempId) {
        this.tempId = tempId;
    }

    public int getTempId() {
        return tempId;
    }

    public FoodTempInfo getFoodTempInfo() {
        return foodTempInfo;
    }

    public void setFoodTempInfo(FoodTempInfo foodTempInfo) {
        this.foodTempInfo = foodTempInfo;
    }

    public boolean isMaxTempAlert() {
        return maxTempAlert;
    }

    public void setMaxTempAlert(boolean maxTempAlert) {
        this.maxTempAlert = maxTempAlert;
    }

    public boolean isMinTempAlert() {
        return minTempAlert;
    }

    public void setMinTempAlert(boolean minTempAlert) {
        this.minTempAlert = minTempAlert;
    }

    @Override
    public String toString() {
        // Leaves out lastTemp, foodId, tempId and both alert flags.
        final StringBuffer sb = new StringBuffer("ProbeModel{");
        sb.append("readUUID='").append(readUUID).append('\'');
        sb.append(", writeUUID='").append(writeUUID).append('\'');
        sb.append(", probeId=").append(probeId);
        sb.append(", currentTemp=").append(currentTemp);
        sb.append(", insert=").append(insert);
        sb.append(", foodInfo=").append(foodInfo);
        sb.append(", foodTempInfo=").append(foodTempInfo);
        sb.append('}');
        return sb.toString();
    }
}
