/*
 * A serializable pair of strings, a set-time command and a sheet id, carried together with plain
 * accessors and no validation.
 */
package com.alrozo.renthouse.activity.lock.bean;

import java.io.Serializable;

public class SyncTimeBean implements Serializable{

    private String setTimeCmd;
    private String sheetId;

    public String getSetTimeCmd() {
        return setTimeCmd;
    }

    public void setSetTimeCmd(String setTimeCmd) {
        this.setTimeCmd = setTimeCmd;
    }

    public String getSheetId() {
        return sheetId;
    }

    public void setSheetId(String sheetId) {
        this.sheetId = sheetId;
    }
}
