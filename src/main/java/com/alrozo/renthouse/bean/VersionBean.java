/*
 * Gson-filled version reply. The field names match the reply keys as written, including
 * version_code and dowmloadUrl, so renaming a field stops it from being parsed.
 */
package com.alrozo.renthouse.bean;

/**
 * 版本信息
 */
public class VersionBean {

    private int version_code;
    private String versionDesc;
    /**
     * 1 = 强制更新
     */
    private int isForce;
    private String dowmloadUrl;

    public int getVersion_code() {
        return version_code;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public int getIsForce() {
        return isForce;
    }

    public String getDowmloadUrl() {
        return dowmloadUrl;
    }
}
