/*
 * Serializable data part of the key list reply; the list stays null if the reply omits it.
 */
package com.alrozo.renthouse.bean;

import java.io.Serializable;
import java.util.List;

public class LockBeanData implements Serializable {

    private List<LockBean> lockAndKeyList;

    public List<LockBean> getLockAndKeyList() {
        return lockAndKeyList;
    }
}
