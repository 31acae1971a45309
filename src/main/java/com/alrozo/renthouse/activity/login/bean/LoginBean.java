package com.alrozo.renthouse.activity.login.bean;

/**
 * data of a login reply; a non-empty userId means the login succeeded.
 */
public class LoginBean {

    private String userId;

    public String getUserId() {
        return userId;
    }
}
