/*
 * Specializes BaseBean with BindBean as its type argument and adds nothing else.
 */
package com.alrozo.renthouse.activity.login.bean;

import com.alrozo.renthouse.bean.BaseBean;

public class BindEntity extends BaseBean<BindBean> {
}
