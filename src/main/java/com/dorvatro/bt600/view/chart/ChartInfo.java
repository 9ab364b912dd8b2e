/*
 * Holds one chart sample: a time, an integer temperature in the unit named by tempType (Fahrenheit
 * unless changed), and the style of the segment joining it to the previous sample. ChartView fills
 * in the pixel position and label widths while drawing, and may convert temp to its own unit in
 * place, updating tempType to match.
 */
package com.dorvatro.bt600.view.chart;

import com.dorvatro.bt600.Constants;

/**
 * 图表上的每个点的抽象对象信息
 */
public class ChartInfo {

    /**
     * Segment styles passed as link; ChartView draws a dashed segment only for DOTTED, and any
     * other value joins with the solid line.
     */
    public static final int FULL = 1;
    public static final int DOTTED = 2;

    /**
     * A temp equal to this marks a gap: drawFold returns false, so the point gets no y and no
     * line.
     */
    public static final int INVALID_VALUE = Integer.MIN_VALUE;
    private long time;
    private int temp;
    private float x;
    private float y;
    private float measureXWidth;
    private float measureYWidth;
    private String tempType = Constants.TEMPERATURE_UNIT_F;
    /**
     * Segment style toward the previous point, taken from the constructor's link argument.
     */
    private int lastLine;

    public int getLastLine() {
        return lastLine;
    }

    //line  1 实线   2  虚线

    /**
     * @param time 当前点的时间
     * @param temp 当前点的温度
     * @param link 是否需要连接上一个点
     */
    public ChartInfo(long time, int temp, int link) {
        this.time = time;
        this.temp = temp;
        this.lastLine = link;
    }

    public String getTempType() {
        return tempType;
    }

    public void setTempType(String tempType) {
        this.tempType = tempType;
    }

    public boolean drawFold() {
        return temp != INVALID_VALUE;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getMeasureXWidth() {
        return measureXWidth;
    }

    public void setMeasureXWidth(float measureXWidth) {
        this.measureXWidth = measureXWidth;
    }

    public float getMeasureYWidth() {
        return measureYWidth;
    }

    public void setMeasureYWidth(float measureYWidth) {
        this.measureYWidth = measureYWidth;
    }

}
