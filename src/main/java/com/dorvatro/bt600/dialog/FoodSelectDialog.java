/*
 * Lets the user pick a food and one of its temperature options on two linked wheels, then reports
 * the pair to a save listener. setSelectableMeats must be called before the first show, since
 * onCreate fills both wheels from that list and sizes their text to fit the longest name. A
 * preselection from selectItem is applied straight to the wheels once they exist, or else kept in
 * initFoodIndex and initTempIndex until initWheel runs. When the food wheel stops scrolling, the
 * temperature wheel is refilled with that food's options.
 */
package com.dorvatro.bt600.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dorvatro.bt600.R;
import com.dorvatro.bt600.adapter.ArrayWheelAdapter;
import com.dorvatro.bt600.adapter.OnWheelChangedListener;
import com.dorvatro.bt600.adapter.OnWheelScrollListener;
import com.dorvatro.bt600.adapter.WheelView;
import com.dorvatro.bt600.pojo.FoodInfo;
import com.dorvatro.bt600.pojo.FoodTempInfo;

import java.util.List;

/**
 * Two-wheel picker. The food wheel lists the selectable foods and the temperature wheel lists the
 * temperature options of the current food.
 */
public class FoodSelectDialog extends Dialog implements View.OnClickListener, OnWheelChangedListener, OnWheelScrollListener {
    private WheelView foodWheel, tempWheel;
    /**
     * -1 means no preselection; initWheel then takes its temperature list from the first food.
     */
    private int initFoodIndex = -1, initTempIndex = -1;
    private Button SaveButton, CancelButton;
    private List<FoodInfo> selectableMeats;
    private OnSaveClickListener mSaveClickListener;
    /**
     * Kept to read the screen width in checkoutTextLength.
     */
    private Context mContext;

    public interface OnSaveClickListener {
        public void selectFood(FoodInfo food, FoodTempInfo temp);
    }

    public FoodSelectDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View viewDialog = mInflater.inflate(R.layout.ctrolactivitydialog, null);
        foodWheel = (WheelView) viewDialog.findViewById(R.id.country);
        tempWheel = (WheelView) viewDialog.findViewById(R.id.city);
        CancelButton = (Button) viewDialog.findViewById(R.id.CancelButton);
        SaveButton = (Button) viewDialog.findViewById(R.id.SaveButton);
        CancelButton.setOnClickListener(this);
        SaveButton.setOnClickListener(this);
        // Only scrolling is listened to, so the temperature wheel is refilled once the food wheel
        // settles rather than on each intermediate step.
        foodWheel.addScrollingListener(this);
        super.setContentView(viewDialog);
        initWheel();
        // Needs a non-null food list, because it is iterated here without a check. So
        // setSelectableMeats must be called before the dialog is first shown.
        checkoutTextLength();
    }

    /**
     * Picks the longest name by character count across all foods and temperatures, not by measured
     * width, and measures it at the base size. The size then drops 5 pixels at a time until the
     * text fits half the screen width minus the padding, and both wheels use the result. For
     * example, with a 500 px limit and a 620 px measurement, it keeps shrinking until the
     * measurement is at most 500. An empty list leaves maxText empty, which measures 0 and keeps
     * the base size.
     */
    private void checkoutTextLength() {
        List<FoodInfo> list = getSelectableMeats();
        int total = mContext.getResources().getDisplayMetrics().widthPixels;
        float totallength = (total / 2) - (getContext().getResources().getDimensionPixelSize(R.dimen.foodselectpadding));
        String maxText = "";
        for (FoodInfo info : list) {
            if (maxText.length() < info.getName().length()) {
                maxText = info.getName();

            }
            if (info.getFoodTempInfos() == null) {
                continue;
            }
            for (FoodTempInfo temp : info.getFoodTempInfos()) {
                if (maxText.length() < temp.getName().length()) {
                    maxText = temp.getName();

                }
            }
        }
        Paint paint = new Paint();
        paint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.foodselect));
        float calLength = paint.measureText(maxText);
        while (calLength > totallength) {
            paint.setTextSize(paint.getTextSize() - 5);
            calLength = paint.measureText(maxText);
        }
        foodWheel.setTEXT_SIZE((int) paint.getTextSize());
        tempWheel.setTEXT_SIZE((int) paint.getTextSize());

    }

    private void initWheel() {
        // With an empty or unset list, neither wheel gets an adapter.
        if (selectableMeats != null && selectableMeats.size() > 0) {
            ArrayWheelAdapter<FoodInfo> foodAdapter = new ArrayWheelAdapter<FoodInfo>(selectableMeats);
            foodWheel.setAdapter(foodAdapter);
            foodWheel.setCurrentItem(initFoodIndex, false);

            // Falls back to the first food when initFoodIndex is out of range, including the
            // default -1, so there is always a food to take temperatures from.
            FoodInfo food = selectableMeats.get((initFoodIndex >= 0 && initFoodIndex < selectableMeats.size()) ? initFoodIndex : 0);

            ArrayWheelAdapter<FoodTempInfo> tempAdapter = new ArrayWheelAdapter<FoodTempInfo>(food.getFoodTempInfos());
            tempWheel.setAdapter(tempAdapter);
            tempWheel.setCurrentItem(initTempIndex, false);
        }
    }

    // 可点击食物
    public void setSelectableMeats(List<FoodInfo> selectableMeats) {
        this.selectableMeats = selectableMeats;
    }

    public List<FoodInfo> getSelectableMeats() {
        return this.selectableMeats;
    }

    public OnSaveClickListener getOnSaveClickListener() {
        return mSaveClickListener;
    }

    public void setOnSaveClickListener(OnSaveClickListener mSaveClickListener) {
        this.mSaveClickListener = mSaveClickListener;
    }

    /**
     * Matches foodName against food names and tempName against temperature names. Nothing changes when no
     * food matches, or when the food matches but tempName does not. A food without temperatures
     * counts as found, with temperature index 0.
     */
    public void selectItem(String foodName, String tempName) {
        if (selectableMeats != null && selectableMeats.size() > 0 && !TextUtils.isEmpty(foodName)) {
            boolean found = false;
            // foodIndex and tempIndex count positions up to the match. With foods {Beef: Rare,
            // Medium; Pork: none}, ("Beef","Medium") gives 0 and 1, and ("Pork", anything) gives 1
            // and 0. Only the first food with a matching name is checked, because the loop breaks
            // there whether or not the temperature matched.
            int foodIndex = 0, tempIndex = 0;
            for (FoodInfo info : selectableMeats) {
                if (info.getName().equals(foodName)) {
                    if (info.getFoodTempInfos() != null && info.getFoodTempInfos().size() > 0 && !TextUtils.isEmpty(foodName)) {

                        for (FoodTempInfo temp : info.getFoodTempInfos()) {
                            if (temp.getName().equals(tempName)) {
                                found = true;
                                break;
                            }
                            tempIndex++;

                        }
                        break;
                    } else if ((info.getFoodTempInfos() == null || info.getFoodTempInfos().size() == 0) && !TextUtils.isEmpty(foodName)) {
                        found = true;
                        break;
                    }

                }
                foodIndex++;
            }
            if (found) {
                if (foodWheel != null) {
                    // If the food wheel already shows the matched food, its temperature list is
                    // current and only the temperature position moves. Otherwise the list is
                    // rebuilt for the new food first.
                    if (foodWheel.getCurrentItem() == foodIndex) {
                        tempWheel.setCurrentItem(tempIndex, false);
                    } else {
                        foodWheel.setCurrentItem(foodIndex, false);

                        FoodInfo food = selectableMeats.get(foodIndex);

                        ArrayWheelAdapter<FoodTempInfo> tempAdapter = new ArrayWheelAdapter<FoodTempInfo>(food.getFoodTempInfos());
                        tempWheel.setAdapter(tempAdapter);
                        tempWheel.setCurrentItem(tempIndex, false);
                    }
                } else {
                    // wheels not created yet; applied in initWheel()
                    this.initFoodIndex = foodIndex;
                    this.initTempIndex = tempIndex;
                }

            }
        }

    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.CancelButton:
                dismiss();
                break;
            case R.id.SaveButton:
                dismiss();
                int foodIndex = foodWheel.getCurrentItem();
                int tempIndex = tempWheel.getCurrentItem();
                // Indices are bounds-checked before lookup. The listener gets a null food when the
                // food index is out of range, and a null temperature when the food has no options
                // or the temperature index is out of range.
                FoodInfo food = null;
                FoodTempInfo temp = null;
                if (selectableMeats != null && foodIndex >= 0 && foodIndex < selectableMeats.size()) {
                    food = selectableMeats.get(foodIndex);
                    List<FoodTempInfo> temps = food.getFoodTempInfos();
                    if (temps != null && tempIndex >= 0 && tempIndex < temps.size()) {
                        temp = temps.get(tempIndex);
                    }
                }
                // With no listener set, Save only closes the dialog.
                if (mSaveClickListener != null) {
                    mSaveClickListener.selectFood(food, temp);
                }
                break;
        }

    }

    /**
     * Required by OnWheelScrollListener; nothing needs doing when scrolling starts.
     */
    @Override
    public void onScrollingStarted(WheelView wheel) {

    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        // Only the food wheel registers this listener, so current is a food index.
        int current = wheel.getCurrentItem();
        if (selectableMeats != null && selectableMeats.size() > 0 && current > -1 && current < selectableMeats.size()) {
            FoodInfo food = selectableMeats.get(current);

            // The adapter is rebuilt even for a food without temperatures, so the previous food's
            // options are replaced. The position is reset to 0 only when there are options to
            // show.
            ArrayWheelAdapter<FoodTempInfo> tempAdapter = new ArrayWheelAdapter<FoodTempInfo>(food.getFoodTempInfos());
            tempWheel.setAdapter(tempAdapter);
            if (food.getFoodTempInfos() != null && food.getFoodTempInfos().size() > 0) {
                tempWheel.setCurrentItem(0, true);
            }
        }

    }

    /**
     * Required by OnWheelChangedListener. This class only registers itself as a scrolling
     * listener, so nothing is done here.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {

    }
}
