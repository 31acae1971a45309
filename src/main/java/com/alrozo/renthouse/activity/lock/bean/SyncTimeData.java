/*
 * Wraps a single SyncTimeBean in a field named setTimeData, which stays null until it is set.
 */
package com.alrozo.renthouse.activity.lock.bean;

import java.io.Serializable;

public class SyncTimeData implements Serializable{

    private SyncTimeBean setTimeData;

    public SyncTimeBean getSetTimeData() {
        return setTimeData;
    }

    public void setSetTimeData(SyncTimeBean setTimeData) {
        this.setTimeData = setTimeData;
    }
}
