package com.dorvatro.bt600.tools;

import com.dorvatro.bt600.pojo.AlarmInfo;

import java.util.Comparator;

/**
 * Orders timer rows by probe name, which ends in the timer number 1-4.
 */
public class ComparatorName implements Comparator<AlarmInfo> {
    @Override
    public int compare(AlarmInfo a, AlarmInfo b) {
        return a.getProbeName().compareTo(b.getProbeName());
    }
}
