/*
 * A serializable holder for one one-time password string, which stays null until it is set.
 */
package com.alrozo.renthouse.activity.lock.bean;

import java.io.Serializable;

public class PasswordBean implements Serializable{

    private String oncePwd;

    public String getOncePwd() {
        return oncePwd;
    }

    public void setOncePwd(String oncePwd) {
        this.oncePwd = oncePwd;
    }
}
