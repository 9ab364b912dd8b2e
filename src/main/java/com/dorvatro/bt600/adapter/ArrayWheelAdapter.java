package com.dorvatro.bt600.adapter;

import com.dorvatro.bt600.pojo.BaseWheelInfo;

import java.util.List;

/**
 * The items of a list for a WheelView, each shown by its name; a null list has none.
 */
public class ArrayWheelAdapter<T extends BaseWheelInfo> {
    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    public String getItem(int index) {
        return items.get(index).getName();
    }
}
