/*
 * Draws a time-versus-temperature line chart from ChartInfo points set through setData, plus
 * optional horizontal warning lines from setFlagTemp. init reads the attributes and builds the
 * paints, and onMeasure and onLayout fix the size and the padded rect canDrawRect. onDraw then
 * recomputes the whole layout on every pass. It converts point temperatures to the unit in
 * yUnitChar, picks a tick step and range, places the origin, and draws the axes and ticks. It then
 * maps each point's time to x and its temperature to y, and strokes the warning lines and the
 * polyline. The ChartInfo objects are changed in place during drawing.
 */
package com.dorvatro.bt600.view.chart;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dorvatro.bt600.Constants;
import com.dorvatro.bt600.R;
import com.dorvatro.bt600.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class ChartView extends View {

    /**
     * Fallback size in pixels, set in init to half the screen width and shared by all instances;
     * getDefaultSize returns it only for an UNSPECIFIED measure spec.
     */
    private static int VIEW_DEFAULT_SIZE;

    // 坐标轴
    // 画笔，线宽，颜色 设置
    private Paint coordPaint;
    /**
     * Replaced in init by the attribute value; onDraw also shifts the axis ends by half of it so
     * the X and Y strokes overlap at the origin.
     */
    private float coordLineWidth = 5;
    private int coordLineColor;

    // 坐标刻度线长度
    private int scaleLength = 6;

    //仅对Y轴有效
    private int offsetY = 50;

    // 坐标文字 设置
    private Paint coordTextPaint;
    /**
     * Gap in pixels between tick labels and the axes, also added when placing the origin.
     */
    private float coordTextPadding;
    private float coordTextSize;
    private int coordTextColor;

    //起始温度值
    private int startTemp = -4;

    // 折线虚线的线段与间隔长度
    private float pad = 5;

    /**
     * Set by onMeasure; onLayout subtracts padding from these to build canDrawRect.
     */
    private int viewWidth;
    private int viewHeight;

    //文字单位
    private String yUnitChar;
    // 坐标可以画的范围
    private Rect canDrawRect = new Rect();
    /**
     * Recomputed on each drawing pass: x lies right of the widest Y label, y lies above the row of
     * time labels.
     */
    PointF originPoint = new PointF();  //原点

    /**
     * Whole-number step between Y tick labels, (max - min) / yScaleCount with int division taken
     * before max is rounded up, so the labels need not match tempStep.
     */
    private float ySpace; //y轴每个格子之间的间距

    private Paint foldPaint;   //点之间的实线画笔
    private Paint foldDashPaint;   //点之间的虚线画笔
    private float foldLineWith; //折线的线宽
    /**
     * Reused across draws and reset before each polyline.
     */
    private Path foldPath = new Path(); //画折线的路径

    private int foldLineColor;

    //坐标轴刻度的分段数
    private int xScaleCount;
    /**
     * Number of Y intervals; onDraw draws yScaleCount + 1 ticks and divides by this count, and
     * setyScaleCount rejects values below 1.
     */
    private int yScaleCount;

    // 点相关的标注
    private ArrayList<ChartInfo> data = new ArrayList<ChartInfo>();
    /**
     * Refilled on each draw with the same ChartInfo objects as data, in the same order, once their
     * x is set.
     */
    private ArrayList<ChartInfo> drawChartInfos = new ArrayList<>(); //用于画图的点
    /**
     * Warning temperatures, compared directly with the converted point temperatures, so they are
     * expected in the yUnitChar unit; they can raise the top of the range.
     */
    private ArrayList<Integer> flagTemp; //用于存储警告温度

    //虚线
    private Paint dashPaint;
    private float dashLineStrokeWidth;
    private int dashLineColor;
    /**
     * dashWidth and dashPadding set the pattern that onDraw lays out by hand, one drawLine per
     * dash, for the warning lines.
     */
    private float dashWidth;
    private float dashPadding;

    //报警文字画笔
    private Paint warnTextPaint;

    /**
     * Time between two X ticks, in the same units as ChartInfo times; onDraw divides by it to get
     * pixels per time unit, so it must not be zero.
     */
    private int XType = Constants.ChartXType.One.value();

    /**
     * Y ticks of the last draw, bottom first: entry 0 holds the lowest label.
     */
    private List<YAxis> mYAxises = new ArrayList<>();

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Every constructor reaches init exactly once, and drawing happens in a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);

        VIEW_DEFAULT_SIZE = getResources().getDisplayMetrics().widthPixels / 2;
        // Attributes absent from the XML fall back to the defaults given here; dimension defaults
        // are raw pixels.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ChartView);
        coordLineWidth = ta.getDimensionPixelSize(R.styleable.ChartView_coordLineWidth, 5);
        coordLineColor = ta.getColor(R.styleable.ChartView_coordLineColor, Color.BLACK);

        coordTextSize = ta.getDimensionPixelSize(R.styleable.ChartView_coordTextSize, 40);
        coordTextPadding = ta.getDimensionPixelSize(R.styleable.ChartView_coordTextPadding, 10);
        coordTextColor = ta.getColor(R.styleable.ChartView_coordTextColor, Color.BLACK);

        foldLineWith = ta.getDimensionPixelSize(R.styleable.ChartView_foldLineWith, 5);
        foldLineColor = ta.getColor(R.styleable.ChartView_foldLineColor, Color.BLACK);


        dashLineStrokeWidth = ta.getDimensionPixelSize(R.styleable.ChartView_dashLineStrokeWidth, 5);
        dashLineColor = ta.getColor(R.styleable.ChartView_dashLineColor, Color.BLACK);
        dashWidth = ta.getDimensionPixelSize(R.styleable.ChartView_dashWidth, 10);
        dashPadding = ta.getDimensionPixelSize(R.styleable.ChartView_dashPadding, 10);

        offsetY = ta.getDimensionPixelSize(R.styleable.ChartView_offsetY, 25);
        // Can be null when the attribute is absent; onDraw calls equals on it, so a unit must be
        // set here or through setyUnitChar before data is drawn.
        yUnitChar = ta.getString(R.styleable.ChartView_yUnitChar);
        yScaleCount = ta.getInt(R.styleable.ChartView_yScaleCount, 3);
        xScaleCount = ta.getInt(R.styleable.ChartView_xScaleCount, 4);

        ta.recycle();
        coordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coordPaint.setColor(coordLineColor);
        coordPaint.setStyle(Paint.Style.STROKE);
        coordPaint.setStrokeWidth(coordLineWidth);

        coordTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coordTextPaint.setTextSize(coordTextSize);
        coordTextPaint.setColor(coordTextColor);
        coordTextPaint.setTextAlign(Paint.Align.LEFT);

        foldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        foldPaint.setStyle(Paint.Style.STROKE);
        // Below API 23 the solid line gets round caps and joins; from 23 on a CornerPathEffect
        // instead rounds each bend with a 20 px radius.
        if (Build.VERSION.SDK_INT < 23) {
            foldPaint.setStrokeCap(Paint.Cap.ROUND);
            foldPaint.setStrokeJoin(Paint.Join.ROUND);
        } else {
            PathEffect cornerPathEffect = new CornerPathEffect(20);
            foldPaint.setPathEffect(cornerPathEffect);
        }
        foldPaint.setColor(foldLineColor);
        foldPaint.setStrokeWidth(foldLineWith);

        foldDashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        foldDashPaint.setStyle(Paint.Style.STROKE);
        foldDashPaint.setColor(foldLineColor);
        foldDashPaint.setStrokeWidth(foldLineWith);
        // Dashes and gaps of pad pixels each, used for DOTTED segments.
        PathEffect effect = new DashPathEffect(new float[]{pad, pad, pad, pad}, 0);
        foldDashPaint.setPathEffect(effect);

        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(dashLineColor);
        dashPaint.setStrokeWidth(dashLineStrokeWidth);

        // Uses the warning-line colour; right alignment makes the x given to drawText the end of
        // the label.
        warnTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        warnTextPaint.setTextSize(coordTextSize);
        warnTextPaint.setColor(dashLineColor);
        warnTextPaint.setTextAlign(Paint.Align.RIGHT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the spec size for AT_MOST and EXACTLY, so wrap_content fills the
        // space the parent offers.
        viewWidth = getDefaultSize(VIEW_DEFAULT_SIZE, widthMeasureSpec);
        viewHeight = getDefaultSize(VIEW_DEFAULT_SIZE, heightMeasureSpec);
        Log.d("ChartView", String.format("viewWidth=%d,viewHeight=%d", viewWidth, viewHeight));
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // canDrawRect is the measured area minus padding, in view coordinates.
        int userWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        int userHeight = viewHeight - getPaddingTop() - getPaddingBottom();
        canDrawRect.top = getPaddingTop();
        canDrawRect.left = getPaddingLeft();
        canDrawRect.right = getPaddingLeft() + userWidth;
        canDrawRect.bottom = getPaddingTop() + userHeight;
    }

    /**
     * Static, so shared by every ChartView: onDraw clears it while drawing and sets it back at
     * both of its normal exits, and a draw that finds it false does nothing.
     */
    public static boolean isDraw = true;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isDraw) {
            return;
        }

        isDraw = false;
        // Null or empty data draws nothing at all, not even axes.
        if (data == null || data.size() <= 0) {
            //如果没有数据，不画坐标轴
            isDraw = true;
            return;
        }

        float max_x = 0.0f;
        float max_y = 0.0f;
        int max = Integer.MIN_VALUE;
        for (ChartInfo chartInfo : data) {
            // Width of each time label; the widest one decides how much room is held back at the
            // right edge.
            chartInfo.setMeasureXWidth(coordTextPaint.measureText(Tools.time2Date(chartInfo.getTime())));
            max_x = Math.max(max_x, chartInfo.getMeasureXWidth());
            if (chartInfo.drawFold()) {

                // Converts the point in place to the chart unit and records that unit, so a later
                // draw does not convert it again; invalid points keep their unit.
                if (!chartInfo.getTempType().equals(yUnitChar)) {
                    if (yUnitChar.equals(Constants.TEMPERATURE_UNIT_C)) {
                        chartInfo.setTemp(Tools.FtoC(chartInfo.getTemp()));
                    } else {
                        chartInfo.setTemp(Tools.CtoF(chartInfo.getTemp()));
                    }
                    chartInfo.setTempType(yUnitChar);
                }

                chartInfo.setMeasureYWidth(coordTextPaint.measureText(String.valueOf(chartInfo.getTemp())));
                // max starts at Integer.MIN_VALUE and is raised by valid points here and by
                // warning values below.
                max = Math.max(max, chartInfo.getTemp());

            }
        }

        //判断一下是否有报警值中的最大值比曲线图中的值还要大
        if (flagTemp != null && flagTemp.size() > 0) {
            for (Integer t : flagTemp) {
                max = Math.max(max, t);
            }
        }


        // The bottom of the scale is fixed by unit: -20 for Celsius, -4 otherwise.
        if (yUnitChar.equals(Constants.TEMPERATURE_UNIT_C)) {
            startTemp = -20;
        } else {
            startTemp = -4;
        }
        int min = startTemp;

        // Example: Fahrenheit, max 100, 3 scales gives (100 - (-4)) / 3 = 34, so the labels read
        // -4, 30, 64, 98.
        ySpace = (max - min) / yScaleCount;

        Log.d("ChartView", String.format("初始：maxTemp=%s,minTemp=%s", max, min));
        float temp_span = (float) (max - min) / yScaleCount;
        // Rounding up keeps tempStep * yScaleCount at least max - min.
        int tempStep = (int) Math.ceil(temp_span);  //若求得差有小数，则向上舍入

        if (tempStep > 0) {
            // Same example: 104 / 3 = 34.67 rounds to 35, which is above 10 and not a multiple of
            // 10, so it becomes 40; max is then raised from 100 to 120.
            if (tempStep > 10) {
                if (tempStep % 10 != 0) {
                    tempStep = (tempStep / 10 + 1) * 10;
                }
            }
            // Raises max to the next multiple of tempStep; this also terminates for negative max.
            while (max % tempStep != 0) {
                max++;
            }
        } else {
            // A zero or negative span, such as max equal to the bottom value, falls back to a step
            // of 1.
            tempStep = 1;
        }

        boolean setYOffset = false;  //标记是否需要填充底部的空间
        // Looks for the largest count of steps that max can go down and stay at or above 0. With
        // max 120, step 40 and 3 scales this gives 0, so there is no offset and min = 40. If every
        // try is negative, the count ends at 0 and min = max + tempStep.
        int offsetCount = yScaleCount;
        for (; offsetCount > 0; offsetCount--) {
            int endTemp = max - offsetCount * tempStep;
            if (endTemp >= 0) {
                if (endTemp > 0) {
                    setYOffset = true;
                }
                break;
            }
        }
        // min - tempStep is the floor that points and flag lines are clamped to (0 in the example
        // above).
        min = max - (offsetCount - 1) * tempStep;
        Log.d("ChartView", String.format("计算后：tempStep=%s,maxTemp=%s,minTemp=%s,startTemp=%s,setYOffset=%s", tempStep, max, min, startTemp, setYOffset));

        // 1、画坐标轴
        Paint.FontMetrics fontMetrics = coordTextPaint.getFontMetrics();
        // Full line height of the label font, used to reserve room for rows of text.
        float fontHeight = fontMetrics.descent - fontMetrics.ascent;
        // max_y becomes the width of the wider of the rounded max and the unit string, which sets
        // how far right the Y axis sits.
        float max_x_y = TextUtils.isEmpty(yUnitChar) ? 0 : coordTextPaint.measureText(yUnitChar);
        max_y = Math.max(coordTextPaint.measureText(String.valueOf(max)), max_x_y);

        // Example: left 10, widest label 60 and padding 10 put origin x at 80; origin y leaves one
        // text row plus padding below the axis for time labels.
        originPoint.x = canDrawRect.left + max_y + coordTextPadding;
        originPoint.y = canDrawRect.bottom - fontHeight - coordTextPadding;
        // 2.1、画x轴
        canvas.drawLine(originPoint.x - (coordLineWidth / 2), originPoint.y, canDrawRect.right, originPoint.y, coordPaint);
        // 2.2、画y轴
        canvas.drawLine(originPoint.x, originPoint.y + (coordLineWidth / 2), originPoint.x, canDrawRect.top, coordPaint);

        drawChartInfos.clear();
        //3.画x轴刻度
        float distanceX = (canDrawRect.right - originPoint.x - max_x / 2) / xScaleCount;
        // Pixels per time unit: distanceX 200 with XType 60 gives about 3.33.
        float pxPerSecond = distanceX / XType;
        for (int i = 0; i < xScaleCount + 1; i++) {
            // Tick labels count up from the first point's time in steps of XType, whatever times
            // the later points have.
            String text = Tools.time2Date(data.get(0).getTime() + XType * i);
            // A baseline at origin.y - descent + fontHeight + 8 puts the top of the text 8 px
            // below the X axis, since the top is baseline + ascent.
            canvas.drawText(text, originPoint.x + (i * distanceX) - coordTextPaint.measureText(text) / 2, originPoint.y - fontMetrics.descent + fontHeight + 8, coordTextPaint);   //画文字
            //画小刻度
            canvas.drawLine(originPoint.x + (i * distanceX), originPoint.y, originPoint.x + (i * distanceX), originPoint.y - scaleLength, coordPaint);
        }

        //将时间点计算出x坐标值，存入drawChartInfos
        //X轴使用时间间隔
        for (ChartInfo chartInfo : data) {

            // x is measured from the first data point's time, so data is expected in time order; a
            // point 90 units later at 3.33 px per unit lands 300 px right of the origin.
            chartInfo.setX(originPoint.x + ((chartInfo.getTime() - data.get(0).getTime()) * pxPerSecond));
            drawChartInfos.add(chartInfo);
        }

        //4.画y轴刻度
        mYAxises.clear();

        // Two font heights stay free at the top for the unit label, and offsetY is taken off the
        // height whenever setYOffset is set.
        float distanceY1 = (originPoint.y - canDrawRect.top - (fontHeight * 2) - (setYOffset ? offsetY : 0)) / yScaleCount;
        for (int i = 0; i < yScaleCount + 1; i++) {
            // Each label is centred on its tick: a baseline of y - descent + fontHeight / 2 puts
            // its top and bottom fontHeight / 2 either side of y.
            float max_Y_text = coordTextPaint.measureText(String.valueOf(startTemp));
            YAxis yAxis = new YAxis(String.valueOf(startTemp), startTemp, originPoint.x, originPoint.y - (i * distanceY1) - (setYOffset ? offsetY : 0));
            mYAxises.add(yAxis);
            //画小坐标轴
            canvas.drawLine(originPoint.x, yAxis.y, originPoint.x + scaleLength, originPoint.y - (i * distanceY1) - (setYOffset ? offsetY : 0), coordPaint);
            //文字绘制
            canvas.drawText(String.valueOf(startTemp), yAxis.x - max_Y_text - coordTextPadding, yAxis.y - fontMetrics.descent + fontHeight / 2, coordTextPaint);
            // The compound assignment narrows the float sum back to int; ySpace holds a whole
            // number, so nothing is lost.
            startTemp += ySpace;
        }
        if (yUnitChar != null) {
            float uw = coordTextPaint.measureText(yUnitChar);
            // The baseline sits one descent and half a line above the top tick, so the unit ends
            // exactly where the top label begins.
            canvas.drawText(yUnitChar, originPoint.x - uw - coordTextPadding, originPoint.y - (distanceY1 * yScaleCount) - (setYOffset ? offsetY : 0) - fontMetrics.descent - (fontHeight / 2), coordTextPaint);
        }


        // 折线图  根据  data 里面的数据来生成

        YAxis maxAxis = null;
        YAxis minAxis = null;
        float perTempHeight = 0; //每一温度在y轴上的高度距离

        if (mYAxises.size() > 0) {
            // Entry 0 is the bottom tick with the lowest label and the last entry is the top tick,
            // so tempDis is positive and perTempHeight is the pixel height of one degree.
            maxAxis = mYAxises.get(0);
            minAxis = mYAxises.get(mYAxises.size() - 1);
            if (maxAxis != minAxis) {
                int tempDis = minAxis.value - maxAxis.value;
                // Example: labels -4 to 98 spread over 300 px give 300 / 102, about 2.94 px per
                // degree.
                perTempHeight = (maxAxis.y - minAxis.y) / (float) tempDis;
            }
        }

/*	假设最小温度值在坐标上所在高度Y为y1，它的温度值为a1，最大温度值在坐标上所在高度Y为y2,它的温度值为a2,每一个温度在Y轴的距离，求为：Y
	得出(y1-y2)/(a1-a2)
	设每一度的高度距离为ch，则任一個大于最小温度值的温度值ta，在y轴上对应的高度Ya为（y1-((ta-a1)*(y1-y2)/(a1-a2)))
	*/
        warnTextPaint.getFontMetrics();
        if (flagTemp != null && flagTemp.size() > 0 && maxAxis != null) {
            for (int i = 0; i < flagTemp.size(); i++) {
                int flagTempt = flagTemp.get(i);
                int lowestTemp = yUnitChar.equals(Constants.TEMPERATURE_UNIT_C) ? -20 : -4;
                // Warnings at or below the bottom value, or above the rounded max, get no line.
                if (flagTempt <= lowestTemp || flagTempt > max) {
                    continue;
                }
                float oy = 0;
                if (flagTempt >= 0) {
                    // Non-negative warnings are raised to the floor min - tempStep, then mapped
                    // with the same line equation as the points.
                    int temp = min - tempStep;
                    temp = flagTempt < temp ? temp : flagTempt;
                    oy = maxAxis.y - (temp - maxAxis.value) * perTempHeight;
                } else {
                    // For a negative warning, f_temp - |flagTempt| equals flagTempt minus the
                    // bottom label; for Celsius -5, 20 - 5 = 15 = -5 - (-20), so it lands on the
                    // same scale.
                    float f_temp = yUnitChar.equals(Constants.TEMPERATURE_UNIT_C) ? 20 : 4;
                    oy = maxAxis.y - (f_temp - Math.abs(flagTempt)) * perTempHeight;
                }
                // Dashes of dashWidth separated by dashPadding run from the Y axis while a whole
                // dash still fits; the step dashWidth + dashPadding must be positive for the loop
                // to end.
                float maxShowWidth = canDrawRect.right - originPoint.x;
                float ox = 0;
                //画报警虚线
                while (ox + dashWidth <= maxShowWidth) {
                    canvas.drawLine(originPoint.x + coordLineWidth / 2 + ox, oy, originPoint.x + coordLineWidth / 2 + ox + dashWidth, oy, dashPaint);
                    ox += (dashWidth + dashPadding);
                }

                //报警文字，第一个画在虚线上方，第二个画在虚线下方
                String text = String.valueOf(flagTempt + yUnitChar);
                // Only the first two warnings get text, the first 8 px above its line and the
                // second 35 px below; being right aligned, the text ends where one more dash would
                // end.
                if (i == 0) {
                    canvas.drawText(text, originPoint.x + coordLineWidth / 2 + ox + dashWidth, oy - 8, warnTextPaint);
                } else if (i == 1) {
                    canvas.drawText(text, originPoint.x + coordLineWidth / 2 + ox + dashWidth, oy + 35, warnTextPaint);
                }
            }
        }
        // **开始画不带点的线**
        if (drawChartInfos != null && drawChartInfos.size() > 0 && maxAxis != null) {
            // Starts each draw with an empty solid path.
            foldPath.reset();
            int size = drawChartInfos.size();
            Log.d("TAG", "onDraw: drawChartInfos.size ++++++++++++++++++++++" + size);
            for (int i = 0; i < size; i++) {
                ChartInfo chartInfo = drawChartInfos.get(i);
                if (chartInfo.drawFold()) {
                    int temp = chartInfo.getTemp();
                    temp = temp >= 0 && temp < min - tempStep ? min - tempStep : temp;
                    // Clamped to the same floor as the flag lines, and like them a negative temp
                    // is drawn at its value; a higher temp gives a smaller y.
                    chartInfo.setY(maxAxis.y - (temp - maxAxis.value) * perTempHeight);
                    // The first valid point, or the first one reached while the path is still
                    // empty, starts the solid path.
                    if (i == 0 || foldPath.isEmpty()) {
                        foldPath.moveTo(chartInfo.getX(), chartInfo.getY());
                    } else {
                        // A DOTTED point moves the solid path to itself and draws a separate
                        // dashed segment from the entry just before it in the list, using that
                        // entry's stored x and y.
                        if (chartInfo.getLastLine() == ChartInfo.DOTTED) {
                            foldPath.moveTo(chartInfo.getX(), chartInfo.getY());
                            Path mPath = new Path();
                            mPath.moveTo(drawChartInfos.get(i - 1).getX(), drawChartInfos.get(i - 1).getY());
                            mPath.lineTo(chartInfo.getX(), chartInfo.getY());
                            canvas.drawPath(mPath, foldDashPaint);
                        } else {
                            // Invalid points are skipped, so a FULL point joins the last valid
                            // point across any gap.
                            foldPath.lineTo(chartInfo.getX(), chartInfo.getY());
                        }
                    }
                }
            }
            // The solid path is stroked once after the loop, so it is drawn over the dashed
            // segments made during the loop.
            canvas.drawPath(foldPath, foldPaint);
        }
        isDraw = true;
    }

    public void redraw() {
        // postInvalidate may be called from any thread; onDraw then reads the current data and
        // settings.
        postInvalidate();
    }

    public int getXType() {
        return XType;
    }

    public void setXType(int XType) {
        this.XType = XType;
    }

    public float getCoordLineWidth() {
        return coordLineWidth;
    }

    public void setCoordLineWidth(float coordLineWidth) {
        // Changes only the field: coordPaint keeps the stroke width set in init, while onDraw uses
        // this value for the axis offsets.
        this.coordLineWidth = coordLineWidth;
    }

    public int getCoordLineColor() {
        return coordLineColor;
    }

    public void setCoordLineColor(int coordLineColor) {
        this.coordLineColor = coordLineColor;
    }

    public int getxScaleCount() {
        return xScaleCount;
    }

    public void setxScaleCount(int xScaleCount) {
        // Values below 1 throw, since onDraw divides the X span by this count.
        if (xScaleCount < 1)
            throw new IllegalStateException("xScaleCount must > 0");
        this.xScaleCount = xScaleCount;
    }

    public int getyScaleCount() {
        return yScaleCount;
    }

    public void setyScaleCount(int yScaleCount) {
        if (yScaleCount < 1)
            throw new IllegalStateException("yScaleCount must > 0");
        this.yScaleCount = yScaleCount;
    }

    public float getCoordTextPadding() {
        return coordTextPadding;
    }

    public void setCoordTextPadding(float coordTextPadding) {
        this.coordTextPadding = coordTextPadding;
    }

    public float getCoordTextSize() {
        return coordTextSize;
    }

    public void setCoordTextSize(float coordTextSize) {
        this.coordTextSize = coordTextSize;
    }

    public int getCoordTextColor() {
        return coordTextColor;
    }

    public void setCoordTextColor(int coordTextColor) {
        this.coordTextColor = coordTextColor;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public String getyUnitChar() {
        return yUnitChar;
    }

    public void setyUnitChar(String yUnitChar) {
        // Sets the unit points are converted to and the bottom of the scale;
        // Constants.TEMPERATURE_UNIT_C selects Celsius, and any other value is treated as
        // Fahrenheit.
        this.yUnitChar = yUnitChar;
    }

    public float getFoldLineWith() {
        return foldLineWith;
    }

    public void setFoldLineWith(float foldLineWith) {
        this.foldLineWith = foldLineWith;
    }

    public int getFoldLineColor() {
        return foldLineColor;
    }

    public void setFoldLineColor(int foldLineColor) {
        this.foldLineColor = foldLineColor;
    }

    public float getDashLineStrokeWidth() {
        return dashLineStrokeWidth;
    }

    public void setDashLineStrokeWidth(float dashLineStrokeWidth) {
        this.dashLineStrokeWidth = dashLineStrokeWidth;
    }

    public int getDashLineColor() {
        return dashLineColor;
    }

    public void setDashLineColor(int dashLineColor) {
        this.dashLineColor = dashLineColor;
    }

    public float getDashWidth() {
        return dashWidth;
    }

    public void setDashWidth(float dashWidth) {
        this.dashWidth = dashWidth;
    }

    public float getDashPadding() {
        return dashPadding;
    }

    public void setDashPadding(float dashPadding) {
        this.dashPadding = dashPadding;
    }

    public ArrayList<ChartInfo> getData() {
        return data;
    }

    public void setData(ArrayList<ChartInfo> data) {
        // Keeps the given list itself and does not redraw, so a redraw is needed to show it;
        // onDraw changes the listed ChartInfo objects in place.
        this.data = data;
    }

    public ArrayList<Integer> getFlagTemp() {
        return flagTemp;
    }

    public void setFlagTemp(ArrayList<Integer> flagTemp) {
        // Stored as given; the values are not converted between units.
        this.flagTemp = flagTemp;
    }

    /**
     * One Y tick: its label, temperature and pixel position; only value and y are read back when
     * mapping temperatures.
     */
    private class YAxis {
        public String text;
        public float x;
        public float y;
        public int value;

        public YAxis(String text, int value, float x, float y) {
            this.text = text;
            this.value = value;
            this.x = x;
            this.y = y;
        }
    }
}
