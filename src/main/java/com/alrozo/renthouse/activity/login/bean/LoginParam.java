/*
 * Specializes BaseBean with LoginBean as its type argument and adds nothing else.
 */
package com.alrozo.renthouse.activity.login.bean;

import com.alrozo.renthouse.bean.BaseBean;

public class LoginParam extends BaseBean<LoginBean> {
}
